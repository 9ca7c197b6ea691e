/*
 * Opens or creates a store file named storeName plus ".vdb", with headers synced on each write,
 * and rethrows any failure as a ValuesHashException carrying only the message.
 */
package com.wm.util.queue;

public class FSValuesHashFactory implements ValuesHashFactoryIf
{
 
    public ValuesHash create(String storeName) throws ValuesHashException
    {
        try
        {
            FSValuesHash fvh = FSValuesHash.create(storeName + ".vdb");
            fvh.setSyncWrites(true);
            return fvh;
        }//end try
        catch (Exception e)
        {
            throw new ValuesHashException(e.getMessage());
        }//end catch
    }//end create
}//end FSValuesHashFactory
