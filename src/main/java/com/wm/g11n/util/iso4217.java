/*
 * Holds the list of valid currency codes and a country-to-currency table, both loaded once from a
 * resource bundle. It answers existence, normalization, country lookup and display-name queries.
 * getCountryCurrency first checks the country with iso3166.exists, so it also relies on that
 * class's tables being loaded.
 */
package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.util.Locale;
import java.util.ResourceBundle;

public class iso4217 {


//******************************************************************************
//**					CLASS VARIABLES
//******************************************************************************
    static String [] ms_validCodes;
    /**
     * Queried by country code through ArrayUtils.getString in getCountryCurrency.
     */
    static String [][] ms_countryCurrencies;
//******************************************************************************
//**					STATIC
//******************************************************************************
static {
	String sBundle = "com.wm.g11n.util.data.iso4217";
	try	{
		ResourceBundle res = ResourceBundle.getBundle(sBundle);
		ms_validCodes = (String [])res.getObject("validCodes");
		ms_countryCurrencies = (String [][])res.getObject("countryCurrencies");
	}
	catch (Exception e)	{
		// A load failure is only logged, and both arrays stay null.
		DEBUG.println("[GLN.001.0001C] Cannot load static data: ''"+sBundle+"''", 
					10);
	}
}

public static String getCountryCurrency(String p_sCountry) {
	if (p_sCountry == null)
		return "";
	if (iso3166.exists(p_sCountry))
		return ArrayUtils.getString(ms_countryCurrencies, p_sCountry);
	return "";
}

public static boolean exists(String p_sCurrency) {
	if (p_sCurrency == null)
		return false;
	return ArrayUtils.contains(ms_validCodes, p_sCurrency);
}

public static String normalize(String p_sCurrency) {
	if (p_sCurrency == null)
		return null;
	// Upper-casing happens only after exists matches the input as given; unknown codes give null
	// rather than "".
	if (exists(p_sCurrency))
		return p_sCurrency.toUpperCase();
	return null;
}


public static String [] getAvailable() {
   return ms_validCodes;
}


public static String getDisplayName(String p_sCurrency) {
	return getDisplayName(p_sCurrency, Locale.getDefault());
}

public static String getDisplayName(String p_sCurrency, Locale p_loc) {
	if (p_sCurrency == null)
		return null;
	try {
		ResourceBundle res;
		res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.iso4217DisplayNames", p_loc); 
		// Display-name keys are upper-case codes; on any lookup failure the input is returned with
		// its original case.
		return res.getString(p_sCurrency.toUpperCase());
	} catch (Exception e){
	}
	return p_sCurrency;
}


public static boolean isCurrencyEuro(String id) {
	if (id == null)
		return false;
    // The comparison ignores case, so "eur" and "Eur" both count as the euro.
    return id.equalsIgnoreCase("EUR");

}

}
