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
 * Defines a binary collator.
 * This implementation collates raw values and provides
 * some simple case-sensitive/case-insensitive control.
 * It is not locale-aware: <CODE>equals</CODE> and
 * <CODE>compare</CODE> do not take account of any
 * <CODE>Locale</CODE>.
 */
public class BinaryCollator extends wmCollator
{
    /** Current version of this collator */
    private final int m_Version = 1;

    private final String m_ResName = "com.wm.g11n.resources.BinaryCollatorDisplayNames";

    /** The property ID "case" */
    public static final String wmCASE = "case";

        /** Value for case property	*/
        public static final String wmINSENSITIVE="insensitive";

        /** Value for case property	*/
        public static final String wmSENSITIVE="sensitive";

    /** The binary collator ID "binary" */
    public static final String wmBINARYCOLLATORID="binary";

    /** static collection of known properties and values */
    private static Hashtable m_AvailableProperties;

    /** The current flag for whether comparisons are sensitive to case
     * or not. Defaults to true (case sensitive) at startup.
     */
    private boolean m_CaseSensitive = true;


    static {

             // "case", with values "insensitive" and "sensitive", is the only property. The table
             // is built once per class and shared by all instances.
             Vector m_CaseValues = new Vector();

             m_CaseValues.add(BinaryCollator.wmINSENSITIVE);
             m_CaseValues.add(BinaryCollator.wmSENSITIVE);

             m_AvailableProperties = new Hashtable();

             m_AvailableProperties.put(BinaryCollator.wmCASE, m_CaseValues);
    }
    /**
     * Get the display name of this collator ID in the
     * default locale
     */
    public String getIDDisplayName()
    {
      return getIDDisplayName(Locale.getDefault());
    }

    public String getIDDisplayName(Locale p_Loc)
    {
      ResourceBundle res=wmResourceBundleLoader.getBundle(m_ResName,p_Loc);

      return res.getString("DisplayName");
    }


    public int getVersion()
    {
      return m_Version;
    }

    /**
     * Get an Enumeration of the names of known properties
     * available in this Collator. The elements of the
     * enumeration are all String objects.
     * This might be used for example to conduct a search
     * for a suitable operational collator
     * @return The enumeration
     */
    public Enumeration getAvailableProperties()
    {
      // Hashtable key order is unspecified, so callers cannot rely on the order of properties.
      return m_AvailableProperties.keys();
    }

    /**
     * Get the Enumeration of values for a named property.
     * @return The Enumeration of values for the
     * named property, or null if the property is not one
     * described in this collator. The elements of the
     * enumeration are all String objects.
     */
    public Enumeration getAvailableValues(String p_Property)
    {
      // An unknown property yields null rather than an empty enumeration.
      Vector valueSet = (Vector)(m_AvailableProperties.get(p_Property));
      if(valueSet != null)
      {
        return valueSet.elements();
      }
      else
        return null;
    }

    /**
     * Get a displayable version of a String which is
     * either a Property ID or one of its possible values,
     * as a String.  Typically to be used to give a
     * human readable version of a property or some
     * of its possible values, perhaps to be displayed
     * in a UI for the user to select
     * @param p_PropOrVal The property or value whose
     * name is needed
     * @param p_Loc The Locale for the display
     * @return The display name for the property suitable
     * for displaying to a user
     */
    public String getPropValueDisplayName(String p_PropOrVal, Locale p_Loc)
    {
      ResourceBundle res=wmResourceBundleLoader.getBundle(m_ResName,p_Loc);
      // The argument is used directly as the bundle key, so property IDs and values share one key
      // space. A missing key throws MissingResourceException.
      return res.getString(p_PropOrVal);
    }

    /**
     * Constructor which sets default collator to be
     * case sensitive.
     */
    public BinaryCollator()
    {
    super();
    }

    /**
     * Overriding method of superclass <CODE>compare</CODE>
     * which performs case sensitive/insensitive unicode
     * comparison based on the setting of m_CaseSensitive.
     * @param source The source String for the comparison
     * @param target The target String for comparison
     * @return A negative integer, if the source is less than
     * the target, a zero if they are equal and a positive
     * value if the source is greater than the target
     */

    public int compare(String source,String target)
    {

        int ret;

        // compareTo orders by UTF-16 code unit. compareToIgnoreCase folds each char first, so "a"
        // and "A" compare 0 when case-insensitive.
        if(m_CaseSensitive)
        {
            ret = source.compareTo(target);
        } else {
            ret = source.compareToIgnoreCase(target);
        }

        return ret;
    }
    /**
     * Overriding method of superclass <CODE>compare</CODE>
     * @param o1 The source Object for the comparison
     * @param o2 The target Object for the comparison
     * @see Collator#compare(String,String)
     */
    public int compare(Object o1, Object o2)
    {
      // Works on any object through toString; a null argument throws NullPointerException.
      return compare(o1.toString(), o2.toString());
    }

    /**
     * Overriding method of superclass <CODE>equals</CODE>
     * which performs case sensitive/insensitive unicode
     * comparison based on the setting of m_CaseSensitive.
     * @param source The source String for the comparison
     * @param target The target String for comparison
     * @return True if the strings are equal, else false
     */
    public boolean equals(String source,String target)
    {
        // Agrees with compare(String,String): under the same case setting, equals is true exactly
        // when compare returns 0.
        if(!m_CaseSensitive)
            return source.equalsIgnoreCase(target);
        else
            return source.equals(target);
    }

    /**
     * This method returns true when the two objects
     * passed in, converted to Strings, are equal
     * as determined by the case sensitivity setting.
     */
    public boolean equals(Object o1, Object o2)
  {
      String s1 = o1.toString();
      String s2 = o2.toString();
      if(s1 != null && s2 != null)
      {
          if(!m_CaseSensitive)
              return s1.equalsIgnoreCase(s2);
          else
              return s1.equals(s2);
      }
      else
        return false;
  }

    /**
     * Get an appropriate wmCollator.
     * @param p_CollationString The collation string giving the
     * required details of the wmCollator
     * @return The appropriate wmCollator
     * @exception IllegalArgumentException if the collation string
     * is not a valid binary collation string
     */
    public wmCollator getInstance(String p_CollationString)
    {
       // The whole string is lowercased, so property names and values are matched in lower case.
       // StringTokenizer drops empty tokens: "binary;;1;case=sensitive" gives "binary", "1",
       // "case=sensitive", and the "1" lands in the skipped locale slot.
       StringTokenizer stk = new StringTokenizer(p_CollationString.toLowerCase(), ";");
       int item = 0;
       // A fresh collator is built, so the receiver's own case setting never carries into the
       // result.
       BinaryCollator myColl = new BinaryCollator();
       while(stk.hasMoreTokens())
       {
         String value = stk.nextToken();

         switch(item++)
         {
           // The first token must be the ID "binary"; anything else is rejected.
           case 0:
             if(value.equals(BinaryCollator.wmBINARYCOLLATORID))
               break;
             else
               throw new IllegalArgumentException();

           case 1:
             break; //skip the locale, if provided

           default:
           {
             // Must contain one or more name value pairs, as property=value
             int pos = value.indexOf("=");
             // From the third token on, each token must be property=value, split at the first '='.
             // setProperty rejects anything but case=sensitive or case=insensitive.
             if( pos != -1)
             {
                 myColl.setProperty(value.substring(0,pos), value.substring(pos + 1));
             }
             else
               throw new IllegalArgumentException();
           }

         }
       }

      return myColl;
    }

    /**
     * Get an instance of the default wmCollator.
     * @return The default wmCollator
     */
    public wmCollator getInstance()
    {
      return new BinaryCollator();
    }

    /**
     * Get an instance of the default wmCollator; the
     * Locale is ignored.
     * @param desiredlocale The Locale to supply the context
     * for the collator
     * @return The default wmCollator
     */
    public wmCollator getInstance(Locale desiredlocale)
    {
      return new BinaryCollator();
    }

    /**
     * Get a suitable display name for the
     * current instance info
     * @param p_Locale The locale into which the name needs to be
     * localized
     */
    public String getDisplayName(Locale p_Locale)
    {
       // Each property's current value is turned into its display name, and these are joined
       // without a separator. The result is substituted as {1} into displayNamePattern, with the
       // ID display name as {0}.
       ResourceBundle res = wmResourceBundleLoader.getBundle(m_ResName,p_Locale);

       StringBuffer sb=new StringBuffer();
       int i=0;
       for(Enumeration g=getAvailableProperties(); g.hasMoreElements(); i++)
       {
          String prop=(String)g.nextElement();
          String value=getProperty(prop);

          sb.append(getPropValueDisplayName(value, p_Locale));
       }

       Object myArgs[]={getIDDisplayName(p_Locale), sb.toString()};
       return MessageFormat.format(res.getString("displayNamePattern"), myArgs);
    }

    /**
     * Get the current properties as a collation string
     * which, when passed to the getInstance method
     * of this class, should result in a wmCollator with
     * the same characteristics as this object.
     * @return The collation string for this instance
     */
    public String toString()
    {
       StringBuffer sb=new StringBuffer();
       sb.append(wmBINARYCOLLATORID);
       sb.append(";");

       // The locale slot stays empty. The empty token collapses on parsing, so getInstance reads
       // the version in the locale position and skips it.
       sb.append(""); //locale not applicable
       sb.append(";");

       sb.append(m_Version);
       sb.append(";");

      sb.append(wmCASE);
      sb.append("=");
     if(m_CaseSensitive)
      {
        sb.append(wmSENSITIVE);
      } else {
        sb.append(wmINSENSITIVE);
      }

       return sb.toString();
    }

//------------------------------------------------------------

    /**
     * Get the current value of a specific named property in this instance.
     * @param p_PropertyID The property ID to be found
     * @return The current value for the nominated property
     * @exception IllegalArgumentException when an attempt is made to get
     * an unknown property
     */
    public String getProperty(String p_PropertyID) throws IllegalArgumentException
    {
      // The property ID must match "case" exactly. Values in setProperty, by contrast, match
      // ignoring case.
      if(p_PropertyID.equals(wmCASE))
          return (m_CaseSensitive?wmSENSITIVE:wmINSENSITIVE);
      else
        throw new IllegalArgumentException();
    }

    /**
     * Update a specific instance of an existing collator.
     * @param p_PropertyID The name of the property whose
     * value is to be changed
     * @param p_Value The new value for the nominated property

     */
    public void setProperty(String p_PropertyID, String p_Value) throws IllegalArgumentException
    {
      if(p_PropertyID.equals(wmCASE))
      {
        if(p_Value.equalsIgnoreCase(wmSENSITIVE))
        {
          m_CaseSensitive = true;
          return;
        } else if(p_Value.equalsIgnoreCase(wmINSENSITIVE)) {
          m_CaseSensitive = false;
          return;
        }
      }

      // Any other property, or any other value for "case", ends here.
      throw new IllegalArgumentException();
    }

  /**
   * Returns a collation key that orders as compare does: by UTF-16 code unit, after the same
   * case folding as compareToIgnoreCase when case insensitive.
   */
    public wmCollationKey getCollationKey(String source)
    {
     StringBuffer key = new StringBuffer(source);
     if(!m_CaseSensitive)
       for(int i = 0; i < key.length(); i++)
         key.setCharAt(i, Character.toLowerCase(Character.toUpperCase(key.charAt(i))));
     return new wmCollationKey(new BinaryKey(source, key.toString()));

  } // getCollationKey

  /** A java.text key holding the folded text, compared by code unit. */
  static class BinaryKey extends java.text.CollationKey
  {
    private final String m_Key;

    BinaryKey(String source, String key)
    {
      super(source);
      m_Key = key;
    }

    public int compareTo(java.text.CollationKey target)
    {
      return m_Key.compareTo(((BinaryKey) target).m_Key);
    }

    public byte[] toByteArray()
    {
      return m_Key.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
    }
  }

    public boolean isLocaleSensitive()
    {
      return false;
    }

    /**
     * Get the locale of this Collator instance. Returns an empty Locale,
     * as this collator is locale insensitive.
     * @return The locale for this instance.
     */
    public Locale getLocale()
    {
      // Always a new empty Locale; setLocale ignores its argument, so this never changes.
      return new Locale("","","");
    }

    /**
     * Set the locale for this Collator instance. Has no effect.
     * @param p_Loc The new Locale to use in this collator
     */
    public void setLocale(Locale p_Loc)
    {
      // This call is a no-op
    }

    /**
     * Get the collation type for this instance
     * @return The collation type
     */
    public String getType()
    {
      return BinaryCollator.wmBINARYCOLLATORID;
    }
}
