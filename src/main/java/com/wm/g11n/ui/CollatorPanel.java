/*
 * Builds a Swing editor for picking a collator type and its property values, and converts between
 * that editor state and a collator ID string. At construction it asks the factory for every
 * available ID and builds one property panel per type, plus an empty panel for "none". All these
 * panels sit in one grid cell, and only one is visible at a time. The type combo's items and
 * m_CollatorPropertyPanels share indices, so a selected index picks both the panel and its
 * collator. Edits in property combos reach the container's collator through ComboHelper, and
 * getSelectedCollator serializes whichever collator is current.
 */
package com.wm.g11n.ui;

import com.wm.g11n.text.CollatorFactory;
import com.wm.g11n.text.wmCollator;
import com.wm.g11n.util.iContext;
import com.wm.g11n.util.wmResourceBundleLoader;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * A Swing component that allows user to define/create a wmCollator object.
 *  
 * <p>The user can choose a wmCollator type (and a specific locale for locale
 * sensitive collators) and a list of properties (attributes) supported by
 * the selected wmCollator type.  The same wmCollator type can take up several
 * user-defined property/attribute settings.  When such a set of 
 * property/attribute is required, a new CollatorPanel instance must be 
 * created to manipulate the new set while preserve the existing 
 * property/attribute settings in another instance.
 */
public class CollatorPanel
    extends JPanel
{
        /**
         * Panel currently visible in the shared grid cell; every switch hides it first, then
         * replaces it and shows the new one.
         */
        private JPanel m_CurrentCollatorPanel;
        /**
         * Collator whose ID getSelectedCollator returns; null means the "none" entry is selected,
         * and the locale combo listeners write into it.
         */
        private wmCollator m_CurrentCollator;
        /**
         * Display locale used for resource strings and for type, property and value display names.
         */
        private Locale m_Locale;
        private boolean m_Localized;
        /**
         * Holds CollatorContainer entries: index 0 is the empty "none" container, and index i+1
         * belongs to the i-th ID from CollatorFactory.getAvailableIDs, matching the order of the
         * type combo's items.
         */
        private Vector m_CollatorPropertyPanels = new Vector();
        private ResourceBundle m_Res;

   /**
    *  The constructor of <code>CollatorPanel</code>.  User has to pass in
    *  a display locale which decides which resources and display names
    *  are used for the user interface text and data display.
    *  
    *  @param p_Locale The locale for UI data format.
    *  @param p_Localized passed on to the locale selection combo boxes of
    *                     locale sensitive collators.
    * 
    */	
        public CollatorPanel(Locale p_Locale,boolean p_Localized) {
                m_Locale = p_Locale;
                m_Localized = p_Localized;
                // The bundle has to be loaded before initComponents, which reads its label
                // strings.
                m_Res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.CollatorPanelRes", m_Locale);
                initComponents();
        }

   /**
    *  Set a selection for the main collator type by passing in a previously
    *  persistent form of a collator.  The format of the collator presentation
    *  is the same as com.wm.g11n.text.wmCollator.toString().  It has this format:
    *  &lt;Type&gt;;&lt;Locale&gt;;&lt;Locale_Variant&gt;;&lt;Property1&gt;=&lt;Value1&gt;;&lt;Property2&gt;=&lt;Value2&gt;[; ...]
    *  
    *  @param p_ID a collator ID as a <code>String</code>.
    *  
    */	
        public void setSelectedCollator(String p_ID){
                // A null or empty ID selects the "none" entry in the else branch.
                if (p_ID != null && p_ID.length() > 0){ //not going for default empty collator
                        // When this changes the selection, the type combo's listener fires, swaps
                        // panels and sets m_CurrentCollator to the container's instance. The lines
                        // below repeat the swap so it also happens when the same type was already
                        // selected and no event fires.
                        CollatorTypeSelection.setSelectedItem(CollatorFactory.getDisplayName(CollatorFactory.getCollatorType(p_ID), m_Locale)); //refresh display
                        // A fresh instance parsed from the ID replaces the one the listener
                        // picked.
                        m_CurrentCollator = CollatorFactory.getInstance(p_ID); //to spare the existing collator if any

                        //switch property panels
                        m_CurrentCollatorPanel.setVisible(false);
                        CollatorContainer cc =(CollatorContainer)m_CollatorPropertyPanels.get(CollatorTypeSelection.getSelectedIndex());
                        m_CurrentCollatorPanel = cc.m_Janel;
                        // Storing the parsed collator in the container makes that panel's
                        // ComboHelper listeners, and any later reselection of the type, act on it
                        // rather than on the instance built in initComponents.
                        cc.m_Value = m_CurrentCollator;
                        m_CurrentCollatorPanel.setVisible(true);

                        //set properties
                        Enumeration propNames = m_CurrentCollator.getAvailableProperties();
                        // Brings each property combo in line with the parsed values; a selection
                        // change here also runs ComboHelper, which writes the matching raw value
                        // back into the same collator.
                        while(propNames.hasMoreElements()){
                                String prop = (String)propNames.nextElement();
                                // m_Combos is keyed by raw property name, as filled in
                                // buildJPanel.
                                JComboBox jcb = (JComboBox)cc.m_Combos.get(prop);
                                jcb.setSelectedItem(m_CurrentCollator.getPropValueDisplayName(m_CurrentCollator.getProperty(prop), m_Locale));
                                System.out.println(prop + "::" + m_CurrentCollator.getPropValueDisplayName(m_CurrentCollator.getProperty(prop), m_Locale));
                        }
                        // Only locale sensitive types got a LocaleCombo in buildJPanel, so
                        // m_LocaleCombo is used here only for them.
                        if (m_CurrentCollator.isLocaleSensitive()){
                                cc.m_LocaleCombo.setSelectedLocale(m_CurrentCollator.getLocale());
                        }
                }else{ //empty collator, reset the collator combo
                        m_CurrentCollator = null;
                        // Same pattern as above: the listener handles a real change, and the next
                        // lines perform the switch even when index 0 was already selected.
                        CollatorTypeSelection.setSelectedIndex(0);
                        m_CurrentCollatorPanel.setVisible(false);
                        CollatorContainer cc =(CollatorContainer)m_CollatorPropertyPanels.get(0);
                        m_CurrentCollatorPanel = cc.m_Janel;
                        m_CurrentCollatorPanel.setVisible(true);
                }
        }

   /**
    *  Gets the current collator ID.  return empty <code>String</code> if the 
    * collator is a default collator.
    *  
    *  @return a collator ID as a <code>String</code>.
    *  
    */	
        public String getSelectedCollator(){
                // Null after "none" is picked or after an empty ID was set, which yields the empty
                // string for the default collator.
                if (m_CurrentCollator == null){
                        return "";
                }
                // Produces the format described in setSelectedCollator's comment, so the result
                // can be fed back into it.
                return m_CurrentCollator.toString();
        }


        private JLabel jCollatorTypeLabel;
        private JComboBox CollatorTypeSelection;
        private LocaleCombo jCollatorLocale;
        private JLabel jLabel2;
        private JPanel[] jPropertiesSelector;
        // End of variables declaration
        private void initComponents() {

                jCollatorTypeLabel = new JLabel();
                CollatorTypeSelection = new JComboBox();

                // Components without a gridy use RELATIVE, so the label, type combo and spacer
                // fall into rows 0, 1 and 2 below each other; every property panel is placed
                // explicitly at gridy 3.
                setLayout(new GridBagLayout());
                jCollatorTypeLabel.setText(m_Res.getString("Collatortype")); 
                GridBagConstraints gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.ipadx = 10;
                gridBagConstraints.gridx = 0;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.gridwidth = 2;
                add(jCollatorTypeLabel,gridBagConstraints);

                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.ipadx = 10;
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridwidth = 2;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                add(CollatorTypeSelection, gridBagConstraints);

                //leave a line
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.ipadx = 10;
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridwidth = 2;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                add(new JLabel(" "), gridBagConstraints);

                //check for maximum panel width
                Dimension maxdim = new Dimension(0, 0); 
                //create an empty collator panel
                CollatorContainer ccont = new CollatorContainer();
                ccont.m_Janel = new JPanel();
                ccont.m_Value = null;
                m_CollatorPropertyPanels.add(ccont);


                // This panel is shown initially, so the editor starts on "none" with
                // m_CurrentCollator left null.
                m_CurrentCollatorPanel = ccont.m_Janel; //first one to show
                //main panel for collator
                gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.ipadx = 10;
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 3;
                gridBagConstraints.gridwidth = 2;
                gridBagConstraints.anchor = GridBagConstraints.WEST;
                gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                add(m_CurrentCollatorPanel, gridBagConstraints);

                //build collator combo
                CollatorTypeSelection.addItem(m_Res.getString("none")); // default collator
                Enumeration ids = CollatorFactory.getAvailableIDs();
                while (ids.hasMoreElements()){
                        String id = (String)ids.nextElement();
                        // Each type gets its own instance, held in its container; property edits
                        // change that instance until setSelectedCollator replaces it.
                        ccont = buildJPanel(CollatorFactory.getInstance(id));

                        m_CollatorPropertyPanels.add(ccont);
                        CollatorTypeSelection.addItem(CollatorFactory.getDisplayName(id,m_Locale));
                        gridBagConstraints = new GridBagConstraints();
                        gridBagConstraints.ipadx = 10;
                        gridBagConstraints.gridx = 0;
                        // Same cell as the empty panel: all panels overlap, and visibility decides
                        // which one is seen.
                        gridBagConstraints.gridy = 3;
                        gridBagConstraints.gridwidth = 2;
                        gridBagConstraints.anchor = GridBagConstraints.WEST;
                        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                        Dimension dim = ccont.m_Janel.getPreferredSize();
                        if (dim.width > maxdim.width){
                                maxdim.width = dim.width;
                        }
                        if (dim.height > maxdim.height){
                                maxdim.height = dim.height;
                        }
                        add(ccont.m_Janel, gridBagConstraints);

                        // The empty panel is already current at this point, so each type panel
                        // built here starts hidden.
                        if (m_CurrentCollatorPanel == null){ // no panel shown yet
                                m_CurrentCollatorPanel = ccont.m_Janel;
                                m_CurrentCollator = ccont.m_Value;
                        }else{ //initially invisible except the current panel
                                ccont.m_Janel.setVisible(false);
                        }
                }
                //set maximum preferred panel size and layout the component
                Enumeration panels = m_CollatorPropertyPanels.elements();
                while(panels.hasMoreElements()){
                        CollatorContainer cc = (CollatorContainer)panels.nextElement();
                        JPanel jp = cc.m_Janel;

                        // Giving every panel the same fixed size keeps the editor from resizing
                        // when the type changes.
                        jp.setMinimumSize(maxdim);
                        jp.setPreferredSize(maxdim);
                        jp.setMaximumSize(maxdim);
                        // Only panels from buildJPanel carry a GridBagLayout; the empty
                        // container's panel keeps JPanel's default layout, so the cast is skipped
                        // for it.
                        if (cc.m_Value != null){
                                ((GridBagLayout)jp.getLayout()).invalidateLayout(jp);
                        }
                }

                //collator combo listener
                CollatorTypeSelection.addItemListener(new java.awt.event.ItemListener() {
                                public void itemStateChanged(java.awt.event.ItemEvent evt) {
                                        // A combo change delivers DESELECTED for the old item and
                                        // SELECTED for the new one; acting only on SELECTED
                                        // switches once.
                                        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED){
                                                m_CurrentCollatorPanel.setVisible(false);
                                                // The selected index maps directly into
                                                // m_CollatorPropertyPanels through the shared
                                                // ordering.
                                                CollatorContainer cc =(CollatorContainer)m_CollatorPropertyPanels.get(((JComboBox)evt.getSource()).getSelectedIndex());
                                                m_CurrentCollatorPanel = cc.m_Janel;
                                                m_CurrentCollator = cc.m_Value;
                                                m_CurrentCollatorPanel.setVisible(true);
                                        }
                                }
                        });
        }


        /**
         * Builds one titled property panel for a collator: an optional locale row, then a label
         * and a combo for each available property. It returns the panel together with the
         * collator, the combos keyed by property name and the locale combo.
         */
        private CollatorContainer buildJPanel(wmCollator p_Collator){
                CollatorContainer result = new CollatorContainer();
                result.m_Value = p_Collator;
                result.m_Combos = new Hashtable();
                JPanel jp = new JPanel();
                jp.setBorder(new TitledBorder(m_Res.getString("properties")));
                result.m_Janel = jp;
                jp.setLayout(new GridBagLayout());

                if (p_Collator.isLocaleSensitive()){
                        JLabel label = new JLabel(m_Res.getString("Locale"));
                        // The combo starts on the collator's current locale, passed as a string.
                        LocaleCombo jLocaleCombo = new LocaleCombo(p_Collator.getLocale().toString(), m_Locale,1,m_Localized, false, false);
                        result.m_LocaleCombo = jLocaleCombo;
                        GridBagConstraints gridBagConstraints = new GridBagConstraints();

                        gridBagConstraints.ipadx = 10;
                        gridBagConstraints.gridx = 0;
                        gridBagConstraints.anchor = GridBagConstraints.WEST;
                        jp.add(label,gridBagConstraints);

                        gridBagConstraints = new GridBagConstraints();
                        gridBagConstraints.gridx = 1;
                        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                        gridBagConstraints.anchor = GridBagConstraints.WEST;
                        jp.add(jLocaleCombo,gridBagConstraints);

                        jLocaleCombo.addItemListener(new ItemListener(){
                                public void itemStateChanged(ItemEvent evt){
                                        if (evt.getStateChange() == ItemEvent.SELECTED){
                                                LocaleCombo lc = (LocaleCombo)evt.getSource();
                                                iContext ic = lc.getIContextValueAt(lc.getSelectedIndex());
                                                // Writes into m_CurrentCollator, which is this
                                                // container's collator while this panel is the one
                                                // shown.
                                                m_CurrentCollator.setLocale(ic.getJavaLocale(true));
                                        }
                                }
                        });

                }

                Enumeration propNames = p_Collator.getAvailableProperties();
                while(propNames.hasMoreElements()){
                        String prop = (String)propNames.nextElement();
                        JLabel label = new JLabel(p_Collator.getPropValueDisplayName(prop, m_Locale));
                        GridBagConstraints gridBagConstraints = new GridBagConstraints();
                        gridBagConstraints.ipadx = 10;
                        gridBagConstraints.gridx = 0;
                        gridBagConstraints.weightx = 0.3;
                        gridBagConstraints.anchor = GridBagConstraints.WEST;
                        jp.add(label,gridBagConstraints);

                        JComboBox combo = new JComboBox();
                        // Raw value strings kept in the same order as the combo's display items,
                        // so ComboHelper can turn a selected index back into a raw value.
                        Vector values = new Vector();
                        Enumeration valueNames = p_Collator.getAvailableValues(prop);
                        while(valueNames.hasMoreElements()){
                                String value = (String)valueNames.nextElement();
                                values.add(value);
                                combo.addItem(p_Collator.getPropValueDisplayName(value,m_Locale));
                        }
                        // The initial selection is set before the listener is attached, so it does
                        // not call setProperty.
                        combo.setSelectedItem(p_Collator.getPropValueDisplayName(p_Collator.getProperty(prop),m_Locale));
                        result.m_Combos.put(prop,combo);
                        combo.addItemListener(new ComboHelper(prop, values,result));

                        gridBagConstraints = new GridBagConstraints();
                        gridBagConstraints.gridx = 1;
                        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
                        gridBagConstraints.weightx = 0.7;
                        gridBagConstraints.anchor = GridBagConstraints.WEST;
                        jp.add(combo,gridBagConstraints);
                }
                // A filler label with weighty 1.0 takes up the leftover height, keeping the rows
                // pinned at the top.
                if (p_Collator.getType().equals("binary")){ //no configurable properties, leave a line to make the UI look better
                        GridBagConstraints gridBagConstraints = new GridBagConstraints();
                        gridBagConstraints.gridx = 1;
                        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

                        gridBagConstraints.weighty = 1.0;
                        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
                        jp.add(new JLabel(" "),gridBagConstraints);
                }
                return result;
        }

        //test
        public static void main(String[] p_Args){
                // Manual harness: preloads a collator of type "java" for fr_CA, shows the editor
                // in a dialog, and on OK shows the resulting ID.
                CollatorPanel cp = new CollatorPanel(Locale.getDefault(),false);
                cp.setSelectedCollator("java;fr_CA;1;decomposition=full;strength=primary");
                JOptionPane editorPane = new JOptionPane(cp, JOptionPane.PLAIN_MESSAGE,
                        JOptionPane.OK_CANCEL_OPTION);
                editorPane.setComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
                JDialog editorDialog = editorPane.createDialog(new JFrame(), "Collator Editor");
                editorDialog.setComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
                // The dialog from createDialog is modal, so show blocks until the user closes it;
                // only then does getValue read the chosen button.
                editorDialog.show();

                // Null when the dialog was closed without pressing a button.
                Integer okay_or_cancel = (Integer)editorPane.getValue();

                if (okay_or_cancel != null &&
                    okay_or_cancel.equals(new Integer(JOptionPane.OK_OPTION)))
                {
                        JOptionPane resultPane = new JOptionPane(cp.getSelectedCollator(), JOptionPane.PLAIN_MESSAGE,
                                JOptionPane.YES_NO_OPTION);
                        JDialog resultDialog = resultPane.createDialog(new JFrame(), "Created collator:");
                        resultDialog.show();
                }

                System.exit(0);
        }
}
