package com.wm.app.log;

import java.util.Hashtable;

/**
 * Writes the entries of a JournalLogManager somewhere, filtered by level and product id.
 */
public interface JournalLogHandler
{
	public void destroy();

	public String getFilename();

	public void setFilterLevel(int level);

	public int getFilterLevel();

	/**
	 * Entries of this product id pass the filter; the second form also takes major numbers.
	 */
	public void addFilterProductId(String prodId);

	public void addFilterProductId(String prodId, int[] majors);

	public void removeFilterProductId(String prodId);

	public Hashtable getFilterProductIds();
}
