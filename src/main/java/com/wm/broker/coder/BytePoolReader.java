/*
 * Sequential reader over a BytePool: each read fetches at the current position, then moves it
 * forward by the value's width.
 */
package com.wm.broker.coder;

/**
 * Reads big-endian values from a BytePool, advancing a position.
 */
public class BytePoolReader
{
    protected BytePool pool;
    private int pos;

    public BytePoolReader(BytePool pool, int pos)
    {
        this.pool = pool;
        this.pos = pos;
    }

    public int getPosition()
    {
        return pos;
    }

    public void setPosition(int pos)
    {
        this.pos = pos;
    }

    public void skip(int n)
    {
        pos += n;
    }

    /** Reads one unsigned byte. */
    public int readByte()
    {
        int v = pool.readByte(pos);
        pos += 1;
        return v;
    }

    public int readShort()
    {
        int v = pool.readShort(pos);
        pos += 2;
        return v;
    }

    public int readInt()
    {
        int v = pool.readInt(pos);
        // Four bytes per int, so a read at position 10 leaves the reader at 14.
        pos += 4;
        return v;
    }

    public long readLong()
    {
        long v = pool.readLong(pos);
        pos += 8;
        return v;
    }

    public void read(byte[] b)
    {
        // Fills the whole array, so an empty array reads nothing and leaves the position as it
        // was.
        pool.read(pos, b, 0, b.length);
        pos += b.length;
    }
}
