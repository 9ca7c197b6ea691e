package com.wm.app.b2b.client;

import com.wm.app.b2b.client.resources.DeliveryExceptionBundle;
import com.wm.app.b2b.client.resources.InvalidRequestExceptionBundle;
import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.app.b2b.util.tx.TXJob;
import com.wm.app.b2b.util.tx.TXJobException;
import com.wm.app.b2b.util.tx.TXRmtJobMgr;
import com.wm.app.b2b.util.tx.resources.TXJobExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.ValuesEmulator;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.Codable;
import com.wm.util.coder.Coder;
import com.wm.util.coder.IDataCoder;
import com.wm.util.coder.RPCBinCoder2;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Locale;

/**
 * <p>
 * A transactional application context. The TContext controls communications with
 * the server's transaction manager. Transactions are submitted for asynchronous outbound 
 * (client to server) delivery or inbound (server to client) retrieval.
 * This prevents the client application from tying up genreal processing resources (like 
 * BaseContext processing threads) and provides a measure of communications retry capability.
 * </p>
 */
public class TContext extends BaseContext implements Codable, IDataPortable
{
////////////////////////////////////////////////////////////////////////////////
// identifiers for server invoke errors exposed to client
///////////////////////////////////////////////////////////////////////////////
/**
 * error identifier
 */
public static final int TCNTXT0001 = 1;
/**
 * error identifier
 */
public static final int TCNTXT0002 = 2;
/**
 * error identifier
 */
public static final int TCNTXT0003 = 3;
/**
 * error identifier
 */
public static final int TCNTXT0004 = 4;
/**
 * error identifier
 */
public static final int TCNTXT0005 = 5;
/**
 * error identifier
 */
public static final int TCNTXT0006 = 6;
/**
 * error identifier
 */
public static final int TCNTXT0007 = 7;
/**
 * error identifier
 */
public static final int TCNTXT0008 = 8;
/**
 * error identifier
 */
public static final int TCNTXT0009 = 9;
/**
 * error identifier
 */
public static final int TCNTXT0010 = 10;
/**
 * error identifier
 */
public static final int TCNTXT0011 = 11;
/**
 * error identifier
 */
public static final int TCNTXT0012 = 12;
/**
 * error identifier
 */
public static final int TCNTXT0013 = 13;

////////////////////////////////////////////////////////////////////////////////
// Fields
///////////////////////////////////////////////////////////////////////////////
private static TXRmtJobMgr jobMgr;

private static boolean auditLog = false;

/*
 * Exceptions
 */
private static ServiceException NotAvailableException = new InvalidRequestException(InvalidRequestExceptionBundle.class, InvalidRequestExceptionBundle.METHOD_NOT_SUPPORTED, "");
/**
 * A throwaway instance is built once only to record the exception's class name, which
 * checkJobError compares against $errorType.
 */
private static String JobExceptionName = (new TXJobException("dummy")).getClass().getName();

/*
 * Mail
 */
static Values MailErrMsg = new Values();
static { 
	// This default message is defined here but is not read anywhere in the code shown.
	MailErrMsg.put("Error","No administrator configured"); 
}
static String mailto;
static boolean sentMail;

/*
 * Transaction log
 */
static String logfile;
static OutputStream logstream;
static Writer logwriter;
static String jobdir;

/*
 * Instance data
 */
// key file
protected String keyPath;
// cert chain
protected String[] certPaths;
// set while this context holds an access on the manager
private boolean mgrAccessed;


/////////////////////////////////////////////////////////////////////////////
//                
//                Engine Class Initialization Methods
//                
/////////////////////////////////////////////////////////////////////////////
/**
 * Initialize the TContext engine. Manages retry'd submissions and retrieves.
 * Uses <code>Config</code> defaults for server and log locations.
 * @throws ServiceException 
 * @see com.wm.util.Config
 * @see com.wm.app.b2b.client.TContext#shutdown()
 */
public static void init() throws ServiceException
{ init( (String)null, (String)null, (OutputStream)null, (Writer)null, false ); }


/**
 * Initialize the TContext engine. Manages retry'd submissions and retrieves.
 * @param jdir jobdir (job storage location)
 * @param lfile logfile (activity log location)
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#shutdown()
 */
public static void init( String jdir, String lfile )
throws ServiceException
{ init( jdir, lfile, (OutputStream)null, (Writer)null, false ); }


/**
 * Initialize the TContext engine. Manages retry'd submissions and retrieves.
 * @param jdir jobdir (job storage location)
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#shutdown()
 */
public static void init( String jdir )
throws ServiceException
{ init( jdir, (String)null, (OutputStream)null, (Writer)null, true ); }


/**
 * Initialize the TContext engine. Manages retry'd submissions and retrieves.
 * @param jdir jobdir (job storage location)
 * @param ls logstream (activity log location)
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#shutdown()
 */
public static void init( String jdir, OutputStream ls )
throws ServiceException
{ init( jdir, (String)null, ls, (Writer)null, false ); }


/**
 * Initialize the TContext engine. Manages retry'd submissions and retrieves.
 * @param jdir jobdir (job storage location)
 * @param lw logwriter (activity log location)
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#shutdown()
 */
public static void init( String jdir, Writer lw )
throws ServiceException
{ init( jdir, (String)null, (OutputStream)null, lw, false ); }


// private init
private static void init( String jdir, String lfile, OutputStream ls, Writer lw, boolean isAudit )
throws ServiceException
{
	// The audit flag is stored before the disabled check, so it is recorded even when transaction
	// support is turned off.
	auditLog = isAudit;

	try {
		String disabledSetting = Config.getProperty("watt.tx.disabled");
		if(disabledSetting != null && disabledSetting.length() != 0) {
			boolean disabled = (Boolean.valueOf(disabledSetting)).booleanValue();
			// When watt.tx.disabled is true, init returns early and jobMgr stays unset, so later
			// calls fail in checkEnabled.
			if(disabled == true) {
				return;
			}
		}

		String jproperty = Config.getProperty("watt.tx.jobdir");
		String lproperty = Config.getProperty("watt.tx.logfile");

		if(  jproperty != null) {
			jobdir = jproperty;
		} else {
			jobdir = jdir;
			// The passed job directory is written into Config temporarily, presumably so the
			// manager's init can read it; it is cleared again below when no property was set
			// before.
			Config.setProperty("watt.tx.jobdir", jdir);
		}
		
		if(auditLog) {
			jobMgr = TXRmtJobMgr.init(auditLog);
		}

		// With no stream, no writer and no audit flag, the file-based log path is used; the
		// logfile property is set temporarily in the same way as the job directory.
		if( ls == null && lw == null && !auditLog) {
			if( lproperty != null) {
				logfile = lproperty;
			} else {
				logfile = lfile;
				Config.setProperty("watt.tx.logfile", lfile);
			}
			jobMgr = TXRmtJobMgr.init(ls);
		}
		
		// An explicit stream takes precedence over a writer; both replace any manager created
		// above.
		if( ls != null) {
			logstream = ls;
			jobMgr = TXRmtJobMgr.init(ls);
		} else if (lw != null) {
			logwriter = lw;
			jobMgr = TXRmtJobMgr.init(lw);
		}

		// restore values to Config
		if( lproperty == null ) {
			Config.setProperty("watt.tx.logfile", null);
		}
		if( jproperty == null ) {
			Config.setProperty("watt.tx.jobdir", null);
		}

		mailto = Config.getProperty("watt.server.txMail");
		sentMail = false;
	} catch (TXJobException e) {
		JournalLogger.logError(TCNTXT0001, Debug2.FAC_TCONTEXT, e);
		throw new DeliveryException(e.toString());
	}
}


/**
 * Shutdown the TContext engine. Signals the engine to exit. Requests may be 
 * required to wait their timeout period for this to occur (if in middle of 
 * server request).
 * @see com.wm.app.b2b.client.TContext#init()
 * @see com.wm.app.b2b.client.TContext#shutdown(boolean)
 */
public static void shutdown()
{ shutdown(false); }


/**
 * Shutdown the TContext engine.
 * @param force force shutdown (do not fire jobs)
 * @see com.wm.app.b2b.client.TContext#init()
 * @see com.wm.app.b2b.client.TContext#shutdown()
 */
public static void shutdown(boolean force)
{
	try {
		TXRmtJobMgr.shutdown(force);	
	} catch (TXJobException e) { 
		JournalLogger.logError(TCNTXT0002, Debug2.FAC_TCONTEXT, e); 
    }
}


/*-----------------------------------------------------------------
 * engine resets
-----------------------------------------------------------------*/

/**
 * resetJobMgr() - reset the transaction manager. Use resetLogFile,
 * resetLogStream, or resetLogWriter to modify the log file location
 * within the current server session.
 */
public static void resetJobMgr() throws ServiceException
{ resetJobMgr(null,null,null,null); }


/**
 * resetJobMgr() - reset the transaction manager. Reset may be used by an
 * outside entity to specify new values for the jobdir and logfile.
 */
public static void resetJobMgr(String jdir, String lfile) 
throws ServiceException
{ resetJobMgr(jdir,lfile,null,null); }


/**
 * resetJobMgr() - internal -- reset the transaction manager. Reset may be used
 * by an outside entity to specify new values for the jobdir and log stream.
 */
public static void resetJobMgr(String jdir, String lfile, OutputStream ls) 
throws ServiceException
{ resetJobMgr(jdir,lfile,ls,null); }


/**
 * resetJobMgr() - internal -- reset the transaction manager. Reset may be used
 * by an outside entity to specify new values for the jobdir and log stream.
 */
public static void resetJobMgr(String jdir, String lfile, Writer lw) 
throws ServiceException
{ resetJobMgr(jdir,null,null,lw); }


/**
 * resetJobMgr() - internal -- reset the transaction manager. Reset may be used
 * by an outside entity to specify new values for the jobdir and log stream.
 */
private static void resetJobMgr(String jdir, String lfile, OutputStream ls, Writer lw) 
throws ServiceException
{
	try {
		// A reset is refused while the manager is still enabled; it is allowed only after the
		// manager has disabled itself.
		if( jobMgr != null && jobMgr.enabled()) {
			JournalLogger.logCritical(TCNTXT0003, Debug2.FAC_TCONTEXT); 
			throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_UNABLE_RESET_JOBMGR_ENABLED, "");
		}

		// The old manager is forced down without firing its jobs before it is re-created with the
		// new locations, keeping the current audit setting.
		TXRmtJobMgr.shutdown(true);
		init(jdir,lfile,ls,lw,auditLog);

		JournalLogger.logCritical(TCNTXT0004, Debug2.FAC_TCONTEXT);  
	} catch (TXJobException e) {
        JournalLogger.logError(TCNTXT0005, Debug2.FAC_TCONTEXT, e);
		throw new ServiceException(e);
	}
}


/**
 * resetLogFile() - reset the transaction activity logfile
 * location. Does not change the transaction job location (called 'jobdir').
 */
public static void resetLogFile() throws ServiceException
{ resetLogFile(null); }


/**
 * resetLogFile() - reset the transaction activity logfile
 * location. Does not change the transaction job location (called 'jobdir').
 */
public static void resetLogFile(String lfile) 
throws ServiceException
{
	try {
		checkEnabled(jobMgr);
		jobMgr.resetLogFile(lfile);
	} catch (TXJobException e) { 
        JournalLogger.logError(TCNTXT0006, Debug2.FAC_TCONTEXT, e);
		throw new ServiceException(e);
	}
}


/**
 * resetLogStream() - reset the transaction activity log stream location
 * Does not change the transaction job location (called 'jobdir').
 */
public static void resetLogStream(OutputStream logstream) throws ServiceException
{
	try {
		checkEnabled(jobMgr);
		jobMgr.resetLogStream(logstream);
	} catch (TXJobException e) { 
        JournalLogger.logError(TCNTXT0007, Debug2.FAC_TCONTEXT, e);
		throw new ServiceException(e);
	}
}

/**
 * resetLogWriter() - reset the transaction activity log stream location
 * Does not change the transaction job location (called 'jobdir').
 */
public static void resetLogWriter(Writer logwriter) throws ServiceException
{
	try {
		checkEnabled(jobMgr);
		jobMgr.resetLogWriter(logwriter);
	} catch (TXJobException e) { 
        JournalLogger.logError(TCNTXT0007, Debug2.FAC_TCONTEXT, e);
		throw new ServiceException(e);
	}
}


public TContext()
{
	// The value 1 is passed to the BaseContext constructor; its meaning is set there.
	super( 1 );
} 

/////////////////////////////////////////////////////////////////////////////
//
//             Server and Authentication Context Data
//
/////////////////////////////////////////////////////////////////////////////
/**
 * Connect to the given host. Open a session and allocate a job for use on the given host.
 * @param host machine name of target server--all transactions will be sent to this server.
 * @param username server username
 * @param password server password
 * @throws ServiceException 
 * @see com.wm.app.b2b.client.BaseContext#disconnect()
 */
public void connect(String host, String username, String password) 
throws ServiceException
{
    checkEnabled();
	if( host == null ) {
		throw new InvalidRequestException(InvalidRequestExceptionBundle.class, InvalidRequestExceptionBundle.INVALID_SEVER_SETTING, "");
	}

    if( connected == true ) {
        throw new InvalidRequestException(InvalidRequestExceptionBundle.class, InvalidRequestExceptionBundle.ALREADY_CONNECTED, "");
    }

    if( username != null && username.length() > 0 ) {
		super.basicAuth = Base64.encode(Strings.cat(username,":",password));
	}

	super.server = host;

    // The manager is told that this context is using it before the context is marked as connected;
    // disconnect makes the matching release call.
    jobMgr.access();
    mgrAccessed = true;

	super.connected = true;
    // Setting -1 forces setClusterServers to query the server list again for this host.
    super.gNumHosts = -1;
    setClusterServers();
}

/**
 * Connect to the given host. Not supported in TContext.
 * @param host machine name of target server--all transactions will be sent to this server.
 * @param certificate server session certificate
 * @throws ServiceException
 * @see com.wm.app.b2b.client.BaseContext#disconnect()
 */
public void connect(String host, byte[] certificate) 
throws ServiceException
{
	throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_IMPL, "");
}


/**
 * connect. Not supported in TContext.
 * @param host machine name of target server--all transactions will be sent to this server.
 * @param certificateUrl location of certificate file
 * @throws ServiceException
 * @see com.wm.app.b2b.client.BaseContext#disconnect()
 */
public void connect(String host, String certificateUrl)
throws ServiceException
{
	throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_IMPL, "");
}


/**
 * Disconnect from the server.
 * @see com.wm.app.b2b.client.BaseContext#connect(String, String, String)
 */
public void disconnect() 
{ 
	if ( connected == true ) {
		cleanupSession(); 
    }

    // The manager is released even if the context was never connected.
    if( jobMgr != null ) { jobMgr.release(); }
    mgrAccessed = false;
}

/**
 * Start a transaction.
 * @return transaction ID
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#invokeTx(String,String,String,Values)
 * @see com.wm.app.b2b.client.TContext#endTx(String)
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String)
 */
public String startTx() throws ServiceException 
{ return startTx(null,0L,0); }


/**
 * Start a transaction.
 * @param ttl "time-to-live" (amount of time job should remain outstanding after delivery)
 * @return transaction ID
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#invokeTx(String,String,String,Values)
 * @see com.wm.app.b2b.client.TContext#endTx(String)
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String)
 */
public String startTx( long ttl )
throws ServiceException 
{ return startTx(null,ttl,0); }


/**
 * Start a transaction.
 * @param ttl "time-to-live" (amount of time job should remain outstanding after delivery)
 * @param retries maximum number of delivery retries allowed 
 * @return transaction ID
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#invokeTx(String,String,String,Values)
 * @see com.wm.app.b2b.client.TContext#endTx(String)
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String)
 */
public String startTx( long ttl, int retries )
throws ServiceException 
{ return startTx(null,ttl,retries); }


/**
 *  
 * @param followTid Transaction ID of the tx that the new one should be chained to. 
 * @return transaction ID
 * @throws ServiceException
 */
public String startTx( String followTid )
throws ServiceException 
{ return startTx(followTid,0L,0); }


/**
 * Start a transaction.
 * @param ttl "time-to-live" (amount of time job should remain outstanding after delivery)
 * @param followTid Transaction ID of the tx that the new one should be chained to. 
 * @return transaction ID
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#invokeTx(String,String,String,Values)
 * @see com.wm.app.b2b.client.TContext#endTx(String)
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String)
 */
public String startTx( String followTid, long ttl )
throws ServiceException 
{ return startTx(followTid,ttl,0); }


/**
 * Start a transaction.
 * @param ttl "time-to-live" (amount of time job should remain outstanding after delivery)
 * @param retries maximum number of delivery retries allowed
 * @param followTid Transaction ID of the tx that the new one should be chained to. 
 * @return transaction ID
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#invokeTx(String,String,String,Values)
 * @see com.wm.app.b2b.client.TContext#endTx(String)
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String)
 */
public String startTx( String followTid, long ttl, int retries )
throws ServiceException
{
	checkEnabled();
    checkConnection();
    setClusterServers();

	try {
		// The job gets a copy of this context, so later changes to this context do not affect
		// connection settings already stored with the job.
		return jobMgr.startJob( this.cloneCodable(), followTid, ttl, retries );
	} catch (TXJobException e) {
		JournalLogger.logError(TCNTXT0008, Debug2.FAC_TCONTEXT, e);
		throw new DeliveryException(e);
	}
}

/////////////////////////////////////////////////////////////////////////////
//
//                TX Service Invocation Methods
//
/////////////////////////////////////////////////////////////////////////////
/**
 * Start or Continue a Transaction. Initiates a Request on the server. 
 * The request executes in the context of the given transaction.
 * @param tid ID of current tx. 
 * @param ifc package
 * @param svc service name
 * @param data input parameters
 * @return output parameters
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#startTx()
 * @see com.wm.app.b2b.client.TContext#submitTx(String,String,String,Values)
 * @see com.wm.app.b2b.client.TContext#sendTx(String,String,String,Values) 
 */
public Values invokeTx( String tid, String ifc, String svc, Values data )
throws ServiceException
{ 
	checkEnabled();
	submitTx( tid, ifc, svc, data );
	// The retrieve call blocks, so invokeTx waits until the submitted job has a result.
	return retrieveTx(tid, true); 
}

public IData invokeTx( String tid, String ifc, String svc, IData data )
throws ServiceException 
{ 
	checkEnabled();
	submitTx( tid, ifc, svc, data );
	return retrieveIDTx(tid, true); 
}


/**
 * Submit the Transaction. The transaction is committed on the server and 
 * delivery is initiated. Use 'retrieve' method to get results.
 * @param tid ID of current tx. 
 * @param ifc package
 * @param svc service name
 * @param data input parameters
 * @throws ServiceException 
 * @see com.wm.app.b2b.client.TContext#startTx()
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String)
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String, boolean)
 */
public void submitTx( String tid, String ifc, String svc, Values data )
throws ServiceException
{
	IData mdata = null;
	if( data != null ) { mdata = data.getIData(); }
	submitTx( tid, ifc, svc, mdata );
}


/**
 * Submit the Transaction. The transaction is committed on the server and 
 * delivery is initiated. Use 'retrieve' method to get results.
 * @param tid ID of current tx. 
 * @param ifc package
 * @param svc service name
 * @param data input parameters 
 * @throws ServiceException 
 * @see com.wm.app.b2b.client.TContext#startTx()
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String)
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String, boolean)
 */
public void submitTx( String tid, String ifc, String svc, IData data )
throws ServiceException
{
	checkEnabled();
	try {
		jobMgr.executeJob( tid, ifc, svc, data );
	} catch (TXJobException e) {
        throw new DeliveryException(e.toString());
	} catch (IllegalArgumentException e) {
        throw new InvalidRequestException(e);
	}
}



/**
 * Send the transaction without committing it. Use 'retrieve' method to get results.
 * @param tid ID of current tx. 
 * @param ifc package
 * @param svc service name
 * @param data input parameters 
 * @throws ServiceException 
 * @see com.wm.app.b2b.client.TContext#startTx()
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String)
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String, boolean)
 */
public void sendTx( String tid, String ifc, String svc, Values data )
throws ServiceException
{
	IData mdata = null;
	if( data != null ) { mdata = data.getIData(); }
	sendTx( tid, ifc, svc, mdata );
}


/**
 * Send the transaction without committing it. Use 'retrieve' method to get results.
 * @param tid ID of current tx. 
 * @param ifc package
 * @param svc service name
 * @param data input parameters 
 * @throws ServiceException 
 * @see com.wm.app.b2b.client.TContext#startTx()
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String)
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String, boolean)
 */
public void sendTx( String tid, String ifc, String svc, IData data )
throws ServiceException
{
	checkEnabled();
	try {
		jobMgr.sendJob( tid, ifc, svc, data );
	} catch (TXJobException e) {
		throw new DeliveryException(e);
	} catch (IllegalArgumentException e) {
        throw new InvalidRequestException(e);
	}
}

/////////////////////////////////////////////////////////////////////////////
//
//                Result Methods
//
/////////////////////////////////////////////////////////////////////////////
/**
 * Retrieve the results of a transaction. This method blocks until a result is received or
 * an error occurs.
 * @param tid ID of current transaction
 * @return retrieved values of transaction job
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String, boolean)
 * @see com.wm.app.b2b.client.TContext#retrieveIDTx(String)
 */
public Values retrieveTx( String tid )
throws ServiceException { return retrieveTx(tid,true); }


/**
 * Retrieve the results of a transaction. This method blocks until a result is received or
 * an error occurs.
 * @param tid ID of current transaction
 * @return retrieved data of transaction job
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String, boolean)
 * @see com.wm.app.b2b.client.TContext#retrieveIDTx(String, boolean)
 */
public IData retrieveIDTx( String tid )
throws ServiceException { return retrieveIDTx(tid,true); }


/**
 * Retrieve the results of a transaction. If block = false, this method returns null
 * immediately if a result is not available. If a result is available or an error occurs,
 * returns results. If block = true, this method blocks until a result is received or
 * an error occurs.
 * @param tid ID of current transaction
 * @param block false=> there will be no waiting for a result
 * @return retrieved values of transaction job
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String)
 * @see com.wm.app.b2b.client.TContext#retrieveIDTx(String, boolean)
 */
public Values retrieveTx( String tid, boolean block )
throws ServiceException 
{ 
	IData res = retrieveIDTx(tid, block);

    // Results that are not already Values are wrapped with Values.use instead of being copied.
    if ((res != null) && !(res instanceof Values))
	    return Values.use(res);
    
    return (Values) res;
}


/**
 * Retrieve the results of a transaction. If block = false, this method returns null
 * immediately if a result is not available. If a result is available or an error occurs,
 * returns results. If block = true, this method blocks until a result is received or
 * an error occurs.
 * @param tid ID of current transaction
 * @param block if false=> do not wait for result
 * @return retrieved data of transaction job
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String)
 * @see com.wm.app.b2b.client.TContext#retrieveTx(String, boolean)
 */
public IData retrieveIDTx( String tid, boolean block )
throws ServiceException 
{
	checkEnabled();

	try {
		IData data = jobMgr.retrieveJob( tid, block );
		throwIfError(data);
		return data; 
	} catch (TXJobException e) {
        // status 3: delivery failed
        if( getTxStatusVal(tid) == TXJob.FAILED ) {
            throw new TXException(e);
        } else {
            throw new DeliveryException(e);
        }
	} catch (IllegalArgumentException e) {
        throw new InvalidRequestException(e);
	}
}



/////////////////////////////////////////////////////////////////////////////
//
//                operations for dealing with problem TX
//
/////////////////////////////////////////////////////////////////////////////
/**
 * Clean up a transaction. Removes a transaction from the transaction manager.
 * @param tid ID of transaction to be cleaned up
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#getTxStatus(String)
 */
public void endTx( String tid )
throws ServiceException
{
	checkEnabled();
	try {
		jobMgr.endJob(tid);
	} catch (TXJobException e) {
        throw new DeliveryException(e);
	} catch (IllegalArgumentException e) {
        throw new InvalidRequestException(e);
	}
}


/**
 * Restart a transaction. The Transaction Manager attempts re-sending a transaction
 * which has FAILED.
 * @param tid ID of transaction that should be restarted
 * @throws ServiceException
 */
public void restartTx( String tid )
throws ServiceException
{
	checkEnabled();

	try {
		jobMgr.restartJob(tid);
	} catch (TXJobException e) {
        JournalLogger.logError(TCNTXT0009, Debug2.FAC_TCONTEXT, e);
		throw new DeliveryException(e);
	} catch (IllegalArgumentException e) {
        throw new InvalidRequestException(e);
	}
}


/**
 * Returns the job IDs of all transactions known to the transaction manager.
 * @return Transaction IDs
 * @see com.wm.app.b2b.client.TContext#getTxStatus(String)
 * @see com.wm.app.b2b.client.TContext#getTxData(String)
 */
public Enumeration getTxIds() 
throws ServiceException
{
	checkEnabled();
	return jobMgr.getJobIds();
}


/**
 * Returns the server transaction status for the given transaction ID.
 * @param tid ID of transaction to check status of.
 * @return status of the transaction
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#getTxIds()
 * @see com.wm.app.b2b.client.TContext#getTxData(String)
 */
public String getTxStatus(String tid)
throws ServiceException
{
	checkEnabled();
	return jobMgr.getJobStatus(tid);
}


/**
 * Returns the server transaction status for the given transaction ID.
 * @param tid ID of transaction to check status of.
 * @return status value of the transaction
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#getTxIds()
 * @see com.wm.app.b2b.client.TContext#getTxData(String)
 */
public int getTxStatusVal(String tid)
throws ServiceException
{
	checkEnabled();
	return jobMgr.getJobStatusVal(tid);
}


/**
 * Returns the data description of the given transaction job.
 * @param tid ID of transaction to check data description of.
 * @return input data of transaction job
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#getTxIData(String)
 * @see com.wm.app.b2b.client.TContext#getTxIds()
 * @see com.wm.app.b2b.client.TContext#getTxStatus(String)
 */
public Values getTxData(String tid)
throws ServiceException
{ 
	IData res = getTxIData(tid);
    if ((res != null) && !(res instanceof Values))
	    return Values.use(res);
    
    return (Values) res;
}


/**
 * Returns the data description of the given transaction job.
 * @param tid ID of transaction to check data description of.
 * @return input data of transaction job
 * @throws ServiceException
 * @see com.wm.app.b2b.client.TContext#getTxData(String)
 * @see com.wm.app.b2b.client.TContext#getTxIds()
 * @see com.wm.app.b2b.client.TContext#getTxStatus(String)
 */
public IData getTxIData(String tid)
throws ServiceException
{ 
	checkEnabled();
    return jobMgr.getJobData(tid);
}


/**
 * Returns the remote transaction ID for a job
 * @param tid local transaction ID
 * @return remote transaction ID
 */
public String getRemoteTxId( String tid )
throws ServiceException
{ 
	checkEnabled();
	return jobMgr.getRmtTid(tid);
}


/**
 * Returns the chained transaction ID for a job
 * @param tid local transaction ID
 * @return chained transaction ID
 */
public String getChainedTxId( String tid )
throws ServiceException
{ 
	checkEnabled();
	return jobMgr.getChainedWait(tid);
}


/**
 * invokeJob(). Executes a synchronous job on the named server.
 * @param ifc package name
 * @param svc servcice name
 * @param data input parameters
 * @return output parameters for service svc
 */
public Values invokeJob(String ifc, String svc, Values data)
throws ServiceException, TXJobException
{
    // convert from Values to IData
    IData id = null;
    if (data != null)
        id = data.getIData();

    // invoke
    IData res = invokeJob(ifc, svc, id);

    // convert back to Values if necessary
    if ((res != null) && !(res instanceof Values))
	    return Values.use(res);
    
    return (Values) res;
}


/**
 * invokeJob(). Executes a synchronous job on the named server.
 * @param ifc package name
 * @param svc servcice name
 * @param data input parameters
 * @return output parameters for service svc
 */
public IData invokeJob(String ifc, String svc, IData data)
throws ServiceException, TXJobException
{
	IData result = null;
	URLConnection uc = null;

    // The cluster lookup is itself a call to wm.server:getServerNodes. That call is excluded here
    // only when both the package and the service match, so it does not trigger another lookup.
    if( super.gNumHosts < 0 && !(ifc.equals("wm.server") && svc.equals("getServerNodes")) ) { setClusterServers(); }

	Coder   valCoder   = null;
	IDataCoder idataCoder = null;
	Object  coder = getCoder();

	// The coder from getCoder is either a Values Coder or an IDataCoder, and only one of the two
	// variables is set; encoding and decoding below use the same one.
	if( coder instanceof Coder ) {
	    valCoder = (Coder)coder;
	} else {
	    idataCoder = (IDataCoder)coder;
	}

    if (!BaseContext.handlerSet)
	    loadWmHandler();

	try {
		uc = getURLConnection(ifc,svc);
		// Basic credentials are only sent when no fixed URI is set.
		if (basicAuth != null && fixedUri == null)
		uc.setRequestProperty("Authorization", Strings.cat("Basic ", 
			basicAuth));

		if ( valCoder != null ) {
		    uc.setRequestProperty("Content-type", valCoder.getContentType());
		    // The request body has to be written before getInputStream, which sends the request.
		    // Headers set after this point, such as Accept-Language, may come too late to take
		    // effect.
		    valCoder.encode(uc.getOutputStream(), Values.use(data));
		} else {
		    uc.setRequestProperty("Content-type", idataCoder.getContentType());
		    idataCoder.encode(uc.getOutputStream(), data);
		}

		// pass the Accept locale
		if(locale != null) {
			uc.setRequestProperty("Accept-Language", locale);
		} else {
			uc.setRequestProperty("Accept-Language", Locale.getDefault().toString());
		}

		InputStream is = uc.getInputStream();
		if ( valCoder != null ) {
		    result = valCoder.decode(is);
		} else {
		    result = idataCoder.decode(is);
		}

        // A null decode means no usable response came back. Only in the non-clustered case does
        // the exception carry the extra true flag.
        if( result == null && isClusteredEnv() ) {
            throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_SERVER_UNREACHABLE, "");
        } else if (result == null) {
            throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_SERVER_UNREACHABLE, "", true);
		}

		is.close();
	} catch (FileNotFoundException e) { 
        throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_SERVER_UNREACHABLE, "", true);
	} catch (EOFException e) {
        throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_SERVER_UNREACHABLE, "", true);
	} catch (IOException e) {
		String msg = e.getMessage();
		// An "Invalid Session" message drops the local session before raising an AccessException,
		// so the next call has to reconnect.
		if( msg != null && msg.indexOf("Invalid Session") >= 0) {
			cleanupSession();
			throw new AccessException(e);
		} else if( msg != null && msg.indexOf("Authorization Required") >= 0) {
			throw new AccessException(e);
        }
        throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_INVOKE_ERROR, "", e, true);
    } catch (RuntimeException re) {
        // A RuntimeException counts as unreachable only when isPipeBroken reports the pipe broken;
        // otherwise it is rethrown unchanged.
        boolean broken = isPipeBroken(ifc,svc);
        if( isClusteredEnv() && broken ) {
            throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_SERVER_UNREACHABLE, "");
        } else if( broken ) {
            throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_SERVER_UNREACHABLE, "", true);
        } else {
            throw re;
        }
    }

	// Reached only after a non-null result; error responses carried inside a successful reply
	// become exceptions here.
	checkJobError(result);

	return result;
}


/**
 * clusterInvokeJob(). If the client is connected to a cluster of wM servers, 
 * it attempts to execute the job on other servers if the primary server is 
 * unreachable.
 * @param ifc package name
 * @param svc servcice name
 * @param data input parameters
 * @return output parameters for service svc
 */
public Values clusterInvokeJob(String ifc, String svc, Values data)
throws ServiceException, TXJobException
{
    // convert from Values to IData
    IData id = null;
    if (data != null)
        id = data.getIData();

    // invoke
    IData res = clusterInvokeJob(ifc, svc, id);

    // convert back to Values if necessary
    if ((res != null) && !(res instanceof Values))
	    return Values.use(res);
    
    return (Values) res;
}


/**
 * clusterInvokeJob(). If the client is connected to a cluster of wM servers, 
 * it attempts to execute the job on other servers if the primary server is 
 * unreachable.
 * @param ifc package name
 * @param svc servcice name
 * @param data input parameters
 * @return output parameters for service svc
 */
public IData clusterInvokeJob(String ifc, String svc, IData data)
throws ServiceException, TXJobException
{
    // Failover across hosts is used only when the environment is clustered and redirection is
    // allowed; otherwise this is a single invokeJob call.
    if( isClusteredEnv() && gAllowRedir != 0 ) {
        try {
            return clusterInvoke(getServers(), 6, ifc, svc, data);
        } catch (TXJobException txje) {
            throw txje;
        } catch (ServiceException se) {
            throw se;
        } catch (Exception e) {
            // Checked exceptions other than service and job exceptions are wrapped so callers only
            // handle the two declared types.
            throw new TXJobException(e);
        }
    } else {
        return invokeJob(ifc, svc, data);
    }
}


private void checkJobError(Values data)
throws ServiceException, TXJobException
{
	if (data == null) { return; }
	checkJobError(data.getIData());
}


private void checkJobError(IData data)
throws ServiceException, TXJobException
{
	if (data == null) { return; }

	// check to see if this is an error response
	IDataCursor ic = data.getCursor();
	IData	 errorInfo = null;
	// Error details may come nested under $errorInfo or as top-level keys; both shapes are handled
	// below.
	if (ic.first("$errorInfo"))
	{
	    errorInfo = (IData) ic.getValue();
	}

	String   errorType = null;
	if (ic.first("$errorType"))
	    errorType = ic.getValue().toString();

	// A reply with neither $errorInfo nor $errorType is treated as a normal result.
	if( (errorInfo == null) && (errorType == null) )
	{
	    ic.destroy();
	    return;
	}

	String error = null;
	String locError = null;
	String redirServer = null;
	if( errorInfo == null )
	{
            error = ValuesEmulator.getString(data,"$error");
            locError = ValuesEmulator.getString(data,"$localizedError");
            redirServer = ValuesEmulator.getString(data,"$redirected");
	}
	else
	{
	    IDataCursor ie = errorInfo.getCursor();

        if (ie.first("$error"))
            error = ie.getValue().toString();

        if (ie.first("$localizedError"))
            locError = ie.getValue().toString();

        if (ie.first("$redirected"))
            redirServer = ie.getValue().toString();

	    ie.destroy();
	}

	ic.destroy();

	// $error and $errorType are read only if present, so either may be null here.
	if (error != null && error.indexOf("BAC.0006.0023") != -1)
	{
	    // A message containing this code is raised as a job-level TXJobException rather than a
	    // ServiceException, so callers see it as a delivery-side failure.
	    throw new TXJobException(error,true);
	}
	else if (JobExceptionName.equals(errorType) )
	{
	    // The error type is compared against the class name of TXJobException, captured once at
	    // class load, so server-side job failures keep their exception kind across the wire.
	    throw new TXJobException(error,true);
	}
	else
	{
	    // Any other error becomes a ServiceException carrying the redirect server, which
	    // clusterSvcInvoke reads through getRedir to pick the next host.
	    throw new ServiceException(error, locError, errorType, null, redirServer);
	}
}

/////////////////////////////////////////////////////////////////////////////
//
//       Methods We Must Implement to Support Codable and Clustering
//
/////////////////////////////////////////////////////////////////////////////
protected void clusterCleanupConnection()
{
	disconnect();
}

protected void clusterDisconnect()
{
    disconnect();
}

protected int clusterConnect(String newServer, byte[] certAuth, String basicAuth, String sessionID)
{
    // 1: connected, 2: connect failed
    int result = 1;
    this.basicAuth = basicAuth;
    try {
        // Connecting with a null username keeps the basicAuth assigned just above, because connect
        // only replaces basicAuth when a username is given.
        connect(newServer, (String)null, (String)null);
    } catch (ServiceException e) {
        // Any connection failure is reported as result code 2 instead of being thrown.
        result = 2;
    } catch (Exception e) {
        result = 2;
    }
    return result;
}

protected Values clusterSvcInvoke(String ifc, String svc, Values in)
throws Exception
{
    // convert from Values to IData
    IData id = null;
    if (in != null)
        id = in.getIData();

    // invoke
    IData res = clusterSvcInvoke(ifc, svc, id);

    // convert back to Values if necessary
    if ((res != null) && !(res instanceof Values))
	    return Values.use(res);
    
    return (Values) res;
}

/**
 * clusterSvcInvoke() is called by BaseContext.clusterInvoke().  Here we
 * specialize to handle changes for the TContext class.  Communication
 * failures are reported as a rebind result; the location data contained in
 * redirected responses is also returned to the client side.
 * 
 * @param ifc  Name of the package containing the service
 * @param svc  Service name
 * @param in   Input parameters
 * @return out Output parameters
 * @throws Exception
 */
protected IData clusterSvcInvoke(String ifc, String svc, IData in)
throws Exception
{
	IData			result;
    try {
        result = invokeJob(ifc,svc,in);
    } catch (TXJobException e) {
        // The result map is built before the message is inspected, but it is only returned when
        // one of the connection phrases matched; every other case rethrows.
        result = IDataFactory.create( 2 );
        if (e.getMessage() == null)
            throw e;
        // The message is lower-cased so the connection-failure phrases match regardless of case;
        // only these phrases turn a TXJobException into a rebind instead of a thrown error.
        String exactError = e.toString().toLowerCase();
        if (exactError.indexOf("server unreachable") == -1 &&
            exactError.indexOf("connection reset") == -1         &&
            exactError.indexOf("connection closed") == -1        &&
            exactError.indexOf("java.net.connectionexception") == -1 &&
            exactError.indexOf("java.net.socketexception") == -1 &&
            exactError.indexOf("connection refused") == -1)
            throw e;

        // 3: rebind to another host
        ValuesEmulator.put(result,"cmresult",Integer.toString(CLUSTER_INVOKE_RETRY));
    } catch (ServiceException e) {
        if (e.getMessage() == null)
            throw e;
        String exactError = e.toString();
		result = IDataFactory.create( 2 );
        // Only responses whose text contains "Redirected" are turned into a cluster result; every
        // other ServiceException propagates unchanged.
        if (exactError.indexOf("Redirected") == -1)
	       throw e;

        String redirSrv = e.getRedir();
        // A redirect with no target server falls back to a plain rebind (3); with a target it asks
        // for a redirect (4) and passes the host in cmresultStr.
        if (redirSrv == null)
            ValuesEmulator.put(result,"cmresult",Integer.toString(CLUSTER_INVOKE_RETRY));
        else
        {
            // 4: redirect to the given server
            ValuesEmulator.put(result,"cmresult",Integer.toString(CLUSTER_INVOKE_REDIRECT));
            ValuesEmulator.put(result,"cmresultStr",redirSrv);
        }
	}
    return result;
}

protected void clusterAbort()
throws Exception
{
	throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_SERVER_UNREACHABLE, "", true);
}

/////////////////////////////////////////////////////////////////////////////
//
//			      Pool (Re)initialization
//
/////////////////////////////////////////////////////////////////////////////
/*
 * Query the server and determine the servers list. Nothing is done if no
 * servers list is available via the server
 */
private void setClusterServers()
{
    // A non-negative gNumHosts means the server list is already known, so the lookup runs at most
    // once per connection; connect resets it to -1 to force a fresh lookup.
    if( super.gNumHosts >= 0 ) { return; }
	Values out = null;
	Values in = new Values();
        double serverVersion = 2.0;	// pre-3.0 product

	// The RPC2 version is set before the lookup so the getServerNodes call itself is encoded with
	// version 4; the server's answer may change it below.
	setRpc2Ver(4);

        // Lookup the servers, trying the retry server once if the first fails
        for( int j = 0; j < 2; j++) {
            try {
                out = invokeJob("wm.server","getServerNodes",in);
                setServers(out.getValues("$members"));
            } catch (TXJobException e) {
                // On the first failure, if a retry server is configured, the primary and retry
                // servers swap places and the loop tries once more. For example, server=A and
                // gRetryServer=B become server=B and gRetryServer=A.
                if( j == 0 && gRetryServer != null )
                {
                    String previousRetryServer = gRetryServer;
                    gRetryServer = super.server;
                    super.server = previousRetryServer;
                    continue;
                } else {
                    // A second failure, or a first failure with no retry server, leaves the
                    // servers list and protocol versions untouched.
                    return;
                }
            } catch (ServiceException e) {
                // A ServiceException clears the servers list and stops without adjusting the
                // protocol versions.
                setServers((Values)null); // server unreachable
                return;
            } catch (Exception e) {
                JournalLogger.logError(TCNTXT0010, Debug2.FAC_TCONTEXT, e);
                return;
            }
            // The loop only reaches this point on success, so out is non-null for the version
            // checks that follow.
            break;
        }

        // Determine the server version.
        String s = out.getString("$version");
        if (s != null)
        {
            try
            {
                // An unparsable $version keeps the 2.0 default, which selects the oldest protocol
                // choices below.
                serverVersion = Double.valueOf(s).doubleValue();
            }
            catch (NumberFormatException e) { }
        }

        // RPC2 protocol version
        s = out.getString("$rpc2ver");
        if (s != null)
        {
            int i;
            try
            {
		i = Integer.parseInt(s);
            }
            catch (NumberFormatException e)
            {
		// An unparsable $rpc2ver is passed on as -1.
		i = -1;
            }
	    setRpc2Ver(i);
        }
        else if (serverVersion == 3.0)
            setRpc2Ver(6);

        // Pick the RPC type by server version
        if (serverVersion >= 3.5 && rpc_type == RPC_BIN)
            rpc_type = RPC_IDAT;
        else if (serverVersion < 3.5 && rpc_type == RPC_IDAT)
            rpc_type = RPC_BIN;

        // For example, a $version of "4.6" gives binVer 2, while "3.5" gives binVer 1.
        if (serverVersion >= 4.0)
            setBinVer(2); // new stream handling
        else
            setBinVer(1); // old stream handling
}

/////////////////////////////////////////////////////////////////////////////
//    
//   Method used internally to check if there's a problem w/ the server;
//   if there is, throw an exception
//
/////////////////////////////////////////////////////////////////////////////
private void checkEnabled()
throws ServiceException
{
    try {
        // jobMgr is static, but the lock is this instance, so two contexts can both fetch the
        // manager at the same time; the check and assignment are not atomic across instances.
        if( jobMgr == null ) {
            synchronized(this) {
                jobMgr = TXRmtJobMgr.get();
            }
        }
        checkEnabled(jobMgr);
    } catch (TXJobException e) {
        JournalLogger.logError(TCNTXT0011, Debug2.FAC_TCONTEXT, e);
        throw new DeliveryException(e);
    }
}


private static void checkEnabled( TXRmtJobMgr jobMgr )
throws TXJobException, DeliveryException
{
	// A missing or disabled manager sends the administrator mail at most once, because checkMail
	// sets sentMail, and then fails the call.
	if( jobMgr == null || !jobMgr.enabled() ) {
		checkMail();
		JournalLogger.logError(TCNTXT0012, Debug2.FAC_TCONTEXT);
		throw new DeliveryException(DeliveryExceptionBundle.class, DeliveryExceptionBundle.GD_DISABLED, "");
	}
}

/////////////////////////////////////////////////////////////////////////////
//
//  Test Methods
//
/////////////////////////////////////////////////////////////////////////////
/**
 * Dump all outstanding transcations to stdout
 */	
public void dumpJobs() throws ServiceException
{
	// for each job, print the status
	Enumeration ids = getTxIds();
	while( ids.hasMoreElements() ) {
		String tid = (String)ids.nextElement();
		System.out.println("Status for tid=" + tid + " (" + getTxStatus(tid) + ")");
	}
}

/////////////////////////////////////////////////////////////////////////////
//
//    Mail Management
//
/////////////////////////////////////////////////////////////////////////////
/** 
 * Send mail indicating that the transaction manager has halted all processing
 * and disabled itself.
 */
private static void checkMail() {
	if (sentMail || mailto == null)
		return;
	// The mail fires when the manager is found disabled, asking an administrator to fix the log
	// errors and reset.
	sendMail("Transaction Manager (Outbound Jobs) Disabled", "Please examine and correct error(s) " +
		 "in the outbound logfile and then execute the 'wm.server.tx:resetOutbound' service.");
	sentMail = true;
}

private static boolean sendMail(String subject, String message) {
	if (mailto == null)
		return false;
	   	
  	try {
    	// The server class is looked up by reflection, so outside a server process this fails and
    	// the error is only logged at debug level.
    	Class svrClass = Class.forName("com.wm.app.b2b.server.Server");
    	Class strClass = Class.forName("java.lang.String");

    	Class sig[] = { strClass, strClass, strClass, strClass };
    	Method sndMethod = svrClass.getMethod("sendMail", sig);

		String mailFrom = "TContext";
		try {
			mailFrom = new StringBuffer().append(mailFrom).append("@").append(Config.getLocalHost().getHostName()).toString();
		} catch (Exception e) {
			JournalLogger.logError(9, Debug2.FAC_SERVERCORE);
		}
    	Object args[] = { mailto, mailFrom, subject, message };
		sndMethod.invoke(null, args);
    	JournalLogger.logDebugPlus(3, TCNTXT0013, Debug2.FAC_TCONTEXT, mailto, subject);
  	}
  	catch (Exception exc) {
    	JournalLogger.logDebugPlus(3, TCNTXT0013, Debug2.FAC_TCONTEXT, exc);
  	}

    // This returns true whenever a recipient is configured, even if sending failed.
    return true;
}

/**
 * Clean up the TContext if necessary
 */
protected void finalize()
    throws Throwable
{
    // jobMgr is static and shared by all contexts, so a context releases it only for its own
    // unmatched access and leaves the shared reference in place.
    if( mgrAccessed && jobMgr != null ) { jobMgr.release(); }
    mgrAccessed = false;
}

/*
 * Clone ourself
 */
private TContext cloneCodable() {
	TContext tc = new TContext();

    tc.rpc_type = this.rpc_type;
    tc.secure = this.secure;
    tc.connected = this.connected;
    tc.gAllowRedir = this.gAllowRedir;
    tc.gNumHosts = this.gNumHosts;
    tc.rpc2Ver = this.rpc2Ver;
    tc.binVer = this.binVer;
    tc.gMaxTries = this.gMaxTries;
    // The server list is cloned, but the key path and certificate array are shared with the
    // original.
    tc.server = (this.server!=null)?new String(this.server):null;
    tc.basicAuth = (this.basicAuth!=null)?new String(this.basicAuth):null;
    tc.fixedUri = (this.fixedUri!=null)?new String(this.fixedUri):null;
    tc.keyPath = this.keyPath;
    tc.certPaths = this.certPaths;
    Values val = getServers();
    if( val != null ) {
        tc.setServers((Values)val.clone()); 
    }

    return tc;
}



/**
 * getValueKeys - get list of persisted values to be serialized
 */
public String[] getValueKeys()
{
    // Every key listed here is read by getValue and written by setValue, so adding a persisted
    // field means updating all three places.
    String[] s = {"server", "basicAuth", "proxy", "secure", "connected", "rpcType",
                  "fixedUri", "rpc2Ver", "gAllowRedir", "gNumHosts", "gMaxTries", 
                  "gServers", "gRetryServer", "key", "certChain", "binVer" };
    return s;
}


/**
 * getValue - get the specified value to be serialized
 * @param key 
 * @return specific value corresponding to key
 */
public Object getValue(String key)
{
    if ( key.equals("server") ) {
        return server;
	} else if( key.equals("gRetryServer") ) {
		return gRetryServer;
	} else if( key.equals("basicAuth") ) {
		return basicAuth;
    } else if( key.equals("proxy") ) {
		// Proxy settings come from system properties at encode time and are applied through
		// setProxy on decode; they are not read from this context.
		String proxy = (String)System.getProperties().get("watt.net.proxyHost");
		String proxyUser = (String)System.getProperties().get("watt.net.proxyUser");
		String proxyAuth = null;
		if( proxyUser != null && proxyUser.length() > 0 ) {
			proxyAuth = Base64.encode(Strings.cat(proxyUser, ":", System.getProperty("watt.net.proxyPass")));
		}
		Object[][] o = { { "proxy", (proxy != null && proxy.length() > 0) ? Strings.cat(proxy, ":", System.getProperty("watt.net.proxyPort")) : null },
                         { "proxyAuth", proxyAuth } };
		return new Values(o);
    } else if (key.equals("secure")) {
        return secure ? "1" : "0";
    } else if (key.equals("connected")) {
        return connected ? "1" : "0";
    } else if (key.equals("rpcType")) {
        switch (rpc_type) {
        case RPC_XML:
            return new Integer(RPC_XML);
        case RPC_IDAT:
            return new Integer(RPC_IDAT);
        default:
            return new Integer(RPC_BIN);
        }
	} else if( key.equals("fixedUri") ) {
		return fixedUri;
    } else if (key.equals("rpc2Ver")) {
        return Integer.toString(rpc2Ver);
    } else if (key.equals("binVer")) {
        return Integer.toString(binVer);
    } else if (key.equals("gAllowRedir")) {
        return Integer.toString(gAllowRedir);
    } else if (key.equals("gNumHosts")) {
        return Integer.toString(gNumHosts);
    } else if (key.equals("gMaxTries")) {
        return Integer.toString(gMaxTries);
	} else if (key.equals("gServers")) {
		if( gServers == null ) { return null; }
		try {
			RPCBinCoder2 rpc = new RPCBinCoder2();
			// The server list is stored as RPCBinCoder2 bytes; an encoding failure silently omits
			// it.
			return rpc.encodeToBytes(gServers);
		} catch (Exception e) {}
		return null;
	} else if (key.equals("key")) {
		return keyPath;
	} else if (key.equals("certChain")) {
		return certPaths;
    } else 
        return null;
}


/**
 * setValue - set the specific value to be serialized
 * @param key
 * @param value to set value identfied by key
 */
public void setValue(String key, Object value)
{
	if( key.equals("server") ) {
        server = (String) value;
	} else if( key.equals("gRetryServer") ) {
		gRetryServer = (String) value;
	} else if( key.equals("basicAuth") ) {
		basicAuth = (String) value;
    } else if( key.equals("proxy") ) {
		Values p = (Values)value;
		String proxy = (String)p.get("proxy");
		if( proxy != null ) {
			String pa = (String)p.get("proxyAuth");
			// A proxy entry without proxyAuth still passes null to Base64.decode.
			String proxyAuth = Base64.decode(pa);
			setProxy(proxy, getUser(proxyAuth), getPass(proxyAuth));
		}
    } else if (key.equals("secure")) {
        // secure and connected are stored as "1"/"0" strings; any other string decodes as false.
        setSecure(((String)value).equals("1"));
    } else if (key.equals("connected")) {
        connected = ((String)value).equals("1");
    } else if (key.equals("rpcType")) {
        setRPCType(((Integer)value).intValue());
	} else if( key.equals("fixedUri") ) {
		setFixedUri((String) value);
    } else if (key.equals("rpc2Ver")) {
        try {
            setRpc2Ver(Integer.parseInt((String)value));
        } catch (Exception e) {
            // An unparsable rpc2Ver becomes -1 and binVer falls back to 1, while the redirect and
            // host counts keep their current values.
            setRpc2Ver(-1);
        }
    } else if (key.equals("binVer")) {
        try {
            setBinVer(Integer.parseInt((String)value));
        } catch (Exception e) {
            setBinVer(1);
        }
    } else if (key.equals("gAllowRedir")) {
        try {
            gAllowRedir = Integer.parseInt((String)value);
        } catch (Exception e) {}
    } else if (key.equals("gNumHosts")) {
        try {
            gNumHosts = Integer.parseInt((String)value);
        } catch (Exception e) {}
    } else if (key.equals("gMaxTries")) {
        try {
            gMaxTries = Integer.parseInt((String)value);
        } catch (Exception e) {}
	} else if (key.equals("gServers")) {
		try {
			if( value != null && value instanceof byte[] ) {
				RPCBinCoder2 rpc = new RPCBinCoder2();
				Values v = rpc.decodeFromBytes((byte[])value);
				setServers(v);
			}
		} catch (Exception e) {}
	} else if (key.equals("key")) {
		keyPath = (String)value;
	} else if (key.equals("certChain")) {
		certPaths = (String[])value;
    }
}

/**
 * setValues - set the specific values to be serialized
 * @param values values used to set the Values
 */
protected void setValues(Values values)
{
    String[] keys = getValueKeys();
    for (int i = 0; i < keys.length; i++)
        setValue(keys[i], values.get(keys[i]));
}

/**
 * getValues - get the Values of values to be serialized
 * @return values keyed by the persisted keys
 */
protected Values getValues()
{
    Values val = new Values();
    String[] keys = getValueKeys();
    for (int i = 0; i < keys.length; i++)
        val.put(keys[i], getValue(keys[i]));
    return val;
}



/**
 * getAsData(). Encode this Codable as an IData object.
 * @return IData object that codes this Codable
 */
public IData getAsData()
{
    return getValues().getIData();
}


/**
 * setFromData(). Decode self from an IData object.
 * @param data IData object that codes this Codable
 */
public void setFromData(IData data)
{
    setValues(Values.use(data));
}

private String getUser(String userPass) {
	if( userPass == null || userPass.length() == 0 ) { return null; }
	int pos = userPass.indexOf(':');
	// A credential with no colon is taken entirely as the user name, with an empty password.
	if( pos < 0 ) { return userPass; }
	return userPass.substring(0,pos);
}

private String getPass(String userPass) {
	if( userPass == null ) { return ""; }
	int pos = userPass.indexOf(':');
	// A trailing colon, such as "bob:", gives an empty password.
	if( pos < 0 || pos == userPass.length()-1 ) { return ""; }

	try {
		return userPass.substring(pos+1);
	} catch (NumberFormatException e) {}
	return ""; // catch-all. No passwd.
}

/**
 * Set the certificates to use for mutual authentication.
 * @param keyPath Path to PKCS key.
 * @param certPaths Paths to certificate chain files.
 * @throws CertificateException Thrown when an error occurs while parsing certificate information.
 * @throws IOException Thrown when an IO error occurs.
 * @throws InvalidKeyException Thrown when an error occurs while parsing key information.
 */
public void setSSLCertificates( String keyPath, String[] certPaths )
    throws java.security.cert.CertificateException,java.io.IOException,
	   java.security.InvalidKeyException
{
    this.keyPath = keyPath;
    this.certPaths = certPaths;
    // The paths are kept before the parent call so updateCredentials can reapply them later, even
    // if this call throws.
    super.setSSLCertificates(keyPath,certPaths);
}


public void updateCredentials() throws ServiceException {
    try {
        setSSLCertificates(this.keyPath, this.certPaths);
    } catch (java.security.cert.CertificateException ce) {
        throw new ServiceException(ce);
    } catch (java.io.IOException ioe) {
        throw new ServiceException(ioe);
    } catch (java.security.InvalidKeyException ike) {
        throw new ServiceException(ike);
    }
}

}
