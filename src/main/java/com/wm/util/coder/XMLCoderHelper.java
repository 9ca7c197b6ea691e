package com.wm.util.coder;

/**
 * Helper utility class for conversions of base XML like strings
 */
public class XMLCoderHelper {

  protected static int ENCODED_CHARS_LIST_COUNT = 4;
  protected static int MAX_ESCAPE_ENCODE_LEN = 10;

  // List of characters and associated encoding strings; a character is
  // encoded by its first entry, "quote" is only decoded (older encoders wrote it)
  protected static String encodeChars[][] = {   { "\"", "quot"}, 
                                                { ">" , "gt"} , 
                                                { "<" , "lt"} ,
                                                { "\"", "quote"} };
    
	
	/**
	 * Encode a string. This encodes specific characters < >" to equivalent entity 
	 * strings.
	 * 
	 * @param inStr encodes this string
	 * @return returns the encoded character sequence
	 */
	public static String encodeString(String inStr)
	{
		if (inStr == null)
			return inStr;
		
		StringBuffer buf = new StringBuffer();
		
		try
		{
			buf = new StringBuffer(inStr.length());
			
			// Look for chars which need encoding
			for (int i=0; i < inStr.length();)
			{
				int strChar = inStr.charAt(i);	// Next char
				
				boolean bReplace = false;
				String encodeReplaceStr = null;
				
				// Search list of special characters which need encoding
				for (int j=0; j < ENCODED_CHARS_LIST_COUNT && !bReplace; j++)
				{
          int encodeChar = encodeChars[j][0].charAt(0);
					
					// Is this one of the special characters to encode?
					if (strChar == encodeChar) 
					{
						bReplace = true;
						encodeReplaceStr = encodeChars[j][1];
					}
				}
				
				if (bReplace)	// Replace this character
				{
					buf.append("&");
					buf.append(encodeReplaceStr);
					buf.append(";");
				}
				else	// Just copy
				{
					buf.append(inStr.charAt(i));
				}
				
				i++;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return inStr;
		}
		
		return (buf.toString());
	}
	
	
	/**
	 * Decode an escaped string. This looks for the gt, lt, quot and quote entity
	 * strings and replaces them with the normals.
	 * This decoding is fault tolerant of the &xx sequence.
	 * 
	 * @param inStr decodes this string
	 * @return returns the decoded string
	 */
	public static String decodeString(String inStr)
	{
		if (inStr == null)
			return inStr;
		
		if (inStr.indexOf("&") < 0)
			return inStr;
		
		StringBuffer buf = new StringBuffer(inStr);
		
		try
		{
			int pos = -1;	// Where & sign is
			while ((pos = bufferIndexOf(buf, '&', pos + 1)) >= 0)
			{
				// look for end of string
				int epos = bufferIndexOf(buf, ';', pos + 1);
				if (epos < 0 || epos > pos + MAX_ESCAPE_ENCODE_LEN)
				{
					continue;		// Sanity check
				}
				
				String extractedStr = buf.substring(pos+1, epos);	// Extract escape string (without the &;)
				
				// Is a valid escape string?
				boolean bFound = false;
				for (int i=0; i < ENCODED_CHARS_LIST_COUNT && !bFound; i++)
        {
  				if (extractedStr.equalsIgnoreCase(encodeChars[i][1])) 
  				{
  					String replaceStr = buf.substring(pos, epos+1);
  					buf.replace(pos, epos+1, encodeChars[i][0]);
  					bFound = true;
  				}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return inStr;
		}
		
		return(buf.toString());
	}
	
	/**
	 * Find a match in the buffer for the given char. This only works
	 * for char typed values (string buffers can be unicode).
	 * 
	 * @param stringBuff StringBuffer to search in
	 * @param matchChar char to search for
	 * @param startPos starting position to search from
	 * @return if found, returns the position of the char or -1 if not found.
	 */
	public static int bufferIndexOf(StringBuffer stringBuff, int matchChar, int startPos)
	{
		for (int i=startPos; i < stringBuff.length(); i++)
		{
			char bufChar = stringBuff.charAt(i);
			if (bufChar == matchChar)
				return(i);
		}
		
		return(-1);	// Not found
	}
	
	
	/**
	 * Unit tests
	 */
	public static void main(String[] args)
	{
		String testString = "Quote\"Greater>Than\"Less<Than";
		System.out.println("testString=" + testString);
		
		String encStr = XMLCoderHelper.encodeString(testString);
		System.out.println("encStr=" + encStr);
		
		String decStr = XMLCoderHelper.decodeString(encStr);
		
		System.out.println("decStr=" + decStr);
	}
	
}
