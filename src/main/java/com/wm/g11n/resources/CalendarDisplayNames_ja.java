/*
 * Japanese counterpart of the calendar display names, with the same eight keys, so a
 * Japanese-locale lookup finds every name here without falling back to the base bundle.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * Class that contains a list of names for calendars.
 *
 * @see GCalendar
 */
public class CalendarDisplayNames_ja extends ListResourceBundle {

  protected Object[][] getContents() { return displayNames; }

  /**
   * The bracketed Java and ICU tags stay untranslated, matching the base bundle.
   */
  protected static final String[][] displayNames =
  {
    {"Java"     , "グレゴリオ暦 [Java]" },
      {"Gregorian", "グレゴリオ暦 [ICU]"},
      {"Arabic"   , "アラブ暦 [ICU]" },
      {"Hebrew"   , "ユダヤ暦 [ICU]" },
      {"Buddhist", "仏暦 [ICU]"  },
      {"Chinese" , "中国暦 [ICU]" },
      {"Japanese", "日本元号表記 [ICU]" },
      {"Islamic" , "イスラム暦 [ICU]"  }
  };
}
