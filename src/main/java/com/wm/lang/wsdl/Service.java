package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Enumeration;
import java.util.Vector;

/***
 *  The <code>Service</code> class defines a service
 *  which means the set of port (network endpoints)
 *  at which the service can be accessed.
 *  For more details about this structure refer to W3C WSDL Specification 
 *  at URL: http://www.w3.org/TR/wsdl.
 *  It describes all network endpoints  (ports) using <port> element of WSD document.
 *  A service is described by service element of WSD document. 
 *  It is the child of a WSD object.
 *  Each service must have unique qualified name associated with it. 
 *
 *  @see com.wm.lang.wsdl.WSDComponent
 */
public class Service extends WSDComponent {

    
    /**
     *  name of the service
     */
    QName _svcName;
    
    /**
     *  a collection of ports for a given service. It is a child of the <service> element in WSD document.
     */
    Vector _ports;

    /**
     *  extended elements for a service are specified here.
     */
    Vector _extElements;
    
    private Service() {}

    private Service(QName svcName, Vector ports, Vector extElements) {
        // set up name for Service
        _svcName = svcName;
        
        // set up ports
        _ports = ports;
        
        // set up extended elements
        _extElements = extElements;
    }
    
    /**
     *  This method creates a service object with given
     *  parameters.
     *  @param svcName qualified name of the service
     *  @param pa collection of ports for a given service.
     *  @param ea extenstion elements of a given service
     *  @return a newly created service object.
     */
    public static Service create(QName svcName, Port[] pa, ExtendedElement[] ea) {
        // Null entries in the port array are dropped here, and a null or empty array leaves _ports
        // null.
        Vector ports = WSDComponent.toVector(pa);
        // The extended elements are kept, but getExtendElements and getExtendedElement always
        // return null and never read them.
        Vector extElements = WSDComponent.toVector(ea);
        
    
        return new Service(svcName, ports, extElements);
    }
    
    /**
     *  This method returns a collection of ports
     *  for a given service.
     *
     *  @return collection of ports for a given service.
     */
    public Port[] getPorts() {
        
        // Each call copies the list into a new array, so changes to the result do not affect the
        // service.
        if(_ports != null) {
            int len = _ports.size();
            com.wm.lang.wsdl.Port[] partArray = new com.wm.lang.wsdl.Port[len];
            _ports.copyInto(partArray);
            return partArray;
        }
        return null;
    }
    
    /**
     *  This method returns a port whose name
     *  is same as <code>ncName</code>.
     *
     *  @param ncName non qualified name of the port.
     *  @return the matching port of this service, or null if none matches
     */
    public Port getPort(String ncName) {
	
       // A service with no ports gives null here, so the lookup returns null without looping.
       Port[] pa = getPorts();
       if(pa != null){
            Port p = null;
            String temp = null;
            
            for (int i = 0; i < pa.length; i++) {
               
                p = pa[i];
                
                // temp is only set for non-null ports; because it is declared outside the loop, a
                // null entry reuses the previous port's name, and p is null for that entry.
                if (p != null)
                    temp = p.getName();
                
                if (temp != null) {
                    
                    // Names compare with equals, so a null ncName never matches and the search
                    // returns null.
                    if (temp.equals(ncName))
                       return p;     
                }
            }
            return null;
        }
        return null;
    }

    /**
     *  This method returns qualified name of this component.
     *  @return qualified name of a service element.
     */
    public QName getQName() {
        
        // Services are keyed by this QName in WSD's service table, so a null name leaves the
        // service out of that table.
        return _svcName;
    }

    /**
     *  There is no non qualified name for a service element.
     *  Therefore, this method returns null.
     *
     *  @return null value
     *
     */
    public String getName() {
        
        return null;
    }

    /**
     *  This method returns extension elements for a given service.
     *  No extended element is defined for service. Therefore, this
     *  method returns null.
     *
     *  @return null value
     */
    public ExtendedElement[] getExtendElements() {
        
        return null;
    }

    /**
     *  This method returns an extended element for a given qualified name.
     *  For service, no extended element is defined.
     *  Therefore, it returns null value.
     *
     *  @param qname qualified name of the extended element
     *  @return null value
     */
    public ExtendedElement getExtendedElement(QName qname) {
    	return null;
    }
    
    /**
     *  returns true if this component is a named component like 
     *  service, binding, porttype etc. Returns true for Service
     *
     *  @return true
     */
    public boolean hasQName() {
	return true;
    }
       
    /**
     * A method to add a port to Service; currently does nothing.
     * @param port Port to be added
     */
    public void addPort(Port port) {
        
    }
    
    /**
     * A method to remove Port from a Service; currently does nothing.
     * @param port Port to be removed.
     */
    public void removePort(Port port) {
        
    }
    
    
    /**
     * A method to enumerate all Ports in a Service; currently not supported.
     * @return null value
     */
    public Enumeration Ports() {
    	
    	return null;
    }
    
    /**
     * this method returns component type
     * i.e. service, port, binding, folder etc.
     *
     * @return component type SERVICE
     * @see WSDLKeys
     */
    public int getComponentType() {
        
        return WSDLKeys.SERVICE;
    }
}
