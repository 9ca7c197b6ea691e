package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;

/**
* <P> Title: VAnyUri </P>
* <P> Description: VAnyUri is an abstraction of any Uri Type in W3C.</P>
*/

public class VAnyUri extends CanonicalValue {

    /**
     * value - the real value for VAnyUri
     */
    String _value = null ;
        
    /** use factory pattern instead of using constractor. */
    public VAnyUri() {
    }
    
    /**
     * In case the CanonicalValue's type is AnyURI,
     * this method set its canoical representation.
     * @param value the canoical representation.
     */ 
    public void setCanonicalValue(String lexRep) 
        throws NSException {
        // Stored unvalidated, so null and empty strings are both accepted.
        _value = lexRep ;
    }

    /**
     * Tests the equality of this canonical value with the given
     * canonical value which are of the same type.
     * @return true if the two canonical values are of the same type and have the same value, false otherwise.
     * @param The canonical value to compare with.
     */  
    public boolean equals(CanonicalValue cValue) {
        // An instance whose value was never set never equals anything, not even another unset
        // instance.
        if (cValue == null || _value == null) {
            return false ;
        } 
        else if(!(_value.equals(cValue.toString()))) {
        	return false ;
        }
        
        return true ;
    }

    /**
     * Get the length of this canonical value.
     * This mehtod is only vaild for String Type.
     * @return int length of String.
     */
    public int size() {
        // The length is counted in UTF-16 chars, not code points.
        if(_value != null) {
            return _value.length() ;
        }
        else {
            return -1 ;
        }
    }
  
    /**
     * Returns the string representation of this canonical value.
     * @return		The string representation of this canonical value.     
     */
    public String toString() {
        return _value ;
    }    

    /** 
     * getType of VAnyUri, it will return the anyURI type code
     * @return int
     * @see com.wm.lang.schema.W3CKeys
     */
    public int getType() { 
        // Must equal this class's index in _valueClassNames.
        return TYPE_ANYURI; 
    }

}
