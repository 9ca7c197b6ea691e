package com.wm.driver.comm.b2b;

import com.wm.io.comm.ISecurityContext;

/**
 * The credentials of a driver link: a user and password for Basic authentication, and the
 * client's key and certificate chain for SSL.
 */
public class WmSecurityContext implements ISecurityContext {

    private String user;
    private String password;
    private Object sslCredentials;

    /**
     * Each constructor sets one kind of credentials. The other kind stays null until its setter is
     * called.
     */
    public WmSecurityContext(String user, String password) {
        setBasicCredentials(user, password);
    }

    public WmSecurityContext(Object keyAndChain) {
        setSSLCredentials(keyAndChain);
    }

    public void setBasicCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Kept as given, as an Object. No type is checked here.
     */
    public void setSSLCredentials(Object keyAndChain) {
        sslCredentials = keyAndChain;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public Object getSSLCredentials() {
        return sslCredentials;
    }
}
