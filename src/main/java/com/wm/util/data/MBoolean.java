package com.wm.util.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The MBoolean class is a wrapper for the primative boolean type. The value of this
 * class cannot be changed other than with setValue().
 */
public class MBoolean implements Serializable {

    /**
     * Kept fixed so that instances serialized earlier can still be read.
     */
    static final long serialVersionUID = 8444468997737264205L;

    /**
     * The primitive value this class represents.
     */
    private boolean     value;

    /**
     * Creates a new MBoolean object with a value of false.
     */
    public MBoolean() {
        this(false);
    }

    /**
     * Creates a new MBoolean object with a value that returns true if the passed String<br>
     * is not null and if it's lowercase equivalent is "true".
     * @param s The String to convert into a boolean.
     */
    public MBoolean(String s) {
        // The comparison ignores case, and null gives false. "TRUE" and "True" give true; "yes",
        // "1" and null give false.
        this(toBoolean(s));
    }

    /**
     * The readObject method is used when the object input stream is used so this
     * instance's value can be read in.
     * @param in The input stream to read from.
     * @exception IOException Thrown if there are any IO errors.
     * @exception ClassNotFoundException Thrown if the class of this object cannot be found.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads exactly the one boolean that writeObject writes. The two must stay in step, or
        // stored instances stop reading back.
        value = in.readBoolean();
    }

    /**
     * The writeObject method is used when the object output stream is used so this
     * instance's value can be stored.
     * @param out The output stream to write to.
     * @exception IOException Thrown if there are any IO errors.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeBoolean(value);
    }

    /**
     * Creates a new MBoolean object with a specific value, either true or false.
     * @param value The boolean value this class represents.
     */
    public MBoolean(boolean value) {
        this.value = value;
    }

    /**
     * This method turns a String to a boolean if it's lowercase equivalent<br>
     * is the same as "true".
     * @param name The String to convert into a boolean.
     * @return The boolean converted from a String.
     */
    private static boolean toBoolean(String name) {
        return ((name != null) && name.toLowerCase().equals("true"));
    }

    /**
     * This method returns the boolean value this class represents.
     * @return The boolean value this class represents.
     */
    public boolean booleanValue() {
        return value;
    }

    /**
     * This method returns a new instance of this class for the passed String.
     * @param s The String to convert into a boolean.
     * @return A new MBoolean holding the converted value.
     */
    public static MBoolean valueOf(String s) {
        // Always returns a new instance: the value can change through setValue, so shared
        // instances would see each other's changes.
        return new MBoolean(toBoolean(s));
    }

    /**
     * Sets this class's value to the passed argument.
     * @param b The boolean to set this instance to.
     */
    public void setValue(boolean b) {
        this.value = b;
    }

    /**
     * Returns the boolean this object represents.
     * @return The boolean this object represents.
     */
    public boolean getValue() {
        return value;
    }

    /**
     * Returns a String representation of this object's value.
     * @return A String representation of this object's value.
     */
    public String toString() {
        return (value ? "true" : "false");
    }

    /**
     * This method compares the boolean of this object against the passed<br>
     * object's boolean to see if they are equal.
     * @param obj The Object this method will compare this instance to.
     * @return Whether this object is equal to the passed object.
     */
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof MBoolean) {
                // Only another MBoolean can be equal; a java.lang.Boolean with the same value is
                // not.
                return this.value == ((MBoolean) obj).getValue();
            }
        }
        return false;
    }

    /**
     * Returns a hash code for this object's value.
     * @return A hash code for this object's value.
     */
    public int hashCode() {
        // Same hash as Boolean: 1231 for true, 1237 for false. Because setValue changes the hash,
        // an instance changed while in a hashed collection can no longer be found there.
        return Boolean.valueOf(value).hashCode();
    }

} // MBoolean
