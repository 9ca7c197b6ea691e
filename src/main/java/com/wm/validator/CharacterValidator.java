package com.wm.validator;

import com.wm.g11n.util.RangedNormalizer;
import com.wm.g11n.util.encodingUtils;

import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * Accepts a single character, or a two-char surrogate pair of which only the high surrogate is
 * returned.
 */
public class CharacterValidator extends StringValidator  {
	
		
	/**
	 * convert from any encoding to ascii
	 * @return java.lang.String
	 * @param input java.lang.String
	 */
	public static String native2ascii(String input) {
		return encodingUtils.native2ascii(input);
	}
	
	
	/**
	 * converts an ascii string back to native and normalizes it
	 * @return java.lang.String
	 * @param input java.lang.String
	 * @exception java.io.IOException The exception description.
	 */
	public static String ascii2native(String input) throws java.io.IOException {
		input = encodingUtils.ascii2native(input);
		
		// COMPOSED (1) is passed to the normalizer unchanged; if normalization throws, the decoded text
		// is returned without normalizing.
		RangedNormalizer rn = new RangedNormalizer();
		rn.setMode(RangedNormalizer.COMPOSED);
		String tmp;
		try{
			tmp = rn.normalize(input);
		}catch (Exception e) {tmp = input;}
		
		return tmp;
	}
	
	/* the strings might be surrogate pairs */
	private boolean validSurrogateString(String aString) {
		int x,y;
		
		if (aString == null) return true;
		
		// Strings shorter than two chars pass here; the caller handles those before calling this.
		if (aString.length() < 2) return true;
		
		if (aString.length() > 2) return false;
		
		/* if it is two chars long and it is a surrogate pair the characters will be in certain ranges :
			the first character D800 - DBFF
			the second character DC00 - DFFF		*/
			
		x = aString.charAt(0);
		y = aString.charAt(1);
		
		// High surrogate must be D800-DBFF and low surrogate DC00-DFFF; for example D83D followed
		// by DE00 passes.
		if  ((x >= 0xd800) && (x < 0xDC00) &&
			 (y >= 0xdc00) && (y < 0xe000))	{
			 
			 return true;
		}else return false; 
		
		
		
	}
	
	/**
	 * validateString method comment.
	 */
	public ValidationResults validateString(String aValidatableString) {
		boolean passedValidation = false;
		
		// Decoding runs before the empty check, so a string that decodes to empty also passes as
		// null.
		try{	aValidatableString = ascii2native(aValidatableString);
		}catch (IOException ioe) {return new ValidationResults(false, aValidatableString, VALIDATION_ERROR_ILLEGAL_CHARACTER_SEQUENCE); }
		
	
		if ((aValidatableString == null) || (aValidatableString.length() == 0)) {
			return new ValidationResults(true, null, VALIDATION_ERROR_NONE);
		}		
		 
		 
		 
		if (aValidatableString.length() == 1) {
		
			StringCharacterIterator sci = new StringCharacterIterator(aValidatableString);
			char first = sci.first();
			Character aCharacter ;
			if (first != CharacterIterator.DONE) aCharacter = new Character(first);
			else aCharacter = null;
			
			
			
			return new ValidationResults(true, aCharacter);
		}
		
		else if (validSurrogateString(aValidatableString)) {
			StringCharacterIterator sci = new StringCharacterIterator(aValidatableString);
			char first = sci.first();
			Character aCharacter ;
			// Only the first char (the high surrogate) is kept, so the returned Character does not
			// hold the full code point.
			if (first != CharacterIterator.DONE) aCharacter = new Character(first);
			else aCharacter = null;
			
			
			
			return new ValidationResults(true, aCharacter);
		}
		/* wrong type issue - must be a character or a single character string */
		else return new ValidationResults(false, aValidatableString, VALIDATION_ERROR_DATA_NOT_CORRECT_TYPE);
		
		
	}

	/**
	 * validate method comment.
	 * @return com.wm.validator.ValidationResults
	 * @param aValue java.lang.Object
	 */
	public ValidationResults validate(Object aValue) {
		
		if (aValue instanceof String) {
			return validateString((String)aValue);
		}else {
			if (aValue instanceof Character) {
				// A Character value is passed through unchanged, without any surrogate check.
				return new ValidationResults(true, aValue);
			}
		}
		
		boolean passedValidation = false;

		return new ValidationResults(passedValidation, aValue, VALIDATION_ERROR_VALUE_CLASS_WRONG); //	that's the wrong class type it must be a "String"
	}
	
	
	
	
}
