/*
 * Stores bytes in a table of equal-sized segments so the buffer can grow by adding segments, and
 * reads and writes bytes, shorts, ints and longs big-endian at absolute positions. Every access
 * first goes through ensureCapacity, which appends segments when needed and moves the end marker,
 * so any position touched, whether read or written, becomes part of the content. Multi-byte values
 * that would straddle a segment boundary are assembled or split one byte at a time through
 * readByte and writeByte. toByteArray and writeToStream emit exactly the first length() bytes,
 * walking segment by segment.
 */
package com.wm.broker.coder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A growable byte buffer made of fixed-size segments.
 */
public class BytePool
{
    /**
     * Default segment length; a pool built from a larger array uses that array's length instead.
     */
    private static final int BLOCK = 4096;

    /**
     * Length of each segment; position p lives in segment p / segSize at offset p % segSize.
     */
    private int segSize;
    /**
     * End marker: one past the highest position ever read or written, reported by length().
     */
    private int last;
    /**
     * Bytes available before ensureCapacity must add segments.
     */
    private int size;
    /**
     * Segment table; growth replaces it with a longer table holding the same segment arrays plus
     * new ones.
     */
    private byte[] segment[];

    /**
     * Constructs a pool with a single empty segment.
     */
    BytePool()
    {
        // last stays 0, so a new pool reports length 0 although one segment is already allocated.
        this.segSize = BLOCK;
        this.segment = new byte[1][segSize];
        this.size = 0;
    }

    /**
     * A constructor that accepts a byte array.
     */
    BytePool(byte[] b)
    {
        setPool(b);
    }

    /**
     * Set the byte pool to the byte array.  Assumes that the
     * byte pool is completely full
     */
    private void setPool(byte[] b)
    {
        // The array becomes the sole segment without a copy, so writes inside it change the
        // caller's array; a 10000-byte array gives segSize 10000, mapping positions 0 to 9999 to
        // segment 0.
        this.segSize = Math.max(b.length, BLOCK);
        this.segment = new byte[1][];
        this.segment[0] = b;
        // size and last both equal the array length, so the whole array counts as content and the
        // first access past it adds segments.
        this.size = b.length;
        this.last = b.length;
    }

    /**
     * Write the contents of the byte pool buffer to an OutputStream
     */
    public void writeToStream(OutputStream stream) throws IOException
    {
        int i = 0;
        // Segments before the one holding the end are written whole, the final one only up to
        // last; e.g. last 5000 with segSize 4096 writes all of segment 0, then 904 bytes of
        // segment 1.
        for (int off = 0; i < segment.length && off < last; off += segSize, ++i)
        {
            if ((last - off) <= segSize)
            {
                stream.write(segment[i], 0, last - off);
                return;
            }
            else
            {
                stream.write(segment[i]);
            }
        }
    }

    /**
     * Convert the byte pool to a byte array.  A 
     * new and complete byte array is created.
     */
    public byte[] toByteArray()
    {
        // The result has exactly last bytes; an empty pool skips the loop and returns a
        // zero-length array.
        byte[] b = new byte[last];
        int i = 0;
        for (int off = 0; i < segment.length && off < last; off += segSize, ++i)
        {
            if ((last - off) <= segSize)
            {
                System.arraycopy(segment[i], 0, b, off, last - off);
                return b;
            }
            else
            {
                System.arraycopy(segment[i], 0, b, off, segSize);
            }
        }

        return b;
    }

    public int length()
    {
        return this.last;
    }

    /**
     * Copies len bytes starting at pos into buf at off, continuing into following segments when
     * the range crosses a boundary; because it calls ensureCapacity, reading past the end grows
     * the pool and extends length().
     */
    public void read(int pos, byte[] buf, int off, int len)
    {
        ensureCapacity(pos, len);
        int seg = pos / segSize;
        int segoff = pos % segSize;
        while (len > 0)
        {
            int segrem = segSize - segoff;
            if (len <= segrem)
            {
                System.arraycopy(segment[seg], segoff, buf, off, len);
                return;
            }
            else
            {
                System.arraycopy(segment[seg], segoff, buf, off, segrem);
                off += segrem;
                len -= segrem;
                ++seg;
                segoff = 0;
            }
        }
    }

    public int readByte(int pos)
    {
        ensureCapacity(pos, 1);
        // Masked to 0..255 so callers can shift it into wider values without sign extension.
        return segment[pos / segSize][pos % segSize] & 0xFF;
    }

    public int readShort(int pos)
    {
        int seg = pos / segSize;
        int off = pos % segSize;
        // Fewer than 2 bytes left in this segment, so each byte is read separately; e.g. pos 4095
        // with segSize 4096 takes byte 4095 from segment 0 and byte 4096 from segment 1.
        if ((segSize - off) < 2)
        {
            return (readByte(pos + 0) << 8)
                | (readByte(pos + 1) << 0);
        }
        else
        {
            ensureCapacity(pos, 2);
            return ((segment[seg][off + 0] & 0xFF) << 8)
                | ((segment[seg][off + 1] & 0xFF) << 0);
        }
    }

    public int readInt(int pos)
    {
        int seg = pos / segSize;
        int off = pos % segSize;
        // Same boundary rule for 4 bytes, most significant byte first.
        if ((segSize - off) < 4)
        {
            return (readByte(pos + 0) << 24)
                | (readByte(pos + 1) << 16)
                | (readByte(pos + 2) << 8)
                | (readByte(pos + 3) << 0);
        }
        else
        {
            ensureCapacity(pos, 4);
            return ((segment[seg][off + 0] & 0xFF) << 24)
                | ((segment[seg][off + 1] & 0xFF) << 16)
                | ((segment[seg][off + 2] & 0xFF) << 8)
                | ((segment[seg][off + 3] & 0xFF) << 0);
        }
    }

    public long readLong(int pos)
    {
        int seg = pos / segSize;
        int off = pos % segSize;
        if ((segSize - off) < 8)
        {
            // Each byte is widened to long before shifting, since an int shifted by 32 or more
            // would only shift by the amount modulo 32.
            return ((long) readByte(pos + 0) << 56)
                | ((long) readByte(pos + 1) << 48)
                | ((long) readByte(pos + 2) << 40)
                | ((long) readByte(pos + 3) << 32)
                | ((long) readByte(pos + 4) << 24)
                | ((long) readByte(pos + 5) << 16)
                | ((long) readByte(pos + 6) << 8)
                | ((long) readByte(pos + 7) << 0);
        }
        else
        {
            ensureCapacity(pos, 8);
            // The long cast comes before the mask, so & 0xFF clears the sign bits that widening a
            // negative byte sets.
            return (((long) segment[seg][off + 0] & 0xFF) << 56)
                | (((long) segment[seg][off + 1] & 0xFF) << 48)
                | (((long) segment[seg][off + 2] & 0xFF) << 40)
                | (((long) segment[seg][off + 3] & 0xFF) << 32)
                | (((long) segment[seg][off + 4] & 0xFF) << 24)
                | (((long) segment[seg][off + 5] & 0xFF) << 16)
                | (((long) segment[seg][off + 6] & 0xFF) << 8)
                | (((long) segment[seg][off + 7] & 0xFF) << 0);
        }
    }

    /**
     * Copies len bytes from buf at off into the pool at pos, growing it first and spilling across
     * segment boundaries the same way read does.
     */
    public void write(int pos, byte[] buf, int off, int len)
    {
        ensureCapacity(pos, len);
        int seg = pos / segSize;
        int segoff = pos % segSize;
        while (len > 0)
        {
            int segrem = segSize - segoff;
            if (len <= segrem)
            {
                try
                {
                    System.arraycopy(buf, off, segment[seg], segoff, len);
                }
                catch (RuntimeException ex)
                {
                    // On a copy failure the segment layout is printed to standard output and the
                    // same exception is rethrown.
                    System.out.println("no of segments = " + segment.length);
                    System.out.println("segment = " + seg);
                    System.out.println("segment offset = " + segoff);
                    System.out.println("segment remaining = " + segrem);
                    System.out.println("byte array length = " + len);
                    throw ex;
                }
                return;
            }
            else
            {
                System.arraycopy(buf, off, segment[seg], segoff, segrem);
                off += segrem;
                len -= segrem;
                ++seg;
                segoff = 0;
            }
        }
    }

    public void writeByte(int pos, int val)
    {
        ensureCapacity(pos, 1);
        // Only the low 8 bits of val are stored.
        segment[pos / segSize][pos % segSize] = (byte) (val & 0xFF);
    }

    public void writeShort(int pos, int val)
    {
        int seg = pos / segSize;
        int off = pos % segSize;
        // Straddling writes go byte by byte, high byte first, mirroring readShort so a value
        // written and read back at the same position is unchanged.
        if ((segSize - off) < 2)
        {
            writeByte(pos + 0, val >> 8);
            writeByte(pos + 1, val >> 0);
        }
        else
        {
            ensureCapacity(pos, 2);
            segment[seg][off + 0] = (byte) (val >> 8 & 0xFF);
            segment[seg][off + 1] = (byte) (val >> 0 & 0xFF);
        }
    }

    public void writeInt(int pos, int val)
    {
        int seg = pos / segSize;
        int off = pos % segSize;
        // Same boundary rule for 4 bytes, big-endian.
        if ((segSize - off) < 4)
        {
            writeByte(pos + 0, val >> 24);
            writeByte(pos + 1, val >> 16);
            writeByte(pos + 2, val >> 8);
            writeByte(pos + 3, val >> 0);
        }
        else
        {
            ensureCapacity(pos, 4);
            segment[seg][off + 0] = (byte) (val >> 24 & 0xFF);
            segment[seg][off + 1] = (byte) (val >> 16 & 0xFF);
            segment[seg][off + 2] = (byte) (val >> 8 & 0xFF);
            segment[seg][off + 3] = (byte) (val >> 0 & 0xFF);
        }
    }

    public void writeLong(int pos, long val)
    {
        int seg = pos / segSize;
        int off = pos % segSize;
        if ((segSize - off) < 8)
        {
            writeByte(pos + 0, (int) (val >> 56));
            writeByte(pos + 1, (int) (val >> 48));
            writeByte(pos + 2, (int) (val >> 40));
            writeByte(pos + 3, (int) (val >> 32));
            writeByte(pos + 4, (int) (val >> 24));
            writeByte(pos + 5, (int) (val >> 16));
            writeByte(pos + 6, (int) (val >> 8));
            writeByte(pos + 7, (int) (val >> 0));
        }
        else
        {
            ensureCapacity(pos, 8);
            segment[seg][off + 0] = (byte) (int) (val >> 56 & 0xFF);
            segment[seg][off + 1] = (byte) (int) (val >> 48 & 0xFF);
            segment[seg][off + 2] = (byte) (int) (val >> 40 & 0xFF);
            segment[seg][off + 3] = (byte) (int) (val >> 32 & 0xFF);
            segment[seg][off + 4] = (byte) (int) (val >> 24 & 0xFF);
            segment[seg][off + 5] = (byte) (int) (val >> 16 & 0xFF);
            segment[seg][off + 6] = (byte) (int) (val >> 8 & 0xFF);
            segment[seg][off + 7] = (byte) (int) (val >> 0 & 0xFF);
        }
    }


    /**
     * Grows the pool by whole segments so that off + len bytes fit,
     * and advances the end marker.
     */
    public void ensureCapacity(int off, int len)
    {
        // Grows only when the range end passes size; e.g. size 4096, off 4000, len 200: end 4200,
        // diff 104, nseg 104/4096 + 1 = 1, so one segment is added and size becomes 8192.
        int end = off + len;
        if (end > size)
        {
            int diff = off + len - size;
            // The +1 guarantees enough segments even when diff is not a multiple of segSize; an
            // exact multiple gets one spare segment.
            int nseg = diff / segSize + 1;
            byte[][] tmp = new byte[segment.length + nseg][];
            System.arraycopy(segment, 0, tmp, 0, segment.length);
            for (int i = segment.length; i < tmp.length; ++i)
                tmp[i] = new byte[segSize];
            this.segment = tmp;
            this.size = segment.length * segSize;
        }

        // last only moves forward, so length() covers the furthest position touched, including
        // reads and calls with len 0.
        if (end > last)
            last = end;
    }
}
