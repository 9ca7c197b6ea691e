/*
 * Lays out a month as a 7 by 7 grid of buttons. The first row holds the locale's short weekday
 * names, starting at the locale's first day of the week; the next six rows hold the day numbers of
 * the month in m_Calendar, with unused cells hidden. init colors the header and calls drawDays,
 * which places the numbers and colors each cell as weekday, weekend, selected or originally
 * selected. setDay moves the highlight by restoring the saved colors of the old cell and searching
 * the cells for the new number. Clicks, focus and arrow keys all end in setDay, which publishes a
 * "day" property change, while the color, weekend, month, year and calendar setters redraw through
 * init or drawDays.
 */
package com.wm.g11n.util;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JPanel;

public class JDayChooser extends JPanel implements ActionListener, KeyListener, FocusListener {

	/**
	 * Bit flags naming the color items for setForegroundColor and setBackgroundColor; they can be
	 * combined with |, e.g. WEEKDAYS | WEEKENDDAYS (0x0C) sets both day colors in one call.
	 */
	public static final int WEEKDAYNAMES = 0x01;
	public static final int WEEKENDDAYNAMES = 0x02;
	public static final int WEEKDAYS = 0x04;
	public static final int WEEKENDDAYS = 0x08;
	public static final int CURRENTSELDAY = 0x10;
	public static final int ORIGINALSELDAY = 0x20;
		
	/**
	 * All 49 cells in row-major order: indexes 0 to 6 are the header row, and 7 to 48 are the six
	 * date rows.
	 */
	private javax.swing.JButton[] days;
	/**
	 * Cell that currently shows the selection highlight; null until the first selection is drawn.
	 */
	private javax.swing.JButton m_SelectedDay;
	/**
	 * Selected day of the month, clamped by setDay to 1 through the month's length; it is 0 until
	 * the constructor calls setDay.
	 */
	private int day;

    /**
     * Digits of the days to show as weekend, numbered with 1 for Sunday; indexIsWeekEnd tests each
     * day by substring, so "17" marks Sunday and Saturday.
     */
    private String m_WeekEndDays;
		
	/**
	 * Colors to put back on m_SelectedDay when the selection moves away from it.
	 */
	private Color m_OldDayBckgColor;
	private Color m_OldDayFontColor;
	private Color m_SelectedBckgColor;
	private Color m_SelectedFontColor;
	private Color m_OrigSelectedBckgColor;
	private Color m_OrigSelectedFontColor;
	private Color m_WeekEndFontColor;
	private Color m_WeekEndBckgColor;
	private Color m_WeekDaysFontColor;
	private Color m_WeekDaysBckgColor;
	private Color m_WeekDaysNameBckgColor;
	private Color m_WeekDaysNameFontColor;
	private Color m_WeekEndNameBckgColor;
	private Color m_WeekEndNameFontColor;

    private Calendar m_Calendar;
    /**
     * Date passed to the constructor; its cell keeps the OrigSelected colors while other days are
     * selected.
     */
    private Calendar m_OriginalSelection;
    private Locale m_Locale;
    private boolean initialized = false;
	
	private int m_FirstDayOfWeek;
	/**
	 * Locale number format without grouping, used both to write the day numbers and to read them
	 * back in setDay.
	 */
	private NumberFormat m_Snf;
	private ResourceBundle m_Res;

public JDayChooser(Calendar p_calendar, Locale p_locale) {
	super();
		
	if (p_locale != null)
		m_Locale = p_locale;
	else
		m_Locale = Locale.getDefault();
	m_Snf = NumberFormat.getInstance(m_Locale);
	m_Snf.setGroupingUsed(false);
	m_Res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.JDayChooserRes",m_Locale);
		
	days = new javax.swing.JButton[49];
	m_SelectedDay = null;
	
	// The calendar is cloned, so later changes by the caller do not move this chooser, and the
	// original date stays fixed.
	m_Calendar = (Calendar) p_calendar.clone();
	m_OriginalSelection = (Calendar) m_Calendar.clone();

	Dimension dim = new Dimension(300,200);

	try
	{
	    // Falls back to 300 by 200 when the bundle has no panel size.
	    dim = (Dimension) m_Res.getObject("PreferredPanelSize");
	}
	catch (MissingResourceException mre)
	{
	    dim = new Dimension(300,200);
   	}
	
	setPreferredSize(dim);
		
	// With a nonzero row count, GridLayout derives the columns from the component count, so the 49
	// cells form 7 columns.
	setLayout(new GridLayout(7, 6));
		
	for (int y = 0; y < 7; y++) {
		for (int x = 0; x < 7; x++) {
			int index = x + 7 * y;
	
			if (y == 0) {
				// Day name header cells: ignore mouse input and never take focus
				days[index] = new javax.swing.JButton() {

					public void addMouseListener(java.awt.event.MouseListener l) {}
					public boolean isFocusTraversable()
					{
					    return false;
					}
				};
			} else {
				// Date cells start with a placeholder text that drawDays replaces; only these
				// cells report clicks, keys and focus to this chooser.
				days[index]  = new javax.swing.JButton("x");
				days[index].addActionListener(this);
				days[index].addKeyListener(this);
				days[index].addFocusListener(this);
			}
				
			// Zero margins leave room for the number text in small cells.
			days[index].setMargin(new Insets(0, 0, 0, 0));
			days[index].setFocusPainted(false);
			days[index].setDefaultCapable(false);
		}
	}
		
	// Unlike the panel size, these lookups are not guarded, so a missing key throws
	// MissingResourceException out of the constructor.
	m_SelectedBckgColor = (Color) m_Res.getObject("SelectedBckgColor");
	m_SelectedFontColor = (Color) m_Res.getObject("SelectedFontColor");
    m_WeekEndFontColor = (Color) m_Res.getObject("WeekEndFontColor");
	m_WeekEndBckgColor = (Color) m_Res.getObject("WeekEndBckgColor");
	m_WeekDaysFontColor = (Color) m_Res.getObject("WeekDaysFontColor");
	m_WeekDaysBckgColor = (Color) m_Res.getObject("WeekDaysBckgColor");
	m_WeekDaysNameBckgColor = (Color) m_Res.getObject("WeekDaysDayNameBckgColor");
	m_WeekDaysNameFontColor = (Color) m_Res.getObject("WeekDaysDayNameFontColor");
	m_WeekEndNameBckgColor = (Color) m_Res.getObject("WeekEndDayNameBckgColor"); 
	m_WeekEndNameFontColor = (Color) m_Res.getObject("WeekEndDayNameFontColor"); 
	m_OrigSelectedBckgColor = (Color) m_Res.getObject("OrigSelectedBckgColor");
	m_OrigSelectedFontColor = (Color) m_Res.getObject("OrigSelectedFontColor");
	m_WeekEndDays = m_Res.getString("HighlightedDays");
		
	init();
		
	// For a right-to-left locale, when isJava14 reports a version below 1.4, each row is added in
	// reverse column order; otherwise cells are added in index order.
	if (!ComponentOrientation.getOrientation(m_Locale).isLeftToRight() && !isJava14()) {
		for (int l=0; l < 7; l++) {
			for (int m=0; m < 7; m++) {
				add(days[l*7 + (6-m)]);
			}
		}
	} else {
		for (int l=0; l < 7; l++) {
			for (int m=0; m < 7; m++) {                   	   
				add(days[l*7 + m]);
			}
		}
	}
		
	// drawDays ran while day was still 0, so no cell was highlighted; this call selects the
	// starting day.
	setDay(p_calendar.get(Calendar.DAY_OF_MONTH));
    initialized = true;

}

/**
 * Reads the leading digits and at most one dot of java.vm.version, e.g. "1.8.0_292" gives "1.8".
 * It falls back to java.specification.version when the property starts with a non-digit, then
 * compares the number with 1.4.
 */
private boolean isJava14() {
    String sVersion1 = System.getProperty("java.vm.version");
    int len = sVersion1.length();
    boolean wasPoint = false;
    String sVersion2 = "";
    for (int i = 0; i < len; i++)
    {
        char ch = sVersion1.charAt(i);
        if (Character.isDigit(ch) || (ch=='.' &&!wasPoint))
        {
            sVersion2 += ch;
            if (ch=='.')
            {
                if (wasPoint) break;
                else wasPoint = true;
            }               
        }
        else break;
    }
    if (sVersion2.length() == 0) sVersion2 = System.getProperty("java.specification.version");
    double version = Double.parseDouble(sVersion2);
    if (version >= 1.4) return true;
    else return false;
}
/**
 * Return true if the cell with a given index is in a weekend day column.
 *
 * The wanted list of weekend days is numbered beginning with 1 for Sunday.
 * The column is normalized to the actual first day of the week and checked
 * against that list.
**/
private boolean indexIsWeekEnd (int index)
{
    // Converts the column to a Calendar weekday. With Monday (2) first, column 5 gives 7
    // (Saturday), and column 6 gives 8, which wraps to 1 (Sunday).
    int day = (index %7) + m_FirstDayOfWeek;
    
    if (day > 7)
        day -= 7;
        
    if (m_WeekEndDays.indexOf(""+day)!= -1)
        return true;
        
    return false;
}

protected void init() {

	Calendar c = Calendar.getInstance(m_Locale);
	// The header, the weekend test and the offset of day 1 all use this locale first day, not the
	// one in m_Calendar.
	m_FirstDayOfWeek = c.getFirstDayOfWeek();
	DateFormatSymbols symbols = new DateFormatSymbols(m_Locale);
	String[] dayNames = symbols.getShortWeekdays();
	for (int i=0; i < 7; i++) {
		// getShortWeekdays is indexed 1 (Sunday) to 7, so a result of 0 maps to 7. With Monday
		// first, i = 5 gives 7 (Saturday), and i = 6 gives 8 % 7 = 1 (Sunday).
		days[i].setText(dayNames[(m_FirstDayOfWeek + i)%7 == 0 ? 7 : (m_FirstDayOfWeek + i)%7]);
		if(indexIsWeekEnd(i)) { 
			days[i].setForeground(m_WeekEndNameFontColor);
			days[i].setBackground(m_WeekEndNameBckgColor);
		} else {
			days[i].setForeground(m_WeekDaysNameFontColor);
			days[i].setBackground(m_WeekDaysNameBckgColor);			
		}
	}
		
	drawDays();

}

protected void drawDays() {


	Calendar tmpCalendar = (Calendar) m_Calendar.clone();
	int firstDayOfWeek = m_FirstDayOfWeek;
	// Get the first day of the month (1 -> 31)
	tmpCalendar.set(Calendar.DAY_OF_MONTH,1);
		
	// Get the day when the month start [ex: Sun -> 1; Mon -> 2; Tue -> 3; ...]
	int firstDay = tmpCalendar.get(Calendar.DAY_OF_WEEK)-firstDayOfWeek;
	// Wraps into 0..6. A month starting on Sunday (1) with Monday (2) first gives -1 + 7 = 6
	// hidden cells before day 1.
	if ( firstDay < 0)
		firstDay += 7;

	// Fix the day begining of the month
	int i=0;
	for ( ; i<firstDay; i++) {
		days[i+7].setVisible(false);
		days[i+7].setText("");
	}

	// Get the last day of the current month
	int lastDay = tmpCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	// Get the date of the first day of next month
	tmpCalendar.add(tmpCalendar.MONTH, 1);
	Date date = tmpCalendar.getTime();
	// Get the date of the first day of this month
	tmpCalendar.add(tmpCalendar.MONTH, -1);
	date = tmpCalendar.getTime();

	// Display the correct number of days
	int n=0;
	for ( ; n<lastDay; n++) {
		// Day n+1 goes into cell 7 + leading blanks + n. In the example above, day 1 lands at
		// index 13.
		days[i+n+7].setText(m_Snf.format(n+1));
		days[i+n+7].setVisible(true);

		// Besides highlighting the selected cell, this saves the colors it should get back later:
		// the original-selection colors if it is the constructor's date, otherwise its weekday or
		// weekend colors.
		if (n+1 == day) {
			if (m_SelectedBckgColor != null) {
				days[i+n+7].setBackground(m_SelectedBckgColor);
			} else {
			    days[i+n+7].setBackground(indexIsWeekEnd(i+n+7) ? m_WeekEndBckgColor : m_WeekDaysBckgColor);
			}
			if (m_SelectedFontColor != null) {
				days[i+n+7].setForeground(m_SelectedFontColor);                          
			} else {
			    days[i+n+7].setForeground(indexIsWeekEnd(i+n+7) ? m_WeekEndFontColor : m_WeekDaysFontColor);
			}
			
			if (m_OrigSelectedFontColor != null && tmpCalendar.get(Calendar.DAY_OF_YEAR) == m_OriginalSelection.get(Calendar.DAY_OF_YEAR) && tmpCalendar.get(Calendar.YEAR) == m_OriginalSelection.get(Calendar.YEAR)) {
				m_OldDayFontColor = m_OrigSelectedFontColor;
			} else {
			    m_OldDayFontColor = indexIsWeekEnd(i+n+7) ? m_WeekEndFontColor : m_WeekDaysFontColor;
			}
            
			if (m_OrigSelectedBckgColor != null && tmpCalendar.get(Calendar.DAY_OF_YEAR) == m_OriginalSelection.get(Calendar.DAY_OF_YEAR) && tmpCalendar.get(Calendar.YEAR) == m_OriginalSelection.get(Calendar.YEAR)) {
				m_OldDayBckgColor = m_OrigSelectedBckgColor;
			} else {
   			    m_OldDayBckgColor = indexIsWeekEnd(i+n+7) ? m_WeekEndBckgColor : m_WeekDaysBckgColor;
			}
				
			// Records the highlighted cell so the next setDay can restore it.
			m_SelectedDay = days[i+n+7];
		} else {

			// tmpCalendar is on day n+1 here, so this matches the original date by day of year and
			// year.
			if (m_OrigSelectedFontColor != null && tmpCalendar.get(Calendar.DAY_OF_YEAR) == m_OriginalSelection.get(Calendar.DAY_OF_YEAR) && tmpCalendar.get(Calendar.YEAR) == m_OriginalSelection.get(Calendar.YEAR)) {
				days[i+n+7].setForeground(m_OrigSelectedFontColor);
			} else {
				days[i+n+7].setForeground(indexIsWeekEnd(i+n+7) ? m_WeekEndFontColor : m_WeekDaysFontColor);
			}
			if (m_OrigSelectedBckgColor != null && tmpCalendar.get(Calendar.DAY_OF_YEAR) == m_OriginalSelection.get(Calendar.DAY_OF_YEAR) && tmpCalendar.get(Calendar.YEAR) == m_OriginalSelection.get(Calendar.YEAR)) {
				days[i+n+7].setBackground(m_OrigSelectedBckgColor);
			} else {
				days[i+n+7].setBackground(indexIsWeekEnd(i+n+7) ? m_WeekEndBckgColor : m_WeekDaysBckgColor);
			}
		}

		// Advances tmpCalendar to the next cell's date for the original-date checks.
		tmpCalendar.add(tmpCalendar.DATE, 1);
		date = tmpCalendar.getTime();
	}

	// Fix the day ending of the month
	for (int k=n+i+7; k < 49; k++) {
		days[k].setVisible(false);
		days[k].setText("");
	}
}

/** Returns the locale used by this JDayChooser*/
public Locale getLocale() {
	return m_Locale;
}

public void setDay(int d) {
	// Clamps d into 1..month length, e.g. 31 becomes 30 in a 30-day month.
	if (d < 1) d = 1;

	Calendar tmpCalendar = (Calendar) m_Calendar.clone();
	tmpCalendar.set(Calendar.DAY_OF_MONTH,1);
	int maxDaysInMonth = tmpCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	
	if (d > maxDaysInMonth) d = maxDaysInMonth;

	int oldDay = day;
	day = d;
		
	// Puts the colors saved in m_OldDay colors back on the previous cell before searching for the
	// new one.
	if (m_SelectedDay != null) {
		m_SelectedDay.setBackground(m_OldDayBckgColor);
		m_SelectedDay.setForeground(m_OldDayFontColor);
		m_SelectedDay.repaint();
	}

	for (int i=7; i < 49; i++) {
		int check;
		
		try
		{
			// Cells are matched by their displayed number, read back with the same format that
			// wrote it. Integer.parseInt is tried if that fails, and empty hidden cells end as -1,
			// so they never match.
			check = m_Snf.parse(days[i].getText()).intValue();
		}
		catch (ParseException pe)
		{
			try
			{
				check = Integer.parseInt(days[i].getText());
			}
			catch (NumberFormatException nfe)
			{
				check = -1;
			}
		}

		if (check == day) {
			m_SelectedDay = days[i];
			// Saves the cell's current colors before highlighting, so original-date colors are
			// restored when the selection leaves it.
			m_OldDayBckgColor = days[i].getBackground();
			m_OldDayFontColor = days[i].getForeground();

			if (m_SelectedBckgColor != null) { 
				days[i].setBackground(m_SelectedBckgColor);
			} else {
				days[i].setBackground(indexIsWeekEnd(i) ? m_WeekEndBckgColor : m_WeekDaysBckgColor);
			}
			
			if (m_SelectedFontColor != null) {
				days[i].setForeground(m_SelectedFontColor);
			} else {
				days[i].setForeground(indexIsWeekEnd(i) ? m_WeekEndFontColor : m_WeekDaysFontColor);
			}
			
			break;
		}
	}
	// Listeners hear of the change only when the day number differs from the old one.
	firePropertyChange("day",oldDay,day);
}

public void setForegroundColor(int p_Item, Color p_Color)
{
	// Each flag is tested separately, so a combined mask sets several colors at once; init then
	// redraws with the new colors.
	if ((p_Item & WEEKDAYNAMES) != 0)
		m_WeekDaysNameFontColor = p_Color;
		
	if ((p_Item & WEEKENDDAYNAMES) != 0)
		m_WeekEndNameFontColor = p_Color;

	if ((p_Item & WEEKDAYS) != 0)
		m_WeekDaysFontColor = p_Color;
		
	if ((p_Item & WEEKENDDAYS) != 0)
		m_WeekEndFontColor = p_Color;

	if ((p_Item & CURRENTSELDAY) != 0)
		m_SelectedFontColor = p_Color;

	if ((p_Item & ORIGINALSELDAY) != 0)
		m_OrigSelectedFontColor = p_Color;
		
	init();
}

public Color getForegroundColor(int p_Item)
{
	// Matches exact values only, so a combined mask returns null.
	switch (p_Item)
	{
		case WEEKDAYNAMES:
			return m_WeekDaysNameFontColor;
		case WEEKENDDAYNAMES:
			return m_WeekEndNameFontColor;
		case WEEKDAYS:
			return m_WeekDaysFontColor;
		case WEEKENDDAYS:
			return m_WeekEndFontColor;
		case CURRENTSELDAY:
			return m_SelectedFontColor;
		case ORIGINALSELDAY:
			return m_OrigSelectedFontColor;
		default:
			return null;
	}
}

public Color getBackgroundColor(int p_Item)
{
	switch (p_Item)
	{
		case WEEKDAYNAMES:
			return m_WeekDaysNameBckgColor;
		case WEEKENDDAYNAMES:
			return m_WeekEndNameBckgColor;
		case WEEKDAYS:
			return m_WeekDaysBckgColor;
		case WEEKENDDAYS:
			return m_WeekEndBckgColor;
		case CURRENTSELDAY:
			return m_SelectedBckgColor;
		case ORIGINALSELDAY:
			return m_OrigSelectedBckgColor;
		default:
			return null;
	}
}

public void setBackgroundColor(int p_Item, Color p_Color)
{
	if ((p_Item & WEEKDAYNAMES) != 0)
		m_WeekDaysNameBckgColor = p_Color;
		
	if ((p_Item & WEEKENDDAYNAMES) != 0)
		m_WeekEndNameBckgColor = p_Color;

	if ((p_Item & WEEKDAYS) != 0)
		m_WeekDaysBckgColor = p_Color;
		
	if ((p_Item & WEEKENDDAYS) != 0)
		m_WeekEndBckgColor = p_Color;

	if ((p_Item & CURRENTSELDAY) != 0)
		m_SelectedBckgColor = p_Color;

	if ((p_Item & ORIGINALSELDAY) != 0)
		m_OrigSelectedBckgColor = p_Color;

	init();
}

public void setWeekendDays(String p_WeekEndDays)
{
	m_WeekEndDays = p_WeekEndDays;
	init();
}

public String getWeekendDays()
{
	return m_WeekEndDays;
}

public int getDay() {
	return day;
}

/**
 * Moving to day 1 first keeps a lenient calendar from rolling over; for example, 31 January set to
 * February would otherwise become March.
 */
public void setMonth(int month) {

    m_Calendar.get(Calendar.DAY_OF_MONTH);
    m_Calendar.set(Calendar.DAY_OF_MONTH,1);
    m_Calendar.set(Calendar.MONTH,month);

	// A selected day past the new month's end is clamped before drawDays redraws and marks it.
	if (day > m_Calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
	    setDay(m_Calendar.getActualMaximum(Calendar.DAY_OF_MONTH));	
	}

	drawDays();
}

public void setYear(int year) {
    m_Calendar.set(Calendar.DAY_OF_MONTH,1);
    m_Calendar.set(Calendar.YEAR,year);

	if (day > m_Calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
	    setDay(m_Calendar.getActualMaximum(Calendar.DAY_OF_MONTH));	
	}

	drawDays();
}

public void setCalendar(Calendar c) {
	// Keeps the given object rather than a clone, as the constructor makes, so later setMonth and
	// setYear calls change the caller's Calendar.
	m_Calendar = c;
	if (day > m_Calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
	    setDay(m_Calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
	drawDays();
}

public void setFont(java.awt.Font font) {
	// JPanel's constructor can set the look-and-feel font before days is assigned, so the cells
	// are skipped while the array is null.
	if (days != null) {
		for (int i=0; i < 49; i++) {
			days[i].setFont(font);
		}
	}
}

public java.awt.Font getFont() {
	if (days != null) {
		return days[0].getFont();
	} else {
		return null;
	}
}

public String getName() {
	return "JDayChooser";
}

public void actionPerformed(java.awt.event.ActionEvent e) {
	javax.swing.JButton button = (javax.swing.JButton) e.getSource();
	String buttonText = button.getText();
	// The button text is the day number written by drawDays.
	int day = (new Integer(buttonText)).intValue();
	setDay(day);
}

public void focusGained(java.awt.event.FocusEvent e) {
	javax.swing.JButton button = (javax.swing.JButton) e.getSource();
	String buttonText = button.getText();
	// Focusing a numbered cell selects it, which lets the arrow keys move the selection; cells
	// with empty text are ignored.
	if (buttonText != null && !buttonText.equals("")) actionPerformed(new ActionEvent(e.getSource(), 0, null));
}

public void focusLost(java.awt.event.FocusEvent e) {
}

/**
 * Moves the focus to the neighbouring day cell when an arrow key is pressed.
 */
public void keyPressed(java.awt.event.KeyEvent e) {
	int offset = (e.getKeyCode() == KeyEvent.VK_UP)
		 		 ? -7
				 : (e.getKeyCode() == KeyEvent.VK_DOWN)
				 ? 7
				 : (e.getKeyCode() == KeyEvent.VK_LEFT)
				 ? -1
				 : (e.getKeyCode() == KeyEvent.VK_RIGHT)
				 ? 1 : 0;
	if (offset != 0) {
		// Finds the panel position of the highlighted cell and moves by the offset; e.g. UP from
		// 20 targets 13. Targets in the header row, past the grid or hidden are ignored; focusing
		// a target reaches setDay through focusGained.
		for (int i = getComponentCount()-1; i >= 0; i--) {			
			if (getComponent(i) == m_SelectedDay) {
			    i = i + offset;
				if (i >= 7 && i < days.length && days[i].isVisible()) days[i].requestFocus();
				break;
			}
		}
	}
}

public void keyReleased(java.awt.event.KeyEvent e) {
}

public void keyTyped(java.awt.event.KeyEvent e) {
}
}
