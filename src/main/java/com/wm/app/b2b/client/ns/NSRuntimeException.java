package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.ServiceException;

/**
 * Carries a ServiceException of a server call out of the namespace methods, which declare no
 * checked exceptions.
 */
public class NSRuntimeException extends RuntimeException {

    public ServiceException se;

    /**
     * A null se gives a null message and a null cause. se stays public so callers can rethrow the
     * checked exception.
     */
    public NSRuntimeException(ServiceException se) {
        super(se == null ? null : se.getMessage(), se);
        this.se = se;
    }
}
