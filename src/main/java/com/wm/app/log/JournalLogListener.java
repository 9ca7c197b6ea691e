package com.wm.app.log;

/**
 * Called with each entry that passes a consumer's filter.
 */
public interface JournalLogListener
{
	/**
	 * Called once for each entry that passes the consumer's filter.
	 */
	public void processEntry(JournalLogEntry entry);
}
