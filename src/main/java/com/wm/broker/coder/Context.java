package com.wm.broker.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSRecord;

/**
 * State of one encode or decode run of the broker coder: the byte pool, the document type, the
 * value ids (SIDs) and the wire tags. The operations that only one direction needs do nothing
 * here; EncodingContext and DecodingContext give them.
 */
abstract class Context
{
    protected IData _wireTags;
    protected IDataCursor _wireTagsCursor;

    private BytePool _pool;
    private NSRecord _schema;
    private int _sid;

    /**
     * @param mode 0 for encoding, 1 for decoding
     * @param data the bytes to decode
     */
    static Context create(int mode, byte[] data)
    {
        // Any mode other than 0 means decoding.
        if (mode == 0)
            return new EncodingContext();
        return new DecodingContext(data);
    }

    void setPool(BytePool pool)
    {
        _pool = pool;
    }

    BytePool getPool()
    {
        return _pool;
    }

    void setSchema(NSRecord schema)
    {
        _schema = schema;
    }

    NSRecord getSchema()
    {
        return _schema;
    }

    /** The broker event type name of the document type, or null if it has none. */
    String getBrokerEventTypeName()
    {
        // No schema, no event description or no type name all give null.
        EventDescription ed = (_schema == null) ? null : _schema.getEventDescription();
        if (ed == null || ed.getBrokerEventTypeName() == null)
            return null;
        return ed.getBrokerEventTypeName().toString();
    }

    /** Values are numbered in the order they are met, the same way on both sides. */
    Integer getNextSID()
    {
        // Pre-increment, so the first SID is 1. Both sides number values in the order met, so
        // their SIDs match.
        return new Integer(++_sid);
    }

    /**
     * These default to doing nothing or giving null, so callers need not test the direction; a
     * subclass overrides what it uses.
     */
    void putSID(Integer sid, Object o) {}

    Integer getSID(Object o) { return null; }

    Object getObject(Integer sid) { return null; }

    void addWireCapsule(Integer sid) {}

    void addWireTag(String tag, Object value) {}

    void deleteWireTag(String tag) {}

    IData getWireTags() { return null; }

    void setWireTags(IData wireTags) {}

    IData getWireCapsule(Integer sid) { return null; }

    void pushType(Object id) {}

    void popType() {}

    /**
     * Always false here, so recursion is tracked only where a subclass overrides this.
     */
    boolean isRecursiveType(Object id) { return false; }

    void pushValue(Object id) {}

    void popValue() {}

    boolean isRecursiveValue(Object id) { return false; }
}
