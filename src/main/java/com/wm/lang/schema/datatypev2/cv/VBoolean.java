package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;

/**
* <P> Title: VBoolean </P>
* <P> Description: VBoolean is an abstraction of any Boolean Type in W3C.</P>
*/

public class VBoolean extends CanonicalValue {

    /**
     * value - the real value for VBoolean
     */
    String _value = null ;
    /** use factory pattern instead of using constractor. */
    public VBoolean() {
    }

    /**
     * In case the CanonicalValue's type is Boolean,
     * this method set its canoical representation.
     * @param value the canoical representation.
     */ 
    public void setCanonicalValue(String s)
        throws NSException {
        // Throws NullPointerException rather than NSException on null input. Case is ignored, and
        // the input is stored as given, so "TRUE" and "1" stay distinct strings.
        if(s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false") ||
           s.equalsIgnoreCase("0") || s.equalsIgnoreCase("1")) {
            _value = s ;        
        }
        else {
            throw new NSException(DatatypeMessageBundle.class, 
                                  DatatypeMessageBundle.INVALID_VALUE, "");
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
     * getType of CanonicalValue, it will return the boolean type code
     * @return int
     * @see com.wm.lang.schema.W3CKeys
     */
    public int getType() { return TYPE_BOOLEAN ; };

}
