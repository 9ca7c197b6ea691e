package com.wm.app.repo.jndi.wmrepo;

import java.util.Hashtable;

import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

/**
 * This class implements an object factory for wmrepo objects.
 */ 
public class wmrepoURLContextFactory implements ObjectFactory {
    
    /**
     * Create a new URL context, or look up the object a wmrepo URL refers to.
     *
     * @param urlInfo
     *    Can be a single wmrepo string, or an array of wmrepo strings.
     * @param name
     *    Ignored.
     * @param nameCtx
     *    Ignored.
     * @param env
     *    The environment properties for the URL context.
     * @return The object referred to by the configuration information.
     * @throws NamingException
     *     If none of the given URLs can be looked up, or if a naming error occurs.
     */
    public Object getObjectInstance(Object urlInfo, Name name, Context nameCtx, Hashtable env) throws Exception {
        // With no URL, the caller gets the URL context itself instead of a looked-up object.
        if (null == urlInfo) {
            return createURLContext(env);
        } else if (urlInfo instanceof String) {
            Context urlCtx = createURLContext(env);
            try {
                // The lookup result is returned; the temporary context is closed either way.
                return urlCtx.lookup((String) urlInfo);
            } finally {
                urlCtx.close();
            }
        } else if (urlInfo instanceof String[]) {
            String[] urls = (String[]) urlInfo;
            // Rejected up front, so the loop below always runs at least once and ne is never null
            // when thrown.
            if (urls.length == 0) {
                throw new ConfigurationException("wmrepoURLContextFactory: empty URL array");
            }
            Context urlCtx = createURLContext(env);
            NamingException ne = null;
            try {
                // Return the first URL that resolves; otherwise rethrow the last failure.
                for (int u = 0; u < urls.length; u++) {
                    try {
                        return urlCtx.lookup(urls[u]);
                    } catch (NamingException e) {
                        // Only NamingException is caught; any other failure ends the search at
                        // once.
                        ne = e;
                    }
                }
                throw ne;
            } finally {
                urlCtx.close();
            }
        } else {
            // Anything else, such as a Reference or a List, is refused outright.
            throw new IllegalArgumentException("argument must be a wmrepo URL string or an array of them");
        }
    }

    private Context createURLContext(Hashtable env) throws NamingException {
        return new com.wm.app.repo.jndi.wmrepo.wmrepoURLContext(env);
    }
    
}
