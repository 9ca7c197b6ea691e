package com.wm.g11n.util;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * Wraps a single JIntlSpinControl and republishes its "value" changes as a "year" property, so
 * listeners never see the spin control itself.
 */
public class JYearChooser extends JPanel implements PropertyChangeListener
{
	private ResourceBundle m_Res = null;

    // Member Attributes
    private JIntlSpinControl m_SpinControl = null;
    private Locale m_Locale = null;

	/**
	 *  Constructor
	 *
	 * @param  p_Year           The year to initialize the year chooser with
	 * @param  p_Locale         The locale to use
	 */
    public JYearChooser(int p_Year, Locale p_Locale)
    {

    	// A null locale falls back to the JVM default locale.
    	if(p_Locale != null)
    		m_Locale = p_Locale;
    	else
    		m_Locale = Locale.getDefault();

        m_Res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.JYearChooserRes");
        // The year range comes from the resource bundle; a missing or non-numeric entry makes
        // construction fail with an exception.
        int lowerLimit = Integer.parseInt(m_Res.getString("LowerLimit"));
        int upperLimit = Integer.parseInt(m_Res.getString("UpperLimit"));

    	m_SpinControl = new JIntlSpinControl(lowerLimit, upperLimit, p_Year, m_Locale, JIntlSpinControl.SPIN_STANDARD);
        // Registering here is what lets propertyChange forward every spin change as "year".
        m_SpinControl.addPropertyChangeListener(this);

        setLayout(new BorderLayout());
        add(m_SpinControl, BorderLayout.CENTER);

    }


    /**
     *  Sets the year in the chooser
     *
     * @param  p_Year  The new year
     */
    public void setYear(int p_Year)
    {
    	// The spin control is always set by the constructor, so this guard only matters if it is
    	// cleared later.
    	if(m_SpinControl != null)
    	    m_SpinControl.setValue(p_Year);
    }


    /**
     *  Gets the year in the chooser.
     *
     * @return    The year value, or -1 if there is no spin control.
     */
    public int getYear()
    {
    	if(m_SpinControl != null)
    	{
    		return m_SpinControl.getValue();
    	}

    	return -1;
    }


    /**
     *  Forwards a "value" change of the spin control as a "year" property change.
     *
     * @param  e  The event
     */
    public void propertyChange(PropertyChangeEvent e)
    {

    	// Only "value" changes are forwarded; other spin control properties are ignored.
    	if (e.getPropertyName().equals("value"))
    	{
    		firePropertyChange("year", e.getOldValue(), e.getNewValue());
    	}
    }

}
