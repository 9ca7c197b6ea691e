/*
 * Checked document exception on top of WattException, built from a plain message, localized bundle
 * keys, stored exception info or a wrapped exception.
 */
package com.wm.lang.xml;

import com.wm.lang.widl.WattException;
import com.wm.util.LocalizedExceptionInfo;

public class WMDocumentException extends WattException {

	/**
	 * Set only by the Exception constructor; null otherwise.
	 */
	Exception ex;


	public WMDocumentException(String message) {
		super(message);
	}


	public WMDocumentException(Class bundleClass, String msgKey, String msgType, String replaceMe) {
		super(bundleClass, msgKey, msgType, replaceMe);
	}


	public WMDocumentException(Class bundleClass, String msgKey, String msgType) {
		super(bundleClass, msgKey, msgType);
	}


	public WMDocumentException(Class bundleClass, String msgKey, String msgType, Object xes[]) {
		super(bundleClass, msgKey, msgType, xes);
	}


	public WMDocumentException(Exception ex) {
		// Throwable.toString puts the wrapped exception's class name before its message.
		super(ex.toString());
		this.ex = ex;
	}


	public WMDocumentException(LocalizedExceptionInfo info) {
		super(info);
	}
}
