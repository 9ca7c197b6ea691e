package com.wm.net.email;

import com.wm.util.LocalizedException;

/**
 * A failure to send an e-mail, with its message taken from a resource bundle.
 */
public class EmailException extends LocalizedException {

    /**
     * The message is looked up under messageKey in the bundle of bundleClass.
     */
    public EmailException(Class bundleClass, String messageKey, String parentEventId) {
        super(bundleClass, messageKey, parentEventId);
    }

    /**
     * The variables fill the message's placeholders in order, given as one value or as an array.
     */
    public EmailException(Class bundleClass, String messageKey, String parentEventId, String substitutionVariable) {
        super(bundleClass, messageKey, parentEventId, substitutionVariable);
    }

    public EmailException(Class bundleClass, String messageKey, String parentEventId, Object[] substitutionVariables) {
        super(bundleClass, messageKey, parentEventId, substitutionVariables);
    }
}
