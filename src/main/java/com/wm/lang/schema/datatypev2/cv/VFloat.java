package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;

/**
 * Same structure as VDouble but with float precision. The other value is reparsed as a float, so
 * "0.1" compares equal to a float 0.1 here but not in VDouble.
 */
public class VFloat extends CanonicalValue {
    float _cValue ;

    /** use factory pattern instead of using constractor. */
    public VFloat() {
    }

    /**
     * In case the CanonicalValue's type is float,
     * this method set its canoical representation.
     * @param value the canoical representation.
     */ 
    public void setCanonicalValue(String lexRep)
        throws NSException {
        try {
             // Out-of-range input rounds to an infinity instead of being rejected. For example,
             // "1e40" becomes INF.
             _cValue = strToFloat(lexRep) ;
             return ;
        }
        catch (NumberFormatException e) {
            throw new NSException(DatatypeMessageBundle.class, 
                                  DatatypeMessageBundle.INVALID_VALUE, "");
        }
    }

    /**
     * Tests the equality of this canonical value with the given
     * canonical value which are of the same type.
     * @return true if the two canonical values are of the same type and have the same value, false otherwise.
     * @param The canonical value to compare with.
     */  
    public boolean equals(CanonicalValue cValue) {
        if(cValue == null || cValue.toString() == null) {
            return false ;
        }
        else {
            try {
                float fValue = strToFloat(cValue.toString()) ;
                // NaN is never equal to itself, and 0.0 equals -0.0.
                if(fValue == _cValue){
                	return true ;
                }
            }
            catch(NumberFormatException e) {
            	return false ;
            }
        }
        return false ;
    }  
 
    /**
     * Tests if this canonical value is greater than the given
     * canonical value which are of the same type.
     * @return true if this canonical value is greater than the given canonical value, false otherwise.
     * @param The canonical value to compare with.
     */ 
    public boolean greaterThan(CanonicalValue cValue) {
        if(cValue == null || cValue.toString() == null) {
            return false;
        }
        else {
            try {
				float fValue = strToFloat(cValue.toString()) ;
				// Every ordering test is false when either side is NaN.
				if(_cValue > fValue) {
					return true ;
				}
            }
            catch(NumberFormatException e) {
            	return false ;
            }
        }
		return false ;     
    }

    /**
     * Tests if this canonical value is less than the given
     * canonical value which are of the same type.
     * @return true if this canonical value is smaller than the given canonical value, false otherwise.
     * @param The canonical value to compare with.
     */ 
    public boolean lessThan(CanonicalValue cValue) {
        if(cValue == null || cValue.toString() == null) {
            return false;
        }
        else {
            try {
				float fValue = strToFloat(cValue.toString());
				if(_cValue < fValue) {
					return true ;
				}
            }
            catch(NumberFormatException e) {
            	return false ;
            }
        }
		return false ;     
    }

    /**
     * Tests if this canonical value is greater than, or equal to,
     * the given canonical value which are of the same type.
     * @return true if this canonical value is greater than or equal to the given canonical value, false otherwise.
     * @param The canonical value to compare with.
     */ 
    public boolean greaterThanOrEqualTo(CanonicalValue cValue) {
        if(cValue == null || cValue.toString() == null) {
            return false;
        }
        else {
            try {
				float fValue = strToFloat(cValue.toString());
				if(_cValue >= fValue) {
					return true ;
				}
            }
            catch(NumberFormatException e) {
            	return false ;
            }
		}
		return false ;     
    }

    /**
     * Tests if this canonical value is less than, or equal to,
     * the given canonical value which are of the same type.
     * @return true if this canonical value is smaller than or equal to the given canonical value, false otherwise.
     * @param The canonical value to compare with.
     */ 
    public boolean lessThanOrEqualTo(CanonicalValue cValue) {
        if(cValue == null || cValue.toString() == null) {
            return false;
        }
        else {
            try {
				float fValue = strToFloat(cValue.toString());
				if(_cValue <= fValue) {
					return true ;
				}
            }
            catch(NumberFormatException e) {
            	return false ;
            }
        }
		return false ;     
    }    

    /**
     * Returns the string representation of this canonical value.
     * @return		The string representation of this canonical value.     
     */
    public String toString() {
        // NaN already prints as "NaN"; only the infinities are respelled.
        String cValStr = Float.toString(_cValue) ; // return from java lang
        if (cValStr.equals(JAVA_INFINITE_NUM)) {
            return INFINITE_NUM ;
        }
        else if(cValStr.equals(JAVA_NEG_INF_NUM)) {
            return NEG_INF_NUM ;
        }
   
        return cValStr ;
    }

    /**
     * transfer string to float.
     * @param String float string.
     * @return float float value.
     * @throws NumberFormatException if strings not correct.     
     */
    public float strToFloat(String nuStr) 
		throws NumberFormatException {
        // The match is exact and case-sensitive; other forms go to Float.valueOf.
        if(nuStr.equals(INFINITE_NUM)) {
            return Float.POSITIVE_INFINITY ;
        }
        else if (nuStr.equals(NEG_INF_NUM)) {
            return Float.NEGATIVE_INFINITY ;
        }
		else if (nuStr.equals(NOT_A_NUM)) {
			return Float.NaN ;
		}
        else {
            return Float.valueOf(nuStr).floatValue() ;
        }
    }

    /** 
     * getType of CanonicalValue, it will return the float type code
     * @return int
     * @see com.wm.lang.schema.W3CKeys
     */
    public int getType() { return TYPE_FLOAT ; };
}
