package com.wm.util.data;

/**
 * This class wraps a primitive double type.
 * 
 * @see     java.lang.Number
 * @see     MFloat
 */
public class MDouble extends Number {
    /**
     * Narrowing follows Java casts. byte and short first narrow to int and keep the low bits, so
     * 300.7 gives 44 as a byte. int and long saturate, so 1e20 gives Long.MAX_VALUE as a long, and
     * NaN gives 0.
     */
    static final long serialVersionUID = 6350339093157050965L; // kept, so earlier serialized data still reads

    /**
     * num is the actual double wrapped.
     */
    double num;
    
    /**
     * This constructor sets this class to have the passed double.
     * 
     * @param num the double that this class will be set to.
     */
    public MDouble(double num) { setValue(num); }

    /**
     * This constructor sets this class to have the double version of the passed String.
     * 
     * @param s The String from which to generate the double that this class will be set to.
     * @exception NumberFormatException when the passed Strings isn't formatted correctly.
     */
    public MDouble(String s) throws NumberFormatException { 
        // Double.valueOf trims surrounding whitespace and accepts forms like "1e3", "NaN" and
        // "-Infinity". A null string throws NullPointerException rather than
        // NumberFormatException.
        num=Double.valueOf(s);
    }

    /**
     * This method sets this class's double to the passed value.
     * 
     * @param num the double that this class will be set to.
     */
    public void setValue(double num) { this.num = num; }

    /**
     * This method returns the double held.
     * 
     * @return the double held.
     */
    public double getValue() { return num; }

    /**
     * This method returns a String representation of this instance's double.
     * 
     * @return A String version of this instance's double.
     */
    public String toString() { return Double.toString(num); }
    
    /**
     * This method returns a byte representation of this instance's double.
     * This only works for doubles between -128 and 127.
     * 
     * @return A byte version of this instance's double.
     */
    public byte byteValue() { return (byte)num; }
    
    /**
     * This method returns a short representation of this instance's double.
     * This only works for doubles between -(2^15) and 2^15-1.
     * 
     * @return A short version of this instance's double.
     */
    public short shortValue() { return (short)num; }
    
    /**
     * This method returns an int representation of this instance's double.
     * This only works for doubles between -(2^31) and 2^31-1.
     * 
     * @return An int version of this instance's double.
     */
    public int intValue() { return (int)num; }
    
    /**
     * This method returns a long representation of this instance's double.
     * This only works for doubles between -(2^63) and 2^63-1.
     * 
     * @return A long version of this instance's double.
     */
    public long longValue() { return (long)num; }
    
    /**
     * This method returns a float representation of this instance's double.
     * 
     * @return A float version of this instance's double.
     */
    public float floatValue() { return (float)num; }
    
    /**
     * This method returns a double representation of this instance's double.
     * 
     * @return A double version of this instance's double.
     */
    public double doubleValue() { return num; }
    
    /**
     * This method compares one object to this object.
     * It returns true if the two doubles are the same.
     * 
     * @return Whether the double of this class is the same as the passed Object's double.
     */
    public boolean equals(Object d) { 
	// Compares with ==, so 0.0 equals -0.0, and NaN is not equal to any MDouble, itself included.
	return d instanceof MDouble && num == ((MDouble)d).getValue();
    }

    // Adding 0.0 turns -0.0 into 0.0, as equals finds them equal.
    public int hashCode() { return Double.valueOf(num + 0.0).hashCode(); }
}
