package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataPortable;

import java.util.Locale;

/**
 * <code>BasisIOException</code> is an IOException that delegates
 * everything to a wrapped {@link BasisException}.
 */
public class BasisIOException extends java.io.IOException
    implements IDataPortable
{

    /**
     * Holds all state; every accessor, message and stack trace comes from this delegate, not from
     * the IOException itself.
     */
    private BasisException      ex;


    /** Empty constructor: default
     */
    public BasisIOException(){
        // Each constructor only builds the delegate, so super's message and cause stay unset.
        this.ex = new BasisException();
    }

    /** id, bundle only
     */
    public BasisIOException(String id, String bundle)
    {
        this.ex = new BasisException(id, bundle);
    }


    /** id, bundle, error code, reason code only
     */
    public BasisIOException(String id, String bundle, int errorCode,
        int reasonCode)
    {
        this.ex = new BasisException(id, bundle, errorCode, reasonCode);
    }


    /** id, bundle, parms only
     */
    public BasisIOException(String id, String bundle, String[] parms)
    {
        this.ex = new BasisException(id, bundle, parms);
    }

    /** id, bundle, error code, reason code, parms only
     */
    public BasisIOException(String id, String bundle, int errorCode,
        int reasonCode, String[] parms)
    {
        this.ex = new BasisException(id, bundle, errorCode, reasonCode, parms);
    }


    /** id, bundle, default msg only
     */
    public BasisIOException(String id, String bundle, String dfltMsg)
    {
        this.ex = new BasisException(id, bundle, dfltMsg);
    }

    /** id, bundle, parms, default msg only
     */
    public BasisIOException(String id, String bundle, String[] parms,
        String dfltMsg)
    {
        this.ex = new BasisException(id, bundle, parms, dfltMsg);
    }


    /** id, bundle, ec, rc, parms, dflt msg all
     */
    public BasisIOException(String id, String bundle, int errorCode,
        int reasonCode, String[] parms, String dfltMsg)
    {
        this.ex = new BasisException(id, bundle, errorCode, reasonCode,
            parms, dfltMsg);
    }


    /** id, bundle, excpt only
     */
    public BasisIOException(String id, String bundle, Throwable excpt)
    {
        this.ex = new BasisException(id, bundle, excpt);
    }


    /** id, bundle, parms, exception only
     */
    public BasisIOException(String id, String bundle, String[] parms,
        Throwable excpt)
    {
        this.ex = new BasisException(id, bundle, parms, excpt);
    }


    /** id, bundle, default msg, exception only
     */
    public BasisIOException(String id, String bundle, String dfltMsg,
        Throwable excpt)
    {
        this.ex = new BasisException(id, bundle, dfltMsg, excpt);
    }


    /** id, bundle, parms, default msg, exception
     */
    public BasisIOException(String id, String bundle, String[] parms,
        String dfltMsg, Throwable excpt)
    {
        this.ex = new BasisException(id, bundle, parms, dfltMsg, excpt);
    }


     /** id, bundle, error code, reason code, parms, default msg, exception
      * (everything)
     */
    public BasisIOException(String id,
        String bundle,
        int errorCode,
        int reasonCode,
        String[] parms,
        String dfltMsg,
        Throwable excpt)
    {
        this.ex = new BasisException(id, bundle, errorCode, reasonCode,
            parms, dfltMsg, excpt);
    }


    /**
     * Return the id
     */
    public String getId() { return ex.getId(); }

    /**
     * Return the parameters
     */
    public String[] getParms() { return ex.getParms(); }


    /**
     * Return the error code
     */
    public int getErrorCode() { return ex.getErrorCode(); }


    /**
     * Return the rsn code
     */
    public int getReasonCode() { return ex.getReasonCode(); }



    /**
     * Return the wrapped exception
     */
    public Throwable getWrappedException()
    {
        return ex.getWrappedException();
    }

    /**
     * Set a wrapped exception
     */
    public void setWrappedException(Throwable excpt)
    {
        ex.setWrappedException(excpt);
    }


    /**
     * Return the formatted message
     */
    public String getMessage()
    {
        // Same text as the delegate, including its bundle lookup and fallbacks.
        return (ex.getMessage());
    }


    /**
     * Return the formatted message
     */
    public String getMessage(Locale loc)
    {
        return (ex.getMessage(loc));
    }


    /**
     * Return the formatted message using the delegate <code>loader</code>.
     * This is useful if a different class loader is needed to load
     * a resource.
     */
    public String getMessage(ClassLoader loader)
    {
        return(ex.getMessage(loader));
    }


    /**
     * Return the formatted message using the delegate
     * <code>loader</code>.  This is useful if a different
     * class loader is needed to load a resource.
     */
    public String getMessage(Locale loc, ClassLoader loader)
    {
        return (ex.getMessage(loc, loader));
    }


    /**
     * Print out a stack trace including the wrapped exception (if any)
     */
    public void printStackTrace()
    {
        // Prints the delegate's trace, so the frames shown are those where the delegate was
        // created, which is inside this constructor.
        ex.printStackTrace();
    }


    /**
     * Print out a stack trace including the wrapped exception
     * (if any) to the given {PrintStream}
     */
    public void printStackTrace(java.io.PrintStream ps)
    {
        ex.printStackTrace(ps);
    }


    /**
     * Print out a stack trace including the wrapped exception
     * (if any) to the given {PrintWriter}
     */
    public void printStackTrace(java.io.PrintWriter pw)
    {
        ex.printStackTrace(pw);
    }


    /**
     * Return an {@link com.wm.data.IData} representation of the class.
     * Note that a wrapped exception is stored under the
     * <code>WRAPPED</code> key but this data is not
     * internally expanded.
     */
    public IData getAsData()
    {
        // The data has the same layout as BasisException's, so either class can read what the
        // other wrote.
        return ex.getAsData();
    }


    /**
     * Set all the fields from the given {@link com.wm.data.IData}
     */
    public void setFromData(IData data)
    {
        // Only the delegate's fields change.
        ex.setFromData(data);
    }

}
