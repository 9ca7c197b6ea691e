package com.wm.lang.widl;

import com.wm.util.LocalizedException;
import com.wm.util.LocalizedExceptionInfo;

/**
 * Exception holding either a plain message, a wrapped exception, or a bundle key with
 * substitutions.
 */
public class WattException extends LocalizedException {

    String message;
    Exception ex;

    public WattException() {
    }

    public WattException(String msg) {
        super(msg);
        message = msg;
    }


    public WattException(Class bundleClass, String bundleKey, String sourceId, String sub) {

		super(bundleClass, bundleKey, sourceId, sub);
    }

    public WattException(Class bundleClass, String bundleKey, String sourceId) {

		super(bundleClass, bundleKey, sourceId);
    }

	public WattException(Class bundleClass, String bundleKey, String sourceId, Object[] subs)
	{
		super(bundleClass, bundleKey, sourceId, subs);
	}

    /**
     * The wrapped exception's toString becomes the text, and getMessage returns it for this
     * form.
     */
    public WattException(Exception ex) {
        // call the super class
        super(ex.toString());
        message = ex.toString();
        this.ex = ex;
    }

    public WattException(LocalizedExceptionInfo info)
    {
        super(info);
    }

    /**
     * Returns only the text given to the String or wrapping constructor; bundle-based
     * constructors leave it null.
     */
    public String getMessage() {
        return message;
    }
}
