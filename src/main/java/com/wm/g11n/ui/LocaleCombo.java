/*
 * Swing combo box that lists locales as iContext entries, sorted by their display names,
 * optionally preceded by three abstract entries and followed by an entry that opens a dialog for a
 * custom locale. Every constructor ends in the six-argument one, which loads formatting resources
 * and the collator before fillComboBox builds the list, then selects the initial value. An item
 * listener keeps m_CurrentSelection in step with the list, and picking the editor entry goes
 * through processNewSelection to a modal dialog whose result is inserted just before that entry.
 * One shared renderer draws every cell.
 */
package com.wm.g11n.ui;

import com.wm.g11n.util.JavaLocale;
import com.wm.g11n.util.iContext;
import com.wm.g11n.util.iso15924;
import com.wm.g11n.util.iso3166;
import com.wm.g11n.util.iso639;
import com.wm.g11n.util.rfc3066;
import com.wm.g11n.util.wmCultureInfo;
import com.wm.g11n.util.wmResourceBundleLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.text.CollationKey;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * This swing GUI component provides a locale selection combo box.
 * Three different locale formats and various display options are supported
 * to accomodate a variety of different use cases.
 * 
 */
public class LocaleCombo extends JComboBox
    implements JComboBox.KeySelectionManager
{
  /**
   * The server side default locale is used.
   */
  public static final int SERVER_LOCALE = 1;

  /**
   * The current GUI user locale is used.
   */
  public static final int USER_LOCALE = 2;

  /**
   * A custom locale edited with a locale dialog.
   */
  public static final int CUSTOM_LOCALE = 3;

  /**
   * Locales in Java syntax are used to populate the combo box.
   */
  public static final int JAVA_LOCALES = 1;

  /**
   * Locales in CultureInfo syntax are used to populate the combo box.
   */
  public static final int CULTUREINFO_LOCALES = 2;

  /**
   * Locales in RFC 3066/IETF syntax are used to populate the combo box.
   */
  public static final int RFC_3066 = 3;

  //  =========================================================
  // These attributes are GUI related
  // =========================================================

  private boolean m_bLocalizedName; // Show Display Names in the GUI's Language?
  /**
   * When true, the server-default, user and neutral entries are added at the top of the list, and
   * getDisplayName gives them resource-bundle labels.
   */
  private boolean m_bShowAbstract; // This denotes special iContext values, such as $default

  /**
   * When true, the last list entry is a plain String from the resources rather than an iContext;
   * choosing it opens the edit dialog, and loops over iContext entries stop one short of it.
   */
  private boolean m_bShowEditable; // Show a combo box with an editor for adding new, custom selections
  private Locale m_Locale; // The user's Locale
  /**
   * Expected to be one of the three type constants. It picks which IDs are listed, how a value is
   * rewritten before matching, and which code format the renderer shows.
   */
  private int m_Type; // As described above, the storage type
  /**
   * Written by the item listener on each selection and by the dialog path; getSelectedIContext
   * returns this field directly.
   */
  private iContext m_CurrentSelection; // what value keeps track of the selected value
  /**
   * The single custom entry in the list, kept at index getItemCount() - 2 just before the editor
   * entry; null until an unmatched value is selected in editable mode.
   */
  private iContext m_CurrentCustomLocale = null; // What custom item is currently in the list
  private int m_maxWidth = 0;

  private DefaultComboBoxModel m_CBModel; // This is the internal data model


  // This is for our renderer to use as  a panel border
  protected static Border noFocusBorder = new EmptyBorder(1, 5, 1, 5);

  // Message related stuff
  private MessageFormat m_Mf; // Current format for constructing a country / script / variant formatted string
  private Collator m_Collator; // The collation providing the sort
  private ResourceBundle m_Res;
  private String m_Separator;

  // Constructors
  public LocaleCombo()
  {
    // Defaults used by the shorter constructors: the JVM default locale serves as both selection
    // and GUI locale, with Java locale syntax, names in each locale's own language, no abstract
    // entries and no editor entry.
    this(new iContext(Locale.getDefault()));
  }

  public LocaleCombo(String p_selectedLocale)
  {
    this(p_selectedLocale, Locale.getDefault());
  }

  public LocaleCombo(iContext p_selectedLocale)
  {
    this(p_selectedLocale, Locale.getDefault());
  }

  public LocaleCombo(String p_selectedLocale, Locale p_Locale)
  {
    this(p_selectedLocale, p_Locale, JAVA_LOCALES);
  }

  public LocaleCombo(iContext p_selectedLocale, Locale p_Locale)
  {
    this(p_selectedLocale, p_Locale, JAVA_LOCALES);
  }

  public LocaleCombo(String p_selectedLocale, Locale p_Locale, int p_type)
  {
    this(p_selectedLocale, p_Locale, p_type, true);
  }

  public LocaleCombo(iContext p_selectedLocale, Locale p_Locale, int p_type)
  {
    this(p_selectedLocale, p_Locale, p_type, true);
  }

  public LocaleCombo(String p_selectedLocale, Locale p_Locale, int p_type, boolean p_localized)
  {
    this(p_selectedLocale, p_Locale, p_type, p_localized, false);
  }

  public LocaleCombo(
      iContext p_selectedLocale,
      Locale p_Locale,
      int p_type,
      boolean p_localized)
  {
    this(p_selectedLocale, p_Locale, p_type, p_localized, false);
  }

  public LocaleCombo(
      String p_selectedLocale,
      Locale p_Locale,
      int p_type,
      boolean p_localized,
      boolean p_showabstract)
  {
    this(p_selectedLocale, p_Locale, p_type, p_localized, p_showabstract, false);
  }

  public LocaleCombo(
      iContext p_selectedLocale,
      Locale p_Locale,
      int p_type,
      boolean p_localized,
      boolean p_showabstract)
  {
    this(p_selectedLocale, p_Locale, p_type, p_localized, p_showabstract, false);
  }

  public LocaleCombo(
      String p_rfc3066selected,
      Locale p_Locale,
      int p_type,
      boolean p_localized,
      boolean p_showabstract,
      boolean p_showeditable)
  {
    // The RFC 3066 string is wrapped in an iContext, so all construction runs in the iContext
    // constructor.
    this(new iContext(p_rfc3066selected), p_Locale, p_type, p_localized, p_showabstract, p_showeditable);
  }

  public LocaleCombo(
      iContext p_Selected,
      Locale p_Locale,
      int p_type,
      boolean p_localized,
      boolean p_showabstract,
      boolean p_showeditable)
  {
    super();
    m_Type = p_type;
    m_bShowEditable = p_showeditable;
    m_bLocalizedName = p_localized;
    m_Locale = p_Locale;
    // A null selection becomes an iContext built from the empty string, so later calls on
    // m_CurrentSelection have an object to work on.
    if (p_Selected == null)
    {
      m_CurrentSelection = new iContext("");
    }
    else
    {
      // The clone, not the caller's object, is held as the selection.
      m_CurrentSelection = (iContext) p_Selected.clone();
    }

    m_bShowAbstract = p_showabstract;
    // Collation keys from this collator order the list in fillComboBox by the rules of the GUI
    // locale. Full decomposition compares accented characters in decomposed form, and tertiary
    // strength keeps case and accent differences significant.
    m_Collator = Collator.getInstance(p_Locale);
    m_Collator.setDecomposition(Collator.FULL_DECOMPOSITION);
    m_Collator.setStrength(Collator.TERTIARY);
    m_Res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.LocaleComboRes", p_Locale);
    // The "pattern" format joins a language name with the combined region, script and variant text
    // in getDisplayName, and "separator" goes between those parts.
    String pattern = m_Res.getString("pattern");
    m_Mf = new MessageFormat(pattern);
    m_Separator = m_Res.getString("separator");

    // The model has to be installed before fillComboBox, because addItem writes into whichever
    // model the combo holds at that moment.
    m_CBModel = new DefaultComboBoxModel();
    setModel(m_CBModel);
    fillComboBox();
    // m_CurrentSelection already holds the clone, so if the list has no matching entry in
    // non-editable mode, getSelectedIContext still returns the constructor's value.
    setSelectedIContext(m_CurrentSelection);
    // A right-to-left GUI locale gives a right-to-left combo.
    setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
    setEditable(false);
    setRenderer(new LocaleComboCellRenderer(this));
    setKeySelectionManager(this);
  }

  /**
   * Builds the list in a fixed order: abstract entries, then the sorted locale entries, then the
   * editor entry. Each ID is wrapped in an iContext and paired with the collation key of its
   * display name, so entries sort by the text the user reads rather than by their codes.
   */
  private void fillComboBox()
  {
    if (m_bShowAbstract)
    {
      addItem(new iContext("$default"));
      addItem(new iContext("$user"));
      addItem(iContext.getNeutral());
    }
    String[] available = (String[]) null;
    // Only the Java and CultureInfo types supply IDs here. For any other type, available stays
    // null, the temporary array has length 0, and only the abstract and editor entries are added.
    switch (m_Type)
    {
      case JAVA_LOCALES :
        available = JavaLocale.getAvailableIDs();
        break;
      case CULTUREINFO_LOCALES :
        available = wmCultureInfo.getAvailable();
        break;
    }
    tmpStorage[] tmpContent = new tmpStorage[available != null ? available.length : 0];
    for (int i = 0; i < tmpContent.length; i++)
    {
      String loc = available[i];
      iContext ic = new iContext(loc);
      // getDisplayName runs while m_CurrentCustomLocale is still null, so no entry gets the custom
      // label during sorting.
      tmpContent[i] = new tmpStorage(ic, m_Collator.getCollationKey(getDisplayName(ic)));
    }
    if (available != null) // If some items to add, do this
    {
      Arrays.sort(tmpContent); // sort by collation key
      for (int j = 0; j < available.length; j++)
      {
        addItem(tmpContent[j].m_ic);
      }
    }
    // The listener is registered only after the locale entries are in. Adding to an empty
    // DefaultComboBoxModel selects its first element, and that selection therefore never reaches
    // processNewSelection.
    addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent evt)
      {
        if (evt.getStateChange() == ItemEvent.SELECTED)
        {
          // Only SELECTED events are handled; the DESELECTED event fired for the previous item is
          // ignored.
          processNewSelection(evt.getItem());
        }
      }
    });
    if (m_bShowEditable)
    {
      // Added last and as a String, so custom entries are always inserted in front of it, and the
      // renderer draws it with the rule and the icon.
      addItem(m_Res.getString("opencstdlg"));
    }
  }

  /**
   *  Select a value, or if m_bShowEditable = true, add a value
   *  @param anObject the value to select -- this is an iContext
   */
  public void setSelectedIContext(iContext anObject)
  {
    iContext myIC = anObject;
    // In non-editable mode, a concrete value is first rewritten into the list's own syntax so that
    // equals can match the stored entry. Abstract values, and every value in editable mode, are
    // matched as given.
    if (!m_bShowEditable && !myIC.isAbstract())
    {
      switch (m_Type)
      {
        case JAVA_LOCALES :
          Locale loc = myIC.getJavaLocale(true);
          myIC = new iContext(loc.toString());
          break;
        case CULTUREINFO_LOCALES :
          String culinfo = myIC.getCultureInfo();
          myIC = new iContext(culinfo);
          break;
      }
    }
    // The bound stops before the editor entry, which is a String and would fail the iContext cast.
    for (int i = 0; i < m_CBModel.getSize() - (m_bShowEditable ? 1 : 0); i++)
    {
      if (((iContext) m_CBModel.getElementAt(i)).equals(myIC))
      {
        // setSelectedIndex fires the item listener, which stores the list's own entry in
        // m_CurrentSelection.
        setSelectedIndex(i);
        return;
      }
    }
    // Without the editor entry, an unmatched value changes nothing: the combo and
    // m_CurrentSelection keep their previous values.
    if (m_bShowEditable)
    {
      if (m_CurrentCustomLocale != null)
      {
        // Removing the old custom entry keeps at most one in the list. Example: with 50 items, the
        // custom entry sits at 48 and the editor at 49. After removal there are 49 items, the new
        // value is inserted at 48, and index 50 - 2 = 48 is selected.
        removeItemAt(getItemCount() - 2);
      }
      m_CurrentCustomLocale = myIC;
      // Set before setSelectedIndex, so the custom label in getDisplayName and the stored
      // selection are already current when the listener fires.
      m_CurrentSelection = myIC;
      insertItemAt(m_CurrentCustomLocale, getItemCount() - 1);
      setSelectedIndex(getItemCount() - 2);
    }
  }
  /**
   *  Select a value, or if m_bShowEditable = true, add a value
   *  @param aLocale the value to select -- this is a Java Locale
   */
  public void setSelectedLocale(Locale aLocale)
  {
    setSelectedIContext(new iContext(aLocale));
  }
  /**
   *  Select a value, or if m_bShowEditable = true, add a value
   *  @param aString the value to select -- this is a RFC-3066-compliant String
   */
  public void setSelectedText(String aString)
  {
    iContext tmp = iContext.getNeutral();
    tmp = new iContext(aString);
    setSelectedIContext(tmp);
  }

  private String noNull(String p_String)
  {
    if (p_String == null)
    {
      return "";
    }
    return p_String;
  }

  /**
   * Uses the first case that applies: abstract labels (only when abstract entries are shown), then
   * the custom label wrapping the RFC 3066 tag, then the root or invariant label. Otherwise it
   * builds a name from the display names of the language, region, script and variant.
   */
  private String getDisplayName(iContext p_ic)
  {
    if (p_ic == null)
    {
      p_ic = new iContext("");
    }
    if (m_bShowAbstract && p_ic.isServerDefault())
    {
      return m_Res.getString("server");
    }
    else if (m_bShowAbstract && p_ic.isUserDefault())
    {
      return m_Res.getString("userspecified");
    }
    else if (m_bShowAbstract && p_ic.isNeutral())
    {
      return m_Res.getString("neutral");
    }
    else if (m_bShowEditable && m_CurrentCustomLocale != null && p_ic.equals(m_CurrentCustomLocale))
    {
      Object[] mfArgs = { p_ic.getRfc3066()};
      return MessageFormat.format(m_Res.getString("custom"), mfArgs);
    }
    else if (p_ic.isRoot())
    {
      if (m_Type == CULTUREINFO_LOCALES) // culture info
      {
        return m_Res.getString("invariant");
      }
      else
      {
        return m_Res.getString("root");
      }
    }
    else
    {
      // Current UI Locale -- if !m_bLocalizedName only show in the current locale.
      Locale loc = m_bLocalizedName ? new Locale(noNull(p_ic.getLanguage()), noNull(p_ic.getRegion())) : m_Locale;
      // With m_bLocalizedName, each name is rendered in a locale built from that entry's own
      // language and region only; otherwise every name uses the GUI locale.
      String lang = iso639.getDisplayName(noNull(p_ic.getLanguage()), loc);
      String reg = iso3166.getDisplayName(noNull(p_ic.getRegion()), loc);
      String script = iso15924.getScriptDisplayName(noNull(p_ic.getScript()), loc);
      String variant;
      if (m_Type == JAVA_LOCALES) // if Java
      {
        variant = p_ic.getJavaLocale(false).getVariant();
        // For Java locales the variant comes from the entry's Java form, and a variant of "NY" is
        // shown as no variant.
        if (variant.equals("NY")) {variant = "";}
      }
      else
      {
        variant = (p_ic.getVariant() != null) ? p_ic.getVariant() : "";
      }
      // join region, script and variant into the (possibly blank) second MessageFormat argument.
      String part2 = null;
      // With no region, script or variant, the bare language name is returned without going
      // through the pattern.
      if (reg.length() <= 0 && script.length() <= 0 && variant.length() <= 0)
      {
        return lang;
      }
      else
      {
        // A separator goes in only between two non-empty parts. Example: region R, no script,
        // variant V gives R + separator + V; no region, script S, variant V gives S + separator +
        // V; a variant alone gives V.
        part2 = new StringBuffer(reg)
            .append(reg.length() > 0 && (script.length() > 0 || variant.length() > 0) ? m_Separator : "")
            .append(script)
            .append(script.length() > 0 && variant.length() > 0 ? m_Separator : "")
            .append(variant)
            .toString();
      }
      Object[] mfArgs = { noNull(lang), noNull(part2)};
      return m_Mf.format(mfArgs);
    }
  }

  /**
   * Pairs an entry with the collation key of its display name, so Arrays.sort orders entries by
   * that key. Comparing with anything other than a tmpStorage throws ClassCastException.
   */
  private class tmpStorage implements Comparable
  {
    public iContext m_ic;
    public CollationKey m_collkey;

    tmpStorage(iContext p_ic, CollationKey p_collkey)
    {
      m_ic = p_ic;
      m_collkey = p_collkey;
    }

    public int compareTo(Object o)
    {
      return m_collkey.compareTo(((tmpStorage) o).m_collkey);
    }
  };

  /**
   * In editable mode, landing on the last index (the editor entry) opens a modal edit dialog
   * instead of recording a selection; any other entry is stored as the current selection.
   */
  private void processNewSelection(Object p_selectedItem)
  {
    if (m_bShowEditable && getSelectedIndex() == getItemCount() - 1)
    {
      hidePopup();
      // The panel starts from the existing custom entry if there is one, otherwise from the
      // current selection.
      iContextEditPanel ice =
           new iContextEditPanel(
              m_bLocalizedName,
              m_Locale,
              m_CurrentCustomLocale != null ? m_CurrentCustomLocale : m_CurrentSelection);

      JOptionPane tzDlg =
        new JOptionPane(ice, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
      tzDlg.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
      JDialog tzDialog = tzDlg.createDialog(getRootPane(), m_Res.getString("iContext_Editor"));
      tzDialog.setModal(true);
      tzDialog.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
      // The dialog is modal, so show blocks until it closes, and getValue then reports how it was
      // closed.
      tzDialog.show();
      Integer okay_or_cancel = (Integer)tzDlg.getValue();
      // Only OK stores the edited value; a null value or any other button falls through to the
      // restore branch.
      if (okay_or_cancel != null && okay_or_cancel.equals(new Integer(JOptionPane.OK_OPTION)))
      {
        ice.storeValues();
        m_CurrentSelection = ice.getIContext();
        // setSelectedIContext either selects a matching list entry or replaces the custom entry
        // with the new value.
        setSelectedIContext(m_CurrentSelection);
      }
      else
      {
        // Re-selecting the previous value moves the combo off the editor entry, so that entry is
        // not left showing as selected.
        setSelectedIContext(m_CurrentSelection); // (restore).
      }
    }
    else
    {
      m_CurrentSelection = (iContext) p_selectedItem;
    }
  }

  public String getRfc3066ValueAt(int position)
  {
    iContext ic = getIContextValueAt(position);
    return ic.getRfc3066();
  }

  /**
   * The editor entry is a String, so asking for its position returns the neutral iContext instead
   * of failing the cast.
   */
  public iContext getIContextValueAt(int position)
  {
    if (m_CBModel.getElementAt(position) instanceof iContext)
    {
      return (iContext) m_CBModel.getElementAt(position);
    }
    else
    {
      return iContext.getNeutral();
    }
  }

  public String getSelectedLanguage()
  {
    iContext ic = getSelectedIContext();
    return ic.getRfc3066();
  }

  /**
   * Converts the stored selection with getJavaLocale(true), the same conversion
   * setSelectedIContext uses when matching Java entries.
   */
  public Locale getSelectedLocale()
  {
    iContext ic = getSelectedIContext();
    return ic.getJavaLocale(true);
  }

  public iContext getSelectedIContext()
  {
    return m_CurrentSelection;
  }

  /**
   * One JLabel is reused for every cell: each call resets its border, icon, colors, font and text,
   * and returns itself. cell_renderer_pattern receives a display name and a code.
   */
  static private class LocaleComboCellRenderer
      extends JLabel implements ListCellRenderer {
    // Format used to display a display name together with its locale code.
    private MessageFormat cellFormatter;
    final LocaleCombo owner;

    public LocaleComboCellRenderer(LocaleCombo combo) {
      super();
      owner = combo;
      cellFormatter = new MessageFormat(combo.m_Res.getString("cell_renderer_pattern"));
      setOpaque(true);
      setBorder(noFocusBorder);
      setText(" "); // Set text to something so that it doesn't disappear because of null...
      setComponentOrientation(ComponentOrientation.getOrientation(combo.m_Locale));
    }

    public Component getListCellRendererComponent(
        JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
      if (value instanceof iContext) {
        iContext ic = (iContext) value;
        setBorder(noFocusBorder);
        setIcon(null);
        // If an abstract... handle it
        if (ic.isAbstract()) {
          if (ic.isNeutral()) {
            // Abstract entries show their resource label beside a fixed token instead of a locale
            // code.
            Object[] f = {owner.m_Res.getString("neutral"), "$null"};
            setText(cellFormatter.format(f));
          }
          else if (ic.isUserDefault()) {
            Object[] f = {owner.m_Res.getString("userspecified"), "$user"};
            setText(cellFormatter.format(f));
          }
          else if (ic.isServerDefault()) {
            Object[] f = {owner.m_Res.getString("server"), "$default"};
            setText(cellFormatter.format(f));
          }
        }
        else if (ic.isRoot()) {
          Object[] f = {owner.getDisplayName(ic), ic.getRfc3066()};
          setText(cellFormatter.format(f));
        }
        else // A non-abstract, non-root (plain-old) locale
        {
          // The code shown follows the combo's type: the Java locale string, the CultureInfo name,
          // or an RFC 3066 tag for any other type.
          Object[] f = {owner.getDisplayName(ic), ""};
          setText(owner.getDisplayName(ic));
          if (owner.m_Type == JAVA_LOCALES)
          {
            f[1] = (JavaLocale.fromIContext(ic, false)).toString();
          }
          else if (owner.m_Type == CULTUREINFO_LOCALES)
          {
            f[1] = wmCultureInfo.fromIContext(ic);
          }
          else
          {
            f[1] = rfc3066.fromIContext(ic, false);
          }
          setText(cellFormatter.format(f));
        }
      }
      else {
        // Any value that is not an iContext is the editor entry; a grey rule above it separates it
        // from the locales.
        setBorder(new CompoundBorder(
                    new EmptyBorder(1, 5, 5, 5),
                    new MatteBorder(1, 0, 0, 0, Color.gray)));
        // The icon path comes from the resources and is looked up through the system class loader;
        // if no resource is found, the entry is drawn without an icon.
        URL url = ClassLoader.getSystemResource(owner.m_Res.getString("std_edit_icon"));
        if (url != null) {
          ImageIcon icon = new ImageIcon(url);
          if (icon != null) {
            setIcon(icon);
          }
        }
        setText(value.toString());
      }
      setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
      setFont(list.getFont());
      setSize(getPreferredSize());
      // The tooltip repeats the text, so names cut off by the list width can still be read.
      setToolTipText(getText());
      return this;
    }

    public void setBounds(int x, int y, int w, int h) {
      super.setBounds(x, y, w, h);
      // Revalidates after every resize, so the label lays out again at its new bounds.
      validate();
    }
  }

  /**
   * Type-ahead: returns the first non-abstract entry whose RFC 3066 tag starts with the typed
   * character, compared in upper case, or -1 if there is none. The list is sorted by display name,
   * so this is the first match in list order, and pressing the same key again returns the same
   * entry.
   */
  public int selectionForKey(char aKey, ComboBoxModel aModel)
  {
    int size = aModel.getSize();
    char[] arr = new char[1];
    arr[0] = aKey;
    String chk = new String(arr); // first letter
    chk = chk.toUpperCase();
    for (int x = 0; x < size; x++)
    {
      Object tmp = aModel.getElementAt(x);
      if (tmp instanceof iContext)
      {
        iContext tmp_ic = (iContext) tmp;
        if (!tmp_ic.isAbstract())
        {
          String rfc = tmp_ic.getRfc3066().toUpperCase();
          if (rfc.startsWith(chk))
          {
            return x; // found one
          }
        }
      }
    }
    return -1; // default if failed completely
  }

  /**
   * Timing harness that constructs combos repeatedly and prints how many milliseconds each
   * construction took.
   */
  public static void main(String args[])
  {
    int nNumberofReps = 10;
    long[] times = new long[nNumberofReps];
    // Creating one iContext before baseTime puts its first-use cost ahead of the clock.
    new iContext(Locale.getDefault());
    long baseTime = System.currentTimeMillis();
    // The loop starts at 1, so times[0] stays unused and nine combos are built.
    for (int i = 1; i < nNumberofReps; i++)
    {
      new LocaleCombo(
        "en_US",
        Locale.getDefault(),
        JAVA_LOCALES,
        true);
      times[i] = System.currentTimeMillis();
    }
    long lastTime = baseTime;
    for (int i = 1; i < nNumberofReps; i++)
    {
      System.out.println("attempt " + i + ":" + (times[i] - lastTime));
      lastTime = times[i];
    }
    // The average spans times[1] to times[9], eight intervals, so the first construction is left
    // out.
    System.out.println("average :" + (((times[nNumberofReps - 1]) - times[1]) / (nNumberofReps - 2)));
    System.exit(0);
  }
}
