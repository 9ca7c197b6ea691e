package com.wm.g11n.text;

import com.wm.g11n.util.wmResourceBundleLoader;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A JavaCollator class
 * It is an implementation of a collator using Java Collator class.
 * This class can construct a collator using a (string) descriptor
 * which is a semicolon separated list of descriptor items.
 */
public class JavaCollator extends wmCollator {   
    /**
     * Version number for this collator
     */
    private static final int m_Version = 1;
    
    /**
     * The resource for the internal Java- collator name
     */
    private static final String m_ResName = "com.wm.g11n.resources.JavaCollatorDisplayNames";
    
    /**
     * The internal Java collator ID for the wm treatment
     */
    public static final String wmJAVACOLLATORID = "java";

    /**
     * Various properties that the Java collator consists of
     */
    /**
     * Decomposition mode {full, canonical, none}
     */
    public static final String wmDECOMPOSITION = "decomposition";
    public static final String wmCANONICAL_DECOMPOSITION = "canonical";
    public static final String wmFULL_DECOMPOSITION = "full";
    public static final String wmNO_DECOMPOSITION = "none";
    /**
     * Collator strength mode
     */
    public static final String wmSTRENGTH = "strength";
    public static final String wmIDENTICAL = "identical";
    public static final String wmPRIMARY = "primary";
    public static final String wmSECONDARY = "secondary";
    public static final String wmTERTIARY = "tertiary";

    /**
     * A hashtable with available properties of the Java collator mapped to vectors containing
     * all available values for the particular property
     */
    private static Hashtable m_AvailableProperties = null;

    /**
     * A translation table which translates from string based strength and decomposition setting
     * values to the corresponding integete based constants in the Java implementation
     */
    private static Hashtable m_ValueConverter = null;

    /**
     * Initialize properties and values
     */
    static {
        // Initialize all values available for the decomposition strategy
        Vector m_DecompositionValues =  new Vector();
        m_DecompositionValues.add(wmCANONICAL_DECOMPOSITION);
        m_DecompositionValues.add(wmFULL_DECOMPOSITION);
        m_DecompositionValues.add(wmNO_DECOMPOSITION);
    
        // Initialize all values available for the strength property
        Vector m_StrenghValues =  new Vector();
        m_StrenghValues.add(wmIDENTICAL);
        m_StrenghValues.add(wmPRIMARY);
        m_StrenghValues.add(wmSECONDARY);
        m_StrenghValues.add(wmTERTIARY);
        
        // Now put together all available properties
        m_AvailableProperties = new Hashtable();
        m_AvailableProperties.put(wmSTRENGTH, m_StrenghValues);
        m_AvailableProperties.put(wmDECOMPOSITION, m_DecompositionValues);
        
        // Create a table which translates from string based property values to integer property values
        m_ValueConverter = new Hashtable();
        // Decomposition and strength names share one table, so setProperty with the strength key
        // also accepts a decomposition name and passes its integer to setStrength; the name sets
        // have no overlap.
        m_ValueConverter.put(wmCANONICAL_DECOMPOSITION, new Integer(Collator.CANONICAL_DECOMPOSITION));
        m_ValueConverter.put(wmFULL_DECOMPOSITION, new Integer(Collator.FULL_DECOMPOSITION));
        m_ValueConverter.put(wmNO_DECOMPOSITION, new Integer(Collator.NO_DECOMPOSITION));
        
        m_ValueConverter.put(wmIDENTICAL, new Integer(Collator.IDENTICAL));
        m_ValueConverter.put(wmPRIMARY, new Integer(Collator.PRIMARY));
        m_ValueConverter.put(wmSECONDARY, new Integer(Collator.SECONDARY));
        m_ValueConverter.put(wmTERTIARY, new Integer(Collator.TERTIARY));
    }

    /**
     * The internal Java collator used for this construct
     */
    protected Collator m_Collator = Collator.getInstance();
    
    /**
     * The locale used with this collator
     */
    protected Locale  m_Locale = Locale.getDefault();
    
    /**
     * The strength property value
     */
    protected String  m_Strength = wmTERTIARY;
    
    /**
     * The decompostion property value
     */
    protected String  m_Decomposition = wmCANONICAL_DECOMPOSITION;
    
    /**
     * Compares the source string to the target string according to the Collator rules for this Collator.
     * Returns an integer less than, equal to or greater than zero depending on whether the source String
     * is less than, equal to or greater than the target string. See the Collator class description for an
     * example of use.
     * Parameters:
     * source - the source string to be compared with.
     * target - the target string to be compared with.
     * Returns: Returns an integer value.
     * Value is less than zero if source is less than target, value is zero if source and target are equal,
     * value is greater than zero if source is greater than target.
     * See Also:
     * java.lang.Comparable
     */
    public int compare(String source, String target)
    {
        // Delegates to the java.text.Collator built for the current locale and properties.
        return(m_Collator.compare(source, target));
    }

    /**
     * Transforms the String into a key that can be compared using standard comparison routines.
     * Parameters:
     * source - the source string to create the key from.
     * Returns: Returns a CollationKey for the source String used in this Collator (for the specified local).
     * See Also:
     * java.text.CollationKey,  java.text.CollationKey.compareTo(Object)
     */
    public wmCollationKey getCollationKey(String source)
    {		
    	if(m_Collator!=null)
            return(new wmCollationKey(m_Collator.getCollationKey(source)));
    	return null;
    }

    /**
     * Returns a requested property that the collator uses/supports
     * Parameters:
     * propertyID - the ID of the requested property
     * Returns: Returns a string value
     */
    public String getProperty(String p_PropertyID)
        throws IllegalArgumentException
    {
        // A null property ID throws NullPointerException instead of IllegalArgumentException.
        if(p_PropertyID.equals(wmSTRENGTH))
            return(m_Strength);
        if(p_PropertyID.equals(wmDECOMPOSITION))
            return(m_Decomposition);
        throw new IllegalArgumentException();
    }

    /**
     * Sets the value assigned to a property
     * Parameters:
     * propertyID - the ID of the requested property
     * value - the value of the property
     */
    public void setProperty(String p_PropertyID, String p_Value)
        throws IllegalArgumentException
    {
        if(p_PropertyID.equals(wmSTRENGTH))
        {
            // The Collator is changed before the stored name, so a rejected value leaves both
            // unchanged.
            Integer value = (Integer)m_ValueConverter.get(p_Value);
            if(value == null)
                throw new IllegalArgumentException();
            m_Collator.setStrength(value.intValue());
            m_Strength = p_Value;
            return;
        }
        if(p_PropertyID.equals(wmDECOMPOSITION))
        {
            Integer value = (Integer)m_ValueConverter.get(p_Value);
            if(value == null)
                throw new IllegalArgumentException();
            m_Collator.setDecomposition(value.intValue());
            m_Decomposition = p_Value;
            return;
        }
        throw new IllegalArgumentException();
    }
    
    /**
     * Get all available properties of the collator along with the currently assigned values
     * Parameters:
     * none
     * Returns: Returns an Enumeration of all available collator property names. Note that there is no gurantee that all of
     * them have a value assigned.
     */
    public Enumeration getAvailableProperties()
    {
        return(m_AvailableProperties.keys());
    }

    /**
     * Get all available values for a given property
     * Parameters:
     * properties - the property names for which valus should be returned
     * Returns: Returns an Enumeration of all available values of the required property.
     */
    public Enumeration getAvailableValues(String p_Properties)
    {
        Vector valueSet = (Vector)m_AvailableProperties.get(p_Properties);
        if(valueSet != null)
            return(valueSet.elements());
        return(null);
    }
    
    /**
     * Return the display name of this collator in the default locale
     * Parameters:
     * none
     * Returns: Returns a string value
     */
    public String getIDDisplayName()
    {
        return(getIDDisplayName(Locale.getDefault()));
    }

    /**
     * Return the display name of this collator in the given locale
     * Parameters:
     * locale - the locale in which the name should be returned
     * Returns: Returns a string value
     */
    public String getIDDisplayName(Locale p_Loc)
    {
        ResourceBundle res = wmResourceBundleLoader.getBundle(m_ResName, p_Loc);
        return(res.getString("DisplayName"));
    }
    
    /** 
     * Return the display name for a given property or property value in a locale
     * Parameters:
     * property - the property name
     * locale - the locale in which the name should be returned
     * Returns: Returns a string value
     */
    public String getPropValueDisplayName(String p_PropOrVal, Locale p_Loc)
    {
        ResourceBundle res = wmResourceBundleLoader.getBundle(m_ResName, p_Loc);
        return(res.getString(p_PropOrVal));
    }
	/** Return the collator implementation that applies to a string description.
	 * The description has the form
	 * <em>type</em>;<em>Locale</em>;<em>version</em>;<em>propertyName</em>=<em>propertyValue</em>;<em>propertyName</em>=<em>propertyValue</em>...
	 * e.g. <code>java;ja_JP;1;strength=primary</code>
	 * @param paramString a string description of the collator
	 */
	public wmCollator getInstance(String paramString)
	{		
		// The whole description is lower-cased before parsing, so the locale arrives as e.g.
		// "ja_jp"; the Locale constructor normalises case. Tokens are positional: type, locale,
		// version, then any number of name=value pairs.
		StringTokenizer stk = new StringTokenizer(paramString.toLowerCase(), ";");
		int item = 0;
		JavaCollator myColl = new JavaCollator();
		while (stk.hasMoreTokens())
		{
			String value = stk.nextToken();
			switch (item++)
			{
			case 0:
				// Only "java" is accepted as type; an empty description yields a default collator
				// because no token is checked.
				if (!value.equals(wmJAVACOLLATORID)) throw new IllegalArgumentException();				
				break;
			case 1:				
				myColl.m_Locale = parseLocale(value);
	    		// A new Collator is created whenever a locale token appears, and properties set in
	    		// later tokens are applied to it; properties given with no locale token go to the
	    		// default-locale Collator created with the instance.
	    		myColl.m_Collator = Collator.getInstance(myColl.m_Locale);				
				break;
			case 2:
				//currently, version is not used				
				break;
			default:
				int pos = value.indexOf("=");
				if (pos != -1)
				{
					// Only the first '=' splits the pair, so "strength=a=b" gives the value "a=b",
					// which setProperty rejects.
					myColl.setProperty(value.substring(0, pos), value.substring(pos+1));
					break;
				}
				throw new IllegalArgumentException();
			}
		}
		// m_Collator is set by the field initializer and by Collator.getInstance, so this branch
		// is taken only if one of those returned null.
		if (myColl.m_Collator == null) return getInstance();
		return (myColl);
	}
	
	/**
	 * Return the version of this collator
	 * @return version number
	 */
	public int getVersion()
	{
		return(m_Version);
	}
	
	/**
	 * Return a locale that is describes the string form paramter
	 * @param p_Locale a string representation of a locale
	 * @return the locale
	 */
	public static Locale parseLocale(String  p_Locale){
		// "_" separates language, region and variant; tokens after the second are rejoined with
		// "_" into the variant, so "de_DE_a_b" gives variant "a_b". Empty tokens are skipped by
		// StringTokenizer, so "de__x" gives region "x".
		StringTokenizer stk = new StringTokenizer(p_Locale, "_");
		String language = "";
		String region = "";
		String variant = "";
		int index = 0;
		
		while (stk.hasMoreTokens()){
			String value = stk.nextToken();
			switch(index++)
			{
				case 0 : 
					language = value;
					break;
				case 1 : region = value;
					break;
				default: variant += (variant.length() == 0 ? "" : "_") + value; 
			}
		}
		return new Locale(language, region, variant);	
	}
	
	/**
	 * Compares its two arguments for order. Returns a negative integer,
	 * zero, or a positive integer as the first argument is less than, equal
	 * to, or greater than the second. 
	 *
	 * @param o1 the first object to be compared.
	 * @param o2 the second object to be compared.
	 * @return a negative integer, zero, or a positive integer as the
	 * 	       first argument is less than, equal to, or greater than the
	 *	       second. 
	 * @exception ClassCastException if the arguments' types prevent them from 
	 * 		  being compared by this Comparator.
	 */
	public int compare(Object o1, Object o2)
	{
		return( m_Collator.compare(o1,o2) );
	}
	/**
	 * Checks if two strings are equal according to the rules of this collator.
	 * Parameters:
	 * source - the source string to be compared with.
	 * target - the target string to be compared with.
	 * Returns true if the two strings compare equal.
	 */
	public boolean equals(String source, String target)
	{
		return(m_Collator.equals(source, target));
	}
	/**
	 * Returns a new collator implementation for the default locale,
	 * using default collator properties.
	 * @return a new instance of a collator	 
	 */
	public wmCollator getInstance()
	{
		return getInstance(Locale.getDefault());
	}
	/**
	 * Returns a new collator implementation for the given locale,
	 * using default collator properties.
	 * @param desiredlocale the locale wanted
	 * @return a new instance of a collator
	 */
	public wmCollator getInstance(Locale desiredlocale)
	{
		JavaCollator myColl = new JavaCollator();
		myColl.m_Collator = Collator.getInstance(desiredlocale);
		myColl.m_Locale = desiredlocale;
		// Set the default values for the internal parameters
        myColl.setProperty(wmSTRENGTH, myColl.m_Strength);
		myColl.setProperty(wmDECOMPOSITION, myColl.m_Decomposition);
		return myColl;
	}
	/**
	 * Return the display name of the collator
	 * Parameters:
	 * Returns: Returns the formated name of the collator
	 */
	public String getDisplayName(Locale p_Locale)
	{		
		ResourceBundle res = wmResourceBundleLoader.getBundle(m_ResName, p_Locale);
		StringBuffer sb = new StringBuffer();
		Enumeration g = null;
		int i = 0;
		// The name lists the collator's own locale, not p_Locale; p_Locale only picks the language
		// of the labels.
		sb.append(m_Locale.toString());
		g = getAvailableProperties();
		// Property order follows the Hashtable's key order and is not fixed.
		while (g.hasMoreElements())
		{
			String prop = (String)g.nextElement();
			String value = getProperty(prop);
			sb.append(res.getString("propertySeparator"));
			sb.append(getPropValueDisplayName(value, p_Locale));
		}
		Object[] myArgs = { getIDDisplayName(p_Locale), 
			                sb.toString() };
		return(MessageFormat.format(res.getString("displayNamePattern"),
		                            myArgs));
			
	}
	/**
	 * Return the string description of the collator
	 * @return the description of the collator
	 */
	public String toString()
	{
		// The output has the form getInstance(String) parses, so a collator can be rebuilt from
		// its description.
		StringBuffer sb = new StringBuffer();
		sb.append(wmJAVACOLLATORID);
		sb.append(";");		
		sb.append(m_Locale.toString());
		sb.append(";");		
		sb.append(m_Version);
		sb.append(";");
		sb.append(wmDECOMPOSITION);
		sb.append("=");
		sb.append(m_Decomposition);
		sb.append(";");
		sb.append(wmSTRENGTH);
		sb.append("=");
		sb.append(m_Strength);
		return sb.toString();
	}
	/**
	 * True if the collator is locale sensitive i.e support diferen locales.
	 */
	public boolean isLocaleSensitive()
	{
		return(true);
	}
	/**
	 * Return the locale of the collator
	 * @return the locale which the collator supports
	 */
	public Locale getLocale()
	{
		// m_Locale starts as the default locale but may be set to null through the protected
		// field, hence the fallback.
		return(m_Locale != null ? m_Locale : Locale.getDefault());
	}
	public void setLocale(Locale p_Loc)
	{
		// Locales are compared by their string form; a new Collator is created only on change, and
		// the current strength and decomposition are reapplied to it.
		if(!m_Locale.toString().equals(p_Loc.toString()))
		{
			m_Locale = p_Loc;
			m_Collator = Collator.getInstance(m_Locale);
            setProperty(wmSTRENGTH, m_Strength);
			setProperty(wmDECOMPOSITION, m_Decomposition);			
		}
	}
	/**
	 * Return the mechanism name
	 * @return 'java' for java collator
	 */
	public String getType()
	{
		return(wmJAVACOLLATORID);
	}
    
	public static void main(String[] args) 
	{  
		JavaCollator jc = new JavaCollator();
		Locale myLoc = new Locale("ja", "JP");
		wmCollator wc = jc.getInstance(myLoc);
		System.out.println(wc.toString());		
		System.out.println(wc.getLocale().toString());
	}
}
