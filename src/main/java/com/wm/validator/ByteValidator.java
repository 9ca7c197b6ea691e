package com.wm.validator;

import java.text.ParseException;
import java.util.Locale;

/**
 * Parses byte text with optional radix prefixes; plain digits are read as decimal.
 */
public class ByteValidator extends AbstractValidator {
	
	
	private static final int HEX = 1;
	private static final int OCTAL = 2;
	private static final int DECIMAL = 3;
	
	public ByteValidator() {
		this( Locale.getDefault());
	}
	
	public ByteValidator(Locale aLocale ) {
	}
	
	/**
	 * Parses the string to a byte value, honouring a leading or trailing minus sign
	 * and the radix specifiers 0x, /x, \x, /o and \o.
	 */
	private byte parseValue(String aString) throws ParseException {
		
		// Only a minus at the very start or the very end counts as a sign; a minus elsewhere
		// leaves the sign at 1 and is passed on to the integer parse.
		int sign = 0;
		
		try {
		
			// See if there is a negative sign on this
			int pos = aString.indexOf('-');
			
			if (pos == 0) {
				sign = -1;
				aString = aString.substring(1);
			}else if (	pos > 0 && pos == aString.length() - 1) {
				aString = aString.substring(0, aString.length() - 1);
				sign = -1;
			}else{
				sign = 1;
			}
			
			
			Integer b;
			//	check for radix ... if it is, just parse it and leave
			if ((aString.indexOf('0') == 0) && (aString.indexOf('x') == 1)) {
				
				// "0x1F" drops the prefix and parses "1F" in base 16, giving 31.
				b = Integer.valueOf(aString.substring(2), 16);
				
			/* check for a slash or backslash for radix spec */
			} else if ((aString.indexOf('/') == 0) || (aString.indexOf('\\') == 0)) {
				if (aString.indexOf('x') == 1 ) {
					b = Integer.valueOf(aString.substring(2), 16);
				} else if (aString.indexOf('o') == 1) {
					b = Integer.valueOf(aString.substring(2), 8);
				} else b = Integer.valueOf(aString.substring(1));
					
				
				
			} else /* no radix specifier: parsed as decimal */ 
				b = Integer.valueOf(aString);
				
			
			int bv = b.intValue();
			// The sign is applied after parsing, so "-0x80" becomes -128 and is still inside the
			// byte range.
			bv = bv * sign;
			
			/* need to check that the thing is by definition in a byte range */
			if ((bv < -128)||(bv >= 128)) {
				throw new ParseException(aString, DECIMAL);
			}
			
			return (byte)bv;
				
		} catch (NumberFormatException  nfe ){
			// Malformed digits and out-of-range values both end up as a ParseException, so callers
			// cannot tell them apart.
			throw new ParseException(aString, OCTAL);}
	}
	
	/**
	* Will determine if the string can be converted to a value with no range overflow; no other 'pricing' is done !!
	 * @return boolean true/false
	 * @param aString java.lang.String
	 */
	public boolean checkMaxValue(String aString) {
		try {
			byte b = parseValue(aString);
			return true;
		}catch (ParseException pe) { return false; }
	}
	
	
	public Object makeActualValidType(String aString) throws ParseException{
	
		try {		
			Byte b;
			// Empty or null text gives a null Byte instead of an exception.
			if ((aString == null) || (aString.length() == 0)) {
				b = null;
			}else{	
	
				byte theNumberRequested = parseValue(aString);
				b  = new Byte(theNumberRequested);
			}
			return b;
		}catch (ParseException pe) {
			throw new ParseException(aString, OCTAL);
		}
	}
	
	
	/**
	 * validate method comment.
	 * @return com.wm.validator.ValidationResults
	 * @param aValidatable com.wm.validator.Validatable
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
		boolean passedValidation = false;
		
		if (aValue == null) {
			// A null value passes with a null result.
			return new ValidationResults(true, null, VALIDATION_ERROR_NONE);
		}

		if (aValue instanceof String) {
			String s = (String)aValue;
			if (s.length() == 0) {
				return new ValidationResults(true, null);
			}
			
			try {
				byte b = parseValue(s);
				passedValidation = true;
				return new ValidationResults(passedValidation, new Byte(b));
			}catch (ParseException pe) {
				return new ValidationResults(false, aValue, VALIDATION_ERROR_DATA_NOT_A_NUMBER); 
			}
		}
		
		passedValidation = false;
		// Byte objects are not accepted; only String input is parsed.
		return new ValidationResults(passedValidation, aValue, VALIDATION_ERROR_VALUE_CLASS_WRONG); //	that's the wrong class type it must be a "String"
	}
	
	
	public boolean isNumeric() {
		return true;
	}
}
