package com.wm.lang.wsdl;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.TNSException;
import com.wm.util.QName;

import java.util.Hashtable;
import java.util.Vector;

/***
 *  The <code>WSD</code> class represents the structure of a
 *  Service Description (WSD) file.
 *  It follows the W3C specification
 *  at URL: http://www.w3.org/TR/wsdl.
 *  This is the parent of all the components in a WSD file.
 *  Its children are :
 *	<UL>
 *	<LI> Services [zero or more]
 *	<LI> Bindings [zero or more]
 *	<LI> Messages [zero or more]
 *	<LI> Interfaces (port types) [zero or more]
 *	</UL>
 *
 *  @see com.wm.lang.wsdl.WSDComponent
 */
public class WSD extends WSDComponent {
    
    /** 
     * Services. It is array of service child of WSD object.
     */
    Hashtable _service;

    /** 
     * Bindings. It is array of binding child of WSD object.
     */
    Hashtable _binding;

    /** 
     * Messages. It is array of message child of WSD object.
     */
    Vector _msg;
    
    /** 
     * PortTypes. It is array of portType child of WSD object.
     */
    Vector _folder;
    
    /**
     * Extensibility elements.
     * It is an array of extensibility elements associated with WSD.
     */
    Vector _extElements;
    
    /**
     * Non qualified name of the WSD.
     */
    String _defName;
    
    /**
     * Qualified name of the definitions element.
     */
    QName _defQName;
    
    /**
     * Target namespace of the WSD file, as specified on the
     * definitions element.
     */
    String _targetNameSpace;
    
    /**
     *  it holds array of schema elements of the WSD file.
     */
    NSSchema[] _schemas;
    
    /**
     * 	It contains records of the WSD.
     */
    Vector _records;
    
    
    private WSD() {}

    private WSD(Hashtable svc, Hashtable binding, 
    			Vector msg, Vector folder, 
    			Vector extElements, String defName, 
    			String targetNameSpace) {
        
        // _defQName is never set by this constructor, so getQName returns null for every WSD built
        // through create.
        super();
        // services
        _service = svc;
        
        // binding
        _binding = binding;
        
        // messages
        _msg = msg;
        
        // folders
        _folder = folder;
        
        // extensibility elements
        _extElements = extElements;
        _defName = defName;
        _targetNameSpace = targetNameSpace;
        
    }
    
    /**
     * Creates an object of WSD::Document.
     * @param svc services of this document
     * @param binding bindings of this document
     * @param msg messages of this document
     * @param folder port types of this document
     * @param extElements extensibility elements of this document
     * @param defName name of the definitions
     * @param targetNameSpace target namespace of the definitions
     * @return Document object.
     */
    public static WSD create(Service[] svc, 
    			Binding[] binding, 
    			Message[] msg, 
    			Folder[] folder, 
		        ExtendedElement[] extElements, 
		        String defName, String targetNameSpace) {
		    
	// Services and bindings are keyed by QName; entries with a null QName are dropped, and a later
	// entry with the same QName replaces an earlier one.
	Hashtable service = WSDComponent.toHashtable(svc);
	Hashtable bd = WSDComponent.toHashtable(binding);
	// Port types, extended elements and messages are kept in array order, with nulls removed.
	Vector  fd = WSDComponent.toVector(folder);
	Vector exE = WSDComponent.toVector(extElements);
	Vector message = WSDComponent.toVector(msg);
	
	// Empty or null input arrays leave the matching field null, which the getters below allow for.
	return new WSD(service, bd, message, fd, exE, defName, targetNameSpace);
    }
    
    
    /**
     * This method returns target namespace of the definitions.
	 *  
	 * @return target namespace
	 */
    public String getTargetNamespace() {
    	
    	return this._targetNameSpace;
    }
    
    /**
     *  Checks whether a message with the given qualified name exists in a WSD.
     *  Currently always returns false.
     *  @param qName a qualified name of the message
     *  @return false
     */
    public boolean containsMessage(QName qName) {
	
    	return false;
    	}

    /**
     *  Checks whether a port type with the given qualified name exists in a WSD.
     *  Currently always returns false.
     *  @param qName a qualified name of the folder
     *  @return false
     */
    public boolean containsPortType(QName qName) {
    	return false;
    	}

    /**
     *  Checks whether a binding with the given qualified name exists in a WSD.
     *  Currently always returns false.
     *  @param qName a qualified name of the binding
     *  @return false
     */
    public boolean containsBinding(QName qName) {
    	return false;
    }

    /**
     *  Checks whether a service with the given qualified name exists in a WSD.
     *  Currently always returns false.
     *  @param qName a qualified name of the service
     *  @return false
     */
    public boolean containsService(QName qName) {
    	return false;
    }
    
    /**
     * This method returns qualified name of the definitions.
     * @return definition's qualified name
     */
    public QName getQName() {
        
        return _defQName;
    }
    
    /**
     *  This method returns non qualified name of the definitions.
     
     *  @return definition's name
     */
    public String getName() {
        
        return _defName;
    }
    
    /**
     *  This method returns a service identified
     *  by its qualified name.
     *  @param qName qualified name of the service.
	 * @return service object
	 */
	public Service getService(QName qName) {
		
		// Returns null when no services were given, because the table is then null;
		// otherwise it throws on a null qName, as Hashtable does not accept null keys.
		if (this._service == null) return null;
		return (Service)this._service.get(qName);
	}

    /**
     *  This method returns all the object that are identified as service.
     *  @return a collection of all service objects in WSD skeleton.
     */
    public Service[] getServices() {
        
		// Both a missing table and an empty table give null, never an empty array.
		if (this._service == null || this._service.size() == 0) return null;
		
		Service[] sa = new Service[this._service.size()];
		// The array follows hash order, not the order passed to create.
		WSDComponent.hashCopyInto(_service, sa);
		return sa;
	}

    /**
     *  This method returns a binding identified
     *  by its qualified name.
     *  @param qName qualified name of the binding.
	 * @return binding object
	 */
	public Binding getBinding(QName qName) {
		
		// Like getService, this returns null when there are no bindings, and otherwise throws
		// NullPointerException when qName is null.
		if (this._binding == null) return null;
		return (Binding)this._binding.get(qName);
	}
	
    /**
     *  This method gathers all the object that are identified as binding.
     *  @return a collection of all binding objects in WSD skeleton.
     */
    public Binding[] getBindings() {
        
        if (_binding == null || _binding.size() == 0) return null;
		
				Binding[] ba = new Binding[_binding.size()];
				// The array is sized to the table just before copying, so hashCopyInto fills it
				// exactly.
				WSDComponent.hashCopyInto(_binding, ba);
				return ba;
    }
	

    /**
     * Lookup of a message by its qualified name; currently not supported.
     * @param msg qualified name of message
     * @return null value
     */
    public Message getMessage(QName msg) {
	    return null;
    }
    
    /**
     *  This method returns message object that are
     *  identified as message in defined in WSD.
     *  It gathers the all messages defined for a WSD skeleton.
     *  @return a group of messages
     */
    public Message[] getMessages() {
        
        if (_msg == null || _msg.size() == 0) return null;
        
        Message[] ma = new Message[_msg.size()];
        // Messages keep the order they were given in, with nulls left out.
        _msg.copyInto(ma);
        return ma;
    }

    /**
     * Lookup of a folder by its qualified name; currently not supported.
     * @param fold qualified name of folder object
     * @return null value
     */
    public Folder getFolder(QName fold) {
	    return null;
    }
    
    
    /**
     *  This method gatheres port types defined in WSD sekeleton and
     *  returns them to the user.
     *  @return an array of folders in WSD
     */
    public Folder[] getFolders() {
        
        if (_folder == null || _folder.size() == 0) return null;
        Folder[] fa = new Folder[_folder.size()];
        // A new array is filled each time, so callers may change it without affecting this
        // document.
        _folder.copyInto(fa);
        return fa;
    }
    
    /**
     *  Definitions qualified name lookup; currently not supported.
     *
     *  @return null value
     */
    public QName getDefinationsQName() {
        return null;
    }
    
    
    /**
     *  This method returns extenionsions element
     *  associated with WSD skeleton. There is no
     *  extension element associated with WSD document.
     *  @return null value
     */
    public ExtendedElement[] getExtendElements() {
        return null;
    }

    /**
     *  This method returns extenionsions element
     *  associated with WSD skeleton. There is no
     *  extension element associated with WSD document.
     *  @param qName qualifed name of the extended element 
     *  @return null value
     */
    public ExtendedElement getExtendedElement(QName qName) {
		return null;
    }
    
    /**
     *  returns true if this component is a named component like 
     *  service, binding, porttype etc. returns true for WSD
     *
     *  @return true
     */
    public boolean hasQName() {
	return true;
    }   
    
    /**
     * This method is meant to set targetNamespace for this definition; currently does nothing.
     * @param targetNS target namespace
     * @throws TNSException declared for target namespace errors
     */
    public void setTargetNamespace(String targetNS) throws TNSException {
       
    }
    
    /**
	 * Adds a binding to WSD; currently does nothing.
	 * @param bd binding to be added
	 */
    public void addBinding(Binding bd) {
        
    }
    
    /**
	 * Adds a folder to WSD; currently does nothing.
	 * @param pt folder to be added
	 */
    public void addFolder(Folder pt) {
        
    }
    
    
    /**
	 * Adds a message to WSD; currently does nothing.
	 * @param st message to be added
	 */
    public void addMessage(Message st) {
        
    }
    
    /**
	 * Adds a service to WSD; currently does nothing.
	 * @param st service to be added
	 */
    public void addService(Service st) {
        
    }
    
    /**
     * A method to get NSSchema from WSD file; currently not supported.
     * @return null value
     */
    public NSSchema[] getSchema() {
    	return null;
    }
    
    /**
     * A method to get records of WSD file; currently not supported.
     * @return null value
     */
    public NSRecord[] getRecord() {
    	return null;	
    }
    
    /**
     * A method to set NSSchema to WSD file; currently does nothing.
     */
    public void setSchema(NSSchema[] s) {
    }
    
    /**
     * A method to set records to WSD file; currently does nothing.
     */
    public void setRecord(NSRecord[] r) {
    	
    }
    
    /**
     * this method returns component type
     * i.e. service, port, binding, folder etc.
     *
     * @return component type WSD_DEF
     * @see WSDLKeys
     */
    public int getComponentType() {
        
        return WSDLKeys.WSD_DEF;
    }
}
