package com.wm.lang.wsdl;

import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.util.QName;

/***
 *  <code>Part</code> class represents part child of a message child in a WSD file.
 *  Each part represents a message part, or parameter.
 *  Every part can be associated with element or type. The element attribute
 *  refers to element declared in schema. The type attribute refers to type
 *  defined in schema. 
 *  Part's parent is usually a messge and part's siblings are usually parts of the same message.
 *  For more details about this structure refer to W3C WSDL specification
 *  at URL: http://www.w3.org/TR/wsdl.
 *  @see com.wm.lang.wsdl.WSDComponent
 */
public class Part extends WSDComponent {
    
    com.wm.util.QName _element, _type;
    String _name;
    
    private Part(String name, QName element, QName type) {
        
        _name = name;
        _element = element;
        _type = type;
    }

    private Part() {}
    
    /**
     * Creates an object of WSD::Part.
     * @param name name of the part.
     * @param element an XML element
     * @param type an type of the part can be one of the types in the <types> child of the same file.
     * @return Part object.
     * @throws WSDException Throws WSDException when
	* <emphasis>element</emphasis> and <emphasis>type</emphasis>
	* are both non-null. due to the mutual exclusion of these two parameters
	*  one of them should be null.
     */
    public static Part create(String name, QName element, QName type) throws WSDException {
	// A part refers to either a schema element or a schema type, never both; having neither is
	// accepted and creates a part with no reference at all.
	if(element != null && type != null)
	 throw new WSDException(WSDMessageBundle.class, WSDMessageBundle.ELEMENT_AND_TYPE_CANNOT_COEXIST, "");
	
	
	    return new Part(name, element, type);
    }
    
    /**
     *  This method returns element defined
     *  on the <emphasis>element</emphasis> attribute of part element.
     *
     *  @return an element with which this part element
     *  is qualified
     */
    public QName getElement() {
        return _element;
    }

    /**
     *  This method returns type defined
     *  on the <emphasis>type</emphasis> attribute of part element.
     *
     *  @return an type with which this part element
     *  is qualified
     */
    public QName getType() {
        return _type;
    }

    /**
     *  This method returns name of the part.
     *
     *  @return name of the part.
     */
    public String getName() {
        return _name;
    }

    /**
     *  A part has no qualified name, so this method returns null.
     *
     *  @return null value
     */
    public com.wm.util.QName getQName() {
        return null;
    }
    
    /**
     *  QName is only applicable for service, folder, messages, bindings.
     *  So, this method returns true if this component is a named component like 
     *  service, binding, porttype etc. otherwise returns false.
     *
     *  @return true if this is a named component otherwise returns false
     */
    public boolean hasQName() {
	return false;
    }
    
    /**
	 * A method to check whether the type attribute is set.
	 * @return true if present otherwise false.
	 */
    public boolean hasType() {
	// At most one of hasType and hasElement is true, since create refuses to set both.
	return this._type != null;
    }
    
    /**
	 * A method to check whether the element attribute is set.
	 * @return true if present otherwise false
	 */
    public boolean hasElement() {
	return this._element != null;
    }
    
    /**
     * this method returns component type
     * i.e. service, port, binding, folder etc.
     *
     * @return component type like PART, SERVICE, PORT etc.
     * @see WSDLKeys
     */
    public int getComponentType() {
        
        return WSDLKeys.PART;
    }
    
	
	
}
