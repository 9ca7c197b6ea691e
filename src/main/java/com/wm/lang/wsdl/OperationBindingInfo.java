package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Vector;

/***
 *  The <code>OperationBindingInfo</code> class represents a binding
 *  operation child in a binding child of a WSD file.
 *  It describes binding details for a specific operation.
 *  It describes all extended element (extensibility elements) specified
 *  for language or protocol details of an operation.
 *  The parent of this object is a binding.
 *  for more details about this structure refer to W3C WSDL specification
 *  at http://www.w3.org/TR/wsdl
 *
 *  @see         com.wm.lang.wsdl.WSDComponent
 */
public class OperationBindingInfo extends WSDComponent {
    
    String    _name;

    Signature _input;

    Signature _output;

    Signature[] _fault;
    
    Vector _extElements;
    
    private OperationBindingInfo() {}
    
    /**
     * The arrays and vector are stored as passed; the fault array is kept without a copy.
     */
    private OperationBindingInfo(String name, Signature input, Signature output, Signature[] fault, Vector extElements) { 
        _name = name;
        _input = input;
        _output = output;
        _fault = fault;
        _extElements = extElements;
    }
    
    /**
     *  A method to create a binding operation object.
     *  @param name name of the operation
     *  @param input input signature
     *  @param output output signature
     *  @param fault fault signatures
     *  @param ea extended elements of this binding operation
     * 	@return binding operation object.
     */
    public static OperationBindingInfo create(String name, Signature input, Signature output, Signature[] fault, ExtendedElement[] ea) {
        // toVector returns null for a null or empty array and drops null entries, so _extElements
        // is either null or holds only non-null elements.
        Vector extElements = WSDComponent.toVector(ea);
        return new OperationBindingInfo(name, input, output, fault, extElements);
    }

    /**
     * A method to get input signature
     * @return input signature
     */
    public Signature getInput() {
        return _input;
    }
    
    /**
     * A method to get output signature
     * @return output signature
     */
    public Signature getOutput() {
        return _output;
    }

    /**
     * A method to get fault signature
     * @return fault signatures
     */
    public Signature[] getFault() {
        return _fault;
    }

    /**
     *  This method returns name of this object.
     *  If there are more than one component with same name in
     *  their scope, then there should be only one be declared.
     *
     *  @return name of this object.
     */
    public String getName() {
        return _name;
    }

    /**
     *  This method returns qualified name of this object.
     *  A binding operation has no qualified name, so it returns null.
     *
     *  @return null value
     */
    public QName getQName() {
        // Binding operations are found by their plain name, so getQName stays null in line with
        // hasQName returning false.
        return null;
    }
    
    /**
     *  returns true if this component is a named component like 
     *  service, binding, porttype, message, folder etc.. other then operations
     *
     *  @return true if this component is a named component otherwise returns false
     */
    public boolean hasQName() {
        return false;
    }

    /**
     *  This method returns extended elements specified 
     *  for language or protocol details of this component.
     *
     *  @return extended elements for this object.
     */
    public ExtendedElement[] getExtendElements() {
        if(_extElements == null)
            return null;
        // A fresh array is built on each call, so callers can change it without touching this
        // object's element list; a null list gives null, never an empty array.
        final ExtendedElement[] eea = new ExtendedElement[_extElements.size()];
        this._extElements.copyInto(eea);
        return eea;
    }

    /**
     * A method to get extended elements specified 
     * for language or protocol details of this component.
     * @param qName Qname of the extended element
     * @return matching extended element, or null if none matches
     */
    public ExtendedElement getExtendedElement(final QName qName) {
        if(this._extElements == null)
            return null;
        ExtendedElement ee = null;
        for(int i = 0; i < this._extElements.size(); i++) {
            ee = (ExtendedElement)this._extElements.elementAt(i);
            // The match compares references, not equality, so only the same QName instance as the
            // element's own will be found.
            if((ee.getQName() == qName)) {
                return ee;
            }
        }
        return null;
    }

    /**
     * this method returns component type
     * i.e. service, port, binding, folder etc.
     *
     * @return component type constant
     * @see WSDLKeys
     */
    public int getComponentType() {
        return WSDLKeys.OPERATION_BINDING_INFO;
    }
}
