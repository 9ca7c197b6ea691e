package com.wm.validator;

import com.wm.g11n.text.NumberUtils;
import com.wm.g11n.text.gParseException;

import java.text.ParseException;
import java.util.Locale;

public class FloatValidator extends AbstractValidator {
	
	
	/**
	 * Parses the string to create a float value
	 * @return float
	 */
	private float parseValue(String aString) throws gParseException {
		// A null input throws type 8 so that callers can treat it as a missing value.
		if (aString == null) throw new gParseException(gParseException.NULL_VALUE_ERROR, aString, 0);
		
	try {
			Number n = NumberUtils.parse(aString, Locale.getDefault(), NumberUtils.TYPE_FLOAT, false);
			if (n == null) throw new gParseException(gParseException.NULL_VALUE_ERROR, aString, 0);
			return n.floatValue();
		} catch (gParseException p) {
			// The exception is rebuilt so it carries the caller's original string, keeping the
			// error type and offset.
			throw new gParseException(p.getErrorType(), aString, p.getErrorOffset());
		}	
		
	}
	
	
	/**
	 * Checks that the string can be parsed as a float; null or empty strings pass.
	 * @return boolean
	 * @param aString java.lang.String
	 */
	public boolean checkMaxValue(String aString) {
	
		if (( aString != null) && (aString.length() != 0)) {
			try {
				float f = parseValue(aString);
				
			
				
				return true;
				
			}catch (ParseException pe) { 
			 	return false; 
			}
		}
	
			return true;
	}
	
	
	
	
	/**
	 * Translates the String to an instance of java.lang.Float; the Validator delegates
	 * the value fixing to this method (the returned Number instance is of the correct type defined by a validator)
	 * @return java.lang.Float - null if the String can't be parsed.
	 * @param aString java.lang.String

	 */
	public Object makeActualValidType(String aString) throws ParseException {
		
	
			
			try{	
			return new Float(parseValue(aString));
			}catch (gParseException pe) { return null; }
			
		
	}
	
	
	/**
	 * validate method comment.
	 */
	public ValidationResults validate(Validatable aValidatable) {
	
		
		return validate(aValidatable.getValueToValidate());
		
	}
	
	
	/**
	 * Validates a String value as a float.
	 * @return com.wm.validator.ValidationResults
	 * @param aValue java.lang.Object
	 */
	public ValidationResults validate(Object aValue) {
		
		
		if (aValue instanceof String) {
			String s = (String)aValue;
			
			// Empty text passes as null before any parsing is attempted.
			if (s.length() == 0) {
				return new ValidationResults(true, null);
			}
			
			try {
	
				float b = parseValue(s);
				boolean passedValidation = true;
				return new ValidationResults(passedValidation, new Float(b));
			}catch (gParseException pe) { 
			
				// A missing value (type 8) passes with a null result.
				if (pe.getErrorType() == gParseException.NULL_VALUE_ERROR) 
				return new ValidationResults(true, null, VALIDATION_ERROR_NONE);
				
				else
				return new ValidationResults(false, aValue, VALIDATION_ERROR_DATA_NOT_A_NUMBER); /* NOT a number*/
			}
		}
		
		boolean passedValidation = false;
		return new ValidationResults(passedValidation, aValue, VALIDATION_ERROR_VALUE_CLASS_WRONG); //	that's the wrong class type it must be a "String"
	}
	
	
	public boolean isNumeric() {
		return true;
	}
}
