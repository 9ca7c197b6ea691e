package com.wm.lang.schema;

import com.wm.lang.ns.NSException;

/**
 * A name clash within a target namespace: the same name is declared by another schema.
 */
public class TNSException extends NSException
{
	private String _schemaName;
	private String _detail;

	public TNSException(String msg, String detail) {
		super(msg);
		// This form has no schema name, so getSchemaName returns null.
		_detail = detail;
	}

	/**
	 * @param schemaName the name of the schema that already holds the name
	 * @param arg the message argument
	 */
	public TNSException(Class bundle, String key, String eventId, String schemaName, String arg) {
		super(bundle, key, eventId, arg);
		_schemaName = schemaName;
		// The message argument also serves as the detail that getDetailedMessage returns.
		_detail = arg;
	}

	public String getSchemaName() {
		return _schemaName;
	}

	/** The clashing names, or the message when there is no detail. */
	public String getDetailedMessage() {
		return _detail != null ? _detail : getMessage();
	}
}
