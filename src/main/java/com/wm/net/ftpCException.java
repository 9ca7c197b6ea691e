package com.wm.net;

import com.wm.util.LocalizedIOException;

/**
 * A failure of an FTP session, with its message taken from a resource bundle.
 */
public class ftpCException extends LocalizedIOException {

    /**
     * The message is looked up under messageKey in the bundle of bundleClass.
     */
    public ftpCException(Class bundleClass, String messageKey, String parentEventId) {
        super(bundleClass, messageKey, parentEventId);
    }

    /**
     * The variables fill the message's placeholders in order, given as one value or as an array.
     */
    public ftpCException(Class bundleClass, String messageKey, String parentEventId, String substitutionVariable) {
        super(bundleClass, messageKey, parentEventId, substitutionVariable);
    }

    public ftpCException(Class bundleClass, String messageKey, String parentEventId, Object[] substitutionVariables) {
        super(bundleClass, messageKey, parentEventId, substitutionVariables);
    }
}
