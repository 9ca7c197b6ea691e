package com.wm.validator;

import com.wm.g11n.util.encodingUtils;

import java.io.IOException;

/**
 * StringValidator accepts any String value after converting it from ascii to native.
 */



public class StringValidator extends AbstractValidator {
		



	/**
	 * convert an ascii string back to native
	 * @return java.lang.String
	 * @param input java.lang.String
	 */
	
	public static String ascii2native(String input) throws java.io.IOException {
		// The decoding is delegated to encodingUtils; an IOException means the input holds a
		// sequence that cannot be decoded.
		return encodingUtils.ascii2native(input);
			
	}
	
	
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
			//anything for the string, we just return it back
			//after character conversion.
			try {
				String aString = ascii2native((String)aValue);
				// An empty string passes as an empty string, not as null.
				return new ValidationResults(true, aString, VALIDATION_ERROR_NONE);
			}catch (IOException ioe) {
				boolean passedValidation = false;
				return new ValidationResults(passedValidation, aValue, VALIDATION_ERROR_ILLEGAL_CHARACTER_SEQUENCE);
			}
		}

		boolean passedValidation = false;
		return new ValidationResults(passedValidation, aValue, VALIDATION_ERROR_VALUE_CLASS_WRONG); //	that's the wrong class type it must be a "String"
	
	}

	
	
	
	
	/**
	 * @return com.wm.validator.ValidationResults
	 * @param aValidatableString java.lang.String
	 */
	
	public ValidationResults validateString(String aValidatableString) {
		boolean passedValidation = false;
		Object resultsValue = aValidatableString  ;
		// Routes through validate so that subclasses overriding validate also change this path.
		return validate(resultsValue);
		
	}
	
	
	
}
