package com.wm.data;

import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;

import java.util.Enumeration;
import java.util.Stack;

/**
 * A shared cursor that steps down into child documents and back up, and follows tree paths.
 * The wrapped cursor is the current level; the stack holds the parent cursors, with the root
 * at the bottom. A path is "/" (the root), "key" or "key[n]" (the n-th element of that key,
 * from 1), joined by "/" to step into a child document; ".." steps up. A path that starts with
 * "/" starts at the root, any other at the current level; one that ends with "/" leaves the
 * cursor inside the last document, before its first element. getPath gives such a path.
 */
public class DataSharedTreeCursor implements IDataSharedCursor
{
    private IDataSharedCursor cursor;
    /**
     * Each parent on the stack stays on the element whose value is the child document below it;
     * getPath reads those positions.
     */
    private Stack stack = new Stack();

    protected DataSharedTreeCursor(IDataSharedCursor cursor)
    {
        this.cursor = cursor;
    }

    public static DataSharedTreeCursor create(IDataSharedCursor cursor)
    {
        return new DataSharedTreeCursor(cursor);
    }

    /** Steps up to the parent document; false at the root. */
    public boolean up() throws DataException
    {
        if (stack.empty())
            return false;
        // The child cursor is destroyed, and the parent resumes on the element that held the
        // child.
        cursor.destroy();
        cursor = (IDataSharedCursor) stack.pop();
        return true;
    }

    /** Steps into the current value when it is a document, before its first element. */
    public boolean down() throws DataException
    {
        Object v = cursor.getValue();
        if (!(v instanceof IData))
            return false;
        // The parent is pushed while still on the child's element, which getPath and up rely on.
        stack.push(cursor);
        cursor = ((IData) v).getSharedCursor();
        return true;
    }

    /**
     * Moves to the place that path names. When the path can't be followed, the cursor stays
     * where it was and false is returned.
     */
    public boolean navigate(String path) throws DataException
    {
        // All steps run on a clone, so a path that fails part way leaves this cursor untouched.
        TreePath tp = TreePath.create(path);
        DataSharedTreeCursor nc = (DataSharedTreeCursor) getCursorClone();
        boolean ok = false;
        try
        {
            ok = nc.follow(tp);
        }
        finally
        {
            // Covers both a false result and an exception from follow, so the clone's cursors are
            // never leaked.
            if (!ok)
                nc.destroy();
        }
        if (!ok)
            return false;
        // The old levels are destroyed and the clone's taken over; the clone itself is not
        // destroyed, as its cursors are now this one's.
        destroyAll();
        this.cursor = nc.cursor;
        this.stack = nc.stack;
        return true;
    }

    private boolean follow(TreePath tp) throws DataException
    {
        if (tp.isAbsolute())
        {
            // An absolute path first climbs to the root, destroying each child cursor, then moves
            // before the first element.
            while (up())
                ;
            cursor.home();
        }
        for (Enumeration e = tp.getTokens(); e.hasMoreElements();)
        {
            TreePathToken t = (TreePathToken) e.nextElement();
            switch (t.getType())
            {
                case TreePathToken.KEY:
                {
                    TreePath.IndexToken it = (TreePath.IndexToken) t;
                    // An index below 1 fails; for "a[3]" the cursor goes to the first "a", then
                    // two more, and fails if fewer than three exist.
                    if (it.getIndex() < 1 || !cursor.first(it.getKey()))
                        return false;
                    for (int i = 1; i < it.getIndex(); i++)
                    {
                        if (!cursor.next(it.getKey()))
                            return false;
                    }
                    break;
                }
                // Stepping into a value that is not a document fails the whole path.
                case TreePathToken.SEPARATOR:
                    if (!down())
                        return false;
                    break;
                // Every other token type is taken as "..", and fails at the root.
                default:
                    if (!up())
                        return false;
                    break;
            }
        }
        return true;
    }

    /** The absolute path of the current place, as navigate takes it. */
    public String getPath() throws DataException
    {
        StringBuffer sb = new StringBuffer();
        // Element 0 of the stack is the root, so the path is built from the root down.
        for (int i = 0; i < stack.size(); i++)
        {
            sb.append('/');
            appendStep(sb, (IDataSharedCursor) stack.elementAt(i));
        }
        // The current level always adds a "/", so an unpositioned root gives "/" and a cursor just
        // stepped into "b" gives "/b/".
        sb.append('/');
        appendStep(sb, cursor);
        return sb.toString();
    }

    private static boolean isPositioned(IDataSharedCursor c)
    {
        try
        {
            // An unpositioned emulator cursor throws from getKey instead of returning null; both
            // cases count as unpositioned.
            return c.getKey() != null;
        }
        catch (DataException e)
        {
            return false;
        }
    }

    private static void appendStep(StringBuffer sb, IDataSharedCursor c) throws DataException
    {
        if (!isPositioned(c))
            return;
        String key = c.getKey();
        // n counts this element and every earlier one with the same key, e.g. the third "a" has
        // two before it and is written "a[3]"; the first is written without an index.
        int n = 1;
        // Counting on a clone leaves c where it was; the clone is destroyed even if previous
        // throws.
        IDataSharedCursor cc = c.getCursorClone();
        try
        {
            while (cc.previous(key))
                n++;
        }
        finally
        {
            cc.destroy();
        }
        sb.append(key);
        if (n > 1)
            sb.append('[').append(n).append(']');
    }

    private void destroyAll()
    {
        // Parents are destroyed top first, then the current level; cursor is left null, so later
        // calls throw NullPointerException.
        while (!stack.empty())
            ((IDataSharedCursor) stack.pop()).destroy();
        if (cursor != null)
            cursor.destroy();
        cursor = null;
    }

    public void destroy()
    {
        destroyAll();
    }

    public IDataSharedCursor getCursorClone() throws DataException
    {
        // Every level is cloned at its current position; elements() runs bottom to top, so the
        // root stays at the bottom of the new stack.
        DataSharedTreeCursor tc = new DataSharedTreeCursor(cursor.getCursorClone());
        for (Enumeration e = stack.elements(); e.hasMoreElements();)
            tc.stack.addElement(((IDataSharedCursor) e.nextElement()).getCursorClone());
        return tc;
    }

    public void home() throws DataException
    {
        cursor.home();
    }

    public String getKey() throws DataException
    {
        return cursor.getKey();
    }

    public void setKey(String key) throws DataException
    {
        cursor.setKey(key);
    }

    public Object getValue() throws DataException
    {
        return cursor.getValue();
    }

    public Object getValueReference() throws DataException
    {
        return cursor.getValueReference();
    }

    public void setValue(Object value) throws DataException
    {
        cursor.setValue(value);
    }

    public boolean delete() throws DataException
    {
        return cursor.delete();
    }

    public void insertBefore(String key, Object value) throws DataException
    {
        cursor.insertBefore(key, value);
    }

    public void insertAfter(String key, Object value) throws DataException
    {
        cursor.insertAfter(key, value);
    }

    public IData insertDataBefore(String key) throws DataException
    {
        return cursor.insertDataBefore(key);
    }

    public IData insertDataAfter(String key) throws DataException
    {
        return cursor.insertDataAfter(key);
    }

    public boolean next() throws DataException
    {
        return cursor.next();
    }

    public boolean next(String key) throws DataException
    {
        return cursor.next(key);
    }

    public boolean previous() throws DataException
    {
        return cursor.previous();
    }

    public boolean previous(String key) throws DataException
    {
        return cursor.previous(key);
    }

    public boolean first() throws DataException
    {
        return cursor.first();
    }

    public boolean first(String key) throws DataException
    {
        return cursor.first(key);
    }

    public boolean last() throws DataException
    {
        return cursor.last();
    }

    public boolean last(String key) throws DataException
    {
        return cursor.last(key);
    }

    public boolean hasMoreData() throws DataException
    {
        return cursor.hasMoreData();
    }

    /**
     * Transaction calls reach only the current level's cursor, not the parents on the stack.
     */
    public boolean isTXNSupported()
    {
        return cursor.isTXNSupported();
    }

    public ITransaction startTXN() throws TransactionException
    {
        return cursor.startTXN();
    }

    public void txnJoin(ITransaction txn) throws TransactionException
    {
        cursor.txnJoin(txn);
    }

    public void txnAborted() throws TransactionException
    {
        cursor.txnAborted();
    }

    public void txnCommitted() throws TransactionException
    {
        cursor.txnCommitted();
    }
}
