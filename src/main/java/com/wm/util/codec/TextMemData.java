/*
 * Supplies a MemData subclass whose newInstance creates another TextMemData.
 */
package com.wm.util.codec;

import com.wm.util.data.MemData;

class TextMemData extends com.wm.util.data.MemData
{
	public MemData newInstance()
	{
		return new TextMemData();
	}
}
