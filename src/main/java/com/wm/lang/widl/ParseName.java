/*
 * Checks and splits names of the form prefix:local. The two character tests define a simplified
 * name rule and isValidName applies them to a whole string. getPrefix, getLocalName and
 * isValidLongName trim the input, split it at the first colon and validate each side, accepting
 * '*' as a wildcard part.
 */
package com.wm.lang.widl;

import com.wm.util.Name;

public class ParseName {

    public static boolean isXmlNameStartChar(int ch)
    {
        return 
          Character.isLetter((char)ch) || ch == '_';
    }

    public static boolean isXmlNameChar(int ch)
    {
        return
            Character.isLetterOrDigit((char)ch) ||
            ch == '.' || ch == '-' || ch == '_';
    }
    
    /**
     * Requires a non-empty string, because an empty name makes charAt(0) throw
     * StringIndexOutOfBoundsException. A colon anywhere fails the check, so 'a:b' is not valid
     * here.
     */
    public static boolean isValidName(String name)
    {
        if (!isXmlNameStartChar(name.charAt(0)))
            return false;
            
        int ch;
        int iLen = name.length();

        for (int iCtr= 1; iCtr < iLen; iCtr++)
        {
            ch =  name.charAt(iCtr);
            if ( !isXmlNameChar(ch))
                return false;
        }
        return true;
        
    }

    /*
     get Prefix part of the name, if "prefix:mine" return "prefix"
    */
    public static Name getPrefix(String name) throws WattReferenceException
    {
        name = name.trim();
        int prefixIndex = name.indexOf(':');//if you have a prefix

        // A colon at index 0 is not treated as a separator, so ':x' yields null, as does a name
        // with no colon. From 'a:b:c' the prefix is 'a'.
        if( prefixIndex > 0 )
        {
            String prefix = name.substring(0,prefixIndex);

	        if(  !prefix.equals("*") && !isValidName(prefix))
	            throw new WattReferenceException("incorrect prefix name '" + name + "'");
            return Name.create(prefix);
        }
        return null;
	}

    /*
	   Return the local part of the name
	   i.e. if string is "prefix:mine" we'll return "mine"
    */
    public static Name getLocalName(String name) throws WattReferenceException
    {
        name = name.trim();
        int prefixIndex = name.indexOf(':');//if you have a prefix
        if( prefixIndex > 0 )
        {
            // 'ns:' has nothing after the colon and throws. From 'a:b:c' the local part 'b:c'
            // fails isValidName and throws.
            if(name.length() > prefixIndex+1)
            {	
                name = name.substring(prefixIndex+1);
                if(  !name.equals("*") &&  !isValidName(name))
                    throw new WattReferenceException("incorrect element name '" + name + "'");
                return Name.create(name);
            }
            else
            {
                throw new WattReferenceException("incorrect element name '"+name+"'");
            }
        }
        else
        {
            // Names with no colon, or with a leading one such as ':x', go to Name.create as they
            // are, without validation.
            return Name.create(name);
        }
	}




   //test routine for name which could contain prefix1:name
   public static boolean isValidLongName(String name) throws WattReferenceException
   {
       if( name == null)
           return false;
           
       name = name.trim();
       int prefixIndex = name.indexOf(':');//if you have a prefix
       if( prefixIndex>0)
       {
           String prefix = name.substring(0,prefixIndex);
           if( !prefix.equals("*") && !isValidName(prefix))
               return false;
       }
       // With no colon prefixIndex is -1, so the whole name is checked. An empty string or a name
       // ending in a colon such as 'ns:' skips this check and is reported valid.
       if (name.length() > prefixIndex+1)
       {
        name = name.substring(prefixIndex+1);
        if( !name.equals("*") && !isValidName(name))
            return false;
       }
       return true;               

   }



}
