package com.wm.util.template;

/**
 * Cron target that drops templates unused for the cache period from Reporter's cache.
 */
public class ReportFlush implements Runnable
{
	int period;

	public ReportFlush(int periodSecs)
	{
		this.period = periodSecs;
	}

	public void run()
	{
		// Seconds to milliseconds; the long literal keeps large periods from overflowing an int.
		Reporter.flushTemplateCache(period * 1000L);
	}
}
