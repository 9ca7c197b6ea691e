/*
 * Converts country codes between their two-letter and three-letter forms using two tables loaded
 * once from a resource bundle, and resolves localized country names. normalize maps a known
 * three-letter code to the second column of its codes_3 row when that column is non-empty, and
 * otherwise upper-cases the input. getCode and getCode3 both run normalize first and then check
 * the result against the tables. getDisplayName prefers a bundle entry in exactly the requested
 * language, then the JDK's country name, then any bundle entry.
 */
package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

public class iso3166 {
//******************************************************************************
//**				VARIABLES
//******************************************************************************
	static String [][]ms_Code3;
	/**
	 * Each row holds a code in column 0 and its counterpart in the other form in column 1; an
	 * empty column 1 means there is no counterpart, and normalize and getCode3 skip it.
	 */
	static String [][]ms_Code2;
	
	protected static final boolean debug = false;
//******************************************************************************
//**				STATIC
//******************************************************************************

static {
	try	{
		ResourceBundle res =
			ResourceBundle.getBundle("com.wm.g11n.util.data.iso3166", new Locale("", ""));
		ms_Code3 = (String[][])res.getObject("codes_3");
		ms_Code2 = (String[][])res.getObject("codes_2");	
	}
	catch(Exception e) {
		DEBUG.println("The resource bundle for iso 3166 was not loaded...");
	}
}



public static String normalize(String p_sCode) {
	// Null gives "" here, unlike iso15924.normalize, which returns null.
	if (p_sCode == null)
		return "";
	String code = p_sCode;
	
	// Only three-letter inputs are translated. A row with an empty second column, or a two-letter
	// input such as "de", comes back upper-cased, for example "DE".
	if (code.length() == 3) {
		int tmp = ArrayUtils.getIndex(ms_Code3,code.toUpperCase());
		if (tmp != -1) {
			String res = ms_Code3[tmp][1];
			if (res.length()>0)
				return res;
		}
	}
	return code.toUpperCase();
}

public static String getCode(String p_sCountryCode) {
	String code = normalize(p_sCountryCode);
	// Because normalize runs first, a three-letter input that has a two-letter counterpart yields
	// that counterpart; anything not in codes_2 yields "".
	if (ArrayUtils.contains(ms_Code2, code))
		return code;
	return "";
}

public static String getCode3(String p_sCountryCode) {

	String code = normalize(p_sCountryCode);
	// A two-letter code is translated through codes_2. If it is absent, or its row has an empty
	// second column, control falls through to the codes_3 membership check.
	if (code.length() == 2) { // search the iso tables
		int tmp = ArrayUtils.getIndex(ms_Code2, code);
		if (tmp != -1) {
			String res = ms_Code2[tmp][1];
			if (res.length()>0)
				return res;
		}
	}

	if (ArrayUtils.contains(ms_Code3, code)) // is code3 just return it
		return code;
	return "";
}


public static boolean exists(String p_sCountryCode) {
	if (p_sCountryCode == null)
		return false;

	// Unlike getCode, this method does no normalizing or recasing: the input is looked up exactly
	// as given, and only lengths 2 and 3 can succeed.
	switch (p_sCountryCode.length()) {
		case 2:
			return ArrayUtils.contains(ms_Code2, p_sCountryCode);
		case 3:
			return ArrayUtils.contains(ms_Code3, p_sCountryCode);
		default:
			return false;
	}
}



public static String getJavaDisplayName(String p_sCountryCode) {
	return getJavaDisplayName(p_sCountryCode, Locale.getDefault());
}

public static String getJavaDisplayName(String p_sCountryCode, Locale p_loc) {
	if ((p_sCountryCode == null) || p_sCountryCode.equals(""))
		return "";

	if (p_loc == null) p_loc = Locale.getDefault();

	String tmp = normalize(p_sCountryCode);
	if (tmp == null)
		return "";
	if (tmp.equals(""))
		return "";
	try {
		// The Locale gets an empty language and the normalized code as its country, so a
		// three-letter code that normalize left unchanged is passed through as is.
		Locale loc = new Locale("", tmp);
		return loc.getDisplayCountry(p_loc);
	}
	catch (Exception e){
		return "";
	}
}




//***********************************************************
//**  Return entry from resource bundle
//***********************************************************
public static String getDisplayName(String p_code, Locale p_loc) {
	if ((p_code == null) || p_code.equals(""))
		return "";
	String rbData = null;
	String key = normalize(p_code);

	try {
		ResourceBundle res;
		res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.iso3166DisplayNames", p_loc); 
		rbData = res.getString(key);
		Locale loc = res.getLocale();
		// The bundle value is returned at once only when the bundle resolved to the requested
		// language; otherwise it is kept for the fallback below.
		if (loc.getLanguage().equals(p_loc.getLanguage())) // found exact language
			return rbData;
	} catch (Exception e){
	}
		
	// Fallback order: the JDK name unless it merely echoes the key, then a non-empty bundle value
	// from a fallback language, and finally whatever the JDK returned.
	String javaData = getJavaDisplayName(key, p_loc);
	if ((javaData != null) && !javaData.equalsIgnoreCase(key)) // Java returns the code itself when it has no name for it
		return javaData;
	if ((rbData != null) && (rbData.length()>0))
		return rbData;
	return javaData; // return everything we know
}


/**
 * Column 0 of codes_2 goes into a TreeSet, so the codes come back sorted and without duplicates.
 */
public static Iterator getAvailable() {
	TreeSet tmp = new TreeSet();
	for (int i = 0; i < ms_Code2.length; i++)
		tmp.add(ms_Code2[i][0]);
	return tmp.iterator();
}





	public static void main(String[] args)
	{}
}
