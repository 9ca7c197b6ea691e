package com.wm.util.data;

/**
 * This class wraps a primitive int type and has two constructors (one for an int and
 * one for a String) and one setValue method just like all the other wrapper classes.
 * 
 * The only methods not mentioned in Number are toString(), equals(), setValue(), and getValue().
 *
 * @see       Number
 * @see       MDouble
 */
public class MInteger extends Number {
    /**
     * Narrowing keeps the low bits: 300 gives 44 as a byte, and 200 gives -56. Conversion to float
     * rounds above 2^24, e.g. 16777217 gives 16777216.0; long and double are exact.
     */
    static final long serialVersionUID = -8343814647387384026L; // kept, so earlier serialized data still reads
  
    /**
     * num is the actual integer wrapped around.
     */
     int num;

     /**
      * This constructor sets this class to have the passed int.
      * 
      * @param num The int that this class will be set to.
      */
    public MInteger(int num) { 
	setValue(num);
    }

    /**
     * This constructor sets this class to have the int version of the passed String.
     * 
     * @param s The String from which to generate the int that this class will be set to.
     * @exception NumberFormatException when the passed Strings isn't formatted correctly.
     */
    public MInteger(String s) throws NumberFormatException {
	// Radix 10, with a leading "+" or "-" allowed. Values past the int range, such as
	// "2147483648", throw NumberFormatException.
	num=Integer.parseInt(s,10);
    }

    /**
     * This method sets this class's int to the passed value.
     * 
     * @param num The int that this class will be set to.
     */
    public void setValue(int num) { this.num = num; }

    /**
     * This method returns the int held.
     * 
     * @return The int held.
     */
    public int getValue() { return num; }

    /**
     * This method returns a String representation of this instance's int.
     * 
     * @return A String version of this instance's int.
     */
    public String toString() { return Integer.toString(num); }
    
    /**
     * This method returns a byte representation of this instance's int.
     * Values outside the byte range are truncated.
     * 
     * @return A byte version of this instance's int.
     */
    public byte byteValue() { return (byte)num; }
    
    /**
     * This method returns a short representation of this instance's int.
     * Values outside the short range are truncated.
     * 
     * @return A short version of this instance's int.
     */
    public short shortValue() { return (short)num; }
    
    /**
     * This method returns an int representation of this instance's int.
     * 
     * @return An int version of this instance's int.
     */
    public int intValue() { return num; }
    
    /**
     * This method returns a long representation of this instance's int.
     * 
     * @return A long version of this instance's int.
     */
    public long longValue() { return num; }
    
    /**
     * This method returns a float representation of this instance's int.
     * 
     * @return A float version of this instance's int.
     */
    public float floatValue() { return num; }
    
    /**
     * This method returns a double representation of this instance's int.
     * 
     * @return A double version of this instance's int.
     */
    public double doubleValue() { return num; }

    /**
     * This method compares one object to this object.
     * It returns true if the two ints are the same.
     * 
     * @return Whether the int of this class is the same as the passed Object's int.
     */
    public boolean equals(Object i) { 
	// Only another MInteger can be equal; an Integer or MLong with the same value is not.
	return (i instanceof MInteger) && num == ((MInteger)i).getValue();
    }

    /**
     * Same hash as Integer. Because setValue changes it, an instance changed while in a hashed
     * collection can no longer be found there.
     */
    public int hashCode() { return num; }
}
