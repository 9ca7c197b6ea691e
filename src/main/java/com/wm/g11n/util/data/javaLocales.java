package com.wm.g11n.util.data;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.ListResourceBundle;
import java.util.Locale;

/** This class should contain common Java Locale objects and other info
 */
public class javaLocales extends ListResourceBundle
{
    
    /* converts legacy Java locales to 3066 strings */
    final static Object [][] specialMappingsJavaTo3066 =
    {
        { new Locale( "iw", ""      ),    "he"    },
        { new Locale( "iw", "IL"    ),    "he_IL" },
        { new Locale( "no", "NO"    ),    "nb_NO" },
        { new Locale( "no", "NO", "NY"  ),    "nn_NO" }
    };

    /* converts 3066 strings to legacy Java locales */
    final static Object [][] specialMappings3066toJava =
    {
        { "he",     new Locale( "iw",    ""   ) },
        { "he_IL",  new Locale( "iw",    "IL" ) },
        { "nb_NO",  new Locale( "no",    "NO" ) },
        { "nn_NO",  new Locale( "no",    "NO", "NY" ) }
    };

    /* returns the available java locales as sorted toString strings */
    private static String [] init()
    {
        // The names are taken from the running JRE when the class loads, so the list differs
        // between JREs.
        Locale [] l = Locale.getAvailableLocales();
        String [] foo = new String[ l.length ];
        
        for( int x=0; x<l.length;x++ )
        {
            foo[x] = l[x].toString();
        }
        
        // The names are sorted so they can be searched by binary search.
        java.util.Arrays.sort( foo );
        
        return foo;
    }

    /* available java locales, java toString fmt */
    final static String [] supportedLocales = init();
    
    private static Hashtable retrieve( Hashtable ht, String key )
    {
        // Returns the child table for the key, creating and storing an empty one the first time.
        if( ht.containsKey( key ) )
            return (Hashtable) ht.get( key );
        else
        {
            Hashtable moo = new Hashtable();
            ht.put( key, moo );
            return moo;
        }
    }

    private static void placeLocale(
        Hashtable top, 
        String lang, 
        String region, 
        String variant,
        Locale value 
    )
    {
        // The tables nest three deep: language, then country, then variant, with the Locale at the
        // bottom.
        Hashtable middle = retrieve( top, lang );
        Hashtable bottom = retrieve( middle, region );
        bottom.put( variant, value );
    }

    private static Hashtable init2()
    {
        Hashtable top = new Hashtable();
        Locale [] l = Locale.getAvailableLocales();
        for( int x=0; x<l.length;x++ )
        {
            // The keys hold no script, so a locale with one (zh__#Hant) would replace the plain one.
            if( l[x].getScript().length() > 0 ) continue;
            placeLocale( top, l[x].getLanguage(),
                l[x].getCountry(),
                l[x].getVariant(),
                l[x]
            );
        }
        // The added entries let three-letter-free modern codes such as "he" and "nb" resolve to
        // the legacy JRE Locales; they are placed after the JRE loop, so they replace any JRE
        // entry at the same key.
        placeLocale( top, "", "", "", new Locale( "", "", ""));
        placeLocale( top, "he", "", "", new Locale( "iw", ""));
        placeLocale( top, "he", "IL", "", new Locale( "iw", "IL"));
        placeLocale( top, "nb", "NO", "", new Locale( "no", "NO"));
        placeLocale( top, "nn", "NO", "", new Locale( "no", "NO", "NY"));
        
        return top;
    }
    
    /* nested hashtables keyed by lang, country and variant, holding the Locale */
    final static Hashtable localeTable = init2();
    
    final static Object [][] contents = {
        { "supportedLocales", supportedLocales },
        { "specialMappingsJavaTo3066", specialMappingsJavaTo3066 },
        { "specialMappings3066toJava", specialMappings3066toJava },
        { "localeTable", localeTable }
    };

    protected Object[][] getContents()
    {
        return contents;
    }
}
