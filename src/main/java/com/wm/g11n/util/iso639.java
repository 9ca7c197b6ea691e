/*
 * Resolves language codes using three tables from a resource bundle: three-letter codes,
 * two-letter codes, and deprecated codes paired with their replacements. normalize and getCode3
 * first replace a deprecated code with its successor, then map between the two forms through the
 * second column of the matching row. getDisplayName looks up a display-name bundle keyed by
 * getCode3's result and falls back to the JDK's language name.
 */
package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

public class iso639 {
//******************************************************************************
//**					VARIABLES
//******************************************************************************
	static String[][] ms_Code3;
	static String[][] ms_Code2;
	/**
	 * Each row pairs a deprecated code in column 0 with its replacement in column 1; both
	 * normalize and getCode3 read column 1 after a match.
	 */
	static String[][] ms_Deprecated;

//******************************************************************************
//**				STATIC
//******************************************************************************
static {
	try	{
		ResourceBundle res =  ResourceBundle.getBundle("com.wm.g11n.util.data.iso639");
		ms_Code3 = (String[][])res.getObject("codes_3");
		ms_Code2 = (String[][])res.getObject("codes_2");
		ms_Deprecated = (String[][])res.getObject("deprecationData");
	}
	catch (Exception e){
		DEBUG.println("The resource bundle for iso 639 was not loaded...");
	}
}




public static String normalize(String p_sLanguageCode) {

	String code = p_sLanguageCode;
	// The deprecated lookup uses the input exactly as given, before any recasing; the replacement
	// is then resolved further below.
	int tmp = ArrayUtils.getIndex(ms_Deprecated,p_sLanguageCode);
	if (tmp != -1)
		code = ms_Deprecated[tmp][1];
	
	// Only three-letter codes are mapped, and a non-empty second column is returned as stored.
	// Anything else is lower-cased, so "EN" becomes "en".
	if (code.length() == 3) {
		tmp = ArrayUtils.getIndex(ms_Code3,code);
		if (tmp != -1) {
			String res = ms_Code3[tmp][1];
			if (res.length()>0)
				return res;
		}
	}
	return code.toLowerCase();
}



public static String getCode(String p_sLanguageCode) {
	String code = normalize(p_sLanguageCode);
	// Checked after normalization, so a three-letter or deprecated input that leads to a
	// two-letter code returns that code; anything else returns "".
	if (ArrayUtils.contains(ms_Code2, code))
		return code;
	return "";
}

public static Iterator getAvailable() {
	TreeSet tmp = new TreeSet();
	// Each three-letter row contributes its counterpart when one is present, otherwise its own
	// code. The result therefore mixes two- and three-letter codes, sorted by the TreeSet, with
	// duplicates collapsed.
	for (int i = 0; i < ms_Code3.length; i++) {
		if (ms_Code3[i][1].length()>0)
			tmp.add(ms_Code3[i][1]);
		else 
			tmp.add(ms_Code3[i][0]);	
	}
	return tmp.iterator();
}

public static String getCode3(String p_sLanguageCode){

	// Unlike normalize, this method lower-cases before the deprecated lookup; a null input throws
	// on this line.
	String code = p_sLanguageCode.toLowerCase();
	int tmp;
	tmp = ArrayUtils.getIndex(ms_Deprecated,code);
	if (tmp != -1)
		code = ms_Deprecated[tmp][1];
	
	// A two-letter code missing from codes_2 returns "" immediately. A found one is replaced by
	// its column 1 value, which must still be in codes_3 to be returned.
	if (code.length() == 2) { // search the iso table
		tmp = ArrayUtils.getIndex(ms_Code2,code);
		if (tmp != -1)
			code = ms_Code2[tmp][1];
		else
			return "";
	}
	if (ArrayUtils.contains(ms_Code3, code)) // is code3 just return it
		return code;
	return "";
}

public static boolean exists(String p_sLanguageCode){
	if (p_sLanguageCode == null)
		return false;
	// Deprecated codes count as existing, and every lookup here is case-sensitive.
	if (ArrayUtils.contains(ms_Deprecated, p_sLanguageCode))
		return true;
	if (p_sLanguageCode.length() == 3)
		return ArrayUtils.contains(ms_Code3, p_sLanguageCode);
	else if (p_sLanguageCode.length() == 2)
		return ArrayUtils.contains(ms_Code2, p_sLanguageCode);
	return false;
}

public static String getJavaDisplayName(String p_sLanguageCode) {
	return getJavaDisplayName(p_sLanguageCode, Locale.getDefault());
}

public static String getJavaDisplayName(String p_sLanguageCode, Locale p_loc) {
	if (p_sLanguageCode == null)
		p_sLanguageCode = "";
	// A null locale becomes the root locale, and a null code has already become "".
	if (p_loc == null) p_loc = new Locale("", "");
	String tmp = normalize(p_sLanguageCode);
	if (tmp == null)
		tmp = "";
	Locale loc = new Locale(tmp, "");
	// getDisplayLanguage returns the code itself when the JDK has no name for it; getDisplayName
	// tests for exactly that echo.
	return loc.getDisplayLanguage(p_loc);
}


public static String getDisplayName(String langcode, Locale p_loc) {
	if ((langcode == null) || langcode.equals(""))
		return "";
	String rbData = null;
	String key;
	
	try {
		ResourceBundle res;
		res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.iso639DisplayNames", p_loc); 
		// try to get the right data out of the resource bundle
		Locale loc = res.getLocale();
		// Keying by getCode3 lets two-letter and deprecated inputs find the three-letter entry.
		key = getCode3(langcode);
		rbData = res.getString(key);
		// The bundle value is accepted when the bundle's language matches the request, or when the
		// bundle resolved to the base bundle and English was requested, so the base bundle is
		// treated as English.
		if (loc.getLanguage().equals(p_loc.getLanguage()) || 
			(loc.getLanguage().equals("") && (p_loc.getLanguage().equals("en"))))
			return rbData;
	} catch (Exception e) {
	}
		
	String javaData = getJavaDisplayName(langcode, p_loc);
	// The comparison is against normalize(langcode) because getJavaDisplayName builds its Locale
	// from that normalized code; an equal result means the JDK had no name.
	if ((javaData != null) && !javaData.equalsIgnoreCase(normalize(langcode)))
		return javaData;
	if ((rbData != null) && (rbData.length()>0))	
		return rbData;
	return javaData;

}

public static String getDisplayName(String langcode) {
	return getDisplayName(langcode, Locale.getDefault());
}


/**
 * Prints getCode3 results for sample inputs, including the mixed-case "sQi", which getCode3
 * lower-cases first.
 */
public static void main(String[] argv) {

	System.out.println(getCode3("ale"));
	System.out.println(getCode3("sqi"));
	System.out.println(getCode3("sq"));
	System.out.println(getCode3("slo"));
	System.out.println(getCode3("sQi"));
}

}
