package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Maps between java Locale objects and iContext values, using the supported locale tree and
 * special mappings loaded from a resource bundle.
 */
public class JavaLocale
{

	static Object[][] ms_SpecialMappingsJavaTo3066;
	static Object[][] ms_SpecialMappings3066toJava;
	static String[] ms_SupportedLocales;
	static Hashtable supportedTree;

	// resource loading
	static
	{
	  // If loading fails the static fields stay null, and every later lookup or listing then fails
	  // with a NullPointerException.
	  try
	  {
		    ResourceBundle res = wmResourceBundleLoader.getBundle("com.wm.g11n.util.data.javaLocales");
		    ms_SupportedLocales = (String[])res.getObject("supportedLocales");
		    ms_SpecialMappingsJavaTo3066 = (Object[][])res.getObject("specialMappingsJavaTo3066");
		    ms_SpecialMappings3066toJava = (Object[][])res.getObject("specialMappings3066toJava");
		    // localeTable is a three level tree: language to country to variant to Locale, with ""
		    // as the key for a missing part.
		    supportedTree = (java.util.Hashtable)res.getObject("localeTable");
	  }
	  catch(Exception e)
	  {
		  DEBUG.println("[GLN.001.0001C] Static resources cannot be loaded. '" + "com.wm.g11n.util.data.javaLocales" + "'");
		  e.printStackTrace();

	  }
	}

	private static final String EURO_VARIANT = "EURO";
	private static final String EURO_CURRENCY = "EUR";

	/**
	 * Local no null wrapper function
	 *
	 * @param p_string string
	 * @return it's self if not null else the ""
	 */
	final static String noNull(String p_string)
	{
		return p_string == null ? "" : p_string;
	}

	/**
	 * Local nullable wrapper function
	 *
	 * @param p_string string
	 * @return it's self if not empty else null
	 */
	final static String nullable(String p_string)
	{
		return ((p_string == null || p_string.length() == 0) ? null : p_string) ;
	}

	/**
	 *	Check the specified combination of language code and country code
	 *	against the supported java variants to see if it matches a real variant.
	 *
	 * @param p_bestMatch if this is set, missing parts are dropped until a match is found
	 * @param language
	 * @param country
	 * @param variant
	 * @return the matching locale, a new locale for an unknown variant, or null
	 */
	private static Locale lookup(String language, String country, String variant, boolean p_bestMatch)
	{
		Locale l;
		Hashtable middle, bottom;

		// cleanup
		language = noNull(language);
	  	country = noNull(country);
		variant = noNull(variant);

	  	// With best match, each unknown part is replaced by "" and the lookup repeats, so
	  	// es_MX_Foo tries es_MX_Foo, then es_MX_, and on down.
	  	middle = (Hashtable)supportedTree.get(language);
		  // unknown language: fall back to the empty language for a best match
	  	if(p_bestMatch && middle == null)
	  		return lookup("", country, variant, p_bestMatch);

	  	// we are done, no match at all
	  if(middle == null)
	  	return null;

	  // Without best match, an unknown language or country gives null, but an unknown variant
	  // under a known country gives a new Locale.
	  bottom = (Hashtable)middle.get(country);
	  // unknown country: fall back to the empty country for a best match
	  if(p_bestMatch && bottom == null)
		  return lookup(language, "", variant, p_bestMatch);

	  // we are done, no match at all
	  if(bottom == null)
		return null;

	  // The variant is retried as "" before the country is widened, so the result keeps the most
	  // specific known language and country.
	  l = (Locale)bottom.get(variant);
	  // unknown variant: fall back to the empty variant for a best match
	  if(p_bestMatch && l == null)
		  return lookup(language, country, "", p_bestMatch);

	  // this maybe a java direct match
	  if(l != null)
		  return l;

	  // this is not a direct java support match, we return a locale
	  // which maybe will be mapped
	  else
		  return new Locale(language, country, variant);
	}


	/**
	  * Construct a java Locale from an iContext.
	  * @param p_iContext
	  * @param p_bBestMatch Try to match as close as possible
	  */
	public static Locale fromIContext(iContext p_iContext, boolean p_bBestMatch)
	{
		String language = p_iContext.getLanguage();
		String country = p_iContext.getRegion();
		String variant;

		// Null parts become empty so the lookup and the fallback Locale never get null arguments.
		if ( language == null )
			language = "";
		if ( country == null )
			country = "";
		// currencys are provided as variants
		if ( p_iContext.isVariantSet() )
			variant = noNull(p_iContext.getVariant());
		else if (p_iContext.isCurrencyEuro())
			variant = EURO_VARIANT;
		else
			variant = "";

		// An explicit variant wins over the euro currency flag; the euro flag becomes the EURO
		// variant.
		Locale l = lookup(language, country, variant, p_bBestMatch);

		// A failed best match gives the root locale; a failed strict lookup keeps the requested
		// parts unchanged.
		if(l == null && p_bBestMatch)
		  return new Locale("", "");
		else if(l == null)
		  return new Locale(language, country, variant);
		else
		  return l;
	}


	/**
	 * Construct an iContext from java's standard Locale,
	 * applying the special java to RFC 3066 mappings.
	 */
	public static iContext toIContext(Locale p_Locale)
	{
		iContext ic = new iContext();
		String language = p_Locale.getLanguage();
		String country = p_Locale.getCountry();
		String variant = p_Locale.getVariant();

		// The mapping prefix tells how much of the locale matched: f- full, r- language and
		// country, l- language only.
		String mapping = getMapping(ms_SpecialMappingsJavaTo3066, p_Locale);

		if (mapping != null)
		{
			String lang = "";
			String ctry = "";
			String var = "";

			// the prefix tells which parts of the locale the mapping replaces
			if (mapping.startsWith("f-"))
			{
				// The cleared parts are exactly those the mapping stands for; a partial match
				// keeps the unmatched tail of the original locale.
				language = "";
				country = "";
				variant = "";
			}
			if (mapping.startsWith("r-"))
			{
				language = "";
				country = "";
			}
			if (mapping.startsWith("l-"))
				language = "";

			// mapped value is language_country_variant, extra tokens belong to the variant
			StringTokenizer stk = new StringTokenizer(mapping.substring(2), "_");
			int i = 0;
			while (stk.hasMoreTokens())
			{
				switch (i++)
				{
					case 0:
						lang = stk.nextToken();
						break;
					case 1:
						ctry = stk.nextToken();
						break;
					case 2:
						var = stk.nextToken();
						break;
					default:
						var = var + "_" + stk.nextToken();
						break;
				}
			}

			// Empty mapped parts keep the original value rather than clearing it.
			if (lang != null && !lang.equals(""))
				language = lang;
			if (ctry != null && !ctry.equals(""))
				country = ctry;
			if (var != null && !var.equals(""))
				variant = var;
		}

		ic.setLanguage(nullable(language));
		ic.setRegion(nullable(country));

		// java variant is directly mapped to: EURO != Currency
		if (variant != null && variant.length() > 0)
			if (variant.equalsIgnoreCase(EURO_VARIANT))
				ic.setCurrency(EURO_CURRENCY);
			else
				ic.setVariant(variant);

		return ic;
	}

	/**
	 * Checks whether the iContext maps to a locale directly supported by java.
	 *
	 * @param ic
	 * @return true if the plain and the best match lookup give the same locale
	 */
	public static boolean isJavaSupported(iContext ic)
	{
		// The strict lookup keeps unknown parts while the best match drops them, so the two agree
		// only when the full combination is in the tree.
		Locale loc = JavaLocale.fromIContext(ic, false);
		Locale strict = JavaLocale.fromIContext(ic, true);
		return loc.equals(strict);
	}


	/**
	 * String array for all supported java locales
	 *
	 * @return String []
	 */
	public static String [] getAvailable(){

		return ms_SupportedLocales;
	}

	/**
	 * An iterator of the available locales in RFC 3066 format.
	 *
	 * @return Iterator
	 */
	public static Iterator getAvailableAsRfc3066(){
		// The TreeSet sorts the tags and drops duplicates, since several java locales can map to
		// the same RFC 3066 tag.
		TreeSet l;
		Enumeration keys;
		l = new TreeSet();

		keys = supportedTree.keys();

		while(keys.hasMoreElements()) {
		  Hashtable h1 = (Hashtable)supportedTree.get(keys.nextElement());
		  Enumeration keys1 = h1.keys();
		  
		  while(keys1.hasMoreElements()) {
		    Hashtable h2 = (Hashtable)h1.get(keys1.nextElement());
		    Enumeration keys2 = h2.keys();
		    
		    while(keys2.hasMoreElements()) {
		      Locale value = (Locale)h2.get(keys2.nextElement());
		      iContext ic;
		      ic = toIContext(value);
		      
		     // A locale with no RFC 3066 tag, such as the root locale, is listed as "".
		     if ( ic.getRfc3066() != null )
		       l.add( ic.getRfc3066() );
		     else
		       l.add("" );
		      
		    }
		  }
		}

		return l.iterator();
	}

	/**
	 * String array for all supported java locales
	 *
	 * @return String []
	 */
	public static String[] getAvailableIDs() {
	  Iterator iter = getAvailableAsRfc3066();
	  Vector values = new Vector();
	  while ( iter.hasNext() )
	  {
		values.add( (String)iter.next() );
	  }

	  String s[] = new String[values.size()];
	  return (String[]) values.toArray(s);
	}


	/**
	 * The search goes from most specific to least specific: the full locale, then language and
	 * country, then language only.
	 */
	protected static String getMapping(Object[][] p_map, Locale p_Locale)
	{
		String result = getString(p_map, p_Locale);

		if(result != null)
			return "f-"+result;
		else
			result =  getString(p_map, new Locale(p_Locale.getLanguage(), p_Locale.getCountry()));

		if(result != null)
			return  "r-"+result;
		else
			result = getString(p_map, new Locale(p_Locale.getLanguage(), ""));

		if(result != null)
			return  "l-"+result;
		else
			return null;
	}

	protected static String getString(Object[][] p_map, Locale p_key)
	{
		if(p_key != null)
			for(int i=0; i<p_map.length; i++)
				if(p_key.equals(p_map[i][0]))
					return (String) p_map[i][1];

		return null;
	}

	/**
	 * Prints the conversion of one locale to an iContext and back, in both lookup modes.
	 */
	private static void testRoundTrip(Locale loc)
	{
		System.out.println("Locale: " + loc);
		System.out.println(loc.getDisplayVariant());

		iContext ic = toIContext(loc);
		System.out.println("isJavaSupported()==" + JavaLocale.isJavaSupported(ic));
		System.out.println("Locale -> iContext: " + ic);
		System.out.println("iContext -> Locale (real):" + fromIContext(ic, true));
		System.out.println("iContext -> Locale (fake):" + fromIContext(ic, false));

		System.out.println("--------------------");
	}

	public static void main(String [] argv)
	{

		System.out.println("evil space monkeys");
		testRoundTrip(new Locale("zh", "TW", "WIN_Traditional"));
		testRoundTrip(new Locale("en", "US", "WIN_Traditional"));
		testRoundTrip(new Locale("es", "MX", "MonkeyChow_Chinchillas"));

		System.out.println("obsolete iw code");
		testRoundTrip(new Locale("iw", "IL"));

		System.out.println("obsolete iw code");
		testRoundTrip(new Locale("iw", ""));

		System.out.println("obsolete iw code with EURO variant");
		testRoundTrip(new Locale("iw", "IL", "EURO"));

		System.out.println("obsolete iw code with random variant");
		testRoundTrip(new Locale("iw", "IL", "XXX"));

		System.out.println("norvegian (wrong ISO 639 code)");
		testRoundTrip(new Locale("no", "NO", "NY"));

		System.out.println("norvegian (wrong ISO 639 code)");
		testRoundTrip(new Locale("no", "NO"));

		System.out.println("sh code is not valid");
		testRoundTrip(new Locale("sh", "YU"));

		System.out.println("Straight forward");
		testRoundTrip(new Locale("en", "US"));

		System.out.println("with currency but no direct java locale support");
		testRoundTrip(new Locale("en", "US", "USD"));

		System.out.println("with funky region code");
		testRoundTrip(new Locale("en", "CB"));

		System.out.println("with special EURO variant (locale is supported)");
		testRoundTrip(new Locale("de", "AT", EURO_VARIANT));

		System.out.println("with special EURO variant (locale is not supported)");
		testRoundTrip(new Locale("en", "US", EURO_VARIANT));

		System.out.println("using 3 letters codes");
		testRoundTrip(new Locale("eng", "USA"));

		System.out.println("language only");
		testRoundTrip(new Locale("fr", ""));

		Locale loc = new Locale("", "");
		System.out.println(loc.getLanguage() + "-"+loc.getCountry() + "-" + loc.getVariant());

		System.out.println("check static values");
		System.out.println(lookup("he", "", "", true).toString());
		System.out.println(lookup("he", "IL", "", true).toString());
		System.out.println(lookup("de", "AT", "", false).toString());
		System.out.println(lookup("", "", "", true).toString());
		Hashtable h = (Hashtable)supportedTree.get("he");

		System.out.println(( h == null ? "true" :"false") );

		Enumeration enumeration = supportedTree.keys();
		int count = 0;
		while ( enumeration.hasMoreElements() )
		{
			System.out.print(enumeration.nextElement() + " ");
			if (count++ > 15)
			{
				System.out.println(" ");
				count = 0;
			}
		}
		System.out.println( new Locale("he","IL").getLanguage());
		Locale l = new Locale("sh", "YU");
		System.out.println ( l.getISO3Language() );
		System.out.println ( l.getLanguage() );

      String[]test = JavaLocale.getAvailableIDs();
      for ( int i = 0; i < test.length; i++ )
        System.out.println(test[i] );
	}
}
