/*
 * Loads a list of valid four-character script codes from a resource bundle once, at class load,
 * and answers validity, normalization and display-name queries. isValid checks a code against the
 * loaded list. normalize only checks the code's shape through isStructureOkay and then recases it,
 * without consulting the list. Display names come from a separate bundle keyed by lowercase code,
 * and any lookup failure falls back to the code itself.
 */
package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;
import java.util.ResourceBundle;

public class iso15924 {
//******************************************************************************
//**					VARIABLES
//******************************************************************************
	static String [] ms_Codes;
//**************************************************************************


//******************************************************************************
//**					STATIC
//******************************************************************************
static {
	// If loading fails, the error is printed and ms_Codes stays null, but the class still finishes
	// loading.
	String sBundle="com.wm.g11n.util.data.iso15924";
	try	{
		ResourceBundle res = ResourceBundle.getBundle(sBundle);
		ms_Codes = (String [])res.getObject("validCodes");
	}
	catch(Exception e) {
		DEBUG.println("[GLN.001.0001C] Static resources cannot be loaded '"+sBundle+"'");
		e.printStackTrace();
	}
}


public static boolean isValid(String p_code) {
	if (p_code == null)
		return false;
	// The input is not recased before the lookup, so only the exact spelling in the list is
	// matched here.
	return ArrayUtils.contains(ms_Codes, p_code);
}


public static String normalize(String p_code) {

	if (p_code == null)
		return null;
	// A badly shaped code returns "" while null returns null, so callers can tell the two cases
	// apart.
	if (!isStructureOkay(p_code))
		return "";

	StringBuffer tmp = new StringBuffer();
	// Example: "LATN" becomes 'L' plus "atn", giving "Latn".
	tmp.append(Character.toUpperCase(p_code.charAt(0)));
	tmp.append(p_code.toLowerCase().substring(1));
	return tmp.toString();
}

/**
 * The shared array itself is returned, so a caller that writes into it changes what isValid
 * accepts.
 */
public static String []getAvailable() {
	return ms_Codes;
}


public static String getScriptDisplayName(String p_code) {
	return getScriptDisplayName(p_code, Locale.getDefault());
}

public static String getScriptDisplayName(String p_code, Locale p_loc) {
	if (p_code == null)
		return "";
	try {
		ResourceBundle res;
		res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.iso15924DisplayNames", p_loc); 
		// Keys are lowercase codes; a missing bundle or key lands in the catch and returns the
		// input unchanged.
		return res.getString(p_code.toLowerCase());
	} catch (Exception e) {
		return p_code;
	}
}

/**
 * Accepts exactly four characters: the first must be a letter, and every character must be a
 * letter or digit between '0' and 'z'. For example, "Latn" passes and "1abc" fails on its first
 * character.
 */
private static boolean isStructureOkay(String code) {

	if (code == null)
		return false;
	if (code.length() != 4)
		return false;
	CharacterIterator ci = new StringCharacterIterator(code);
	char c = ci.first();
	if (!Character.isLetter(c)) // only letters
		return false;
	while (c != CharacterIterator.DONE) {
		if (!Character.isLetterOrDigit(c)) // only letters or Digits
			return false;
		// This range check rejects non-ASCII letters that isLetterOrDigit accepts, such as 'é',
		// which sorts above 'z'.
		if (c > 'z' || c < '0')
			return false;
		c = ci.next();
	}
	return true;
}

/**
 * For each argument, prints whether it is in the list and then its normalized form.
 */
public static void main(String[] args)
{
	if (args.length == 0)
		return;
	for(int x = 0; x < args.length; x++) {
		if (isValid(args[x]))
			System.out.println(args[x]+" is valid.");
		else
			System.out.println(args[x]+" is not valid.");
		System.out.println(normalize(args[x]));
	}
}


}
