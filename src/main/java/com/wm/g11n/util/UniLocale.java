package com.wm.g11n.util;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Class UniLocale supports universal locale paradigm for locale programming<br>
 * 
 * This class is neither Thread-safe nor Immutable
 * 
 * <p/>
 * <b>Classes UniLocale and Locale:</b><br>
 * Class UniLocale supports more complex structure than class Locale.<br>
 * Each instance of UniLocale instance is a tree of locale elements, while
 * Locale has a flat structure. Thus, any instance of Locale uniquely
 * represents any tree of locale elements of UniLocale, but any one UniLocale
 * instance with a branched structure can map to more than one Locale instance.
 */
public class UniLocale {
	
	protected static final boolean debug = true;

	/** @variable PRIORITY_LANG_REG define <code>priority_type</code> value*/
	public final static int PRIORITY_LANG_REG = 1;
	/** @variable PRIORITY_REG_LANG define <code>priority_type</code> value*/
	public final static int PRIORITY_REG_LANG = 2;


	/** @variable TYPE_RFC3066 define <code>string_type</code> value*/
	public final static int TYPE_RFC3066 = 1;
	/** @variable TYPE_HTTP_ACCEPTLANGUAGE define <code>string_type</code> value*/
	public final static int TYPE_HTTP_ACCEPTLANGUAGE = 2;
	/** @variable TYPE_URNULOCALE define <code>string_type</code> value*/
	public final static int TYPE_URNULOCALE = 3;

	
	/**
	 * @variable DELIMITER separates locale elements (name-value pairs)
	 * in a urn string
	 * @example
	 * DELIMITER =":"<br>
	 * <i>"urn:ulocale:pub:lang=en:region=us"</i>
	 */
	public final static String DELIMITER = ":";

	/**
	 * @variable HIERARCHY_DELIMITER separates the hierarchical values of
	 * one locale element
	 * @example
	 * HIERARCHY_DELIMITER ="."<br>
	 * <i>"region=us.ca"</i>
	 * 
	 */
	public final static String HIERARCHY_DELIMITER = ".";

	/**
	 * @variable LANG_ELEMENT_ID primary element id for name-value locale
	 * notation.
	 */
	public final static String LANG_ELEMENT_ID = "lang";

	/**
	 * @variable REGION_ELEMENT_ID primary element id for name-value locale
	 * notation.
	 */
	public final static String REGION_ELEMENT_ID = "region";

	protected static final int LOW = 1;
	protected static final int MEDIUM = 2;
	protected static final int HIGH = 3;
	protected static final int ESSENTIAL = 4;
	protected static final int SKIP = 5;

	protected String m_sVendor = "";
	protected HashMap m_Elements = new HashMap();
	protected ArrayList m_Order = new ArrayList();

	/**
	 * Constructs unspecified locale.
	 */
	public UniLocale() {
	}

	/**
	 * Constructs <i>UniLocale</i> object from external string representation
	 * 
	 * @param p_sLocaleString
	 *            external representation of locale
	 * @param p_iType
	 *            string type constant one of {@link UniLocale#TYPE_RFC3066},
	 *            {@link UniLocale#TYPE_URNULOCALE}, {@link UniLocale#TYPE_HTTP_ACCEPTLANGUAGE}
	 */
	public UniLocale(String p_sLocaleString, int p_iType) throws ParseException {
		if (p_iType == TYPE_URNULOCALE) {
			parseUrnLocale(p_sLocaleString);
		}
		if (p_iType == TYPE_HTTP_ACCEPTLANGUAGE) {
			parseHttpAcceptLang(p_sLocaleString);
		}
		if (p_iType == TYPE_RFC3066) {
			parseRFC3066(p_sLocaleString);
		}
	}

	/**
	 * Constructs UniLocale that encapsulates info from p_Locale
	 * 
	 */
	public UniLocale(Locale p_Locale) {
		add(p_Locale);
	}

	/**
	 * Constructs a copy of UniLocale object
	 * 
	 * @param p_Locale
	 *            source UniLocale object
	 */
	public UniLocale(UniLocale p_Locale) {
		add(p_Locale);
	}

	/**
	 * Adds locale elements (lang:region:variant) from Locale object
	 * @param p_Locale	source locale object
	 */
	public void add(Locale p_Locale) {
		addLanguage(p_Locale.getLanguage());
		addRegion(p_Locale.getCountry());
		addItem("variant", p_Locale.getVariant());
	}

	/**
	 * Adds locale elements from another UniLocale object
	 * @param p_UniLocale	source UniLocale object
	 */
	public void add(UniLocale p_UniLocale) {
		// Items pass through addItem, so duplicates already present in this locale are skipped.
		Set keyset = p_UniLocale.m_Elements.keySet();
		Iterator iter = keyset.iterator();
		while (iter.hasNext()) { 
			String key = (String)iter.next();
			List list = (List)p_UniLocale.m_Elements.get(key);
			for (int i=0;i<list.size();i++)
				this.addItem(key, (String)list.get(i));
		}
	}

	/**
	 * compare two instances of UniLocale
	 * 
	 * @return true if element order and all elements are equivalent
	 */
	public boolean equals(UniLocale p_Unilocale) {
		// This overloads rather than overrides Object.equals, so collections and other
		// equals(Object) callers do not use it.
		if (p_Unilocale == null)
			return false;
		// Element order counts: the same elements added in a different order compare unequal.
		if (!this.m_Order.equals(p_Unilocale.m_Order)) return false;
		return m_Elements.equals(p_Unilocale.m_Elements);
	}

	/**
	 * compare two instances of UniLocale, ignore vendor
	 * 
	 * @return true if all elements are equivalent
	 */
	public boolean equalsNoVendor(UniLocale p_Unilocale) {
		if (p_Unilocale == null)
			return false;
		if (!m_Order.equals(p_Unilocale.m_Order)) return false;
		return m_Elements.equals(p_Unilocale.m_Elements);
	}

	/**
	 * parses rfc3066 standard to get language and region
	 * @param p_String	the rfc3066 string to be parsed
	 * @exception
	 *			ParseException 
	 */
	private void parseRFC3066(String p_String) throws ParseException {
		String lang, region;
		// Only a string with exactly one hyphen adds anything; "en" or "zh-hant-tw" leaves the
		// locale empty apart from what normalize adds.
		if ((p_String.indexOf('-') != -1) && (p_String.indexOf('-') == p_String.lastIndexOf('-'))) {
			lang = p_String.substring(0, p_String.indexOf('-'));
			region = p_String.substring(p_String.indexOf('-') + 1);
			addLanguage(lang.trim());
			// Language is added before region, so in m_Order language comes first for strings parsed
			// this way.
			addRegion(region.trim());
		}
		normalize();
	}

	/**
	 * parses the Accept-Language string to get language and region
 	 *						Although the syntax allows for any number (including
     *                      zero) of q-values and extension fields separated by
     *                      semicolons after each language-tag, only the language-tag
     *                      itself is significant for language-only matching.
	 * @param p_String	the Accept-Language string to be parsed
	 * @exception
	 *			ParseException 
	 */

	private void parseHttpAcceptLang(String p_String) throws ParseException{
		String lang;
		StringTokenizer mySt = new StringTokenizer(p_String, ",");
		while (mySt.hasMoreTokens()) {
			lang = mySt.nextToken();
			if (lang.indexOf(";") != -1) {
				lang = lang.substring(0, lang.indexOf(";"));
			}
			addLanguage(lang.trim());
		}
		normalize();
	}

	
	/**
	 * parses urnulocale string to get all available parameters
	 * 
	 * @param p_String	the ulocale to be parsed
	 * @exception
	 *			ParseException 
	 */
	private void parseUrnLocale(String p_String) throws ParseException{
		// Lowercasing with a fixed English locale keeps case mapping the same whatever the default
		// locale is, as the Turkish dotless i rule would otherwise change "lang".
		StringTokenizer mySt = new StringTokenizer(p_String.toLowerCase(new Locale("en", "US")), ":");
		String tok;
		int offset = 0, x = 0;

		while (mySt.hasMoreTokens()) {
			tok = (String) mySt.nextElement();
			// Token positions are fixed: "urn", "ulocale", vendor, the lang field, the region
			// field, then any number of further fields.
			switch (x) {
				case 0 :{
						if (!tok.equalsIgnoreCase("urn"))
							throw new ParseException("0 " + p_String, offset);
						break;
					}
				case 1 :{
						if (!tok.equalsIgnoreCase("ulocale"))
							throw new ParseException("1 " + p_String, offset);
						break;
					}
				case 2 :{
						m_sVendor = tok.trim();
						break;
					}
				case 3 :{
						if (!tok.startsWith(LANG_ELEMENT_ID))
							throw new ParseException("3 " + p_String, offset);
						else
							parseField(tok, offset);
						break;
					}
				case 4 :{
						if (!tok.startsWith(REGION_ELEMENT_ID))
							throw new ParseException("4 " + p_String, offset);
						else
							parseField(tok, offset);
						break;
					}
				default :{
						parseField(tok, offset);
						break;
					}
			}
			// offset tracks the character position of the next token for ParseException, counting
			// one for each ":" delimiter.
			offset += (tok.length() + 1);
			x++;
		}
		normalize();
	}

	/**
	 * splits language items such as "en-us" into language "en" and region "us"
	 */
	private void normalize() {
		String lang, region, item;
		List langList = (List) m_Elements.get(LANG_ELEMENT_ID);

		if (langList == null)
			return;
		// Walks backwards so that inserting the bare language at i + 1 never shifts an entry not
		// yet visited. Example: "en-us" adds region "us" and inserts "en" right after it.
		for (int i = langList.size() - 1; i >= 0; i--) {
			item = (String) langList.get(i);
			// Only items with exactly one hyphen are split; "zh-hant-tw" is kept as one item.
			if ((item.indexOf('-') != -1) && (item.indexOf('-') == item.lastIndexOf('-'))) {
				lang = item.substring(0, item.indexOf('-'));
				region = item.substring(item.indexOf('-') + 1);
				addRegion(region);
				if (langList.contains(lang) == false)
					langList.add(i + 1, lang);
			}
		}
	}

	private void parseField(String p_sField, int offset) throws ParseException {
		String id, value;
		ArrayList stack = new ArrayList();
		StringTokenizer mySt;
		if ((p_sField.length() <= 0) || (p_sField.indexOf('=') <= 0) || (p_sField.indexOf('=') >= p_sField.length()))
			throw new ParseException(p_sField, offset);
		id = p_sField.substring(0, p_sField.indexOf('='));
		value = p_sField.substring(p_sField.indexOf('=') + 1);
		// split the value on dots and add
		// items in them in a reverse order
		mySt = new StringTokenizer(value, ".");
		// Inserting each token at index 0 reverses the dotted value, so "region=us.ca" adds "ca"
		// before "us".
		while (mySt.hasMoreTokens())
			stack.add(0, mySt.nextToken().trim());
		for (int i = 0;i < stack.size();i++)
			addItem(id, (String) stack.get(i));
	}

	private Locale makeLocale(String p_sItem1, String p_sItem2, int p_iOrder) {
		if (p_iOrder == PRIORITY_LANG_REG)
			return new Locale(p_sItem1, p_sItem2);
		else if (p_iOrder == PRIORITY_REG_LANG) {
			return new Locale(p_sItem2, p_sItem1);
		}
		// Any other order value gives a null entry.
		return null;
	}

	/**
	 * Converts UniLocale object to the flat list of java Locales objects
	 * @param p_iOrder specifies element order for conversion. Could be either PRIORITY_LANG_REG (language before region)
	 * or PRIORITY_REG_LANG (region before language)
	 * @param p_bDropable if true, each Locale built from a single first-priority item directly follows
	 * its combinations; otherwise such Locales are appended after all combinations
	 * @return	list of Locale objects that represent the same tree with the depth=2
	 */
	public List toLocales(int p_iOrder, boolean p_bDropable) {
		List Result, ListP1, ListP2;
		Iterator ite1, ite2;

		// Any value other than PRIORITY_LANG_REG is treated as region first.
		if (p_iOrder == PRIORITY_LANG_REG) {
			ListP1 = (List) m_Elements.get(LANG_ELEMENT_ID);
			ListP2 = (List) m_Elements.get(REGION_ELEMENT_ID);
		}
		else {
			ListP1 = (List) m_Elements.get(REGION_ELEMENT_ID);
			ListP2 = (List) m_Elements.get(LANG_ELEMENT_ID);
		};
		Result = new ArrayList();
		// A missing lang or region list is treated as empty.
		if (ListP1 == null)
			ListP1 = new ArrayList();
		if (ListP2 == null)
			ListP2 = new ArrayList();
		ite1 = ListP1.iterator();
		while (ite1.hasNext()) {
			ite2 = ListP2.iterator();
			String item = (String) ite1.next();
			while (ite2.hasNext())
				Result.add(makeLocale(item, (String) ite2.next(), p_iOrder));
			if (p_bDropable)
				Result.add(makeLocale(item, "", p_iOrder));
		}
		if (!p_bDropable) {
			ite1 = ListP1.iterator();
			while (ite1.hasNext())
				Result.add(makeLocale((String) ite1.next(), "", p_iOrder));
		}
		// Locales built from a second-priority item alone always come last, before variant
		// expansion.
		ite2 = ListP2.iterator();
		while (ite2.hasNext())
			Result.add(makeLocale("", (String) ite2.next(), p_iOrder));
		if (this.m_Elements.containsKey("variant")) {
			// Each locale is replaced in place by one Locale per variant followed by the plain
			// one. The iterator resumes after the inserted items, so the new entries are not
			// expanded again.
			ListIterator it = Result.listIterator();
			while (it.hasNext()) {
				Locale loc = (Locale) it.next();
				it.remove();
				Iterator valuesIter = ((List) m_Elements.get("variant")).iterator();
				while (valuesIter.hasNext())
					it.add(new Locale(loc.getLanguage(), loc.getCountry(), (String) valuesIter.next()));
				it.add(loc);
			}
		}
		return Result;
	}

	/**
	 * add new item to language element list
	 * 
	 * @param p_sLanguage	language name
	 * @return false if exist (no exception here)
	 */
	public boolean addLanguage(String p_sLanguage) {
		return addItem(LANG_ELEMENT_ID, p_sLanguage);
	}

	/**
	 * add new item to region element list
	 * 
	 * @param p_sRegion	region name
	 * @return false if exist (no exception here)
	 */
	public boolean addRegion(String p_sRegion) {
		return addItem(REGION_ELEMENT_ID, p_sRegion);
	}

	/**
	 * add new item to the list of the specified element
	 * 
	 * @param p_ElementID	to be added element name
	 * @param p_sItem	new item
	 * @return false if the item exist (no exception)
	 */
	public boolean addItem(String p_ElementID, String p_sItem) {
		// Null or empty items are dropped, so an empty country or variant from a Locale adds no
		// element.
		if (p_sItem == null || p_sItem.length() == 0)
			return false;
		// Ids and items are trimmed and lowercased with a fixed English locale, so lookups and
		// duplicate checks ignore case.
		String id = p_ElementID.trim().toLowerCase(new Locale("en", "US"));
		String item = p_sItem.trim().toLowerCase(new Locale("en", "US"));
		List myList = (List) m_Elements.get(id);
		// The id is recorded in m_Order the first time it is seen; m_Order keeps insertion order
		// and drives toString and equals.
		if (m_Order.contains(id) == false)
			m_Order.add(id);
		if (myList == null) {
			myList = new ArrayList();
			myList.add(item);
			m_Elements.put(id, myList);
			return true;
		}
		if (myList.contains(item))
			return false;
		else {
			myList.add(item);
			return true;
		}
	}

	/**
	 * @return String representation of the UniLocale object
	 */

	@Override
	public String toString() {
		String UrnString = "urn:ulocale:";

		// An empty vendor is written as "pub", so a default locale still has a vendor token at
		// position 2 when parsed again.
		UrnString += m_sVendor.length() > 0 ? m_sVendor : "pub";
		Iterator ite1 = m_Order.iterator();
		while (ite1.hasNext()) {
			String key = (String) ite1.next();
			List list = (List) m_Elements.get(key);
			UrnString += ":" + key + "=";

			Iterator ite2 = list.iterator();
			String value = "";
			// Values are joined in reverse, undoing the reversal done by parseField; items
			// "ca","us" print as "us.ca", so the string parses back to the same lists.
			while (ite2.hasNext())
				value = ((String) ite2.next()) + (value.length() > 0 ? "." : "") + value;

			UrnString += value;
		}
		return UrnString;
	}

	/**
	 * Returns Resource Bundle loaded for the UniLocale object.
	 * @param p_sBundleName	bundle name that contains only localization
	 * @return bundle for the best of possible locale matches
	 * @exception
	 *			throws MissingResourceException and NullPointerException 
	 * if bundle with a specified name is not found for all locale
	 * possibilities.
	 */
	public ResourceBundle getBundle(String p_sBundleName)
		throws MissingResourceException, NullPointerException {
		ResourceBundle res;
		Iterator ite1;

		// Region-first order with bare items appended tries every region and language pair before
		// region-only or language-only Locales.
		List myLocList = toLocales(PRIORITY_REG_LANG, false);
		ite1 = myLocList.iterator();
		while (ite1.hasNext()) {
			//try every Locale possibility to find the most relevant bundle
			Locale myLoc = (Locale) ite1.next();
			res = wmResourceBundleLoader.getBundle(p_sBundleName, myLoc);
			// Only a bundle whose locale equals the requested one is
			// accepted, since the loader may fall back to a bundle
			// of another locale in the chain
			if (myLoc.equals(res.getLocale()))
				return res;
		}
		// Reached only when no Locale in the list gets a bundle of exactly its own locale; the
		// default locale's lookup is used instead.
		return ResourceBundle.getBundle(p_sBundleName);
	}

	/**
	 * Returns number format locale that corresponds to the UniLocale object.
	 * @return corresponding number format Locale or null if not found.
	 */
	public Locale getBestNumberFormatLocale()
		throws MissingResourceException, NullPointerException {
		Locale[] locales;
		Iterator ite1;

		List myLocList = toLocales(PRIORITY_REG_LANG, false);
		// Only an exact Locale match counts; the first Locale in region-first order that the
		// platform lists wins.
		locales = NumberFormat.getAvailableLocales();
		ite1 = myLocList.iterator();
		while (ite1.hasNext()) {
			Locale myLoc = (Locale) ite1.next();
			for (int i = 0; i < locales.length; i++)
				if (myLoc.equals(locales[i]))
					return locales[i];
		}
		return null;
	}

	/**
	 * Returns date format locale that corresponds to the UniLocale object.
	 * @return corresponding date format Locale or null if not found.
	 */
	public Locale getBestDateFormatLocale() throws MissingResourceException, NullPointerException {
		Locale[] locales;
		Iterator ite1;

		List myLocList = toLocales(PRIORITY_REG_LANG, false);
		locales = DateFormat.getAvailableLocales();
		ite1 = myLocList.iterator();
		while (ite1.hasNext()) {
			Locale myLoc = (Locale) ite1.next();
			for (int i = 0; i < locales.length; i++)
				if (myLoc.equals(locales[i]))
					return locales[i];
		}
		return null;
	}

	/**
	 * Moves elements in the UniLocales list to the order corresponding to 
	 * the priority list
	 * @param list is a list of UniLocales
	 * @param settings is a List providing priority and importance parameters
	 * @see ElementImportance
	 */
	protected void reorder(List list, List settings) {
		List highList = new ArrayList();
		Iterator iterator = settings.iterator();
		ElementImportance elImp;
		while (iterator.hasNext()) {
			elImp = (ElementImportance) iterator.next();
			if (elImp.m_iImportance == HIGH)
				highList.add(elImp.m_sID);
		}
		// HIGH elements are handled from last to first, so the first listed HIGH element is
		// applied last and decides the final order.
		for (int i = highList.size() - 1; i >= 0; i--) {
			Object value;
			UniLocale ul;
			int j;
			String elementID = (String) highList.get(i);
			//all elements after NullIndex has elementID==null
			int NullIndex = -1;
			// Walks the list from the end; NullIndex records the position of the last entry
			// that has the element, and entries found before it without the
			// element are moved right after it.
			for (j = list.size(); j > 0; j--) {
				ul = (UniLocale) list.get(j - 1);
				value = ul.m_Elements.get(elementID);
				if (value != null && NullIndex == -1)
					NullIndex = j - 1;
				if (value == null && NullIndex != -1) {
					list.remove(j - 1);
					list.add(NullIndex, ul);
					NullIndex--;
				}
			}
		}
	}

	/**
	 * Changes the order of Elements inside each UniLocale according to the primary UniLocale
	 * @param list list of locales that has to be reordered. 
	 */
	protected void preserveElementOrder(List list) {
		int i, j;
		for (j = list.size(); j > 0; j--) {
			UniLocale ul = (UniLocale) list.get(j - 1);
			ArrayList order = new ArrayList();
			for (i = 0; i < this.m_Order.size(); i++) {
				if (ul.m_Order.contains(this.m_Order.get(i)))
					order.add(this.m_Order.get(i));
			}
			// Each entry's element order is set to this locale's order, so its elements print in that
			// order; matching compares the elements alone.
			ul.m_Order = order;
		}
	}

	/**
	 * Deletes from the list entries that have no element other than
	 * elements of low importance
	 */
	protected void validate(List list, List settings) {
		List lowList = new ArrayList();
		boolean isOK;
		String elementIDInLocale;
		UniLocale uniloc;
		Iterator keyiter;
		Iterator iterator = settings.iterator();
		ElementImportance elImp;
		while (iterator.hasNext()) {
			elImp = (ElementImportance) iterator.next();
			if (elImp.m_iImportance == LOW)
				lowList.add(elImp.m_sID);
		}
		iterator = list.iterator();
		while (iterator.hasNext()) {
			isOK = false;
			uniloc = (UniLocale) iterator.next();
			Set elementSet = uniloc.m_Elements.keySet();
			keyiter = elementSet.iterator();
			// An entry is kept once any of its element ids is not of low importance. An entry with
			// no elements at all never sets isOK and is always removed.
			while (keyiter.hasNext() && !isOK) {
				elementIDInLocale = (String) keyiter.next();
				isOK = !lowList.contains(elementIDInLocale);
			}
			if (!isOK)
				iterator.remove();
		}
	}

	/**
	 * Parses encoded priorites
	 * @param p_saPrioritiesAndImportance encoded priorities
	 * @param p_bIgnoreAbsent
	 * 	if true, unlisted elements are ignored. Otherwise,
	 * they'll have low importance
	 * @return list of parsed comparision parameters in the given order
	 */
	protected List verifyParameters(String[] p_saPrioritiesAndImportance, boolean p_bIgnoreAbsent)
		throws Exception {
		String element, id, importance;
		int codedImp;
		List result = new ArrayList();
		List elms = new ArrayList();
		// A null array is treated as no settings at all.
		for (int i = 0; p_saPrioritiesAndImportance != null
			&& i < p_saPrioritiesAndImportance.length; i++) {
			element = p_saPrioritiesAndImportance[i];
			if ((element == null)
				|| (element.length() == 0)
				|| (element.indexOf('=') < 0)
				|| (element.indexOf('=') == element.length()))
				throw new Exception(
					"incorrect priorities set: "
						+ "all string should be \"element_id=[skip,low,medium,high,essential]\" "
						+ "was :"
						+ element);

			id = element.substring(0, element.indexOf('=')).toLowerCase();
			elms.add(id);
			importance = element.substring(element.indexOf('=') + 1).toLowerCase();
			codedImp = 0;
			// codedImp stays 0 when no name matches and is then rejected, so unknown importance
			// names fail.
			if (importance.compareTo("skip") == 0)
				codedImp = SKIP;
			if (importance.compareTo("low") == 0)
				codedImp = LOW;
			if (importance.compareTo("medium") == 0)
				codedImp = MEDIUM;
			if (importance.compareTo("high") == 0)
				codedImp = HIGH;
			if (importance.compareTo("essential") == 0)
				codedImp = ESSENTIAL;
			if (codedImp == 0)
				throw new Exception(
					"incorrect priorities set: "
						+ "all string should be \"element_id=[skip|low|medium|high|essential]\" "
						+ "was :"
						+ element);
			result.add(new ElementImportance(id, codedImp));
		}
		// Unlisted elements are appended after the listed ones at LOW, in this locale's element
		// order.
		if (!p_bIgnoreAbsent) { //elements that are not listed get low importance
			Iterator it = m_Order.iterator();
			String elementID;
			while (it.hasNext()) {
				elementID = (String) it.next();
				if (!elms.contains(elementID))
					result.add(new ElementImportance(elementID, LOW));
			}
		}
		return result;
	}

	/**
	 * Expands list into all combinations of this locale's element values,
	 * taking the elements in the order of the settings iterator
	 */
	protected void getPreferenceTreeRec(List list, Iterator p_iterator) throws Exception {
		String id;
		int importance;
		List vlist; // value list;
		if (!p_iterator.hasNext())
			return;
		ElementImportance element = (ElementImportance) p_iterator.next();
		id = element.m_sID;
		importance = element.m_iImportance;
		vlist = (List) m_Elements.get(id); //for each element in priority list
		// Elements this locale lacks, or marked skip, add nothing and leave the list unchanged for
		// the next setting.
		if (vlist == null || importance == SKIP)
			getPreferenceTreeRec(list, p_iterator);
		else if (list.size() == 0) {
			Iterator it = vlist.iterator();
			String item;
			while (it.hasNext()) {
				item = (String) it.next();
				UniLocale loc = new UniLocale();
				loc.addItem(id, item);
				list.add(loc);
			}
			// Dropping the element is allowed for every importance but essential, so an essential
			// element appears in every entry of the tree.
			if (importance != ESSENTIAL) { //adding empty item for all but essential
				UniLocale loc = new UniLocale();
				list.add(loc);
			}
			getPreferenceTreeRec(list, p_iterator);
		}
		else {
			UniLocale uniloc;
			UniLocale loc;
			ListIterator it2 = list.listIterator();
			while (it2.hasNext()) {
				uniloc = (UniLocale) it2.next();
				// The partial locale is removed first and its expansions are inserted at the
				// cursor, so the iterator continues past them and each original is visited only
				// once.
				it2.remove();
				Iterator it = vlist.iterator();
				String item;
				while (it.hasNext()) {
					item = (String) it.next();
					loc = new UniLocale(uniloc);
					loc.addItem(id, item);
					it2.add(loc);
				}
				if (importance != ESSENTIAL) {
					loc = new UniLocale(uniloc);
					it2.add(loc);
				}
			}
			getPreferenceTreeRec(list, p_iterator);
		}
	}

	/**
	 * Utility for closestMatch procedure
	 * @return 	ordered UniLocale list, with the first element of medium importance
	 * and all other elements of low importance
	 */
	public List getPreferenceTree() throws Exception {
		// With no elements prefs stays null, giving settings built only from absent elements,
		// which is an empty list here.
		String[] prefs = null;
		Iterator it = m_Order.iterator();
		// Only the first element in m_Order is given medium; all others become low through the
		// absent rule.
		if (it.hasNext())
			prefs = new String[] { (String) it.next() + "=" + "medium" };
		return getPreferenceTree(prefs, false);
	}

	/**
	 * Utility for closestMatch procedure
	 * @return 	ordered UniLocale list according to by the priority settings
	 * @param   p_saPrioritiesAndImportance encoded priority and importance settings for Locale comparision
	 * @param   b_IgnoreAbsent if false, unlisted elements are treated as low importance
	 */
	public List getPreferenceTree(String[] p_saPrioritiesAndImportance, boolean b_IgnoreAbsent)
		throws Exception {
			List PriorityAndImpSettings = verifyParameters(p_saPrioritiesAndImportance, b_IgnoreAbsent);
		return getPreferenceTree(PriorityAndImpSettings);
	}

	/**
	 * protected version of getPreferenceTree(String[], boolean)
	 * @param p_PriorityAndImpSettings priority and importance settings for Locale comparision
	 */
	protected List getPreferenceTree(List p_PriorityAndImpSettings) throws Exception {
		List fullTree = new ArrayList();
			Iterator iterator = p_PriorityAndImpSettings.iterator();
		getPreferenceTreeRec(fullTree, iterator);
		// Filtering, reordering and element order run after the full expansion and in this order;
		// reorder relies on the filtered list.
		validate(fullTree, p_PriorityAndImpSettings);
		reorder(fullTree, p_PriorityAndImpSettings);
		preserveElementOrder(fullTree);
		return fullTree;
	}

	/**
	* checks if the UniLocale is empty, i.e. there is not any element inside 
	* that has Items.  
	*/
	public boolean isEmpty() {
		Set keys = m_Elements.keySet();
		Iterator it = keys.iterator();
		return (!it.hasNext());
	}

	/**
	* checks if the UniLocale is singleton, i.e. there is no any element inside 
	* that has more than one Item.  
	*/
	public boolean isSingleton() {
		Set keys = m_Elements.keySet();
		Iterator it = keys.iterator();
		Object key;
		while (it.hasNext()) {
			key = it.next();
			// The cast holds because addItem only ever stores ArrayList values.
			if (((ArrayList) m_Elements.get(key)).size() > 1)
				return false;
		}
		return true;
	}

	public static iContext toIContext(String urn) {
		if (debug) System.out.println("UniLocale: received "+urn);
		// Null and empty strings give no context rather than an empty one.
		if (urn==null) return null;
		if (urn.equals("")) return null;
	    iContext ic = new iContext();
	    ic.setLanguage(UniLocale.get("lang", urn));
	    ic.setRegion(UniLocale.get("region", urn));
	    ic.setScript(UniLocale.get("script", urn));
	    ic.setVariant(UniLocale.get("variant", urn));
	    ic.setCurrency(UniLocale.get("currency", urn));
	    ic.setTimeZone(UniLocale.get("timezone", urn));
	    ic.setCalendarID(UniLocale.get("calendar", urn));
	    return ic;
	  }
	
	/**
	 * get a facet out of given string that presumably contains
	 * urn-encoded locale facet, such as charset.
	 * Note that this implementation is lightweight
	 * and fast but does not function exactly in accord with the
	 * URN spec, being limited to searching the urn string
	 * for a substring starting with desired facet.
	 */
	public static String get(String what, String urn) {
		if (urn==null) return null;
		if (urn.equals("")) return null;
		if (what==null) return null;
		
		if (!urn.toLowerCase().startsWith("urn:"))
			return null;

		// The facet is searched in the urn as given, but the segment is lowercased, so the key
		// comparison ignores case while the search does not.
		int loc = urn.indexOf(what);
		if (loc==-1) return null;

		int end = urn.indexOf(':',loc);
		if (end==-1) end = urn.length();
		
		String segment = urn.toLowerCase().substring(loc, end);
		StringTokenizer stk = new StringTokenizer(segment, "=");
		// The segment must be exactly "key=value"; a missing or extra "=" returns null.
		if (stk.countTokens()!=2) return null;
		
		String key = stk.nextToken();
		String val = stk.nextToken();
		
		// The first occurrence of the text may lie inside another key or value, in which case null
		// is returned rather than searching further.
		if (key.equalsIgnoreCase(what)){
			if(debug) System.out.println("UniLocale: got "+key+"="+val);
			return val;
		}
		else { if(debug) System.out.println("UniLocale failed with "+what+" "+key+"="+val);
			return null;
		}
	}

	/**
	 * Returns closest match UniLocale among a list of UniLocales for the locale
	 * @param p_UniLocaleList list of UniLocale to search through
	 * @param p_saPrioritiesAndImportance list of string with priorities
	 * formatted as follows "lang=high","region=essential","variant=skip"
	 * @param b_IgnoreAbsent if false, unlisted elements are treated as low importance
	 * @return closest match UniLocale among a list of UniLocales for the locale
	 * Each string shoud contains name of element, then "=", and then importance of the
	 * element, one of the "skip","low","medium","high","essential"
	 */
	public UniLocale closestMatch
		(List p_UniLocaleList, String[] p_saPrioritiesAndImportance, boolean b_IgnoreAbsent) throws Exception {
		UniLocale uniloc, loc, bestLoc = null;
		int score, bestScore;	// bestScore=-1 means not asssigned
		boolean notFound;
		List matchingLocales;
		List PriorityAndImpSettings = verifyParameters(p_saPrioritiesAndImportance, b_IgnoreAbsent);
		List prefTree = getPreferenceTree(PriorityAndImpSettings);
		Iterator prefLocales = prefTree.iterator();
		// The preference entries are tried in order and the search ends at the first one that any
		// candidate matches, so an earlier preference beats a better score on a later one.
		while (prefLocales.hasNext() && bestLoc == null) {
			uniloc = (UniLocale) prefLocales.next();
			Iterator locList = p_UniLocaleList.iterator();
			bestScore = -1;
			while (locList.hasNext()) {
				UniLocale testLoc = (UniLocale) locList.next();
				matchingLocales = testLoc.getPreferenceTree(PriorityAndImpSettings);
				Iterator it = matchingLocales.iterator();
				score = 0;
				notFound = true;
				// score counts positions in the candidate's preference tree, so a lower score is a
				// closer match; the scan stops once it can no longer beat the best score so far.
				while (it.hasNext() && notFound && (bestScore == -1 || score < bestScore)) {
					loc = (UniLocale) it.next();
					notFound = !loc.m_Elements.equals(uniloc.m_Elements);
					score++;
				}
				if (!notFound /* there is a equal pair */
					&& (score < bestScore || bestScore == -1)) { //the best found
					bestLoc = testLoc;
					bestScore = score;
				}
			}
		}
		return bestLoc;
	}

	/**
	 * Returns the 1-based position of the first entry in this locale's preference tree
	 * that is matched by the preference tree of p_Locale, or -1 if none matches
	 * @param p_Locale UniLocale to check
	 * @param p_saPrioritiesAndImportance list of string with priorities
	 * formatted as follows "lang=high","region=essential","variant=skip"
	 * @param b_IgnoreAbsent if false, unlisted elements are treated as low importance
	 * Each string shoud contains name of element, then "=", and then importance of the
	 * element, one of the "skip","low","medium","high","essential"
	 */

	public int satisfies(UniLocale p_Locale, String[] p_saPrioritiesAndImportance, boolean b_IgnoreAbsent)
		throws Exception {
		UniLocale uniloc, loc;
		List PriorityAndImpSettings = verifyParameters(p_saPrioritiesAndImportance, b_IgnoreAbsent);
		List prefTree = getPreferenceTree(PriorityAndImpSettings);
		List matchingLocales = p_Locale.getPreferenceTree(PriorityAndImpSettings);
		Iterator prefLocales = prefTree.iterator();
		// score is 1-based: the first entry of this locale's preference tree that matches returns
		// 1.
		int score = 0;
		while (prefLocales.hasNext()) {
			score++;
			uniloc = (UniLocale) prefLocales.next();
			Iterator it = matchingLocales.iterator();
			while (it.hasNext()) {
				loc = (UniLocale) it.next();
				if (loc.m_Elements.equals(uniloc.m_Elements))
					return score;
			}
		}
		return -1; //not found
	}

	protected class ElementImportance {
		public String m_sID;
		public int m_iImportance;
		/**
		* Constructor for Structure 'element/importance'
		* @param p_sID	element id
		* @param p_iImportance element importance. One of the {LOW MEDIUM HIGH ESSENTIAL SKIP}
		*/
		ElementImportance(String p_sID, int p_iImportance) {
			m_sID = p_sID;
			m_iImportance = p_iImportance;
		}
	};

}
