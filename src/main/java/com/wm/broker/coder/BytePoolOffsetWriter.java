package com.wm.broker.coder;

/**
 * Writes a field after a 2- or 4-byte length header, which close() fills in once the field is
 * done.
 */
public class BytePoolOffsetWriter extends BytePoolWriter
{
    private BytePoolWriter parent;
    private int head;
    private boolean inc;
    private int pad;

    public BytePoolOffsetWriter(BytePoolWriter parent, BytePool pool, int pos, int head, boolean inc, int pad)
    {
        super(pool, pos);
        this.parent = parent;
        this.head = head;
        this.inc = inc;
        this.pad = pad;

        // position ourselves for the beginning
        skip(head);
    }

    /**
     * Closes the current field by backpatching the size and returns
     * the next position.  The parent writer, if any, is moved to
     * that position.
     */
    public int close()
    {
        // determine length then set offset to zero
        int len = inc ? getOffset() : (getOffset() - head);
        // With inc set, the length also counts the header.
        setOffset(0);

        // write the length header
        switch (head)
        {
            case (2) :
                writeShort(len);
                break;
            case (4) :
                writeInt(len);
                break;
        }

        // skip forward length plus padding
        if (pad > 0)
        {
            System.out.println("pad=" + pad + " len=" + len + " head=" + head + " padout=" + (pad - (len % pad)));
            if (inc)
            {
                // Pads len up to a multiple of pad: with pad 4, len 6 gains 2 and len 8 gains 0.
                // Without inc and with a 2-byte header, len 6 puts the next position at offset 10.
                setOffset(len + ((pad - (len % pad)) % pad));
            }
            else
            {
                setOffset(head + len + ((pad - (len % pad)) % pad));
            }
        }
        else
        {
            setOffset(head + len);
        }

        // adjust write position and buffer capacity
        int pos = getPosition();
        if (parent != null)
        {
            parent.setPosition(pos);
        }
        // Marks the pool end at pos, so padding bytes count toward the length even though nothing
        // was written there.
        pool.ensureCapacity(pos, 0);
        return pos;
    }
}
