package com.wm.app.log;

/**
 * Front end through which entries are logged to a JournalLogManager.
 */
public abstract class JournalLogProducer
{
	public JournalLogProducer()
	{
	}

	public abstract void logEntry(String bundle, String prodId,
		int major, int minor, int level, String dfltTxt,
		Object[] parms, boolean lookupByMajor);

	/**
	 * Lets a caller skip building an entry that no consumer would receive.
	 */
	public abstract boolean anyListeners(String prodId, int major, int level);
}
