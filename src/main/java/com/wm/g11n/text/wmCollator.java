package com.wm.g11n.text;

import java.util.Enumeration;
import java.util.Locale;

/**
 * A concrete collator must be rebuildable from its toString form through getInstance(String), with
 * tokens joined by SEPARATOR.
 */
public abstract class wmCollator
{
    /**
     * This separator divides the type id, the locale, the version and the name=value properties in
     * the string form.
     */
    static final String SEPARATOR = ";";

    /**
     * Compares two strings using the Collator. Returns whether the first string is
     * less than, equal to, or greater than the second string.
     * <br>Example of use, similar to java.util.Comparable:
     * <br><code>int result = myCollator.compare("abc", "def");
     * <br>if (result &lt; 0) System.out ...
     *
     * @param source The source string.
     * @param target The target string.
     * @return A positive value if source is greater than target; zero if source is
     *          equal to target; a negative value if source is less than target
     */
    public abstract int   compare(String source, String target);
    /**
     * This variant has the same ordering contract as compare(String, String), applied to arbitrary
     * objects.
     */
    public abstract int   compare(Object source, Object target);

    /**
     * Compares the equality of two strings using the Collator.
     * Example of use, similar to java.lang.Object.equals:
     * <br><code>myCollator.equals("abc", "def")
     * <br>Result: false
     *
     * @param source The source string.
     * @param target The target string.
     * @return Returns true if source is equal to target, otherwise false.
     */

    public abstract boolean equals(String source, String target);

    /**
     * Gets the Collator for the current default locale. The default locale is
     * determined by the run-time context.
     *
     * @return A Collator.
     */
    public abstract wmCollator getInstance();
    /**
     * Gets the Collator for the desired locale.
     *
     * @param desiredlocale The desired locale.
     * @return Returns an instance of wmCollator.
     */
    public abstract wmCollator getInstance(Locale desiredlocale);

    /** Gets the locale name of the collator, in the language of the current default locale.
    */
    public abstract String   getIDDisplayName();

    /** Gets the locale name of the collator, in the language of the given locale.
     */
    public abstract String   getIDDisplayName(Locale p_PropOrValue);

    /** Get display names of the properties and values.
     */
    public abstract String   getPropValueDisplayName(String p_PropOrVal, Locale loc);

    /** Returns a list of possible wmProperties for this collator type.
     */
    public abstract Enumeration getAvailableProperties();

    /** Returns a list of valid values for the specified property.
    * @param p_Properties The Property ID.
    * @return  An Enumeration of the valid values
     */
    public abstract Enumeration getAvailableValues(String p_Properties);

    /** Returns true if the collator type is locale sensitive.
     */
    public abstract boolean isLocaleSensitive();

    /** Returns the value for the specified Property ID.
    * @param p_PropertyID The Property ID.
    * @return  The value of the property, if defined.
     */
    public abstract String getProperty(String p_PropertyID) throws IllegalArgumentException;

    /** Sets the value for the specified Property ID.
    * @param p_PropertyID The Property ID.
    * @param p_Value The value to set.
     */
    public abstract void setProperty(String p_PropertyID, String p_Value) throws IllegalArgumentException;

    /**
     * Create a instance of the collator by using the string-presentation of
     * another instance which was previously returned by calling .toString().
     *
     */
    public abstract wmCollator getInstance(String spec);

    /**
     * Keys made by different collator kinds wrap different key types and do not compare
     * meaningfully with each other.
     */
    public abstract wmCollationKey getCollationKey(String source);

    /** Returns the version number of this type.
    */
    public abstract int getVersion();

    /** Returns the string form of this collator, as accepted by getInstance(String).
     * @return A String containing all informations
     */
    public abstract String toString();

    /** Returns the Type of this collator.
     * @return A String containing the unique id of this collator.
     */
    public abstract String getType();

    /** Returns the Locale of this collator.
     * @return A Locale containing the collators locale.
     */
    public abstract Locale getLocale();

    /** Sets the Locale of this collator.
     * @param locale A Locale to set.
     */
    public abstract void setLocale(Locale locale);

    /** Returns a local sensitive Display of this collator.
     * @param locale A Locale to use for the data of this collator.
     * @return An String containing a locale sensitive name for this object.
     */
    public abstract String getDisplayName(Locale locale);
    
}
