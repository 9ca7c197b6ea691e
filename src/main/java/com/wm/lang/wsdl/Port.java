package com.wm.lang.wsdl;

import com.wm.util.QName;

/***
 *  The <code>Port</code> class represents a port child of a service.
 *	Each port element associates a service's interface with a binding 
 *	and address from which the service can be accessed.
 *	It corresponds to <port> element of WSD document.
 *	In WSD, a port is created by combining a binding with a network address.
 *  It has only one parent <emphasis>service</emphasis>.
 *	The child objects for the port is <binding>,  <soap:address> and additional extensibility elements.
 *	For more details about this structure refer to W3C WSDL specification
 *  at URL: http://www.w3.org/TR/wsdl .
 *
 *  @see com.wm.lang.wsdl.WSDComponent
 */
public class Port extends WSDComponent {
    
    /**
     *  reference to binding element defined in WSD file
     */
    Binding _binding;
    
    /**
     *  name of the port child of a service child 
     *  This should be set on construction of this object.
     *  Also, name should follow rules for xml naming convention.
     */
    String _name;

    /**
     * May be null when the port was created without an extended element.
     */
    ExtendedElement _extElement;
    
    private Port() {}
    
    /**
     * The port keeps a single extended element, unlike other components that hold a list; the
     * binding is stored by reference, not resolved by name.
     */
    private Port(String name, Binding binding, ExtendedElement extElement) {
        
        _name = name;
        _binding = binding;
	_extElement = extElement;
    }
    
    /**
     *  This method creates a port object with given
     *  parameters.
     *  @param name name for this port
     *  @param binding reference to binding
     *  @param ea an extended element for this port
     *  @return newly created port object 
     */
    public static Port create(String name, Binding binding, ExtendedElement ea) {
        
        return new Port(name, binding, ea);
    }
    
    
    /**
     * @return Returns the extendedelement
     */
    public ExtendedElement getExtendedElement() {
        return _extElement;
    }

    /**
     * @return Returns the binding 
     */
    public Binding getBinding() {
        return _binding;
    }
    
    /**
     *	A method returns the name of port object
     *  @return port name
     */
    public String getName() {
        return _name;
    }
    
    /**
     * This method does not make any sense 
     * therefore it returns null value
     *
     * @return null value
     */
    public QName getQName() {
        // Ports are found by plain name inside their service, so there is no qualified name and
        // hasQName is false.
        return null;
    }
    
    /**
     *  returns true if this component is a named component like 
     *  service, binding, porttype etc. otherwise false value
     *
     *  @return true if this component is a named component like 
     *  service, binding, porttype etc. otherwise false value
     */
    public boolean hasQName() {
	return false;
    }	
    
    
    /**
     * this method returns component type
     * i.e. service, port, binding, folder etc.
     *
     * @return component type PORT
     * @see WSDLKeys
     */
    public int getComponentType() {
        
        return WSDLKeys.PORT; 
    }
}
