package com.wm.broker.coder;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.HashMap;

/**
 * Decoding counterpart of EncodingContext: here SIDs map to objects, there objects map to SIDs.
 */
class DecodingContext extends Context
{
    private HashMap _SIDs;

    DecodingContext(byte[] data)
    {
        _SIDs = new HashMap();

        _wireTags = IDataFactory.create();
        _wireTagsCursor = _wireTags.getCursor();

        // The pool wraps the received array directly.
        setPool(new BytePool(data));
    }

    /**
     * constructs and associates an SID with an object
     */
    void putSID(Integer sid, Object o)
    {
        _SIDs.put(sid, o);
    }

    /**
     * obtain an object for an SID
     */
    Object getObject(Integer sid)
    {
        return _SIDs.get(sid);
    }

    /**
     * set the _wireTags and its cursor
     */
    void setWireTags(IData wireTags)
    {
        // The old cursor is released before being replaced. A null wireTags throws here.
        _wireTagsCursor.destroy();
        _wireTags = wireTags;
        _wireTagsCursor = _wireTags.getCursor();
    }

    /**
     * obtain a wire tag capsule for a particular SID
     */
    IData getWireCapsule(Integer sid)
    {
        // Capsules are keyed by the SID's decimal string.
        if (_wireTagsCursor.next(sid.toString()))
        {
            return ((IData) _wireTagsCursor.getValue());
        }
        return null;
    }
}
