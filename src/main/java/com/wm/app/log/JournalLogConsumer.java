package com.wm.app.log;

import java.util.Hashtable;

/**
 * Receives the entries of a JournalLogManager that pass its level and product id filter.
 */
public interface JournalLogConsumer
{
	/**
	 * Each entry that passes this consumer's level and product id filter goes to the listener.
	 */
	public void setListener(JournalLogListener l);

	public void setFilterLevel(int level);

	public int getFilterLevel();

	public void addFilterProductId(String prodId);

	public void addFilterProductId(String prodId, int[] majors);

	public void removeFilterProductId(String prodId);

	public Hashtable getFilterProductIds();

	public void failureNotify(Exception e);
}
