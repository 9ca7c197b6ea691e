package com.wm.util.comm;

import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.ISecurityContext;

import java.util.Properties;

/**
 * Container for link parameters used when establishing a link.
 *

 Contains the parameters required to establish a ILink to a
 facility server. Contains the URL, ISecurityContext and
 user-defined list of arguments.
 */


public class LinkParameters implements ILinkParameters {
    private String url;
    private Properties args;
    private ISecurityContext ctx;

    /** 
     * allocates a LinkParameters with the specified URL,
     * (no ISecurityContext or argument list)
     */
    public LinkParameters(String url) {
        // The security context and argument list are left null, so getArg returns the default for
        // every name.
        this(url, null, null);
    }

    /**
     * allocates a LinkParameters with a URL and
     * ISecurityContext
     * (no argument list)
     */
    public LinkParameters(String url, ISecurityContext ctx) {
        this(url, ctx, null);
    }

    /** 
     * allocates a LinkParameters with a URL,
     * ISecurityContext and argument list
     */
    public LinkParameters(String url, ISecurityContext ctx, Properties args) {
        this.url = url;
        this.ctx = ctx;
        this.args = args;
    }


    /** returns the URL */
    public String getURL() {
        return url;
    }

    /** returns the argument list */
    public Properties getArgs() {
        return args;
    }

    /** returns the security context */
    public ISecurityContext getSecurityContext() {
        return ctx;
    }

    /** returns a specific argument from the argument list */
    public String getArg(String arg, String def) {
        if (args == null) return def;
        // Uses Hashtable get, not getProperty, so defaults chained into the Properties are not
        // consulted. A non-String value comes back through toString.
        Object ret = args.get(arg);
        if (ret != null) return ret.toString();
        return def;
    }

    /** for debug purposes */
    public String toString() {
        // Unset fields print as "null".
        return new StringBuffer().append(url).append(":").append(ctx).append(":").append(args).toString();
    }
}
