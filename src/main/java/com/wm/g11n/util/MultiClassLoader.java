package com.wm.g11n.util;

import java.util.Hashtable;

/**
 * A class loader whose subclasses supply the bytes of a class by name. Loaded classes are
 * cached; system classes come from the system class loader.
 */
public abstract class MultiClassLoader extends ClassLoader
{
    private Hashtable classes = new Hashtable();

    public Class loadClass(String p_sClassName) throws ClassNotFoundException
    {
        return loadClass(p_sClassName, true);
    }

    /**
     * Synchronized so that two threads can't define the same class. A second defineClass for a
     * name throws LinkageError.
     */
    public synchronized Class loadClass(String p_sClassName, boolean p_bResolve)
        throws ClassNotFoundException
    {
        Class result = (Class) classes.get(p_sClassName);
        if (result != null)
            return result;
        try {
            // A system class wins over the subclass's bytes. Not finding it there falls through.
            return findSystemClass(p_sClassName);
        } catch (ClassNotFoundException e) {
        }
        byte[] bytes = loadClassBytes(p_sClassName);
        if (bytes == null)
            throw new ClassNotFoundException(p_sClassName);
        result = defineClass(p_sClassName, bytes, 0, bytes.length);
        if (p_bResolve)
            resolveClass(result);
        // A class is cached only once it is defined, so a failed load is tried again on the next
        // call.
        classes.put(p_sClassName, result);
        return result;
    }

    /** "a.b.C" gives the entry name "a/b/C.class". */
    protected String formatClassName(String p_sClassName)
    {
        return p_sClassName.replace('.', '/') + ".class";
    }

    protected abstract byte[] loadClassBytes(String p_sClassName);
}
