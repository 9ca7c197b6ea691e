/*
 * Adapts a plain IDataCursor, which records errors instead of throwing them, to the throwing
 * IDataSharedCursor interface. After each forwarded call, check throws the cursor's last recorded
 * error, and calls that read or change the current element first use positioned to throw a
 * DataException when the cursor has no key. Transactions are refused: starting or joining throws
 * TransactionException, and the commit and abort callbacks do nothing.
 */
package com.wm.data;

import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;

/**
 * An IDataSharedCursor over a plain IDataCursor: the errors that the cursor keeps are thrown,
 * and reading or changing with no current element throws DataException. No transactions.
 */
public class DataSharedCursorEmulator implements IDataSharedCursor
{
    private IDataCursor dc;

    protected DataSharedCursorEmulator(IDataCursor dc)
    {
        this.dc = dc;
    }

    /**
     * Each call wraps the given cursor in a new emulator without copying it.
     */
    public static IDataSharedCursor create(IDataCursor dc)
    {
        return new DataSharedCursorEmulator(dc);
    }

    public void home() throws DataException
    {
        dc.home();
        check();
    }

    public String getKey() throws DataException
    {
        // The argument is a message id looked up in DataException's bundle; each accessor passes
        // its own.
        positioned("BAC.0004.0012");
        String k = dc.getKey();
        check();
        return k;
    }

    public Object getValue() throws DataException
    {
        positioned("BAC.0004.0013");
        Object v = dc.getValue();
        check();
        return v;
    }

    /** The same reference as getValue; no copy is made. */
    public Object getValueReference() throws DataException
    {
        positioned("BAC.0004.0014");
        Object v = dc.getValue();
        check();
        return v;
    }

    public void setKey(String key) throws DataException
    {
        // setKey, setValue and delete all share this message id.
        positioned("BAC.0004.0015");
        dc.setKey(key);
        check();
    }

    public void setValue(Object value) throws DataException
    {
        positioned("BAC.0004.0015");
        dc.setValue(value);
        check();
    }

    public boolean delete() throws DataException
    {
        positioned("BAC.0004.0015");
        return check(dc.delete());
    }

    public void insertBefore(String key, Object value) throws DataException
    {
        // Inserts need no current element, so positioned is not called first.
        dc.insertBefore(key, value);
        check();
    }

    public void insertAfter(String key, Object value) throws DataException
    {
        dc.insertAfter(key, value);
        check();
    }

    public IData insertDataBefore(String key) throws DataException
    {
        IData d = dc.insertDataBefore(key);
        check();
        return d;
    }

    public IData insertDataAfter(String key) throws DataException
    {
        IData d = dc.insertDataAfter(key);
        check();
        return d;
    }

    public boolean next() throws DataException
    {
        return check(dc.next());
    }

    public boolean next(String key) throws DataException
    {
        return check(dc.next(key));
    }

    public boolean previous() throws DataException
    {
        return check(dc.previous());
    }

    public boolean previous(String key) throws DataException
    {
        return check(dc.previous(key));
    }

    public boolean first() throws DataException
    {
        return check(dc.first());
    }

    public boolean first(String key) throws DataException
    {
        return check(dc.first(key));
    }

    public boolean last() throws DataException
    {
        return check(dc.last());
    }

    public boolean last(String key) throws DataException
    {
        return check(dc.last(key));
    }

    public boolean hasMoreData() throws DataException
    {
        return check(dc.hasMoreData());
    }

    public void destroy()
    {
        // Safe to repeat; afterwards any other method throws NullPointerException because dc is
        // null.
        if (dc != null)
            dc.destroy();
        dc = null;
    }

    public IDataSharedCursor getCursorClone() throws DataException
    {
        IDataCursor c = dc.getCursorClone();
        check();
        // The clone gets its own emulator, so it throws recorded errors the same way.
        return new DataSharedCursorEmulator(c);
    }

    public boolean isTXNSupported()
    {
        return false;
    }

    public ITransaction startTXN() throws TransactionException
    {
        throw new TransactionException("BAC.0003.0029");
    }

    public void txnJoin(ITransaction txn) throws TransactionException
    {
        throw new TransactionException("BAC.0003.0029");
    }

    public void txnAborted()
    {
    }

    public void txnCommitted()
    {
    }

    /** The wrapped cursor, for subclasses. */
    protected IDataCursor getCursor()
    {
        return dc;
    }

    private void positioned(String id) throws DataException
    {
        // A null key is taken to mean there is no current element.
        if (dc.getKey() == null)
            throw new DataException(id);
    }

    private void check() throws DataException
    {
        // getLastError supplies the DataException to throw; running this right after the forwarded
        // call makes an error recorded by that call surface at once.
        if (dc.hasMoreErrors())
            throw dc.getLastError();
    }

    private boolean check(boolean ret) throws DataException
    {
        // Errors take priority over the boolean: a move that failed with a recorded error throws
        // rather than returning false.
        check();
        return ret;
    }
}
