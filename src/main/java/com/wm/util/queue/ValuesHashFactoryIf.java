package com.wm.util.queue;

/**
 * This class is used internally by the ValuesHashFactory.
 *
 * @see com.wm.util.queue.ValuesHashFactory
 */
public interface ValuesHashFactoryIf
{
    /**
     * Creates a ValuesHash instance for the specified storeName
     * @param storeName name of the store
     * @return ValuesHash object
     * @throws ValuesHashException
     * @see com.wm.util.queue.ValuesHash
     */
    public ValuesHash create(String storeName)
    throws ValuesHashException;
}
