package com.wm.xsd.coder;

import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Helpers of the component coders: the shared tags, attributes, end tags, namespace
 * declarations and prefixed names.
 */
public abstract class BaseComponentCoder
	{
	public static final Name SOAP_ENC_NAME = Name.create("http://schemas.xmlsoap.org/soap/encoding/");
	public static final Name WSDL_11_NAME = Name.create("http://schemas.xmlsoap.org/wsdl/");

	/** The context's tags, emptied. */
	protected ITags getTags(IContext context)
		{
		// Cleared so no tags of an earlier call are carried into this one.
		ITags tags = context.getTags();
		tags.clear();
		return tags;
		}

	/** Gives ' name="value"' with the value escaped. */
	protected String composeAttribute(String name, String value)
		{
		// Capacity for name, value, leading space, '=' and two quotes; escapes grow it beyond
		// that.
		StringBuffer sb = new StringBuffer(name.length() + value.length() + 4);
		sb.append(' ').append(name).append("=\"");
		for (int i = 0; i < value.length(); i++)
			{
			char c = value.charAt(i);
			// Escapes what could end the value or start markup, e.g. a"b gives a&quot;b; single
			// quotes pass unchanged.
			switch (c)
				{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
				}
			}
		return sb.append('"').toString();
		}

	protected String composeEndTag(String tag)
		{
		return "</" + tag + ">";
		}

	/** Gives ' xmlns:p="ns"' and puts it in scope, or "" when the namespace is already in scope. */
	protected String composeNSDeclaration(Name namespace, IContext context)
		{
		if (namespace == null || context.isNamespaceDeclInScope(namespace))
			return "";
		Name prefix = context.createXMLPrefix(namespace);
		// Recorded in scope so later calls reuse this prefix instead of declaring the namespace
		// again.
		context.addNamespaceDeclToInScope(namespace, prefix);
		return composeAttribute("xmlns:" + prefix, namespace.toString());
		}

	/** Gives 'p:local', the prefix taken from the scope, else from the prefix pool. */
	protected String composeQName(QName qname, IContext context)
		{
		Name namespace = qname.getNamespaceName();
		// No namespace gives the bare local name, e.g. "item".
		if (namespace == null)
			return qname.getNCName();
		Name prefix = context.getXMLPrefixFromInScope(namespace);
		if (prefix == null)
			prefix = context.createXMLPrefix(namespace);
		return prefix + ":" + qname.getNCName();
		}
	}
