package com.wm.app.repo;

import com.wm.app.log.JournalLogException;
import com.wm.app.log.JournalLogFactory;
import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogManager;
import com.wm.app.log.JournalLogProducer;

import java.io.IOException;
import java.util.Properties;

/**
 * Provides access to a RepoLogHandler.
 */
public class JournalLog {
    //
    // Class Variables
    //
    private static JournalLogManager _logMan = null;
    private static JournalLogHandler _logHandler = null;
	private static String optLog = null;

    //
    // Class Methods
    //

    /**
     * Initializes the RepoLogHandler with command line arguments.
     *
     * @param		args	Command line arguments
     */
    public static void init(String[] args) {
        // Level 4 is kept if the debug value is not a number.
        int level = 4;
        String optDebug = null;
        String systemId = "Integration Server";

		// Process command line arguments.
        for ( int i = 0; i < args.length; i++ ) {
            // "-log" and "-debug" take a value only when one follows; a trailing flag is ignored.
            if ( args[i].equalsIgnoreCase("-log") && args.length > i+1 )
                optLog = args[++i];
            else if ( args[i].equalsIgnoreCase("-debug") && args.length > i+1 )
                optDebug = args[++i];
        }

        //
        // Get debugging level from command line options
        // or from the system properties
        //
        if ( optDebug == null )
            optDebug = System.getProperty("watt.debug.level", "4");
        try {
            level = Integer.parseInt(optDebug);
        } catch ( NumberFormatException nfe ) {}

        //
        // Get logfile name from command line options
        // or from the system properties
        //
        if ( optLog == null )
            optLog = System.getProperty("watt.debug.logfile", "logs/server.log");
        // "none" in any case, or "-", turns off the log file, and the handler receives a null file
        // name.
        if ( optLog != null && (optLog.equalsIgnoreCase("none") || optLog.equals("-")) )
            optLog = null;

        try {
            //
            // Create the LogManager
            //
            Properties props = new Properties();
            // The manager is created before the handler, which attaches to it.
            props.setProperty(JournalLogFactory.MGR_TYPE, JournalLogFactory.MGR_TYPE_BASIC);
            props.setProperty(JournalLogFactory.MGR_ID, systemId);
            _logMan = JournalLogFactory.createManager(props);

            String s;
            boolean queuedLog;
            // queued logging defaults to true, but can be turned off
            // by setting watt.server.log.queued to false
            s = System.getProperty("watt.server.log.queued", "true");
            // Any value other than "true", ignoring case and surrounding spaces, turns queued
            // logging off.
            queuedLog = s.trim().equalsIgnoreCase("true");

            // create a new log handler that is attached to the given
            // log file, appends, and is optionally queued
            _logHandler = new RepoLogHandler(_logMan, optLog, true, queuedLog);

            //
            // Initialize the log handler with desired settings
            //
            _logHandler.setFilterLevel(level);

            // set the handler's class loader
            ((RepoLogHandler)_logHandler).setLoader(_logHandler.getClass().getClassLoader());

        } catch ( JournalLogException ex ) {
            // Failures are only printed, so the manager and handler may stay null afterwards;
            // newProducer detects a missing manager, and unInit checks for a missing handler.
            System.err.println(ex.toString());
        } catch ( IOException ex ) {
            System.err.println(ex.toString());
        }

    }

    /**
     * Destroys the log handler, if one was created.
     */
    public static void unInit() {
        // Does nothing if init never created a handler.
        if (_logHandler != null) _logHandler.destroy();
    }

    /**
     * Returns the JournalLogManager configured with this JournalLog.
     *
     * @return		The JournalLogManager object.
     */
    public static JournalLogManager getManager() {
        return _logMan;
    }

    /**
     * Returns the RepoLogHandler configured for this JournalLog.
     *
     * @return		The RepoLogHandler object.
     */
    public static JournalLogHandler getHandler() {
        return _logHandler;
    }

    /**
     * Returns a JournalLogProducer to log events to the RepoLogHandler.
     *
     * @return		A newly created JournalLogProducer configured to
     *			log to the RepoLogHandler.
     */
    public static JournalLogProducer newProducer() {
        if (_logMan==null) {
          // Guards callers that use the log before init has created a manager.
          throw new IllegalStateException("JournalLog not initialized");
        }
        return _logMan.createProducer();
    }

	/**
	 * Returns the log option passed to the repository if any.
	 *
	 * @return		Log option or null if none specified
	 */
	public static String getLogOption() {
		return optLog;
	}
}
