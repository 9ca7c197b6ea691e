package com.wm.validator;

import java.text.ParseException;

/**
* A common superClass to most numeric validators
 */

public abstract class NumericStringValidator extends StringValidator{
	
	
	public boolean isNumeric() {
		return true;
	}



	/**
	 * Will determine if the string can be converted to a value with no range overflow; no other 'pricing' is done
	 * @return boolean true/false
	 * @param aString java.lang.String
	 */
	public abstract boolean checkMaxValue(String aString);
	
	/**
	 * Translates the String to an instance of java.lang.Number; the Validator delegates
	 * the value fixing to this method (the returned Number instance is of the correct type defined by a validator)
	 * @return java.lang.Number - null if the String can't be parsed or if the number is zero length.
	 * @param aString java.lang.String
	 */
	public abstract Object  makeActualValidType(String aString) throws ParseException;
	
	

	
	/**
	 * The basic validate method for this class adds a range check to its super (string) class.
	 * @return com.wm.validator.ValidationResults
	 * @param aValidatableString java.lang.String
	 */
	public ValidationResults validateString(String aValidatableString)
	{
		
		// Null or empty text passes with a null value before any parsing is done.
		if (( aValidatableString == null) || (aValidatableString.length() == 0))
		{
			return new ValidationResults(true, null, VALIDATION_ERROR_NONE);
		}
		
		
		boolean passedValidation = false;

		try{
			// The inherited parse call is only a format check; its result is discarded.
			parse(aValidatableString);
		
		}catch(ParseException pe) {
			passedValidation = false;
			return new ValidationResults(passedValidation, aValidatableString, VALIDATION_ERROR_DATA_NOT_A_NUMBER); /* NOT a number*/
		}
		
		
		/* if we reach this point its a string that's not null and might be a number! */
		if (!checkMaxValue(aValidatableString) ) {
			passedValidation = false;
			return new ValidationResults(passedValidation, aValidatableString, VALIDATION_ERROR_DATA_OVER_MAX_VALUE); /* over range integers*/
		}
		
		
		/* now actually parse the string creating an object type the validator deems to be correct */
		try {
			// A ParseException here is reported as the wrong type, not as not a number.
			Object theNumber = makeActualValidType(aValidatableString);
			passedValidation = true;
			return new ValidationResults(passedValidation, theNumber, VALIDATION_ERROR_NONE);
			
			}catch(ParseException pe) {
				passedValidation = false;
				return new ValidationResults(passedValidation, aValidatableString, VALIDATION_ERROR_DATA_NOT_CORRECT_TYPE);
				}
		
		
	
	}
	
	
	
	
}
