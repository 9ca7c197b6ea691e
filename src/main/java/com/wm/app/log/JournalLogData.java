package com.wm.app.log;

import com.wm.data.IData;
import com.wm.util.data.MemData;

/**
 * IData implementation used for journal log entries.
 * See {@link MemData} for details.
 */

public class JournalLogData
	extends MemData
{
	/**
	 * Create a JournalLogData document.
	 * @return a new IData
	 */
	public static IData create()
	{
		return new JournalLogData();
	}
	
	/**
	 * Lets MemData build new documents of this same subclass instead of a plain MemData, so copies
	 * keep the journal type.
	 */
	public MemData newInstance() 
	{
		return new JournalLogData();
	}
}
