/*
 * Japanese-locale bundle repeating the default year bounds, so lookups return "1900" and "2100" as
 * strings.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class JYearChooserRes_ja extends ListResourceBundle {
	protected Object[][] getContents() {
		return contents;
	}

	static Object[][] contents = {
	  { "LowerLimit", "1900"},
	  { "UpperLimit", "2100"}
	};
}
