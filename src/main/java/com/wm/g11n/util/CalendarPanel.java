/*
 * Shows a date picker: month and year choosers above a day chooser, and a time chooser below that
 * is visible only in mode 4. A calendar built from the given date, locale and time zone seeds
 * every chooser. Month and year changes are pushed into the day chooser, and getSelected reads all
 * the choosers back into a copy of that calendar.
 */
package com.wm.g11n.util;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A date picker made of the month, year and day choosers, with the time chooser below them when
 * the selection mode includes the time.
 */
public class CalendarPanel extends JPanel implements PropertyChangeListener
{
	private Calendar m_Calendar;
	private JMonthChooser m_Month;
	private JYearChooser m_Year;
	private JDayChooser m_Day;
	private JTimeChooser m_Time;

	public CalendarPanel(Date p_Date, Locale p_Locale, TimeZone p_TimeZone)
	{
		if (p_Locale == null) p_Locale = Locale.getDefault();
		if (p_TimeZone == null) p_TimeZone = TimeZone.getDefault();
		ResourceBundle res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.CalendarPanelMessages", p_Locale);
		m_Calendar = Calendar.getInstance(p_TimeZone, p_Locale);
		// A null date means now; a null locale or time zone uses the default, as set above.
		m_Calendar.setTime(p_Date != null ? p_Date : new Date());

		m_Month = new JMonthChooser(m_Calendar.get(Calendar.MONTH), p_Locale);
		m_Year = new JYearChooser(m_Calendar.get(Calendar.YEAR), p_Locale);
		// The day chooser gets its own copy, so its changes never touch m_Calendar.
		m_Day = new JDayChooser((Calendar) m_Calendar.clone(), p_Locale);
		// Milliseconds since midnight: 13:05:09 gives ((13*60+5)*60+9)*1000 = 47109000.
		long time = ((m_Calendar.get(Calendar.HOUR_OF_DAY) * 60L + m_Calendar.get(Calendar.MINUTE)) * 60
			+ m_Calendar.get(Calendar.SECOND)) * 1000;
		m_Time = new JTimeChooser(time, p_Locale);
		m_Time.setBorder(BorderFactory.createTitledBorder(res.getString("TimePanel_Title")));
		// Only month and year are listened to; the day is read only when getSelected runs.
		m_Month.addPropertyChangeListener(this);
		m_Year.addPropertyChangeListener(this);

		JPanel date = new JPanel(new BorderLayout());
		date.setBorder(BorderFactory.createTitledBorder(res.getString("DatePanel_Title")));
		JPanel top = new JPanel(new BorderLayout());
		top.add(m_Month, BorderLayout.CENTER);
		top.add(m_Year, BorderLayout.EAST);
		date.add(top, BorderLayout.NORTH);
		date.add(m_Day, BorderLayout.CENTER);
		setLayout(new BorderLayout());
		add(date, BorderLayout.CENTER);
		add(m_Time, BorderLayout.SOUTH);
		// Opens in day mode with the time chooser hidden.
		setSelectionMode(0);
	}

	/** 0 selects the day only, 4 the day and the time. */
	public void setSelectionMode(int p_Mode)
	{
		// Any mode other than 4, not just 0, hides the time chooser.
		m_Time.setVisible(p_Mode == 4);
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		if (e.getPropertyName().equals("month"))
			m_Day.setMonth(m_Month.getMonth());
		else if (e.getPropertyName().equals("year"))
			m_Day.setYear(m_Year.getYear());
	}

	/** The chosen date; in day mode the time of day is the one the panel opened with. */
	public Date getSelected()
	{
		// Works on a copy, so m_Calendar keeps the opening date and repeated calls start from the
		// same base.
		Calendar c = (Calendar) m_Calendar.clone();
		// The month is 0-based, as Calendar.MONTH gave it to the chooser.
		c.set(m_Year.getYear(), m_Month.getMonth(), m_Day.getDay());
		if (m_Time.isVisible()) {
			// 47109000 ms splits into hour 47109000/3600000 = 13, minute 785 % 60 = 5 and second
			// 47109 % 60 = 9; the opening moment's milliseconds carry over unchanged.
			int t = (int) m_Time.getTime();
			c.set(Calendar.HOUR_OF_DAY, t / 3600000);
			c.set(Calendar.MINUTE, t / 60000 % 60);
			c.set(Calendar.SECOND, t / 1000 % 60);
		}
		return c.getTime();
	}
}
