package com.wm.broker.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.OIDTable;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Per-encoding state: object SIDs, wire tag capsules, and the type and value stacks used to detect
 * cycles.
 */
class EncodingContext extends Context
{
    private OIDTable _SIDs;
    private IDataCursor _currentWireCapsule;

    private Stack _typeReferences;
    private Stack _valueReferences;

    EncodingContext()
    {
        _SIDs = new OIDTable();

        _wireTags = IDataFactory.create();
        _wireTagsCursor = _wireTags.getCursor();

        _typeReferences = new Stack();
        _valueReferences = new Stack();

        setPool(new BytePool());
    }

    /**
     * constructs and associates an SID with an object
     */
    void putSID(Integer i, Object o)
    {
        // Keyed by object, the reverse of DecodingContext.
        _SIDs.put(o, i);
    }

    /**
     * obtain an SID for an object
     */
    Integer getSID(Object o)
    {
        return (Integer) _SIDs.get(o);
    }

    /**
     * adds a sid to wire tag list and sets it as the current
     */
    void addWireCapsule(Integer sid)
    {
        // Each call inserts a new capsule and makes it current. The cursor on the previous capsule
        // is released.
        IData capsule = _wireTagsCursor.insertDataAfter(sid.toString());
        if (_currentWireCapsule != null)
        {
            _currentWireCapsule.destroy();
        }
        _currentWireCapsule = capsule.getCursor();
    }

    /**
     * adds a wire tag to the current wire capsule
     */
    void addWireTag(String tag, Object value)
    {
        // addWireCapsule must have run first. A tag already present is overwritten, so each tag
        // appears once per capsule.
        if (_currentWireCapsule.first(tag))
        {
            _currentWireCapsule.setValue(value);
        }
        else
        {
            _currentWireCapsule.insertAfter(tag, value);
        }
    }

    /**
     * deletes a wire tag from the current wire capsule
     */
    void deleteWireTag(String tag)
    {
        if (_currentWireCapsule.first(tag))
        {
            _currentWireCapsule.delete();
        }
    }

    /**
     * Obtain the wire tags (if any) or null
     */
    IData getWireTags()
    {
        boolean hasWireTags = false;

        // check whether any wire tags were captured
        IDataCursor cursor = _wireTags.getCursor();
        // Returns null rather than an empty IData when no capsule was added.
        if (cursor.first() == true)
        {
            hasWireTags = true;
        }
        cursor.destroy();

        return hasWireTags ? _wireTags : null;
    }

    /**
     * Pushes an object onto the type reference stack
     */
    void pushType(Object id)
    {
        _typeReferences.push(id);
    }

    /**
     * Pops an object off the type reference stack
     */
    void popType()
    {
        // Pops must pair with pushes. Popping an empty stack throws EmptyStackException.
        _typeReferences.pop();
    }

    /**
     * The caller pushes id first, and the top entry is skipped so only an earlier occurrence
     * counts. Asked about A, stack [A, B, A] is recursive and [A] is not.
     */
    boolean isRecursiveType(Object id)
    {
        try
        {
            int size = _typeReferences.size();
            if (size > 1)
            {
                int index = _typeReferences.lastIndexOf(id, size - 2);
                if (index > -1)
                    return true;
            }
        }
        catch (EmptyStackException ese)
        {

        }
        return false;
    }

    /**
     * Pushes an object onto the value reference stack
     */
    void pushValue(Object id)
    {
        _valueReferences.push(id);
    }

    /**
     * Pops an object off the value reference stack
     */
    void popValue()
    {
        _valueReferences.pop();
    }

    /**
     * Same rule as isRecursiveType, applied to values.
     */
    boolean isRecursiveValue(Object id)
    {
        try
        {
            int size = _valueReferences.size();
            if (size > 1)
            {
                int index = _valueReferences.lastIndexOf(id, size - 2);
                if (index > -1)
                    return true;
            }
        }
        catch (EmptyStackException ese)
        {

        }
        return false;
    }
}
