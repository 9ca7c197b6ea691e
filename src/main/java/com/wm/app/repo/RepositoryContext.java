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

/**
 * This class is used to reference a set of mappings. The implementation is not associated
 * with any particular persist manager. The underlying RepositoryContextBase object
 * implements the implementation details.
 * 
 */
public class RepositoryContext
    implements
        Context {

    /**
     * Internal reference to the store that backs this class.
     */
    private RepositoryContextBase _context = null;
    /**
     * Never assigned in this class; getKey reads the key from the backing context instead.
     */
    private String _ctxKey = null;

    /**
     * Internal NameParser used for all names.
     */
    private NameParser _parser = new wmrepoNameParser();

    /**
     * Object read lock
     */
    public static final int READ = 1;

    /**
     * Object shared lock
     */
    public static final int SHARE = 2;

    /**
     * Object exclusive lock
     */
    public static final int EXCLUSIVE = 3;

    /**
     * Lock object indefinitely
     */
    public static final int INDEFINITE = -1;

    /**
     * Context and everything in it has been deleted
     */
    public static final int DELETED = 0;

    /**
     * Constructs a new context using the specified context as the backing store.
     * 
     * @param context a RepositoryContextBase object to use as the backing store.
     */
    public RepositoryContext(RepositoryContextBase context) {
        // Every operation delegates to this object, so a null context makes every later call throw
        // NullPointerException.
        _context = context;
    }

    /**
     * Get the Values mapped to the specified key. It is possible to obtained a READ lock on the
     * object or a SHARED or an EXCLUSIVE lock. A lock is maintained on the object until
     * the unlockEntry() method is invoked.
     * 
     * @param key String object that specifies the key.
     * @param lockType int value that indicates how to lock the object. 
     * @param timeout int value (in milliseconds) that specifies how long to wait for the lock. Specify
     * INDEFINITE if one should wait forever for the object to be locked. 
     * @return  the value to which the key is mapped in this hashtable; null if the key is not mapped to 
     * any value in this hashtable.
     * @see Values
     */
    public Values get(String key, int lockType, int timeout)
        throws RepositoryException {
        return _context.get(key, lockType, timeout);
    }

    /**
     * Get the Value mapped to the specified key. The object is read locked, waiting
     * indefinitely for the lock.
     * 
     * @param key String object that specifies the key.
     * @return  the value to which the key is mapped in this hashtable; null if the key is not mapped to 
     * any value in this hashtable.
     * @see Values
     */
    public Values get(String key)
        throws RepositoryException {
        return get(key, READ, INDEFINITE);
    }

    /**
     * Get the Value mapped to the specified key. The object is locked using the lockType,
     * waiting indefinitely for the lock.
     * 
     * @param key String object that specifies the key.
     * @param lockType int value that indicates how to lock the object. 
     * @return  the value to which the key is mapped in this hashtable; null if the key is not mapped to 
     * any value in this hashtable.
     * @see Values
     */
    public Values get(String key, int lockType)
        throws RepositoryException {
        return get(key, lockType, INDEFINITE);
    }

    /**
     * Add a new SRO into the repository. If the hashtable already has an entry for the specified key, this does
     * nothing.
     * 
     * @param key Object that specifies the key.
     * @param value Values object mapped to the key.
     * @return boolean value to indicate if the specified key was added.
     * @see Values
     */
    public boolean add(String key, Values value)
        throws RepositoryException {
        return _context.add(key, value);
    }

    /**
     * Put a new SRO into the repository. If the hashtable already has an entry for the specified key, the value
     * object is updated.
     * 
     * @param key Object that specifies the key.
     * @param value Values object mapped to the key.
     * @see Values
     */
    public void put(String key, Values value)
        throws RepositoryException {
        _context.put(key, value);
    }

    /**
     * Update an existing SRO in the repository.
     * 
     * @param key Object that specifies the key.
     * @param value Values object mapped to the key.
     * @see Values
     */
    public void update(String key, Values value)
        throws RepositoryException {
        _context.update(key, value);
    }

    /**
     * Remove an entry and it's value from the hashtable.
     * 
     * @param key Object that specifies the entry to remove.
     * @return  boolean that indicates if the key was removed.
     */
    public boolean remove(String key)
        throws RepositoryException {
        return _context.remove(key);
    }

    /**
     * Is the specified key in the hashtable?
     * 
     * @param key Object that identifies a Values mapping.
     * @return  boolean that indicates if the Key param exists in the hashtable.
     */
    public boolean containsKey(String key)
        throws RepositoryException {
        return _context.containsKey(key);
    }

    /**
     * Return the set of keys in the hashtable.
     * 
     * @return Enumeration that provides access to the hashtable of keys.
     */
    public Enumeration keys()
        throws RepositoryException {
        return _context.keys();
    }

    /**
     * Return the set of values in the hashtable.
     * 
     * @return Enumeration that provides access to the hashtable of values.
     */
    public Enumeration elements()
        throws RepositoryException {
        return _context.elements();
    }

    /**
     * Lock the specified Values object for this hashtable.
     * 
     * @param key String object that specifies the key.
     * @param mode Lock type (EXCLUSIVE/SHARE).
     * @param timeout Lock timeout in milliseconds. -1 to wait forever.
     * @return boolean indication if the Values object was locked.
     */
    public boolean lockEntry(String key, int mode, int timeout)
        throws RepositoryException {
        return _context.lockEntry(key, mode, timeout);
    }

    /**
     * Unlock the specified Values object for this hashtable.
     * 
     * @param key String object that specifies the key.
     */
    public void unlockEntry(String key)
        throws RepositoryException {
        _context.unlockEntry(key);
    }

    /**
     * Get this context's key.
     * 
     * @return The key that references this context.
     */
    public String getKey()
        throws RepositoryException {
        return _context.getKey();
    }

    /**
     * Is the specified Values lock locked?
     * 
     * @param key String object that specifies the key.
     * @return boolean that indicates if the Values represented by the Key is currently locked?
     */
    public boolean isEntryLocked(String key)
        throws RepositoryException {
        return _context.isEntryLocked(key);
    }

    /**
     * Returns the backing RepositoryContextBase, not a Values object.
     */
    public Object getObject() {
        return _context;
    }

    public boolean lockContext()
        throws RepositoryException {
        return _context.lockContext();
    }

    public void unlockContext()
        throws RepositoryException {
        _context.unlockContext();
    }

    public void setContextState(int state)
        throws RepositoryException {
        _context.setContextState(state);
    }

    public int getContextState()
        throws RepositoryException {
        return _context.getContextState();
    }

    public Object addToEnvironment(String propName, Object propVal)
        throws NamingException {
        throw new OperationNotSupportedException("addToEnvironment() not supported.");
    }

    public void bind(Name name, Object obj)
        throws NamingException {
        // This is one level down from the current key and non null, the entire
        // discovery stuff will need to take place.
        Name remaining = null;
        Values value = null;
        String key = null;
        try {
            if (name.isEmpty())
                throw new NamingException("missing context name");

            // The caller's Name is cloned so removing the first component does not change it.
            remaining = (Name)name.clone();
            key = remaining.get(0);
            remaining.remove(0);
            if (remaining.size() > 0) {
                // For a multi-level name the first-level entry is held under an exclusive lock
                // while the nested part is changed, then written back with put.
                value = get(key, EXCLUSIVE, INDEFINITE);

                // If the value is null and we are not at the last level than throw an exception.
                if (value == null) {
                    throw new NamingException("name " + key + " does not exist, can not bind name "
                        + name.get(0));
                }

                ValuesContext vctx = new ValuesContext(value, key, this);
                vctx.bind(remaining, obj);
                // The nested ValuesContext changes the Values object in place; this put stores
                // that changed object back under the key.
                put(key, value);
            } else {
                // A ValuesContext object can be bound as well.
                if ((obj instanceof Values) || (obj instanceof ValuesContext)) {
                    // At the last level add leaves an existing key untouched, so bind never
                    // overwrites; a key that is already there fails the bind.
                    boolean added;
                    if (obj instanceof ValuesContext) {
                        added = add(key, (Values)((ValuesContext)obj).getObject());
                    } else {
                        added = add(key, (Values)obj);
                    }
                    if (!added) {
                        throw new NamingException("name " + key + " exists, can not bind " + name);
                    }
                } else {
                    // A null obj is not an instance of either type, so it reaches this line and
                    // throws NullPointerException.
                    throw new NamingException("invalid object type, expecting Values found "
                        + obj.getClass().getName());
                }
            }
        }

        catch (RepositoryException e) {
            // Unlocks only when the exclusive get above returned a value; failures while unlocking
            // are dropped so the first error is the one reported.
            try {
                if (value != null) {
                    unlockEntry(key);
                }
            } catch (RepositoryException ee) {
            }

            throw new NamingException(e.getMessage());
        }

        catch (NamingException e) {
            try {
                if (value != null) {
                    unlockEntry(key);
                }
            } catch (RepositoryException ee) {
            }

            throw e;
        }

        finally {
            close();
        }
    }

    public void bind(String name, Object obj)
        throws NamingException {
        bind(getNameParser(name).parse(name), obj);
    }

    public void close()
        throws NamingException {
        // We currently don't have anything that needs to be closed.
    }

    public Name composeName(Name name, Name prefix)
        throws NamingException {
        // The prefix is cloned so adding the name's components leaves the caller's prefix
        // unchanged.
        Name result = (Name)prefix.clone();
        result.addAll(name);
        return result;
    }

    public String composeName(String name, String prefix)
        throws NamingException {
        // An empty prefix or name yields the other part unchanged, so no stray "/" is added; for
        // example "b" under "a" gives "a/b".
        if (prefix.equals("")) {
            return name;
        }

        if (name.equals("")) {
            return prefix;
        }

        return prefix + "/" + name;
    }

    public Context createSubcontext(Name name)
        throws NamingException {
        // This is one level down from the current key and non null, the entire
        // discovery stuff will need to take place.
        String key = null;
        // Cloned before the empty check; that order is harmless because an empty name throws
        // straight after.
        Name remaining = (Name)name.clone();
        Values value = null;
        try {
            if (name.isEmpty())
                throw new NamingException("missing object name");

            key = name.get(0);
            remaining.remove(0);
            if (remaining.size() > 0) {
                value = get(key, EXCLUSIVE, INDEFINITE);

                // If the value is null and we are not at the last level than throw an exception.
                if (value == null) {
                    throw new NamingException("name " + key
                        + " does not exist, can not create context " + name.toString());
                }

                ValuesContext vctx = new ValuesContext(value, key, this);
                Context ctx = vctx.createSubcontext(remaining);
                put(key, value);
                return ctx;
            } else {
                // A new empty Values is added for the last component; if the key already exists,
                // add leaves the existing entry and the call fails.
                value = new Values();
                if (!add(key, value)) {
                    throw new NamingException("name " + key + " exists, can not create context");
                }
                return new ValuesContext(value, key, this);
            }
        }

        catch (RepositoryException e) {
            try {
                // Called even when key is still null or no lock was taken; any failure from that
                // unlock is ignored.
                unlockEntry(key);
            } catch (RepositoryException ee) {
            }

            throw new NamingException(e.getMessage());
        }

        catch (NamingException e) {
            try {
                if (value != null && remaining.size() > 0) {
                    unlockEntry(key);
                }
            } catch (RepositoryException ee) {
            }

            throw e;
        }

        finally {
            close();
        }
    }

    public Context createSubcontext(String name)
        throws NamingException {
        return createSubcontext(getNameParser(name).parse(name));
    }

    public void destroySubcontext(Name name)
        throws NamingException {
        // This is one level down from the current key and non null, the entire
        // discovery stuff will need to take place.
        String key = null;
        Name remaining = (Name)name.clone();

        Values value = null;
        try {
            if (name.isEmpty())
                throw new NamingException("missing object name");

            key = name.get(0);
            remaining.remove(0);
            if (remaining.size() > 0) {
                value = get(key, EXCLUSIVE, INDEFINITE);

                // If the value is null and we are not at the last level than throw an exception.
                if (value == null) {
                    throw new NamingException("name " + name.get(0)
                        + " does not exist, can not delete context " + name.toString());
                }

                ValuesContext vctx = new ValuesContext(value, key, this);
                vctx.destroySubcontext(remaining);
                put(key, value);
            } else {
                // At the last level the whole entry is removed without taking a lock first.
                remove(key);
            }
        }

        catch (RepositoryException e) {
            try {
                unlockEntry(key);
            } catch (RepositoryException ee) {
            }

            throw new NamingException(e.getMessage());
        }

        catch (NamingException e) {
            try {
                if (value != null) {
                    unlockEntry(key);
                }
            } catch (RepositoryException ee) {
            }

            throw e;
        }

        finally {
            close();
        }
    }

    public void destroySubcontext(String name)
        throws NamingException {
        destroySubcontext(getNameParser(name).parse(name));
    }

    public Hashtable getEnvironment()
        throws NamingException {
        throw new OperationNotSupportedException("getEnvironment() not supported.");
    }

    public String getNameInNamespace()
        throws NamingException {
        throw new OperationNotSupportedException("getNameInNamespace() not supported.");
    }

    public NameParser getNameParser(Name name)
        throws NamingException {
        return _parser;
    }

    public NameParser getNameParser(String name)
        throws NamingException {
        return getNameParser(new CompositeName(name));
    }

    public NamingEnumeration list(Name name)
        throws NamingException {
        String key = null;
        Name remaining = (Name)name.clone();
        try {
            if (name.isEmpty()) {
                // An empty name lists the top-level keys of this context itself.
                return new ListOfNames(keys());
            } else {
                key = name.get(0);
                // The READ lock is taken on every path here and never released in this method.
                Values value = get(key, READ, INDEFINITE);

                // If the value is null, throw an exception.
                if (value == null) {
                    throw new NamingException("name " + key + " does not exist, can not list keys");
                }

                // remaining still holds every component, so this is true whenever the name is not
                // empty and the else branch is reached only for an empty name.
                if (remaining.size() > 0) {
                    remaining.remove(0);
                    ValuesContext vctx = new ValuesContext(value, key, this);
                    return vctx.list(remaining);
                } else {
                    // Each listed entry's class is resolved later by ListOfNames.next using this
                    // context's get, not the nested Values.
                    return new ListOfNames(value.keys());
                }
            }
        }

        catch (RepositoryException e) {
            throw new NamingException(e.getMessage());
        }

        finally {
            close();
        }
    }

    public NamingEnumeration list(String name)
        throws NamingException {
        return list(getNameParser(name).parse(name));
    }

    public NamingEnumeration listBindings(Name name)
        throws NamingException {
        throw new OperationNotSupportedException("listBindings() not supported.");
    }

    public NamingEnumeration listBindings(String name)
        throws NamingException {
        throw new OperationNotSupportedException("listBindings() not supported.");
    }

    public Object lookup(Name name)
        throws NamingException {
        Object obj = null;
        Name remaining = null;

        try {
            if (name.isEmpty()) {
                throw new NamingException("missing context name");
            }

            remaining = (Name)name.clone();
            String key = remaining.get(0);
            // The value is fetched before the remaining name is checked, so a missing key fails on
            // both paths.
            Values value = get(key, READ, INDEFINITE);

            // If we are at the last level in the name so lookup the related value, otherwise
            // we need to pass the remaining name to a subcontext.
            remaining.remove(0);
            if (remaining.size() > 0) {

                // If the value is null and we are not at the last level than throw an exception.
                if (value == null) {
                    throw new NamingException("name " + key
                        + " does not exist, can not lookup name " + name.get(0));
                }

                ValuesContext vctx = new ValuesContext(value, key, this);
                obj = vctx.lookup(remaining);

                // A null result from the nested lookup is reported using the next component of the
                // remaining name.
                if (obj == null) {
                    throw new NamingException("name " + remaining.get(0)
                        + " does not exist, can not lookup");
                }
            } else {
                if (value == null) {
                    throw new NamingException("name " + key + " does not exist, can not lookup");
                }

                // If the resulting obj is a Values, we must wrap it in a Context object.
                obj = new ValuesContext(value, key, this);
            }
        }

        catch (RepositoryException e) {
            throw new NamingException(e.getMessage());
        }

        finally {
            close();
        }

        return obj;
    }

    public Object lookup(String name)
        throws NamingException {
        return lookup(getNameParser(name).parse(name));
    }

    // This isn't supported.
    public Object lookupLink(Name name)
        throws NamingException {
        throw new OperationNotSupportedException("lookupLink() not supported.");
    }

    public Object lookupLink(String name)
        throws NamingException {
        throw new OperationNotSupportedException("lookupLink() not supported.");
    }

    public void rebind(Name name, Object obj)
        throws NamingException {
        // This is one level down from the current key and non null, the entire
        // discovery stuff will need to take place.
        Name remaining = null;
        Values value = null;
        String key = null;
        try {
            if (name.isEmpty())
                throw new NamingException("missing context name");

            remaining = (Name)name.clone();
            key = remaining.get(0);
            remaining.remove(0);
            if (remaining.size() > 0) {
                value = get(key, EXCLUSIVE, INDEFINITE);

                // If the value is null and we are not at the last level than throw an exception.
                if (value == null) {
                    throw new NamingException("name " + key
                        + " does not exist, can not rebind name ");
                }

                ValuesContext vctx = new ValuesContext(value, key, this);
                vctx.rebind(remaining, obj);
                put(key, value);
            } else {
                // A ValuesContext object can be bound as well.
                if ((obj instanceof Values) || (obj instanceof ValuesContext)) {
                    // If we are at the last level, we must obtain an exclusive
                    // lock for this Values object.
                    if (lockEntry(key, EXCLUSIVE, INDEFINITE) == true) {
                        if (obj instanceof ValuesContext) {
                            put(key, (Values)((ValuesContext)obj).getObject());
                        } else {
                            put(key, (Values)obj);
                        }
                    } else {
                        // lockEntry returns false when the lock is not granted; that is reported
                        // as a NamingException.
                        throw new NamingException("name " + key
                            + " can not obtain repository lock");
                    }
                } else {
                    throw new NamingException("invalid object type, expecting Values found "
                        + obj.getClass().getName());
                }
            }
        }

        catch (RepositoryException e) {
            // value is set only on the multi-level path, so a lock taken by lockEntry at the last
            // level is not released here.
            try {
                if (value != null) {
                    unlockEntry(key);
                }
            } catch (RepositoryException ee) {
            }

            throw new NamingException(e.getMessage());
        }

        catch (NamingException e) {
            try {
                if (value != null) {
                    unlockEntry(key);
                }
            } catch (RepositoryException ee) {
            }

            throw e;
        }

        finally {
            close();
        }
    }

    public void rebind(String name, Object obj)
        throws NamingException {
        rebind(getNameParser(name).parse(name), obj);
    }

    public Object removeFromEnvironment(String propName)
        throws NamingException {
        throw new OperationNotSupportedException("removeFromEnvironment() not supported.");
    }

    public void rename(Name oldName, Name newName)
        throws NamingException {
        throw new OperationNotSupportedException("rename() not supported.");
    }

    public void rename(String oldName, String newName)
        throws NamingException {
        throw new OperationNotSupportedException("rename() not supported.");
    }

    public void unbind(Name name)
        throws NamingException {
        // This is one level down from the current key and non null, the entire
        // discovery stuff will need to take place.
        Name remaining = null;
        String key = null;
        Values value = null;
        try {
            if (name.isEmpty())
                throw new NamingException("missing context name");

            remaining = (Name)name.clone();
            key = remaining.get(0);
            remaining.remove(0);
            if (remaining.size() > 0) {
                value = get(key, EXCLUSIVE, INDEFINITE);

                // If the value is null and we are not at the last level than throw an exception.
                if (value == null) {
                    throw new NamingException("name " + key
                        + " does not exist, can not unbind name ");
                }

                ValuesContext vctx = new ValuesContext(value, key, this);
                vctx.unbind(remaining);
                put(key, value);
            } else {
                // At the last level unbind removes the entry without taking a lock first.
                remove(key);
            }
        }

        catch (RepositoryException e) {
            try {
                if (value != null) {
                    unlockEntry(key);
                }
            } catch (RepositoryException ee) {
            }

            throw new NamingException(e.getMessage());
        }

        catch (NamingException e) {
            try {
                if (value != null) {
                    unlockEntry(key);
                }
            } catch (RepositoryException ee) {
            }

            throw e;
        }

        finally {
            close();
        }
    }

    public void unbind(String name)
        throws NamingException {
        unbind(getNameParser(name).parse(name));
    }

    /**
     * This class represents a list of names that implements the NamingEnumeration
     * interface. It uses an Enumeration object to obtained a list of keys and builds the
     * Values class type from there.
     * 
     */
    class ListOfNames
        implements
            NamingEnumeration {
        private Enumeration _names;

        public ListOfNames(Enumeration names) {
            _names = names;
        }

        public boolean hasMoreElements() {
            try {
                // hasMoreElements cannot throw a checked exception, so a NamingException is
                // reported as end of list.
                return hasMore();
            } catch (NamingException e) {
                return false;
            }
        }

        public boolean hasMore()
            throws NamingException {
            return _names.hasMoreElements();
        }

        public Object next()
            throws NamingException {
            String className = null;

            // Assumes every key is a String; any other key type throws ClassCastException.
            String name = (String)_names.nextElement();

            // Resolve the objects class.
            try {
                // Each name is looked up again with a READ lock to get its class; a null value
                // throws NullPointerException, not the RepositoryException handled below.
                className = get(name).getClass().getName();
            } catch (RepositoryException e) {
                className = "null";
            }

            return new NameClassPair(name, className);
        }

        public Object nextElement() {
            try {
                return next();
            } catch (NamingException e) {
                // Turns the checked NamingException into the unchecked exception that
                // Enumeration.nextElement is declared to throw.
                throw new NoSuchElementException(e.getMessage());
            }
        }

        public void close() {
        }
    }
}
