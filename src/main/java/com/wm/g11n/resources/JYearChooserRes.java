/*
 * Default bundle giving a year chooser its bounds, 1900 and 2100, stored as strings rather than
 * numbers.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class JYearChooserRes extends ListResourceBundle {
	protected Object[][] getContents() {
		return contents;
	}

	static Object[][] contents = {
	  { "LowerLimit", "1900"},
	  { "UpperLimit", "2100"}
	};
}
