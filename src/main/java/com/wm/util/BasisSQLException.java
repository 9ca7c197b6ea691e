package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataPortable;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Extends {@link SQLException} and, like the {@link BasisException} class, can be used as a building block for other
 * exception classes.
 */
public class BasisSQLException extends SQLException implements IDataPortable
{

   /** Construct without an id or bundle */
   public BasisSQLException()
   {
      // As in BasisRuntimeException, all state lives in ex. The SQLException superclass is built
      // with no reason, SQLState or vendor code, so getSQLState returns null and getNextException
      // stays unset.
      ex = new BasisException();
   }

   
   /** Construct using a bundle name */
   public BasisSQLException(
      String id, 
      String bundle)
   {
      ex = new BasisException(id, bundle);
   }   
   
   
   /** Construct using an error code string using the class BUNDLE */
   public BasisSQLException(String id)
   {
      // BUNDLE is public and non-final, so any code can reassign it. That changes the bundle for
      // every later construction that relies on it.
      ex = new BasisException(id, BUNDLE);
   }   
   
   
   /** Construct using an error code string and parms using the class BUNDLE */
   public BasisSQLException(
      String id, 
      String[] parms)
   {
      ex = new BasisException(id, BUNDLE, parms);
   }
   
   
   /** Construct using an error code and reason code */
   public BasisSQLException(
      String id, 
      String bundle, 
      int errorCode,
      int reasonCode)
   {
      ex = new BasisException(id, bundle, errorCode, reasonCode);
   }   
   
   
   /** Construct using a bundle name and an id */
   public BasisSQLException(
      String id, 
      String bundle, 
      String[] parms)
   {
      ex = new BasisException(id, bundle, parms);
   }
   
   
   /** Construct using a bundle name, an id, an errorCode, and a reasonCode */
   public BasisSQLException(
      String id, 
      String bundle, 
      int errorCode,
      int reasonCode,
      String[] parms)
   {
      ex = new BasisException(id, bundle, errorCode, reasonCode, parms);
   }
   
   
   /** Construct using a bundle name and a default message string */
   public BasisSQLException(
      String id, 
      String bundle, 
      String dfltMsg)
   {
      ex = new BasisException(id, bundle, dfltMsg);
   }   
   
   
   /** Construct using a bundle name, an id, and parameter. Also specify a default message string that will be used if 
      the bundle or id cannot be looked up */
   public BasisSQLException(
      String id, 
      String bundle,
      String[] parms,
      String dfltMsg)
   {
      ex = new BasisException(id, bundle, parms, dfltMsg);
   }   
   
   
   /** Construct using a bundle name, an id, an errorCode, and a reasonCode. Also specify a default message string that 
      will be used if the bundle or id cannot be looked up */
   public BasisSQLException(
      String id, 
      String bundle, 
      int errorCode,
      int reasonCode,
      String[] parms,
      String dfltMsg)
   {
      ex = new BasisException(id, bundle, errorCode, reasonCode, parms, dfltMsg);
   }  


   /** Construct using the default id and the class BUNDLE with the wrapped exception */
   public BasisSQLException(Throwable excpt)
   {
      // This uses the same default id and BUNDLE as BasisRuntimeException uses for a bare
      // throwable.
      ex = new BasisException("BAC.0002.0000", BUNDLE, excpt);
   }

   
   /** Construct using a specific id and bundle with the wrapped exception */
   public BasisSQLException(
      String id, 
      String bundle, 
      Throwable excpt)
   {
      ex = new BasisException(id, bundle, excpt);
   }

   
   /** Construct using a resource bundle name, and id and a parm with the wrapped exception */
   public BasisSQLException(
      String id, 
      String bundle,
      String[] parms,
      Throwable excpt)
   {
      ex = new BasisException(id, bundle, parms, excpt);
   }

   
   /** Construct using a specific id, a default message, and the wrapped exception */
   public BasisSQLException(
      String id, 
      String bundle, 
      String dfltMsg, 
      Throwable excpt)
   {
      ex = new BasisException(id, bundle, dfltMsg, excpt);
   }   
   
   
   /** Construct using a specific id, parms, a default message, and the wrapped exception */
   public BasisSQLException(
      String id, 
      String bundle, 
      String[] parms,
      String dfltMsg, 
      Throwable excpt)
   {
      ex = new BasisException(id, bundle, parms, dfltMsg, excpt);
   }   
   
   
   /** Construct using an id, an errorCode, a reasonCode, parms, a default message, and the wrapped exception */
   public BasisSQLException(
      String id, 
      String bundle, 
      int errorCode,
      int reasonCode,
      String[] parms,
      String dfltMsg, 
      Throwable excpt)
   {
      ex = new BasisException(id, bundle, errorCode, reasonCode, parms, dfltMsg, excpt);
   }   
   

   /** Return the id that specifies this exception */
   public String getId()
   {
      return ex.getId();
   }
   
   
   /** Return additional parms for this exception */
   public String[] getParms()
   {
      return ex.getParms();
   }
   
   
   /** Return an error code integer */
   public int getErrorCode()
   {
      // This overrides SQLException.getErrorCode, so JDBC code reading the vendor error code
      // receives the error code held by ex instead.
      return ex.getErrorCode();
   }
   
   
   /** Return a reason code integer */
   public int getReasonCode()
   {
      return ex.getReasonCode();
   }
   
   
   /** Return the exception wrapped within this exception */
   public Throwable getWrappedException()
   {
      return ex.getWrappedException();
   }

   
   /** Set the wrapped exception */
   public void setWrappedException(Throwable excpt)
   {
      ex.setWrappedException(excpt);
   }

   
   /** Override the Throwable method, getMessage(). */
   public String getMessage()
   {
      // JDBC callers that log getMessage see the text ex resolves from id, bundle and parms.
      return ex.getMessage();
   }

   
   /** Retrieve the localized error message in the specified Locale */
   public String getMessage(Locale loc)
   {
      return ex.getMessage(loc);
   }

   
   /** Retrieve the localized error message in the default Locale */
   public String getMessage(ClassLoader loader)
   {
      return ex.getMessage(loader);
   }

   
   /** Retrieve the localized error message in the specified Locale */
   public String getMessage(Locale loc, ClassLoader loader)
   {
      return ex.getMessage(loc, loader);
   }

   
   /** Print the stack trace for this exception. If the message for the exception cannot be localized the stack trace 
      will only contain exception Ids, class names, and line numbers but without the actual message text. */
   public void printStackTrace()
   {
      // The trace printed is the one captured when ex was created inside this constructor.
      // getStackTrace is not overridden and reflects only this object.
      ex.printStackTrace();
   }

   
   /** Print the stack trace to the PrintStream specified. If the message for the exception cannot be localized the 
      stack trace will only contain exception Ids, class names, and line numbers but without the actual message text. */
   public void printStackTrace(PrintStream ps)
   {
      ex.printStackTrace(ps);
   }

   
   /** Print the stack trace to the print writer specified. If the message for the exception cannot be localized the 
      stack trace will only contain exception Ids, class names, and line numbers but without the actual message text. */
   public void printStackTrace(PrintWriter pw)
   {
      ex.printStackTrace(pw);
   }
   
   
   /** Return an IData representation of this exception */
   public IData getAsData()
   {
      return ex.getAsData();
   }
   
   
   /** Populate this exception from an IData representation of the exception */
   public void setFromData(IData data)
   {
      // After this call every accessor reflects what ex read from data.
      ex.setFromData(data);
   }
   

   // ---------------------------------------------------------------------------------------------------------------
   // Variables
   // ---------------------------------------------------------------------------------------------------------------

   /** The default resource bundle */
   public static String BUNDLE = "com.wm.resources.CoreExcpMsgs";

   private BasisException ex;
}
