/*
 * Maps calendar keys to English display names; a lookup for "Arabic", for example, returns "Arabic
 * [ICU]", and each label ends with a bracketed Java or ICU tag.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * Class that contains a list of names for calendars.
 *
 * @see GCalendar
 */
public class CalendarDisplayNames extends ListResourceBundle {

  protected Object[][] getContents() { return displayNames; }

  /**
   * Declared as String[][], which still satisfies the Object[][] return type of getContents
   * because Java arrays are covariant.
   */
  protected static final String[][] displayNames =
  {
    {"Java"     , "Gregorian [Java]"  },
    {"Gregorian", "Gregorian [ICU]"   },
    {"Arabic"   , "Arabic [ICU]"      },
    {"Hebrew"   , "Hebrew [ICU]"      },
    {"Buddhist", "Buddhist [ICU]"     },
    {"Chinese" , "Chinese [ICU]"      },
    {"Japanese", "Japanese [ICU]"     },
    {"Islamic" , "Islamic [ICU]"      }
  };
}
