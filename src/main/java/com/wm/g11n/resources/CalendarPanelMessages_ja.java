/*
 * Japanese version of the calendar panel resources: titles, labels and tooltips are translated,
 * while the icon paths, the VK_S mnemonic, the name pattern and the dimensions repeat the base
 * values unchanged.
 */
package com.wm.g11n.resources;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

/**
 * Class that contains resources for the {@link CalendarPanel}.
 */
public class CalendarPanelMessages_ja extends ListResourceBundle {

  /**
   * Returns the static table itself rather than a copy.
   */
  protected Object[][] getContents() { return contents; }

  /**
   * ResourceBundleName is derived from CalendarPanelMessages.class, not from this class, so it
   * still evaluates to "CalendarPanelMessages" and both bundles report the base name. The mnemonic
   * stays VK_S although the button label becomes 設定..., and the Dimension values match the base,
   * so the size limits are the same in both locales. Keys must be spelled exactly as in the base
   * bundle to replace its values.
   */
  static Object[][] contents =
  {
    {"Program_Title"                , "カレンダーパネル" },

    {"std_world_icon"               , "com/wm/g11n/resources/images/World.gif"},
    {"std_calendar_icon"            ,  "com/wm/g11n/resources/images/tn16.Date-Time-a.jpg"},
    {"std_edit_icon"                , "com/wm/g11n/resources/images/table_editrow.gif"},
    {"std_datetime_icon"            , "com/wm/g11n/resources/images/obj_date_time.gif"},
    {"std_plus_icon"                , "com/wm/g11n/resources/images/tree_plus.gif"},
    {"std_minus_icon"               , "com/wm/g11n/resources/images/tree_minus.gif"},
    {"std_back_icon"                , "com/wm/g11n/resources/images/16.back-a.gif"},
    {"std_forward_icon"             , "com/wm/g11n/resources/images/16.forward-a.gif"},
    {"std_timezone_group_icon"      , "com/wm/g11n/resources/images/ns_widl.gif"},
    {"std_todo_icon"                , "com/wm/g11n/resources/images/16.To do list-a.gif"},

    {"timeZoneTree.OtherKey"        , "その他"},
    {"TimePanel_Title"              , "時間の選択"},
    {"DatePanel_Title"              , "日付の選択"},
    {"TimeZone_Panel_Title"         , "タイムゾーン"},
    {"TZName_pattern"               , "{0} ({1})" },
    {"TZSetButton_Label"            , "設定..."},
    {"TZSetButton_Mnemonic"         ,  new Integer(KeyEvent.VK_S)},
    {"TZSetButton_ToolTip"          , "タイムゾーンの設定"},
    {"TimeZone_Panel_Tip"           , "タイムゾーンの設定"},
    {"CurrentTZPanel_Title"         , "現在のタイムゾーン"},

    {"dateMaxDimension"             , new Dimension (500, 250)},
    {"dateTimeMaxDimension"         , new Dimension (500, 350)},
    {"ResourceBundleName"           , CalendarPanelMessages.class.getName().
                                                    substring(CalendarPanelMessages.class.getName().lastIndexOf('.') + 1)},
  };
}
