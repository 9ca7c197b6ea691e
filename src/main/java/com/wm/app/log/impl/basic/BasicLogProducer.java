/*
 * Turns log requests into BasicLogEntry objects and hands them to its manager for delivery.
 */
package com.wm.app.log.impl.basic;

import com.wm.app.log.JournalLogEntry;
import com.wm.app.log.JournalLogProducer;

/** 
 * Declared for Basic Producer thru JournalLogProducer Abstract
 */ 

public class BasicLogProducer
	extends JournalLogProducer
{
	BasicLogManager _logMan;
	
	public BasicLogProducer(BasicLogManager man) {
		_logMan = man;
	}

	public void logEntry(String bundle, String prodId, 
		int major, int minor, int level, String dfltTxt, 
		Object[] parms, boolean lookupByMajor)
	{
		// Building an entry copies its parameters and may render stack traces, so it is skipped
		// when no consumer's filter would accept the entry.
		if (_logMan.anyListeners(prodId, major, level) == false)
			return;
		JournalLogEntry entry = new BasicLogEntry(bundle, prodId, major, minor,
			level, dfltTxt, parms, lookupByMajor);
		_logMan.notifyListeners(entry);
	}

	public boolean anyListeners(String prodId, int major, int level) {
		return _logMan.anyListeners(prodId, major, level);
	}
}
