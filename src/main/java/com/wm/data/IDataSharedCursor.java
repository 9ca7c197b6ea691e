/*
 * Declares the same moves and edits as IDataCursor, but each data operation declares DataException
 * instead of keeping it, and the cursor is also a transaction resource. Wrappers such as
 * DataTreeCursor catch these exceptions to offer the non-throwing form.
 */
package com.wm.data;

import com.wm.txn.ITransaction;
import com.wm.txn.ITransactionResource;
import com.wm.txn.TransactionException;

/**
 * A cursor for data shared between threads; it throws its errors and may take part in a transaction.
 */
public interface IDataSharedCursor extends ITransactionResource
{
    public void home() throws DataException;

    public String getKey() throws DataException;

    public void setKey(String key) throws DataException;

    public Object getValue() throws DataException;

    public Object getValueReference() throws DataException;

    public void setValue(Object value) throws DataException;

    public boolean delete() throws DataException;

    public void insertBefore(String key, Object value) throws DataException;

    public void insertAfter(String key, Object value) throws DataException;

    public IData insertDataBefore(String key) throws DataException;

    public IData insertDataAfter(String key) throws DataException;

    public boolean next() throws DataException;

    public boolean next(String key) throws DataException;

    public boolean previous() throws DataException;

    public boolean previous(String key) throws DataException;

    public boolean first() throws DataException;

    public boolean first(String key) throws DataException;

    public boolean last() throws DataException;

    public boolean last(String key) throws DataException;

    public boolean hasMoreData() throws DataException;

    /**
     * Unlike the data operations, destroy declares no checked exception, so a cursor can be
     * released without a try block.
     */
    public void destroy();

    /**
     * Returns the shared type; DataTreeCursor casts the result to DataSharedTreeCursor when it
     * clones.
     */
    public IDataSharedCursor getCursorClone() throws DataException;

    public boolean isTXNSupported();

    /**
     * Fails with TransactionException rather than DataException; isTXNSupported can be checked
     * first.
     */
    public ITransaction startTXN() throws TransactionException;
}
