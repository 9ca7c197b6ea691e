package com.wm.broker.coder;

import java.util.Stack;

/**
 * Writes big-endian values into a BytePool, advancing a position, and frames the broker wire
 * items: a field or a string value starts with an int length that counts itself, a tag with a
 * short length; the value after a tag starts on a 4-byte boundary.
 */
public class BytePoolWriter
{
    protected BytePool pool;
    private int pos;
    private int base;
    /**
     * Start positions of open fields, tags and string values. Each end call pops the latest one,
     * so these must nest.
     */
    private Stack starts = new Stack();

    public BytePoolWriter(BytePool pool, int pos)
    {
        this.pool = pool;
        this.pos = pos;
        // base is kept so that getOffset and setOffset count from where this writer began.
        this.base = pos;
    }

    public BytePool getPool()
    {
        return pool;
    }

    public int getPosition()
    {
        return pos;
    }

    public void setPosition(int pos)
    {
        this.pos = pos;
    }

    /** The position relative to where this writer started. */
    public int getOffset()
    {
        return pos - base;
    }

    public void setOffset(int offset)
    {
        pos = base + offset;
    }

    public void skip(int n)
    {
        // skip grows the pool, so reserved length bytes and padding exist before anything is
        // written over them.
        pool.ensureCapacity(pos, n);
        pos += n;
    }

    public void writeByte(int v)
    {
        pool.writeByte(pos, v);
        pos += 1;
    }

    public void writeShort(int v)
    {
        pool.writeShort(pos, v);
        pos += 2;
    }

    public void writeInt(int v)
    {
        pool.writeInt(pos, v);
        pos += 4;
    }

    public void writeLong(long v)
    {
        pool.writeLong(pos, v);
        pos += 8;
    }

    public void write(byte[] b)
    {
        pool.write(pos, b, 0, b.length);
        pos += b.length;
    }

    /** Reserves the int length of a field. */
    public void startField()
    {
        starts.push(new Integer(pos));
        skip(4);
    }

    /** Writes the field's length, which counts itself. */
    public void endField()
    {
        int start = ((Integer) starts.pop()).intValue();
        // e.g. a field started at 100 and ended at 112 gets length 12: its 4 length bytes plus 8
        // of value.
        pool.writeInt(start, pos - start);
    }

    /** Reserves the short length of a tag. */
    public void startTag()
    {
        starts.push(new Integer(pos));
        skip(2);
    }

    /** Writes the tag's length (its bytes only) and pads so that the next item is 4-aligned. */
    public void endTag()
    {
        int start = ((Integer) starts.pop()).intValue();
        // e.g. a tag started at 40 and ended at 45 gets length 3, without its 2 length bytes.
        pool.writeShort(start, pos - start - 2);
        pad();
    }

    /** Reserves the int length of a string value. */
    public void startStringValue()
    {
        startField();
    }

    /** Writes the length, which counts itself, and pads the value to 4 bytes. */
    public void endStringValue()
    {
        int start = ((Integer) starts.pop()).intValue();
        int len = pos - start;
        pool.writeInt(start, len);
        // The padding follows the length, not the position: a len of 9 skips 3 bytes, and a len of
        // 8 skips none.
        skip((4 - len % 4) % 4);
    }

    private void pad()
    {
        // This aligns the absolute pool position, not the offset from base, e.g. at 42 it skips 2.
        skip((4 - pos % 4) % 4);
    }
}
