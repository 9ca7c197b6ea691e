package com.wm.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * <p>An abstract exception subclass designed to carry a "wrapped" exception.</p>
 * <p>The wrapped Throwable is kept by this instance and included in its stack trace,
 *    message and string representation.</p>
 * 
 * @see BasisRuntimeException
 */
public abstract class WrappedException extends Exception {

  /**
   * Null only when a constructor without a Throwable was used; the Throwable constructors reject
   * null.
   */
  private Throwable wrapped;

  /**
   * <p>Default constructor with no message.</p>
   */
  public WrappedException() {
    super();
  }

  /**
   * <p>Constructs a WrappedException object using the provided String as the message for
   *    this exception.</p>
   * 
   * @param s  the message for this exception.
   */
  public WrappedException(String s) {
    super(s);
  }

  /**
   * <p>Constructs a WrappedException object using the provided Throwable to populate the
   *    wrapped exception.</p>
   * 
   * @param wrap <code>Throwable</code> - the exception to "wrap" in this instance; must not be null.
   */
  public WrappedException(Throwable wrap) {
    // The wrapped Throwable is not passed to the superclass, so getCause() stays null; only
    // getWrappedException() exposes it.
    super();
    if (wrap == null) throw new BasisRuntimeException("BAC.0009.0031", new String[] { "wrap:null" } );
    wrapped = wrap;
  }

  /**
   * <p>Constructs a WrappedException object with a message and a "wrapped" exception.</p>
   * 
   * @param msg the message for this exception.
   * @param wrap the exception obj. to "wrap" in this instance; must not be null.
   */
  public WrappedException(String msg, Throwable wrap) {
    super(msg);
    if (wrap == null) throw new BasisRuntimeException("BAC.0009.0031", new String[] { "wrap:null" } );
    wrapped = wrap;
  }

  /**
   * <p>Returns the wrapped Throwable object associated with this instance, if a Throwable was
   *    provided when this instance was constructed;  returns <code>null</code> otherwise.</p>
   * 
   * @return <code>Throwable</code> - the Throwable provided when this object was constructed;
   *                                  <code>null</code> if the instance was created without a
   *                                  Throwable.
   */
  public Throwable getWrappedException() { return wrapped; }

  /**
   * <p>Prints the stack trace to standard error.  If there is Throwable wrapped by this exception
   *    it's printStackTrace() method is called first.</p>
   *    
   */
  public void printStackTrace() {
    // The wrapped trace is printed before this one, so output reads cause first.
    if (wrapped != null) wrapped.printStackTrace();
    super.printStackTrace();
  }

  /**
   * <p>Prints the stack trace to the provided PrintStream.  If there is a Throwable wrapped by
   *    this exception, it's printStackTrace(PrintStream) method is called first.</p>
   *    
   */
  public void printStackTrace(PrintStream str) {
    if (wrapped != null) wrapped.printStackTrace(str);
    super.printStackTrace(str);
  }

  /**
   * <p>Prints the stack trace to the provided PrintWriter.  If there is a Throwable wrapped by
   *    this exception, it's printStackTrace(PrintWriter) method is called first.</p>
   *    
   */
  public void printStackTrace(PrintWriter str) {
    if (wrapped != null) wrapped.printStackTrace(str);
    super.printStackTrace(str);
  }

  /**
   * <p>Overrides the default behavior: if there is a Throwable wrapped by this exception, the
   *    message of this exception is followed by the wrapped exception's getMessage(), both
   *    enclosed in braces.</p>
   *    
   */
  public String getMessage() {
    String msg = super.getMessage();
    // There is no separator between the two messages: "load failed" wrapping "x" gives "{load
    // failedx}", and with no own message it gives "{x}".
    return (wrapped != null) ? (((msg != null) ? ("{" + msg) : "{") + wrapped.getMessage() + "}") : msg;
  }

  /**
   * <p>Overrides the default behavior by including the class name and either the toString() of
   *    the wrapped exception or the message of this exception.</p>
   *    
   */
  public String toString() {
    String cname = getClass().getName();
    if (wrapped != null) {
      // With a wrapped Throwable, this exception's own message is left out.
      return cname + '(' + wrapped.toString() + ')';
    }
    String msg = getMessage();
    return cname + ": " + ((msg != null) ? msg: "");
  }

}
