/*
 * Carries an illegal-argument failure from the transaction-job code, with either a plain message
 * or a localized message looked up from a resource bundle by class and key. Alongside the message
 * it keeps an optional cause and three flags (transient, heuristic, retries exceeded), which
 * callers can set and query after construction. toString joins the cause, the message and a
 * transient marker into one line.
 */
package com.wm.app.b2b.util.tx;

import com.wm.util.LocalizedIllegalArgumentException;

public class TXJobIllegalArgumentException extends LocalizedIllegalArgumentException {
    /**
     * Set only by the plain-message constructors; the bundle-based constructors leave it null, and
     * their text comes from getMessage().
     */
    String msg;
    /**
     * The cause is kept here rather than passed to the superclass, so toString is what reports it.
     */
    Throwable e;
    boolean isTransient;
    boolean isHeuristic;
    boolean exceedsRetries;
    static final String TransientStr = " [Transient] ";

    public TXJobIllegalArgumentException(String msg) {
        this(msg, false);
    }

    public TXJobIllegalArgumentException(String msg, boolean isTransient) {
        super(msg);
        this.msg = msg;
        this.isTransient = isTransient;
    }

    public TXJobIllegalArgumentException(String msg, Throwable e) {
        this(msg, e, false);
    }

    public TXJobIllegalArgumentException(String msg, Throwable e, boolean isTransient) {
        super(msg);
        this.msg = msg;
        this.e = e;
        this.isTransient = isTransient;
    }

    public TXJobIllegalArgumentException(Class bundleClass, String bundleKey, String sourceId) {
        super(bundleClass, bundleKey, sourceId);
    }

    public TXJobIllegalArgumentException(Class bundleClass, String bundleKey, String sourceId, String parameter) {
        super(bundleClass, bundleKey, sourceId, parameter);
    }

    public TXJobIllegalArgumentException(Class bundleClass, String bundleKey, String sourceId, boolean isTransient) {
        super(bundleClass, bundleKey, sourceId);
        this.isTransient = isTransient;
    }

    public TXJobIllegalArgumentException(Class bundleClass, String bundleKey, String sourceId, Throwable e) {
        this(bundleClass, bundleKey, sourceId, e, false);
    }

    public TXJobIllegalArgumentException(Class bundleClass, String bundleKey, String sourceId, Throwable e, boolean isTransient) {
        super(bundleClass, bundleKey, sourceId);
        this.isTransient = isTransient;
        this.e = e;
    }

    public void setHeuristic() {
        this.isHeuristic = true;
    }

    public void setExceedsRetries() {
        this.exceedsRetries = true;
    }

    public boolean isHeuristic() {
        return this.isHeuristic;
    }

    public boolean exceedsRetries() {
        return this.exceedsRetries;
    }

    public boolean isTransient() {
        return this.isTransient;
    }

    public void setTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }

    /**
     * Decided only from the message prefix, independent of the flag that setHeuristic sets.
     */
    public boolean isFailedJob() {
        return this.getMessage().startsWith("[Tx] Heuristic");
    }

    /**
     * With a cause the result reads "cause.toString() (message)", for example
     * "java.io.IOException: x (bad arg)". When the transient flag is set, " [Transient] " is
     * appended after that.
     */
    public String toString() {
        StringBuffer s;
        if (this.e == null) {
            s = new StringBuffer(this.getMessage());
        } else {
            s = new StringBuffer(this.e.toString()).append(" (").append(this.getMessage()).append(")");
        }

        if (this.isTransient) {
            s.append(" [Transient] ");
        }

        return s.toString();
    }
}
