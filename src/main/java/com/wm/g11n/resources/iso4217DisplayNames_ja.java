/*
 * Supplies display names for ISO 4217 currency codes through the standard ListResourceBundle
 * mechanism. A static two-column table maps each three-letter code to a name string, and
 * getContents hands that table to the base class, which builds its key lookup from it.
 * ResourceBundle.getBundle can select this class for the Japanese locale by its _ja name suffix.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * Collection of the display names of the supported ISO 4217 currencies for the Japanese locale.
 *
 */
public class iso4217DisplayNames_ja extends ListResourceBundle {
  
  /**
   * Each row is a {key, value} pair with the currency code as key, so getString("JPY") returns
   * "Yen". A code absent here and from any parent bundle makes getString throw
   * MissingResourceException.
   */
  static final Object[][] contents = {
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
	{ "CRC", "Costa Rican Colon"},
	{ "CZK", "Czech Koruna"},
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
  
  
  
  /**
   * ListResourceBundle reads this table when it first needs a lookup and keeps the key map it
   * builds. Later lookups do not come back here.
   */
  protected Object[][] getContents() {
    return contents;
  }
  
  
}
