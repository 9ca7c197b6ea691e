/*
 * Shows the locale's month names in a combo box and keeps the chosen zero-based month index.
 * Selection changes reach itemStateChanged, which stores the index and fires a "month" property
 * change; setMonth only moves the combo selection, so it uses that same path.
 */
package com.wm.g11n.util;

import java.awt.ComponentOrientation;

public class JMonthChooser extends javax.swing.JPanel implements java.awt.event.ItemListener {
	
	private java.util.Locale m_Locale;
	private int m_Month;
	private javax.swing.JComboBox m_MonthsCombo;

	public JMonthChooser()
	{
		this(0,null);
   	}

    public JMonthChooser(int p_Month)
	{
		this(p_Month,null);
	}

public JMonthChooser(int p_Month, java.util.Locale p_Locale) {
	super();
	
	m_MonthsCombo = new javax.swing.JComboBox();
	
	if (p_Locale == null)
		m_Locale = java.util.Locale.getDefault();
	else
		m_Locale = p_Locale;

	m_Month = p_Month;
	
	m_MonthsCombo.addItemListener(this);
	m_MonthsCombo.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
	
	fillNames();
	
	// Reapplies p_Month because filling the combo can already have moved the selection and,
	// through itemStateChanged, m_Month.
	if (p_Month >= 0 && p_Month < m_MonthsCombo.getItemCount())
		m_MonthsCombo.setSelectedIndex(p_Month);
		
	setLayout(new java.awt.BorderLayout());
		
	add(m_MonthsCombo,java.awt.BorderLayout.CENTER);
}

private void fillNames() {
	java.text.DateFormatSymbols symbols = new java.text.DateFormatSymbols(m_Locale);
	String[] monthNames = symbols.getMonths();

	if (m_MonthsCombo.getItemCount() != 0)
		m_MonthsCombo.removeAllItems();
	
	// getMonths can return an empty thirteenth name for calendars without a thirteenth month, so
	// empty entries are skipped.
	for (int i=0; i<monthNames.length; i++)
	{
		if (monthNames[i] != null && monthNames[i].length() > 0)
            m_MonthsCombo.addItem(monthNames[i]);
	}

	m_MonthsCombo.setSelectedIndex(m_Month);
}

public void itemStateChanged(java.awt.event.ItemEvent iEvt)
{
	int index = m_MonthsCombo.getSelectedIndex();
	// The index is -1 when nothing is selected. The old-value check keeps the deselect and select
	// events of one change from firing twice.
	if (index >= 0)
	{
		int oldMonth = m_Month;
		m_Month = index;
		if (oldMonth != m_Month)
		    firePropertyChange("month",oldMonth,m_Month);
	}
}

public void setMonth(int p_Month)
{
	if (p_Month < m_MonthsCombo.getItemCount() && p_Month >= 0)
		m_MonthsCombo.setSelectedIndex(p_Month);
}

public int getMonth()
{
    return m_Month;
}
}
