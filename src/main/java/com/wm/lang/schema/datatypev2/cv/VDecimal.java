package com.wm.lang.schema.datatypev2.cv;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.DTUtil;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

import java.math.BigDecimal;

/**
 * Holds an xs:decimal as a BigDecimal, so precision and scale come from the input. For example,
 * "1.50" has scale 2.
 */
public class VDecimal extends CanonicalValue {
    BigDecimal _value = null ;
    
    public static final String CANONICAL_DECIMAL_VALUE = "cDecimalValue" ;

    /** use factory pattern instead of using constractor. */
    public VDecimal() {
    }

    /**
     * In case the CanonicalValue's type is Decimal,
     * this method set its canoical representation.
     * @param value the canoical representation.
     */ 
    public void setCanonicalValue(String lexRep) 
        throws NSException {
        try {
            // Any parse failure, including on null, empty or blank input, becomes INVALID_VALUE.
            _value = new BigDecimal(lexRep) ;
        }
        catch (Exception e) {
            throw new NSException(DatatypeMessageBundle.class, 
                                  DatatypeMessageBundle.INVALID_VALUE, "");
        }
    }    
    
	/**
     * Returns the total digits of this canonical value.
     * This mehtod is only vaild for Decimal Type.
	 * @return int the total digits of numeric value.
     */     
    public int totalDigits() {
        // The null case is left to DTUtil.getDigitCount.
        return DTUtil.getDigitCount(_value);
    }
    	
    /**
     * Returns the scale of this canonical value.
     * This mehtod is only vaild for Decimal Type.
     * @return int the scale of this canonical value.
     */        
    public int fractionDigits() {
        if (_value == null) return -1;
        // The scale keeps trailing zeros: "1.50" gives 2, and "1E3" gives -3.
        return _value.scale();
    }

    /**
     * Tests if this canonical value is greater than the given
     * canonical value which are of the same type.
     * @return true if this canonical value is greater than the given canonical value, false otherwise.
     * @param The canonical value to compare with.
     */ 
    public boolean greaterThan(CanonicalValue cValue) {
        if(cValue == null || _value == null || cValue.toString() == null) {
            return false;
        }
        try {
            // The other value is reparsed from its string form, so any type whose toString is a
            // decimal literal can be compared. Unparsable text gives false, not an exception.
            BigDecimal deValue = new BigDecimal(cValue.toString());
            if (_value.compareTo(deValue) > 0) return true;
        }
        catch(NumberFormatException e) {
            return false;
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
        if(cValue == null || _value == null || cValue.toString() == null) {
            return false;
        }
        try {
            BigDecimal deValue = new BigDecimal(cValue.toString());           
            if (_value.compareTo(deValue) < 0) return true;
        }
        catch(NumberFormatException e) {
            return false;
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
        if(cValue == null || _value == null || cValue.toString() == null) {
            return false;
        }
        try {
            BigDecimal deValue = new BigDecimal(cValue.toString());
            if (_value.compareTo(deValue) >= 0) return true;
        }
        catch(NumberFormatException e) {
            return false;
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
        if(cValue == null || _value == null || cValue.toString() == null) {
            return false;
        }
        try {
            BigDecimal deValue = new BigDecimal(cValue.toString());
            if (_value.compareTo(deValue) <= 0) return true;
        }
        catch(NumberFormatException e) {
            return false;
        }
		return false ;     
    }

    /**
     * Tests the equality of this canonical value with the given
     * canonical value which are of the same type.
     * @return true if the two canonical values are of the same type and have the same value, false otherwise.
     * @param The canonical value to compare with.
     */  
    public boolean equals(CanonicalValue cValue) {
        if (cValue == null || _value == null || cValue.toString() == null) {
            return false ;
        }
        try {
            BigDecimal deValue = new BigDecimal(cValue.toString());            
            // compareTo ignores scale, so "1.0" equals "1.00". BigDecimal.equals would not treat
            // them as equal.
            if (_value.compareTo(deValue) == 0) return true;
        }
        catch(NumberFormatException e) {
            return false;
        }
        return false ;
    }

    /** 
     * getType of CanonicalValue, it will return the decimal type code
     * @return int
     * @see com.wm.lang.schema.W3CKeys
     */
    public int getType() { return TYPE_DECIMAL ; };

    /**
     * Returns the string representation of this canonical value.
     * @return		The string representation of this canonical value.     
     */
    public String toString() {
        if(_value == null) return null ;
        return _value.toString() ;
    }

    /**
     * Get the int value of this canonical value.
     * This mehtod is only work for Decimal Type.
     * @return int integer value
     */
    public int getIntValue() {
        if(_value == null) return -1 ;
        // intValue truncates the fraction and keeps only the low 32 bits, so large values wrap
        // around.
        return _value.intValue() ;
    }
    
    public void setValues(Values value) {
        // If the key is missing, the current value is kept. If the text is unparsable, the value
        // is cleared to null.
        String temp = value.getString(CANONICAL_DECIMAL_VALUE) ;
        if(temp != null) {
            try {
                _value = new BigDecimal(temp) ;
            }
            catch (NumberFormatException e) {
                _value = null ;
            }
        }
    }

    public Values getValues() {
        Object[][] o = {
            {CANONICAL_DECIMAL_VALUE, (_value != null ? _value.toString() : null)}
        };
        return new Values(o) ;
    }

    public void setFromData(IData value) {
        IDataCursor ic = value.getCursor() ;
        String temp = (String)IDataUtil.get(ic, CANONICAL_DECIMAL_VALUE) ;
        // The cursor is released before parsing so that it is freed even if parsing fails.
        ic.destroy() ;
        if(temp != null) {
            try {
                _value = new BigDecimal(temp) ;
            }
            catch (NumberFormatException e) {
                _value = null ;
            }
        }
    }
    
    /**
     * Shares the key and null handling with getValues, so setFromData can read back what this
     * produces.
     */
    public IData getAsData() {
        Object[][] o = {{CANONICAL_DECIMAL_VALUE, (_value != null ? _value.toString() : null)}} ;
        return IDataFactory.create(o ) ;
    }

    public static void main(String[] args) {
        VDecimal vd = new VDecimal();
        try {
            vd.setCanonicalValue(" ");
            vd.setCanonicalValue("");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
