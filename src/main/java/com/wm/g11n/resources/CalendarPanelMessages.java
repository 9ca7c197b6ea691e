/*
 * Supplies the calendar panel's labels, icon locations, a keyboard mnemonic, size limits and its
 * own bundle name as one key/value table. Values mix String, Integer and Dimension, so each key
 * must be fetched as an object and cast to its own type, not read as a string.
 */
package com.wm.g11n.resources;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

/**
 * Class that contains resources for the {@link CalendarPanel}.
 */
public class CalendarPanelMessages extends ListResourceBundle {

  /**
   * Returns the static table itself rather than a copy, so every instance serves the same entries.
   */
  protected Object[][] getContents() { return contents; }

  /**
   * Icon entries are slash-separated paths under com/wm/g11n/resources/images, the mnemonic is
   * KeyEvent.VK_S boxed as an Integer, and the two Dimensions are width by height, 500x250 and
   * 500x350. ResourceBundleName cuts the class name after its last dot, giving
   * "CalendarPanelMessages". TZName_pattern takes two arguments, so "Tokyo" and "JST" would give
   * "Tokyo (JST)".
   */
  static Object[][] contents =
  {
    {"Program_Title"                , "Calendar Panel"},

    {"std_world_icon"               ,          "com/wm/g11n/resources/images/World.gif"},
    {"std_calendar_icon"            ,  "com/wm/g11n/resources/images/tn16.Date-Time-a.jpg"},
    {"std_edit_icon"                ,      "com/wm/g11n/resources/images/table_editrow.gif"},
    {"std_datetime_icon"            ,  "com/wm/g11n/resources/images/obj_date_time.gif"},
    {"std_plus_icon"                ,       "com/wm/g11n/resources/images/tree_plus.gif"},
    {"std_minus_icon"               ,      "com/wm/g11n/resources/images/tree_minus.gif"},
    {"std_back_icon"                ,       "com/wm/g11n/resources/images/16.back-a.gif"},
    {"std_forward_icon"             ,    "com/wm/g11n/resources/images/16.forward-a.gif"},
    {"std_timezone_group_icon"      ,   "com/wm/g11n/resources/images/ns_widl.gif"},
    {"std_todo_icon"                ,  "com/wm/g11n/resources/images/16.To do list-a.gif"},

    {"timeZoneTree.OtherKey"        , "Misc."},
    {"TimePanel_Title"              , "Select Time"},
    {"DatePanel_Title"              , "Select Date"},
    {"TimeZone_Panel_Title"         , "Time Zone"},
    {"TZName_pattern"               , "{0} ({1})"},
    {"TZSetButton_Label"            , "Set..."},
    {"TZSetButton_Mnemonic"         , new Integer(KeyEvent.VK_S)},
    {"TZSetButton_ToolTip"          , "Set the time zone."},
    {"TimeZone_Panel_Tip"           , "Set the time zone."},
    {"CurrentTZPanel_Title"         , "Current Time Zone"},

    {"dateMaxDimension"             , new Dimension (500, 250)},
    {"dateTimeMaxDimension"         , new Dimension (500, 350)},
    {"ResourceBundleName"           , CalendarPanelMessages.class.getName().
                                                    substring(CalendarPanelMessages.class.getName().lastIndexOf('.') + 1)},

  };
}
