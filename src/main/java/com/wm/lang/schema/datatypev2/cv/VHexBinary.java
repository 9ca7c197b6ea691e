package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;

public class VHexBinary extends CanonicalValue {
    String _value = null;
    static final String[] strPatterns =
        new String[] {
        "([0-9a-fA-F][0-9a-fA-F])*"};
     PlugableRegex _pattern = PlugableRegex.create(PlugableRegex.PERL, strPatterns);

    /** use factory pattern instead of using constractor. */
    public VHexBinary() {
    }

    /**
     * In case the CanonicalValue's type is HexBinary,
     * this method set its canoical representation.
     * @param value the canoical representation.
     */ 
    public void setCanonicalValue(String lexRep) 
        throws NSException {
        // A null input is ignored and leaves any earlier value in place.
        if(lexRep != null) {
            if(!checkPattern(lexRep)) {  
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
		else if(!(_value.equalsIgnoreCase(cValue.toString()))) {
			return false ;
		}
			
		return true ;
	}

    /**
     * Get the length of this canonical value.
     * This mehtod is only vaild for HexBinary Type.
     * @return int length of Binary.
     */    
    public int size() {
        if(_value!= null) {
            // Two hex characters make one byte. For example, "0aFF" gives 2.
            return (_value.length())/2 ;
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
     * Returns false when no regex was built, so every non-null input is rejected.
     */
    public boolean checkPattern(String s) throws NSException {
        if (_pattern != null)
            return _pattern.match(s);
        return false;
    }

    /** 
     * getType of CanonicalValue, it will return the hexBinary type code
     * @return int
     * @see com.wm.lang.schema.W3CKeys
     */
    public int getType() {
        // Must equal this class's index in _valueClassNames.
        return TYPE_HEXBINARY;
    };

}
