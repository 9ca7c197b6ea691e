package com.wm.io.comm;

import java.util.Properties;

/** What a link is opened with: a URL, a security context and named arguments. */
public interface ILinkParameters {

    String getURL();

    Properties getArgs();

    /**
     * Each transport expects its own kind of context here.
     */
    ISecurityContext getSecurityContext();

    /** The named argument, or def when it is not set. */
    String getArg(String name, String def);
}
