package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;

/**
 * A primitive field starts at 0.0, so an instance that was never set acts as zero in every
 * comparison.
 */
public class VDouble extends CanonicalValue {
    double _cValue ;

    /** use factory pattern instead of using constractor. */
    public VDouble() {
    }

    /**
     * In case the CanonicalValue's type is double,
     * this method set its canoical representation.
     * @param value the canoical representation.
     */ 
    public void setCanonicalValue(String lexRep)
        throws NSException {
        try {
             // Input must use the exact spellings INF, -INF and NaN; anything else goes to
             // Double.valueOf, which also accepts Java forms such as "Infinity" and a trailing
             // 'd'.
             _cValue = strToDouble(lexRep) ;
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
                double fValue = strToDouble(cValue.toString()) ;
                // Primitive comparison means a NaN value never equals anything, itself included,
                // and 0.0 equals -0.0.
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
				double fValue = strToDouble(cValue.toString()) ;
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
				double fValue = strToDouble(cValue.toString());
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
				double fValue = strToDouble(cValue.toString());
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
				double fValue = strToDouble(cValue.toString());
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
        // NaN already prints as "NaN", so only the infinities need mapping to the schema
        // spellings.
        String cValStr = Double.toString(_cValue) ; // return from java lang
        if (cValStr.equals(JAVA_INFINITE_NUM)) {
            return INFINITE_NUM ;
        }
        else if(cValStr.equals(JAVA_NEG_INF_NUM)) {
            return NEG_INF_NUM ;
        }
   
        return cValStr ;
    }
    

    /**
     * transfer string to double.
     * @param String double string.
     * @return double double value.
     * @throws NumberFormatException if strings not correct.     
     */
    public double strToDouble(String nuStr) throws NumberFormatException {
        if(nuStr.equals(INFINITE_NUM)) {
            return Double.POSITIVE_INFINITY ;
        }
        else if (nuStr.equals(NEG_INF_NUM)) {
            return Double.NEGATIVE_INFINITY ;
        }
		else if (nuStr.equals(NOT_A_NUM)) {
			return Double.NaN ;
		}
        else {
            return Double.valueOf(nuStr).doubleValue() ;
        }
    }

    /** 
     * getType of CanonicalValue, it will return the double type code
     * @return int
     * @see com.wm.lang.schema.W3CKeys
     */
    public int getType() { return TYPE_DOUBLE ; };

}
