/*
 * Expressions maps WSDL element QNames to Expression handler instances. create() loads NOTES_EXPS
 * by reflection, prefixing each class name with this package. symbolize and createIdentifier look
 * up the handler by the element's namespace and local name and delegate to it. When no handler is
 * registered, symbolize does nothing and createIdentifier returns null.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.Hashtable;

/**
 * This class allows you to specify the tranformation 
 * of specific elements. .  
 */
public class Expressions {

	/**
	 * Element QName to handler; filled by loadExpressions and read by symbolize and
	 * createIdentifier.
	 */
	Hashtable _expressions = new Hashtable(13);
	/**
	 * Caches handler instances by fully qualified class name, so each class is instantiated at
	 * most once per Expressions object.
	 */
	Hashtable _handlers = new Hashtable(13);
	private static final int TOTAL_EXPRESSIONS	= 13;
	private static final int TOTAL_HANDLERS		= 13;
	
	static final String PREFIX = "com.wm.lang.wsdl.compiler.";
	/**
	 * 
	 * register translation object . 
	 */
	static final Object[][] NOTES_EXPS = {
		{QName.create("http://schemas.xmlsoap.org/wsdl/", "definitions"),"WSDExp"},
		{QName.create("http://schemas.xmlsoap.org/wsdl/", "service"),	"ServiceExp"},
		{QName.create("http://schemas.xmlsoap.org/wsdl/", "port"), "PortExp"},
		{QName.create("http://schemas.xmlsoap.org/wsdl/", "binding"), "BindingExp"},
		{QName.create("http://schemas.xmlsoap.org/wsdl/", "portType"),	"FolderExp"},
		{QName.create("http://schemas.xmlsoap.org/wsdl/", "operation"), "OperationExp"},
		{QName.create("http://schemas.xmlsoap.org/wsdl/", "message"), "MessageExp"},
		{QName.create("http://schemas.xmlsoap.org/wsdl/", "part"), "PartExp"},
		{QName.create("http://schemas.xmlsoap.org/wsdl/", "bindingOperation"), "BindingOperationExp"},
 		{QName.create("http://schemas.xmlsoap.org/wsdl/", "signature"),		"SignatureExp"},
 		{QName.create("http://schemas.xmlsoap.org/wsdl/", "extElement"),		"ExtendedElementExp"},
 		{QName.create("http://schemas.xmlsoap.org/wsdl/", "extAttribute"),		"ExtendedAttributeExp"}
	};


	/**
	 * Private, so instances come only from create(), which always loads the table.
	 */
	private Expressions() {
		
	}

	public void symbolize(ElementNode eNode, CompilerWorkspace cw, String base) throws WMDocumentException {
		Expression exp = (Expression) _expressions.get(computeQName(eNode));
		if (exp != null) {
			exp.symbolize(eNode, cw, base);
		}
	}

	public void translate(ElementNode eNode, CompilerWorkspace cw, String base) throws WMDocumentException {

	}

	public String createIdentifier(ElementNode eNode) {
		Expression exp = (Expression) _expressions.get(computeQName(eNode));
		if (exp != null) {

			return exp.createIdentifier(eNode);

		}
		return null;
	}

	private QName computeQName(ElementNode eNode) {
		Name ns = eNode.getNamespaceUri();
		return QName.create(ns, eNode.getLocalName());
	}

	private void loadExpressions(Object[][] exps) {
		if (exps == null) {
			return;
		}
		String className;
		for (int i = 0; i < exps.length; i++) {
			// For example "FolderExp" becomes com.wm.lang.wsdl.compiler.FolderExp.
			className = new StringBuffer(70).append(PREFIX).append(exps[i][1]).toString();
			Expression exp = (Expression) _handlers.get(className);
			if (exp == null) {
				try {
					Class clazz = Class.forName(className);
					// Needs an accessible no-argument constructor; a class that is not an
					// Expression fails the cast, and the catch-all clause swallows it.
					exp = (Expression) clazz.newInstance();
					_handlers.put(className,exp);

				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
				} catch (java.lang.SecurityException ex) {
				} catch (java.lang.IllegalAccessException ex) {
				} catch (java.lang.InstantiationException ex) {
				} catch (Exception ex) {
				}
			}
			// A class that could not be loaded or created leaves its QName unregistered, so
			// lookups for that element fall back to the no-op and null paths.
			if (exp != null) {
				_expressions.put(exps[i][0], exp);
			}
		}
	}

	static final Expressions create() {
		Expressions exps = new Expressions();
		exps.loadExpressions(NOTES_EXPS);
		return exps;
	}
}
