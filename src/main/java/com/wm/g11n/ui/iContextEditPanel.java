/*
 * Swing panel that edits a working copy of an iContext on two tabs: language, region, script and
 * variant on the basic tab; currency, time zone, calendar, collation and encoding on the advanced
 * tab. Each list is built by a fill method from a code table. For most lists a parallel Vector
 * maps each combo index to the code it stands for, with null at index 0 for "none", and a current
 * value missing from the table is appended as a user-defined entry. Listeners send edits back
 * through storeValues or the language handler, which write into m_Selected. When a setter rejects
 * a value, the failing list is refilled and an error dialog is shown. m_bRebuilding silences those
 * listeners while setIContext or a language change refills the lists, and time zone and collation
 * are picked in modal chooser dialogs.
 */
package com.wm.g11n.ui;

import com.wm.g11n.text.CollatorFactory;
import com.wm.g11n.text.LineBreakTextArea;
import com.wm.g11n.text.wmCollator;
import com.wm.g11n.util.CalendarFactory;
import com.wm.g11n.util.JTimeZoneChooser;
import com.wm.g11n.util.iContext;
import com.wm.g11n.util.iso15924;
import com.wm.g11n.util.iso3166;
import com.wm.g11n.util.iso4217;
import com.wm.g11n.util.iso639;
import com.wm.g11n.util.wmResourceBundleLoader;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/** This class provides a Swing JPanel subclass to allow editing of iContext objects. This
* panel is intended to be embedded as a sub-panel in dialogs used for configuration and/or
* inputing iContext data.
*/
public class iContextEditPanel extends JPanel {

	// The class handles the case where it must temporarily deal with
	// abtract languages that are not included in the iso639 list.
	// ie. i-default, i-space, i-ebcdic, i-klingon, etc.
	private boolean m_bLocalized;
	/**
	 * When true, initComponents adds a tips area under each tab and mouse-enter handlers that put
	 * the matching hint text into it; the constructor copies it from p_bDisplayHelp.
	 */
	boolean m_bShowTips   = false;
	/**
	 * Working copy under edit: the constructor and setIContext store a clone here, every fill
	 * method reads the current values from it, and every store writes into it.
	 */
	private iContext   m_Selected;
	/**
	 * Locale of the panel's own texts: it picks the resource bundle and, when m_bLocalized is
	 * false, the language of every display name.
	 */
	private Locale m_Locale;
	/**
	 * Parallel to the jComboBoxLanguage items: element n is the code stored when item n is
	 * selected, with null at index 0 for the "none" entry; fillLanguageComboBox rebuilds both
	 * together so the indexes stay aligned.
	 */
	private Vector m_LangCode;
	/**
	 * Index-aligned with jComboBoxRegion items in the same way as m_LangCode, null at index 0.
	 */
	private Vector m_RegionCode;
	/**
	 * Index-aligned with jComboBoxCurrency items, null at index 0 for "none".
	 */
	private Vector m_CurrencyCode;
	/**
	 * Index-aligned with jComboBoxScript items, null at index 0 for "none".
	 */
	private Vector m_ScriptCode;
	/**
	 * Index-aligned with jComboBoxCalendar items; storeValues reads it even for index 0, where the
	 * null clears the calendar.
	 */
	private Vector m_CalendarCode;


	/**
	 * Bundle loaded for m_Locale holding labels, hint texts, the display pattern, the error font
	 * and mnemonics, which must be stored as Integer objects because initComponents casts them.
	 */
	ResourceBundle m_Res;


	/**
	 * True while lists are being refilled: storeValues and the language handler return at once, so
	 * item events fired by removeAllItems and addItem do not write half-built selections into
	 * m_Selected.
	 */
	private boolean m_bRebuilding = false;

	/** Constructs a panel to edit / create iContext strings.
	* @param p_Localize displays the GUI component elements in the language of the user if true, using m_Local if false.
	* @param p_Locale use p_Locale as the primary language in the user interface.
	* @param p_selection displays the initial iContext object
	* @param p_bDisplayHelp displays a TIPS area in the panel.
	*/
	public iContextEditPanel(boolean p_Localize, Locale p_Locale, iContext p_selection, boolean p_bDisplayHelp) {

		m_bLocalized = false;
		m_bShowTips = p_bDisplayHelp;
		// The bundle loader is started once if needed; any failure is swallowed, and the bundle
		// lookup below runs anyway.
		if (!wmResourceBundleLoader.isInitialized()) {
			try {
				wmResourceBundleLoader.init(25, 300);
			} catch (Exception e) { // ignore
			}
		}
		// Editing happens on a clone; a null clone or an abstract context is replaced by one for
		// the default locale, so a panel built here always opens on a concrete context.
		m_Selected = (iContext)p_selection.clone();
		if (m_Selected == null || m_Selected.isAbstract()) {
			m_Selected = new iContext(Locale.getDefault());
		}

		// m_bLocalized was held false above and only now takes the caller's value.
		m_bLocalized = p_Localize;
		m_Locale = p_Locale;
		m_Res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.iContextEditPanelRes", m_Locale);

		// optain required formatter
		mf = new MessageFormat(m_Res.getString("pattern"));

		// mf has just been built from the "pattern" resource, and it must exist before this call
		// because each fill method formats its entries with it.
		initComponents ();
	}

	/** Constructs a panel to edit / create iContext strings.
	* @param p_Localize displays the GUI component elements in the language of the user if true, using m_Local if false.
	* @param p_Locale use p_Locale as the primary language in the user interface.
	* @param p_selection displays the initial iContext object
	*/
	public iContextEditPanel(boolean p_Localize, Locale p_Locale, iContext p_selection){
		this(p_Localize, p_Locale, p_selection, false);
	}

	/** Constructs a panel to edit / create iContext strings.
	* @param p_Localize displays the GUI component elements in the language of the user if true, using m_Local if false.
	* @param p_Locale use p_Locale as the primary language in the user interface.
	*/
	public iContextEditPanel(boolean p_Localize, Locale p_Locale){
		// Starts from a context for the default locale, with tips off.
		this(p_Localize, p_Locale, new iContext(Locale.getDefault()), false);
	}

	/** Constructs a panel to edit / create iContext strings without any display help tips.
	* @param p_Localize displays the GUI component elements in the language of the user if true, using m_Local if false.
	*/
	public iContextEditPanel(boolean p_Localize) {
		// Uses the default locale both for the panel texts and for the initial context.
		this(p_Localize, Locale.getDefault(), new iContext(Locale.getDefault()), false);
	}


	/**
	 * Rebuilds the language list and m_LangCode in step and selects the entry for m_Selected's
	 * language. Each entry formats the pattern with the code as argument 0 and a display name as
	 * argument 1. When localized, each language is named in itself, e.g. "de" through
	 * Locale("de",""); otherwise every name is in m_Locale.
	 */
	private void fillLanguageComboBox()
	{
		m_LangCode = new Vector();
		jComboBoxLanguage.removeAllItems();

		Iterator it = iso639.getAvailable();
		// i is the combo index of the next iso639 entry; it starts at 1 because the none entry
		// takes index 0, and after the loop it is the index the next appended item will get.
		int i = 1;
		// first add the 'none' case
		jComboBoxLanguage.addItem(m_Res.getString("none_language"));
		// The null placeholder keeps m_LangCode aligned with the combo, so index 0 maps to "no
		// language".
		m_LangCode.add(null);
		jComboBoxLanguage.setSelectedIndex(0);
		//next comes the iso639
		while (it.hasNext())
		{
			String lang = (String)it.next();
			Object[] mfArgs = {lang, ""};

			if (m_bLocalized)
				mfArgs[1] = iso639.getDisplayName(lang, new Locale(lang,""));
			else
				mfArgs[1] = iso639.getDisplayName(lang, m_Locale);

			jComboBoxLanguage.addItem(mf.format(mfArgs));

		 	m_LangCode.add(lang);
			// Matching is exact and case-sensitive here, unlike the region, currency and script
			// lists, which ignore case.
			if (m_Selected.isLanguageSet() && lang.equals(m_Selected.getLanguage()))
				jComboBoxLanguage.setSelectedIndex(i);

			i++;
		}

		// What if this iContext uses an abstract language ?
		if (m_Selected.isAbstract())
		{
			// An abstract context gets its own entry whose text comes from a bundle key equal to
			// the abstract key, or is empty when that key is missing; here the text is argument 0
			// and the key argument 1.
			String display;
			String type = m_Selected.getAbstractKey();
			try {
				display = m_Res.getString(type);
			} catch (MissingResourceException mre) {
				display="";
			}
			Object[] mfArgs = {display, type };
			jComboBoxLanguage.addItem(mf.format(mfArgs));
			// The appended item sits at index i and is selected, and its code is added at the same
			// position in m_LangCode.
			jComboBoxLanguage.setSelectedIndex(i);
			m_LangCode.add(m_Selected.getAbstractKey());

		} else {
			// Index 0 still selected while a language is set means no iso639 code matched; the
			// code is then appended as a user-defined item so it stays visible. With three codes,
			// for example, they fill indexes 1 to 3, i ends at 4, and the user item becomes index
			// 4.
			if (jComboBoxLanguage.getSelectedIndex() == 0 && m_Selected.isLanguageSet())
			{
				Object[] mfArgs = {m_Selected.getLanguage(), m_Res.getString("user_defined") };
				jComboBoxLanguage.addItem(mf.format(mfArgs));
				m_LangCode.add(m_Selected.getLanguage());
				jComboBoxLanguage.setSelectedIndex(i);
			}
		}
	}

	/**
	 * Builds the region list like the language list, but localized names use the edited context's
	 * own locale (getJavaLocale(false)) instead of each entry's language, and matching ignores
	 * case.
	 */
	private void fillRegions()
	{
		Iterator e = iso3166.getAvailable();
		int i = 1;

		m_RegionCode = new Vector();
		jComboBoxRegion.removeAllItems();

		jComboBoxRegion.addItem(m_Res.getString("none_region"));
		m_RegionCode.add(null);

		while (e.hasNext())
		{
	 		String region = (String)e.next();

	 		m_RegionCode.add(region);
			Object[] mfArgs = {region, ""};

			// Display names depend on m_Selected, which is why the language handler rebuilds this
			// list after a language change.
			if (m_bLocalized)
				mfArgs[1] = iso3166.getDisplayName(region, m_Selected.getJavaLocale(false));
			else
				mfArgs[1] = iso3166.getDisplayName(region, m_Locale);

	 		jComboBoxRegion.addItem(mf.format(mfArgs));
			// With no region set, "none" is reselected on every pass; otherwise only the
			// case-insensitive match is selected.
			if (!m_Selected.isRegionSet())
				jComboBoxRegion.setSelectedIndex(0);
	 		else if (region.equalsIgnoreCase(m_Selected.getRegion()))
	 			jComboBoxRegion.setSelectedIndex(i);

	 		i++;
		}

		// A region set but not in the iso3166 list is appended at index i as a user-defined entry,
		// as with languages.
		if (jComboBoxRegion.getSelectedIndex() == 0 && m_Selected.isRegionSet())
		{
			Object[] mfArgs = {m_Selected.getRegion(), m_Res.getString("user_defined") };
			jComboBoxRegion.addItem(mf.format(mfArgs));
			m_RegionCode.add(m_Selected.getRegion());
			jComboBoxRegion.setSelectedIndex(i);
		}

	}

	/**
	 * Encodings are shown as raw names with no code vector, so storeValues takes the selected item
	 * text directly; the bundle's "available" object must be a String array.
	 */
	private void fillEncoding() {
		ResourceBundle res = wmResourceBundleLoader.getBundle("com.wm.g11n.util.data.encodings");
		String[] available = (String[]) res.getObject("available");

		jComboEncoding.removeAllItems();
		jComboEncoding.addItem(m_Res.getString("none_encoding"));
		jComboEncoding.setSelectedIndex(0);
		for (int j = 0; j < available.length; j++) {
			String enc = available[j];
			jComboEncoding.addItem(enc);
			if (enc.equalsIgnoreCase(m_Selected.getEncoding())) {
				// j + 1 because the none entry takes index 0; the third name (j = 2) sits at index
				// 3.
				jComboEncoding.setSelectedIndex(j + 1 );
			}
		}

		// An encoding set but not in the bundle list is appended as the last item and selected.
		if (jComboEncoding.getSelectedIndex() == 0 && m_Selected.isEncodingSet()) {
			jComboEncoding.addItem(m_Selected.getEncoding());
			jComboEncoding.setSelectedIndex(jComboEncoding.getItemCount() - 1);
		}

	}
	/** Fills the calendar list; display names use the selected iContext locale if localized, m_Locale otherwise.
	 */
	private void fillCalendars()
	{
		Iterator it = CalendarFactory.getAvailable();
		// i starts at 0 so that setSelectedIndex(i++) selects the none entry and leaves i at 1,
		// the index of the first calendar.
		int i = 0;

		m_CalendarCode = new Vector();
		jComboBoxCalendar.removeAllItems();
		jComboBoxCalendar.addItem(m_Res.getString("none_calendar"));
		m_CalendarCode.add(null);
		jComboBoxCalendar.setSelectedIndex(i++);
		while (it.hasNext())
		{
			String calendar = (String)it.next();

			m_CalendarCode.add(calendar);
			// Names are in the edited context's locale when localized, in m_Locale otherwise.
			jComboBoxCalendar.addItem(CalendarFactory.getDisplayName(calendar, (m_bLocalized ? m_Selected.getJavaLocale(false) : m_Locale)));
			// No user-defined entry follows the loop, so a calendar ID missing from the factory
			// list leaves "none" selected.
			if (calendar.equalsIgnoreCase(m_Selected.getCalendarID()))
		 		jComboBoxCalendar.setSelectedIndex(i);
			i++;
		}
	}

	/**
	 * The time zone is only shown in a label; it changes through the chooser dialog. The text
	 * formats the ID with the long standard-time name, since the daylight flag passed is false.
	 */
	private void fillTimeZone()
	{
		if (!m_Selected.isTimeZoneSet())
			jLabelTimeZone.setText(m_Res.getString("none_timezone"));
		else
		{
			try {
				TimeZone tz = m_Selected.getTimeZone();
				Object[] mfArgs = {m_Selected.getTimeZoneID(), ""};
				mfArgs[1] = tz.getDisplayName(false, TimeZone.LONG, (m_bLocalized ? m_Selected.getJavaLocale(false) : m_Locale));
				jLabelTimeZone.setText(mf.format(mfArgs));
			} catch (Exception e)
			{
				// If getting the zone or its name throws, the bare ID is shown instead.
				jLabelTimeZone.setText(m_Selected.getTimeZoneID());
			}
		}
	}

	/**
	 * The collator's name is always shown in m_Locale, whatever m_bLocalized says.
	 */
	private void fillCollation() {
		if (!m_Selected.isCollatorIDSet())
			jLabelCollatorID.setText(m_Res.getString("none_collation"));
		else {
			try {
				String collstr = m_Selected.getCollatorID();
				wmCollator coll = CollatorFactory.getInstance(collstr);
				jLabelCollatorID.setText(coll.getDisplayName(m_Locale));
			} catch (Exception e) {
			} // leave the label unchanged
		}
	}
	/**
	 * Builds the currency list from the iso4217 array with the same index alignment as the other
	 * lists; the current value is matched case-insensitively through getCurrency(false).
	 */
	private void fillCurrencies()
	{
		String[] e = iso4217.getAvailable();
		int i = 1;

		m_CurrencyCode = new Vector();
		jComboBoxCurrency.removeAllItems();
		jComboBoxCurrency.addItem(m_Res.getString("none_currency"));
		m_CurrencyCode.add(null);

		for (int j = 0; j < e.length; j++)
		{
			String currency = e[j];
			m_CurrencyCode.add(currency);

			Object[] mfArgs = {currency, ""};
			mfArgs[1] = iso4217.getDisplayName(currency, (m_bLocalized ? m_Selected.getJavaLocale(false) : m_Locale));
			jComboBoxCurrency.addItem(mf.format(mfArgs));
	 		if (currency.equalsIgnoreCase(m_Selected.getCurrency(false)))
	 			jComboBoxCurrency.setSelectedIndex(i);
	 		i++;
		}

		// A currency set but not in the list is appended at index i as a user-defined entry.
		if (jComboBoxCurrency.getSelectedIndex() == 0 && m_Selected.isCurrencySet())
		{
			Object[] mfArgs = {m_Selected.getCurrency(), m_Res.getString("user_defined") };
			jComboBoxCurrency.addItem(mf.format(mfArgs));
			m_CurrencyCode.add(m_Selected.getCurrency());
			jComboBoxCurrency.setSelectedIndex(i);
		}

	}

	/**
	 * Builds the script list from the iso15924 codes; code j lands at combo index j + 1 because of
	 * the none entry.
	 */
	private void fillScripts()
	{
		String codes[] = iso15924.getAvailable();
		m_ScriptCode = new Vector();
		jComboBoxScript.removeAllItems();
		jComboBoxScript.addItem(m_Res.getString("none_script"));
		m_ScriptCode.add(null);

		for (int j = 0; j < codes.length; j++)
		{
			String script = codes[j];

			m_ScriptCode.add(script);

			Object[] mfArgs = {script, ""};
			mfArgs[1] = iso15924.getScriptDisplayName(script, (m_bLocalized ? m_Selected.getJavaLocale(false) : m_Locale));
			jComboBoxScript.addItem(mf.format(mfArgs));
		 	if (script.equalsIgnoreCase(m_Selected.getScript()))
		 			jComboBoxScript.setSelectedIndex(j+1);
 		}

		if (jComboBoxScript.getSelectedIndex() == 0 && m_Selected.isScriptSet())
		{
			Object[] mfArgs = {m_Selected.getScript(), m_Res.getString("user_defined") };
			jComboBoxScript.addItem(mf.format(mfArgs));
			m_ScriptCode.add(m_Selected.getScript());
			// size()-1 equals the appended item's index because m_ScriptCode and the combo grew in
			// step.
			jComboBoxScript.setSelectedIndex(m_ScriptCode.size()-1);
		}

	}

	/**
	 * A null variant shows as empty text, and storeValues maps empty text back to null, so an
	 * unset variant stays unset after a store.
	 */
	private void fillVariant()
	{
		if (m_Selected.getVariant() == null)
			jTextFieldVariant.setText("");
		else
			jTextFieldVariant.setText(m_Selected.getVariant());

	}

	// Save the GUI element value as the executing iContext member.
	/** Commits the edited values to the executing iContext object
	*/
	public void storeValues()
	{
		// Item events fired while lists are rebuilt must not store anything.
		if (m_bRebuilding)
			return;

		// processing records which step is running, so the catch can refill only the list whose
		// value was rejected.
		int processing = 1;
		try {
			// Index above 0 takes the code from m_RegionCode; -1 means text typed into the
			// editable combo that matches no item, and that text is passed as is; 0 is "none" and
			// clears the region.
			if (jComboBoxRegion.getSelectedIndex() > 0)
				m_Selected.setRegion((String)m_RegionCode.elementAt(jComboBoxRegion.getSelectedIndex()));
			else if (jComboBoxRegion.getSelectedIndex() < 0)
				m_Selected.setRegion((String)jComboBoxRegion.getSelectedItem());
			else
				m_Selected.setRegion(null);

			processing = 2;
			// Same three cases as for region, with codes from m_ScriptCode.
			if (jComboBoxScript.getSelectedIndex() > 0)
				m_Selected.setScript((String)m_ScriptCode.elementAt(jComboBoxScript.getSelectedIndex()));
			else if (jComboBoxScript.getSelectedIndex() < 0)
				m_Selected.setScript((String)jComboBoxScript.getSelectedItem());
			else
				m_Selected.setScript(null);

			processing = 3;
			// Same three cases, with codes from m_CurrencyCode.
			if (jComboBoxCurrency.getSelectedIndex() > 0)
				m_Selected.setCurrency((String)m_CurrencyCode.elementAt(jComboBoxCurrency.getSelectedIndex()));
			else if (jComboBoxCurrency.getSelectedIndex() < 0)
				m_Selected.setCurrency((String)jComboBoxCurrency.getSelectedItem());
			else
				m_Selected.setCurrency(null);

			// The calendar combo is not editable, so every index found here is looked up in
			// m_CalendarCode; index 0 yields null and clears the calendar. processing still reads
			// 3 during this step.
			if (jComboBoxCalendar.getSelectedIndex() >= 0)
				m_Selected.setCalendarID((String)m_CalendarCode.elementAt(jComboBoxCalendar.getSelectedIndex()));
			else
				m_Selected.setCalendarID(null);

			processing = 4;
			// Only non-empty text is stored; an empty field clears the variant.
			if (jTextFieldVariant.getText() != null && jTextFieldVariant.getText().length() > 0)
				m_Selected.setVariant(jTextFieldVariant.getText());
			else
				m_Selected.setVariant(null);
			processing = 5;
			// Any index but 0, including -1 from typed text, stores the item text as the encoding.
			if (!(jComboEncoding.getSelectedIndex() == 0))
				m_Selected.setEncoding((String) jComboEncoding.getSelectedItem());
			else
				m_Selected.setEncoding(null);
		} catch (IllegalArgumentException e)
		{
			// A rejected setter stops the remaining steps, and fields stored before it keep their
			// new values. Refilling the failing list from m_Selected puts back the last accepted
			// value before the error is shown.
			switch (processing)
			{
				case 1: fillRegions();   break;
				case 2: fillScripts();   break;
				case 3: fillCurrencies(); break;
				case 4: fillVariant(); break;
                case 5: fillEncoding(); break;
			}
			DisplayError();
		}
	}

	/** Sets the contents of the existing object to p_Selected.
	* @param p_Selected the iContext to use as the iContext database. THe GUI elements are set to this value.
	*/
	public void setIContext(iContext p_Selected)
	{

		// Only null is replaced by the default locale; any other value, abstract ones included, is
		// taken as a clone, so later edits never touch the caller's object.
		if (p_Selected == null)
			m_Selected = new iContext(Locale.getDefault());
		else {
			m_Selected = (iContext)p_Selected.clone();
		}

		// The flag must be up before refilling, or each rebuilt combo would fire storeValues
		// against half-filled lists.
		m_bRebuilding = true;
		// Each refill runs only when its component exists.
		if (jComboBoxLanguage != null)
			fillLanguageComboBox();
		if (jComboBoxRegion != null)
			fillRegions();
		if (jComboBoxCurrency != null)
			fillCurrencies();
		if (jComboBoxScript != null)
			fillScripts();
		if (jLabelTimeZone != null)
			fillTimeZone();
		if (jLabelCollatorID != null)
			fillCollation();
		if (jComboBoxCalendar != null)
			fillCalendars();
		if (jTextFieldVariant != null) {
			fillVariant();
		}
        if (jComboEncoding != null)
            fillEncoding();

        // Listeners act again from here on.
        m_bRebuilding = false;
	}

	/** Returns the iContext object that the component panel is managing.
	* @return the iContext object that the component panel is managing.
	*/
	public iContext getIContext()
	{
		// For an abstract context a fresh iContext is built from its key. Otherwise the panel's
		// own working object is returned, not a copy, so later edits in the panel show through the
		// returned reference.
		if (m_Selected.isAbstract())
		{
			return new iContext(m_Selected.getAbstractKey());
		}
		return m_Selected;
	}



	/** This method is called from within the constructor to
	* initialize the form.
	*/
	private void initComponents () {

		//Border
		Border eb = new EmptyBorder(5,5,5,5);

		// The basic panel takes language, region, script, variant and a filler row; the advanced
		// panel takes currency, time zone, calendar, collation and encoding.
		jBasicPanel = new JPanel ();
		jBasicPanel.setLayout (new GridBagLayout ());
		jBasicPanel.setBorder (eb);

		jAdvancedPanel = new JPanel ();
		jAdvancedPanel.setLayout (new GridBagLayout ());
		jAdvancedPanel.setBorder (eb);

		jTabs = new JTabbedPane();
		jTabs.setBorder(eb);

		jLabelLanguage = new JLabel();

		jComboBoxLanguage = new JComboBox();

		// Each list is filled before its listener is attached, so the first fill stores nothing.
		fillLanguageComboBox();

		jLabelRegion = new JLabel();

		jComboBoxRegion = new JComboBox();

		fillRegions();

		jLabelScript = new JLabel();

		jComboBoxScript = new JComboBox();

		fillScripts();

		jLabelCurrency = new JLabel();

		jComboBoxCurrency = new JComboBox();

		fillCurrencies();

		jLabelTimeZone = new JLabel();

		jPanel2 = new JPanel();
		jLabelTimeZoneLB = new JLabel();
		jButton1 = new JButton();

		jLabelCalendar = new JLabel();

		jComboBoxCalendar = new JComboBox();

		fillCalendars();

		jLabelVariant = new JLabel();

		jTextFieldVariant = new JTextField();
		fillVariant();

		jLabelEncoding = new JLabel();
		jComboEncoding = new JComboBox();
		fillEncoding();

		jTextAreaHelp = new LineBreakTextArea();
		jTextAreaHelpAdvanced = new LineBreakTextArea();

		jLabelLanguage.setText(m_Res.getString("Language"));
		// The cast needs an Integer in the bundle; another type throws ClassCastException here.
		Integer mnemonic = (Integer) m_Res.getObject("language_mnemonic");
		jLabelLanguage.setDisplayedMnemonic(mnemonic.intValue());
		jLabelLanguage.setLabelFor(jComboBoxLanguage);

		GridBagConstraints gridBagConstraints;

		// Rows pair a right-aligned label in column 0 (weight .3) with a field in column 1 (weight
		// .7) that stretches horizontally.
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.weightx = .3;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		jBasicPanel.add (jLabelLanguage, gridBagConstraints);

		// Editable, so users may type a code; the selected index then becomes -1, which the
		// language handler passes on as raw text.
		jComboBoxLanguage.setEditable(true);
			jComboBoxLanguage.setMaximumSize(new java.awt.Dimension(250, 26));

		// The property listener only calls an empty handler; the item listener below does the
		// work.
		jComboBoxLanguage.addPropertyChangeListener(new java.beans.PropertyChangeListener () {
			public void propertyChange (java.beans.PropertyChangeEvent evt) {
				jComboBoxLanguagePropertyChange (evt);
			}
		});
		jComboBoxLanguage.addItemListener(new java.awt.event.ItemListener () {
			public void itemStateChanged (java.awt.event.ItemEvent evt) {
				jComboBoxLanguageItemStateChanged (evt);
			}
		});

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.weightx = .7;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jBasicPanel.add (jComboBoxLanguage, gridBagConstraints);

		jLabelRegion.setText(m_Res.getString("Region"));
        mnemonic = (Integer) m_Res.getObject("region_mnemonic");
        jLabelRegion.setDisplayedMnemonic(mnemonic.intValue());
        jLabelRegion.setLabelFor(jComboBoxRegion);

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;

		jBasicPanel.add (jLabelRegion, gridBagConstraints);

		jComboBoxRegion.setEditable(true);

			jComboBoxRegion.setMaximumSize(new java.awt.Dimension(250, 26));

		// Any region item change stores every field at once through storeValues.
		jComboBoxRegion.addItemListener(new java.awt.event.ItemListener () {
			public void itemStateChanged (java.awt.event.ItemEvent evt) {
				storeValues();
			}
		});

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jBasicPanel.add (jComboBoxRegion, gridBagConstraints);

		jLabelScript.setText(m_Res.getString("Script"));

	    mnemonic = (Integer) m_Res.getObject("script_mnemonic");
        jLabelScript.setDisplayedMnemonic(mnemonic.intValue());
        jLabelScript.setLabelFor(jComboBoxScript);


		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;

		jBasicPanel.add (jLabelScript, gridBagConstraints);


		jComboBoxScript.setEditable(true);

		jComboBoxScript.addItemListener(new java.awt.event.ItemListener () {
			public void itemStateChanged (java.awt.event.ItemEvent evt) {
				storeValues();
			}
		});

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jBasicPanel.add (jComboBoxScript, gridBagConstraints);


		jLabelCurrency.setText(m_Res.getString("Currency"));

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.weightx = .3;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;

		jAdvancedPanel.add (jLabelCurrency, gridBagConstraints);


		jComboBoxCurrency.setEditable(true);
		jComboBoxCurrency.addItemListener(new java.awt.event.ItemListener () {
			public void itemStateChanged (java.awt.event.ItemEvent evt) {
				storeValues();
			}
		});

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.weightx = .7;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jAdvancedPanel.add (jComboBoxCurrency, gridBagConstraints);

		jLabelTimeZoneLB.setText(m_Res.getString("TimeZone"));

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;

		jAdvancedPanel.add (jLabelTimeZoneLB, gridBagConstraints);


		jPanel2.setLayout (new BorderLayout ());

		fillTimeZone();
		jPanel2.add (jLabelTimeZone, BorderLayout.WEST);

		// The icon path comes from the bundle and is resolved with the system class loader; when
		// it is not found, the button shows the default edit label as text.
		String iconlocation = m_Res.getString("std_edit_icon");

		URL url = ClassLoader.getSystemResource(iconlocation);

		if (url != null) {
			ImageIcon editIcon = new ImageIcon(url);
			if (editIcon == null)
				jButton1.setText(m_Res.getString("default_edit_label"));
			else
				jButton1.setIcon(editIcon);
		} else
			jButton1.setText(m_Res.getString("default_edit_label"));

		jButton1.setToolTipText(m_Res.getString("Select_Time_Zone"));
		jButton1.addActionListener (new java.awt.event.ActionListener () {
			public void actionPerformed (java.awt.event.ActionEvent evt) {
				jButton1ActionPerformed (evt);
			}
		});

		jPanel2.add (jButton1, BorderLayout.EAST);


		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jAdvancedPanel.add (jPanel2, gridBagConstraints);


		jLabelCalendar.setText(m_Res.getString("Calendar"));

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;

		jAdvancedPanel.add (jLabelCalendar, gridBagConstraints);


		jComboBoxCalendar.addItemListener(new java.awt.event.ItemListener () {
			public void itemStateChanged (java.awt.event.ItemEvent evt) {
				storeValues();
			}
		});

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jAdvancedPanel.add (jComboBoxCalendar, gridBagConstraints);


		//Collation
		jLabelCollation = new JLabel();
		jCollationButton = new JButton();
		jLabelCollatorID = new JLabel();


		jLabelCollation.setText(m_Res.getString("Collation"));

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;

		jAdvancedPanel.add (jLabelCollation, gridBagConstraints);

		// now the display with its button.
		JPanel CollDisplay = new JPanel ();
		CollDisplay.setLayout (new GridBagLayout ());


		gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.weighty = 1;
		gridBagConstraints.weightx = 1;
		// -1 is the value of GridBagConstraints.RELATIVE.
		gridBagConstraints.gridy = -1;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;

		CollDisplay.add(jLabelCollatorID, gridBagConstraints);


		// The same icon URL found for the time zone button is reused here.
		if (url != null) {
			ImageIcon editIcon = new ImageIcon(url);
			if (editIcon == null)
				jCollationButton.setText(m_Res.getString("default_edit_label"));
			else
				jCollationButton.setIcon(editIcon);
		} else
			jCollationButton.setText(m_Res.getString("default_edit_label"));


		jCollationButton.setToolTipText(m_Res.getString("select_collation_tip"));

		jCollationButton.addActionListener (new java.awt.event.ActionListener () {
			public void actionPerformed (java.awt.event.ActionEvent evt) {
				jCollationButtonPressed (evt);
			}
		});

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		CollDisplay.add(jCollationButton, gridBagConstraints);

		// add the collation panel
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jAdvancedPanel.add (CollDisplay, gridBagConstraints);

		// Called here rather than with the other fills because jLabelCollatorID is created only a
		// few lines above.
		fillCollation();



		jLabelVariant.setText(m_Res.getString("variant"));
		mnemonic = (Integer) m_Res.getObject("variant_mnemonic");
		jLabelVariant.setDisplayedMnemonic(mnemonic.intValue());
		jLabelVariant.setLabelFor(jTextFieldVariant);

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;

		jBasicPanel.add (jLabelVariant, gridBagConstraints);


		// The variant is stored on mouse press and on focus loss, not on each keystroke.
		jTextFieldVariant.addMouseListener(new java.awt.event.MouseAdapter () {
			public void mousePressed (MouseEvent evt) {
                storeValues();
            }

			public void mouseEntered(MouseEvent evt) {
				if (m_bShowTips)
					jTextAreaHelp.setText(m_Res.getString("varianthelp"));
			}
		});

		jTextFieldVariant.addFocusListener (new java.awt.event.FocusAdapter () {
			public void focusLost (FocusEvent evt) {
				storeValues();
			}
		});


		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jBasicPanel.add (jTextFieldVariant, gridBagConstraints);

		// The blank filler row has weighty 1, so it takes the extra height and keeps the basic
		// rows at the top.
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;

		jBasicPanel.add (new JLabel(" "), gridBagConstraints);// Filler

        jLabelEncoding.setText(m_Res.getString("encoding"));

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.ipadx = 10;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;

		jAdvancedPanel.add(jLabelEncoding, gridBagConstraints);

		jComboEncoding.setEditable(true);
		jComboEncoding.addItemListener(new java.awt.event.ItemListener () {
			public void itemStateChanged (java.awt.event.ItemEvent evt) {
				storeValues();
			}
		});

		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.insets = new Insets (5, 0, 0, 0);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		jAdvancedPanel.add (jComboEncoding, gridBagConstraints);

		if (m_bShowTips) {
			// Tip handlers go on the combo's child components, such as its editor and arrow
			// button, since those receive the mouse events.
			for (int i = 0; i < jComboBoxLanguage.getComponentCount(); i++) {
				java.awt.Component component = jComboBoxLanguage.getComponent(i);
				component.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent evt) {
						jTextAreaHelp.setText(m_Res.getString("languagehelp"));
					}
				});
			}

			for (int i = 0; i < jComboBoxRegion.getComponentCount(); i++) {
				java.awt.Component component = jComboBoxRegion.getComponent(i);
				component.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent evt) {
						jTextAreaHelp.setText(m_Res.getString("regionhelp"));
					}
				});
			}

			for (int i = 0; i < jComboBoxScript.getComponentCount(); i++) {
				java.awt.Component component = jComboBoxScript.getComponent(i);
				component.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent evt) {
						jTextAreaHelp.setText(m_Res.getString("scripthelp"));
					}
				});
			}

			jLabelTimeZone.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent evt) {
						jTextAreaHelpAdvanced.setText(m_Res.getString("timezonehelp"));
					}
				});

			for (int i = 0; i < jComboBoxCalendar.getComponentCount(); i++) {
				java.awt.Component component = jComboBoxCalendar.getComponent(i);
				component.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent evt) {
						jTextAreaHelpAdvanced.setText(m_Res.getString("calendarhelp"));
					}
				});
			}

			for (int i = 0; i < jComboBoxCurrency.getComponentCount(); i++) {
				java.awt.Component component = jComboBoxCurrency.getComponent(i);
				component.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent evt) {
						jTextAreaHelpAdvanced.setText(m_Res.getString("currencyhelp"));
					}
				});
			}

            for (int i = 0; i < jComboEncoding.getComponentCount(); i++) {
                java.awt.Component component = jComboEncoding.getComponent(i);
                component.addMouseListener(new MouseAdapter() {
                    public void mouseEntered(MouseEvent evt) {
                        jTextAreaHelpAdvanced.setText(m_Res.getString("encodinghelp"));
                    }
                });
            }


			// One constraints object serves both scroll panes; GridBagLayout keeps its own copy of
			// the constraints on each add.
			gridBagConstraints = new GridBagConstraints ();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.insets = new Insets (5, 0, 0, 0);
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			if (m_bShowTips)
				jBasicPanel.add(getScrollPane(jTextAreaHelp), gridBagConstraints);

			if (m_bShowTips)
				jAdvancedPanel.add(getScrollPane(jTextAreaHelpAdvanced), gridBagConstraints);
		}

		jTabs.addTab(m_Res.getString("basic_title"), null, jBasicPanel, null);
		Integer mnem = (Integer) m_Res.getObject("basic_mnemonic");

		// JTabbedPane.setMnemonicAt exists from Java 1.4 on, so it is called only when the class
		// version says 1.4 or later.
		if (isJDK14orNewer())
			jTabs.setMnemonicAt(0, mnem.intValue());

		jTabs.addTab(m_Res.getString("advanced_title"), null, jAdvancedPanel, null);
		mnem = (Integer) m_Res.getObject("advanced_mnemonic");
		if (isJDK14orNewer())
			jTabs.setMnemonicAt(1, mnem.intValue());

		jTabs.setSelectedIndex(0);

		// The panel itself holds only the tab pane, which stretches across its width.
		setLayout (new GridBagLayout ());
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.insets = new Insets (0, 0, 0, 0);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(jTabs, gridBagConstraints);
	}


	/**
	 * Wraps a tips area in a fixed 400 by 75 scroll pane titled from the bundle, showing three
	 * rows of 45 columns.
	 */
	private JScrollPane getScrollPane(JTextArea p_textArea) {
		p_textArea.setLineWrap(true);
		p_textArea.setWrapStyleWord(true);
		p_textArea.setColumns(45);
		p_textArea.setRows(3);

		// A disabled area cannot be edited or focused; the black disabled text color keeps the
		// hints readable, and the background matches the panel.
		p_textArea.setEnabled(false);
		p_textArea.setFont((java.awt.Font) m_Res.getObject ("error_font"));
		p_textArea.setBackground(getBackground());
		p_textArea.setBorder(new EmptyBorder(0, 10, 0, 10));

		p_textArea.setDisabledTextColor(java.awt.Color.black);

		JScrollPane sp = new JScrollPane(p_textArea);
		// Both scroll bars are off, so text beyond the visible area cannot be scrolled to with
		// bars.
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		sp.setPreferredSize(new Dimension(400,75));
		sp.setBorder(new TitledBorder(m_Res.getString("tips")));
		return sp;
	}

	private void jTextFieldEncodingFocusLost (FocusEvent evt)
	{
		// Stores all fields, not just the encoding.
		storeValues();
	}

	/**
	 * Shared formatter built from the "pattern" resource; most lists pass the code as argument 0
	 * and the display name as argument 1.
	 */
	private MessageFormat mf;

	/**
	 * Shows the bundle's invalid-input message in a modal error dialog that blocks until it is
	 * dismissed.
	 */
	private void DisplayError() {
		LineBreakTextArea lbta = new LineBreakTextArea();
		lbta.setText(m_Res.getString("invalid_input_msg"));
		lbta.setEditable(false);
		lbta.setForceTrimLongStrings(true);


		lbta.setFont((java.awt.Font) m_Res.getObject ("error_font"));
		JOptionPane.showMessageDialog(this, lbta, m_Res.getString("invalid_input_title"), JOptionPane.ERROR_MESSAGE);
	}

	private void jComboBoxLanguageItemStateChanged (ItemEvent evt) {

		// Ignored while a refill is running, including the refills this handler starts itself.
		if (m_bRebuilding)
			return;

		// Raising the flag here keeps the refills below from calling back into storeValues or this
		// handler. Swing fires both a deselect and a select event for one change, so this can run
		// twice; the second run writes the same value again.
		m_bRebuilding = true;
		try {
			// Same index rules as in storeValues: above 0 a code from m_LangCode, -1 typed text, 0
			// no language.
			if (jComboBoxLanguage.getSelectedIndex() > 0) {
				m_Selected.setLanguage((String)m_LangCode.elementAt(jComboBoxLanguage.getSelectedIndex()));

			} else if (jComboBoxLanguage.getSelectedIndex() < 0)
				m_Selected.setLanguage((String)jComboBoxLanguage.getSelectedItem());
			else
				m_Selected.setLanguage(null);
		} catch (IllegalArgumentException e)
		{
			// The rejected value is dropped by rebuilding the list from m_Selected's last accepted
			// language.
			fillLanguageComboBox();
			DisplayError();
		}
		// When localized, the region, currency, script, time zone and calendar names follow
		// m_Selected's locale, so they are rebuilt in the newly chosen language; encoding names
		// and the collation label do not depend on it.
		if (m_bLocalized) {
	    	if (jComboBoxRegion != null)
				fillRegions();
			if (jComboBoxCurrency != null)
				fillCurrencies();
			if (jComboBoxScript != null)
				fillScripts();
			if (jLabelTimeZone != null)
				fillTimeZone();
			if (jComboBoxCalendar != null)
				fillCalendars();
		}
		m_bRebuilding = false;
	}

	private void jComboBoxLanguagePropertyChange (PropertyChangeEvent evt) {
	}



	/**
	 * Opens the time zone chooser.
	 */
	private JButton jButton1;
	private JButton jCollationButton;
	private JComboBox jComboBoxCalendar;
	private JComboBox jComboBoxCurrency;
	private JComboBox jComboBoxLanguage;
	private JComboBox jComboBoxRegion;
	private JComboBox jComboBoxScript;
	private JLabel jLabelLanguage;
	private JLabel jLabelVariant;
	private JLabel jLabelEncoding;
	private JLabel jLabelRegion;
	private JLabel jLabelScript;
	private JLabel jLabelCurrency;
	private JLabel jLabelTimeZoneLB;
	private JLabel jLabelCalendar;
	private JPanel jPanelCollation;
	private JLabel jLabelCollation;
	private JLabel jLabelCollatorID;
	private JLabel jLabelTimeZone;
	LineBreakTextArea jTextAreaHelp;
	LineBreakTextArea jTextAreaHelpAdvanced;
	private JPanel jCollationPrefsPanel;
	private JPanel jPanel2;
	private JTabbedPane jTabs;
    private JComboBox jComboEncoding;
	private JTextField jTextFieldVariant;
	private JPanel jBasicPanel;
	private JPanel jAdvancedPanel;
	/**
	 * Created on the first time zone dialog and reused after that.
	 */
	private JTimeZoneChooser m_TimeZoneChooser;
	/**
	 * Created on the first collation dialog and reused after that.
	 */
	private CollatorPanel m_CollatorChooser;


	/**
	 * Compares class file version strings as text: "48.0" is the Java 1.4 class version, a missing
	 * property defaults to "44.0" and gives false, and "52.0" gives a negative compareTo and so
	 * true.
	 */
	public boolean isJDK14orNewer() {
		String v = System.getProperty("java.class.version", "44.0");
		if ("48.0".compareTo(v) <= 0)
			return true;
		else
			return false;
	}


	private void jButton1ActionPerformed (ActionEvent evt) {

		TimeZone select;

		// Preselects the context's zone, or the default zone when none is set.
		if (m_Selected.isTimeZoneSet())
			select = m_Selected.getTimeZone();
		else
			select = TimeZone.getDefault();

		if (m_TimeZoneChooser == null)
			m_TimeZoneChooser = new JTimeZoneChooser(m_Locale, select, false, false);
		else
			m_TimeZoneChooser.setTimeZone(select);

		// Orientation follows m_Locale, so right-to-left locales get a mirrored dialog.
		JOptionPane tzDlg = new JOptionPane(m_TimeZoneChooser, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		tzDlg.setLocale(m_Locale);
		tzDlg.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
		JDialog tzDialog = tzDlg.createDialog(this, m_Res.getString("Select_Time_Zone"));
		tzDialog.setLocale(m_Locale);
		tzDialog.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
		// createDialog returns a modal dialog, so show blocks until the user closes it.
		tzDialog.show();

		Integer okay_or_cancel = (Integer) tzDlg.getValue();
		// Only OK yields OK_OPTION; closing the window gives null, so only OK stores the chosen
		// zone ID and refreshes the label.
		if (okay_or_cancel != null && okay_or_cancel.equals(new Integer(JOptionPane.OK_OPTION))) {
			m_Selected.setTimeZone(m_TimeZoneChooser.getTimeZone().getID());
			fillTimeZone();
		}
	}


	private void jCollationButtonPressed(java.awt.event.ActionEvent evt) {

		// An empty string is passed to the chooser when no collator is set.
		String select = "";

		if (m_Selected.isCollatorIDSet())
			select = m_Selected.getCollatorID();

		if (m_CollatorChooser == null)
			m_CollatorChooser = new CollatorPanel(m_Locale, m_bLocalized);

		m_CollatorChooser.setSelectedCollator(select);

		JOptionPane collationDlg = new JOptionPane(m_CollatorChooser, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		collationDlg.setLocale(m_Locale);
		collationDlg.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
		JDialog collationDialog = collationDlg.createDialog(this, m_Res.getString("select_collation_title"));
		collationDialog.setLocale(m_Locale);
		collationDialog.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
		collationDialog.show();

		Integer okay_or_cancel = (Integer) collationDlg.getValue();
		// Only OK stores the chosen collator ID and refreshes the label.
		if (okay_or_cancel != null && okay_or_cancel.equals(new Integer(JOptionPane.OK_OPTION))) {
			m_Selected.setCollatorID(m_CollatorChooser.getSelectedCollator());
			fillCollation();
		}

	}

	/** Simple test routine for this class.
	* @param args does nothing.
	*/
	public static void main(String[] args)
	{
		// Builds a localized panel with a context keyed "i-klingon", shows it in an OK/Cancel
		// dialog, and on OK shows the resulting context's toString.
		iContextEditPanel ice = new iContextEditPanel(true, Locale.getDefault(), new iContext("i-klingon"));
		JOptionPane editorPane = new JOptionPane(ice, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		editorPane.setComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
		JDialog editorDialog = editorPane.createDialog(new JFrame(), "iContext Editor");
		editorDialog.setComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));


		editorDialog.show();

		Integer okay_or_cancel = (Integer) editorPane.getValue();
		if (okay_or_cancel != null && okay_or_cancel.equals(new Integer(JOptionPane.OK_OPTION))) {
			JOptionPane resultPane = new JOptionPane(ice.getIContext().toString(), JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION);
			JDialog resultDialog = resultPane.createDialog(new JFrame(), "Created iContext:");
			resultDialog.show();
		}
		// An explicit exit is needed because the frames created here keep the AWT event thread
		// alive.
		System.exit(0);
	}





}
