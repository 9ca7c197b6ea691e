package com.wm.util.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads serialised objects, finding their classes through the thread's context class loader
 * first, then as ObjectInputStream does.
 */
public class CodecObjectInputStream extends ObjectInputStream
{
    public CodecObjectInputStream(InputStream in) throws IOException
    {
        super(in);
    }

    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
    {
        // Tried first so that classes visible only to the calling thread's loader resolve.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl != null)
        {
            try
            {
                // false: the class is only resolved, not initialised.
                return Class.forName(desc.getName(), false, cl);
            }
            catch (ClassNotFoundException e)
            {
                // fall back to the default lookup
            }
        }
        // Reached when there is no context loader or it can't find the class.
        return super.resolveClass(desc);
    }
}
