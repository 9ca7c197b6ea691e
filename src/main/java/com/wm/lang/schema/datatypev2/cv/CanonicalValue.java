package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

/**
 * <P> Title: CanonicalValue </P>
 * <p> Description: CanonicalValue is an abstraction of Canonical Value. </p>
 */

public abstract class CanonicalValue implements W3CKeys, Datatype2Keys {
    // indexed by the type code each implementation returns from getType()
    private static String[] _valueClassNames = {
        "com.wm.lang.schema.datatypev2.cv.VString",
        "com.wm.lang.schema.datatypev2.cv.VBoolean",
        "com.wm.lang.schema.datatypev2.cv.VFloat",
        "com.wm.lang.schema.datatypev2.cv.VDouble",
        "com.wm.lang.schema.datatypev2.cv.VDecimal",
        "com.wm.lang.schema.datatypev2.cv.gc.VDuration",
        "com.wm.lang.schema.datatypev2.cv.gc.VDateTime",
        "com.wm.lang.schema.datatypev2.cv.gc.VTime",
        "com.wm.lang.schema.datatypev2.cv.gc.VDate",
        "com.wm.lang.schema.datatypev2.cv.gc.VgYearMonth",
        "com.wm.lang.schema.datatypev2.cv.gc.VgYear",
        "com.wm.lang.schema.datatypev2.cv.gc.VgMonthDay",
        "com.wm.lang.schema.datatypev2.cv.gc.VgDay",
        "com.wm.lang.schema.datatypev2.cv.gc.VgMonth",
        "com.wm.lang.schema.datatypev2.cv.VHexBinary",
        "com.wm.lang.schema.datatypev2.cv.VBase64Binary",
        "com.wm.lang.schema.datatypev2.cv.VAnyUri",
        "com.wm.lang.schema.datatypev2.cv.VQName",
        "com.wm.lang.schema.datatypev2.cv.VNotation"
	} ;

    /**
     * Lexical forms of the special values; strToDouble and strToFloat map them to their Java
     * counterparts, and toString maps the Java infinity spellings back to these.
     */
    public static final String INFINITE_NUM = "INF" ; 
    
    public static final String NEG_INF_NUM = "-INF" ; 
    
    public static final String NOT_A_NUM = "NaN" ;

    /**
     * Spellings that Double.toString and Float.toString produce for infinities, compared against
     * in toString so they can be replaced by INF and -INF.
     */
    public static final String JAVA_INFINITE_NUM = "Infinity" ; 
    
    public static final String JAVA_NEG_INF_NUM = "-Infinity" ; 
    
    /** use factory pattern instead of using constractor. */
    public CanonicalValue() {
    }

    /**
     * create corresponding CanonicalValue class by value type and lexicol rep.
     * @return CanonicalValue
     * @param int - value type
     * @param String  - lexicol Representation used to set value of CanonicalValue
     */
    public static CanonicalValue createCanonicalValue(int pType, String lexRep) 
        throws NSException
    {
        // Stays null only until reflection creates the instance; every path either returns a value
        // or throws NSException.
        CanonicalValue cv = null ;
        // The type code indexes _valueClassNames directly, so codes 0 to 18 are valid and anything
        // else would overrun the array.
        if(pType < 0 || pType >= _valueClassNames.length) {
            throw new NSException("incorrect Type") ;
        } 
        else {
            try {
                // Loaded by name on every call, so the class at each index must exist, extend
                // CanonicalValue and have a public no-argument constructor.
                Class clazz = Class.forName(_valueClassNames[pType]) ;
                cv = (CanonicalValue) clazz.newInstance() ;

                // Parsing and validation happen in the subclass; an NSException from a bad lexical
                // form propagates to the caller unchanged.
                cv.setCanonicalValue(lexRep) ;
                return cv ;
            }
            catch (ClassNotFoundException e) {
                // All reflection failures are rethrown as NSException carrying only the original
                // exception's text, so callers need to handle just one exception type.
                throw new NSException(e.toString()) ;
            }
            catch (SecurityException e) {
                throw new NSException(e.toString()) ;
            }
            catch (IllegalAccessException e) {
                throw new NSException(e.toString()) ;
            }
            catch (InstantiationException e) {
                throw new NSException(e.toString()) ;
            }
        }
    }

    /**
     * create corresponding CanonicalValue class by value type, lexicol rep
     * and ElementNode, it's used to set QName and NOTATION types
     * @return CanonicalValue
     * @param int - value type
     * @param String  - lexicol Representation used to set value of CanonicalValue
     * @param ElementNode
     * @see com.wm.lang.xml.ElementNode
     */
    public static CanonicalValue createCanonicalValue(int pType, String lexRep,
                                                      ElementNode eNode)
        throws NSException
    {
        CanonicalValue cv = null ;
        // Codes 17 and 18 are VQName and VNotation, whose values need a namespace context to
        // resolve; other codes ignore eNode.
        if(pType == TYPE_QNAME || pType == TYPE_NOTATION) {
        	// Without an ElementNode there is no context for a QName or NOTATION, so null is
        	// returned instead of a partly set value.
        	if(eNode == null) return null ; 
            try {
                Class clazz = Class.forName(_valueClassNames[pType]) ;
                cv = (CanonicalValue)clazz.newInstance() ;
                cv.setCanonicalValue(lexRep, eNode) ;
            }
            catch (ClassNotFoundException e) {
                throw new NSException(e.toString()) ;
            }
            catch (SecurityException e) {
                throw new NSException(e.toString()) ;
            }
            catch (IllegalAccessException e) {
                throw new NSException(e.toString()) ;
            }
            catch (InstantiationException e) {
                throw new NSException(e.toString()) ;
            }
        }
        else {
            // For types other than QName and NOTATION this behaves exactly like the two-argument
            // factory, including its range check on pType.
            cv = CanonicalValue.createCanonicalValue(pType, lexRep) ;
        } 
        
        return cv ;
    } 

    /**
     * create corresponding CanonicalValue class by value type, lexicol rep
     * and ElementNode, QName
     * @return CanonicalValue
     * @param int - value type
     * @param String  - lexicol Representation used to set value of CanonicalValue
     * @param ElementNode
     * @param QName
     * @see com.wm.lang.xml.ElementNode
     * @see com.wm.util.QName
     */
    public static CanonicalValue createCanonicalValue(int pType, String lexRep,
                                                      ElementNode eNode, QName qname)
        throws NSException
    {
        CanonicalValue cv = null ;
        // Unlike the two-argument factory, this branch does not range check pType; only codes 17
        // and 18 reach it.
        if(pType == TYPE_QNAME || pType == TYPE_NOTATION) {
            // An instance needs at least one source of namespace context; when both are null, null
            // is returned.
            if(qname == null && eNode == null) return null ;
            try {
            	Class clazz = Class.forName(_valueClassNames[pType]) ;
                cv = (CanonicalValue)clazz.newInstance() ;
                // When both are given, the ElementNode is used and qname is ignored.
                if (eNode != null) cv.setCanonicalValue(lexRep,eNode) ;
                else cv.setCanonicalValue(qname);
            }
            catch (ClassNotFoundException e) {
                throw new NSException(e.toString()) ;
            }
            catch (SecurityException e) {
                throw new NSException(e.toString()) ;
            }
            catch (IllegalAccessException e) {
                throw new NSException(e.toString()) ;
            }
            catch (InstantiationException e) {
                throw new NSException(e.toString()) ;
            }
        }
        else {
            cv = CanonicalValue.createCanonicalValue(pType, lexRep) ;
        } 
        return cv ;              
    }
  
    /**
     * Get the length of this canonical value.
     * This mehtod is only vaild for String Type.
     * @return int length of String.
     */
    public int size() {
        // Returns -1 by default, meaning not applicable; only length-bearing types override it.
        return -1 ;
    }

	/**
     * Returns the total digits of this canonical value.
     * This mehtod is only vaild for Decimal Type.
	 * @return int the total digits of numeric value.
     */     
    public int totalDigits() {
        // Returns -1 by default; only VDecimal overrides it.
        return -1 ;
    }
    	
    /**
     * Returns the scale of this canonical value.
     * This mehtod is only vaild for Decimal Type.
     * @return int the scale of this canonical value.
     */        
    public int fractionDigits() {
        return -1 ;
    }

    /**
     * Tests the equality of this canonical value with the given
     * canonical value which are of the same type.
     * @return true if the two canonical values are of the same type and have the same value, false otherwise.
     * @param The canonical value to compare with.
     */  
    public boolean equals(CanonicalValue cValue) {
		// Overloads equals(Object) rather than overriding it, so collections and Object
		// comparisons never call it. Types that do not override it never compare equal.
		return false ;     
    }

    /**
     * Tests if this canonical value is greater than the given
     * canonical value which are of the same type.
     * @return true if this canonical value is greater than the given canonical value, false otherwise.
     * @param The canonical value to compare with.
     */ 
    public boolean greaterThan(CanonicalValue cValue) {
		// Types that do not override the ordering methods answer false to every comparison.
		return false ;     
    }

    /**
     * Tests if this canonical value is less than the given
     * canonical value which are of the same type.
     * @return true if this canonical value is smaller than the given canonical value, false otherwise.
     * @param The canonical value to compare with.
     */ 
    public boolean lessThan(CanonicalValue cValue) {
		return false ;     
    }

    /**
     * Tests if this canonical value is greater than, or equal to,
     * the given canonical value which are of the same type.
     * @return true if this canonical value is greater than or equal to the given canonical value, false otherwise.
     * @param The canonical value to compare with.
     */ 
    public boolean greaterThanOrEqualTo(CanonicalValue cValue) {
		return false ;     
    }

    /**
     * Tests if this canonical value is less than, or equal to,
     * the given canonical value which are of the same type.
     * @return true if this canonical value is smaller than or equal to the given canonical value, false otherwise.
     * @param The canonical value to compare with.
     */ 
    public boolean lessThanOrEqualTo(CanonicalValue cValue) {
		return false ;     
    }

    /**
     * This method sets the canoical representation of this value
     * from its lexical representation.
     * @param value the lexical representation.
     */ 
    public abstract void setCanonicalValue(String lexRep) 
        throws NSException ;

    /**
     * This method sets the value from its lexical representation and
     * value type; it does nothing by default.
     * @param value the lexical representation.
     * @param type
     */ 
    public void setCanonicalValue(String lexRep, int type)
        throws NSException {
    }

	/**
	 * This method sets the value from its lexical representation, type,
     * ElementNode and QName; it does nothing by default.
     * @param Qname
	 */
	public void setCanonicalValue(String lexRep, int type, ElementNode eNode, QName qname)
		throws NSException {
	}

	/**
	 * This method get the ElementNode which is used for
     * cannonical representation; null by default.
     * @return ElementNode 
	 */
	public ElementNode getElementNode() {
		return null;
	}

	/**
     * This method set the CanonicalValue with String and Element Node 
     * which is used for cannonical representation of QName and NOTATION Types.
     * @param ElementNode
	 */    
    public void setCanonicalValue(String lexRep, ElementNode eNode)
        throws NSException {
    }
    
    /**
     * This method set the CanonicalValue with Qname which is used for
     * cannonical representation of QName and NOTATION Types.
     * @param Qname
     */
    public void setCanonicalValue(QName qname)
        throws NSException {
    }
    /**
     * This method get the QName which is used for
     * cannonical representation; null by default.
     * @return QName 
     */
    public QName getQName() {
		return null;
	}
    
    /** 
     * getType of CanonicalValue, it will return the value type code
     * @return int
     * @see com.wm.lang.schema.W3CKeys
     */
    abstract public int getType() ;
    
    /**
     * Returns the string representation of this canonical value.
     * @return		The string representation of this canonical value.     
     */
    abstract public String toString() ;


}
