/*
 * Holds colours, a panel size and a name string for a day chooser, keyed by role: weekday,
 * weekend, selected and original selection. Most values are java.awt objects rather than text, so
 * they must be read as objects and cast.
 */
package com.wm.g11n.resources;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ListResourceBundle;

/**
 * Class that contains resources for the {@link JDayChooser}
 * used by the {@link GDatePanel}.
 *
 * @see GCalendar
 * @see GDatePanel
 */
 public class JDayChooserRes  extends ListResourceBundle {

  protected Object[][] getContents() { return contents; }

  /**
   * WeekEndBckgColor is built from RGB 200, 255, 200, and PreferredPanelSize is 300 wide by 200
   * high. HighlightedDays is stored as a String, not an Integer.
   */
  static Object[][] contents = {
    { "HighlightedDays",           "17"},
    { "WeekEndDayNameFontColor",   Color.red},
    { "WeekDaysDayNameFontColor",  Color.blue},
    { "WeekEndDayNameBckgColor",   Color.gray},
    { "WeekDaysDayNameBckgColor",  Color.gray},
    { "SelectedBckgColor",         Color.gray},
    { "SelectedFontColor",         Color.blue},
    { "OrigSelectedBckgColor",     Color.white},
    { "OrigSelectedFontColor",     Color.blue},
    { "WeekDaysBckgColor",         Color.white},
    { "WeekEndBckgColor",          new Color(200,255,200)},
    { "WeekDaysFontColor",          Color.black},
    { "WeekEndFontColor",          Color.black},
    { "PreferredPanelSize",	    new Dimension(300,200)},
    { "Resource", "JDayChooserRes"}
  };
}
