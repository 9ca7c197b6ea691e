package com.wm.security;

/**
 * Makes a trust decider for each new outgoing SSL connection.
 */
public class TrustDeciderManager {

    /**
     * Makes a new decider on each call, since each one holds the credentials its thread had at
     * init().
     */
    public Object createTrustDecider() {
        return new wmTrustDecider();
    }
}
