package com.wm.validator;

import com.wm.g11n.text.NumberUtils;
import com.wm.g11n.text.gParseException;

import java.text.ParseException;
import java.util.Locale;

public class ShortValidator extends AbstractValidator {
	
	
	
	
	
	
	
	/**
	 * parseValue method comment.
	 */
	private short parseValue(String aString) throws gParseException {
		
	    // Uses the default locale; null input is passed straight to NumberUtils.
	    Number n = NumberUtils.parse(aString,Locale.getDefault(),NumberUtils.TYPE_SHORT, true);
	    
	    if (n == null) {throw new gParseException(gParseException.NULL_VALUE_ERROR, aString, 0);}
	    // shortValue narrows the parsed Number, so any range limit depends on the parser mode
	    // used.
	    return n.shortValue();
    }
	
	
	/**
	 * Checks that the string can be parsed as a short; a missing value passes.
	 * @return boolean
	 * @param aString java.lang.String
	 */
	public boolean checkMaxValue(String aString) {

		try {
				short d = parseValue(aString);
				return true;
				
		}catch (gParseException pe) { 
			// A missing value (type 8) counts as within range.
			if (pe.getErrorType() == gParseException.NULL_VALUE_ERROR) return true;
			else return false;
		}


}
	
	
	
	/**
	 * Translates the String to an instance of java.lang.Short; the Validator delegates
	 * the value fixing to this method (the returned Number instance is of the correct type defined by a validator)
	 * @return java.lang.Short
	 * @param aString java.lang.String

	 */
	public Object makeActualValidType(String aString) throws ParseException {
		
		// Parse errors propagate to the caller instead of returning null.
		return new Short(parseValue(aString));
		
		
	}
	
	
	/**
	 * validate method comment.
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
		
		
		if (aValue instanceof String) {
			String s = (String)aValue;
			
			try {
	
				short b = parseValue(s);
				boolean passedValidation = true;
				return new ValidationResults(passedValidation, new Short(b));
			}catch (gParseException pe) { 
			
				// A missing value passes as null; other parse errors are reported as not a number.
				if (pe.getErrorType() == gParseException.NULL_VALUE_ERROR) return new ValidationResults(true, null, VALIDATION_ERROR_NONE);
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
