/*
 * Exposes a RepositoryBase as a JNDI Context whose first name component selects a top-level
 * repository context. Lookup, bind, rebind, unbind and list resolve that component through
 * getJndiContext, then pass the rest of the name to the resolved context, closing it in a finally
 * block. createSubcontext and destroySubcontext create, reuse or delete the top-level context and
 * recurse into it for longer names. Environment, link, rename and listBindings operations throw
 * OperationNotSupportedException. The String overloads parse with one shared wmrepoNameParser and
 * call the Name overloads.
 */
package com.wm.app.repo;

import com.wm.app.repo.jndi.wmrepo.wmrepoNameParser;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ResolveResult;

public class Repository
  implements Context
{
  protected RepositoryBase _repository = null;
  private NameParser _parser = new wmrepoNameParser();
  
  protected Repository() {}
  
  protected Repository(RepositoryBase repository)
  {
    this._repository = repository;
  }
  
  /**
   * Ensures the default configuration through FSRepositoryConfig.createDefaultCnf, turning its
   * IOException into a RepositoryException. Each call returns a new wrapper around the shared
   * RepositoryBase.getCurrent() instance.
   */
  public static Repository getCurrent()
    throws RepositoryException
  {
    try
    {
      FSRepositoryConfig.createDefaultCnf(null);
    }
    catch (IOException ioe)
    {
      throw new RepositoryException(ioe);
    }
    return new Repository(RepositoryBase.getCurrent());
  }
  
  public RepositoryContext getContext(String context)
    throws RepositoryException
  {
    return this._repository.getContext(context);
  }
  
  public RepositoryContext createContext(String context)
    throws RepositoryException
  {
    return this._repository.createContext(context);
  }
  
  public void deleteContext(String context)
    throws RepositoryException
  {
    this._repository.deleteContext(context);
  }
  
  public void deleteContext(RepositoryContext context)
    throws RepositoryException
  {
    this._repository.deleteContext(context);
  }
  
  public boolean contextExists(String context)
    throws RepositoryException
  {
    return this._repository.contextExists(context);
  }
  
  public Enumeration keys()
    throws RepositoryException
  {
    return this._repository.keys();
  }
  
  /**
   * Returns the wrapped RepositoryBase, not this wrapper.
   */
  public Object getObject()
  {
    return this._repository;
  }
  
  /**
   * An empty name resolves to this wrapper with an empty remainder. Otherwise the first component
   * must name an existing context, and the result pairs that context with the rest of the name;
   * for example, a/b/c resolves to context a with remainder b/c.
   */
  private ResolveResult getJndiContext(Name name)
    throws NamingException
  {
    Context ctx = null;
    Name remaining = null;
    if (name.isEmpty())
    {
      remaining = new CompositeName();
      return new ResolveResult(this, remaining);
    }
    try
    {
      if (!contextExists(name.get(0))) {
        throw new NamingException("context " + name.get(0) + " does not exist.");
      }
      ctx = getContext(name.get(0));
      if (ctx == null) {
        throw new NamingException("context " + name.get(0) + " does not exist.");
      }
      // Cloning leaves the caller's Name unchanged when the first component is removed.
      remaining = (Name)name.clone();
      remaining.remove(0);
    }
    catch (RepositoryException e)
    {
      throw new NamingException(e.getMessage());
    }
    finally
    {
      if (ctx != null) {
        ctx.close();
      }
    }
    return new ResolveResult(ctx, remaining);
  }
  
  public Object addToEnvironment(String propName, Object propVal)
    throws NamingException
  {
    throw new OperationNotSupportedException("addToEnvironment() not supported.");
  }
  
  /**
   * Binding needs at least two components: the first picks the repository context and the rest is
   * bound inside it. An empty or one-component name throws, because it would name a context
   * itself.
   */
  public void bind(Name name, Object obj)
    throws NamingException
  {
    ResolveResult res = getJndiContext(name);
    Context ctx = (Context)res.getResolvedObj();
    Name remaining = null;
    if (ctx == null) {
      throw new NamingException("context " + name + " does not exist.");
    }
    try
    {
      remaining = res.getRemainingName();
      if (remaining.isEmpty()) {
        throw new NamingException("bind operation invalid for context");
      }
      ctx.bind(remaining, obj);
    }
    finally
    {
      ctx.close();
    }
  }
  
  public void bind(String name, Object obj)
    throws NamingException
  {
    bind(getNameParser(name).parse(name), obj);
  }
  
  /**
   * Holds no resources of its own, so close does nothing; destroySubcontext calls it when no
   * context was opened.
   */
  public void close()
    throws NamingException
  {}
  
  /**
   * Appends name to a clone of prefix, so neither argument is modified.
   */
  public Name composeName(Name name, Name prefix)
    throws NamingException
  {
    Name result = (Name)prefix.clone();
    result.addAll(name);
    return result;
  }
  
  /**
   * An empty part is dropped rather than leaving a stray separator. For example, ("b", "a") gives
   * "a/b" and ("b", "") gives "b".
   */
  public String composeName(String name, String prefix)
    throws NamingException
  {
    if (prefix.equals("")) {
      return name;
    }
    if (name.equals("")) {
      return prefix;
    }
    return prefix + "/" + name;
  }
  
  /**
   * The first component is created if absent, or reused if it exists and more components follow; a
   * one-component name that already exists throws. Remaining components are created inside it
   * recursively. For example, for a/b with a existing, this calls getContext(a), then
   * createSubcontext(b) on a. The finally block closes ctx on every path.
   */
  public javax.naming.Context createSubcontext(Name name)
    throws NamingException
  {
    javax.naming.Context ctx = null;
    Name remaining = (Name)name.clone();
    try
    {
      if (this._repository.contextExists(remaining.get(0)))
      {
        if (remaining.size() == 1) {
          throw new NamingException("context " + remaining.get(0) + " already exists.");
        }
        ctx = this._repository.getContext(remaining.get(0));
      }
      else
      {
        ctx = this._repository.createContext(remaining.get(0));
      }
      remaining.remove(0);
      if (remaining.isEmpty()) {
        return ctx;
      }
      return ctx.createSubcontext(remaining);
    }
    catch (RepositoryException e)
    {
      throw new NamingException(e.getMessage());
    }
    finally
    {
      if (ctx != null) {
        ctx.close();
      }
    }
  }
  
  public javax.naming.Context createSubcontext(String name)
    throws NamingException
  {
    return createSubcontext(getNameParser(name).parse(name));
  }
  
  /**
   * A one-component name deletes that top-level context directly. A longer name opens the first
   * context and destroys the remainder inside it, so a/b removes b from a and keeps a.
   */
  public void destroySubcontext(Name name)
    throws NamingException
  {
    javax.naming.Context ctx = null;
    Name remaining = (Name)name.clone();
    try
    {
      if (!this._repository.contextExists(remaining.get(0))) {
        throw new NamingException("context " + remaining.get(0) + " does not exist.");
      }
      if (remaining.size() > 1)
      {
        ctx = this._repository.getContext(remaining.get(0));
        remaining.remove(0);
        ctx.destroySubcontext(remaining);
      }
      else
      {
        this._repository.deleteContext(remaining.get(0));
      }
    }
    catch (RepositoryException e)
    {
      throw new NamingException(e.getMessage());
    }
    finally
    {
      if (ctx != null) {
        ctx.close();
      } else {
        close();
      }
    }
  }
  
  public void destroySubcontext(String name)
    throws NamingException
  {
    destroySubcontext(getNameParser(name).parse(name));
  }
  
  public Hashtable getEnvironment()
    throws NamingException
  {
    throw new OperationNotSupportedException("getEnvironment() not supported.");
  }
  
  /**
   * This wrapper is the root of its namespace, so its full name is empty.
   */
  public String getNameInNamespace()
    throws NamingException
  {
    return "";
  }
  
  /**
   * Every name gets the one parser created with this wrapper, whatever the argument.
   */
  public NameParser getNameParser(Name name)
    throws NamingException
  {
    return this._parser;
  }
  
  public NameParser getNameParser(String name)
    throws NamingException
  {
    // The string is wrapped in a CompositeName only to reach the Name overload, which ignores it.
    return getNameParser(new CompositeName(name));
  }
  
  /**
   * Adapts an Enumeration of context names to NamingEnumeration, producing one NameClassPair per
   * name. hasMoreElements maps a NamingException to false, and nextElement rethrows it as
   * NoSuchElementException.
   */
  class ListOfNames
    implements NamingEnumeration
  {
    private Enumeration _names;
    
    public ListOfNames(Enumeration names)
    {
      this._names = names;
    }
    
    public boolean hasMoreElements()
    {
      try
      {
        return hasMore();
      }
      catch (NamingException e) {}
      return false;
    }
    
    public boolean hasMore()
      throws NamingException
    {
      return this._names.hasMoreElements();
    }
    
    public Object next()
      throws NamingException
    {
      NameClassPair element = null;
      try
      {
        String name = (String)this._names.nextElement();
        // The class name recorded is that of the object getContext returns for the name, looked up
        // afresh for each element.
        String className = Repository.this._repository.getContext(name).getClass().getName();
        element = new NameClassPair(name, className);
      }
      catch (RepositoryException e)
      {
        throw new NamingException(e.getMessage());
      }
      return element;
    }
    
    public Object nextElement()
    {
      try
      {
        return next();
      }
      catch (NamingException e)
      {
        throw new NoSuchElementException(e.getMessage());
      }
    }
    
    public void close() {}
  }
  
  /**
   * An empty name lists the top-level context names. Any other name lists inside the resolved
   * context, so list("a") lists the entries of context a.
   */
  public NamingEnumeration list(Name name)
    throws NamingException
  {
    ResolveResult res = getJndiContext(name);
    Context ctx = (Context)res.getResolvedObj();
    Name remaining = null;
    if (ctx == null) {
      throw new NamingException("context " + name + " does not exist.");
    }
    try
    {
      remaining = res.getRemainingName();
      if (!name.isEmpty()) {
        return ctx.list(remaining);
      }
      return new ListOfNames(this._repository.keys());
    }
    catch (RepositoryException e)
    {
      throw new NamingException(e.getMessage());
    }
    finally
    {
      ctx.close();
    }
  }
  
  public NamingEnumeration list(String name)
    throws NamingException
  {
    return list(getNameParser(name).parse(name));
  }
  
  public NamingEnumeration listBindings(Name name)
    throws NamingException
  {
    throw new OperationNotSupportedException("listBindings() not supported.");
  }
  
  public NamingEnumeration listBindings(String name)
    throws NamingException
  {
    throw new OperationNotSupportedException("listBindings() not supported.");
  }
  
  /**
   * An empty name returns this wrapper and a one-component name returns the resolved repository
   * context itself. Longer names are looked up inside that context.
   */
  public Object lookup(Name name)
    throws NamingException
  {
    ResolveResult res = getJndiContext(name);
    Context ctx = (Context)res.getResolvedObj();
    Name remaining = null;
    if (ctx == null) {
      throw new NamingException("context " + name + " does not exist.");
    }
    try
    {
      remaining = res.getRemainingName();
      if (remaining.isEmpty()) {
        return ctx;
      }
      return ctx.lookup(remaining);
    }
    finally
    {
      ctx.close();
    }
  }
  
  public Object lookup(String name)
    throws NamingException
  {
    return lookup(getNameParser(name).parse(name));
  }
  
  public Object lookupLink(Name name)
    throws NamingException
  {
    throw new OperationNotSupportedException("lookupLink() not supported.");
  }
  
  public Object lookupLink(String name)
    throws NamingException
  {
    throw new OperationNotSupportedException("lookupLink() not supported.");
  }
  
  /**
   * Resolves the name like bind does; the name must point below a context, not at one.
   */
  public void rebind(Name name, Object obj)
    throws NamingException
  {
    ResolveResult res = getJndiContext(name);
    Context ctx = (Context)res.getResolvedObj();
    Name remaining = null;
    if (ctx == null) {
      throw new NamingException("context " + name + " does not exist.");
    }
    try
    {
      remaining = res.getRemainingName();
      if (remaining.isEmpty()) {
        throw new NamingException("rebind operation invalid for context");
      }
      ctx.rebind(remaining, obj);
    }
    finally
    {
      ctx.close();
    }
  }
  
  public void rebind(String name, Object obj)
    throws NamingException
  {
    rebind(getNameParser(name).parse(name), obj);
  }
  
  public Object removeFromEnvironment(String propName)
    throws NamingException
  {
    throw new OperationNotSupportedException("removeFromEnvironment() not supported.");
  }
  
  public void rename(Name oldName, Name newName)
    throws NamingException
  {
    throw new OperationNotSupportedException("rename() not supported.");
  }
  
  public void rename(String oldName, String newName)
    throws NamingException
  {
    throw new OperationNotSupportedException("rename() not supported.");
  }
  
  /**
   * Resolves the name like bind does; unbinding a whole context this way throws, and
   * destroySubcontext removes contexts instead.
   */
  public void unbind(Name name)
    throws NamingException
  {
    ResolveResult res = getJndiContext(name);
    Context ctx = (Context)res.getResolvedObj();
    Name remaining = null;
    if (ctx == null) {
      throw new NamingException("context " + name + " does not exist.");
    }
    try
    {
      remaining = res.getRemainingName();
      if (remaining.isEmpty()) {
        throw new NamingException("unbind operation invalid for context");
      }
      ctx.unbind(remaining);
    }
    finally
    {
      ctx.close();
    }
  }
  
  public void unbind(String name)
    throws NamingException
  {
    unbind(getNameParser(name).parse(name));
  }
}
