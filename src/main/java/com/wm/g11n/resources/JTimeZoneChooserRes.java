/*
 * English text, patterns and a size limit for the time zone chooser dialog. The patterns use
 * numbered placeholders that callers fill in order, and "plus" and "minus" provide the sign
 * characters as separate strings.
 */
package com.wm.g11n.resources;

import java.awt.Dimension;
import java.util.ListResourceBundle;

/**
 * Class that contains resources for the time zone chooser
 * used by the {@link GDatePanel}.
 *
 * @see GCalendar
 * @see GDatePanel
 */
 public class JTimeZoneChooserRes  extends ListResourceBundle {

  /**
   * Returns the static table itself rather than a copy.
   */
  protected Object[][] getContents() { return contents; }

  /**
   * Formatted as MessageFormat patterns, GMTOffsetPattern with "+05" and "30" reads "GMT+05:30",
   * TimeZonePattern fills three slots as "[a] b c", and tzcombo_pattern gives "x (y)".
   * maxDateDimension is 550 wide by 275 high. Keys are case-sensitive and must be used exactly as
   * spelled here.
   */
  static Object[][] contents = {
      { "TimeZomePanel_Title",          "Time Zone:"},
      { "DisplayNamePattern",           "({0})"},
      { "TimeZonePattern",              "[{0}] {1} {2}"},
      { "DialogTitle",                  "Select Time Zone"},
      { "ChangeButton",                 "..."},
      { "GMTOffsetPattern",             "GMT{0}:{1}"},
      { "TimeZoneInfoTitle",            "Current time zone"},
      { "TimeZoneSelectionTitle",       "Select time zone:"},
      { "TimeZoneInfoPanelTitle",       "Current Time Zone Info:" },
      { "TimeZoneIDLabel",              "Time Zone ID" },
      { "TimeZoneNameLabel",            "Short Java Name" },
      { "TimeZoneLongNameLabel",        "Long Java Name" },
      { "TimeZoneOffsetLabel",          "GMT Offset"},
      { "TimeZoneDayLightLabel",        "Uses daylight saving time"},
      { "maxDateDimension",              new Dimension(550, 275)},
      { "UpdateDateTime_CheckBox",       "Modify time to match selection?"},
      { "styleByID_label",               "ID"},
      { "ListTZBy",                      "Group time zones by: "},
      {"styleByOffset_label"            ,  "GMT Offset"},
      {"tzcombo_pattern"                , "{0} ({1})" },
      {"Yes"                            ,  "yes"},
      {"No"                             ,  "no"},
      {"plus"                           , "+"},
      {"minus"                          , "-" }
  };
}
