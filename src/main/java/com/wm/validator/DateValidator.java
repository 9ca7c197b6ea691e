/*
 * Validates a value as a date. Strings are decoded from ascii to native and parsed with the
 * default locale: an empty decoded string passes with no value, a parsed string passes as a Date,
 * and the rest fail as not a date. Date objects pass unchanged and other types fail as the wrong
 * class. validateString routes its string through validate(Object).
 */
package com.wm.validator;

import com.wm.g11n.text.DateUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class DateValidator extends StringValidator {
	
	
	
	
	/**
	 * validate method comment.
	 */
	public ValidationResults validate(Validatable aValidatable) {
		return validate(aValidatable.getValueToValidate());
	}
	
	
	
	/**
	 * public validate() method
	 * @return com.wm.validator.ValidationResults
	 * @param aValue java.lang.Object
	 */
	public ValidationResults validate(Object aValue) {
		
		if (aValue instanceof String) {
		
			try{
				// An IOException from decoding returns the original undecoded value as an illegal
				// character sequence.
				String aString = ascii2native((String)aValue);
				
				if (aString.length() == 0) {
					return new ValidationResults(true,null);
				}
				
				try{
					Date d = DateUtils.getDateTimeFromString(aString, Locale.getDefault());
					// A null date from the parser counts the same as a parse failure.
					if (d != null) {
						return new ValidationResults(true, d, VALIDATION_ERROR_NONE);
					}
					else return new ValidationResults(false, aString, VALIDATION_ERROR_DATA_NOT_A_DATE);
					
				}catch(ParseException pe) {
					return new ValidationResults(false, aString, VALIDATION_ERROR_DATA_NOT_A_DATE);
				}
				
				
				
			}catch (IOException ioe) {
				return new ValidationResults(false, aValue, VALIDATION_ERROR_ILLEGAL_CHARACTER_SEQUENCE);
			}
		} 
		
		if (aValue instanceof Date){
			return new ValidationResults(true, aValue, VALIDATION_ERROR_NONE);
		}

		boolean passedValidation = false;
		return new ValidationResults(passedValidation, aValue, VALIDATION_ERROR_VALUE_CLASS_WRONG); //	that's the wrong class type it must be a "String"
		
	
	}

	
	
	
	
	
	/**
	 * validateString method comment.
	 * @return com.wm.validator.ValidationResults
	 * @param aValidatableString java.lang.String
	 */
	public ValidationResults validateString(String aValidatableString) {
		boolean passedValidation = false;
		
		Object resultsValue = aValidatableString;
		return validate(resultsValue);
		
	}
	
	
}
