package com.wm.validator;

import com.wm.g11n.text.NumberUtils;
import com.wm.g11n.text.gParseException;

import java.text.ParseException;
import java.util.Locale;

public class DoubleValidator extends AbstractValidator {
	
	
	/**
	 * parseValue method comment.
	 */
	public double parseValue(String aString) throws gParseException{
		
		if (aString == null) {
			// Error type 8 marks a missing value; callers treat it as a pass with a null result.
			throw new gParseException(gParseException.NULL_VALUE_ERROR, aString, 0);
		}
		Number n = null;
		try {
			// Parses with the default locale; the parser's mutable input is not exposed because
			// errors are rethrown with the original string.
			n = NumberUtils.parse(aString, Locale.getDefault(),	null, null, NumberUtils.TYPE_DOUBLE, false);
			if (n == null) {
			throw new gParseException(gParseException.NULL_VALUE_ERROR, aString, 0	);
			}
			return n.doubleValue();
		} catch (gParseException gPE) { 
			/* We catch this exception and throw a new one with the original inputString
			*  rather than the accumulated mutable String 
			*/
			throw new gParseException(gPE.getErrorType(), aString, gPE.getErrorOffset());
		}         
	}
	
	
	/**
	 * Checks that the string can be parsed as a double; null or empty strings pass.
	 * @return boolean
	 * @param aString java.lang.String
	 */
	public boolean checkMaxValue(String aString) {
	
		if (( aString != null) && (aString.length() != 0)) {
			try {
				double d = parseValue(aString);
				return true;
				
			}catch (gParseException pe) { 
			/* a missing value is not treated as an error */
			 if (pe.getErrorType() == gParseException.NULL_VALUE_ERROR) return true;
			 else return false;
			}
		}
	
		return true;
	}
	
	
	
	
	/**
	 * Translates the String to an instance of java.lang.Double; the Validator delegates
	 * the value fixing to this method (the returned Number instance is of the correct type defined by a validator)
	  * @return java.lang.Double - null if the String can't be parsed.
	 * @param aString java.lang.String
	 */
	public Object makeActualValidType(String aString) throws ParseException {
		
		try {
			// Any parse failure, null input included, returns null rather than throwing.
			return new Double(parseValue(aString));
		}catch (gParseException pe) { return null; }
		
	}
	
	
	/**
	 * validate method comment. <br>
	 * The aValidatable may return a String value or it may return an object
	 * value. The value may be null.
	 */
	public ValidationResults validate(Validatable aValidatable) {
	
		return validate(aValidatable.getValueToValidate());
		
	}
	
	
	
	/**
	 * validate method comment.
	 * @return com.wm.validator.ValidationResults
	 * @param aValue java.lang.Object
	 */
	public ValidationResults validate(Object aValue) {
		
		
		
		// A null value passes with a null result, matching how type 8 errors are handled below.
		if (aValue == null) return new ValidationResults(true, null);
		
		
		if (aValue instanceof String) {
			String s = (String)aValue;
			
			try {
		
				double b = parseValue(s);
				return new ValidationResults(true, new Double(b));
			}catch (gParseException pe) {
			
				// Unlike FloatValidator, an empty string reaches the parser here and passes only
				// if the parser reports type 8.
				if (pe.getErrorType() == gParseException.NULL_VALUE_ERROR) return new ValidationResults(true, null);
			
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
