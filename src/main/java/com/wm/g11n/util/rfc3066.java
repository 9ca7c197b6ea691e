package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Converts between tag strings and iContext; the IANA name list is loaded once from a bundle.
 */
public class rfc3066 {
	protected static String[] ms_IanaNames;
	static {
		String sBundle = "com.wm.g11n.util.data.ianaNames";
		try	{
			ResourceBundle res = ResourceBundle.getBundle("com.wm.g11n.util.data.ianaNames");
			ms_IanaNames = (String[])res.getObject("validCodes");
		}
		catch (Exception e)	{
			DEBUG.println("The resource bundle "+sBundle+" could not be loaded");
		}
	}




//-----------------------------------------------------------------------------
//-				 	Maps
//	    values
//-----------------------------------------------------------------------------

public static iContext toIContext(String rfc3066){  
		iContext result = new iContext(); // create a new one
		
		DEBUG.println("rfc3066: start toIContext", 10);

		if (rfc3066 == null) {
			DEBUG.println("rfc3066 is null", 10);
			return result;
		}

		// trim it
		rfc3066 = rfc3066.trim();
		// An empty string sets the language to "" so the result differs from the one returned for
		// null.
		if (rfc3066.length() == 0) {
			result.setLanguage("");
			return result;
		}
		
		String prefix = null;
		// trim off "X-" or "i-" part
		if (rfc3066.toLowerCase().startsWith("i-") 
			|| rfc3066.toLowerCase().startsWith("x-")) {
			DEBUG.println("rfc3066: trimming prefix from "+rfc3066, 10);
			// The prefix is cut off before splitting so its hyphen doesn't make a token of its
			// own, and it is put back on the language token below.
			prefix = rfc3066.substring(0,2); // save it away for when we make the language
			rfc3066 = rfc3066.substring(2);
		}

		StringTokenizer stk = new StringTokenizer(rfc3066, "-_");
		int tokenCount = stk.countTokens();
		Vector v = new Vector();
		String token;
		 // this could be done in one step, but on clarity.
//-----------------------------------------------------------------------------
// ...And then put each of the parts into the proper place
//-----------------------------------------------------------------------------
		while (stk.hasMoreTokens())
			v.add(stk.nextToken());

		for ( Enumeration e = v.elements(); e.hasMoreElements(); ) {
			token = (String) e.nextElement();
			// process each item
			if (result.isLanguageSet() == false) {
				// there's no way to predict what language tags may look
				// like, so stick the prefix on at this late stage
				if (prefix != null)
					token = prefix + token;
				// might be a known language
				result.setLanguage(token);
				DEBUG.println("rfc3066: setting lang "+token, 10);					
				continue;
			}
			if (result.isScriptSet() == false && token.length() == 4) {
				// "EURO" in the script position sets the currency but doesn't continue, so it also
				// reaches the variant step and sets the currency again.
				if (token.equalsIgnoreCase("EURO") == true) {
					// liberal acceptance of Euro currency
					DEBUG.println("rfc3066: script hack for Euro", 10);
					result.setCurrency("EUR");
					// might be a Region AND/OR Language
				} else if (iso15924.isValid(token)) {
					result.setScript(iso15924.normalize(token));
					DEBUG.println("rfc3066: setting script "+token, 10);
					continue;
				}
			}
			// Length is checked before the table lookup; e.g. "sgn-BE-fr" gives language sgn,
			// region BE, variant fr.
			if (result.isRegionSet() == false 
				&& (token.length() == 2 || token.length() == 3)
				&& iso3166.exists(token)) {
				result.setRegion(token);
				DEBUG.println("rfc3066: setting region "+token, 10);					
				continue;
			}
			if (result.isVariantSet() == false) {
				if (token.equalsIgnoreCase("EURO")
					|| token.equalsIgnoreCase("EUR")) {
					result.setCurrency("EUR");
					DEBUG.println("rfc3066: \u20ac", 10);					
				}
				else {
					result.setVariant(token);
					DEBUG.println("rfc3066: setting variant "+token, 10);					
				}
				continue;
			}
			DEBUG.println("rfc3066: ignoring token "+token, 10);
		}
		return result;
	}


public static boolean isValid(String input) {
	return true;
}

public static String fromIContext(iContext p_ic){
	return fromIContext(p_ic, false);
}

/**
 * Builds language[-Script][-REGION][-variant]; "EURO" is appended only when there is no variant
 * and requireValid is false.
 */
public static String fromIContext(iContext p_ic, boolean requireValid){
	
	 // create a new one
	StringBuffer result = new StringBuffer();

	// special hack for the abstract type instances.
	if (p_ic.isAbstract()) {
		// Neutral and user-default contexts give ""; the server default is replaced by a context
		// built from the JVM default locale.
		if (p_ic.isNeutral()) {
			return "";
		}
		else if (p_ic.isServerDefault()) {
			p_ic = new iContext(Locale.getDefault());
		}
		else if (p_ic.isUserDefault()) {
			return "";
		}
	}
	// the language tag
	if (p_ic.isLanguageSet() == false) {
		return "";
	}
	// normalizePrimaryTag returns "" for unusable languages, and the later parts are still
	// appended after it.
	result.append(normalizePrimaryTag(p_ic.getLanguage()));
	DEBUG.println("rfc3066: fromIContext: lang="+result.toString(), 10);
	
	if (result == null) 
		return "";
	// script code
	if (p_ic.isScriptSet()) {
		// Invalid scripts and unknown regions are dropped silently rather than failing the whole
		// tag.
		if (iso15924.isValid(p_ic.getScript())) {
			result.append('-').append(iso15924.normalize(p_ic.getScript()));
		}
	}

	// geographic region or country
	if (p_ic.isRegionSet()) {
		if (iso3166.exists(p_ic.getRegion())) {
			result.append('-').append(iso3166.normalize(p_ic.getRegion()));
		}
	}
	
	// variant code
	if (p_ic.isVariantSet()) {
		String variant = normalizeSubtag(p_ic.getVariant());
		if (variant != null) {
			result.append('-').append(variant);
		}
	}
	
	// currency variant
	else if (p_ic.isCurrencyEuro()) {
		if (requireValid == false) {
			result.append('-').append("EURO");
		}

	}
	return result.toString();
}

// normalize a value to be a rfc3066 tag.
// we know that it might be from iso639, or might not
// we know that it (probably) won't be any kind of iana name.
public static String normalizePrimaryTag(String p_languageCode) {
	// check to see if the language is already a rfc3066 name
	// e.g. this WON'T be true if it's "romansch".
	if (p_languageCode == null) {
		return "";
	}

	// iso639.normalize lowercases, so the checks below see lowercase text.
	String result = iso639.normalize(p_languageCode);
	// check the result to see if it's starts with i- or x-
	if (result.startsWith("i-") || result.startsWith("x-")) {
		// peel the prefix off
		result = result.substring(2);
	}

	if (iso639.exists(result)) {
		return result; // it's a legal name.  return it.
	}
	// it might be a "real" iana language name (e.g., klingon)
	if (ArrayUtils.contains(ms_IanaNames, "i-"+result)) {
		return "i-"+result;
	}

	if (ArrayUtils.contains(ms_IanaNames, result)) {
		return result;
	}

	// if valid, prepend an X-
	if (internal_validate(result) == false) {
		return "";
	}

	// valid but gobbeldy-gook
	return "x-"+result;
}
// just check the dumb syntax stuff
private static boolean internal_validate(String input) {

	if (input == null) {
		return false;
	}

	if (input.length() < 2) {
		return false;
	}

	// Length is tested before the prefix is removed, so "x-a" passes the minimum while "a" fails.
	if (input.startsWith("i-") || input.startsWith("x-")) {
		input = input.substring(2);
	}

	if (input.length() > 8) {
		return false;
	}

	for (int i = 0; i < input.length(); i++) {
		// lowercase only please		
		if ( input.charAt(i) < 'a' || input.charAt(i) > 'z') {
			DEBUG.println("rfc3066: internal_validate: false "+input.charAt(i), 10);
			return false;
		}
	}
	return true;
}



// tells if this language code is an out of spec language code
// from the IANA file.
public static boolean isIanaSpecial(String code) {
	if (code == null)
		return false;
	if (code.equals(""))
		return false;
	return ArrayUtils.contains(ms_IanaNames, code);
}




//---------------------------------------------------
//			SUBTAGS
//---------------------------------------------------

public static String normalizeSubtag(String p_Tag) {
	// check for the following :
	// max length is 8 characters
	// characters must be [a-z] or [0-9]
	// non-0 length is required
	if (p_Tag == null) return null;
	if ((p_Tag.length() < 1) || (p_Tag.length() > 8)) return null;
	char c;
	for (int i = 0; i < p_Tag.length(); i++) {
		c = p_Tag.charAt(i);
		if (!Character.isLetterOrDigit(c)) // only letters or Digits
			return null;
		if (c > 'z' || c < '0')
			return null;
	}
	return p_Tag;
}



	private static void testRoundTrip(String p_tag) {
		System.out.println("Tag: "+p_tag);
		iContext ic = rfc3066.toIContext(p_tag);
		System.out.println("rfc3066 -> iContext: "+ic);
		System.out.println("iContext -> rfc3066: "+rfc3066.fromIContext(ic));
		System.out.println("--------------------");
	}
	
	public static void main(String argv[]) {
		System.out.println("Straight forward");
		testRoundTrip("en-US");		
		System.out.println("test iana name");
		testRoundTrip("i-klingon");		
		System.out.println("test weird name");
		testRoundTrip("x-klingonx");		
		System.out.println("with a variant");
		testRoundTrip("en-scouse");
		System.out.println("3 parts");
		testRoundTrip("sgn-BE-fr");

		System.out.println(normalizePrimaryTag("klingon"));
		System.out.println(normalizePrimaryTag("i-klingon"));
		System.out.println(normalizePrimaryTag("userdef"));
		System.out.println(normalizePrimaryTag("x-userdef"));
		System.out.println(normalizePrimaryTag("en"));
		System.out.println(normalizePrimaryTag("fartooolong"));
	}
}
