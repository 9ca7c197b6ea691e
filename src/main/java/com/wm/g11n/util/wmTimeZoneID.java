package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.util.ResourceBundle;
import java.util.TimeZone;

/** this class should provide time zone id translation services. <br><br>
The list of available time zones is read from the tzdata resource bundle.  */

public class wmTimeZoneID
{
    /**
     * Stays null when the bundle fails to load, so the lookups below see a null array.
     */
    static String [] ms_available;
    
    static
    {
      try{
          ResourceBundle res = ResourceBundle.getBundle( "com.wm.g11n.util.data.tzdata");
          ms_available = (String[])res.getObject("available");
      }
      catch( Exception e )
      {
          // The failure is only logged; the class still loads and callers get no exception.
          DEBUG.println("The resource bundle for time zones was not loaded...");
      }
    }
    
    protected wmTimeZoneID()
    {
    }
    
    /** @return test the JDK version number  */
    private static boolean  isJDK14orNewer()
    {
        // A missing property falls back to "44.0", which compares below "48.0" and so reports
        // false.
        String v = System.getProperty("java.class.version","44.0");
        // This compares strings, not numbers, so "100.0" would sort below "48.0"; it holds only
        // while both have two digits before the point.
        if ("48.0".compareTo(v) <= 0)
        {
            return true;
        }
        else{
            return false;
        }
    }
    
    /** This function tests whether the supplied ID is in the time zone list
    loaded from the resource bundle. <br><br>
    @return true if the supplied ID is included in the loaded time zone list. 
     */
    public static boolean  isTZsupported( String p_tzID )
    {
        return ArrayUtils.contains(ms_available, p_tzID);
    }


    /** This function tests whether the current JRE supports this time zone.<br><br>
    @return true if the supplied ID is included in the Java time zone list.
     */
    public static boolean isJavaSupported( String p_tzID )
    {
        // A null or empty ID is refused before the scan of the JRE list.
        if( p_tzID == null ){
            return false;
        }

        if( p_tzID.equals("") )
        {
            return false;
        }

        String [] supported = TimeZone.getAvailableIDs();

        // The match ignores case, so "america/new_york" counts as supported.
        for( int x=0; x< supported.length; x++ ) 
            if( p_tzID.equalsIgnoreCase( supported[x] ) )
            {
                return true;
            }

        // If you appear, then the time zone wasn't found.

        return false;
    }


    /**  Gets a Java TimeZone object. If the time zone ID passed in is not
    supported then GMT is returned. <br><br>
    @param p_tzID - one of the Java time zone identifiers
    @return a valid TimeZone object. Defaults to GMT.
    */
    public static TimeZone getJavaTimeZone( String p_tzID )
    {
        // An unsupported ID becomes "GMT" before capitalizing, so TimeZone.getTimeZone never gets
        // an ID the JRE lacks.
        if( !isJavaSupported( p_tzID ) )
        {
            p_tzID = "GMT";
        }
        
        // Capitalizing is needed because TimeZone.getTimeZone matches IDs exactly and the check
        // above ignored case.
        p_tzID = IDCapitalizer( p_tzID );
            
        TimeZone TZ = TimeZone.getTimeZone( p_tzID );
        
        DEBUG.println("wmTimeZoneID: requested:"+p_tzID+" got:"+TZ.getID() );
        
        return TZ;
    }
    
    /** Returns the ID of the TimeZone if it is in the loaded time zone list, null otherwise */
    public static String getTZTimeZone( TimeZone p_tz )
    {
        // Matching against the loaded list is exact and case-sensitive, unlike isJavaSupported.
        String javaID = p_tz.getID();
        if( isTZsupported ( javaID ) )
            return javaID;
        else
            return null;
    }
    
    /** Returns the ID of the default Java TimeZone */
    public static String getDefault( )
    {
        return TimeZone.getDefault().getID();
    }
    
    /** tests time zone strings to determine if they are valid in this version of the API.
    @return true if the <strong>testMe</strong> string is found in the array, false otherwise.
     */
    public static boolean isValid( String testMe )
    {
        // Null is refused here, while isTZsupported passes it straight to ArrayUtils.contains.
        if( testMe == null ) 
            return false;

        return ArrayUtils.contains( ms_available, testMe );
    }
    
    /** Capitalizes the right parts of a String containing a time zone
    identifier. <br><br>
    @param p_ID - the time zone identifier string
    @return the Java spelling of the identifier if this virtual machine supports it,
    otherwise the identifier capitalized after each '/', '_' or '-'
    (or fully upper-cased if it contains no '/').
    */    
    public static String IDCapitalizer( String p_ID )
    {
        if( p_ID == null )
            return p_ID;
        if( p_ID.equals("") )
            return p_ID;
            
        // The JRE spelling wins when one matches ignoring case, so "europe/paris" comes back in
        // the JRE's own form.
        String [] supported = TimeZone.getAvailableIDs();

        for( int x=0; x< supported.length; x++ ) 
            if( p_ID.equalsIgnoreCase( supported[x] ) )
            {
                return supported[ x ];
            }
        
        // Without a '/', the whole ID is upper-cased, for example "gmt" becomes "GMT".
        if( p_ID.indexOf( "/" ) == -1 )
            return p_ID.toUpperCase();
        
        // Both case copies are made once and then indexed by position, which holds only while case
        // mapping keeps the length.
        String uppercase = p_ID.toUpperCase();
        String lowercase = p_ID.toLowerCase();
        boolean needUpperCase = true;
        StringBuffer sb = new StringBuffer(p_ID.length());
        for (int i = 0; i < p_ID.length(); i++) 
        {
            if (needUpperCase)
            {
                sb.append(uppercase.charAt(i));
            } else
            {
                sb.append(lowercase.charAt(i));
            }
            // The flag is set after appending, so it affects the next character: "x/dawson_creek"
            // becomes "X/Dawson_Creek".
            needUpperCase = ( p_ID.charAt(i)=='/' || p_ID.charAt(i)=='_' || p_ID.charAt(i)=='-' );
        }
        
        return sb.toString();
    }

    protected static void printIt( String id )
    {
        if( !isJavaSupported( id ) )
            System.out.println( id + " not Java" );
        if( !isTZsupported( id ) )
            System.out.println( id + " not Olsen" );
    }

    public static void main( String [] args )
    { 
      getJavaTimeZone("AMERICA/DAWSON_CREEK");
      String [] supported = TimeZone.getAvailableIDs();
      for( int x=0; x< supported.length; x++ )
      {
        // This prints each JRE ID that does not come back unchanged after lower-casing and
        // capitalizing.
        if( !supported[x].equals( IDCapitalizer(supported[x].toLowerCase()) ) ) System.out.println( supported[x] );
      }
        
      System.out.println( "done" );
    }
}
