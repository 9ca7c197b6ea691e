package com.wm.util.queue;

/**
 * RDBValuesHashFactory implements ValuesHashFactoryIf to create
 * RDBValuesHash objects
 * 
 * @see com.wm.util.queue.ValuesHashFactoryIf
 */
public class RDBValuesHashFactory implements ValuesHashFactoryIf {

    /**
     * Creates a new ValuesHash instance
     * @param storeName Name of the Store
     * @return ValuesHash object
     */
	public ValuesHash create(String storeName) throws ValuesHashException {
        // The store name is passed on unchanged. Any prefixing is done by the caller.
        return RDBValuesHash.create(storeName);
	}
}
