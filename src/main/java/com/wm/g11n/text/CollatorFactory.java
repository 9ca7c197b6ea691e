package com.wm.g11n.text;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Default factory for a collator. The set of available
 * collators is determined by the resource
 * named com.wm.g11n.resources.CollatorFactoryData.
 */


public class CollatorFactory {

    /**
     * Loaded once when the class initializes. Keys are collator IDs and values are class names. A
     * missing bundle makes class initialization fail.
     */
    private static ResourceBundle m_res = ResourceBundle.getBundle("com.wm.g11n.resources.CollatorFactoryData");

    /**
     * Get the set of default registered wmCollator
     * implementations. These are determined by the
     * contents of the internal resource,
     * com.wm.g11n.resources.CollatorFactoryData.
     * @return The Enumeration of IDs as Strings
     */
  public static Enumeration getAvailableIDs() {
      // ResourceBundle key order is unspecified.
      return m_res.getKeys();
  }

    /**
     * Get the display name for one of the installed
     * wmCollator implementations.
     * @param p_CollatorID The ID of the wmCollator whose
     * display name is requested. Typically a one of the
     * IDs returned by getAvailableIDs or a collator
     * string.
     * @return The appropriate display name, or "error" if
     * the collator could not be created.
     */
  public static String getDisplayName(String p_CollatorID,Locale p_Loc) {
      String ClassName = null;

      try {
        // Any failure (unknown ID, missing class, no public no-arg constructor, or a class that is
        // not a wmCollator) is printed and turned into "error".
        ClassName = m_res.getString(p_CollatorID);
        Class myClass = Class.forName(ClassName);

        //The following uses a default constructor (no parameter) to construct an object
        wmCollator obj = (wmCollator)myClass.newInstance();
        return obj.getIDDisplayName(p_Loc);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return "error";
  }
    /**
     * Get an appropriate wmCollator, if one is available.
     * @param p_CollationString The collation string giving the
     * required details of the wmCollator
     * @return The appropriate wmCollator, or null if one is
     * not available to meet the requirements.
     */
  public static wmCollator getInstance(String p_CollationString){
      String ClassName = null,
             type = null;
      try {
        // The type is the text before the first ';', used as an exact, case-sensitive bundle key.
        // For "binary;;1;case=sensitive" it is "binary".
        int pos = p_CollationString.indexOf(";");
        if( pos != -1)
          type = p_CollationString.substring(0,pos);
        else
          type = p_CollationString;

        ClassName = m_res.getString(type);

        Class myClass = Class.forName(ClassName);
        //The following uses a default constructor (no parameter) to construct an object
        wmCollator obj = (wmCollator)myClass.newInstance();
        // A throwaway instance exists only to call its getInstance. Every exception, including
        // IllegalArgumentException from parsing, becomes null.
        return obj.getInstance(p_CollationString);
      } catch (Exception e) {
        return null;
      }
  }

    /**
     * Get the type of Collator supplied by the colation string.
     * @param p_CollationString The collation string giving the
     * required details of the wmCollator
     * @return The collator type
     */
  public static String getCollatorType(String p_CollationString){
      String type = null;
      int pos = p_CollationString.indexOf(";");
      if( pos != -1)
        type = p_CollationString.substring(0,pos);
      else
        type = p_CollationString;

      return type;
  }

    /**
     * check to see if a collator string is valid
     * @param p_CollationString The collation string giving the
     * required details of the wmCollator
     * @return True if a supported collator is parsable, otherwise false
     */
  public static boolean isValid(String p_CollationString){
        // Builds and discards a full collator. The string is valid only if both the type lookup
        // and the parse succeed.
        if( getInstance(p_CollationString) != null )
        {
            return true;
        }

        return false;
  }

 /**
 * Main for testing !
 */
    public static void main(String[] args) {


    // Output depends on the IDs listed in the bundle. System.exit at the end stops the whole JVM.
    Enumeration e = CollatorFactory.getAvailableIDs();

    while (e.hasMoreElements()){
      String id = (String)e.nextElement();
      System.out.println(id + " " + "\"" + CollatorFactory.getDisplayName(id,Locale.getDefault()) + "\"");
      wmCollator coll = CollatorFactory.getInstance(id);
      Enumeration g = coll.getAvailableProperties();
      while(g.hasMoreElements())
      {
        String prop = (String)g.nextElement();
        System.out.println("::" + prop + " " + "\"" + coll.getPropValueDisplayName(prop,Locale.getDefault()) + "\"");

        Enumeration f = coll.getAvailableValues(prop);
        while(f.hasMoreElements())
        {
            String value = (String)f.nextElement();
            System.out.println("--" + value + " " + "\"" + coll.getPropValueDisplayName(value,Locale.getDefault()) + "\"");
        }
      }
    }

    wmCollator coll = CollatorFactory.getInstance("java;en_CA;1;strength=primary;decomposition=canonical");
    System.out.println(coll.toString());

    coll = CollatorFactory.getInstance("binary;;1;case=sensitive");
    System.out.println(coll.toString());

    coll = CollatorFactory.getInstance("uca;en;1;strength=quaternary;decomposition=canonical");
    System.out.println(coll.toString());

    System.exit(0);

  }

}
