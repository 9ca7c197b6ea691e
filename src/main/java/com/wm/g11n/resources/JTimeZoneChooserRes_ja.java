/*
 * Supplies Japanese-locale resources for a time zone chooser. ResourceBundle.getBundle picks this
 * class for Japanese locales, and ListResourceBundle reads the table from getContents once and
 * caches it. Callers then fetch labels, MessageFormat patterns and a window size by key.
 */
package com.wm.g11n.resources;

import java.awt.Dimension;
import java.util.ListResourceBundle;

public class JTimeZoneChooserRes_ja extends ListResourceBundle {
	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * MessageFormat fills placeholders such as {0} and {1}, so GMTOffsetPattern with the arguments
	 * "+09" and "00" gives "GMT+09:00". The maxDateDimension entry is a Dimension of 550 by 275
	 * rather than a string, so it must be read with getObject; getString on it throws
	 * ClassCastException.
	 */
	static Object[][] contents = {
	  { "TimeZomePanel_Title", "\u30bf\u30a4\u30e0\u30be\u30fc\u30f3:"},
	  { "DisplayNamePattern", "({0})"},
	  { "TimeZonePattern", "[{0}] {1} {2}"},
	  { "DialogTitle", "\u30bf\u30a4\u30e0\u30be\u30fc\u30f3\u306e\u9078\u629e"},
	  { "ChangeButton", "..."},
	  { "GMTOffsetPattern", "GMT{0}:{1}"},
	  { "TimeZoneInfoTitle", "\u73fe\u5728\u306e\u30bf\u30a4\u30e0\u30be\u30fc\u30f3"},
	  { "TimeZoneSelectionTitle", "\u30bf\u30a4\u30e0\u30be\u30fc\u30f3\u306e\u9078\u629e:"},
	  { "TimeZoneInfoPanelTitle", "\u73fe\u5728\u306e\u30bf\u30a4\u30e0\u30be\u30fc\u30f3\u60c5\u5831:"},
	  { "TimeZoneIDLabel", "\u30bf\u30a4\u30e0\u30be\u30fc\u30f3 ID"},
	  { "TimeZoneNameLabel", "Java \u3067\u306e\u77ed\u7e2e\u540d\u79f0"},
	  { "TimeZoneLongNameLabel", "Java \u3067\u306e\u6b63\u5f0f\u540d\u79f0"},
	  { "TimeZoneOffsetLabel", "GMT \u30aa\u30d5\u30bb\u30c3\u30c8"},
	  { "TimeZoneDayLightLabel", "\u590f\u6642\u9593\u5236\u5ea6\u3092\u4f7f\u7528\u3059\u308b"},
	  { "maxDateDimension", new Dimension(550, 275)},
	  { "UpdateDateTime_CheckBox", "\u9078\u629e\u3057\u305f\u30bf\u30a4\u30e0\u30be\u30fc\u30f3\u306b\u4e00\u81f4\u3059\u308b\u3088\u3046\u306b\u6642\u9593\u3092\u66f4\u65b0\u3059\u308b"},
	  { "styleByID_label", "ID"},
	  { "ListTZBy", "\u30bf\u30a4\u30e0\u30be\u30fc\u30f3\u306e\u5206\u985e:  "},
	  { "styleByOffset_label", "GMT \u30aa\u30d5\u30bb\u30c3\u30c8"},
	  { "tzcombo_pattern", "{0} ({1})"},
	  { "Yes", "\u306f\u3044"},
	  { "No", "\u3044\u3044\u3048"},
	  { "plus", "+"},
	  { "minus", "-"}
	};
}
