/*
 * Expression is the base handler for WSDL elements. It builds XPath-like identifier strings that
 * name an element under /definitions, and it resolves prefixed QName references against the
 * namespace declarations in scope at an element. Subclasses override the instance symbolize hook
 * to register symbols. Their static translate methods use the static helpers:
 * createIdentifier(base, name) builds a root step, and composeRelativeIdentifier appends child
 * steps to it. The instance createIdentifier works only after setBaseIdentifier has stored a
 * prefix.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Use to translate XML elements into WSD runtime . This is 
 * a default implementation. If you have to translate special
 * elements, you can extend this class.
 */
public class Expression {

	
	
	// XML attribute names 
	protected static final Name NAME			= Name.create("name");
	protected static final Name TYPE			= Name.create("type");
	protected static final Name ELEMENT			= Name.create("element");
	protected static final Name DOCUMENTATION	= Name.create("documentation");
	protected static final Name INPUT			= Name.create("input");
	protected static final Name OUTPUT			= Name.create("output");
	protected static final Name FAULT			= Name.create("fault");
	protected static final Name PARAMETER_ORDER = Name.create("paraOrder");
	protected static final	Name MESSAGE		= Name.create("message");
	protected static final Name BINDING			= Name.create("binding");
	protected static final Name EXTENDED_ELEMENT  = Name.create("extElement");
	protected static final Name EXTEND_ATTRIBUTE  = Name.create("extAttribute");
	protected static final Name PORT			= Name.create("port");
	protected static final Name OPERATION		= Name.create("operation");
	
	/**
	 * Prefix stored by setBaseIdentifier and read by the instance createIdentifier; it stays null
	 * until set, so StringBuffer would write "null" in its place.
	 */
	private String _baseIdentifier;
	
	// common separator
	protected static final String SEPARATOR		= "/";
	protected static final String OPEN			= "[";
	protected static final String CLOSE			= " ]";
	protected static final String ATTR_PREFIX	= "@";
	protected static final String LIST_SEPARATOR= " ";
	protected static final String NAMESYMBOL	= "[@name = ";

	/**
	 * Construct an Expression.
	 */
	public Expression() {
	}

	/**
	 * create a symbol component and insert in side the symbol table
	 */
	public void symbolize(ElementNode eNode, CompilerWorkspace cw, String base) throws WMDocumentException {
	}

	/**
	 * Does nothing here, and being static it is not dispatched through a handler instance;
	 * subclasses declare their own static translate methods, which callers invoke by class name.
	 */
	public static void translate(ElementNode eNode, CompilerWorkspace cw, String base) throws WMDocumentException {
	}

	protected void setBaseIdentifier(String base) {
		// For base "message" this stores "/definitions/message[", which is left open for a name
		// predicate.
		_baseIdentifier = new StringBuffer(40).append("/definitions/").append(base).append("[").toString();
	}

	protected String createIdentifier(ElementNode eNode) {
		// With base "message" and an element named Req, this yields
		// /definitions/message[@name="Req" ], with the name quoted and no spaces around =.
		return new StringBuffer(60).append(_baseIdentifier).append(composeRelativeIdentifierUsingName(eNode)).append(
				CLOSE).toString();
	}

	protected String composeRelativeIdentifierUsingName(ElementNode eNode) {
		return new StringBuffer().append("@name=\"").append(eNode.getAttributeValue(null, NAME)).append('\"').toString();

	}

	/**
	 * 
	 * @param base
	 * @param name
	 */
	protected static String createIdentifier(String base, String name) {
		// Unlike the instance form, the name is unquoted and = has spaces around it: ("portType",
		// "Calc") gives /definitions/portType[@name = Calc ].
		String identifier = new StringBuffer(60).append("/definitions/").append(base).append("[@name = ").append(name).append(
				" ]").toString();
		return identifier;
	}

	/**
	 * compose relative identifier  using xpath subset
	 * @param  baseIdentifier
	 * @param  relativeIdentifier
	 * @param  name	
	 * @return  id composed relative identifier ( a-la xpath syntax)
	 */
	protected static String composeRelativeIdentifier(String baseIdentifier, String relativeIdentifier, String name) {
		// A null name drops the predicate. Base B, relative "part" and name p give B/part[@name =
		// p ]; with a null name the result is just B/part.
		String nameAttr = name != null ? new StringBuffer(20).append("[@name = ").append(name).append(" ]").toString()
				: "";
		String id = new StringBuffer(76).append(baseIdentifier).append("/").append(relativeIdentifier).append(nameAttr)
				.toString();
		return id;
	}

	protected QName computeQName(ElementNode eNode) {
		Name ns = eNode.getNamespaceUri();
		return QName.create(ns, eNode.getLocalName());

	}

	protected static QName computeQName(String ref, ElementNode eNode, CompilerWorkspace cw, String base)
	throws WMDocumentException {
		if (ref == null) {
			return null;
		}

		// "tns:Foo" splits into prefix tns and local name Foo. With no colon, indexOf returns -1,
		// so substring(0) keeps the whole ref as the local name and the default namespace applies.
		int colon = ref.indexOf(':');
		String prefix = null;
		String ncName = null;
		Name namespaceURI = null;

		if (colon > -1) {
			prefix = ref.substring(0, colon);
		}
		ncName = ref.substring(colon + 1, ref.length());

		if (prefix != null) {

			Name composedPrefix = Name.create(prefix);
			NamespaceDecl ns = eNode.lookUpInScopeNSDeclByPrefix(composedPrefix);
			if (ns != null) {

				namespaceURI = ns.getUri();
			}

			// An unresolved prefix records error XSDC-009 under base, but a QName without a
			// namespace is still returned.
			if (namespaceURI == null) {
				cw.addError(base, "XSDC-009",
				new LocalizedMessage(XSDCompilerMessageBundle.class,
				XSDCompilerMessageBundle.MESSAGE_UNABLE_TO_RESOLVE_QNAME, null));
			}
		} else { // try the default namespace....

			NamespaceDecl ns = eNode.lookUpInScopeNSDeclByPrefix(null);
			if (ns != null) {
				namespaceURI = ns.getUri();
			}
		}

		// treat the empty namespace as no namespace
		if (namespaceURI == QName.NO_NAMESPACE) {
			namespaceURI = null;
		}

		return QName.create(namespaceURI, Name.create(ncName));
	}
}
