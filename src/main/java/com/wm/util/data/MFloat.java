package com.wm.util.data;

/**
 * This class wraps a primitive float type.
 * 
 * @see     MDouble
 */
public class MFloat extends Number {
    /**
     * Narrowing works as in MDouble: 300.7f gives 44 as a byte, NaN gives 0, and int and long
     * saturate at their limits. Widening to double is exact but shows the float rounding, e.g.
     * 0.1f gives 0.10000000149011612.
     */
    static final long serialVersionUID = 119672505855618559L; // kept, so earlier serialized data still reads

    /**
     * num is the actual float wrapped.
     */
    float num;
    
    /**
     * This constructor sets this class to have the passed float.
     * 
     * @param num The float that this class will be set to.
     */
    public MFloat(float num) { setValue(num); }

    /**
     * This constructor sets this class to have the float version of the passed String.
     * 
     * @param s The String from which to generate the float that this class will be set to.
     * @exception NumberFormatException when the passed Strings isn't formatted correctly.
     */
    public MFloat(String s) throws NumberFormatException { 
        // Float.valueOf rounds to float precision, e.g. "1e40" gives Infinity and "16777217" gives
        // 16777216.0. Surrounding whitespace is trimmed.
        num=Float.valueOf(s);
    }

    /**
     * This method sets this class's float to the passed value.
     * 
     * @param num The float that this class will be set to.
     */
    public void setValue(float num) { this.num = num; }

    /**
     * This method returns the float held.
     * 
     * @return The float held.
     */
    public float getValue() { return num; }

    /**
     * This method returns a String representation of this instance's float.
     * 
     * @return A String version of this instance's float.
     */
    public String toString() { return Float.toString(num); }
    
    /**
     * This method returns a byte representation of this instance's float.
     * This only works for floats between -128 and 127.
     * 
     * @return A byte version of this instance's float.
     */
    public byte byteValue() { return (byte)num; }
    
    /**
     * This method returns a short representation of this instance's float.
     * This only works for floats between -(2^15) and 2^15-1.
     * 
     * @return A short version of this instance's float.
     */
    public short shortValue() { return (short)num; }
    
    /**
     * This method returns an int representation of this instance's float.
     * This only works for floats between -(2^31) and 2^31-1.
     * 
     * @return An int version of this instance's float.
     */
    public int intValue() { return (int)num; }
    
    /**
     * This method returns a long representation of this instance's float.
     * This only works for floats between -(2^63) and 2^63-1.
     * 
     * @return A long version of this instance's float.
     */
    public long longValue() { return (long)num; }
    
    /**
     * This method returns a float representation of this instance's float.
     * 
     * @return A float version of this instance's float.
     */
    public float floatValue() { return num; }
    
    /**
     * This method returns a double representation of this instance's float.
     * 
     * @return A double version of this instance's float.
     */
    public double doubleValue() { return num; }
    
    /**
     * This method compares one object to this object.
     * It returns true if the two floats are the same.
     * 
     * @return Whether the float of this class is the same as the passed Object's float.
     */
    public boolean equals(Object f) { 
	// Compares with ==, so 0.0f equals -0.0f, and NaN is not equal to any MFloat, itself included.
	return f instanceof MFloat && num == ((MFloat)f).getValue();
    }

    // Adding 0.0f turns -0.0f into 0.0f, as equals finds them equal.
    public int hashCode() { return Float.valueOf(num + 0.0f).hashCode(); }
}
