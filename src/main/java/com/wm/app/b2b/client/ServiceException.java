package com.wm.app.b2b.client;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSException;
import com.wm.util.Values;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The Exception class for integration server clients.
 * The easiest way for you to catch an exception that originated on the server
 * is to catch ServiceException.
 *
 */
public class ServiceException extends NSException
{
    static final boolean debug = false;
    String service;
    String user;
    Date time;
    String message;
    String localizedMessage;
    String errType;
    String errDump;
    String redirServer; 
    String msgId;
    IData callstack[];
    String nestedmessage;
    String nestedlocalizedMessage;
    String nestederrType;
    String nestederrDump;
    String nestedredirServer;
    String nestedservice;
    String nesteduser;
    Date nestedtime;
    IData nestedcallstack[];
    Values errorInfo;
    
    public ServiceException()
    {
    
    }
    
    public ServiceException(Throwable t)
    {
        super(t);
        // message and errType are kept in fields because getMessage and toString read these
        // fields, not the superclass state.
        this.message = t.getMessage();
        this.errType = t.getClass().getName();
        this.redirServer = null;
    }

    /**
     * Constructor for ServiceException
     *
     * @param	s 	String message
     */    
    public ServiceException(String s)
    {
        // The error type is null here, so reThrow and getOriginalException return this exception
        // itself.
        this(s, null);
    }

    /**
     * Constructor for ServiceException
     *
     * @param	s 	String message                
     * @param	eType 	String error type
     */    
    public ServiceException(String s, String eType)
    {
        super(s);
        this.message = s;
        this.errType = eType;
        this.redirServer = null;
    }

    /**
     * Constructor for ServiceException
     *
     * @param	s 	String message                
     * @param	eType	String error type
     * @param	eDump	String exception stack dump
     */    
    public ServiceException(String s, String eType, String eDump)
    {
        this(s, eType);
        this.errDump = eDump;
        this.redirServer = null;        
    }

    /**
     * Constructor for ServiceException
     *
     * @param	s	String message                
     * @param	eType	String error type
     * @param	eDump 	String exception stack dump
     * @param	redirServer	String host name and port
     */    
    public ServiceException(String s, String eType, String eDump, String redirServer)
    {
        this(s, eType, eDump);
        this.redirServer = redirServer;
    }

    /**
     * Constructor for ServiceException
     *
     * @param	s String message                 
     * @param	locS String localized message                 
     * @param	eType String error type
     * @param	eDump String exception stack dump
     * @param	redirServer	String host name and port
     */    
    public ServiceException(String s, String locS, String eType, String eDump, String redirServer)
    {
        // Chains through the three-argument constructor, then sets redirServer again after that
        // constructor cleared it.
        this(s, eType, eDump);
        this.localizedMessage = locS;
        this.redirServer = redirServer;
    }

    /**
     *  Constructs a ServiceException object from a values array.
     *	<p>
     *  The following fields are taken from the service's input parameters:
     *	<ul>
     *	<li><b>error</b> - String - primary error message				[Optional]
     *	<li><b>localizedError</b> - String - localized error message	[Optional]
     *  <li><b>service</b> - String - canonical service name			[Optional]
     *  <li><b>user</b> - String - user name						[Optional]
     *  <li><b>time</b> - datetime - when the error occurred	[Optional]
     *  <li><b>details</b> - error details				[Optional]
     *  <li><b>message Id</b> - id for the runtime error			[Optional]
     *  <li><b>callstack</b> - list of services encountered during the failure	[Optional]
     *  <li><b>inner error</b> - nested error information		[Optional]
     *  </ul>
     *  The following parameters are also read:
     *  <ul>
     *  <li><b>redirected </b> - String - hostname where error occurred			[Optional]
     *  <li><b>errorType  </b> - String - class name									[Optional]
     *  <li><b>errorDump  </b> - String - Java stacktrace dump						[Optional]
     *	</ul>
     */

     public ServiceException(Values in) 
     {
    	IDataCursor ic;

 		// When "$errorInfo" is present every field comes from it; otherwise only five top-level
 		// keys are read, and the user, time, service and call stack stay null.
 		this.errorInfo = (Values)in.get("$errorInfo");
		 if (this.errorInfo != null) {
			 ic = this.errorInfo.getCursor();
			 // Each key is looked up from the first entry, so the order of keys in the data does
			 // not matter.
			 if(ic.first("$error"))
				 this.message = (String)ic.getValue();
			 else
				 this.message = null;
			 if(ic.first("$service"))
			 	 this.service = (String)ic.getValue();
			 else
			 	 this.service = null;
			 if(ic.first("$user"))
			 	 this.user = (String)ic.getValue();
			 else
			 	 this.user = null;
			 if(ic.first("$time"))
			 	 this.time = (Date)ic.getValue();
			 else
			 	 this.time = null;
			 if(ic.first("$localizedError"))
				 this.localizedMessage = (String)ic.getValue();
			 else
				 this.localizedMessage = null;
			 if(ic.first("$errorType"))
				 this.errType = (String)ic.getValue();
			 else
				 this.errType= null;
			 if(ic.first("$errorDump"))
				 this.errDump = (String)ic.getValue();
			 else
				 this.errDump= null;
			 if(ic.first("$redirected"))
				 this.redirServer = (String)ic.getValue();
			 else
				 this.redirServer= null;
			 if(ic.first("$details"))
				 super.setErrorDetails((IData)ic.getValue());
			 if(ic.first("$callStack"))
				 	this.callstack = this.getCallStackToIDataArray(ic.getValue());
			 else 
				this.callstack = null;
			 if (ic.first("$errorMsgId"))
				this.msgId = this.errorInfo.getString("$errorMsgId");
			 else 
				this.msgId = null;			 
			 // Only one level of nesting is read; a "$errorInfo" inside the nested data is
			 // ignored.
			 if (ic.first("$errorInfo")) {
				 IData nestedInfo = (IData) ic.getValue();
				 IDataCursor inc = nestedInfo.getCursor();
				 if(inc.first("$error"))
					 this.nestedmessage = (String)inc.getValue();
				 else
					 this.nestedmessage = null;
				 if(inc.first("$localizedError"))
					 this.nestedlocalizedMessage = (String)inc.getValue();
				 else
					 this.nestedlocalizedMessage = null;
				 if(inc.first("$errorType"))
					 this.nestederrType = (String)inc.getValue();
				 else
					 this.nestederrType= null;
				 if(inc.first("$errorDump"))
					 this.nestederrDump = (String)inc.getValue();
				 else
					 this.nestederrDump= null;
				 if(inc.first("$redirected"))
					 this.nestedredirServer = (String)inc.getValue();
				 else
					 this.nestedredirServer= null;
				 if(inc.first("$service"))
					 this.nestedservice = (String)inc.getValue();
				 else
					 this.nestedservice= null;
				 if(inc.first("$user"))
					 this.nesteduser = (String)inc.getValue();
				 else
					 this.nesteduser= null;
				 if(inc.first("$time"))
					 this.nestedtime = (Date)inc.getValue();
				 else
					 this.nestedtime = null;
				 if(inc.first("$callStack"))
					 this.nestedcallstack = this.getCallStackToIDataArray(inc.getValue());
				 else
					 this.nestedcallstack = null;
				 inc.destroy();
			 }
			 else
			 {
				 // The nested user, service and time are not reset on this branch; they keep their
				 // default null.
				 this.nestedredirServer = null;
				 this.nestederrDump = null;
				 this.nestederrType = null;
				 this.nestedlocalizedMessage = null;
				 this.nestedmessage = null;
				 this.nestedcallstack = null;
			 }
			 // Cursors are destroyed after use; the nested cursor is destroyed before the outer
			 // one.
			 ic.destroy();
		 }
		 else {
			 this.message = in.getString("$error");
			 this.localizedMessage = in.getString("$localizedError");
			 this.errType = in.getString("$errorType");
			 this.errDump = in.getString("$errorDump");
			 this.redirServer = in.getString("$redirected");
		 }
     }
     
     /**
      * Normalizes a call stack to an array. For example, a Vector of 3 IData becomes an IData[3]
      * in the same order. A non-IData element throws ClassCastException.
      */
     private IData[] getCallStackToIDataArray(Object val)
     {
		 IData result[] = null;
		 if(val instanceof IData[])	 	
		 	return (IData[])val;
		 if(val instanceof Vector) {
		 	Vector errorStack = (Vector)val;
		 	int count = errorStack.size();
		 	IData[] eStack = new IData[count];
		 	Enumeration e = errorStack.elements();
		 	int i=0;
		 	while(e.hasMoreElements())
				eStack[i++]=(IData)e.nextElement();
		 	return eStack;
		 }	 
		 return null;
     }     

	/**
	 *  Constructor for exceptions whose message text is looked up in a resource bundle.
	 *	
	 *  @param bundleClass resources class that represents the specific bundle
	 *         to be accessed.
	 *  @param bundleKey access key for the error message text in the bundle
	 *  @param sourceId specific component that detected the error (e.g. service name)
	 *  @param parameter substitution value for the message text
	 */	 
	public ServiceException(Class bundleClass, String bundleKey, 
							String sourceId, String parameter)
	{
		super(bundleClass, bundleKey, sourceId, parameter);
		this.message = super.getMessage();
	}

	public ServiceException(Class bundleClass, String bundleKey, 
							String sourceId)
	{
		super(bundleClass, bundleKey, sourceId);
		this.message = super.getMessage();
	}

	public ServiceException(Class bundleClass, String bundleKey, 
							String sourceId, Object[] subs)
	{
		super(bundleClass, bundleKey, sourceId, subs);
		this.message = super.getMessage();
	}

    /**
     * Gets the original exception (throwable) from integration server and rethrows it.
     */
    public void reThrow()
	throws Exception
    {
	// Without a recorded error type, this exception is thrown unchanged.
	if(errType == null)
	{
	    throw this;
	}

	Exception e;
	try
	{
	    //	Get class by name.
	    Class eclass = Class.forName(errType);

	    //	Create a class list for the constructor.
	    Class[] clist = new Class[1];
	    clist[0] = Class.forName("java.lang.String");

	    //	Get matching const.
	    Constructor econst = eclass.getConstructor(clist);

	    //	Create an arg list.
	    String[] args = new String[1];
	    // Only the plain message is passed; the localized message, dump and redirect host are lost
	    // in the rebuilt exception.
	    args[0] = message;

	    //	Create throwable using the constructor.
	    e = (Exception)econst.newInstance(args);
	}
	catch(Throwable t)
	{
	    //	Oops, just throw service exception.
	    throw this;
	}
	throw e;
    }

    /**
     * Gets the original exception (throwable) from integration server and returns it.
     *
     * @return Exception original exception
     */
    public Exception getOriginalException()
    {
	if(errType == null)
	{
	    return this;
	}

	try
	{
	    Constructor econst;

	    // Any type name ending in "ServiceException", including a server-side type, is rebuilt as
	    // this client class through its five-String constructor.
	    if(errType.endsWith("ServiceException")) {

		//	Use the client-side ServiceException class
		errType = "com.wm.app.b2b.client.ServiceException";

		//	Get class by name.
		Class eclass = Class.forName(errType);

		//	Create a class list for the constructor.
		Class[] clist = new Class[5];
		clist[0] = Class.forName("java.lang.String");
		clist[1] = Class.forName("java.lang.String");
		clist[2] = Class.forName("java.lang.String");
		clist[3] = Class.forName("java.lang.String");
		clist[4] = Class.forName("java.lang.String");

		//	Get matching const.
		econst = eclass.getConstructor(clist);
		
	    } else {
			//	Get class by name.
			Class[] clist = new Class[1];
			clist[0] = Class.forName("java.lang.String");
			Class eclass = Class.forName(errType);
			econst = eclass.getConstructor(clist);
		}
	    //	Create an arg list.
	    String[] args;

	    if(errType.endsWith("ServiceException")) {
		args = new String[5];
		args[0] = message;
		args[1] = localizedMessage;
		// The rebuilt exception's error type is set to the server class name, not to the class
		// that is actually created.
		args[2] = "com.wm.app.b2b.server.ServiceException";
		args[3] = errDump;
		args[4] = redirServer;
	    } else if (errType.endsWith("BasisRuntimeException")){
	    	return this;
	    } else {
	    	// Side effect: a non-empty localized message permanently replaces the message field of
	    	// this exception.
	    	if(localizedMessage != null && localizedMessage.length() != 0)
	    		message = localizedMessage;
			args = new String[1];
			args[0] = message;
	    }


	    //	Create throwable using the constructor.
	    return (Exception)econst.newInstance(args);
	}
	catch(Throwable t)
	{
	    //	Oops, just return service exception.
	    return this;
	}
    }

    public String getMessage()
    {
	return message;
    }

    public String getMsgId()
    {
	return msgId;
    }

    public String getLocalizedMessage()
    {
		return (localizedMessage != null) ? localizedMessage : message;
    }

    public String getErrorType()
    {
		// Falls back to this exception's own class name when no type was recorded.
		if(errType == null)
			return getClass().getName().toString();
		else 
			return errType;
    }

    public String getRedir()
    {
		return redirServer;
    }

    public String getErrorDump()
    {
	return errDump;
    }



    public String getUser()
    {	
		return user;
    }    

    public String getService()
    {	
		return service;
    }    

    public Date getTime()
    {	
		return time;
    }    

    public IData[] getCallstack()
    {	
		return callstack;
    }    
    
    public String getNestedMessage()
    {
	return nestedmessage;
    }

    public String getNestedLocalizedMessage()
    {
	return nestedlocalizedMessage;
    }

    public String getNestedErrorType()
    {
	return nestederrType;
    }

    public String getNestedRedir()
    {
	return nestedredirServer;
    }



    public String getNestedErrorDump()
    {
	return nestederrDump;
    }

    public String getNestedUser()
    {	
		return nesteduser;
    }    

    public String getNestedService()
    {	
		return nestedservice;
    }    

    public Date getNestedTime()
    {	
		return nestedtime;
    }    

    public IData[] getNestedCallstack()
    {	
		return nestedcallstack;
    }    
    
    public String toString()
    {
	if(errType != null)
	{
	    // With a type recorded, the result is "type: message", and "null" is printed for a missing
	    // message.
	    return (errType + ": " + message);
	}
	else
	{
	    return super.toString();
	}
    }

    public String toLocalizedString()
    {
		if(errType != null)
		{
		    // Uses localizedMessage, which may be null even when message is set.
		    return (errType + ": " + localizedMessage);
		}
		else
		{
		    return super.toString();
		}
    }


    /**
     * Returns Values object of all fields in the base Values object that are
     * part of the error.
     *
     * @return Values object with error details
     */
    public Values getErrorInfo()
    {
	return this.errorInfo;
    }
    
    
    /**
     * Prints the stack trace internal to the Integration Server or normally
     * scoped if not from Integration Server.
     */
    public void printStackTrace()
    {
	printStackTrace(System.err);
    }

    /**
     * Prints the stack trace internal the Integration Server or normally scoped
     * if not from Integration Server.
	 *
	 *  @param s PrintStream destination for stack trace dump
     */
    public void printStackTrace(PrintStream s)
    {
	// A server-side dump replaces the local Java stack trace completely.
	if(errDump != null)
	{
	    s.print(errDump);
	}
	else
	{
	    super.printStackTrace(s);
	}
    }

    /**
     * Prints the stack trace internal the Integration Server or normally scoped
     * if not from Integration Server.
	 *
	 *  @param s PrintWriter destination for stack trace dump
     */
    public void printStackTrace(PrintWriter s)
    {
	if(errDump != null)
	{
	    s.write(errDump);
	}
	else
	{
	    super.printStackTrace(s);
	}
    }
}
