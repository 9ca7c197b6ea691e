package com.wm.app.log;

/**
 * A journal log engine: hands out producers that log entries and consumers that receive them.
 */
public interface JournalLogManager
{
	public JournalLogProducer createProducer();

	public JournalLogConsumer createConsumer();

	/**
	 * The listener is told when a consumer fails to handle entries.
	 */
	public void registerFailureNotify(JournalLogFailureListener callbackObject);
}
