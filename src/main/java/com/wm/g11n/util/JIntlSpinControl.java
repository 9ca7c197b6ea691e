package com.wm.g11n.util;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * An integer spinner that shows its value with the digits of its locale. A change of the value
 * fires the property change "value" with Integer values.
 */
public class JIntlSpinControl extends JPanel
{
	/** The standard style: a text field with up and down arrows. */
	public static final int SPIN_STANDARD = 0;

	private JSpinner m_Spinner;
	private int m_Value;
	private int m_Max;

	public JIntlSpinControl(int p_Min, int p_Max, int p_Value, Locale p_Locale, int p_Style)
	{
		// m_Max must be set before setFixDigitNb reads it.
		m_Value = p_Value;
		m_Max = p_Max;
		m_Spinner = new JSpinner(new SpinnerNumberModel(p_Value, p_Min, p_Max, 1));
		m_Spinner.setLocale(p_Locale != null ? p_Locale : Locale.getDefault());
		setFixDigitNb(false);
		m_Spinner.addChangeListener(e -> {
			// m_Value is updated before the event fires, so listeners calling getValue see the new
			// value.
			int old = m_Value;
			m_Value = ((Integer) m_Spinner.getValue()).intValue();
			firePropertyChange("value", old, m_Value);
		});
		setLayout(new BorderLayout());
		add(m_Spinner, BorderLayout.CENTER);
	}

	/** With true, values are padded with zeros to the digit count of the maximum ("05"). */
	public void setFixDigitNb(boolean p_Fix)
	{
		// Each digit of the maximum becomes 0. A maximum of 59 gives "00", so 5 shows as "05".
		String pattern = p_Fix ? String.valueOf(m_Max).replaceAll("[0-9]", "0") : "0";
		m_Spinner.setEditor(new JSpinner.NumberEditor(m_Spinner, pattern));
	}

	public void setValue(int p_Value)
	{
		m_Spinner.setValue(Integer.valueOf(p_Value));
	}

	public int getValue()
	{
		return m_Value;
	}
}
