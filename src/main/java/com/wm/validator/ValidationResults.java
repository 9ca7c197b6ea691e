package com.wm.validator;

/**
 * The outcome of a validation: whether it passed, the value it gave (the typed value, or the
 * rejected input) and an AbstractValidator error code.
 */
public class ValidationResults {

	private boolean passed;
	private Object value;
	private int errorCode;

	/**
	 * The error code is VALIDATION_ERROR_NONE here even when passedValidation is false.
	 */
	public ValidationResults(boolean passedValidation, Object aValue) {
		this(passedValidation, aValue, AbstractValidator.VALIDATION_ERROR_NONE);
	}

	public ValidationResults(boolean passedValidation, Object aValue, int anErrorCode) {
		passed = passedValidation;
		value = aValue;
		errorCode = anErrorCode;
	}

	public boolean getPassedValidation() {
		return passed;
	}

	public Object getValue() {
		return value;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
