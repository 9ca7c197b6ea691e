package com.wm.net;

import com.wm.util.LocalizedIOException;

/**
 * An I/O failure of the HTTP client, with its message taken from a resource bundle.
 */
public class NetException extends LocalizedIOException {

    /**
     * Takes a ready message text.
     */
    public NetException(String msg) {
        super(msg);
    }

    /**
     * The other constructors look messageKey up in the bundle of bundleClass. The substitution
     * variables fill the message's placeholders.
     */
    public NetException(Class bundleClass, String messageKey, String parentEventId) {
        super(bundleClass, messageKey, parentEventId);
    }

    public NetException(Class bundleClass, String messageKey, String parentEventId, String substitutionVariable) {
        super(bundleClass, messageKey, parentEventId, substitutionVariable);
    }

    public NetException(Class bundleClass, String messageKey, String parentEventId, Object[] substitutionVariables) {
        super(bundleClass, messageKey, parentEventId, substitutionVariables);
    }
}
