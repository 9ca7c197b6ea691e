/*
 * Presents an in-memory tree of Values or Hashtable maps as a JNDI Context. Each name is split by
 * wmrepoNameParser, and its first component is looked up in the wrapped map. When more components
 * remain, that child must itself be a map; it is wrapped in a new ValuesContext with the same root
 * key and parent, and the call recurses on the rest of the name. Every change (bind, rebind,
 * unbind, createSubcontext, destroySubcontext) first asks the parent RepositoryContext whether the
 * root key's entry is locked, and a RepositoryException from that check is rethrown as a
 * NamingException. Environment, link, rename and listBindings operations throw
 * OperationNotSupportedException.
 */
package com.wm.app.repo;

import com.wm.app.repo.jndi.wmrepo.wmrepoNameParser;
import com.wm.util.Values;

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

public class ValuesContext implements Context{

    /**
     * The wrapped map. Every operation tests whether it is a Values and otherwise casts it to
     * Hashtable, so it is expected to be one of those two types.
     */
    private Object _value = null;
    /**
     * Each instance creates its own parser, and both getNameParser overloads return it whatever
     * argument they are given.
     */
    private NameParser _parser = new wmrepoNameParser();
    /**
     * Used only for the lock check before a change. When it is null, every change fails with a
     * "not locked" NamingException.
     */
    private RepositoryContext _parent = null;
    /**
     * Key of the repository entry whose lock guards changes. Nested contexts receive it unchanged,
     * so a change at any depth is checked against the top-level entry, not against the nested
     * map's own key.
     */
    private String _rootKey = null;

    /**
     * Stores the reference without copying, so changes made through this context appear directly
     * in the map held by whoever passed it in.
     */
    public ValuesContext(Object value, String rootKey, RepositoryContext parent)
    {
        _value = value;
        _parent = parent;
        _rootKey = rootKey;
    }

    /**
     * bind and rebind call this to unwrap a ValuesContext argument, so the raw map is stored in
     * the tree rather than the wrapper.
     */
    public Object getObject()
    {
        return _value;
    }

    public String toString()
    {
        return new String("Key=" + _rootKey + ": Object=" + _value.toString());
    }

    //******************************************************************
    //      Javax.naming.Context interface implementation
    //******************************************************************
    public Object addToEnvironment(String propName, Object propVal) throws NamingException
    {
        throw new OperationNotSupportedException("addToEnvironment() not supported.");
    }

    /**
     * Walks down the tree one component per level. For "a/b/c": "a" must exist and be a map, a
     * context over it binds "b/c", and the same holds for "b"; finally "c" must be absent and is
     * put into b's map.
     */
    public void bind(Name name, Object obj) throws NamingException
    {
        Object value = null;

        // An empty name has no first component to act on, so it is rejected before name.get(0) is
        // reached.
        if (name.isEmpty())
        {
            throw new NamingException("missing object name.");
        }

        // Null is refused, which also keeps a stored null from being mistaken for an absent name
        // by the later existence checks.
        if (obj == null)
        {
            throw new NamingException("bind object must not be null");
        }

        // check to see if first element of the name exists
        if (_value instanceof Values)
        {
            value = ((Values)_value).get(name.get(0));
        }
        else
        {
            value = ((Hashtable)_value).get(name.get(0));
        }

        // For a compound name, the intermediate component must already exist; bind does not create
        // missing intermediate maps.
        if (name.size() > 1)
        {
            // check that first element in name exists as a Values or Hashtable Object
            if (value == null)
            {
                throw new NamingException("name " + name.get(0) + " does not exist, can not bind name " + name.toString());
            }

            if((value instanceof Values) || (value instanceof Hashtable))
            {
                // The name is cloned before remove(0) so the caller's Name object is left
                // unchanged.
                Name remaining = (Name)name.clone();
                remaining.remove(0);

                // The child context keeps this instance's root key and parent, so the lock check
                // at the deepest level still refers to the top entry.
                ValuesContext vctx = new ValuesContext(value, _rootKey, _parent);
                vctx.bind(remaining, obj);
            }
            else
            {
                throw new NamingException("invalid compound name " + name.toString());
            }
        }
        else
        {
            // only bind if object doesn't exists
            if (value != null)
            {
                throw new NamingException("name " + name.get(0) + " exists, can not bind " + name.toString());
            }
            try{
                // The entry must be locked before the map is changed. isEntryLocked may throw
                // RepositoryException, which the catch below turns into a NamingException.
                if (_parent != null && _parent.isEntryLocked(_rootKey))
                {
                    // A ValuesContext argument is stored as the map it wraps, so later lookups see
                    // a Values or Hashtable and wrap it again.
                    if (obj instanceof ValuesContext)
                    {
                        obj = ((ValuesContext)obj).getObject();
                    }
                    if (_value instanceof Values)
                    {
                        ((Values)_value).put(name.get(0), obj);
                    }
                    else
                    {
                        ((Hashtable)_value).put(name.get(0), obj);
                    }
                }
                else
                {
                    throw new NamingException("bind failed, entry " + _rootKey + " not locked");
                }
            }
            catch(RepositoryException e)
            {
                throw new NamingException(e.getMessage());
            }
        }
    }

    /**
     * Parses the string with the instance parser and delegates to the Name overload.
     */
    public void bind(String name, Object obj) throws NamingException
    {
        bind(getNameParser(name).parse(name), obj);
    }

    public void close() throws NamingException
    {
    }

    /**
     * The prefix is cloned so it is not changed when the name's components are appended after it.
     */
    public Name composeName(Name name, Name prefix) throws NamingException
    {
        Name result = (Name)(prefix.clone());
        result.addAll(name);
        return result;
    }

    /**
     * Joins with "/". Prefix "a" and name "b" give "a/b"; when one side is empty the other is
     * returned unchanged, so two empty strings give "".
     */
    public String composeName(String name, String prefix) throws NamingException
    {
        if (prefix.equals(""))
        {
            return name;
        }
        if (name.equals(""))
        {
            return prefix;
        }
        else
        {
            return prefix + "/" + name;
        }
    }

    /**
     * Adds a new empty Values under the last name component and returns a context over it.
     * Intermediate components must already exist as maps, and the last must be absent.
     */
    public Context createSubcontext(Name name) throws NamingException
    {
        try
        {
            Values obj = null;
            Object value = null;

            if (name.isEmpty())
            {
                throw new NamingException("missing object name");
            }

            // check to see if first element of the name exists
            if (_value instanceof Values)
            {
                value = ((Values)_value).get(name.get(0));
            }
            else
            {
                value = ((Hashtable)_value).get(name.get(0));
            }

            // Uses the same descent as bind: each extra component moves one level down through a
            // fresh context.
            if (name.size() > 1)
            {
                // check that first element in name exists as a Values or Hashtable Object

                if (value == null)
                {
                    throw new NamingException("name " + name.get(0) + " does not exist, can not bind name " + name.toString());
                }

                if((value instanceof Values) || (value instanceof Hashtable))
                {
                    Name remaining = (Name)name.clone();
                    remaining.remove(0);

                    ValuesContext vctx = new ValuesContext(value, _rootKey, _parent);
                    return vctx.createSubcontext(remaining);
                }
                else
                {
                    throw new NamingException("invalid compound name " + name.toString());
                }
            }
            else
            {
                // only bind if object doesn't exists

                if (value != null)
                {
                    throw new NamingException("name " + name.get(0) + " exists, can not create context");
                }
                // The new map is created before the lock check and is simply discarded if the
                // check fails.
                obj = new Values();
                try{
                    if (_parent != null && _parent.isEntryLocked(_rootKey))
                    {
                        if (_value instanceof Values)
                        {
                            ((Values)_value).put(name.get(0), obj);
                        }
                        else
                        {
                            ((Hashtable)_value).put(name.get(0), obj);
                        }
                    }
                    else
                    {
                        throw new NamingException("bind failed, entry " + _rootKey + " not locked");
                    }
                }
                catch(RepositoryException e)
                {
                    throw new NamingException(e.getMessage());
                }
                // The returned context shares the root key and parent, so binds made through it
                // are guarded by the same entry lock.
                return new ValuesContext(obj, _rootKey, _parent);
            }
        }
        finally
        {
            // close() has an empty body here, so this finally block only preserves the shape of
            // the call.
            close();
        }
    }

    public Context createSubcontext(String name) throws NamingException
    {
        return createSubcontext(getNameParser(name).parse(name));
    }

    /**
     * Removes the last name component from its parent map. The value under it can be of any type;
     * only intermediate components must be maps.
     */
    public void destroySubcontext(Name name) throws NamingException
    {
        try
        {
            Object value = null;

            if (name.isEmpty())
            {
                throw new NamingException("missing object name");
            }

            // check to see if first element of the name exists
            if (_value instanceof Values)
            {
                value = ((Values)_value).get(name.get(0));
            }
            else
            {
                value = ((Hashtable)_value).get(name.get(0));
            }

            if (name.size() > 1)
            {
                // check that first element in name exists as a Values or Hashtable Object

                if (value == null)
                {
                    throw new NamingException("name " + name.get(0) + " does not exist, can not bind name " + name.toString());
                }

                if((value instanceof Values) || (value instanceof Hashtable))
                {
                    Name remaining = (Name)name.clone();
                    remaining.remove(0);

                    ValuesContext vctx = new ValuesContext(value, _rootKey, _parent);
                    vctx.destroySubcontext(remaining);
                    // fall through to finally
                }
                else
                {
                    throw new NamingException("invalid compound name " + name.toString());
                }
            }
            else
            {
                // only do delete if object exists

                if (value == null)
                {
                    throw new NamingException("name " + name.get(0) + " does not exist, can not delete context " + name.toString());
                }
                try{
                    // Like the other changes, removal only happens while the root entry is locked.
                    if (_parent != null && _parent.isEntryLocked(_rootKey))
                    {
                        if (_value instanceof Values)
                        {
                            ((Values)_value).remove(name.get(0));
                        }
                        else
                        {
                            ((Hashtable)_value).remove(name.get(0));
                        }
                    }
                    else
                    {
                        throw new NamingException("bind failed, entry " + _rootKey + " not locked");
                    }
                }
                catch(RepositoryException e)
                {
                    throw new NamingException(e.getMessage());
                }
            }
        }
        finally
        {
            close();
        }
    }

    public void destroySubcontext(String name) throws NamingException
    {
        destroySubcontext(getNameParser(name).parse(name));
    }

    public Hashtable getEnvironment() throws NamingException
    {
        throw new OperationNotSupportedException("getEnvironment() not supported.");
    }

    public String getNameInNamespace() throws NamingException
    {
        throw new OperationNotSupportedException("getNameInNamespace() not supported.");
    }

    // Inner class
    class ListOfNames implements NamingEnumeration
    {
        private Enumeration _names;

        public ListOfNames(Enumeration names)
        {
            _names = names;
        }

        /**
         * Any NamingException from hasMore is swallowed and reported as the end of the
         * enumeration.
         */
        public boolean hasMoreElements()
        {
            try
            {
                return hasMore();
            }
            catch (NamingException e)
            {
                return false;
            }
        }

        public boolean hasMore() throws NamingException
        {
            return _names.hasMoreElements();
        }

        /**
         * Takes the next key and pairs it with the class name of its value. A nested Values is
         * reported by its own class name, not as a context.
         */
        public Object next() throws NamingException
        {
            String className = null;
            String name = (String)_names.nextElement();
            if (_value instanceof Values)
            {
                className = ((Values)_value).get(name).getClass().getName();
            }
            else
            {
                className = ((Hashtable)_value).get(name).getClass().getName();
            }
            return new NameClassPair(name, className);
        }

        /**
         * Enumeration cannot throw checked exceptions, so a NamingException is rethrown as
         * NoSuchElementException with the same message.
         */
        public Object nextElement()
        {
            try
            {
                return next();
            }
            catch(NamingException e)
            {
                throw new NoSuchElementException(e.getMessage());
            }
        }

        public void close()
        {
        }
    }

    /**
     * An empty name lists this context's own keys. A non-empty name must resolve, component by
     * component, to a nested map, and that map is listed instead. For "a/b", the keys of the map
     * stored under b inside a are listed.
     */
    public NamingEnumeration list(Name name) throws NamingException
    {
        try
        {
            if (name.size() > 0)
            {
                Object value = null;

                // check to see if first element of the name exists
                if (_value instanceof Values)
                {
                    value = ((Values)_value).get(name.get(0));
                }
                else
                {
                    value = ((Hashtable)_value).get(name.get(0));
                }

                // check that first element in name exists as a Values or Hashtable Object

                if (value == null)
                {
                    throw new NamingException("name " + name.get(0) + " does not exist, can not list name " + name.toString());
                }

                if((value instanceof Values) || (value instanceof Hashtable))
                {
                    Name remaining = (Name)name.clone();
                    remaining.remove(0);

                    ValuesContext vctx = new ValuesContext(value, _rootKey, _parent);
                    return vctx.list(remaining);
                }
                else
                {
                    throw new NamingException("invalid context name " + name.toString() + " object not Values or Hashtable");
                }
            }
            else
            {
                // The enumeration comes straight from the wrapped map's keys() method.
                Enumeration keys = null;
                if (_value instanceof Values)
                {
                    keys = ((Values)_value).keys();
                }
                else
                {
                    keys = ((Hashtable)_value).keys();
                }
                return new ListOfNames(keys);
            }
        }
        finally
        {
            close();
        }
    }

    public NamingEnumeration list(String name) throws NamingException
    {
        return list(getNameParser(name).parse(name));
    }

    public NamingEnumeration listBindings(Name name) throws NamingException
    {
        throw new OperationNotSupportedException("listBindings() not supported.");
    }

    public NamingEnumeration listBindings(String name) throws NamingException
    {
        throw new OperationNotSupportedException("listBindings() not supported.");
    }

    /**
     * Resolves a name to a value. An empty name throws rather than returning this context, and
     * each intermediate component must be a map.
     */
    public Object lookup(Name name) throws NamingException
    {
        Object value = null;

        if (name.isEmpty())
        {
            throw new NamingException("missing object name.");
        }

        // check to see if first element of the name exists
        if (_value instanceof Values)
        {
            value = ((Values)_value).get(name.get(0));
        }
        else
        {
            value = ((Hashtable)_value).get(name.get(0));
        }

        // Every level of a compound name is resolved through a new context, so "a/b/c" builds two
        // temporary ValuesContext objects before reading c.
        if (name.size() > 1)
        {
            // check that first element in name exists as a Values or Hashtable Object

            if (value == null)
            {
                throw new NamingException("name " + name.get(0) + " does not exist, can not lookup name " + name.toString());
            }

            if((value instanceof Values) || (value instanceof Hashtable))
            {
                Name remaining = (Name)name.clone();
                remaining.remove(0);

                ValuesContext vctx = new ValuesContext(value, _rootKey, _parent);
                return vctx.lookup(remaining);
            }
            else
            {
                throw new NamingException("invalid compound name " + name.toString());
            }
        }
        else
        {
            // only return value if object exists
            if (value == null)
            {
                throw new NamingException("Object " + name.get(0) + " not found.");
            }

            // Nested maps are returned wrapped so the caller can keep navigating or change them.
            // Each lookup builds a new wrapper around the same map, so changes made through it are
            // seen by this context.
            if (value instanceof Values || value instanceof Hashtable)
            {
                return new ValuesContext(value, _rootKey, _parent);
            }
            else
            {
                // for all other object types return actual object
                return value;
            }
        }
    }

    public Object lookup(String name) throws NamingException
    {
        return lookup(getNameParser(name).parse(name));
    }

    public Object lookupLink(Name name) throws NamingException
    {
        throw new OperationNotSupportedException("lookupLink() not supported.");
    }

    public Object lookupLink(String name) throws NamingException
    {
        throw new OperationNotSupportedException("lookupLink() not supported.");
    }

    /**
     * The argument is ignored; the same parser serves every name in this tree.
     */
    public NameParser getNameParser(Name ignore) throws NamingException
    {
        return _parser;
    }

    /**
     * Building the CompositeName can throw InvalidNameException for a malformed string, even
     * though the result is not otherwise used.
     */
    public NameParser getNameParser(String ignore) throws NamingException
    {
        return getNameParser(new CompositeName(ignore));
    }

    /**
     * Same descent and lock rules as bind, but the last component may already exist and its value
     * is overwritten without a check.
     */
    public void rebind(Name name, Object obj) throws NamingException
    {
        if (name.isEmpty())
        {
            throw new NamingException("missing object name.");
        }

        if (obj == null)
        {
            throw new NamingException("rebind object must not be null");
        }

        Object value = null;

        // check to see if first element of the name exists
        if (_value instanceof Values)
        {
            value = ((Values)_value).get(name.get(0));
        }
        else
        {
            value = ((Hashtable)_value).get(name.get(0));
        }

        if (name.size() > 1)
        {
            // verify that first element in name exists as a Values or Hashtable Object

            if (value == null)
            {
                throw new NamingException("name " + name.get(0) + " does not exist, can not rebind name " + name.toString());
            }

            if((value instanceof Values) || (value instanceof Hashtable))
            {
                Name remaining = (Name)name.clone();
                remaining.remove(0);

                ValuesContext vctx = new ValuesContext(value, _rootKey, _parent);
                vctx.rebind(remaining, obj);
            }
            else
            {
                throw new NamingException("invalid compound name " + name.toString());
            }
        }
        else
        {
            // The lock is checked only at the last level, after all intermediate components have
            // been resolved.
            try{
                if (_parent != null && _parent.isEntryLocked(_rootKey))
                {
                    // As in bind, a ValuesContext is unwrapped so the raw map is stored rather
                    // than the wrapper.
                    if (obj instanceof ValuesContext)
                    {
                        obj = ((ValuesContext)obj).getObject();
                    }
                    if (_value instanceof Values)
                    {
                        ((Values)_value).put(name.get(0), obj);
                    }
                    else
                    {
                        ((Hashtable)_value).put(name.get(0), obj);
                    }
                }
                else
                {
                    throw new NamingException("bind failed, entry " + _rootKey + " not locked");
                }
            }
            catch(RepositoryException e)
            {
                throw new NamingException(e.getMessage());
            }
        }
    }

    public void rebind(String name, Object obj) throws NamingException
    {
        rebind(getNameParser(name).parse(name), obj);
    }

    public Object removeFromEnvironment(String propName) throws NamingException
    {
        throw new OperationNotSupportedException("removeFromEnvironment() not supported.");
    }

    public void rename(Name oldName, Name newName) throws NamingException
    {
        throw new OperationNotSupportedException("rename() not supported.");
    }

    public void rename(String oldName, String newName) throws NamingException
    {
        throw new OperationNotSupportedException("rename() not supported.");
    }

    /**
     * For a single component, the key is removed from this map without checking that it exists, so
     * unbinding a missing name succeeds silently. Only compound names require each intermediate
     * component to exist and be a map.
     */
    public void unbind(Name name) throws NamingException
    {
        if (name.isEmpty())
        {
            throw new NamingException("missing object name.");
        }

        // The first component is read only for compound names; the single-component case goes
        // straight to the lock check and removal.
        if (name.size() > 1)
        {
            Object value = null;

            // check to see if first element of the name exists
            if (_value instanceof Values)
            {
                value = ((Values)_value).get(name.get(0));
            }
            else
            {
                value = ((Hashtable)_value).get(name.get(0));
            }

            // check that first element in name exists as a Values or Hashtable Object

            if (value == null)
            {
                throw new NamingException("name " + name.get(0) + " does not exist, can not unbind name " + name.toString());
            }

            if((value instanceof Values) || (value instanceof Hashtable))
            {
                Name remaining = (Name)name.clone();
                remaining.remove(0);

                ValuesContext vctx = new ValuesContext(value, _rootKey, _parent);
                vctx.unbind(remaining);
            }
            else
            {
                throw new NamingException("invalid compound name " + name.toString());
            }
        }
        else
        {
            try{
                // Removal requires the root entry lock, the same as every other change in this
                // class.
                if (_parent != null && _parent.isEntryLocked(_rootKey))
                {
                    if (_value instanceof Values)
                    {
                        ((Values)_value).remove(name.get(0));
                    }
                    else
                    {
                        ((Hashtable)_value).remove(name.get(0));
                    }
                }
                else
                {
                    throw new NamingException("bind failed, entry " + _rootKey + " not locked");
                }
            }
            catch(RepositoryException e)
            {
                throw new NamingException(e.getMessage());
            }
        }
    }

    /**
     * Parses the string with the instance parser and delegates to the Name overload.
     */
    public void unbind(String name) throws NamingException
    {
        unbind(getNameParser(name).parse(name));
    }

}
