package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.DTUtil;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;

/**
 * Holds a base64Binary value as the raw lexical string, whitespace included; it is validated but
 * never decoded.
 */
public class VBase64Binary extends CanonicalValue {
    String _value = null ;
    static final String[] strPatterns =
        new String[] {
            "[0-9a-zA-Z+/\\s]*(\\s)?=?(\\s)?=?(\\s)?"} ;
    /**
     * Built once per instance.
     */
    PlugableRegex _pattern = PlugableRegex.create(PlugableRegex.PERL, strPatterns) ;

    /** use factory pattern instead of using constractor. */
    public VBase64Binary() {
    }
    
    /**
     * In case the CanonicalValue's type is Base64Binary,
     * this method set its canoical representation.
     * @param value the canoical representation.
     */ 
    
    public void setCanonicalValue(String lexRep) throws NSException {
        // A null input leaves _value unchanged and throws nothing.
        if(lexRep != null) {
            String s = DTUtil.squeeze(lexRep);
            // The pattern is checked on the raw input, but the length-of-4 rule applies only after
            // squeezing. For example, "ab    == " squeezes to "ab==", which has length 4.
            if(!checkPattern(lexRep) || s.length() % 4!=0) { 
                throw new NSException(DatatypeMessageBundle.class, 
                                      DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG, "");
            }        
            _value = lexRep ;
        }
    }

    /**
     * Tests the equality of this canonical value with the given
     * canonical value which are of the same type.
     * @return true if the two canonical values are of the same type and have the same value, false otherwise.
     * @param The canonical value to compare with.
     */  
    public boolean equals(CanonicalValue cValue) {
        if(cValue == null || _value == null) {
            return false ;
        } 
        else if(!(_value.equals(cValue.toString()))) {
        	return false ;
        }
        return true ;
    }

    /**
     * Get the decoded length of this canonical value.
     * @return int number of bytes.
     */
    
    public int size() {
        if(_value!= null) {
            // Turning padding into spaces lets squeeze drop it, so only data characters are
            // counted. For example, "ab==" leaves 2 characters, and 2*3/4 = 1 byte.
            String s  = _value.replace('=', ' ') ;
            s = DTUtil.squeeze(s);
            // Integer division gives floor(chars*3/4), which equals the decoded byte count for
            // correctly padded input.
            return s.length() * 3 / 4; 
        }
        return -1 ;
    }
  
    /**
     * Returns the string representation of this canonical value.
     * @return		The string representation of this canonical value.     
     */
    
    public String toString() {
        return _value ;
    }    

    /**
     * Returns false when no regex was built, so setCanonicalValue rejects every non-null input.
     */
    public boolean checkPattern(String s) throws NSException  {
        if (_pattern != null)
            return _pattern.match(s);
        return false;
    }
    
    /** 
     * getType of CanonicalValue, it will return the base64Binary type code
     * @return int
     * @see com.wm.lang.schema.W3CKeys
     */
    public int getType() { return TYPE_BASE64BINARY ; };

    public static void main(String[] args) {
        try {
            VBase64Binary vb = new VBase64Binary();
            vb.setCanonicalValue("ab    == ");
            System.out.println(vb.size());
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
