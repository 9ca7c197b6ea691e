package com.wm.util;

import com.wm.util.sort.QuickSort;
import com.wm.util.xform.DateTimeDT;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class Trace
{

	/* *************************************************************************
	 * 
	 * This part defines constants and static class members
	 * 
	 * ************************************************************************
	 */

	/**
	 * These define the available ID codes for setLevel();<br>
	 * These ID codes also map into the environment variables for the server
	 * "watt.debug.level"
	 */
	public static final int		VERBOSE6			= 10;
	public static final int		VERBOSE5			= 9;
	public static final int		VERBOSE4			= 8;
	public static final int		VERBOSE3			= 7;
	public static final int		VERBOSE2			= 6;
	public static final int		VERBOSE				= 5;
	public static final int		DEBUG				= 4;
	public static final int		WARNING				= 3;
	public static final int		ERROR				= 2;
	public static final int		CRITICAL			= 1;
	public static final int		OFF					= 0;
	public static final int		ALL					= CRITICAL;

	public static final int		LOG_ENABLED			= 0;
	public static final int		LOG_DISABLED_FAC	= 1;
	public static final int		LOG_DISABLED_LEV	= 2;

	static final int			numWidth			= 5;
	static final int			padWidth			= 22;
	static final String			zeros				= "000000";
	static final String			space				= "                       ";
	static final String			dash				= "------";
	static final int			facLength			= 4;

	static String				sep					= System.getProperty("line.separator");		// Platform
																								// dependent
																								// fix
	// for all
	// output to
	// files.
	public static String		DEFAULT_DATE_FORMAT	= "yyyy-MM-dd HH:mm:ss z";
	public static String		DEFAULT_LOG_FORMAT	= "{4}  [{6}{7}.{1}.{0,number,0000}] {3}";

	// Constants
	public static final int		LOG_MSG				= 9999;
	public static final int		LOG_EXCEPTION		= 9998;
	public static final int		DEBUG_MSG			= LOG_MSG;
	public static final int		EXCEPTION_MSG		= LOG_EXCEPTION;

	public static final int		CLEAR_ALL_FACILITIES	= 1000;
	public static final int		SET_ALL_FACILITIES		= CLEAR_ALL_FACILITIES - 1;
	
	// Facilities
	public static final int		FAC_ENABLED			= CLEAR_ALL_FACILITIES - 2;
	
	
	
	protected static final String DEFAULT_GROUP = "B2B";
	protected static final String DEFAULT_COMPONENT = "UNKW";

	
	
	// Sections of the log string dictionary file
	protected static final int  SECTION_FACILITY_STR	  = 1;
	protected static final int  SECTION_OUTPUT_FORMAT_STR = 2;
	protected static final int  SECTION_LOG_STR			  = 3;
	protected static final int  SECTION_IGNORE            = 4;

	protected static String             LOG_FORMAT      = "watt.server.serverLogFmt";
	protected static String             LOG_FORMAT_DEPR = "watt.server.logFormat";	//for backwards compatibility

	// Severity 0 used for OFF severity
	protected static final String[] SEVERITY_STRING = { "OFF ", "CRIT", "ERR ", "WARN", "DEBG", "VERB" };

	// Message formatter used for product specific messages.
	protected MessageFormat gMsgFmt;

	// Message formatter used for messages of the format "errcode arg0 ..."
	protected MessageFormat gDefMsgFmt;

	// Message formatter used for messages provided in a properties file.
	protected MessageFormat gArgMsgFmt;

	// trace instances by the log file they write to
	private static Hashtable<String,Trace> gOpenedFiles = new Hashtable<String,Trace>();

	// Message resource loader.
	protected    MsgResources   gMsgRes;
	// resource path used to look up msgs files in
	protected    String         gResPath  = null;
	protected    ResourceBundle gFacBundle = ResourceBundle.getBundle("com.wm.util.resources.FacilitiesBundle");

	protected	Hashtable gLogStringMap;
	protected	Hashtable gFacilityMap;

	protected	BitSet gLogFacility;

	protected	String gLogOutputFormat;
	protected	String gCommentLine;
	protected	String gDateFormat;
	protected	String gOutputLine;
	protected	String gFormatLine;
	protected	long   gMaxLogSize;
	protected	int    gCheckFullRate;

	protected	boolean gWriteMsgOnly;

	protected 	String  gLogStringFileName;
	protected  	boolean gEnabled;
	protected  	boolean gOutFileCreated;
	protected   boolean gLogToConsole    = false;
	protected   int     gCurrentFac      =0;
	public int       level;                             // Critical, Error, Warning, Verbose,

	protected    String      logFile;                       // Stream name
	protected OutputStream   log;

	protected	int      msgnum;




	/**
	 * Internal archive scheduler for scheduling log rotation tasks
	 */
	protected Cron	gArchiveScheduler;

	// Flag for I18N logging
	protected boolean	gI18NLogging = true;
	/* *************************************************************************
	 * 
	 * End of Constants and static class members
	 * 
	 * ************************************************************************
	 */
	protected boolean logToFile = false;
	
	protected	String gProdGroup = null;
	protected	String gProdComponent = null;
	
	
	
	/** Default BASE constructor */
	protected Trace()      										// CONSTRUCTOR for single
	{
		super();
		
		try {
			gEnabled = false;
			initMembers();
			Init();
		}
		catch (java.lang.NegativeArraySizeException nase) {
		}
		catch (java.lang.IllegalArgumentException  iae) {
		}
		catch (java.io.FileNotFoundException fnfe) {
		}
		catch (java.io.IOException ioe) {
		}
	}

	/**
	 * Constructor to initialize the message resource loader with the given resource path.
	 * 
	 * @param resPath Resource path used to look up message resources
	 */
	public Trace(String resPath)
	{
		// message resource path
		gResPath = resPath;

		try {	
			gEnabled = false;
			initMembers();
			Init();
		}
		catch (java.lang.NegativeArraySizeException nase) {
		}
		catch (java.lang.IllegalArgumentException  iae) {
		}
		catch (java.io.FileNotFoundException fnfe) {
		}
		catch (java.io.IOException ioe) {
		}
	}

	/** Alternate CONSTRUCTOR to point to alternate dict. */
	public Trace(String dictionaryFile, String outputFile,
			Properties props)  {
		super();
		
		try {
			gEnabled = false;
			initMembers();

			Init(dictionaryFile,outputFile,props);

		}
		catch (java.lang.NegativeArraySizeException nase) {
		}
		catch (java.lang.IllegalArgumentException  iae) {
		}
		catch (java.io.FileNotFoundException fnfe) {
		}
		catch (java.io.IOException ioe) {
		}
	}

	/** Alternate dictionary and log file without trace properties. */
	public Trace(String dictionaryFile, String outputFile) 
	{
		
		this(dictionaryFile, outputFile, null);
		
			
	}

	private void initMembers() throws NegativeArraySizeException, IllegalArgumentException {
		
		gI18NLogging = Config.getProperty("true", "watt.server.I18NLogging").equalsIgnoreCase("false") ? false : true;
		
		gArchiveScheduler = null;
		
		level				= ERROR;						// default level is ERROR
		logFile 			= null;
		log					= System.out;
		msgnum				= 0;
		gMsgRes				= new MsgResources();
		gLogFacility		= new BitSet(128);							//default is 128
		gLogStringMap		= new Hashtable(3, (float).8);
		gFacilityMap		= new Hashtable(3, (float) .8);
		
		if (Config.getProperty(LOG_FORMAT) != null) 
		{
			gLogOutputFormat = Config.getProperty(LOG_FORMAT);
		} 
		else if (Config.getProperty(LOG_FORMAT_DEPR)!=null) //backwards compatibility
		{
			gLogOutputFormat = Config.getProperty(LOG_FORMAT_DEPR);
		} 
		else 
		{
			if (gI18NLogging)
				gLogOutputFormat = DEFAULT_LOG_FORMAT;
			else
				gLogOutputFormat = " {4}  {1}{0,number,0000}{2}  {3}";
		}
		
		
		// Inits it for all the trace objects
		gWriteMsgOnly = false;
		gOutFileCreated = false;
		gMsgFmt = new MessageFormat(gLogOutputFormat);
		gArgMsgFmt = new MessageFormat("%0");							//No format for ArgMsg (Default
		// is %0)
		gDefMsgFmt = new MessageFormat("%0");
	}



	public void rotate(Object dest) 
	{
		try 
		{
			// notify/rotate all loggers
			synchronized(gOpenedFiles) 
			{
				Enumeration<Trace> enumFiles = gOpenedFiles.elements();
				
				while (enumFiles.hasMoreElements()) 
				{
					Trace tr = enumFiles.nextElement();
					
					synchronized(tr) 
					{
						// we're not rotating System.out here
						String fileName = null;
						// Console streams are skipped because closing System.out or System.err
						// would silence the whole process.
						if (tr.getLogStream() != java.lang.System.out && tr.getLogStream() != java.lang.System.err) //we do this distinction since we not only set System.out to lead to the same stream as System.err. Therefore both are the same instance of PrintStream which we cannot distinct
						{
							tr.getLogStream().close();
							
							File current = new File(tr.getLogFile());
							
							fileName = current.getName();
							
							// File.getName() may still hold the other platform's separator, so the
							// last token after either '/' or '\\' is taken as the bare file name.
							if(fileName.indexOf("/") > -1)//using path separators in file name returns correct data for the UNIX platform
							{
								StringTokenizer st = new StringTokenizer(current.getName(), "/");
								while (st.hasMoreElements())
									fileName = st.nextToken();
							} 
							
							if(fileName.indexOf("\\") > -1)//using path separators in file name returns correct data
							{
								StringTokenizer st = new StringTokenizer(current.getName(), "\\");
								while (st.hasMoreElements())
									fileName = st.nextToken();
							} 
								
							
							if (fileName != null)
							{
								if (dest instanceof File)
									current.renameTo(new File((File)dest,fileName) );
								else {
									// The parent directory comes from the canonical path, so a
									// relative log file is renamed inside its real directory.
									String cpath = current.getCanonicalPath();
									int inx = cpath.lastIndexOf(File.separator);
									String ppath = cpath.substring(0,inx);
									// Rotation with a non-File destination inserts it before the
									// extension. Example: server.log with dest "20" becomes
									// server.20.log; a name with no dot, or a leading dot, just
									// gets ".20" appended.
									inx = fileName.lastIndexOf("."); //name.ext ->  name.dest.ext
									if (inx > 0) { //filename is defined with extension
										String nam = fileName.substring(0,inx);
										String ext = fileName.substring(inx+1);
									
										current.renameTo(new File(new File(ppath),nam+"."+dest+"."+ext));
										
									} else { //filename is not defined with extension (logs)
										current.renameTo(new File(new File(ppath),fileName+"."+dest));					
									}
								}
									
							}
							
							// Resets the counter of the instance rotate() was called on, not of
							// each Trace being rotated.
							msgnum = 0;
							// Reopening the same path creates a fresh file after the rename,
							// writes the date mark and re-registers the instance in gOpenedFiles.
							tr.setLogFile(tr.getLogFile());
						}
					}
				}
			}
		}
		catch (Exception e) {
			// handle exception silently
		}
	}

	/** this function is needed to determine if an existing server log exists before
	 *  class Debug is initialized.
	 */
	
	protected boolean getOutFileCreated()
	{
		return (gOutFileCreated);
	}

	protected void setOutFileCreated(boolean val)
	{
		gOutFileCreated = val;
	}

	/* ************************************************************************
	* 
	* Below is the public trace interface
	* 
	* ************************************************************************
	*/

	public boolean getWriteMsgOnly()
	{
		return(gWriteMsgOnly);
	}

	public void setWriteMsgOnly(boolean val)
	{
		gWriteMsgOnly = val;
	}

	public void setLogOutputFormat(String outputFormat)
	{
		try 
		{
			synchronized(gLogOutputFormat) 
			{
				if (outputFormat != null) 
				{
					gLogOutputFormat = outputFormat;
					synchronized(gMsgFmt) 
					{
						gMsgFmt.applyPattern(gLogOutputFormat);
					}
				}
			}
		}
		catch (Exception e) 
		{
			// Perhaps there was an error in the format. 
			// Retain the previous setting.
		}
	}

	public String getLogOutputFormat()
	{
		synchronized(gLogOutputFormat) 
		{
			return gLogOutputFormat;
		}
	}

	private Values[] getFacility()  {
		try 
		{
			synchronized(gFacilityMap) {
				synchronized (gLogFacility) {
					List	facs = new List();
					for (int i = 0; i < gLogFacility.size(); i++) {
						FacilityInfo facinfo = (FacilityInfo)gFacilityMap.get(new Integer(i));
						if  (facinfo != null) {
							Values v;
							String  facilityMsg  = facinfo.facilityStr;
							String  facilityDesc = facinfo.facilityDesc;
							if (facilityMsg != null) {
								v = new Values();
								v.put("Fac", facilityMsg);
								if (facilityDesc != null && facilityDesc.length() != 0) {
									v.put ("FacDesc", facilityDesc);
								} else {
									String	value;
									try {
										value = gFacBundle.getString(String.valueOf(i));
									} catch (MissingResourceException mre) {
										value = "";
									}
									v.put("FacDesc", value);
								}
								v.put("Value", new Integer(i));

								if (isFacilitySet(i)) {
									v.put("Selected", new Integer(1));
								}
								v.setSortKey("Fac");
								facs.addElement(v);
							}
						}
					}

					Values f[] = new Values[facs.size()];
					facs.copyInto(f);
					QuickSort.sort(f);
					return f;
				}
			}
		}
		catch (Exception e)  {
			// No facilities found.  Don't do anything
			return null;
		}
	}


	public void setFacility(String facs) 
	{
		try 
		{
			StringTokenizer st = new StringTokenizer(facs, ", ");
			while (st.hasMoreElements()) 
			{
				String tok = (String) st.nextElement();
				setFacility(Integer.parseInt(tok));
			}
		}
		catch (Exception e) 
		{
			// default not to change anything at all along with the tokenizer
		}
	}

	public void setFacility(int iFacility)
	{
		try 
		{
			synchronized(gLogFacility) 
			{
				BitSet tempBS = (BitSet)gLogFacility.clone();
				switch (iFacility)
				{
					case SET_ALL_FACILITIES:
						// Uses size(), the bit capacity (128 from initMembers), not the highest
						// set bit, so every slot up to capacity is turned on.
						for (int i=0; i<gLogFacility.size(); i++) 
						{
							gLogFacility.set(i);
						}
						break;
					case CLEAR_ALL_FACILITIES:
						// XOR with its own snapshot zeroes every bit that was set, so this clears
						// all facilities while keeping the BitSet's capacity.
						gLogFacility.xor(tempBS);
						break;
					default:
						// Facility numbers outside the two special codes set their own bit; a
						// negative number throws IndexOutOfBoundsException, which is swallowed
						// below so the set is left unchanged.
						gLogFacility.set(iFacility);
						break;
				}
			}
		}
		catch (IndexOutOfBoundsException e) 
		{
			// Fail Quietly
		}

	}

	public boolean isFacilitySet(int iFacility)
	{
		try 
		{
			// FAC_ENABLED (998) is the facility used by the plain log(lvl, ...) calls; it always
			// counts as set, so those messages bypass the facility mask and are filtered by level
			// only.
			if (iFacility == FAC_ENABLED)
				return true;
			
			return (gLogFacility.get(iFacility));
		}
		catch (IndexOutOfBoundsException e) 
		{
			return false;
		}
	}

	/**
	 * sets the Product Group used in the trace messages
	 * 
	 * @param pgroup 
	 */
	public void setProductGroup(String pgroup)
	{
		gProdGroup = pgroup;
	}

	/**
	 * sets the Product Component used in the trace messages
	 * 
	 * @param pcomp 
	 */
	public void setProductComponent(String pcomp)
	{
		gProdComponent = pcomp;
	}

	/**
	 * 
	 * @param rb registers a resource bunlde with the resource loader
	 */
	public void registerBundle(B2BListResourceBundle rb)
	{
		gMsgRes.registerBundle(rb);
	}

	/**
	 * 
	 * @param baseName sets the base name for the facilities bundle
	 */
	public void setFacBundle(String baseName)
	{
		gFacBundle = ResourceBundle.getBundle(baseName);
	}

	public int isLogEnabledForCode(int code, int fac)
	{
		LogStringInfo LogInfo = null;
		try 
		{
			if (!isFacilitySet(fac))
				return LOG_DISABLED_FAC;
			
			Hashtable map = (Hashtable)gLogStringMap.get(new Integer(fac));

			if (map != null)
				LogInfo = (LogStringInfo)map.get(new Integer(code));
		}
		catch (Exception  e) 
		{
			LogInfo = null;
		}

		if (LogInfo == null)
			return LOG_DISABLED_LEV;

		if (LogInfo.gSeverity <= getLevel())
			return LOG_ENABLED;
		else
			return LOG_DISABLED_LEV;
	}


	protected void ReadLogStringMap(String LogStringFileName)
	throws java.io.FileNotFoundException, java.io.IOException  {
		// Both maps are cleared before the null check, so a null file name still leaves the
		// instance with no facilities or log strings.
		gLogStringMap.clear();
		gFacilityMap.clear();

		int	status  = OFF;

		if (LogStringFileName == null) {
			throw new java.io.FileNotFoundException();
		}

		try {
			int     section =SECTION_IGNORE;
			
			// The reader is closed only on normal completion; an IOException while reading leaves
			// the file stream open.
			InputStreamReader isr = new InputStreamReader(new FileInputStream(LogStringFileName) , EncUtil.getFileEncoding());
			BufferedReader in = new BufferedReader (isr);
			String s;
			while  ((s = in.readLine()) != null)  {
				StringTokenizer stok = new StringTokenizer(s);
				String strTok;
				try {
					strTok = stok.nextToken();
				}
				catch (java.util.NoSuchElementException nse)  {
					// blank line, ignore and go to next
					continue;
				}

				// skip comment lines, detect structure label lines
				if (strTok.compareTo(gCommentLine) != 0  &&
						!strTok.startsWith(gCommentLine)) {
					if (strTok.compareTo(gOutputLine) == 0  ||
							strTok.startsWith(gOutputLine))  {
						section = SECTION_OUTPUT_FORMAT_STR;
					}
					if (strTok.compareTo(gFormatLine) == 0  ||
							strTok.startsWith(gFormatLine))  {
						section = SECTION_FACILITY_STR;
					}

					switch (section) {
					case SECTION_OUTPUT_FORMAT_STR:
						gLogOutputFormat = stok.nextToken("\n\r");
						gLogOutputFormat = gLogOutputFormat.trim();
						break;

					case SECTION_FACILITY_STR:
						// A facility header with a missing or non-numeric number returns
						// SECTION_IGNORE, so its following lines are dropped until the next
						// header.
						section = ProcessFacilityLine(stok);
						break;

					case SECTION_LOG_STR:
						ProcessLogStringLine(stok, strTok);
						break;
					}
				}
			}
			in.close();
		}
		catch (FileNotFoundException fnfe)  {
			throw fnfe;
		}
		catch (IOException  ioe)  {
			throw ioe;
		}
		finally  {

		}
	}

	protected void ProcessLogStringLine(StringTokenizer stok, String strTok) {
		Integer code;
		Integer severity;

		try {
			code = new Integer(strTok);
		}
		catch (NumberFormatException nfe)  {
			return;
		}

		// A code with no severity token is skipped like any other malformed line.
		try {
			strTok = stok.nextToken();
			severity = new Integer(strTok);
		}
		catch (NumberFormatException nfe)  {
			return;
		}
		catch (NoSuchElementException nse)  {
			return;
		}

		LogStringInfo LogInfo = new LogStringInfo();
		LogInfo.gSeverity = severity;
		// The remainder of the line, up to the line end, is the message pattern; nextToken with
		// new delimiters keeps its inner spaces.
		try {
			LogInfo.gLogString = stok.nextToken("\n\r");
		}
		catch (NoSuchElementException nse)  {
			return;
		}
		LogInfo.gLogString = LogInfo.gLogString.trim();

		try {
			Integer i = new Integer(gCurrentFac);
			// Strings are filed under the most recent facility; if that facility has no map the
			// entry is silently dropped.
			Hashtable map = (Hashtable)gLogStringMap.get(i);
			if  (map != null)
				map.put(code, LogInfo);
		}
		catch (Exception e) {
		}
	}

	protected int ProcessFacilityLine(StringTokenizer stok)  {
		String      strTok;

		try {
			strTok = stok.nextToken();
		}
		catch (NoSuchElementException nse) {
			gCurrentFac = 0;
			return SECTION_IGNORE;
		}

		Integer     code;
		try {
			code = new Integer(strTok);
		}
		catch (NumberFormatException nfe)  {
			gCurrentFac = 0;
			return SECTION_IGNORE;
		}

		String  facilityStr = null;
		if (stok.hasMoreTokens()) {
			facilityStr = stok.nextToken();
			facilityStr.trim();
		}

		// facilityDesc is used by some of the products
		String  facilityDesc = null;
		if (stok.hasMoreTokens()) {
			facilityDesc = stok.nextToken("\n\r");
			facilityDesc.trim();
		}

		FacilityInfo facinfo = new FacilityInfo(facilityStr, facilityDesc);
		gFacilityMap.put(code, facinfo);
		// Create a new hash table for this facility
		if (gLogStringMap.get(code) == null)  {
			try  {
				Hashtable map = new Hashtable(10);
				gLogStringMap.put(code, map);
			}
			catch (Exception e)  {
				return(SECTION_IGNORE);
			}
		}

		gCurrentFac = code;
		return (SECTION_LOG_STR);
	}

	private void WriteDefaultLog(int code, int facility, int severity, Object[] args)  {
		String errorMsg = "Error Code: " + code + ". Facility: " + facility + ". Severity: " + severity;

		// Write "Error Code: .. " message without any arguments
		WriteLog(code, (severity == OFF) ? VERBOSE3 : severity, facility, dash, errorMsg);

		// Log the rest of the info as a message with args
		if (args == null || args.length <= 0)
			return;

		try 
		{
			StringBuffer msg = new StringBuffer();

			for (int i=0; i<args.length; i++) 
			{
				// Builds one MessageFormat placeholder per argument. Example: two args give " Arg
				// 0: {0}  Arg 1: {1} ".
				String s = " Arg " + i + ": {" + i + "} ";
				msg.append(s);
			}

			String errMsg = null;
			int logSeverity = WARNING;
			synchronized(gDefMsgFmt) 
			{
				gDefMsgFmt.applyPattern(msg.toString());
				errMsg = gDefMsgFmt.format(args).trim();
				logSeverity = (severity == OFF) ? DEBUG : severity;
			}

			// log as a debug message without the facility str

			WriteLog(code, logSeverity, facility, dash, errMsg);
		}
		catch (Exception e) 
		{
			// Fail Quietly, its only side info
		}
	}

	protected void WriteLog(int code, int severity, int facility, String facilityMsg, String msg)
	{
		WriteLog(code, severity, facility, facilityMsg, msg, DEFAULT_GROUP, DEFAULT_COMPONENT);
	}
	
	protected void WriteLog(int code, int severity, int facility, String facilityMsg, String msg, String group, String component) 
	{
		// Messages above the current level are dropped before any formatting work.
		if (severity <= getLevel())
		{
			String errMsg = null;
			Integer IntCode = null;
			Integer IntSev = null;
			Long LongMsgNum = null;
			String dateStamp = null;

			try
			{
				IntCode = new Integer(code);
				IntSev = new Integer(severity);
				LongMsgNum = new Long(msgnum);
				dateStamp = getDateStamp();
				
				String facMsg = facilityMsg;
				if (facilityMsg == null) facMsg = dash;
				if (group == null) group = DEFAULT_GROUP;
				if (component == null) component = DEFAULT_COMPONENT;
				
				// Uses facilityMsg, not facMsg, so a null facility message throws here and falls
				// into the plain-text fallback below.
				if (Debug2.isEnabled() && isLogToServerStream() && (facilityMsg.length() < facLength))
				{
					// Left-pads short facility tags with dashes to facLength (4). Example: "AB"
					// becomes "--AB".
					facMsg = dash.substring(0, facLength - facilityMsg.length()) + facilityMsg;
				}
				
				// Argument positions match the format patterns: {0} code, {1} facility tag, {2}
				// first letter of the severity name, {3} message, {4} hex message number, {5}
				// date, {6} group, {7} component.
				Object[] Args = { IntCode, facMsg, getSeverityAsStr(severity).substring(0,1), (msg == null ? " " : msg), hexNum(), dateStamp, group, component };

				synchronized(gMsgFmt)
				{
					errMsg = gMsgFmt.format(Args).trim();
				}
			}
			catch (IllegalArgumentException  iae) 
			{
				errMsg = "Code: " + IntCode.toString() +" Facility: " + facilityMsg + " Severity: " + IntSev.toString() + " " + msg;
			}
			catch (Exception e) 
			{
				errMsg = "Code: " + IntCode.toString() +" Facility: " + facilityMsg + " Severity: " + IntSev.toString() + " " + msg;
			}

			print(severity, errMsg);
			// The counter advances only for lines that pass the level check, so numbers in the log
			// stay consecutive.
			incrementMsgNum();
		}
	}

	public void log(int code, int facility) 
	{
		log(code, facility, 0);
	}

	public void log(int code, int facility, int severity) 
	{
		log(code, facility, severity, (Object[]) null);
	}

	public void log(int facility, Throwable e) 
	{
		log(facility, 0, e);
	}

	public void log(int facility, int severity, Throwable e) 
	{
		log(LOG_EXCEPTION, facility, severity, e);
	}

	public void log(int code, int facility, int severity, Throwable e)
	{
		log(code, facility, severity, e.getMessage());
		// Stack traces follow the same rule as the message: severity 0 prints only above VERBOSE;
		// an explicit severity prints when the level allows it.
		if ((severity==0 && (getLevel() > VERBOSE)) || (severity>0 && (getLevel() >= severity)))
			e.printStackTrace();
	}

	public void log(int code, int facility, Object[] args) 
	{
		log(code, facility, 0, args);
	}

	/**
	 * Writes a message from the log string dictionary, formatted with the given
	 * arguments, to the log. If no log string is found for the code, a default
	 * message listing code, facility, severity and arguments is written.
	 */
	public void log(int code, int facility, int severity, Object[] args)
	{
		String facilityMsg = null;
		String facilityProdComp = gProdComponent; //defaults to the component set at the start
		String facilityProdGroup = gProdGroup; //defaults to the group set at the start
		
		LogStringInfo LogInfo = null;
		// Level and facility are checked before any map lookup, so disabled messages cost only two
		// comparisons.
		if((severity <= getLevel()) && isFacilitySet(facility))	//in a big facility range, the check is better caught up front; this is a hot spot
		{
			try 
			{
				Integer i = new Integer(facility);
				FacilityInfo facinfo = (FacilityInfo)gFacilityMap.get(i);
				facilityMsg = facinfo.facilityStr;
				
				if (facinfo.facilityGroup != null)
					facilityProdGroup = facinfo.facilityGroup;
				
				if (facinfo.facilityComp != null)
					facilityProdComp = facinfo.facilityComp;

				// LOG_MSG and LOG_EXCEPTION skip the dictionary and log args[0] as text; null args
				// throw and fall back to WriteDefaultLog.
				if (code == LOG_EXCEPTION || code == LOG_MSG)
				{
					LogInfo = new LogStringInfo();
					if (code == LOG_EXCEPTION)
						LogInfo.gLogString = "Exception => ";
					else
						LogInfo.gLogString = "";
					LogInfo.gLogString = LogInfo.gLogString + (String)args[0];
					LogInfo.gSeverity	= (severity > 0) ? severity : VERBOSE3;
				}
				else
				{
					Hashtable map = (Hashtable)gLogStringMap.get(i);
					
					if(map != null)
					{
						i = new Integer(code);
						LogInfo = (LogStringInfo)map.get(i);
						// An explicit severity applies to this call only; the shared dictionary
						// entry keeps its own severity.
						if(severity > 0 && LogInfo != null)
						{
							LogStringInfo callInfo = new LogStringInfo();
							callInfo.gLogString = LogInfo.gLogString;
							callInfo.gSeverity = severity;
							LogInfo = callInfo;
						}
					}
					else
					{
						LogInfo = null;
					}
				}					
			}
			catch (NumberFormatException  nfe) 
			{
				LogInfo = null;
			}
			catch (Exception e) 
			{
				LogInfo = null;
			}

			if (LogInfo == null)
			{
				WriteDefaultLog(code, facility, severity, args);
			}
			else 
			{
				// Severity 0 passes the first check, so the entry's own severity is tested here.
				if (LogInfo.gSeverity > getLevel())
					return;	// Skip the rest of the processing.

				if (args == null) 
				{
					WriteLog(code, LogInfo.gSeverity, facility, facilityMsg, LogInfo.gLogString, facilityProdGroup, facilityProdComp);
				}
				else 
				{
					try 
					{
						String errMsg;
						synchronized (gArgMsgFmt) 
						{
							gArgMsgFmt.applyPattern(LogInfo.gLogString);
							errMsg = gArgMsgFmt.format(args).trim();
						}
						WriteLog(code, LogInfo.gSeverity, facility, facilityMsg, errMsg, facilityProdGroup, facilityProdComp);
					}
					catch (IllegalArgumentException  iae) 
					{
						WriteLog(code, VERBOSE6, facility, "", "");
						// Fall back on debug messages. Severity.
					}
					catch (Exception e) 
					{
						WriteLog(code, VERBOSE6, facility, "", "");
						// Fall back on debug messages. Severity.
					}
				}
			}
		}
	}

	public void log(int code, int facility, String arg1) 
	{
		log(code, facility, 0, arg1);
	}

	public void log(int code, int facility, int severity, String arg1)
	{
		String Arg1 = (arg1 == null ? new String("null") : arg1);
		Object[] args = { Arg1 };
		log(code, facility, severity, args);
	}

	public void log(int code, int facility, String arg1, String arg2)  {
		log(code, facility, 0, arg1, arg2);
	}

	public void log(int code, int facility, int severity, String arg1, String arg2)
	{
		String Arg1 = (arg1 == null ? new String("null") : arg1);
		String Arg2 = (arg2 == null ? new String("null") : arg2);
		Object[] args = { Arg1, Arg2 };
		log(code, facility, severity, args);
	}

	public void log(int code, int facility, long arg1)
	{
		log(code, facility, 0, arg1);
	}

	public void log(int code, int facility, int severity, long arg1)
	{
		Object[] args = { Long.toString(arg1) };
		log(code, facility, severity, args);
	}

	public void log(int code, int facility, long arg1, long arg2) 
	{
		log(code, facility, 0, arg1, arg2);
	}

	public void log(int code, int facility, int severity, long arg1, long arg2) 
	{
		Object[] args = { Long.toString(arg1), Long.toString(arg2) };
		log(code, facility, severity, args);
	}

	public void log(int code, int facility, Date arg1) 
	{
		log(code, facility, 0, arg1);
	}

	public void log(int code, int facility, int severity, Date arg1) 
	{
		Date Arg1 = (arg1 == null ? new Date() : arg1);
		Object[] args = { Arg1.toString() };
		log(code, facility, severity, args);
	}

	public void getSettings(Values serverSettings) 
	{
		try 
		{
			serverSettings.put("Facs", getFacility());
		}
		catch (Exception e) 
		{
			// Didn't get any values. 
			// Which means nothing to add in the values object.
		}
		try 
		{
			serverSettings.put("DebugLevel", getLevel());
		}
		catch (Exception e) 
		{
		}
	}

	public void setSettings(Values in)
	{
		StringBuffer prop;
		try 
		{
			prop = new StringBuffer();
		}
		catch (Exception e)
		{
			return;
		}
		
		String component = in.getString("component");
		boolean isServer = true;
		if (component != null)
			isServer = component.equalsIgnoreCase("SERVER");

		String[] facs = (String[]) in.get("facilityList");
		if (facs != null) 
		{
			setFacility(CLEAR_ALL_FACILITIES);
			for (int i = 0; i< facs.length; i++) 
			{
				try 
				{
					if (prop.length() == 0)
						prop.append(facs[i]);
					else
						prop.append(", "+facs[i]);
					int facility = Integer.parseInt(facs[i]);
					setFacility(facility);
				}
				catch (Exception e)
				{
					// skip invalid facility entries
				}
			}
			
			if (isServer)
				Config.setProperty("watt.debug2.facList", prop.toString());
		}
		else 
		{
			String logSettings = (String) in.get("setLogSettings"); 
			if (logSettings != null && logSettings.length() > 0) 
			{
				setFacility(CLEAR_ALL_FACILITIES);
				if (isServer)
					Config.setProperty("watt.debug2.facList", "");
			}
		}

		String level = (String) in.get("watt.debug.level");
		if (level != null) 
		{
			try 
			{
				setLevel(Integer.parseInt(level));
			}
			catch (Exception e) 
			{
				// keep the current level
			}
		}
	}

	public void Init(String dictionaryFile,  String outputFile, Properties traceProps) throws FileNotFoundException, IOException {
		
			Properties props = traceProps;
			if (props == null) props = new Properties();
			
			gCommentLine = props.getProperty("watt.debug2.commentLine", "#");
			gFormatLine = props.getProperty("watt.debug2.formatLine", "$");
			gOutputLine = props.getProperty("watt.debug2.outputLine", "%");
			gDateFormat = props.getProperty("watt.server.dateStampFmt", DEFAULT_DATE_FORMAT);
			
			String loc_lang;
			try {
				loc_lang = props.getProperty("watt.debug.locale");
				// An empty or missing locale falls back to the JVM default language; dictionary
				// files are named base_lang.txt.
				if (loc_lang == null || loc_lang.length() == 0) loc_lang = Locale.getDefault().getLanguage();
			}
			catch (Exception e) {
				loc_lang = Locale.ENGLISH.getLanguage();
			}
			

			if (dictionaryFile != null && dictionaryFile.length() != 0)
			{
				gLogStringFileName = dictionaryFile + "_" + loc_lang + ".txt";
				File f = new File(gLogStringFileName);
				
				// Falls back to the English file, then to the bare given name, when the localized
				// file is absent.
				if (!f.exists()) //if the locale file doesn not exist, it could be that the locale string is not correct (for instance, the OS is localous = windows os in Brazil)
					gLogStringFileName = dictionaryFile + "_en.txt";
				
				f = new File(gLogStringFileName);
				if (!f.exists()) 
				{
					// defaulting to the specified string 
					// as no equivalent has been found.
					gLogStringFileName = dictionaryFile;
				}
			}
			
			else 
			{
				String dictionary = props.getProperty("watt.debug2.logstringfile", "lib" + File.separator + "logstr");
				gLogStringFileName = dictionary + "_" + loc_lang + ".txt";
				File f = new File(gLogStringFileName);
				if (!f.exists()) {	
					gLogStringFileName = dictionary + "_en.txt";  // Defaulting to English
				}
			}
			
			try 
			{
				gCheckFullRate = Integer.parseInt(props.getProperty("watt.debug2.checkfullrate", "8"));
				gMaxLogSize = Long.parseLong(props.getProperty("watt.debug2.maxlogsize", "5000000"));
			}
			catch (NumberFormatException nfe) 
			{
				gCheckFullRate = 8;
				gMaxLogSize = 5000000L;
			}

			// Without a dictionary file the log strings come from resource bundles under gResPath
			// instead of a text file.
			if (dictionaryFile == null || dictionaryFile.length() == 0 ) 
			{
				// If no log string file name is passed, use the
				// log strings stored in the backed resource bundle
				
				
				gMsgRes = new MsgResources(gResPath);
				gLogStringMap = gMsgRes.getLogStringMap();
				gFacilityMap = gMsgRes.getFacilityMap();
			}
			else {
				try 
				{
					ReadLogStringMap(gLogStringFileName);
				}
				catch (java.io.FileNotFoundException e) 
				{
					// We were unable to open the file 
					// and thus no logstrings will be 
					// available.
				}
				catch (java.io.IOException ioe) 
				{
					throw ioe;
				}
			}
			
			if (outputFile != null && outputFile.length() !=0 ) 
			{
				setLogFile(outputFile);
			}

			/* Clear all facilities, then enable the configured list */
			setFacility(CLEAR_ALL_FACILITIES);
			// The property default is never null, so the else branch below runs only if a
			// Properties subclass returns null.
			String facList = props.getProperty("watt.debug2.facList",SET_ALL_FACILITIES+"");
			if (facList != null) 
			{
				setFacility(facList);
			}
			else
				setFacility(SET_ALL_FACILITIES);
			
			gEnabled = true;
	}

	public void Init()throws FileNotFoundException, IOException{
		Init(null, null, System.getProperties());
	}

	public void addFacility(int facility, String facilityString)
	throws IllegalArgumentException, Exception {
		FacilityInfo facinfo;

		// Facility numbers run from 1 to the BitSet size (128); 0 is rejected.
		if (facility >= 1 && facility <= gLogFacility.size()) {
			synchronized(gFacilityMap) {
				facinfo = new FacilityInfo(facilityString.trim(), null);
				gFacilityMap.put(new Integer(facility), facinfo);
			}
			try {
				Hashtable map = new Hashtable(10);
				synchronized(gLogStringMap) {
					gLogStringMap.put(new Integer(facility), map);
				}
			}
			catch (Exception e) {
				throw e;
			}
		}
		else {
			throw (new IllegalArgumentException());
		}
	}

	public void addErrorCode(int facility, int errorCode, int severity, String formatMessage)
	throws IllegalArgumentException, Exception {
		// A code can be added only to a facility that addFacility or the dictionary already
		// created.
		if (errorCode < 0 || severity < 0 || facility < 1
				|| facility > gLogFacility.size()) {
			throw (new IllegalArgumentException());
		}
		Hashtable facMap = null;
		// The synchronization is required for thread safety.
		synchronized(gLogStringMap) {
			facMap = (Hashtable) gLogStringMap.get(new Integer(facility));
			if (facMap == null)
				throw new Exception("No Such Facility");
			LogStringInfo LogInfo = new LogStringInfo();
			LogInfo.gSeverity  = severity;
			LogInfo.gLogString = formatMessage;
			facMap.put(new Integer(errorCode), LogInfo);
		}
	}

	/**
	 * 
	 * Make sure we remove this trace instance from the list
	 */
	protected void finalize() 
	{
		try
		{
			synchronized(gOpenedFiles) 
			{
				gOpenedFiles.remove(getLogFile());
			}
		}
		catch (Exception e) 
		{
			// Silently Exit. There is no default handler here
		}
	}
	
	protected String getSeverityAsStr(int severity)
	{
		if (severity < 0 || severity > VERBOSE6) return null;
		// Every level above VERBOSE shares the "VERB" label, since SEVERITY_STRING has only six
		// entries.
		return SEVERITY_STRING[((severity > VERBOSE) ? VERBOSE : severity)];
	}

	public void setLogStream(OutputStream stream) 
	{
		try 
		{
			if ((log != System.out) && (log != System.err) && (log != stream)
					&& (Debug.dbg == null || this == Debug.dbg || log != Debug.dbg.log)) 
				log.close();
	
			// System.err is redirected to every new log stream, so stack traces printed via
			// printStackTrace land in the same log.
			System.setErr(new PrintStream (stream)); 
		}
		catch (Exception e) 
		{
			// nothing doing
		}
		log = stream;
	}

	public OutputStream getLogStream() 
	{
		return log;
	}

	public String getLogFile() 
	{
		return logFile;
	}

	public void setLogFile(String file)
	{
		logFile = file;
	
		if (file == null) 
		{
			logToFile = false;
			setLogStream(System.out);
		}
		else if (file.equalsIgnoreCase("none") || file.equals("-"))  
		{
			// "-" maps to the console
			logToFile = false;						
			setLogStream(System.out);
		}
		else 
		{
			try 
			{
				File f = new File(file);
				// Records whether this call creates the file; the stream appends to an existing
				// file.
				gOutFileCreated = !(f.exists());
				setLogStream(new FileOutputStream(file, true));
				logToFile = true;
				writeInitLine();
				synchronized (gOpenedFiles) 
				{
					gOpenedFiles.put(getLogFile(), this);
				}
			}
			catch (Exception e) 
			{
				// If the file cannot be opened, logging falls back to the console and the instance
				// is not registered for rotation.
				logFile = null;
				logToFile = false;
				setLogStream(System.out);
			}
		}
	}

	public boolean isLogToConsole() 
	{
		if ((log != null) && ((log == System.out) || (log == System.err)))
			return true;
		
		return false;
	}

	public void setLogToConsole()
	{
		setLogStream(System.out);
		
		if (isLogToServerStream())
		{
			// In case of the server switch back the 
			// format to server format.
			synchronized (gMsgFmt) {
				gMsgFmt.applyPattern(Debug2.getLogOutputFormat());
			}

		}
	}

	public boolean isLogToServerStream() 
	{
		if ((log != null) && (log == Debug.dbg.log)) 
			return true;
		
		return false;
	}

	public void setLogToServerStream() 
	{
		setLogStream(Debug.dbg.log);

		synchronized (gMsgFmt) 
		{
			gMsgFmt.applyPattern(Debug2.getLogOutputFormat());
		}
	}

	public String getDateStamp() 
	{
		try 
		{
			if (gDateFormat != null) 
			{
				return DateTimeDT.currentDate(gDateFormat, null);		
			}
		}
		catch (Exception e) 
		{
			// silently exit do here as we are defaulting it to 
			// some default value in the next function call
		}

		return DateTimeDT.currentDate(DEFAULT_DATE_FORMAT, null);		
	}

	public synchronized void setLevel(String lvl) 
	{
		try 
		{
			level = Integer.valueOf(lvl).intValue();
		}
		catch (NumberFormatException  nfe) 
		{
			// Don't handle this exception
		}
	}

	public synchronized void setLevel(int lvl) 
	{
		level = lvl;
	}

	public int getLevel() 
	{
		return level;
	}

	public void dateMark() 
	{
		String outFormat = getLogOutputFormat();
		// Swaps in a short format for the date mark line, then restores the caller's format; this
		// is not atomic against other threads.
		setLogOutputFormat("{4}  {1}  {3}");
		
		try 
		{
			WriteLog(LOG_MSG, 1, FAC_ENABLED, "-----------", getDateStamp());
		}
		catch (Exception e) 
		{
			//  fail silently
		}
		
		setLogOutputFormat(outFormat);
	}

	public void log(int lvl, String msg) 
	{		
		try 
		{
			WriteLog(LOG_MSG, lvl,  FAC_ENABLED, dash, msg);
		} 
		catch (Exception e)  
		{
			// Handle silently.
		}
	}

	public void log(int lvl, Throwable e, String msg) 
	{
		try 
		{
			WriteLog(LOG_MSG, lvl, FAC_ENABLED, dash, msg);				
			if (getLevel() > VERBOSE) 
			{
				e.printStackTrace();
			}
		}
		catch (Exception ee) 
		{
			//  fail silently
		}
	}

	public void log(int lvl, String func, String msg) 
	{
		try 
		{
			String pad = dash;
			// Pads function names to six characters with dashes and cuts longer ones. Example:
			// "IO" becomes "IO----"; "Product Key" becomes "PRODUC".
			int l = (func.length() < pad.length() ? pad.length() - func.length() : 0);			
			String fac = func + pad.substring(0, l);
			
			WriteLog(LOG_MSG, lvl, FAC_ENABLED, fac.substring(0, pad.length()).toUpperCase(), msg);
		}
		catch (Exception e) 
		{
			//  fail silently
		}
	}


	protected void print(String msg)
	{
		//WriteLog has handled the info tag 
		String enc = null;
		if (isLogToConsole())
			enc = EncUtil.getLogEncoding();
		else 
			enc = EncUtil.getLogFileEncoding();
		
			try
			{            
				synchronized (log)
				{
					if (enc == null) log.write(msg.getBytes());
					else
						log.write(msg.getBytes(enc));
				}
			}
			
			catch (java.io.IOException ex)
			{
				// output stream is already invalid
				System.err.println(msg);
			}
	}
	

	protected void print(int lvl, String msg) {
		//WriteLog has handled the info tag

		if (Debug2.isEnabled() && (isLogToServerStream()))
		{
			Debug2.write(msg);	
		}
		else
		{
			String enc = null;
			if (isLogToConsole())
				enc = EncUtil.getLogEncoding();
			else 
				enc = EncUtil.getLogFileEncoding();
			
				try
				{            
					synchronized (log)
					{
						if (enc == null) log.write((msg+sep).getBytes());
						else         	 log.write((msg+sep).getBytes(enc));
					}
				}
				
				catch (java.io.IOException ex)
				{
					// output stream is already invalid
					System.err.println(msg);
				}
		}		
		
	}

	protected String pad(String msg, int width) 
	{
		int l = msg.length();
		if (l <= width) 
		{
			return (msg + space.substring(0, width - l));
		}
		// Longer strings are cut to width and end in "..."; width must be at least 3 and at most
		// the 23 characters of space.
		return (msg.substring(0, width-3) + "...");
	}

	protected String proc(String msg) 
	{
		if (msg == null) 
		{
			return "";
		}
		return msg.replace((char)0, '_');
	}

	protected String num() 
	{
		String ns = Integer.toString(getMsgNum());
		int l = (ns.length() < numWidth ? numWidth - ns.length() : 0);
		return ns + ") " + space.substring(0, l);
	}

	protected String hexNum() {
		String ns = Integer.toHexString(getMsgNum()).toUpperCase();
		// Zero-pads the hex message number to six digits. Example: message 255 prints as 0000FF.
		int l = (ns.length() < zeros.length() ? zeros.length() - ns.length() : 0);
		return zeros.substring(0, l) + ns;
	}

	protected synchronized void incrementMsgNum() 
	{
		// When writing into the server stream, the server's Debug counter is shared so all writers
		// number lines in one sequence.
		if (Debug2.isEnabled() && isLogToServerStream())
		{
			Debug.dbg.msgnum++;
		}
		else
		{
			msgnum++;
		}
	}

	public boolean isEnabled() 
	{
		return gEnabled;
	}	

	protected int getMsgNum() 
	{
		if (Debug2.isEnabled() && isLogToServerStream())
		{
			return (Debug.dbg.msgnum);
		}
		return (msgnum);
	}

	public void noValidKey(String wmProduct) 
	{
		noValidKey(wmProduct, false);
	}

	public void noValidKey(String wmProduct, boolean fatal) 
	{
		log(CRITICAL,  "Product Key", "no valid key was found for " + wmProduct);
		log(CRITICAL,  "Product Key", "please contact webMethods to obtain a current key");
		
		if (fatal) 
			System.exit(1);
	}

	/** Wait the specified number of milliseconds. */
	public void wait(int millis) 
	{
		long  startMillis = System.currentTimeMillis();
		long  endMillis   = startMillis + millis;
		// Busy-waits on the clock instead of sleeping, so the thread holds the CPU for the whole
		// period.
		while (System.currentTimeMillis() < endMillis) {}
	}

	/** Wait for user to press Enter. */
	public void waitForEnter() 
	{
		try 
		{
			// Input already waiting is discarded before and after, so only a fresh Enter ends the
			// wait.
			while (System.in.available() != 0) {
				System.in.read();
			}
			System.in.read(); // Wait for Enter into application.
			while (System.in.available() != 0) {
				System.in.read();
			}
		}
		catch (java.io.IOException x) {}
	}

	/** Print the current stack trace. */
	public void printStackTrace() 
	{
		(new Exception()).printStackTrace();
	}
	protected void writeInitLine()
	{
		dateMark();
	} 
	/**
	 * Starts the scheduling for the archival of the tracefile at regular intervals
	 */
	public void scheduleLogRotate()
	{
		
		//if the scheduler is already on, simply return;
		if (gArchiveScheduler != null)
  			return;

  		try
  		{
  			gArchiveScheduler = new Cron(2,
  										 2,
  										 "Trace File Archive Daemon");
  			
  			CronJob job = new CronJob ("Trace File Archive Job",
	  								    new ArchiveJob (this),
										System.currentTimeMillis() + getTimeUntilFirstRecycle(), 
	  								    getInterval ()
	 								    );

  			gArchiveScheduler.scheduleTask(job);
  		}
  		catch(Exception e)
  		{
  			//handle exeception silently.
  		}

	}

	
	/**
	 * Return the number of milliseconds until the first file archive activity will take place.  
	 * All following archive activities will take place with the interval returned by 
	 * method getInterval ();
	 *
	 * @return	The number of milliseconds between now and the first log archive job
	 */
	public static long getTimeUntilFirstRecycle ()
	{
		GregorianCalendar now = new GregorianCalendar();
		
		//start at 00:00:00 until tomorrow
		int tillTomorrow = ((24-now.get(Calendar.HOUR_OF_DAY)-1)*60 + (60-now.get(Calendar.MINUTE)) ) * 60*1000;
		
		//define other start wait option
		String test = Config.getProperty("watt.server.logRotateFirstInterval");
		int testinterval = 0;
		
		if (test != null) 
		{ 
			try
			{
				testinterval = Integer.valueOf(test).intValue(); 
				// A numeric watt.server.logRotateFirstInterval replaces the midnight delay
				// entirely; it is read as an int of milliseconds.
				tillTomorrow = testinterval;
			}
			catch (NumberFormatException  nfe) 
			{
			// Don't handle this exception
			}
		}
		
		return tillTomorrow;
	}
	

	/**
	 * Return the number of milliseconds between file archive events  
	 *
	 * @return	The number of milliseconds between two log archive jobs
	 */
	public static long getInterval ()
	{
		// 24*3600*1000 = 86,400,000 ms, which still fits in an int before being widened.
		long interval = 24 * 3600 * 1000;  //setting default is once a day
		
		//look for user specified setting, which overrides all
		String test = Config.getProperty("watt.server.logRotateInterval");
		long testinterval = 0;
		
		if (test != null) 
		{ 
			try
			{
				// The override is parsed as an int, so values above Integer.MAX_VALUE milliseconds
				// fail to parse and leave the daily default.
				testinterval = Integer.valueOf(test).intValue(); 
				interval = testinterval;
			}
			catch (NumberFormatException  nfe) 
			{
			// Don't handle this exception
			}
		}
		
		return interval;
	}
	
	

	/* Test rig */
	public static void main(String[] args) {
		Trace	dbgTrace = new  Trace(null, "\\server.log");

		try {
			dbgTrace.addFacility(1, "ABC");
			dbgTrace.addFacility(2, "DEF");

			dbgTrace.addErrorCode(1, 105, WARNING, "Hello, how are you ?");
			dbgTrace.addErrorCode(1, 106,  VERBOSE5, "{0}, how are you ?");
			dbgTrace.addErrorCode(1, 107,  VERBOSE, "{0}, how are you {1} ?");

			dbgTrace.addErrorCode(2, 105, WARNING, "{0}, how are you {1} ?");
			dbgTrace.addErrorCode(2, 106,  VERBOSE5, "{0}, how are you {1} ?");
			dbgTrace.addErrorCode(2, 107,  VERBOSE, "{0}, how are you {1} ?");
		}
		catch (Exception e) {
			//Ignore Errors
			System.err.println("uh-oh");
		}

		dbgTrace.setFacility(CLEAR_ALL_FACILITIES);
		dbgTrace.setFacility(2);
		dbgTrace.setLevel(VERBOSE);
		System.err.println(dbgTrace.isLogEnabledForCode(105,1) + " " + dbgTrace.isLogEnabledForCode(106,1) +" " + dbgTrace.isLogEnabledForCode(107,1));
		System.err.println(dbgTrace.isLogEnabledForCode(105,2) + " " + dbgTrace.isLogEnabledForCode(106,2) +" " + dbgTrace.isLogEnabledForCode(107,2));
		System.err.println(dbgTrace.isLogEnabledForCode(108,2) + " " + dbgTrace.isLogEnabledForCode(107,3) );
	}
}
