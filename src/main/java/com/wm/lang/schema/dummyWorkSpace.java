package com.wm.lang.schema;

/**
 * A workspace whose errors nobody reads: used where a value is checked only for its result. It
 * never completes, so each check runs to its end.
 */
public class dummyWorkSpace extends ValidationWorkspace
{
	public dummyWorkSpace() {
		super();
		// Asking for all errors means no error limit ends a check early.
		maximumErrors = Validator.ALL_ERRORS;
	}
}
