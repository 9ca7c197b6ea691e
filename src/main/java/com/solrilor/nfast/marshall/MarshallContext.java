package com.solrilor.nfast.marshall;

/** Command data marshalling context.
 *  This represents an accumulator that lets items be marshalled into command
 *  data.
 *  You should fetch the data by ‘getBytes’ once you're done.
 *  Words are always stored least significant byte first.
 */

public class MarshallContext
{
    /* Simple class that lets items be stuffed into
       an increasing size bit of memory. */

    byte[] data; /* Accumulates the marshalled data. */
    /**
     * Growth is at least this many bytes, so repeated small writes do not reallocate each time.
     */
    private final int chunk_size = 1024; /* Minimal amount to extend by */

    int current_size; /* Size of the buffer. */
    int last_used; /* Where we've got to. */

    int lastTagValue;

    /**
     * Set by the static marshall but not read by the writers shown; they always write least
     * significant byte first.
     */
    boolean littleEndian = false;

    public MarshallContext()
    {
        data = new byte[chunk_size];
        current_size = chunk_size;
        last_used = 0;
    }

    // Just a convenience.

    public static byte[] marshall (Marshallable m)
    throws MarshallTypeError {
      return MarshallContext.marshall(m, false);
    }

    public static byte[] marshall (Marshallable m, boolean littleEndian)
        throws MarshallTypeError
    {
        if (m == null)
            throw new MarshallTypeError("A null reference cannot be marshalled");
        MarshallContext ctx = new MarshallContext();
		ctx.littleEndian = littleEndian;
        m.marshall(ctx);
        return ctx.getBytes();
    }

    private void ensure_room(int roomy)
    {
        if (last_used + roomy > current_size) {
            // Grows by whatever is needed or by one chunk, whichever is larger, e.g. 1020 used
            // plus 10 needed in 1024 grows to 2048.
            int expand = last_used + roomy - current_size;
            if (expand < chunk_size) expand = chunk_size;
            byte[] d2 = new byte[current_size + expand];
            // Only bytes up to last_used are copied; the rest of the new buffer starts as zero.
            System.arraycopy(data, 0, d2, 0, last_used);
            data = d2;
            current_size += expand;
        }
    }

    public void addByte (byte b)
    {
        ensure_room(1);
        data[last_used] = b;
        last_used++;
    }

    public void addBytes (byte[] b)
    {
        int len = b.length;
        ensure_room(len);
        System.arraycopy(b, 0, data, last_used, len);
        last_used += len;
    }

    /** Tell the MarshallContext to store an integer ‘word’.
     * You should use this for stuffing M_Words etc. onto the command that you
     * pass to the card.
     */
     public void stuffWord (int word)
     {
        ensure_room(4);
        // Example: 0x12345678 is written as bytes 78 56 34 12.
        data[last_used] = (byte) (word & 0xff);
        data[last_used + 1] = (byte) ( (word >> 8) & 0xff );
        data[last_used + 2] = (byte) ( (word >> 16) & 0xff );
        data[last_used + 3] = (byte) ( (word >> 24) & 0xff );
        last_used += 4;
     }

    /** Tell the MarshallContext to store an integer ‘word’.
     * @see #stuffWord(int)
     * In the unlikely case that you really do have a Java 64 bit long ‘word’
     * that you want to store.
     */
     public void stuffWord (long word)
     {
        ensure_room(4);
        // Only the low 32 bits of the long are written, so larger values are silently cut.
        data[last_used] = (byte) (word & 0xff);
        data[last_used + 1] = (byte) ( (word >> 8) & 0xff );
        data[last_used + 2] = (byte) ( (word >> 16) & 0xff );
        data[last_used + 3] = (byte) ( (word >> 24) & 0xff );
        last_used += 4;
     }

    /** Pad part of a command. */
    public void pad (int length)
	{
		// A length of zero or less writes nothing.
		ensure_room(length);
		while (length > 0) {
			data[last_used] = 0;
			last_used++;
			length--;
		}
	}

    /** Get the data you've accumulated. */

    public byte[] getBytes()
    {
        // Trims the buffer to its used length; later writes will grow it again from here.
        byte[] d2 = new byte[last_used];
        System.arraycopy(data, 0, d2, 0, last_used);
        data = d2;
        current_size = last_used;
        return data;
    }

    public void setLastTag(int tag)
    {
        lastTagValue = tag;
    }

    public int getLastTag()
    {
        return lastTagValue;
    }

    /** Get the current "position" in the pushing. */
    public int getPos()
    {
        return last_used;
    }

    /** Push a word at the specified position. */
    public void pushWordAtPos(long word, int pos)
    {
        // There is no bounds growth here, so pos + 4 must not exceed what has already been
        // written.
        data[pos] = (byte) (word & 0xff);
        data[pos + 1] = (byte) ( (word >> 8) & 0xff );
        data[pos + 2] = (byte) ( (word >> 16) & 0xff );
        data[pos + 3] = (byte) ( (word >> 24) & 0xff );
    }
}
