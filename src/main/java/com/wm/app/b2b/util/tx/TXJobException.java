package com.wm.app.b2b.util.tx;

import com.wm.util.LocalizedException;

/**
 * Job failure carrying flags for retry handling: transient (may be retried), heuristic (must not
 * be restarted automatically) and exceeded retries.
 */
public class TXJobException extends LocalizedException {
	String msg;			// exception message
	Throwable e;
	/**
	 * Only the constructors that take isTransient, or setTransient, change this flag; the others
	 * leave it false.
	 */
	boolean isTransient;	// exception was probably a result of
				// an unavailable resource - may be
				// transient. (used for auto-retry)

	boolean isHeuristic;		// if a job has reached a heuristic
					// decision - it has not completed,
					// but it must not be restarted
					// automatically either.

	boolean exceedsRetries;		// job has failed - probably as a
					// result of exceeding the max retries

	static final String	TransientStr = " [Transient] ";

	/**
	 * Creates a TX job exception.
	 *
	 * @param msg is the exception message.
	 */
	public TXJobException(String msg) {
		this(msg, false);
	}

	/**
	 * Creates a TX job exception with a transient exception flag.
	 *
	 * @param msg is the exception message.
	 * @param isTransient should be true if the job is likely not 
	 *	to finish, false if the job has failed.
	 */
	public TXJobException(String msg, boolean isTransient) {
		super(msg);
		// msg duplicates the message for the plain-string constructors. The bundle-based
		// constructors leave msg null.
		this.msg = msg;
		this.isTransient = isTransient;
	}

	/**
	 * Wraps an exception in a TX job exception.
	 *
	 * @param msg is the exception message.
	 * @param e is the exception.
	 */
	public TXJobException(String msg, Throwable e) {
		this(msg, e, false);
	}

	/**
	 * Wraps an exception in a TX job exception.
	 *
	 * @param e is the exception.
	 */
	public TXJobException(Throwable e) {
		// An empty message is used, so toString shows the wrapped exception followed by "()".
		this("", e, false);
	}

	/**
	 * Wrap an exception with an exceptions flag.
	 *
	 * @param msg is the exception message.
	 * @param e is the exception.
	 * @param isTransient should be true if the job is likely not 
	 *	to finish, false if the job has failed.
	 */
	public TXJobException(String msg, Throwable e, boolean isTransient) {
		super(msg);
		this.msg = msg;
		this.e = e;
		this.isTransient = isTransient;
	}

	/**
	 * Creates a localized exception.
	 *
	 * @param bundleClass is the exception class. Typically this
	 *	is gotten via <code>MyResourceBundle.class</code>.
	 * @param bundleKey is the exception message key.
	 * @param sourceId is the calling service. Typically this
	 *	is gotten via <code>"MyService"</code>.
	 */
	public TXJobException(Class bundleClass, String bundleKey,
			      String sourceId) {
		// These bundle constructors leave msg and e null and isTransient false.
		super(bundleClass, bundleKey, sourceId);
	}

	/**
	 * Creates a localized exception with a parameter.
	 *
	 * @param bundleClass is the exception class. Typically this
	 *	is gotten via <code>MyResourceBundle.class</code>.
	 * @param bundleKey is the exception message key.
	 * @param sourceId is the calling service. Typically this
	 *	is gotten via <code>"MyService"</code>.
	 * @param parameter is the localized parameter.
	 */
	public TXJobException(Class bundleClass, String bundleKey,
			      String sourceId, String parameter) {
		super(bundleClass, bundleKey, sourceId, parameter);
	}

	/**
	 * Creates a localized exception with a transient exception flag.
	 *
	 * @param bundleClass is the exception class. Typically this
	 *	is gotten via <code>MyResourceBundle.class</code>.
	 * @param bundleKey is the exception message key.
	 * @param sourceId is the calling service. Typically this
	 *	is gotten via <code>"MyService"</code>.
	 * @param isTransient should be true if the job is likely not 
	 *	to finish, false if the job has failed.
	 */
	public TXJobException(Class bundleClass, String bundleKey,
			      String sourceId, boolean isTransient) {
		super(bundleClass, bundleKey, sourceId);
		this.isTransient = isTransient;
	}

	/**
	 * Wraps an exception in a TX job exception.
	 *
	 * @param bundleClass is the exception class. Typically this
	 *	is gotten via <code>MyResourceBundle.class</code>.
	 * @param bundleKey is the exception message key.
	 * @param sourceId is the calling service. Typically this
	 *	is gotten via <code>"MyService"</code>.
	 * @param e is the exception to wrap.
	 */
	public TXJobException(Class bundleClass, String bundleKey,
			      String sourceId, Throwable e) {
		this(bundleClass, bundleKey, sourceId, e, false);
	}

	/**
	 * Wrap an exception with an exceptions flag.
	 *
	 * @param bundleClass is the exception class. Typically this
	 *	is gotten via <code>MyResourceBundle.class</code>.
	 * @param bundleKey is the exception message key.
	 * @param sourceId is the calling service. Typically this
	 *	is gotten via <code>"MyService"</code>.
	 * @param e is the exception to wrap.
	 * @param isTransient should be true if the job is likely not 
	 *	to finish, false if the job has failed.
	 */
	public TXJobException(Class bundleClass, String bundleKey,
			      String sourceId, Throwable e, boolean isTransient) {
		// The wrapped throwable is kept only in the field e and is not passed to the superclass.
		super(bundleClass, bundleKey, sourceId);
		this.isTransient = isTransient;
		this.e = e;
	}

	/**
	 * Sets status to heuristic confirmation.
	 */
	public void setHeuristic() {
		isHeuristic = true;
	}

	/**
	 * Sets to indicate that job has exceeded max number of retries.
	 */
	public void setExceedsRetries() {
		exceedsRetries = true;
	}

	/**
	 * Indicates if status is heuristic confirmation.
	 */
	public boolean isHeuristic() {
		return isHeuristic;
	}

	/**
	 * Indicates if job has exceeded max number of retries.
	 */
	public boolean exceedsRetries() {
		return exceedsRetries;
	}

	/**
	 * Indicates if exception is a result of an indeterminate condition.
	 */
	public boolean isTransient() {
		return isTransient;
	}

	/**
	 * Sets the exception to indicate whether or
	 * not it is a transient exception.
	 */
	public void setTransient(boolean isTransient) {
		this.isTransient = isTransient;
	}

	/**
	 * Indicates if the message reports a heuristic job failure.
	 */
	public boolean isFailedJob() {
		// This depends on the message text, not on isHeuristic. A null message from getMessage
		// would throw here.
		return getMessage().startsWith("[Tx] Heuristic"); 
	}

	public String toString() {
		StringBuffer s;

		// Format is the cause's text with this message in parentheses, followed by " [Transient] "
		// when the flag is set.
		if (e == null)
			s = new StringBuffer(getMessage());
		else
			s = new StringBuffer(e.toString()).append(" (").
				    append(getMessage()).append(")");

		if (isTransient)
			s.append(TransientStr);

		return s.toString();
	}
}
