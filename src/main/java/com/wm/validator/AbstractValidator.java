package com.wm.validator;

import java.util.Locale;

/**
 * Base of the validators: each checks a value, usually a String, and gives ValidationResults
 * holding the typed value or one of the error codes below.
 */
public abstract class AbstractValidator {

	/**
	 * Codes carried by ValidationResults; 0 means no error, so a new code must not reuse it.
	 */
	public static final int VALIDATION_ERROR_NONE = 0;
	public static final int VALIDATION_ERROR_VALUE_CLASS_WRONG = 1;
	public static final int VALIDATION_ERROR_DATA_NOT_A_NUMBER = 2;
	public static final int VALIDATION_ERROR_DATA_NOT_CORRECT_TYPE = 3;
	public static final int VALIDATION_ERROR_DATA_OVER_MAX_VALUE = 4;
	public static final int VALIDATION_ERROR_ILLEGAL_CHARACTER_SEQUENCE = 5;
	public static final int VALIDATION_ERROR_DATA_NOT_A_DATE = 6;

	/** The locale of the validators that parse per locale. */
	protected Locale loc = Locale.getDefault();

	public abstract ValidationResults validate(Validatable aValidatable);

	public abstract ValidationResults validate(Object aValue);

	/** Parses the text as a number of the locale; a text that does not start with one throws. */
	public Object parse(String aString) throws java.text.ParseException {
		// Gives a Long when the value fits, else a Double; "12abc" gives 12, trailing text
		// ignored.
		return java.text.NumberFormat.getInstance(loc).parse(aString);
	}

	/** Whether the validated values are numbers. */
	public boolean isNumeric() {
		return false;
	}
}
