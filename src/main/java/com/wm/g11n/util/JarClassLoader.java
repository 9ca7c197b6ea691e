package com.wm.g11n.util;

/**
 * Loads classes from the bytes of one jar file read through JarResources.
 */
public class JarClassLoader extends MultiClassLoader
{
    private JarResources jarResources;

    public JarClassLoader(String p_sJarName)
    {
        // Create the JarResource and suck in the .jar file.
        jarResources = new JarResources(p_sJarName);
    }

    /**
     * The class name is passed through formatClassName before lookup, so the jar is searched with
     * the formatted name.
     */
    protected byte[] loadClassBytes(String p_sClassName)
    {
        // Support the MultiClassLoader's class name munging facility.
        p_sClassName = formatClassName(p_sClassName);

        // Attempt to get the class data from the JarResource.
        return jarResources.getResource(p_sClassName);
    }
}
