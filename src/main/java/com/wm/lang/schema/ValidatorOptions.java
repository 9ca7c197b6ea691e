package com.wm.lang.schema;

import com.wm.lang.ns.NSService;

/**
 * The validation mode of a service's input or output, and the settings it gives a validator.
 */
public class ValidatorOptions
{
	private final int _mode;

	/** @param mode NSService.NO_VALIDATION or NSService.DEFAULT_VALIDATION */
	public ValidatorOptions(int mode) {
		_mode = mode;
	}

	/**
	 * Fixed values whatever the mode.
	 */
	public int getMaximumErrors() {
		return Validator.DEFAULT_MAXIMUM_ERRORS;
	}

	public boolean getIgnoreContent() {
		return false;
	}

	public boolean isValidationEnabled() {
		// Every mode other than NO_VALIDATION enables validation.
		return _mode != NSService.NO_VALIDATION;
	}
}
