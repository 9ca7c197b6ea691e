package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * This is base class for all WSD components.
 * Every Component in WSD has two name which
 * are qualified and non-qualified name.
 * @see com.wm.lang.wsdl.WSDLKeys
 */
public abstract class WSDComponent implements WSDLKeys {
    
    /**
	 *  comment for this component on the top of its declartaion 
	 *  in WSD file.
	 */
    String _comment;
    
    /**
	 * This methid returns a component type like
	 * Service, Port, binding, folder etc..
	 * All type constants are defined in {@link com.wm.lang.wsdl.WSDLKeys}.
	 * @return component type 
	 */
    public abstract int getComponentType();
    
    /**
	 *  This method returns qualified name of this object.
	 *  If there are more than one component with same name in
	 *  their scope, then there should be only one be declared.
     *  For some components it may return null.
     *  If hasQName() returns false getQName() returns null.
	 *
	 * @return qualified name of this object.
	 */
    public abstract QName getQName();
    
    /**
	 *  This method returns name of this object.
	 *  If there are more than one component with same name in
	 *  their scope, then there should be only one be declared.
	 *  It is usually an NMToken.	 
	 *
	 * @return name of this object.
	 */
    public abstract String getName();
    
    /**
     *  This method is used to check qualified name.
     *  Qualified name is used for WSD, Service, Binding, PortType
	 */
	public abstract boolean hasQName();
    
    /**
     * The base class holds no extended elements, so subclasses that keep them override this
     * lookup.
     */
    public ExtendedElement getExtendedElement(QName qName) {
        return null;
    }

    /**
	 *  Sets an extended element on this component; does nothing by default.
	 *  @param ee an extended element
	 */
    public void setExtendedElement(ExtendedElement ee) {
        
    }
    
    /**
	 * returns comment string for thie WSDComponent object
	 *
	 * @return a string as comment
	 */
    public String getComment() {
        return _comment;
    }
    
    /**
	 * This method sets comment for this object.
	 *
	 * @param cmt comment text
	 */
    public void setComment(String cmt) {
        _comment = cmt;
    }

	/**
	 * This method converts array of object to a Vector with Objects
	 * @param oa an array of objects
	 * @return an instannce of Vector  
	 */
	public static Vector toVector(Object[] oa) {
		// An empty or null array gives null rather than an empty vector, and callers test for null
		// before calling size.
		Vector vec = new Vector();
		
		// if this array of Objects is null return null
		if (oa == null || oa.length <= 0) return null;
		
		for (int i = 0; i < oa.length; i++) {
		    // Null entries are skipped, so the vector can be shorter than the array; an array of
		    // only nulls gives an empty vector, not null.
		    if (oa[i] != null)
			vec.addElement(oa[i]);					
		}
		return vec;
	}
	
	/**
	 * This method forms Hash table for an array of WSDComponent object.
	 * It uses qualified name as key for this hashtable.
	 * @param oa an array of Objects
	 * @return returns Hashtable filled by qualified name
	 */
	public static Hashtable toHashtable(WSDComponent[] oa) {
		// Keys are the components' QNames, so components whose getQName returns null, such as
		// ports or parts, are quietly left out.
		Hashtable ht = new Hashtable();
		QName qn = null;
		
		// if this array of Objects is null return null
		if (oa == null || oa.length <= 0) return null;
		
		for (int i = 0; i < oa.length; i++) {
		    if(oa[i] != null) {
		        qn = oa[i].getQName();
		        // Components with equal QNames collapse to one entry, and the last one wins.
		        if(qn != null)
		            ht.put(qn, oa[i]);
		    }
		}
		return ht;
	}
    
    /**
     * This method copies the values of a hash table into an array of objects
     * @param hash an instance of Hashtable
     * @param oa the array to fill
     */    
    public static void hashCopyInto(Hashtable hash, Object[] oa) {
        // The array must hold at least hash.size() slots or an ArrayIndexOutOfBoundsException is
        // thrown; extra slots stay as they were.
        Enumeration enumeration = hash.elements();
        int i = 0;
        while(enumeration.hasMoreElements()) {
            oa[i] = enumeration.nextElement();
            i++;
        }
    }
}
