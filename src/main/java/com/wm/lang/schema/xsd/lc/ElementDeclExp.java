/*
 * Compiles element declarations: symbolize records each named declaration node by qualified name,
 * and translate builds a WmElement whose type comes from the type attribute, an anonymous type
 * collected into a local Space, a substitution group head's type, or the ur-type, in that order.
 * Elements met while a complex type or model group is being built become local particles added to
 * the caller's Space as a model and element pair; the rest go into the compiled schema with
 * duplicate checks. Substitution groups are followed through the recorded declaration nodes rather
 * than through translated elements.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.TNSException;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

public class ElementDeclExp extends Expression {

	private static final boolean debug = false;

	public ElementDeclExp () {
		setBaseIdentifier ("element");
	}

	/**
	 * The substitution group helpers below look heads up in this map of raw nodes.
	 */
	public void symbolize (ElementNode anXMLNode, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException {
		QName name = QName.create (workspace.getCurrentTargetNamespace(), anXMLNode.getAttributeValue ((Name) null, Expression.NAME));
		ElementNode val = (ElementNode) workspace.elementDecls.put (name, anXMLNode);
	}

	public void prepare (ElementNode anXMLNode, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException {
		if (workspace.isCreatingModelGroup())
			translate (anXMLNode, workspace, parentSpace, baseIdentifier);
	}

	public void translate (
		ElementNode anXMLNode,
		XSDWorkspace workspace,
		Space parentSpace,
		String baseIdentifier
	) throws WMDocumentException {

		this.spitOut (anXMLNode, workspace);
		Space localSpace = new Space();
		// Children go into a fresh Space so getType below sees only this element's own anonymous
		// type.
		super.translate (anXMLNode, workspace, localSpace, baseIdentifier);

		String ncName = anXMLNode.getAttributeValue ((Name) null, Expression.NAME);
		String type = anXMLNode.getAttributeValue ((Name) null, Expression.TYPE);
		String abstrat = anXMLNode.getAttributeValue ((Name) null, Expression.ABSTRACT);
		String equivClass = this.getSubstitutionGroup (anXMLNode);
		String form = anXMLNode.getAttributeValue ((Name) null, Expression.FORM);
		String nullable = this.getNillable (anXMLNode);
		String defaultValue = anXMLNode.getAttributeValue ((Name) null, Expression.DEFAULT);
		String fixedValue = anXMLNode.getAttributeValue ((Name) null, Expression.FIXED);

		WmElement result = new WmElement(ncName);

		if (abstrat != null && abstrat.equals("true"))
			result.setAbstract (true);
		if (equivClass != null)
			result.setSubstitutableFor (this.computeSubstitutableFor (ncName, equivClass, anXMLNode, workspace, baseIdentifier));

		result.setDefaultValue (defaultValue);
		result.setFixedValue (fixedValue);

		ContentType ct = null;

		// A type attribute takes precedence over an anonymous type, a substitution group head's
		// type and the ur-type.
		if ( type != null ) {
			// The lookup in workspace.types uses the full name; only afterwards is a name in
			// XSDCompiler.WEBM_DEFAULT_NAMESPACE given a null namespace for the reference.
			QName computedQName = this.computeQName (type, anXMLNode, workspace, baseIdentifier);
			Type typeDef = (Type) workspace.types.get (computedQName);
			Name ns = computedQName.getNamespaceName();
			if (ns == XSDCompiler.WEBM_DEFAULT_NAMESPACE) {
				computedQName = QName.create((Name) null, computedQName.getLocalName());
			}
			Name nsuri = anXMLNode.getNamespaceUri();
			// A registered type with abstraction type 2 gives a complex type reference and any
			// other a datatype reference; an unknown name is XSDC-003 and leaves the type null.
			if ( typeDef != null )
				if (typeDef.getAbstractionType() == 2)
					ct = new WmComplexTypeRef(null, computedQName);
				else
					ct = DatatypeFactory.createReference (nsuri, computedQName);
			else if ( BuiltIns.current().containsKey( computedQName ) )
				ct = DatatypeFactory.createReference (nsuri, computedQName);
			else if ( Expression.ANY_TYPE_NAMES.contains (computedQName))
				ct = new WmComplexTypeRef(null, computedQName);
			else
				workspace.addError (baseIdentifier, this.getSource (anXMLNode), "XSDC-003", 
					new LocalizedMessage(
						XSDCompilerMessageBundle.class,
						XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION,
						""));
		}
		else if (localSpace.getType() != null)
			ct = localSpace.getType();
		else if (equivClass != null)
			ct = this.computeContentTypeUsingSubstitutableFor (
				result.getSubstitutableFor(),
				workspace,
				baseIdentifier,
				anXMLNode);
		else
			ct = this.createURTypeDefinition (anXMLNode);

		result.setType(ct);
		if (nullable != null && nullable.equals("true")) {
			result.setNullable (true);
		}

		// Inside a complex type or model group the element is a local particle; otherwise it is a
		// global declaration.
		if (workspace.isCreatingComplexType() || workspace.isCreatingModelGroup()) {

			// Qualified when form says so, or when form is absent and the element form default is
			// qualified.
			if ( (form == null && workspace.getCurrentElementFormDefaultQualified()) || (form != null && form.equals("qualified")) )
				result.setNamespaceURI (workspace.getCurrentTargetNamespace());

			Model model = Model.create (result.getQName());
			this.applyOccurrence (model, anXMLNode, workspace, baseIdentifier);
			// A prohibited occurrence adds neither the model nor the element, so both vectors stay
			// in step.
			if (!Expression.isProhibited (model)) {
				parentSpace.models.addElement (model);
				parentSpace.elements.addElement (result);
			}
		}
		else {
				WmElement dup = null;
				try {
					// put returns an element already declared under this name, reported as
					// XSDC-001; a TNSException gives warning XSDC-080 unless the target namespace
					// is null or the SOAP encoding one.
					dup = workspace.cSchema.put (result);
				}
				catch (TNSException tns) {
					String tnsname = workspace.cSchema.getTargetNamespace();
        	if (tnsname != null && !tnsname.equals("http://schemas.xmlsoap.org/soap/encoding/"))
					workspace.addWarning (baseIdentifier, this.getSource (anXMLNode), "XSDC-080", 
					new LocalizedMessage(
							XSDCompilerMessageBundle.class,
							XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA,
							"" ,
							/*{0}*/ tns.getSchemaName()));
				}
				if (dup != null)
					workspace.addError (baseIdentifier, this.getSource (anXMLNode), "XSDC-001",
						new LocalizedMessage(
							XSDCompilerMessageBundle.class,
							XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA,
							""));
		}
	}

	protected String composeRelativeIdentifier (ElementNode anXMLNode) {
		return this.composeRelativeIdentifierUsingName (anXMLNode);
	}


	/**
	 * For c in group b, b in group a and a in none, the loop adds b, then a, and stops when the
	 * next lookup yields null, returning {b, a}. Reaching c or a head already collected is a
	 * cycle: XSDC-010 is reported and null returned. No head at all also gives null, not an empty
	 * set.
	 */
	private HashSet computeSubstitutableFor (
		String ncName,
		String equivClass, 
		ElementNode anXMLNode,
		XSDWorkspace workspace,
		String baseIdentifier
	) throws WMDocumentException {
		HashSet substitutableFor = new HashSet();
		QName elementName = QName.create (workspace.getCurrentTargetNamespace(), ncName);
		QName qNameOfSubstitutableFor = computeQName (equivClass, anXMLNode, workspace, baseIdentifier);

		while(qNameOfSubstitutableFor != null) {

			// Check for recursion
			if (qNameOfSubstitutableFor.equals (elementName) ||
					substitutableFor.contains (qNameOfSubstitutableFor)) {
				workspace.addError (baseIdentifier, this.getSource (anXMLNode), "XSDC-010", 
					new LocalizedMessage(
						XSDCompilerMessageBundle.class,
						XSDCompilerMessageBundle.MESSAGE_RECURSIVE_EQUIVCLASS,
						""));
				return null; // recursive definition of equivClass: log the error and bail out
			}

			substitutableFor.add (qNameOfSubstitutableFor);
			qNameOfSubstitutableFor = this._computeSubstitutableFor (ncName, qNameOfSubstitutableFor, anXMLNode, workspace, baseIdentifier);
		}
		
		if (substitutableFor.size() > 0)
			return substitutableFor;
		
		return null;
	}


	/**
	 * The head's own group name is resolved against the head's node, so its prefixes come from
	 * that scope. A head with no recorded declaration is XSDC-011 unless its namespace is in
	 * Expression.XSD_NS; null ends the walk.
	 */
	private QName _computeSubstitutableFor (
		String ncName,
		QName equivClass, 
		ElementNode anXMLNode,
		XSDWorkspace workspace,
		String baseIdentifier
	) throws WMDocumentException {
		QName qNameOfSubstitutableFor = null;
		ElementNode substitutableFor = (ElementNode) workspace.elementDecls.get (equivClass);
		if (substitutableFor != null) {
			String newEquivClass = this.getSubstitutionGroup (substitutableFor);
			if (newEquivClass != null) 
				qNameOfSubstitutableFor = this.computeQName (
					newEquivClass,
					substitutableFor,
					workspace,
					baseIdentifier);
		}
		else if (!Expression.XSD_NS.contains(equivClass.getNamespace()))
					workspace.addError (baseIdentifier, this.getSource (anXMLNode), "XSDC-011", 
						new LocalizedMessage(
							XSDCompilerMessageBundle.class,
							XSDCompilerMessageBundle.MESSAGE_MISSING_EQUIVCLASS_DECLARATION,
							""));

		return qNameOfSubstitutableFor;
	}

	// Uses the type of the first substitution group head that yields one,
	// falling back to the ur-type definition.
	private ContentType computeContentTypeUsingSubstitutableFor (
		HashSet substitutableFor,
		XSDWorkspace workspace,
		String baseIdentifier,
		ElementNode anXMLNode
	) throws WMDocumentException {
		ContentType type = null;
		// A null set, as after a cycle, goes straight to the ur-type.
		if (substitutableFor != null) {
			Name nsuri = anXMLNode.getNamespaceUri();
			Iterator i = substitutableFor.iterator();
			while (i.hasNext()) {
				QName equivClass = (QName)i.next();
				ElementNode equivClassDecl = (ElementNode)workspace.elementDecls.get(equivClass);
				if (equivClassDecl != null) {
					Space localSpace = new Space();
					// The head's children are translated into a fresh Space so its anonymous type
					// can be used; errors are reported against the head's source.
					super.translate (equivClassDecl, workspace, localSpace, baseIdentifier);
					String t = equivClassDecl.getAttributeValue ((Name) null, Expression.TYPE);
					if ( t != null ) {
						QName computedQName = this.computeQName (t, equivClassDecl, workspace, baseIdentifier);
						Type typeDef = (Type) workspace.types.get (computedQName);
						if ( typeDef != null )
							if (typeDef.getAbstractionType() == 2)
								type = new WmComplexTypeRef(null, computedQName);
							else
								type = DatatypeFactory.createReference (nsuri, computedQName);
						else if ( BuiltIns.current().containsKey( computedQName ) )
							type = DatatypeFactory.createReference (nsuri, computedQName);
						else if ( Expression.ANY_TYPE_NAMES.contains (computedQName))
							type = new WmComplexTypeRef(null, computedQName);
						else
							workspace.addError (baseIdentifier, this.getSource (equivClassDecl), "XSDC-003", 
								new LocalizedMessage(
									XSDCompilerMessageBundle.class,
									XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION,
									""));
					}
					else if (localSpace.getType() != null)
						type = localSpace.getType();

					// The loop stops at the first head that yields a type; a head whose type fails
					// to resolve is passed over.
					if (type != null)
						return type;
				}
			}
		}
		if (type == null)
			type = this.createURTypeDefinition (anXMLNode);

		return type;
	}

	/**
	 * Used both for the element itself and for each head during the walk.
	 */
	protected String getSubstitutionGroup (ElementNode anXMLNode) throws WMDocumentException {
		return anXMLNode.getAttributeValue ((Name) null, Expression.EQUIVCLASS);
	}

	protected String getNillable (ElementNode anXMLNode) throws WMDocumentException {
		return anXMLNode.getAttributeValue ((Name) null, Expression.NULLABLE);
	}
}
