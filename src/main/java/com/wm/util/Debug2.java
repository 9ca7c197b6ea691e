/*
 * Debug2 extends Debug with a static facade over the shared Trace held in Debug.dbg. It adds
 * facility selection, log rotation, output format, console and encoding handling, and a family of
 * code-plus-facility log overloads that forward to JournalLogger. Overloads without a severity
 * pass Debug.DEBUG unchanged, while those taking one raise any value at or above WARNING by one
 * first. Per-component settings go through compMap, which Debug seeds with SERVER mapped to dbg
 * and which registerComponent and unRegisterComponent keep keyed by upper-case names. main runs
 * the calls in order: init first, then level and facilities, then the log calls.
 */
package com.wm.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class Debug2 extends Debug
{
	/* Message codes */
	public static final int					LOG_MSG = 9999;
	/**
	 * LOG_EXCEPTION and EXCEPTION_MSG share 9998, and LOG_MSG and DEBUG_MSG share 9999, the same
	 * code Debug.log passes for plain messages.
	 */
	public static final int					LOG_EXCEPTION = 9998;	
	public static final int					DEBUG_MSG = 9999;
	public static final int					EXCEPTION_MSG = 9998;
	public static final int 				START_MSG = 13;

	public static final String B2B_GROUP_SERVER = "B2B";
	public static final String B2B_COMP_CORE = "C";
	public static final String B2B_COMP_SERVER = "S";
	public static final String B2B_COMP_INTG = "I";
	public static final String B2B_COMP_PCKG = "P";
	public static final String B2B_COMP_ENTERPROSE = "E";
	
	
	/**
	 * Facility ids run from 1 to 95, and no constant here takes 7, 45, 57 or 58; a new facility
	 * needs a value not already listed.
	 */
	public static final int				FAC_LICENSE_MGR = 1;
	public static final int				FAC_LDAP = 2;
	public static final int				FAC_DATABASE_CON = 3;
	public static final int				FAC_JDBC_CON = 4;
	public static final int 			FAC_B2BSVC = 5;
	public static final int 			FAC_SSL = 6;
	public static final int				FAC_NIS = 8;
	public static final int				FAC_CERTIFICATE = 9;
	public static final int				FAC_PROXYRULE = 10;
	public static final int				FAC_PROXY = 11;
	public static final int				FAC_AUTHENTICATION = 12;
	public static final int				FAC_CTHANDLER = 13;	
	public static final int				FAC_SERVERCORE = 14;
	public static final int				FAC_SRVMGR = 15;
	public static final int				FAC_CACHE = 16;
	public static final int				FAC_OSTORE = 17;
	public static final int 			FAC_UTIL = 18;
	public static final int				FAC_CACHEDISABLED = 19;
	public static final int				FAC_CACHESMISS = 20;
	public static final int				FAC_WIDLSRVMGR = 21;
	public static final int				FAC_CODEGENERATOR = 22;
	public static final int				FAC_TEMPLATELOADER = 23;
	public static final int				FAC_USERMANAGER = 24;
	public static final int				FAC_INITIALIZATION = 25;
	public static final int				FAC_SERVICE = 26;
	public static final int				FAC_SERVERCONFIG = 27;
	public static final int				FAC_PACKAGE = 28;
	public static final int				FAC_PACKAGEREPL = 29;
	public static final int				FAC_NISUSERMGR = 30;
	public static final int				FAC_MANIFEST = 31;
	public static final int				FAC_STATEMGR = 32;
	public static final int				FAC_CLUSTER = 33;
	public static final int				FAC_ACL = 34;
	public static final int				FAC_LOG = 35;
	public static final int				FAC_CONTEXT = 36;
	public static final int				FAC_TCONTEXT = 37;
	public static final int				FAC_HTTPHDR = 38;
	public static final int				FAC_HTTPREQ = 39;
	public static final int				FAC_HTTPRSP = 40;
	public static final int				FAC_HTTPCOOK = 41;
	public static final int				FAC_XMLPARSER = 42;
	public static final int				FAC_PARSESTREAM = 43;
	public static final int				FAC_RMTLSTN = 44;
	public static final int				FAC_HTTPLSTN = 46;
	public static final int				FAC_HTTPSLSTN = 47;
	public static final int				FAC_SRVLOG = 48;
	public static final int				FAC_FLOWOP = 49;
	public static final int				FAC_FLOWMAP = 50;
	public static final int				FAC_PORTMGR = 51;
	public static final int				FAC_CONNECTHNDLR = 52;
	public static final int				FAC_HTTPDISPATCH = 53;
	public static final int				FAC_HTTPDOCHNDLR = 54;
	public static final int				FAC_JAVASERVICE = 55;
	public static final int				FAC_MAILER = 56;
	public static final int				FAC_SVCTHRD = 59;
	public static final int				FAC_WEBTAP = 60;
	public static final int				FAC_RMTSVR = 61;
	public static final int				FAC_CORSVC = 62;
	public static final int				FAC_TRXJOB = 63;	
	public static final int				FAC_NETSVC = 64;
	public static final int				FAC_OBI = 65;
	public static final int				FAC_VALHSH = 66;
	public static final int				FAC_REPOSITORY = 67;

	public static final int				FAC_EMAIL = 68;
	public static final int				FAC_CRON = 69;
	public static final int				FAC_LISTENER = 70;
	public static final int				FAC_FTPLSTN = 71;
	public static final int				FAC_REPORTER = 72;
	public static final int				FAC_GATEWAY_MGR = 73;
	public static final int				FAC_XTN_MGR = 74;
	public static final int				FAC_DB = 75;
	public static final int				FAC_CODER = 76;
	public static final int				FAC_WMUTIL = 77;
	public static final int				FAC_PRXHDL = 78;
	public static final int				FAC_REVINV = 79;
	public static final int				FAC_CONAPI = 80;
	public static final int				FAC_NS = 81;
	public static final int				FAC_XMLSCHEMA = 82;
	public static final int				FAC_XQL = 83;

	/* Log Facilities */
	public static final int				FAC_ACCESS = 84;
	public static final int				FAC_WMROOT = 85;
	public static final int				FAC_WMPUBLIC = 86;
	public static final int				FAC_WMWIN32 = 87;
	public static final int				FAC_SOAP = 88;
	public static final int	 			FAC_QUEUE = 89;
	public static final int	 			FAC_FLOW_SVC = 90;
	public static final int	 			FAC_ADMIN = 91;
	public static final int				FAC_WSDL = 92;
	public static final int				FAC_ISM = 93;
	public static final int				FAC_REPOV4 = 94;
	public static final int 	FAC_AUDITLOG = 95;

	/**
	 * These two lie outside the facility range; main passes them to setFacility(int) before
	 * selecting single facilities.
	 */
	public static final int				CLEAR_ALL_FACILITIES = 1000;
	public static final int				SET_ALL_FACILITIES = 999;

	public static void scheduleLogRotate() 
	{
		dbg.scheduleLogRotate();
	}

	public static void rotate(Object obj){
		dbg.rotate(obj);
	}

	public static void setLogOutputFormat(String format)
	{
		dbg.setLogOutputFormat(format);
	}

	public static void setFacility(String facs){
		dbg.setFacility(facs);
	}

	public static void setFacility(int iFacility)
	{
		dbg.setFacility(iFacility);
	}

	public static boolean isFacilitySet(int iFacility)
	{
		return dbg.isFacilitySet(iFacility);
	}

	/**
	 * The result is whatever int dbg returns, not a boolean.
	 */
	public static int isLogEnabledForCode(int code, int facility)
	{
		return dbg.isLogEnabledForCode(code, facility);
	}

	/**
	 * DEBUG goes through unshifted, so JournalLogger gets 4, whereas log(code, facility,
	 * Debug.DEBUG) would send 5.
	 */
	public static void log(int code, int facility){
		JournalLogger.log(code, facility, Debug.DEBUG);
	}

	/**
	 * Values at or above WARNING move up by one: WARNING 3 becomes 4 and DEBUG 4 becomes 5, while
	 * ERROR 2 and CRITICAL 1 stay as they are.
	 */
	public static void log(int code, int facility, int severity){
		
		//shift severity level
		if(severity >= Debug.WARNING)
			severity++;

		JournalLogger.log(code, facility, severity);
	}

	/**
	 * With no code given, the exception is logged under LOG_EXCEPTION at DEBUG severity.
	 */
	public static void log(int facility, Throwable t){
		JournalLogger.log(LOG_EXCEPTION, facility, Debug.DEBUG, t);
	}

	public static void log(int code, int facility, Throwable t){
		JournalLogger.log(code, facility, Debug.DEBUG, t);
	}

	/**
	 * Severity is shifted as in log(code, facility, severity) before forwarding with the
	 * throwable.
	 */
	public static void log(int code, int facility, int severity, Throwable t){
		
		//shift severity level
		if(severity >= Debug.WARNING)
			severity++;

		JournalLogger.log(code, facility, severity, t);
	}

	public static void log(int code, int facility, Object[] objArray){
		JournalLogger.log(code, facility, Debug.DEBUG, objArray);
	}

	/**
	 * Same severity shift; the array is passed on as the message arguments.
	 */
	public static void log(int code, int facility, int severity, Object[] objArray){
		
		//shift severity level
		if(severity >= Debug.WARNING)
			severity++;

		JournalLogger.log(code, facility, severity, objArray);
	}

	public static void log(int code, int facility, String obj){
		JournalLogger.log(code, facility, Debug.DEBUG, obj);
	}

	/**
	 * Same severity shift; for example VERBOSE 5 reaches JournalLogger as 6.
	 */
	public static void log(int code, int facility, int severity, String obj){
		
		//shift severity level
		if(severity >= Debug.WARNING)
			severity++;

		JournalLogger.log(code, facility, severity, obj);
	}

	public static void log(int code, int facility, String obj1, String obj2){
		JournalLogger.log(code, facility, Debug.DEBUG, obj1, obj2);
	}

	/**
	 * Same severity shift, with two string arguments.
	 */
	public static void log(int code, int facility, int severity, String obj1, String obj2){
		
		//shift severity level
		if(severity >= Debug.WARNING)
			severity++;

		JournalLogger.log(code, facility, severity, obj1, obj2);
	}

	/**
	 * The primitive is boxed into a Long so that it travels as an object argument.
	 */
	public static void log(int code, int facility, long longValue){
		JournalLogger.log(code, facility, Debug.DEBUG, new Long(longValue));
	}

	/**
	 * Same severity shift; a call with an int third and long fourth argument lands here, so the
	 * int is read as severity.
	 */
	public static void log(int code, int facility, int severity, long longValue){
		
		//shift severity level
		if(severity >= Debug.WARNING)
			severity++;

		JournalLogger.log(code, facility, severity, new Long(longValue));
	}

	public static void log(int code, int facility, long longValue1, long longValue2) {
		JournalLogger.log(code, facility, Debug.DEBUG, new Long(longValue1), new Long(longValue2));
	}

	/**
	 * Same severity shift; both longs are boxed.
	 */
	public static void log(int code, int facility, int severity, long longValue1, long longValue2) {
		
		//shift severity level
		if(severity >= Debug.WARNING)
			severity++;

		JournalLogger.log(code, facility, severity, new Long(longValue1), new Long(longValue2));
	}

	public static void log(int code, int facility, Date date){
		JournalLogger.log(code, facility, Debug.DEBUG, date);
	}

	/**
	 * Same severity shift, with the Date passed as the argument.
	 */
	public static void log(int code, int facility, int severity, Date date){
		
		//shift severity level
		if(severity >= Debug.WARNING)
			severity++;

		JournalLogger.log(code, facility, severity, date);
	}

	/**
	 * dbg.Init may throw FileNotFoundException or IOException; main calls this first and ignores
	 * any failure.
	 */
	public static void InitDebug2() throws FileNotFoundException, IOException
	{
		dbg.Init();
	}
	
	public static void registerBundle(B2BListResourceBundle bundle)
	{
		dbg.registerBundle(bundle);
	}
	public static boolean isLogToConsole(){
		return dbg.isLogToConsole();
	}
	public static void setLogToConsole(){
		dbg.setLogToConsole();
	}

	public static boolean isEnabled() {
		// The null check on dbg comes first, so this returns false rather than throwing when dbg
		// is null.
		return  (dbg != null && dbg.isEnabled());
	}

	public static String getLogOutputFormat() {
		return dbg.getLogOutputFormat();
	}

	public static void getSettings(Values serverSettings) {
		dbg.getSettings(serverSettings);
	}
	
	/**
	 * A named component is looked up upper-cased; if it is unregistered, serverSettings gets no
	 * trace settings but still records the upper-cased name. With no name, dbg fills the settings
	 * under SERVER.
	 */
	public static void getSettings(Values in, Values serverSettings) {
		String component = in.getString("component");
		if(component != null && component.length()!=0){
			Trace trace = (Trace)compMap.get(component.toUpperCase());
			if(trace !=null)
				trace.getSettings(serverSettings);
			serverSettings.put("component", component.toUpperCase());
		}else{
			dbg.getSettings(serverSettings);
			serverSettings.put("component", DBG_COMP_SERVER);
		}
		
		// This builds one entry per registered component with key dbgComp, adding selected=1 only
		// where the key equals the requested name, ignoring case.
		List compList = new List();
		
		String[] keys = compMap.getValueKeys();
		Values v = null;
		for(int i=0;i<keys.length;i++){
			v = new Values();
			v.put("dbgComp", keys[i]);
			if(keys[i].equalsIgnoreCase(component))
				v.put("selected", "1");
			compList.addElement(v);
		}
		Values[] compVals = new Values[compList.size()];
		compList.copyInto(compVals);
		serverSettings.put("components", compVals);
		
	}
	
	

	/**
	 * A component name that is not registered is ignored silently, while a null or empty name
	 * applies the settings to dbg.
	 */
	public static void setSettings(Values in) {
		String component = in.getString("component");
		if(component != null && component.length()!=0){
			Trace trace = (Trace)compMap.get(component.toUpperCase());
			if(trace !=null)
				trace.setSettings(in);
		}else	
			dbg.setSettings(in);
	}
	
	/**
	 * The encoding depends on whether dbg logs to the console. A null encoding falls back to the
	 * platform default getBytes().
	 */
	protected static void write(String data){
		try{
			String enc = null;
			if(dbg.isLogToConsole())
				enc = EncUtil.getLogEncoding();
			else
				enc = EncUtil.getLogFileEncoding();
			// Locking dbg.log keeps concurrent writers from interleaving their bytes within one
			// line.
			synchronized(dbg.log){
				if(enc == null)
					dbg.log.write((data + dbg.sep).getBytes());
				else
					dbg.log.write((data + dbg.sep).getBytes(enc));
			}
		}catch(IOException ioe){
			// An unknown encoding name raises UnsupportedEncodingException, an IOException, so
			// that data also ends up on stderr.
			System.err.println(data);
		}
	}
	
	/**
	 * Keys are upper-cased here to match the upper-cased lookups in getSettings and setSettings; a
	 * null or empty name or a null trace is ignored.
	 */
	public static void registerComponent(String name, Trace tr){
		if(name == null || name.length() == 0 || tr == null)
			return;
		compMap.put(name.toUpperCase(), tr);
	}
	
	/**
	 * Removal upper-cases the name as well, so removing server drops the SERVER entry that Debug
	 * put in compMap.
	 */
	public static void unRegisterComponent(String name){
		if(name == null || name.length() == 0)
			return;
		compMap.remove(name.toUpperCase());
	}
	
    public static void main(String[] args) {

        try {
            com.wm.util.Debug2.InitDebug2();
        }
        catch (Exception e) {
            // do nothing
        }

        // VERBOSE2 is 6.
        Debug2.setLevel(com.wm.util.Debug2.VERBOSE2);
        com.wm.util.Debug2.setFacility(com.wm.util.Debug2.SET_ALL_FACILITIES);
        com.wm.util.Debug2.log(3, 
							   com.wm.util.Debug2.FAC_SERVERCORE,
                               "Version 1",
                               "Build 1");
		com.wm.util.Debug2.setFacility(
									   com.wm.util.Debug2.CLEAR_ALL_FACILITIES);
		com.wm.util.Debug2.setFacility(com.wm.util.Debug2.FAC_LICENSE_MGR);
		com.wm.util.Debug2.setFacility(com.wm.util.Debug2.FAC_CLUSTER);
		// No two-argument Debug2 overload takes (int, String), so this goes to Debug.log with code
		// 9999 and facility 0; getAdjustedLevel turns CRITICAL 1 into 0.
		com.wm.util.Debug2.log(com.wm.util.Debug2.CRITICAL, "Testing");
		
		Debug2.log(
					112,
					com.wm.util.Debug2.FAC_CLUSTER);
		Debug2.log(
					1,
					com.wm.util.Debug2.FAC_SERVERCORE);
		Debug2.log(
					117,
					com.wm.util.Debug2.FAC_CLUSTER);
		// The int third argument picks the severity overload over the long one, so 1001 is taken
		// as severity and shifted to 1002.
		Debug2.log(
					102,
					com.wm.util.Debug2.FAC_CLUSTER,
					1001);
					
		Debug2.log(
					110,
					com.wm.util.Debug2.FAC_CLUSTER,
					"ABC",
					"BBB-AAA-111");
					
		Object[] messageArgs = {new String("ABC"), new String("BBB-AAA-111")};
		// Calling with an Object[] selects the array overload at DEBUG severity.
		Debug2.log(
					110,
					com.wm.util.Debug2.FAC_CLUSTER,
					messageArgs);	

		Debug2.log(
					1, 
					com.wm.util.Debug2.FAC_CLUSTER,
					messageArgs);	

		// As above, 1000 is treated as severity and sent as 1001.
		Debug2.log(
					111,
					com.wm.util.Debug2.FAC_CLUSTER,
					1000);
		// This resolves to log(int, int, int, long): 1000 becomes severity 1001 and 1000L the
		// value.
		Debug2.log(
					102,
					com.wm.util.Debug2.FAC_CLUSTER,
					1000,
					1000L);
		Debug2.log(
					110,
					com.wm.util.Debug2.FAC_CLUSTER,
					"ABC");

		Date date = new Date();
		Debug2.log(
					102,
					com.wm.util.Debug2.FAC_CLUSTER,
					date);
					
		Debug2.log(
					com.wm.util.Debug2.LOG_MSG,
					com.wm.util.Debug2.FAC_CLUSTER,
					"I am who I am");

		// With a Throwable third argument, log(code, facility, Throwable) logs at DEBUG.
		Debug2.log(com.wm.util.Debug2.LOG_EXCEPTION,
					com.wm.util.Debug2.FAC_CLUSTER,
					new Exception("I'm Popeye the sailor man"));
					
		com.wm.util.Debug2.setFacility(
				com.wm.util.Debug2.FAC_SERVERCORE);
		
		Debug2.log(
				com.wm.util.Debug2.EXCEPTION_MSG,
				com.wm.util.Debug2.FAC_SERVERCORE,
				new Exception("I'm OliveOyl"));		
		
		
		Debug2.log(
				19, 
				com.wm.util.Debug2.FAC_SERVERCORE,
				"Version 1",
			                "Build 1");
	}
}
