/*
 * Routes JNDI names that begin with the wmrepo scheme into the current Repository, which serves as
 * the root naming context. Each String operation passes its URL through getRootURLContext, which
 * strips the scheme prefix, parses the rest with the repository's own name parser and hands the
 * remaining name to the repository. Each Name operation whose first component is exactly "wmrepo:"
 * turns the name into a string and calls its String overload. Otherwise it resolves the first
 * component by lookup and finishes the rest in a continuation context obtained from NamingManager.
 * Listing bindings, link lookup and rename always throw OperationNotSupportedException.
 */
package com.wm.app.repo.jndi.wmrepo;

import com.wm.app.repo.Repository;
import com.wm.app.repo.RepositoryException;

import java.util.Hashtable;

import javax.naming.CannotProceedException;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.NamingManager;

/**
 * This class implements a URL context for Repository.
 *
 * @see com.wm.app.repo.Repository
 */
public class wmrepoURLContext implements javax.naming.Context {

    /**
     * Held by reference: addToEnvironment and removeFromEnvironment change this table in place,
     * getEnvironment returns it as is, and every continuation context is handed it.
     */
    Hashtable _env = null;
    /**
     * Root Context for every URL resolution; set in the constructor from Repository.getCurrent().
     */
    Repository _repository = null;

    /**
     * Construct a new URL context for the given environment.
     * 
     * @param env
     *     The environment properties for the URL context.
     * @throws NamingException
     *     If a naming error occurs.
     */
    public wmrepoURLContext(Hashtable env) throws NamingException {
        _env = env;
        try {
            if (null == _repository) {
                _repository = Repository.getCurrent();
            }
        } catch (RepositoryException e) {
            // Only the message of the RepositoryException is kept, so callers of the JNDI API see
            // an ordinary naming failure.
            throw new NamingException(e.getMessage());
        }
    }

    /** 
     * Sets up a wmrepo naming context for the Resolution process 
     *  
     * @param url
     *      The wmrepo url that will be used to setup the naming context 
     * @return A resolved object of the context.
     */
    private javax.naming.spi.ResolveResult getRootURLContext(String url) throws NamingException {

        // The root is the repository whatever path the URL names.
        Context ctx = _repository;
        Name remaining=null;

        // A URL without the wmrepo:/ prefix fails with IllegalArgumentException rather than a
        // NamingException, and a null url raises NullPointerException on this call.
        if (! url.startsWith("wmrepo:/"))
            throw new IllegalArgumentException(url + " is not a wmrepo URL.");

        // Eight is the length of wmrepo:/, so wmrepo:/a/b gives a/b, while exactly wmrepo:/ gives
        // null.
        String objName = url.length() > 8 ? url.substring(8) : null;

        // If wmrepo URL was just "wmrepo:/" then the remaining name is empty.
        if (null == objName) {
            remaining = new CompositeName();
        } else {
            // The repository's parser decides how objName splits into components; the result is
            // the name the repository still has to resolve.
            remaining = ctx.getNameParser(objName).parse(objName);
        }
        // The resolved object is the repository itself; each caller casts it back to Context and
        // closes it in a finally block.
        return (new javax.naming.spi.ResolveResult(ctx, remaining));
    }
    
    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        // As with Hashtable.put, returns the previous value or null, and a null key or value
        // throws NullPointerException.
        return _env.put(propName, propVal);
    }
    
    public void bind(Name name, Object obj) throws NamingException {
        if (name.isEmpty()) {
            throw new NamingException("missing name");
        }
        // A CompositeName parsed from wmrepo:/a/b has the components wmrepo:, a and b, and its
        // toString is wmrepo:/a/b again, so such names go down the URL path; any other name is
        // resolved one component here and the rest elsewhere.
        if (name.get(0).equals("wmrepo:")) {
            bind(name.toString(), obj);
        } else {
            // The continuation context comes from the object the first component names, and it is
            // closed even when the bind fails.
            Context ctx = getContinuationContext(name);
            try {
                // getSuffix(1) drops the first component, which the continuation context has
                // already resolved.
                ctx.bind(name.getSuffix(1), obj);
            } finally {
                ctx.close();
            }
        }
    }

    public void bind(String name, Object obj) throws NamingException {
        javax.naming.spi.ResolveResult res = getRootURLContext(name);
        Context ctx = (Context) res.getResolvedObj();
        Name remaining = null;
        try {
            remaining = res.getRemainingName();
            // An empty remaining name means the URL was just wmrepo:/, which would bind onto the
            // root itself, so it is refused.
            if (0 == remaining.size()) {
                throw new NamingException("bind operation invalid for initial context");
            }
            ctx.bind(remaining, obj);
        } finally {
            ctx.close();
        }
    }

    /**
     * Releases nothing here; each String operation closes the context it resolved once the call
     * ends.
     */
    public void close() {
        // Nothing to do
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        // Cloning keeps addAll from changing the caller's prefix; prefix a with name b/c gives
        // a/b/c.
        Name result = (Name)(prefix.clone());
        result.addAll(name);
        return result;
    }

    public String composeName(String name, String prefix) throws NamingException {
        // Empty parts are skipped so no stray slash appears: name x with prefix "" gives x, and
        // name y with prefix x gives x/y.
        if (prefix.equals("")) return name;
        if (name.equals("")) return prefix;
        return prefix + "/" + name;
    }

    public Context createSubcontext(Name name) throws NamingException {
        if (name.isEmpty()) {
            throw new NamingException("missing context name");
        }
        if (name.get(0).equals("wmrepo:")) {
            return createSubcontext(name.toString());
        } else {
            Context ctx = getContinuationContext(name);
            try {
                return ctx.createSubcontext(name.getSuffix(1));
            } finally {
                ctx.close();
            }
        }
    }

    public Context createSubcontext(String name) throws NamingException {
        javax.naming.spi.ResolveResult res = getRootURLContext(name);
        Context ctx = (Context) res.getResolvedObj();
        Name remaining = null;
        try {
            remaining = res.getRemainingName();
            // Creating a subcontext with an empty name would mean creating the root itself, so
            // wmrepo:/ alone is rejected.
            if (0 == remaining.size()) {
                throw new NamingException("can not create initial context");
            }
            return ctx.createSubcontext(remaining);
        } finally {
            ctx.close();
        }
    }

    public void destroySubcontext(Name name) throws NamingException {
        if (name.isEmpty()) {
            throw new NamingException("missing context name");
        }
        if (name.get(0).equals("wmrepo:")) { 
            destroySubcontext(name.toString());
        } else { 
            Context ctx = getContinuationContext(name);
            try {
                ctx.destroySubcontext(name.getSuffix(1));
            } finally {
                ctx.close();
            }
        }
    }

    public void destroySubcontext(String name) throws NamingException {
        javax.naming.spi.ResolveResult res = getRootURLContext(name);
        Context ctx = (Context) res.getResolvedObj();
        Name remaining = null;
        try {
            remaining = res.getRemainingName();
            // Destroying the root through wmrepo:/ alone is refused.
            if (0 == remaining.size()) {
                throw new NamingException("can not destory initial context.");
            }
            ctx.destroySubcontext(remaining);
        } finally {
            ctx.close();
        }
    }

    public Hashtable getEnvironment() throws NamingException {
        return _env;
    }

    public String getNameInNamespace() throws NamingException {
        // The URL context sits in no namespace, so its full name is empty.
        return "";
    }

    public NameParser getNameParser(Name name) throws NamingException {
        if (name.isEmpty()) {
            throw new NamingException("missing context name");
        }
        if (name.get(0).equals("wmrepo:")) {
            return getNameParser(name.toString());
        } else { 
            Context ctx = getContinuationContext(name);
            try {
                return ctx.getNameParser(name.getSuffix(1));
            } finally {
                ctx.close();
            }
        }
    }

    public NameParser getNameParser(String name) throws NamingException {
        javax.naming.spi.ResolveResult res = getRootURLContext(name);
        Context ctx = (Context) res.getResolvedObj();
        try {
            // No empty-name check here, so wmrepo:/ asks the repository for the parser of its
            // root.
            return ctx.getNameParser(res.getRemainingName());
        } finally {
            ctx.close();
        }
    }

    public NamingEnumeration list(Name name) throws NamingException {
        if (name.isEmpty()) {
            throw new NamingException("missing context name");
        }
        if (name.get(0).equals("wmrepo:")) {
            return list(name.toString());
        } else {
            Context ctx = getContinuationContext(name);
            try {
                return ctx.list(name.getSuffix(1));
            } finally {
                ctx.close();
            }
        }
    }

    public NamingEnumeration list(String name) throws NamingException {
        javax.naming.spi.ResolveResult res = getRootURLContext(name);
        Context ctx = (Context) res.getResolvedObj();
        Name remaining = null;
        try {
            remaining = res.getRemainingName();
            // With no empty-name check, wmrepo:/ lists the repository root.
            return ctx.list(remaining);
        } finally {
            ctx.close();
        }
    }
    
    public NamingEnumeration listBindings(Name name) throws NamingException {
        // Both overloads refuse, so only list gives access to a context's contents.
        throw new OperationNotSupportedException("listBindings() not supported.");
    }
    
    public NamingEnumeration listBindings(String name) throws NamingException {
        throw new OperationNotSupportedException("listBindings() not supported.");
    }   

    public Object lookup(Name name) throws NamingException {
        if (name.isEmpty()) {
            throw new NamingException("missing context name");
        }
        if (name.get(0).equals("wmrepo:")) { 
            return lookup(name.toString());
        } else {
            Context ctx = getContinuationContext(name);
            try {
                return ctx.lookup(name.getSuffix(1));
            } finally {
                ctx.close();
            }
        }
    }

    public Object lookup(String name) throws NamingException {
        javax.naming.spi.ResolveResult res = getRootURLContext(name);
        Context ctx = (Context) res.getResolvedObj();
        try {
            // wmrepo:/ alone passes an empty name to the repository's lookup.
            return ctx.lookup(res.getRemainingName());
        } finally {
            ctx.close();
        }
    }

    public Object lookupLink(Name name) throws NamingException {
        throw new OperationNotSupportedException("lookupLink() not supported.");
    }
    
    public Object lookupLink(String name) throws NamingException {
        throw new OperationNotSupportedException("lookupLink() not supported.");
    }   

    public void rebind(Name name, Object obj) throws NamingException {
        if (name.isEmpty()) {
            throw new NamingException("missing context name");
        }
        if (name.get(0).equals("wmrepo:")) { 
            rebind(name.toString(), obj);
        } else { 
            Context ctx = getContinuationContext(name);
            try {
                ctx.rebind(name.getSuffix(1), obj);
            } finally {
                ctx.close();
            }
        }
    }

    public void rebind(String name, Object obj) throws NamingException {
        javax.naming.spi.ResolveResult res = getRootURLContext(name);
        Context ctx = (Context) res.getResolvedObj();
        Name remaining = null;
        try {
            remaining = res.getRemainingName();
            // Same rule as bind: the root itself cannot be the target of a rebind.
            if (0 == remaining.size()) {
                throw new NamingException("rebind operation invalid for initial context");
            }
            ctx.rebind(remaining, obj);
        } finally {
            ctx.close();
        }
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        // As with Hashtable.remove, returns the removed value, or null when propName was absent.
        return _env.remove(propName);
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        throw new OperationNotSupportedException("rename() not supported.");
    }

    public void rename(String oldName, String newName) throws NamingException {
        throw new OperationNotSupportedException("rename() not supported.");
    }   

    public void unbind(Name name) throws NamingException {
        if (name.isEmpty()) {
            throw new NamingException("missing context name");
        }
        if (name.get(0).equals("wmrepo:")) { 
            unbind(name.toString());
        } else { 
            Context ctx = getContinuationContext(name);
            try {
                ctx.unbind(name.getSuffix(1));
            } finally {
                ctx.close();
            }
        }
    }

    public void unbind(String name) throws NamingException {
        javax.naming.spi.ResolveResult res = getRootURLContext(name);
        Context ctx = (Context) res.getResolvedObj();
        Name remaining = null;
        try {
            remaining = res.getRemainingName();
            // Unbinding the root through wmrepo:/ alone is refused.
            if (0 == remaining.size()) {
                throw new NamingException("unbind operation invalid for initial context");
            }
            ctx.unbind(remaining);
        } finally {
            ctx.close();
        }
    }

    private Context getContinuationContext(Name n) throws NamingException {
        // The first component goes through lookup(String), so it resolves only if it starts with
        // wmrepo:/; any other first component ends in IllegalArgumentException from
        // getRootURLContext.
        Object obj = lookup(n.get(0));
        // The exception is never thrown; it only carries the resolved object and the environment
        // to NamingManager, which picks the context that continues the operation.
        CannotProceedException cpe = new CannotProceedException();
        cpe.setResolvedObj(obj);
        cpe.setEnvironment(_env);
        return NamingManager.getContinuationContext(cpe);
    }

}
