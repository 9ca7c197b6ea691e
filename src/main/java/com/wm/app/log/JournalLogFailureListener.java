package com.wm.app.log;

/**
 * Told when a consumer fails to handle entries.
 */
public interface JournalLogFailureListener
{
	/**
	 * Receives the exception that made a consumer fail.
	 */
	public void notify(Exception e);
}
