/*
 * Builds WSDL source for a WSD by filling one shared WSDContext in a fixed order and then
 * packaging that context as the result. Namespace declarations come first: the target namespace
 * gets the "tns" prefix, and the WSDL, SOAP, HTTP, MIME and schema namespaces get their own
 * prefixes. Port type names are set next, then types and messages, port types, bindings and
 * services. The definition comes last, after every other part has written its source into the
 * context.
 */
package com.wm.lang.wsdl.generator;

import com.wm.data.IData;
import com.wm.lang.schema.W3CNamespaces;
import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.WSDException;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.util.Name;

/**
 * Generates WSDL source from a WSD.
 */
public class WSDGenerator implements WSDLKeys
{
	public WSDGenerator() {}
	
	/**
	 * Uses a fresh context for each call, so no declarations or source carry over from one WSD to
	 * the next.
	 */
	public IData generate(WSD wsd) throws WSDException {
		WSDContext context = new WSDContext();
		generate(wsd,context);
		return context.packageWSD();
	}
	
	static void generate(WSD wsd, WSDContext context) throws WSDException {
		
		Binding[]	bindings = wsd.getBindings();
		Service[]	svcs     = wsd.getServices();
		Folder[]	folders  = wsd.getFolders();
		Message[]	msgs     = wsd.getMessages();
		String targetNS	 = wsd.getTargetNamespace();
		// A WSD with no target namespace is treated as NULLNS, and below it is mapped to the
		// default namespace URI so that "tns" is still bound to a real URI.
		if (targetNS == null) {
			targetNS = NULLNS;
		}
		Name uri = Name.create(targetNS);
		Name prefix = Name.create("tns");
		if (!targetNS.equals(NULLNS)) {
			context.addNamespaceDeclaration(uri, prefix);	
		}else {
			uri = W3CNamespaces.WEBM_DEFAULT_NAMESPACE;
			context.addNamespaceDeclaration(uri, prefix);
		}
		context.setTargetNS(uri);
		context.addNamespaceDeclaration(WSDL_NSURI, WSDL_PREFIX);
		context.addNamespaceDeclaration(SOAP_NSURI, SOAP_PREFIX);
		context.addNamespaceDeclaration(HTTP_NSURI, HTTP_PREFIX);
		context.addNamespaceDeclaration(MIME_NSURI, MIME_PREFIX);
		context.addNamespaceDeclaration(WSDL_NSURI,WSDL_PREFIX);
		context.addNamespaceDeclaration(SCHEMA_REC_NS, Name.create("xsd"));
		// Every folder's port type name is set before any messages or port type bodies are
		// generated.
		for(int i = 0; i < folders.length; i++) {
			PortTypeSrcBuilder.setName(folders[i],context);
		}
		if (msgs != null) {
			// TypesSrcBuilder works on the messages held in context._msgs and may replace that
			// array, so the loop below reads the messages back from the context.
			context._msgs = msgs;
			TypesSrcBuilder.generate(context);
			msgs = context._msgs;
			for (int i = 0; i < msgs.length; i++) {
				MessageSrcBuilder.generate(msgs[i],context);	
			}	
		}
		for (int i = 0; i < folders.length; i++) {
			PortTypeSrcBuilder.generate(folders[i],context);
		}
		for (int i = 0; i < bindings.length; i++) {
			BindingSrcBuilder.generate(bindings[i],context);	
		}
		for (int i = 0; i < svcs.length; i++) {
			ServiceSrcBuilder.generate(svcs[i],context);
		}
		DefinitionSrcBuilder.generate(wsd,context);
	}
}
