package com.wm.util;

import java.io.OutputStream;

/**
 * Static facade over a single shared Trace instance, dbg; every setter and getter here delegates
 * to it, so settings changed through this class apply to all callers.
 */
public class Debug
{
	public static final int						VERBOSE6 = 10;
	public static final int						VERBOSE5 = 9;
	/** Verbose debug output */
	public static final int						VERBOSE4 = 8;
	/** Verbose debug output */
	public static final int						VERBOSE3 = 7;	
	/** Verbose debug output */
	public static final int						VERBOSE2 = 6;
	/** Verbose debug output */
	public static final int						VERBOSE	= 5;
	/** Debugging output */
	public static final int						DEBUG	= 4;
	/** Non-fatal error-like output */
	public static final int						WARNING	= 3;
	/** Error output */
	public static final int						ERROR = 2;
	/** Important output */
	public static final int						CRITICAL = 1;
	public static final int						OFF = 0;
	/**
	 * ALL has the same value as CRITICAL.
	 */
	public static final int						ALL = 1;
	/** Sever comp **/
	public static final String DBG_COMP_SERVER = "SERVER";
	/**
	 * Created during class initialization, so it exists before the static block below registers
	 * it.
	 */
	public static Trace dbg = new Trace("com.wm.resources");
	protected static Values compMap = new Values();
	static{
		// The shared trace is registered under "SERVER", which is the default component for Debug2
		// settings lookups.
		compMap.put(DBG_COMP_SERVER, dbg);
	}

	public static void setLogStream(OutputStream stuff)
	{
		dbg.setLogStream(stuff);
	}
	
	public static OutputStream getLogStream()
	{
		return dbg.getLogStream();
	}

		
	public static String getLogFile()
	{
		return dbg.getLogFile();
	}

	public static void setLogFile(String file)
	{
		dbg.setLogFile(file);
	}

	public static void setLevel(String lvl)
	{
		dbg.setLevel(lvl);
	}

	public static void setLevel(int lvl)
	{
		dbg.setLevel(lvl);
	}

	public static int getLevel()
	{
		return dbg.getLevel();
	}

	public static void dateMark()
	{
		dbg.dateMark();
	}

	/**
	 * Levels from DEBUG upwards are kept; lower levels are shifted down
	 * by one, never below OFF.
	 */
	public static int getAdjustedLevel(int level){
		
		// DEBUG and above pass through unchanged, while lower levels drop by one: WARNING 3
		// becomes 2, CRITICAL 1 becomes 0, and OFF 0 stays 0.
		if(level >= DEBUG)
			return level;		
		
		int adjustedLevel = level-1;
		if( adjustedLevel < 0) 
			return OFF;
		else
			return adjustedLevel;				
	}
	
	/*
	 * Log/trace print methods that call into the JournalLogger
	 * interface
	 */
	public static void log(int level, String msg) {
		// All three message-only overloads use code 9999 with facility 0 and apply
		// getAdjustedLevel before the level is passed on.
		JournalLogger.log(9999, 
						  0,
						  getAdjustedLevel(level),
						  msg);
	}
	
	public static void log(int level, Throwable throwable, String msg) {
		JournalLogger.log(9999, 
						  0,
						  getAdjustedLevel(level),						  
						  throwable,
						  msg);		
	}

	/*
	 * Logs the message prefixed with the given function name.
	 */
	public static void log(int level, String crudeFunctionName,
						   String crudeLogMessage) {
		// A null function name or message is concatenated as the text "null".
		JournalLogger.log(9999, 
						  0,
						  getAdjustedLevel(level),						  
						  crudeFunctionName +": "+crudeLogMessage);
	}

	public static void noValidKey(String wmProduct)
	{
		dbg.noValidKey(wmProduct);
	}

	public static void noValidKey(String wmProduct, boolean isExpired)
	{
		dbg.noValidKey(wmProduct, isExpired);
	}

	public static void wait(int m)
	{
		dbg.wait(m);
	}

	public static void waitForEnter()
	{
		dbg.waitForEnter();
	}
	
	public static void printStackTrace()
	{
		dbg.printStackTrace();
	}
}
