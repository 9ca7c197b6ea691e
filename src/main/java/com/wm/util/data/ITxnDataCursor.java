package com.wm.util.data;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataSharedCursor;

/**
 * A shared cursor of TxnData; its volatile inserts add elements that are not saved with the
 * transaction.
 */
public interface ITxnDataCursor extends IDataSharedCursor
{
    /**
     * Like insertBefore, but the element is left out when the transaction is saved.
     */
    public void insertBeforeVolatile(String key, Object value) throws DataException;

    public void insertAfterVolatile(String key, Object value) throws DataException;

    /**
     * Returns an IData; volatile like the inserts above.
     */
    public IData insertDataBeforeVolatile(String key) throws DataException;

    public IData insertDataAfterVolatile(String key) throws DataException;
}
