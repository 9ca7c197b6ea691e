/*
 * Builds a ComplexType from a complexType schema node by first producing the type it derives from
 * and then folding in the elements, models, attributes and prohibited attribute names that the
 * inherited translate collects into a Space. A base named by QName is generated recursively from
 * its own definition node, so a chain where C derives from B and B from A is built from A outward,
 * each level restricting or extending the level below. Top-level types are named, given their type
 * hierarchy and put into the compiled schema with duplicate checks, while nested types are put
 * into the caller's Space.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Vector;

public class ComplexTypeExp extends TypeExp {

	static final boolean debug = false;

	public ComplexTypeExp () {
		setBaseIdentifier ("complexType");
	}

	/**
	 * Does work only while a model group is being created, when the node is translated at once;
	 * otherwise prepare does nothing.
	 */
	public void prepare (
		ElementNode anXMLNode,
		XSDWorkspace workspace,
		Space parentSpace,
		String baseIdentifier
	) throws WMDocumentException {

		if (workspace.isCreatingModelGroup())
			this.translate (
				anXMLNode,
				workspace,
				parentSpace,
				baseIdentifier);
	}

	public void translate (
		ElementNode anXMLNode,
		XSDWorkspace workspace,
		Space parentSpace,
		String baseIdentifier
	) throws WMDocumentException {

		this.spitOut (anXMLNode, workspace);
		workspace.setState (State.CREATING_COMPLEXTYPE);
		// A fresh Space keeps this type's children and its type hierarchy apart from the caller's
		// Space.
		Space localSpace = new Space();
		ComplexType result = this.generate (anXMLNode, workspace, localSpace, baseIdentifier);
		result.rearrageAttributes();

		ElementNode parentNode = (ElementNode) anXMLNode.getParent();
		// Only a complexType directly under the schema element is named and registered globally;
		// any other goes into parentSpace.
		if ( parentNode.getLocalName() == Expression.SCHEMA ) {

				String ncName = anXMLNode.getAttributeValue ((com.wm.util.Name)null, Expression.NAME);
				String abstrat = anXMLNode.getAttributeValue ((com.wm.util.Name)null, Expression.ABSTRACT);
				result.setName (ncName);
				ContentType dup = null;
				// The type's own name is appended last: for C deriving from B deriving from A,
				// generate has already added A and then B.
				localSpace.typeHeirarchy.add (QName.create(workspace.getCurrentTargetNamespace(), ncName));
				result.setTypeHeirarchy(localSpace.typeHeirarchy);

				if (abstrat != null && abstrat.equals("true"))
					result.setAbstract (true);

				try {
					// put returns a type already stored under this name, reported as XSDC-002
					// below; a TNSException instead means the name clashes with another schema.
					dup = workspace.cSchema.put (result);
				}
				catch (TNSException tns) {
					String tnsname = workspace.cSchema.getTargetNamespace();
        	if (tnsname != null && !tnsname.equals("http://schemas.xmlsoap.org/soap/encoding/")) {
						Type t = (Type)workspace.types.get(QName.create (workspace.getCurrentTargetNamespace(), result.getName()));
						if (t != null) {
							ElementNode en = t.getDefinition();
							// Warns only if the earlier definition came from a different source,
							// and never for the SOAP encoding namespace or a null target
							// namespace.
							if (!this.getSource(anXMLNode).equals(this.getSource(en)))
								workspace.addWarning (baseIdentifier, this.getSource (anXMLNode), "XSDC-081", 
									new LocalizedMessage(
											XSDCompilerMessageBundle.class,
									  	XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA,
											"" ,
											/*{0}*/ tns.getSchemaName()));
						}
					}
        }
				if (dup != null)
					workspace.addError (baseIdentifier, this.getSource (anXMLNode), "XSDC-002", 
						new LocalizedMessage(
							XSDCompilerMessageBundle.class,
							XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA,
							""));
		}
		else
			parentSpace.put (result);

		workspace.reset();
	}

	/**
	 * The four Space vectors are filled by super.translate and emptied before returning, so a
	 * recursive call for a base leaves them empty for this level.
	 */
	ComplexType generate (
		ElementNode anXMLNode,
		XSDWorkspace workspace,
		Space parentSpace,
		String baseIdentifier
	) throws WMDocumentException {

		String base = anXMLNode.getAttributeValue ((com.wm.util.Name) null, Expression.BASE);
		String derivedBy = anXMLNode.getAttributeValue ((com.wm.util.Name) null, Expression.DERIVED_BY);
		String content = anXMLNode.getAttributeValue ((com.wm.util.Name) null, Expression.CONTENT);
		ComplexType baseType = null;

		if (base != null) {
			QName baseQName = this.computeQName (base, anXMLNode, workspace, baseIdentifier);
			Type type = (Type) workspace.types.get(baseQName);

			// Check if the base is a simple type or a built-in
			if (((type!= null) && type.getAbstractionType() == 1) ||
					(BuiltIns.current().containsKey(baseQName))) {
				// Generate the simple type and set that as the
				// content of the new complexType that we'll be generating.
				baseType = new WmComplexType();
				// The simple content comes from the five-argument generate overload; attributes
				// gathered so far are cleared so only this node's own ones are collected below.
				baseType.setSimpleType(this.generate (
																anXMLNode,
																workspace,
																parentSpace,
																baseIdentifier,
																true));
				baseType.setModel(Model.create (1, 1, Model.MODEL_SEQUENCE));
				parentSpace.attributes.removeAllElements();
			}
			else {

				// Abstraction type 2 is the value customize sets, so such a base is rebuilt by
				// recursing on its definition node; any other unresolved base is XSDC-005 and a
				// fresh type is used instead.
				if (type != null && type.getAbstractionType() == 2) {
					ElementNode typeNode = type.getDefinition();
					workspace.pushCurrent (typeNode);
					baseType = this.generate (typeNode, workspace, parentSpace, baseIdentifier);
					workspace.popCurrent();
					// Add baseQName to the type heirarchy of the type we're generating.
					parentSpace.typeHeirarchy.add(baseQName);
				}
				else
					workspace.addError (baseIdentifier, this.getSource (anXMLNode), "XSDC-005", 
						new LocalizedMessage(
							XSDCompilerMessageBundle.class,
							XSDCompilerMessageBundle.MESSAGE_MISSING_BASE_TYPE_DEFINITION,
							""));
			}
		}
		if (baseType == null) {
			baseType = new WmComplexType();
			Model model = this.createContentModel (content);
			baseType.setModel (model);
		}

		// A missing derivedBy or any value other than "restriction" is handled as extension.
		boolean isRestriction = (derivedBy != null && derivedBy.equals ("restriction"));

		// Collects this node's children only after the base is complete, because the recursive
		// call above empties the shared vectors on return.
		super.translate (
			anXMLNode,
			workspace,
			parentSpace,
			baseIdentifier);

		int modelType = baseType.getContentModelType();
		Vector elements = parentSpace.elements;
		Vector attributes = parentSpace.attributes;
		Vector models = parentSpace.models;
		Vector prohibited = parentSpace.prohibited;

		if (isRestriction) {

			baseType.removeAllElements(); // a type derived by restriction keeps none of the base's elements
			if (modelType == Model.MODEL_EMPTY)
				baseType.setModel (this.createContentModel (content));

			modelType = baseType.getContentModelType();
			if (modelType == Model.MODEL_MIXED || modelType == Model.MODEL_SEQUENCE) {

				ComplexModel cm = (ComplexModel) baseType.getContentModel();

				// 1- wipe out models of base type
				cm.removeAllModels();

				// The base's models were dropped, so this node's elements and models replace them
				// in declaration order.
				int size = elements.size();
				for (int i = 0 ; i < size ; i++) {
					baseType.addElement((WmElement)elements.elementAt(i));
				}
				int size1 = models.size();
				for (int i = 0 ; i < size1 ; i++)
					cm.addModel((Model)models.elementAt(i));
			}

			// 3- make adjustment to attributes
			int size = attributes.size();
			// Each restricting attribute must already exist on the base; merge returns early on
			// null, and the missing attribute is reported as XSDC-006.
			for (int i = 0 ; i < size ; i++) {

				WmAttribute baseAttribute = (WmAttribute) attributes.elementAt(i);
				WmAttribute new_attribute = baseType.getAttribute (baseAttribute.getQName());
				merge (new_attribute, baseAttribute);
				if (new_attribute == null)
					workspace.addError (baseIdentifier, this.getSource (anXMLNode), "XSDC-006", 
						new LocalizedMessage(
							XSDCompilerMessageBundle.class,
							XSDCompilerMessageBundle.MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL,
							""));
			}
			// 4- consider prohibited attribute i.e remove the attributes from old
			int size1 = prohibited.size();
			// A prohibited name the base does not have is also XSDC-006.
			for (int i = 0 ; i < size1 ; i++) {
				WmAttribute attr = baseType.removeAttribute ((QName)prohibited.elementAt(i));
				if (attr == null)
					workspace.addError (baseIdentifier, this.getSource (anXMLNode), "XSDC-006", 
						new LocalizedMessage(
							XSDCompilerMessageBundle.class,
							XSDCompilerMessageBundle.MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL,
							""));
			}
		}
		else {
			// derived by extension
			if (modelType == Model.MODEL_EMPTY) {
				baseType.setModel (this.createContentModel(content));
			}
			modelType = baseType.getContentModelType();
			// Extension appends after the base, so base elements x and y plus a child z give x, y,
			// z.
			if (modelType == Model.MODEL_MIXED || modelType == Model.MODEL_SEQUENCE) {
				int size = elements.size();
				for (int i = 0 ; i < size ; i++) {
					baseType.addElement((WmElement)elements.elementAt(i));
				}
				ComplexModel cm = (ComplexModel) baseType.getContentModel();
				int size1 = models.size();
				for (int i = 0 ; i < size1 ; i++)
					cm.addModel((Model)models.elementAt(i));
			}

			int size = attributes.size();
			for (int i = 0 ; i < size ; i++) {
				baseType.addAttribute((WmAttribute) attributes.elementAt(i));
			}
		}

		// Emptying the shared vectors keeps this level's children from being applied again by a
		// caller higher in the recursion.
		elements.removeAllElements();
		attributes.removeAllElements();
		models.removeAllElements();
		prohibited.removeAllElements();

		return baseType;
	}

	void setBaseType (Type t, QName baseQName) {
	}

	/**
	 * Sets abstraction type 2, the value generate and ElementDeclExp test to treat a name as a
	 * complex type.
	 */
	void customize (Type type) {
		type.setAbstractionType (2);
	}

	/**
	 * A null content and "elementOnly" get the same model, "mixed" and "empty" each get their own,
	 * and any other value gets the last one.
	 */
	private Model createContentModel (String content) {

		if (content == null 
				|| content.equals("elementOnly")) {

				return Model.create (
					1,
					1,
					2);
		}
		if (content.equals("mixed")) {
				return Model.create (
					0,
					-1,
					4);
		}
		if (content.equals("empty")) {
			return Model.create (
				1,
				1,
				7);
		}
		return Model.create (
			0,
			1,
			4);
	}

	/**
	 * Writes the restricting node's settings onto the base type's attribute in place:
	 * new_attribute is the base's copy, baseAttribute the restricting one. Usage is copied only
	 * when stated, default and fixed only when non-null, and the type only when set and not the
	 * ur-type, so omitted facets keep the base's values.
	 */
	private void merge(WmAttribute new_attribute, WmAttribute baseAttribute) {

		if ((new_attribute == null) ||
				  (baseAttribute == null)) {
					return;
		}

		String v1 = baseAttribute.getDefaultValue();
		String v2 = baseAttribute.getFixedValue();
		boolean u = baseAttribute.isRequired();
		ContentType type = baseAttribute.getType();

		if (baseAttribute.isUsageSpecified())
			new_attribute.setRequired (u);
		if (v1 != null)
			new_attribute.setDefaultValue(v1);
		if (v2 != null)
			new_attribute.setFixedValue(v2);

		if (type != null && !baseAttribute.isURType())
			new_attribute.setType(type);
	}
}
