package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Vector;

/***
 *  The <code>Signature</code> class describes
 *  a type of operation on a port type (operation signature)
 *  for an operation which is a child of a folder of a WSD file.
 *  For more details about this structure refer to W3C WSDL specification
 *  at URL: http://www.w3.org/TR/wsdl.
 *  It corresponds to input and output element of an operation element of of WSD document.
 *  Its parents are operation and folder objects, and the children are message and extended elements.
 *  @see com.wm.lang.wsdl.WSDComponent
 */
public class Signature extends WSDComponent {

    
    Message	_msg;

    Vector _extElements;

    /**
     * Expected to be TYPE_INPUT, TYPE_OUTPUT or TYPE_FAULT, though create accepts any int without
     * checking.
     */
    int _sigType;

    String _name;
    
    public static final int TYPE_INPUT = 0;
    public static final int TYPE_OUTPUT = 1;
    public static final int TYPE_FAULT = 2;
    
    private Signature() {}
    
    private Signature(Message msg, Vector extElements, int sigType, String name) {
        
        _msg = msg;
        _extElements = extElements;
        _sigType = sigType;
        _name = name;
    }
    
    /**
     * A method to create signature
     * @param msg message of the signature
     * @param ea extended elements of the signature
     * @param sigType one of TYPE_INPUT, TYPE_OUTPUT and TYPE_FAULT
     * @param name name of the signature
     * @return newly created signature
     */
    public static Signature create(Message msg, ExtendedElement[] ea, int sigType, String name) {
        // A null or empty element array is stored as null, and null elements are dropped.
        Vector extElements = WSDComponent.toVector(ea);
        return new Signature(msg, extElements, sigType, name);
    }


    /**
     *  This method returns a message as defined in WSD.
     *
     *  @return a messaeg as a part of signature
	 */
     public Message getMessage() {
     	
     	return _msg;
     }
     
     /**
      * A method to get name of signature
      * @return name of the signature
      */
     public String getName() {
     	return _name;	
     }
     
     /**
      * A method to get QName of signature
      * returns null since signature does not have QName
      * @return null value
      */
     public QName getQName() {
     	// Signatures have no qualified name, in line with hasQName returning false.
     	return null;
     }

     
     /**
      * A method to get all extended elements
      * @return extended elements, or null if there are none
      */
      public ExtendedElement[] getExtendedElements() {
        // A new array is returned each time, so callers cannot change the stored elements through
        // it.
        if(_extElements != null) {
            int len = _extElements.size();
            com.wm.lang.wsdl.ExtendedElement [] eArray = new com.wm.lang.wsdl.ExtendedElement[len];
            _extElements.copyInto(eArray);
            return eArray;
        }
        return null;
     }

     /**
      * A method to get a specific extended element based on Qname of the element
      * @param qName qualified name of the extended element
      * @return matching extended element, or null if none matches
      */
     public ExtendedElement getExtendedElement(QName qName ) {
     	
        if(_extElements == null)
            return null;
        
        com.wm.lang.wsdl.ExtendedElement ee = null;
        
       	for (int i = 0; i < _extElements.size(); i++) {
            
       	    ee = (com.wm.lang.wsdl.ExtendedElement)(_extElements.elementAt(i));      
               // Reference comparison: the caller must pass the very QName instance held by the
               // element.
               if (ee.getQName() == qName)
           	return ee;
        }
        return null;
     }
     
     /**
      * A method to get type of signature. type of signature can be TYPE_INPUT, TYPE_OUTPUT and TYPE_FAULT
      * @return signature type
      */
      public int getSigType() {
       	return _sigType;	
      }
      
	/**
	 *  returns true if this component is a named component like 
	 *  service, binding, porttype etc. otherwise returns false.
	 *  it returns false
	 *
	 *  @return false
	 */
    
    public boolean hasQName() {
	return false;
    }

    /**
     * this method returns component type
     * i.e. service, port, binding, folder etc.
     *
     * @return component type SIGNATURE
     * @see WSDLKeys
     */
    public int getComponentType() {
        
        return WSDLKeys.SIGNATURE;
    }
}
