package com.wm.util.data;

/**
 * This class wraps a primitive long type and has two constructors (one for a long and
 * one for a String) and one setValue method just like all the other wrapper classes.
 * The only methods not mentioned in Number are toString(), equals(), setValue(), and
 * getValue().
 *
 * @see       MInteger
 * @see       MDouble
 */
public class MLong extends Number {
    /**
     * Narrowing keeps the low bits, e.g. 4294967297 gives 1 as an int. Conversion to double rounds
     * above 2^53, e.g. 9007199254740993 gives 9007199254740992.0; float rounds sooner, above 2^24.
     */
    static final long serialVersionUID = -6233558795513242847L; // kept, so earlier serialized data still reads
 
    /**
     * num is the actual long wrapped around.
     */
    long num;

    /**
     * This constructor sets this class to have the passed long.
     * 
     * @param num The long that this class will be set to.
     */
    public MLong(long num) { setValue(num); }

    /**
     * This constructor sets this class to have the long version of the passed String.
     * 
     * @param s The String from which to generate the long that this class will be set to.
     * @exception NumberFormatException when the passed Strings isn't formatted correctly.
     */
    public MLong(String s) throws NumberFormatException { 
        // Radix 10 with an optional sign. A trailing "L" or a value past the long range throws
        // NumberFormatException.
        num=Long.parseLong(s,10);
     }

    /**
     * This method sets this class's long to the passed value.
     * 
     * @param num the long that this class will be set to.
     */
    public void setValue(long num) { this.num = num; }

    /**
     * This method returns the long held.
     * 
     * @return the long held.
     */
    public long getValue() { return num; }

    /**
     * This method returns a String representation of this instance's long.
     * 
     * @return A String version of this instance's long.
     */
    public String toString() { return Long.toString(num); }
    
    /**
     * This method returns a byte representation of this instance's long.
     * This only works for longs between -128 and 127.
     * 
     * @return A byte version of this instance's long.
     */
    public byte byteValue() { return (byte)num; }
    
    /**
     * This method returns a short representation of this instance's long.
     * This only works for longs between -(2^15) and 2^15-1.
     * 
     * @return A short version of this instance's long.
     */
    public short shortValue() { return (short)num; }
    
    /**
     * This method returns an int representation of this instance's long.
     * This only works for longs between -(2^31) and 2^31-1.
     * 
     * @return An int version of this instance's long.
     */
    public int intValue() { return (int)num; }
    
    /**
     * This method returns a long representation of this instance's long.
     * 
     * @return A long version of this instance's long.
     */
    public long longValue() { return num; }
    
    /**
     * This method returns a float representation of this instance's long.
     * 
     * @return A float version of this instance's long.
     */
    public float floatValue() { return num; }
    
    /**
     * This method returns a double representation of this instance's long.
     * 
     * @return A double version of this instance's long.
     */
    public double doubleValue() { return num; }
    
    /**
     * This method compares one object to this object.
     * It returns true if the two longs are the same.
     * 
     * @return Whether the long of this class is the same as the passed Object's long.
     */
    public boolean equals(Object l) { 
	// Only another MLong can be equal; MInteger 5 and MLong 5 are not.
	return (l instanceof MLong) && num == ((MLong)l).getValue();
    }

    /**
     * Same hash as Long, the high and low 32 bits XORed together, so 1 and 4294967296 both hash to
     * 1.
     */
    public int hashCode() { return Long.valueOf(num).hashCode(); }
}
