package com.wm.util.data;

/**
 * Mutable holder for a short that can be passed wherever a Number is expected. Unlike Short,
 * setValue changes the value in place.
 */
public class MShort extends Number
{
    static final long serialVersionUID = 7097730155042737576L; // kept, so earlier serialized data still reads
    short num;
    /**
     * Initializes an MShort with a primitive short. <p>
     *
     * Example: <br>
     * MShort result = new MShort((short)123);
     *
     * @param s short
     */
    public MShort(short s)
    {
        setValue(s);
    }
    /**
     * Initializes an MShort with a String. <p>
     *
     * Example: <br>
     * MShort result = new MShort("123");
     *
     * @param s the decimal string to parse
     * @exception NumberFormatException
     */
    public MShort(String s) throws NumberFormatException
    {
        // The radix is fixed at 10. Text that is not a decimal integer, or that falls outside
        // -32768..32767, throws NumberFormatException, and no instance results.
        num = Short.parseShort(s, 10);
    }
    /**
     * Set the short value. <p>
     *
     * Example: <br>
     * MShort result = new MShort((short)0);
     * result.setValue((short)20);
     *
     * @param s short
     */
    public void setValue(short s)
    {
        num = s;
    }
    /**
     * Retrieve the short value. <p>
     *
     * Example: <br>
     * MShort result = new MShort((short)20);
     * short x = result.getValue();<br>
     *
     * @return short
     */
    public short getValue()
    {
        return num;
    }
    /**
     * Return the MShort as a string. <p>
     *
     * Example: <br>
     * String s = new MShort((short)12).toString();<br>
     *
     * @return String
     */
    public String toString()
    {
        return Short.toString(num);
    }

    public byte byteValue()
    {
        // The cast keeps only the low 8 bits, so 300 becomes 44 and 200 becomes -56.
        return (byte)num;
    }

    public short shortValue()
    {
        return num;
    }

    public int intValue()
    {
        return num;
    }

    public long longValue()
    {
        return num;
    }

    public float floatValue()
    {
        return num;
    }

    public double doubleValue()
    {
        return num;
    }
    /**
     * Is this MShort equal to Object s. <p>
     *
     *
     * @param s Object
     * @return boolean
     */
    public boolean equals(Object s)
    {
        return (s instanceof MShort && num == ((MShort)s).getValue()) ? true : false;
    }
    public int hashCode()
    {
        return num;
    }
}
