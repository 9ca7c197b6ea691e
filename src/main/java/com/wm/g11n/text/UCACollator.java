/*
 * Wraps an ICU Collator behind the wmCollator interface with two named properties, strength and
 * decomposition. Each is kept both as a string in this object and as a setting on the wrapped
 * collator. Static tables list the allowed value names per property and translate each name to its
 * ICU constant, and setProperty uses them to change the collator and the stored string together.
 * New instances come from getInstance with a locale or from a spec string in the form toString
 * writes, so a collator can be saved as text and rebuilt. Display names are read from a resource
 * bundle for the requested locale.
 */
package com.wm.g11n.text;

import com.ibm.icu.text.Collator;
import com.wm.g11n.util.wmResourceBundleLoader;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class UCACollator extends wmCollator
{
    /**
     * Written as the third field of toString output; getInstance(String) reads past that field
     * without checking it.
     */
    private static final int m_Version = 1;
    /**
     * Base name of the resource bundle supplying display names: the key DisplayName, a
     * propertySeparator, a displayNamePattern, and one entry per property value name.
     */
    private static final String m_ResName = "com.wm.g11n.resources.UCACollatorDisplayNames";
    public static final String wmUCACOLLATORID = "uca";

    public static final String wmDECOMPOSITION = "decomposition";
    public static final String wmCANONICAL_DECOMPOSITION = "canonical";
    public static final String wmNO_DECOMPOSITION = "none";

    public static final String wmSTRENGTH = "strength";
    public static final String wmIDENTICAL =    "identical";
    public static final String wmPRIMARY =      "primary";
    public static final String wmSECONDARY =    "secondary";
    public static final String wmTERTIARY =     "tertiary";
    public static final String wmQUATERNARY =   "quaternary";

    /**
     * Maps each property name to a Vector of its allowed value names; filled once in the static
     * block and shared by all instances.
     */
    private static Hashtable m_AvailableProperties;
    /**
     * Maps every value name, of both properties, to the ICU constant that setProperty passes to
     * the collator; for example tertiary maps to Collator.TERTIARY.
     */
    private static Hashtable m_ValueConverter;


    /**
     * Starts as a default-locale collator; getInstance(Locale), getInstance(String) and setLocale
     * replace it with one for the chosen locale.
     */
    protected Collator m_Collator = Collator.getInstance();
    protected Locale   m_Locale = Locale.getDefault();
    /**
     * These names are what getProperty and toString report; setProperty writes them to the
     * collator, which getInstance(Locale) and setLocale do right after making a new collator.
     */
    protected String   m_Strength = wmTERTIARY;
    protected String   m_Decomposition = wmCANONICAL_DECOMPOSITION;


    static
    {
        Vector m_DecompositionValues = new Vector();
        m_DecompositionValues.add(wmCANONICAL_DECOMPOSITION);
        m_DecompositionValues.add(wmNO_DECOMPOSITION);

        Vector m_StrenghValues = new Vector();
        m_StrenghValues.add(wmIDENTICAL);
        m_StrenghValues.add(wmPRIMARY);
        m_StrenghValues.add(wmSECONDARY);
        m_StrenghValues.add(wmTERTIARY);
        m_StrenghValues.add(wmQUATERNARY);

        m_AvailableProperties = new Hashtable();
        m_AvailableProperties.put(wmSTRENGTH, m_StrenghValues);
        m_AvailableProperties.put(wmDECOMPOSITION, m_DecompositionValues);


        m_ValueConverter = new Hashtable();
        m_ValueConverter.put(wmCANONICAL_DECOMPOSITION, new Integer(Collator.CANONICAL_DECOMPOSITION));
        m_ValueConverter.put(wmNO_DECOMPOSITION, new Integer(Collator.NO_DECOMPOSITION));
        m_ValueConverter.put(wmIDENTICAL, new Integer(Collator.IDENTICAL));
        m_ValueConverter.put(wmPRIMARY, new Integer(Collator.PRIMARY));
        m_ValueConverter.put(wmSECONDARY, new Integer(Collator.SECONDARY));
        m_ValueConverter.put(wmTERTIARY, new Integer(Collator.TERTIARY));
        m_ValueConverter.put(wmQUATERNARY, new Integer(Collator.QUATERNARY));
    }

    /**
     * Compares two strings using the Collator. Returns whether the first string is less than, equal to, or
     * greater than the second string. Example of use, similar to java.util.Comparable: int result =
     * myCollator.compare("abc", "def"); if (result < 0) System.out ...
     *
     * @param source The source string.
     * @param target The target string.
     * @return A positive value if source is greater than target; zero if source is equal to
     *         target; a negative value if source is less than target
     */
    public int compare(String source, String target)
    {
        return m_Collator.compare(source, target);
    }

    public int compare(Object o1, Object o2)
    {
        // Passes both objects straight to the ICU collator, so that class decides which argument
        // types it accepts.
        return m_Collator.compare(o1,o2);
    }

    /**
     * Compares the equality of two strings using the Collator. Example of use, similar to
     * java.lang.Object.equals: myCollator.equals("abc", "def") Result: false
     *
     * @param source The source string.
     * @param target The target string.
     * @return Returns true if source is equal to target, otherwise false.
     */
    public boolean equals(String source, String target)
    {
        return m_Collator.equals(source, target);
    }

    /**
     * Gets the Collator for the current default locale. The default locale is determined by the run-time
     * context.
     *
     * @return A Collator.
     */
    public wmCollator getInstance()
    {
        return getInstance(Locale.getDefault());
    }

    /**
     * Gets the Collator for the desired locale.
     *
     * @param desiredlocale The desired locale.
     * @return Returns an instance of wmCollator.
     */
    public wmCollator getInstance(Locale desiredlocale)
    {
        // Builds a fresh object rather than changing this one; the settings applied are the new
        // object's defaults, tertiary strength and canonical decomposition, not this object's
        // current settings.
        UCACollator myColl = new UCACollator();
        myColl.m_Collator = Collator.getInstance(desiredlocale);
        myColl.m_Locale = desiredlocale;

        // Applied after the collator is replaced, since a newly obtained ICU collator does not
        // carry the stored settings.
        myColl.setProperty(wmSTRENGTH, myColl.m_Strength);
        myColl.setProperty(wmDECOMPOSITION, myColl.m_Decomposition);

        return myColl;
    }

    /**
     * Converts a String to a sequence of collation keys. If there is no collator, returns null.
     *
     * @return the wmCollationKey of the sourcestring.
     */
    public wmCollationKey getCollationKey(String source)
    {
        // Wraps the ICU key so it can be compared with other wmCollationKey objects.
        if (m_Collator != null)
            return new wmCollationKey(m_Collator.getCollationKey(source));
        else
            return null;
    }


    public String getIDDisplayName()
    {
        return getIDDisplayName(Locale.getDefault());
    }

    public String getIDDisplayName(Locale p_Loc)
    {
        ResourceBundle res = wmResourceBundleLoader.getBundle(m_ResName, p_Loc);
        return res.getString("DisplayName");
    }

    public int getVersion()
    {
        return m_Version;
    }

    public Enumeration getAvailableProperties()
    {
        // Hashtable keys come back in no fixed order, so callers should not rely on strength
        // coming before decomposition.
        return m_AvailableProperties.keys();
    }


    public Enumeration getAvailableValues(String p_Properties)
    {
        // An unknown property name yields null rather than an empty enumeration.
        Vector valueSet = (Vector) m_AvailableProperties.get(p_Properties);
        if (valueSet != null)
            return valueSet.elements();
        else
            return null;
    }

    public String getPropValueDisplayName(String p_PropOrVal, Locale p_Loc)
    {
        ResourceBundle res = wmResourceBundleLoader.getBundle(m_ResName, p_Loc);
        return res.getString(p_PropOrVal);
    }

    public wmCollator getInstance(String spec)
    {
        // The spec is lowercased before splitting on the semicolon, so property names and values
        // match the lowercase constants, and the locale field is lowercased too before parsing.
        // Field 0 must be uca, field 1 is the locale, field 2 the version, and each later field is
        // name=value. For example uca;en_US;1;decomposition=canonical;strength=tertiary gives the
        // locale field en_us, then two setProperty calls in that order.
        StringTokenizer stk = new StringTokenizer(spec.toLowerCase(), ";");
        int item = 0;

        int pos;
        String value;
        UCACollator myColl = new UCACollator();


        while (stk.hasMoreTokens())
        {
            value = stk.nextToken();
            switch (item++)
            {
                case 0:
                    // Anything other than the uca id, including a spec written by another collator
                    // type, is rejected.
                    if (value.equals(wmUCACOLLATORID) == false)
                        throw new IllegalArgumentException();
                    break;
                case 2:
                    break; // Version is ignored
                case 1:
                    // Replacing the collator here does not undo later properties, because field 1
                    // is always read before any name=value field.
                    myColl.m_Locale = JavaCollator.parseLocale(value);
                    myColl.m_Collator = Collator.getInstance(myColl.m_Locale);
                    break; // Locale

                default:

                    // Splits at the first equals sign, so a value may itself contain one; a field
                    // without any is rejected.
                    pos = value.indexOf("=");
                    if (pos == -1)
                        throw new IllegalArgumentException();

                    myColl.setProperty(value.substring(0, pos), value.substring(pos + 1));
                    break;
            }
        }

        // Falls back to a default-locale instance if the collator is null; a spec with fewer than
        // two fields simply keeps the default-locale collator the object was created with.
        if (myColl.m_Collator == null)
            return getInstance();

        return (wmCollator) myColl;
    }

    public String getProperty(String p_PropertyID)
                       throws IllegalArgumentException
    {

        if (p_PropertyID.equals(wmSTRENGTH) == true)
        {
            return m_Strength;
        }
        else if (p_PropertyID.equals(wmDECOMPOSITION) == true)
        {
            return m_Decomposition;
        }
        else
            throw new IllegalArgumentException();
    }

    public void setProperty(String p_PropertyID, String p_Value) throws IllegalArgumentException
    {
        Integer value;

        if (p_PropertyID.equals(wmSTRENGTH) == true)
        {
            // An unknown value name throws before anything changes. The collator is set before the
            // string is stored, so the string is only updated once the collator has accepted the
            // value.
            value = (Integer) m_ValueConverter.get(p_Value);
            if (value == null)
                throw new IllegalArgumentException();

            m_Collator.setStrength(value.intValue());
            m_Strength = p_Value;
        }
        else if (p_PropertyID.equals(wmDECOMPOSITION) == true)
        {
            value = (Integer) m_ValueConverter.get(p_Value);
            if (value == null)
                throw new IllegalArgumentException();

            m_Collator.setDecomposition(value.intValue());
            m_Decomposition = p_Value;
        }
        else
            throw new IllegalArgumentException();
    }

    /**
     * Writes the spec that getInstance(String) parses: id, locale, version, then decomposition and
     * strength. For an en_US collator with default settings this gives
     * uca;en_US;1;decomposition=canonical;strength=tertiary.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(wmUCACOLLATORID);
        sb.append(SEPARATOR);

        sb.append(m_Locale.toString());
        sb.append(SEPARATOR);

        sb.append(m_Version);
        sb.append(SEPARATOR);


        sb.append(wmDECOMPOSITION);
        sb.append("=");
        sb.append(m_Decomposition);
        sb.append(SEPARATOR);

        sb.append(wmSTRENGTH);
        sb.append("=");
        sb.append(m_Strength);
        return sb.toString();
    }

    public boolean isLocaleSensitive()
    {
        return true;
    }

    public Locale getLocale()
    {
        // Falls back to the default locale if none is set.
        return (m_Locale != null ? m_Locale : Locale.getDefault());
    }

    public void setLocale(Locale p_Loc)
    {
        // Locales are compared by their string form, so setting an equal locale keeps the current
        // collator and its settings. p_Loc must be non-null, since its toString is called.
        if (m_Locale.toString().equals(p_Loc.toString()) == false)
        {
            m_Locale = p_Loc;
            m_Collator = Collator.getInstance(m_Locale);

            // reapply all properties, the new collator has lost their settings
            setProperty(wmSTRENGTH, m_Strength);
            setProperty(wmDECOMPOSITION, m_Decomposition);
        }
    }

    public String getType()
    {
        return wmUCACOLLATORID;
    }


    public String getDisplayName(Locale p_Locale)
    {
        ResourceBundle res = wmResourceBundleLoader.getBundle(m_ResName, p_Locale);
        StringBuffer  sb = new StringBuffer();
        int           i = 0;
        String        prop, value;
        Enumeration   g;

        // The text begins with the locale code, then the display name of each current property
        // value, each preceded by propertySeparator, in Hashtable key order.
        sb.append(m_Locale.toString());
        g = getAvailableProperties();
        while (g.hasMoreElements())
        {
            prop = (String) g.nextElement();
            value = getProperty(prop);

            sb.append(res.getString("propertySeparator"));
            sb.append(getPropValueDisplayName(value, p_Locale));
        }

        // displayNamePattern receives the collator's display name as argument 0 and the assembled
        // locale and values text as argument 1.
        Object[] myArgs = {getIDDisplayName(p_Locale), sb.toString()};
        return MessageFormat.format(res.getString("displayNamePattern"), myArgs);
    }




}
