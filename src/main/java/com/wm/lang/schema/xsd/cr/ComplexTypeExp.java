package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.soap.coder.ArrayType;
import com.wm.soap.coder.ArrayTypeParser;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.Vector;

/**
 * Translates an xsd:complexType into a ComplexType and registers it with the workspace. The model,
 * elements and attributes are gathered into a fresh Space first.
 */
public class ComplexTypeExp extends TypeExp 
{
	static final boolean _debug = false;
	
	/////////////////////// Constructors ///////////////////////
	//
	public ComplexTypeExp()
	{
		setBaseIdentifier("complexType");
	}
	
	
	/////////////////////// Methods ///////////////////////
	//
	
	public void prepare(ElementNode node, XSDWorkspace workspace, Space space, String identifier)
	throws WMDocumentException	
	{
		// Types are translated here only while a model group is being built. Otherwise translation
		// waits for the normal translate pass.
		if (workspace.isCreatingModelGroup())
		{
			translate(node, workspace, space, identifier);
		}
	}
	
	
	public void translate(ElementNode node, XSDWorkspace workspace, Space space, String identifier)
	throws WMDocumentException  
	{
		//spit out the node  if debugging
		spitOut(node, workspace);
	
		//update our current state 
		workspace.setState(State.CREATING_COMPLEXTYPE);		
		
		//get the type
		Space childSpace = new Space();
		// A fresh child space keeps this type's particles and attributes out of the enclosing
		// space.
		ComplexType type = createComplexType(node, workspace, childSpace, identifier);
		type.rearrageAttributes(); 	//rearranges attributes 
										//as decls.

		//add type to global |state| (by reference)
		addType(type, node, workspace, childSpace, space, identifier);
		
		// Ends the CREATING_COMPLEXTYPE state set above, so later siblings are not translated as
		// complex type content.
		workspace.reset(); //re-synch state
	}

	
	void customize(Type type)
	{
		//fix the abstraction type -- it IS complex
		type.setAbstractionType(2);
	}
	
	
	private ComplexType createComplexType(ElementNode node, XSDWorkspace workspace, Space space, String identifier)
	throws WMDocumentException 
	{
		//check to see if it's mixed
		boolean mixed = retrieveMixed(node);
		
		// The mixed flag is read from this node before the super call, which fills the space with
		// elements, models and attributes from the children.
		super.translate(node, workspace, space, identifier);		
		
		//references to components of a complex type
		Vector elements = space.elements;
		Vector models = space.models;
		Vector attributes = space.attributes;
	
		//create the complex type
		ComplexType type = new WmComplexType();		
		
		int nElements = elements.size();
		// Declared elements are added first, so elements built from wsdl:arrayType attributes
		// always follow them.
		for (int i = 0; i < nElements; i++) type.addElement((WmElement)elements.elementAt(i));		

		//If an attribute contains a wsdl:arrayType the type's model (sequence) 
		//needs to contain the item type specified within the wsdl:arrayType.
		//XMLSchema specifies that a local element declaration resides within the 
		//<complexType>'s structure
		//Create elements for any attributes that contain the wsdl:arrayType
		int nAttributes = attributes.size();
		// Every attribute is kept on the type; an arrayType attribute additionally yields an
		// element.
		for (int i = 0; i < nAttributes; i++) 
		{
			WmAttribute attr = (WmAttribute)attributes.elementAt(i);
			type.addAttribute(attr);
			if (attr.useWsdlArrayType())
			{
				//Construct an element for the attribute's using wsdl:arrayType
				WmElement element = useWsdlArrayType(attr, node, workspace, identifier);
				type.addElement(element);
			}
		}
	

		//set the model and mixed
		Model model = models.size() > 0 ? (Model)models.elementAt(0) : Model.create(Model.MODEL_EMPTY);
		if (mixed || space.mixed) //the outer space is mixed only for complexTypes that are
								//immediate children of schema.  inner ones are handled by
								//their parent elements
		{
			// Mixed content wraps the model inside a ComplexModel (kind 4) holding it as its only
			// child.
			ComplexModel cm = (ComplexModel)Model.create(Model.MODEL_MIXED);
			cm.addModel(model);
			model = cm;
		}
		type.setModel(model);
				
		//set the simpleType to whatever is in the space type
		type.setSimpleType((SimpleType)space.getType());
			
		return type;
	}
	
	
	/**
	 * Builds the item element for a wsdl:arrayType attribute. The item type's QName is resolved
	 * either to a workspace type, a built-in, or an any type. The attribute's default value
	 * becomes the element default in both found cases.
	 */
	WmElement useWsdlArrayType(WmAttribute attr, ElementNode node, 
		XSDWorkspace workspace, String baseid) throws WMDocumentException
	{
		Name ns = null;
		QName qName = null;
		String nc = null, type = null, abst = null, subst = null, form = null;
		String nill = null, defaultv = null, fixed=null;
		String baseIdentifier = null;
		ElementNode definition = null;
		Type t = null;
		
		//Parse the wsdlArrayType
		ArrayType at = 
			ArrayTypeParser.parseDeclaration(null, attr.getDefaultValue(), node);
		//Expected namespace and ncName variations:
		//		- QName is referring to a builtin or simpleType -- ncName is itemtype's
		//			e.g. xsd:int, element using this attr would be named "int"
		//		- QName is referring to a complexType -- ncName is itemtype's ncName
		//			e.g. wsdlns:myPoJo, element would be named "myPoJo"
	
		QName itemQn = at.getItemType();
		// For non-built-in, non-any names, a type missing from the workspace leaves t and qName
		// null, which leads to the error branch below.
		if (!BuiltIns.current().containsKey(itemQn) 
			&& !ANY_TYPE_NAMES.contains(itemQn))
		{
			t = (Type)workspace.types.get(itemQn);
			if (t!=null)
			{
				definition = t.getDefinition();
				baseIdentifier = createIdentifier(definition);
				nc = definition.getAttributeValue(null, NAME);
				type = definition.getAttributeValue(null, TYPE);
				abst = definition.getAttributeValue(null, ABSTRACT);
				subst = null;
				form = definition.getAttributeValue(null, FORM);
				nill = null; //not on complexType
				defaultv = attr.getDefaultValue();
				fixed = definition.getAttributeValue(null, FIXED);
				ns = definition.getNamespaceUri();
				qName = t.getName();
				Name ttns = qName.getNamespaceName();
				// Reference comparison: the name must be the very same instance as the compiler
				// default namespace.
				if ( ttns == XSDCompiler.WEBM_DEFAULT_NAMESPACE ) // If type's target namespace is none (with no element form default)
					qName = QName.create(null, qName.getLocalName());	// then the element name should be without target namespace
			}
		}
		else
		{
			qName = itemQn;
			ns = itemQn.getNamespaceName();
			nc = itemQn.getNCName();
			defaultv = attr.getDefaultValue();
		}
		
		WmElement element = new WmElement(nc);
		if (abst!=null && abst.equals("true")) 
	    	element.setAbstract(true);				   
		element.setDefaultValue(defaultv);
		element.setFixedValue(fixed);
		if (ns != null) 
			element.setNamespaceURI(ns.toString());
			
		//attach content
		ContentType ct = null;
		if (t!=null)
		{
			// Abstraction type 2 marks a complex type; any other value is treated as simple.
			if (t.getAbstractionType() == 2)
				ct = 
					new WmComplexTypeRef(null, qName); //simple, definition already cached
			else
				ct = DatatypeFactory.createReference(ns, qName); //this time it is a simpleType
		}
		else if (qName != null && 
				(
				BuiltIns.current().containsKey(qName)
				)
			)
			ct = DatatypeFactory.createReference(ns, qName); 
		else if (qName != null && ANY_TYPE_NAMES.contains(qName))
			ct = new WmComplexTypeRef(null, qName);
		else
		{
			// The element is still returned, with a null content type, after the error is
			// recorded.
			workspace.addError(baseIdentifier, getSource(definition), "XSDC-003", 
				new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION, ""));
		}
		element.setType(ct);
		if (nill!=null && nill.equals("true"))
			element.setNullable(true);			
	
		return element;
	}
}
