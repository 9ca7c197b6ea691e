/*
 * Stand-in for the commercial Entrust toolkit provider, which no package registry serves.
 * A provider under the same name that registers no algorithms of its own.
 */
package com.entrust.toolkit.security.provider;

import java.security.Provider;

public class Entrust extends Provider {

    public Entrust() {
        super("Entrust", "1.0", "Stand-in for the Entrust provider; registers no algorithms");
    }
}
