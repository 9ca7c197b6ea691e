/*
 * Signals a 504 gateway-timeout answer as a NetException whose bundle message takes one
 * substitution value.
 */
package com.wm.net;

/**
 * The server answered 504 (gateway timeout).
 */
public class Net504Exception extends NetException {

    public Net504Exception(Class bundleClass, String messageKey, String parentEventId, String substitutionVariable) {
        super(bundleClass, messageKey, parentEventId, substitutionVariable);
    }
}
