package com.wm.lang.schema;

import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

import java.util.Locale;
import java.util.Vector;

/**
 * The state of one validation run: its settings, the current location and the errors found.
 * Each error is a Values {pathName, errorCode, errorMessage}. Once maximumErrors errors are held
 * the run is completed and later errors are ignored.
 */
public class ValidationWorkspace
{
	public boolean verbose;
	public boolean completed;
	/**
	 * Starts true, and only addError sets it false.
	 */
	public boolean valid = true;
	public boolean ignoreContent;

	/** The number of errors that ends the run; -1 collects all. */
	public int maximumErrors = Validator.DEFAULT_MAXIMUM_ERRORS;

	/** The path of the node being checked, and the part that names the checked value in it. */
	public String baseLocationPath;
	public String relativeLocationPath;

	protected Vector _errors = new Vector();
	protected int _noofErrors;

	/** 1 for values (IData), 2 for nodes (XML). */
	protected int _workspaceType;

	private Locale _locale;

	public ValidationWorkspace() {
	}

	/** Records an error at the current location. */
	public void addError(String code, LocalizedMessage message) {
		// The short forms record the error at the current path with no name.
		addError(currentPath(), "", code, message);
	}

	public void addError(String code, String message) {
		addError(currentPath(), "", code, message);
	}

	public void addError(String path, String name, String code, LocalizedMessage message) {
		// A null message stays null. Without a locale, the message's own default localisation is
		// used.
		addError(path, name, code, message == null ? null
				: (_locale == null ? message.getLocalizedMessage() : message.getLocalizedMessage(_locale)));
	}

	public void addError(String path, String name, String code, String message) {
		// Errors after completion are dropped and change neither the count nor valid.
		if (completed)
			return;
		// Path "a" and name "b" give "a/b". An empty name gives the path alone, and a null path
		// gives the name alone.
		String pathName = (name == null || name.length() == 0) ? path
				: (path == null ? name : path + "/" + name);
		Object[][] error = {
			{"pathName", pathName},
			{"errorCode", code},
			{"errorMessage", message},
		};
		_errors.addElement(new Values(error));
		_noofErrors = _errors.size();
		valid = false;
		// With maximumErrors 3, the third error completes the run. With 0, the first error does.
		if (maximumErrors != Validator.ALL_ERRORS && _noofErrors >= maximumErrors)
			completed = true;
	}

	private String currentPath() {
		String base = baseLocationPath == null ? "" : baseLocationPath;
		// Base "/doc" with relative "x" gives "/doc/x". A null base counts as "".
		if (relativeLocationPath == null || relativeLocationPath.length() == 0)
			return base;
		return base + "/" + relativeLocationPath;
	}

	/** The errors found, or null if there are none. */
	public Values[] getErrors() {
		// Returns null rather than an empty array when there are no errors.
		if (_errors.isEmpty())
			return null;
		Values[] errors = new Values[_errors.size()];
		_errors.copyInto(errors);
		return errors;
	}

	public boolean isCompleted() {
		return completed;
	}

	public int getWorkspaceType() {
		return _workspaceType;
	}

	public void setLocale(Locale locale) {
		_locale = locale;
	}

	public Locale getLocale() {
		// Callers get the default locale when none is set, but addError then uses the message's
		// own default.
		return _locale == null ? Locale.getDefault() : _locale;
	}
}
