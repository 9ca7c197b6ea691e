package com.wm.validator;

/**
 * Something that holds a value for a validator to check.
 */
public interface Validatable {
	/**
	 * Gives the raw value, of any class, that validate(Validatable) checks.
	 */
	Object getValueToValidate();
}
