package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataPortable;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * Extends {@link RuntimeException} and, like the {@link BasisException} class, can be used as a building block for other
 * exception classes. The difference between a <code>BasisRuntimeException</code> and a <code>BasisException</code> is
 * that <code>BasisRuntimeException</code> extends RuntimeException while <code>BasisException</code> extends Exception.
 */
public class BasisRuntimeException extends RuntimeException implements IDataPortable
{

   /** Construct without an id or bundle */
   public BasisRuntimeException()
   {
      // This class holds no state of its own apart from ex. The RuntimeException superclass is
      // built with no message or cause, so every accessor, message and printed trace below comes
      // from ex.
      ex = new BasisException();
   }

   
   /** Construct using an error code string using the class BUNDLE */
   public BasisRuntimeException(String id)
   {
      // BUNDLE is read when the constructor runs. It is a non-final static, so reassigning it
      // changes the bundle for every later construction that relies on it, subclasses included.
      ex = new BasisException(id, BUNDLE);
   }   
   
   
   /** Construct using an error code string and parms using the class BUNDLE */
   public BasisRuntimeException(
      String id, 
      String[] parms)
   {
      ex = new BasisException(id, BUNDLE, parms);
   }
   
   
   /** Construct using a bundle name */
   public BasisRuntimeException(
      String id, 
      String bundle)
   {
      ex = new BasisException(id, bundle);
   }
   
   
   /** Construct using an error code and reason code */
   public BasisRuntimeException(
      String id, 
      String bundle, 
      int errorCode,
      int reasonCode)
   {
      ex = new BasisException(id, bundle, errorCode, reasonCode);
   }   
   
   
   /** Construct using a bundle name and an id */
   public BasisRuntimeException(
      String id, 
      String bundle, 
      String[] parms)
   {
      ex = new BasisException(id, bundle, parms);
   }
   
   
   /** Construct using a bundle name, an id, an errorCode, and a reasonCode */
   public BasisRuntimeException(
      String id, 
      String bundle, 
      int errorCode,
      int reasonCode,
      String[] parms)
   {
      ex = new BasisException(id, bundle, errorCode, reasonCode, parms);
   }
   
   
   /** Construct using a bundle name and a default message string */
   public BasisRuntimeException(
      String id, 
      String bundle, 
      String dfltMsg)
   {
      ex = new BasisException(id, bundle, dfltMsg);
   }   
   
   
   /** Construct using a bundle name, an id, and parameter. Also specify a default message string that will be used if 
      the bundle or id cannot be looked up */
   public BasisRuntimeException(
      String id, 
      String bundle,
      String[] parms,
      String dfltMsg)
   {
      ex = new BasisException(id, bundle, parms, dfltMsg);
   }   
   
   
   /** Construct using a bundle name, an id, an errorCode, and a reasonCode. Also specify a default message string that 
      will be used if the bundle or id cannot be looked up */
   public BasisRuntimeException(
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
   public BasisRuntimeException(Throwable excpt)
   {
      // Only a throwable is known here, so the fixed default id and the class BUNDLE are used.
      // BasisSQLException uses the same id for the same case.
      ex = new BasisException("BAC.0002.0000", BUNDLE, excpt);
   }

   
   /** Construct using a specific id with the wrapped exception */
   public BasisRuntimeException(String id, Throwable excpt)
   {
      ex = new BasisException(id, BUNDLE, excpt);
   }

   
   /** Construct using a specific id and bundle with the wrapped exception */
   public BasisRuntimeException(
      String id, 
      String bundle, 
      Throwable excpt)
   {
      ex = new BasisException(id, bundle, excpt);
   }

   
   /** Construct using a specific id and parm with the wrapped exception */
   public BasisRuntimeException(
      String id, 
      String[] parms, 
      Throwable excpt)
   {
      ex = new BasisException(id, BUNDLE, parms, excpt);
   }

   
   /** Construct using a resource bundle name, and id and a parm with the wrapped exception */
   public BasisRuntimeException(
      String id, 
      String bundle,
      String[] parms,
      Throwable excpt)
   {
      ex = new BasisException(id, bundle, parms, excpt);
   }

   
   /** Construct using a specific id, a default message, and the wrapped exception */
   public BasisRuntimeException(
      String id, 
      String bundle, 
      String dfltMsg, 
      Throwable excpt)
   {
      ex = new BasisException(id, bundle, dfltMsg, excpt);
   }   
   
   
   /** Construct using a specific id, parms, a default message, and the wrapped exception */
   public BasisRuntimeException(
      String id, 
      String bundle, 
      String[] parms,
      String dfltMsg, 
      Throwable excpt)
   {
      ex = new BasisException(id, bundle, parms, dfltMsg, excpt);
   }   
   
   
   /** Construct using an id, an errorCode, a reasonCode, parms, a default message, and the wrapped exception */
   public BasisRuntimeException(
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
      // Every accessor delegates to ex. Every constructor assigns ex, so none of these methods
      // sees it as null.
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
      // This changes only what getWrappedException reports. getCause is not overridden and this
      // class never sets the superclass cause, so getCause does not see this value.
      ex.setWrappedException(excpt);
   }

   
   /** Override the Throwable method, getMessage(). */
   public String getMessage()
   {
      // This overrides Throwable.getMessage, so toString and logging see the message ex resolves
      // from its id, bundle and parms, not the empty superclass message.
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
      // The trace printed is the one ex captured when it was created inside this class's
      // constructor, so its frames follow the code that built this exception. getStackTrace is not
      // overridden, so it returns this object's own trace while the print methods use ex's.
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
      // Only ex's state goes into the IData, and that holds everything this class exposes.
      return ex.getAsData();
   }
   
   
   /** Populate this exception from an IData representation of the exception */
   public void setFromData(IData data)
   {
      // ex is the only state, so after this call all accessors reflect what ex read from data.
      ex.setFromData(data);
   }
   

   // ---------------------------------------------------------------------------------------------------------------
   // Private variables
   // ---------------------------------------------------------------------------------------------------------------
      
   
   /** Wraps a basis exception */
   private BasisException ex;


   // ---------------------------------------------------------------------------------------------------------------
   // Protected values
   // ---------------------------------------------------------------------------------------------------------------
   

   /** The default resource bundle */
   protected static String BUNDLE = "com.wm.resources.CoreExcpMsgs";
}
