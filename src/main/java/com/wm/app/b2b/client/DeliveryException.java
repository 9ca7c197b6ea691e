package com.wm.app.b2b.client;

/** Thrown when a guaranteed-delivery job cannot be handed on or its manager is off. */
public class DeliveryException extends ServiceException {

    public DeliveryException(String s) {
        super(s);
    }

    public DeliveryException(Throwable t) {
        super(t);
    }

    /**
     * Takes a bundle class, key and source id in place of message text.
     */
    public DeliveryException(Class bundleClass, String bundleKey, String sourceId) {
        super(bundleClass, bundleKey, sourceId);
    }
}
