/*
 * Japanese-locale copy of the day-chooser resources in which every key and value matches the base
 * bundle, so a Japanese lookup gets the same colours and size.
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
 public class JDayChooserRes_ja  extends ListResourceBundle {

  protected Object[][] getContents() { return contents; }

  /**
   * Nothing here differs from the base table, so any change there must be repeated here or
   * Japanese lookups keep the old values; the "Resource" entry also names the base bundle,
   * JDayChooserRes.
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
