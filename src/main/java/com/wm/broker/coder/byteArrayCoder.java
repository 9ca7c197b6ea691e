package com.wm.broker.coder;

class byteArrayCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
    private final static byte[] DEFAULT = new byte[0];
    /**
     * Matches the twelve bytes decode reads for an empty array: two ints and two shorts.
     */
    private final static int WIRE_SIZE = 12;

    public byteArrayCoder()
    {
        super(DEFAULT, WIRE_SIZE);
    }


    /*
     * Returns the broker code of the type coder.
     */
    public int getBrokerType()
    {
        return 129;
    }


    /*
     * Returns the coder type.
     */
    public int getCoderType()
    {
        return CODER_SIMPLE;
    }


    /*
     * Encodes the data for an object.
     */
    public void encode(BytePoolWriter writer, Object data)
    {
        // append data
        writer.startField();
        int pos = writer.getPosition();

        // reserve room for the array size, patched below
        writer.skip(4);

        // Two bytes are left unwritten, and decode skips the same two. The field order is size,
        // two bytes, dimension count, data.
        writer.skip(2);

        // write dimension count of 1
        writer.writeShort(1);

        byte[] bytes = (byte[]) data;
        writer.write(bytes);
        if (_verbose)
        {
            log("arraySize=" + bytes.length);
        }
        // Written through the pool at the saved position, so the writer's position stays after the
        // data.
        writer.getPool().writeInt(pos, bytes.length);
        writer.endField();
    }

    /*
     * Returns an object from an encoded data input stream.
     */
    public Object decode(BytePoolReader reader)
    {
        // skip the number of bytes to the array
        reader.readInt();

        // obtain the array size
        int arraySize = reader.readInt();
        if (_verbose)
        {
            log("arraySize=" + arraySize);
        }

        reader.skip(2);

        // dimension count, read and discard
        reader.readShort();

        // A negative size from the wire throws NegativeArraySizeException.
        byte[] b = new byte[arraySize];
        reader.read(b);
        return b;
    }

    /*
     * Returns the Java class handled by this coder.
     */
    public Class getJavaClass()
    {
        return byte[].class;
    }
}
