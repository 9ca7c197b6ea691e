package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Time-of-day picker with hour, minute and second spinners, plus AM/PM buttons when the locale
 * uses a 12h clock. Listeners receive "time" property changes whose values are milliseconds since
 * midnight.
 */
public class JTimeChooser extends JPanel implements PropertyChangeListener,ActionListener 
{

	Locale m_Locale;
	private JIntlSpinControl m_Hours;
	private JIntlSpinControl m_Minutes;
	private JIntlSpinControl m_Seconds;
	private JRadioButton m_AM;
	private JRadioButton m_PM;

	private boolean m_24h;
	/**
	 * Milliseconds within one day, normally 0 .. 86,399,999, so it fits in an int.
	 */
	int m_Time;


	public JTimeChooser()
	{
		this(-1,Locale.getDefault());
	}



	public JTimeChooser(long p_Milliseconds,Locale p_Locale)
	{

		// A negative value means "now". Epoch milliseconds taken modulo one day give the UTC time
		// of day, not the local one.
		if (p_Milliseconds < 0)
			p_Milliseconds = new java.util.Date().getTime();

		// Example: 90,061,000 ms (one day plus 1h 1m 1s) becomes 3,661,000, which shows as
		// 01:01:01.
		m_Time = (int)(p_Milliseconds % (24 * 60 * 60 * 1000));

		if (p_Locale != null)
			m_Locale = p_Locale;
		else
			m_Locale = Locale.getDefault();

		m_24h = use24h(m_Locale);

		drawPanel();
	}



	public void setLocale(Locale p_Locale)
	{
		if (p_Locale == null) return;
		m_Locale = p_Locale;
		m_24h = use24h(m_Locale);
		drawPanel();
	}



	protected void drawPanel()
	{
		// Example: m_Time 3,661,000 gives hours 1, minutes 1, seconds 1.
		int hours = (m_Time / (60*60*1000)) % 24; // 0 .. 23
		int minutes = (m_Time / (60*1000)) % 60; // 0 .. 59
		int seconds = (m_Time / (1000)) % 60; // 0 .. 59

		// initialize controls
		m_Minutes = new JIntlSpinControl(0,59,minutes,m_Locale,
		                                 JIntlSpinControl.SPIN_STANDARD);
		m_Minutes.setFixDigitNb(true);
		m_Minutes.addPropertyChangeListener(this);

		m_Seconds = new JIntlSpinControl(0,59,seconds,m_Locale,
		                                 JIntlSpinControl.SPIN_STANDARD);
		m_Seconds.setFixDigitNb(true);
		m_Seconds.addPropertyChangeListener(this);


		// In 12h mode, hour 0 and hour 12 both show as 12. Example: hour 13 shows as 1 with PM
		// selected, and hour 0 shows as 12 with AM selected.
		if (m_24h)
			m_Hours = new JIntlSpinControl(0,23,hours,m_Locale,
			                               JIntlSpinControl.SPIN_STANDARD);
		else
			m_Hours = new JIntlSpinControl(0,12,hours%12!=0? hours % 12 : 12,m_Locale,
			                               JIntlSpinControl.SPIN_STANDARD);
		m_Hours.addPropertyChangeListener(this);

		DateFormatSymbols dfs = new DateFormatSymbols(m_Locale);
		String[] sd = dfs.getAmPmStrings();
		m_AM = new JRadioButton(sd[0]);
		m_PM = new JRadioButton(sd[1]);
		m_AM.setMaximumSize(m_AM.getPreferredSize());
		m_PM.setMaximumSize(m_PM.getPreferredSize());
		m_AM.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
		m_PM.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));

		ButtonGroup group = new ButtonGroup();
		group.add(m_AM);
		group.add(m_PM);

		// AM/PM is taken from the 24h hour, because the spinner value alone cannot tell 12 AM from
		// 12 PM.
		m_AM.setSelected( ((m_Time/(60*60*1000)) % 24 < 12) );
		m_PM.setSelected( ((m_Time/(60*60*1000)) % 24 >= 12) );

		m_AM.addActionListener(this);
		m_PM.addActionListener(this);

		// add controls
		this.setLayout(new BorderLayout());
		this.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
		this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		this.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));

		removeAll();
		add(Box.createHorizontalGlue());
		add(m_Hours);
		add(new JLabel(":"));
		add(m_Minutes);
		add(new JLabel(":"));
		add(m_Seconds);

		if (!m_24h)
		{
			add(m_AM);
			add(m_PM);
		}

		this.revalidate();
		this.repaint();
	}



	/**
	 * Decides 12h or 24h from the locale's SHORT time pattern. The formatter uses GMT-07:00, where
	 * the known time falls at 17:14, so the result does not depend on the JVM default time zone.
	 */
	protected boolean use24h(Locale p_Locale)
	{
		// There is no way to obtain a 12/24h setting from the locale, so
		// format a known afternoon time and look for a 24h hour in it.
		Date d = new Date(Long.parseLong("1059005646132"));
		DateFormat f = DateFormat.getTimeInstance(DateFormat.SHORT,p_Locale);
		f.setTimeZone(java.util.TimeZone.getTimeZone("GMT-07:00"));
		String strd = f.format(d);
		int foo = strd.indexOf("17");
		DEBUG.println("JTimeChooser: "+strd+" "+foo);

		// If "17" does not appear in the formatted text, the locale is treated as 12h.
		if (foo < 0) return false;
		return true;
	}



	public boolean getUse24Hour()
	{
		return m_24h;
	}
	public void setUse24Hour(boolean value)
	{
		if (m_24h != value)
		{
			m_24h = value;
			drawPanel();
		}
	}

	/**
	 * Values outside 0..23 are ignored. In 12h mode, 0 maps to 12 AM, 12 maps to 12 PM and 15 maps
	 * to 3 PM.
	 */
	public void setHour(int hour)
	{
		if (hour > 23 || hour < 0) return;
		if (m_24h)
		{
			m_Hours.setValue(hour);
		}
		else
		{
			int value = hour;
			value = value == 0? 12 : value;
			if (value > 12) value = value - 12;
			m_Hours.setValue(value);
			m_AM.setSelected((hour < 12));
			m_PM.setSelected((hour > 11));
			// setSelected raises no action, so take the half of the day in as a click would.
			actionPerformed(null);
		}
	}



	public void setMinute(int minute)
	{
		if (minute > 59 || minute < 0) return;
		m_Minutes.setValue(minute);
	}



	public void setSeconds(int secs)
	{
		if (secs > 59 || secs < 0) return;
		m_Seconds.setValue(secs);
	}



	/**
	 * The time value is being interpreted as milliseconds elapsed during one day starting
	 * from midnight (00:00:00).
	 */
	public void setTime(long p_Milliseconds)
	{
		// m_Time is stored modulo one day. The control values below use the unreduced argument,
		// but every division result is taken modulo its own range, so both give the same time.
		m_Time = (int)(p_Milliseconds % (24 * 60 * 60 * 1000));

		if (m_24h)
		{
			m_Hours.setValue((int)((p_Milliseconds/(60*60*1000)) % 24));
		}
		else
		{
			// A 12h hour of 0 (midnight or noon) is shown as 12. AM or PM then tells the two
			// apart.
			int value = (int)((p_Milliseconds/(60*60*1000)) % 12);
			value = value == 0? 12 : value;
			m_AM.setSelected(((p_Milliseconds/(60*60*1000)) % 24 < 12));
			m_PM.setSelected(((int)((p_Milliseconds/(60*60*1000)) % 24) >= 12));
			// Set after AM/PM, so the hour's change event takes in the right half of the day.
			m_Hours.setValue(value);
		}
		m_Minutes.setValue((int)((p_Milliseconds/(60*1000)) % 60));
		m_Seconds.setValue((int)((p_Milliseconds/(1000)) % 60));
	}



	/**
	 * The time value is being interpreted as milliseconds elapsed during one day starting
	 * from midnight (00:00:00).
	 */
	public long getTime()
	{
		// Rebuilds the time from the controls, not from m_Time. Example: 3 PM, 5 min, 7 s gives
		// (15*60+5)*60,000 + 7,000 = 54,307,000.
		int hours = m_Hours.getValue();
		// in 12h mode, 12 stands for hour 0 of the half day
		if (!m_24h  &&  hours == 12) hours = 0;
		// 12 PM first becomes 0 and then 12, which is noon. 12 AM stays 0, which is midnight.
		if (!m_24h  &&  m_PM.isSelected()) hours += 12;
		int minutes = m_Minutes.getValue();
		int seconds = m_Seconds.getValue();
		return ((hours * 60) + minutes) * 60 * 1000 + seconds * 1000;
	}



	/**
	 * Receive the message from the spin control to say that a value is
	 * changed. When that occurs, forward the message with our own name, so
	 * that listeners will know that the time has been changed.
	 */
	public void propertyChange(PropertyChangeEvent propertyChangeEvent)
	{
		// Only "value" events from the spinners count. Any other property the spinners fire is
		// ignored.
		if (propertyChangeEvent.getPropertyName().equals("value"))
		{
			int oldTime = m_Time;
			m_Time = (int)getTime();
			// Swing's firePropertyChange sends nothing when the old and new values are equal, so
			// an unchanged time produces no event.
			firePropertyChange("time",oldTime,m_Time);
		}
	}



	public void actionPerformed(ActionEvent e)
	{
		int oldTime = m_Time;
		m_Time = (int)getTime();
		// Clicking a radio button that is already selected raises an action but leaves the time
		// unchanged, so that click fires no event.
		if (m_Time != oldTime)
			firePropertyChange("time",oldTime,m_Time);
	}

}
