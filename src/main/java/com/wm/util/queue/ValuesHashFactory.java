package com.wm.util.queue;

import com.wm.util.Config;

/**
 * This class provides a factory for creating the right kind of ValuesHash
 * (FS-based or provider-based, depending on cluster awareness) through
 * static methods.
 */
public class ValuesHashFactory
{
    /**
     * Creates a ValuesHash instance for the specified storeName
     * @param storeName name of the store
     * @return ValuesHash object
     * @throws Exception
     * @see com.wm.util.queue.ValuesHash
     */
    public static ValuesHash create(String storeName)
    throws Exception
    {
    	// Not cluster aware: use the file-system store.
    	if(!Boolean.getBoolean(System.getProperty(
                        "false", "watt.server.cluster.aware")))
    	{
        	return FSValuesHash.create(storeName);
    	}

        // A missing or wrong provider class name surfaces as the exceptions thrown by
        // Class.forName or the cast, since create declares Exception.
        String className = Config.getProperty("watt.server.cluster.storeProvider");

        Class c = Class.forName(className);

        // The provider must have a public no-argument constructor and must implement
        // ValuesHashFactoryIf.
        ValuesHashFactoryIf vhfi = (ValuesHashFactoryIf) c.newInstance();

        return vhfi.create(storeName);
    }
    
    /**
     * Creates a ValuesHash instance for the specified storeName, prefixed
     * with the cluster root name
     * @param storeName name of the store
     * @return ValuesHash object
     * @throws Exception
     * @see com.wm.util.queue.ValuesHash
     */
    public static ValuesHash createInCluster(String storeName)
    throws Exception
    {
        // If watt.server.cluster.db is unset, the string concatenation prefixes the store name
        // with "null".
        String rootName = System.getProperty(
                "watt.server.cluster.db");
        return create(rootName + storeName);
    }
    
}
