package com.wm.util.data;

/**
 * This class wraps a primitive byte type and has two constructors (one for a byte and one
 *  for a String) and one setValue method just like all the other wrapper classes.<br>
 * The only methods not mentioned in Number are toString(), equals(), setValue(byte b), and
 *  getValue().
 *
 * @see       Number
 * @see       MInteger
 */
public class MByte extends Number {
    /**
     * The value is mutable through setValue, unlike Byte. The widening conversions below keep the
     * sign, e.g. -1 gives -1 as an int, not 255.
     */
    static final long serialVersionUID = -8709154982881500116L; // kept, so earlier serialized data still reads
  
    /**
     * The num member is the actual byte wrapped.
     */
    byte num;

    /**
     * This constructor sets this class to have the passed byte.
     * 
     * @param num the byte that this class will be set to.
     */
    public MByte(byte num) { setValue(num); }

    /**
     * This constructor sets this class to have the byte version of the passed String.
     * 
     * @param s the String from which to generate the byte that this class will be set to.
     * @exception NumberFormatException when the passed Strings isn't formatted correctly.
     */
    public MByte(String s) throws NumberFormatException {
        // Radix 10, within -128 to 127: "-5" works, while "128" or "0x10" throws
        // NumberFormatException. Sets the field directly, with the same effect as setValue.
        num=Byte.parseByte(s,10);
    }
     
    /**
     * This method sets this class's byte to the passed value.
     * 
     * @param num the byte that this class will be set to.
     */
    public void setValue(byte num) { this.num = num; }

    /**
     * This method returns the byte held.
     * 
     * @return the byte held.
     */
    public byte getValue() { return num; }

    /**
     * This method returns a String representation of this instance's byte.
     * 
     * @return A String version of this instance's byte.
     */
    public String toString() { return Byte.toString(num); }

    /**
     * This method returns a byte representation of this instance's byte.
     * 
     * @return A byte version of this instance's byte.
     */
    public byte byteValue() { return num; }
    
    /**
     * This method returns a short representation of this instance's byte.
     * 
     * @return A short version of this instance's byte.
     */
    public short shortValue() { return (short)num; }
     
    /**
     * This method returns an int representation of this instance's byte.
     * 
     * @return An int version of this instance's byte.
     */
    public int intValue() { return (int)num; }
     
    /**
     * This method returns a long representation of this instance's byte.
     * 
     * @return A long version of this instance's byte.
     */
    public long longValue() { return (long)num; }
     
    /**
     * This method returns a float representation of this instance's byte.
     * 
     * @return A float version of this instance's byte.
     */
    public float floatValue() { return (float)num; }
     
    /**
     * This method returns a double representation of this instance's byte.
     * 
     * @return A double version of this instance's byte.
     */
    public double doubleValue() { return (double)num; }

    /**
     * This method compares one object to this object.
     * It returns true if the two bytes are the same.
     * 
     * @return Whether the byte of this class is the same as the passed Object's byte.
     */
    public boolean equals(Object b) {
		// Only another MByte can be equal; MByte 5 and MInteger 5 are not.
		return (b instanceof MByte) && num == ((MByte)b).getValue();
     }

    /**
     * The hash is the value itself, e.g. -3 hashes to -3, as with Byte. Changing the value while
     * the instance is in a hashed collection makes it unreachable there.
     */
    public int hashCode() { return num; }
}
