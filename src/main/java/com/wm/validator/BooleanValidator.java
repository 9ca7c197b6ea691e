/*
 * Turns a value into a Boolean result: null, an empty string or any string other than "true" in
 * any case passes as false, "true" passes as true, and any other type fails with a wrong-type
 * error. The Validatable overload passes its value to the Object overload.
 */
package com.wm.validator;

import java.util.Locale;

public class BooleanValidator extends AbstractValidator {
	
	
	public BooleanValidator() {
		this( Locale.getDefault());
	}
	
	/**
	 * The locale is not used.
	 */
	public BooleanValidator(Locale aLocale ) {
		
	}

	
	
	/**
	 * Validates the value supplied by the validatable.
	 * @return an instance of ValidationResults
	 * @param aValidatable com.wm.validator.Validatable
	 */
	public ValidationResults validate(Validatable aValidatable) {
		
		return validate(aValidatable.getValueToValidate());
						
	}
	
	
	public ValidationResults validate(Object aValue) {
		
		
		if (aValue == null) return new ValidationResults(true, new Boolean(false));
		
		if (aValue instanceof String) {
			String s = (String)aValue;
			if ((s == null) || s.length()== 0) return new ValidationResults(true, new Boolean(false));;
			if (s.equalsIgnoreCase("true")) return new ValidationResults(true, new Boolean(true));
			else return new ValidationResults(true, new Boolean(false));
		}
		
		
		return new ValidationResults(false, null, VALIDATION_ERROR_DATA_NOT_CORRECT_TYPE);
		
	}
	
	
	public boolean isNumeric() {
		return false;
	}



}
