/*
 * Compiles a DTD, parsed from a string or fetched from a URL, into schemas by running three stages
 * against one fresh CompilerWorkspace per call. The stages collect xmlns prefix declarations,
 * translate each element definition with its attributes and content model, and warn about
 * referenced elements still undefined. Each definition goes to the shared Expression instance
 * whose index is the code from getDefinitionType. Unless transient schemas were requested, the
 * schemas built are then registered with the namespace and SchemaRegistry. The workspace packages
 * schemas, errors and warnings into the returned Values record.
 */
package com.wm.lang.schema.gen;

import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.gen.resources.GenMessageBundle;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.AttributeDef;
import com.wm.lang.xml.ContentParticle;
import com.wm.lang.xml.ContentParticleName;
import com.wm.lang.xml.ContentParticleSet;
import com.wm.lang.xml.DTD;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementDef;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.XmlUtil;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class DTDCompiler {
	/**
	 * Built on first use by getExpressions and shared by every compilation; getExpression indexes
	 * it with the codes from getDefinitionType.
	 */
	static Expression[] _expressions = null;

	/**
	 * Compiles with transient, returned schemas, so nothing is registered; package, name and
	 * target namespace are null, and a failed result becomes an Exception whose text is the
	 * format() report.
	 */
	public static final NSSchema[] compileIntoTransientSchemas(Namespace ns, String url) throws WMDocumentException, IOException, Exception {
		DTD dtd = constructDTDUsingURL(url);
		Values result = compile(ns, null, null, (String)null, dtd, true, true);

		boolean isSuccessful = result.getBoolean("isSuccessful");
		if (isSuccessful) {
			return (NSSchema[])result.get("schemaArray");
		} else {
			throw new Exception(format(result));
		}
	}

	/**
	 * Renders a result record as text: the optional message, then SUCCESSFUL or FAILED, then each
	 * error and each warning as a numbered block with one tab-indented "key: value" line per
	 * entry, e.g. "ERROR[0]" followed by its keys.
	 */
	private static final String format(Values results) {
		StringBuffer sb = new StringBuffer();
		// message
		String message = results.getString("message");
		if (message != null) {
			sb.append(results.getString("message"));
			sb.append('\n');
		}
		// isValid/isSuccessful
		boolean result;
		// isValid, when present, takes precedence over isSuccessful in deciding the status line.
		if (results.containsKey("isValid"))
			result = results.getBoolean("isValid");
		else
			result = results.getBoolean("isSuccessful");

		if (result) {
			sb.append("SUCCESSFUL ------- \n");
		} else {
			sb.append("FAILED --------- \n");
		}
		// errors
		Values[] errors = results.getValuesArray("errors");
		if (errors != null) {
			Enumeration keys;
			String aKey;
			for (int i=0;i<errors.length;i++) {
				sb.append("ERROR["+i+"]\n");
				Values error = errors[i];
				keys = error.keys();
				while (keys.hasMoreElements()) {
					aKey = (String)keys.nextElement();
					sb.append("\t"+aKey + ": " + error.get(aKey)+'\n');
				}
				sb.append('\n');
			}
		}
		// warnings
		Values[] warnings = results.getValuesArray("warnings");
		if (warnings != null) {
			Enumeration keys;
			String aKey;
			for (int i=0;i<warnings.length;i++) {
				sb.append("WARNINGS ["+i+"]\n");
				Values error = warnings[i];
				keys = error.keys();
				while (keys.hasMoreElements()) {
					aKey = (String)keys.nextElement();
					sb.append("\t"+aKey + ": " + error.get(aKey)+'\n');
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}


	public static final Values compile(Namespace namespace, NSPackage nsPackage, NSName b2bQName, String targetNS, String dtdString) throws IOException, WMDocumentException {
		return compile(namespace, nsPackage, b2bQName, targetNS, dtdString, Locale.getDefault());
	}

	/**
	 * Defaults to registering the schemas and not returning them in the result.
	 */
	public static final Values compile(Namespace namespace, NSPackage nsPackage, NSName b2bQName, String targetNS, String dtdString, Locale locale) throws IOException, WMDocumentException {
		return compile(namespace, nsPackage, b2bQName, targetNS, dtdString, false, false, locale);
	}

	public static final Values compile(Namespace namespace, NSPackage nsPackage, NSName b2bQName, String targetNS, String dtdString, boolean createTransientSchemas, boolean returnSchemas) throws IOException, WMDocumentException {
		return compile(namespace, nsPackage, b2bQName, targetNS, dtdString, createTransientSchemas, returnSchemas, Locale.getDefault());
	}

		public static final Values compile(Namespace namespace, NSPackage nsPackage, NSName b2bQName, String targetNS, String dtdString, boolean createTransientSchemas, boolean returnSchemas, Locale locale) throws IOException, WMDocumentException {
		// The DTD text is parsed before compilation, so parse failures surface as exceptions
		// rather than as result errors.
		DTD dtd = constructDTD(dtdString);
		return compile(namespace, nsPackage, b2bQName, targetNS, dtd, createTransientSchemas, returnSchemas, locale);
	}

	public static final Values compileUsingURL(Namespace namespace, NSPackage nsPackage, NSName b2bQName, String targetNS, String url) throws IOException, WMDocumentException {
		return compileUsingURL(namespace, nsPackage, b2bQName, targetNS, url, Locale.getDefault());
	}

	public static final Values compileUsingURL(Namespace namespace, NSPackage nsPackage, NSName b2bQName, String targetNS, String url, Locale locale) throws IOException, WMDocumentException {
		DTD dtd = constructDTDUsingURL(url);
		return compile(namespace, nsPackage, b2bQName, targetNS, dtd, false, false, locale);
	}

	private static final Values compile(Namespace namespace, NSPackage nsPackage, NSName b2bQName, String targetNS, DTD dtd, boolean createTransientSchemas, boolean returnSchemas)
		throws IOException, WMDocumentException
	{
		return compile(namespace, nsPackage, b2bQName, targetNS, dtd, createTransientSchemas, returnSchemas, Locale.getDefault());
	}

	private static final Values compile(Namespace namespace, NSPackage nsPackage, NSName b2bQName, String targetNS, DTD dtd, boolean createTransientSchemas, boolean returnSchemas, Locale locale)
		throws IOException, WMDocumentException
	{
		// A fresh workspace per call means no per-compilation state survives between calls; only
		// the expression array is shared.
		CompilerWorkspace workspace = new CompilerWorkspace();
		workspace.ns = namespace;
		workspace.pkg = nsPackage;
		workspace.b2bQName = b2bQName;
		workspace.targetNS = targetNS;
		workspace.createTransientSchemas = createTransientSchemas;
		workspace.returnSchemas = returnSchemas;
		workspace.locale = locale;

		// Stage order matters: prefixes must be collected before stage 2 resolves prefixed names
		// through prefixURIPairs.
		collectNSDecls(dtd, workspace);
		generateSchema(dtd, workspace);
		workspace.cleanupURISchemaPairs();

		// register schemas with the namespace and the SchemaRegistry
		if (!workspace.createTransientSchemas) formalize(namespace, workspace.uriSchemaPairs.elements());

		return workspace.packageResults();
	}


	static final DTD constructDTDUsingURL(String url) throws IOException, WMDocumentException {
		Document dtdForm = XmlUtil.urlToDocument(url);
		return dtdForm.getDTD();
	}

	static final DTD constructDTD(String dtdString) throws IOException, WMDocumentException {
		// Parses the string as a document and takes the DTD from it.
		Document dtdForm = new Document(dtdString, null, null, true, true);
		return dtdForm.getDTD();
	}


	// STAGE1: Collect all prefix-uri pairs.
	static final void collectNSDecls(DTD dtd, CompilerWorkspace workspace) {
		// Visits every attribute definition of every element definition; NSAttributeDefExp records
		// each xmlns:prefix default into prefixURIPairs. Null enumerations and null entries are
		// skipped.
		Enumeration aEnum = dtd.getElementDefs();
		if (aEnum == null) return;

		ElementDef elementDef;
		Enumeration eEnum;
		AttributeDef attributeDef;

		while (aEnum.hasMoreElements()) {
			elementDef = ((ElementDef)aEnum.nextElement());
			if (elementDef == null) continue;

			eEnum = elementDef.getAttributeDefs();
			if (eEnum == null) continue;

			while (eEnum.hasMoreElements()) {
				attributeDef = ((AttributeDef)eEnum.nextElement());
				if (attributeDef == null) continue;
				getExpression(getDefinitionType(attributeDef)).collectNSDecls(attributeDef, workspace);
			}
		}
	}



	// STAGE2: Build Schemas
	static final void generateSchema(DTD dtd, CompilerWorkspace workspace) throws IOException, WMDocumentException {
		Enumeration aEnum = dtd.getElementDefs();
		// With no element enumeration, the DTDC-001 error is recorded and the missing-definition
		// check is skipped.
		if (aEnum == null) {
			workspace.addError(null, "DTDC-001", new LocalizedMessage(GenMessageBundle.class, GenMessageBundle.MESSAGE_EMPTY_DTD, ""));
			return;
		}

		Object aDef;
		Expression expression;
		Enumeration eEnum;
		Object aAttDef;

		// For each element the attributes are translated first, then the content particle, then
		// the element itself. ElementDefExp consumes the attributes, element refs, model and
		// defaultNS these steps leave in the workspace, then clears them, so reordering would
		// attach them to the wrong element.
		while (aEnum.hasMoreElements()) {
			aDef = aEnum.nextElement();

			// aDef might be null.
			if (aDef == null) continue;

			eEnum = ((ElementDef)aDef).getAttributeDefs();
			if (eEnum != null) {
				while (eEnum.hasMoreElements()) {
					aAttDef = (AttributeDef)eEnum.nextElement();
					if (aAttDef == null) continue;

					expression = getExpression(getDefinitionType(aAttDef));
					expression.translate(aAttDef, workspace);
				}
			}

			ContentParticle contentParticle = ((ElementDef)aDef).getContentParticle();
			processContentParticle(contentParticle, workspace);

			expression = getExpression(getDefinitionType(aDef));
			expression.translate(aDef, workspace);
		}
		checkForMissingDefinitions(workspace);
	}

	/**
	 * Translates a content particle tree bottom-up, leaving the result in workspace.model; a null
	 * particle sets the model to null. For a set such as (a, b), a and b are translated first and
	 * their models saved, the set's own translation then leaves a ComplexModel, and the saved
	 * models are appended in child order.
	 */
	static final void processContentParticle(ContentParticle contentParticle, CompilerWorkspace workspace) {
		if (contentParticle == null) {
			workspace.model = null;
			return;
		}

		ComplexModel cModel;
		Expression expression;

		Vector models = null;

		int particleType = contentParticle.getType();

		// Recursively, call processContentParticle on all its children (type 0 is a plain name).
		if (particleType != 0) {
			models = new Vector();

			Enumeration eEnum = ((ContentParticleSet)contentParticle).getChildren().elements();
			if (eEnum != null) {
				while (eEnum.hasMoreElements()) {
					processContentParticle((ContentParticle)eEnum.nextElement(), workspace);
					// Each recursive call overwrites workspace.model, so the child's model has to
					// be captured immediately.
					models.addElement(workspace.model);
				}
			}
		}

		// Hand off to the right expression class.
		expression = getExpression(getDefinitionType(contentParticle));
		// This replaces workspace.model with the set's model, which is why child models were kept
		// in the local vector.
		expression.translate(contentParticle, workspace);

		// If complex model, add models generated for children.
		if (particleType != 0) {
			cModel = (ComplexModel)workspace.model;
			int size = models.size();
			for(int i=0;i<size;i++) cModel.addModel((Model)models.elementAt(i));
			models.removeAllElements();
			models = null;
		}
	}


	// STAGE3: Ensure no top-level elements are undefined.
	static final void checkForMissingDefinitions(CompilerWorkspace workspace) {
		// ElementDefExp removes each name from elementsToBeDefined as it is defined, so the names
		// left here were referenced but never defined in this DTD.
		if (workspace.elementsToBeDefined.size() == 0) return;

		String ns;
		QName qName;

		for (Iterator keys=workspace.elementsToBeDefined.iterator();keys.hasNext();) {
			qName = (QName)keys.next();
			ns = qName.getNamespace();

			// A name is skipped only when it has a namespace and containsInTargetNamespace finds
			// its NCName there; every other name gets a DTDC-004 warning.
			if (ns != null &&
				(ns == null || NSSchema.containsInTargetNamespace(workspace.ns, ns, qName.getNCName(), 1))) continue;

			workspace.addWarningWithNS(qName, "DTDC-004", new LocalizedMessage(GenMessageBundle.class, GenMessageBundle.MESSAGE_MISSING_DEFINITION, ""));
		}
	}


	// Register schemas with NS and the SchemaRegistry.
	static final void formalize(Namespace namespace, Enumeration aEnum) {
		boolean isRegistered;
		NSSchema aSchema;
		// A schema whose namespace registration throws NSException is not added to SchemaRegistry.
		while (aEnum.hasMoreElements()) {
			aSchema = (NSSchema)aEnum.nextElement();
			try {
				isRegistered = namespace.registerSchema(aSchema);
			} catch (NSException nse) {
				continue;
			}
			isRegistered = SchemaRegistry.register(aSchema);
		}
	}


	static final Expression[] getExpressions() {
		if (_expressions == null)
			_expressions = Expression.createExpressions();
		return _expressions;
	}

	static final Expression getExpression(int type) {
		Expression[] exps = getExpressions();

		// Any type outside the array, including negative values, yields null.
		if ((type >= 0) && (type < exps.length))
			return exps[type];
		else
			return null;
	}

	// 0: content particle set, 1: element def, 2: attribute def,
	// 3: namespace attribute def, 4: content particle name, 5: unknown
	static final int getDefinitionType(Object definition) {
		// Null and unrecognised objects keep the default code 5.
		int type = 5;

		if (definition == null)
			return type;

		if (definition instanceof AttributeDef) {
			type = 2;

			// xmlns:prefix="..."
			// xmlns="..."
			AttributeDef attrDef = (AttributeDef)definition;
			Name prefix = attrDef.getNSPrefix();
			Name localName = attrDef.getLocalName();
			// Either an xmlns prefix or a bare xmlns local name marks a namespace declaration.
			if ((prefix != null && prefix.equals(Expression.KEY_XMLNS) ||
				 (localName != null && localName.equals(Expression.KEY_XMLNS))))
			{
				type = 3;
			}
		} else if (definition instanceof ContentParticle) {
			// A ContentParticleName gets 4; any other ContentParticle is treated as a set and gets
			// 0.
			if (definition instanceof ContentParticleName) {
				type = 4;
			} else {
				type = 0;
			}
		} else if (definition instanceof ElementDef) {
			type = 1;
		} else {
			type = 5;
		}
		return type;
	}

}
