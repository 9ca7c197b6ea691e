/*
 * Holds one Integer, 420, under "minimum.size"; read it with getObject, not getString.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class LineBreakTextAreaMessagesNXL extends ListResourceBundle
{
	protected Object[][] getContents()
	{
		return content;
	}

	Object[][] content = {
		{"minimum.size", new Integer(420)}
	};
}
