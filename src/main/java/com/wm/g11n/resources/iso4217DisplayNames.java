/*
 * Resource bundle mapping three-letter ISO 4217 currency codes to English display names.
 * ListResourceBundle obtains the static table through getContents on first use and answers
 * getString lookups from it. Codes not listed, for example "XAU", make getString throw
 * MissingResourceException, so callers need a fallback such as showing the raw code.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * Base bundle with no locale suffix, so ResourceBundle.getBundle returns it when no
 * locale-specific variant exists.
 */
public class iso4217DisplayNames extends ListResourceBundle {
    /**
     * Passes the shared static array to ListResourceBundle, which caches its pairs after the first
     * lookup.
     */
    protected Object[][] getContents() { return contents; }
    
	/**
	 * Keys are uppercase, matching what java.util.Currency.getCurrencyCode returns, and lookups
	 * are case-sensitive, so "usd" misses while "USD" resolves to "US Dollar". Entries are kept in
	 * alphabetical order by code.
	 */
	static final Object[][] contents = {
			// LOCALIZE THIS

			{ "AED", "UAE Dirham" },
			{ "ALL", "Lek" },
			{ "ARS", "Argentine Peso" },
			{ "AUD", "Australian Dollar" },
			{ "BGN", "Bulgaria Leva" },
			{ "BHD", "Bahraini Dinar" },
			{ "BOB", "Boliviano" },
			{ "BRL", "Brazilian Real" },
			{ "BYR", "Belarus Rubles" },
			{ "CAD", "Candian Dollar" },
			{ "CHF", "Swiss Franc" },
			{ "CLP", "Chilean Peso" },
			{ "CNY", "Yuan Renminbi" },
			{ "COP", "Colombian Peso" },
			{ "CRC", "Costa Rican Colon" },
			{ "CZK", "Czech Koruna" },
			{ "DKK", "Danish Krone" },
			{ "DOP", "Dominican Peso" },
			{ "DZD", "Algerian Dinar" },
			{ "EEK", "Kroon" },
			{ "EGP", "Egyptian Pound" },
			{ "EUR", "Euro" },
			{ "GBP", "Pound Sterling" },
			{ "GTQ", "Quetzal" },
			{ "HKD", "Hong Kong Dollar" },
			{ "HNL", "Lempira" },
			{ "HRK", "Kuna" },
			{ "HUF", "Forint" },
			{ "ILS", "Shekel" },
			{ "INR", "Indian Rupee" },
			{ "IQD", "Iraqi Dinar" },
			{ "ISK", "Iceland Krona" },
			{ "JOD", "Jordanian Dinar" },
			{ "JPY", "Yen" },
			{ "KRW", "Won" },
			{ "KWD", "Kuwaiti Dinar" },
			{ "LBP", "Lebanese Pound" },
			{ "LTL", "Lithuanian Litas" },
			{ "LVL", "Latvian Lats" },
			{ "LYD", "Libyan Dinar" },
			{ "MAD", "Moroccan Dirham" },
			{ "MKD", "Denar" },
			{ "MXN", "Mexican Nuevo Peso" },
			{ "NIO", "Cordoba Oro" },
			{ "NOK", "Norwegian Krone" },
			{ "NZD", "New Zealand Dollar" },
			{ "OMR", "Rial Omani" },
			{ "PAB", "Balboa" },
			{ "PEN", "Nuevo Sol" },
			{ "PLN", "Zloty" },
			{ "PYG", "Guarani" },
			{ "QAR", "Qatari Rial" },
			{ "ROL", "Leu" },
			{ "RUR", "Russian Ruble" },
			{ "SAR", "Saudi Riyal" },
			{ "SDD", "Sudanese Dinar" },
			{ "SEK", "Swedish Krona" },
			{ "SIT", "Tolar" },
			{ "SKK", "Slovak Koruna" },
			{ "SVC", "El Salvador Colon" },
			{ "SYP", "Syrian Pound" },
			{ "THB", "Baht" },
			{ "TND", "Tunisian Dollar" },
			{ "TRL", "Turkish Lira" },
			{ "TWD", "New Taiwan Dollar" },
			{ "UAH", "Ukranian Hrivnas" },
			{ "USD", "US Dollar" },
			{ "UYU", "Peso Uruguayo" },
			{ "VEB", "Bolivar" },
			{ "YER", "Yemeni Rial" },
			{ "YUM", "New Dinar" },
			{ "ZAR", "Rand" }
	};
}
