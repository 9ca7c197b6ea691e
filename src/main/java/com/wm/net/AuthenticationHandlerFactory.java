package com.wm.net;

/**
 * Makes AuthenticationHandlers for one authentication scheme; registered with HttpAuthManager,
 * which asks the heaviest factory first.
 */
public interface AuthenticationHandlerFactory {

    /**
     * The higher the weight, the earlier this factory is asked.
     */
    int getWeight();

    String getName();

    /** True when this factory's handlers can answer the given challenge header. */
    boolean canProcess(String authenticationHeader);

    AuthenticationHandler create();
}
