/*
 * Takes the coder registry of its schema version and gives each schema a fresh Context, so
 * namespace scope does not carry from one schema to the next. One Padder and one UTF-8 writer span
 * the whole call. Each node is pushed on the context before its coder runs and popped after its
 * end tags. End tags are skipped when the node's start tags were marked empty.
 */
package com.wm.xsd.coder;

import com.wm.util.Name;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a schema component graph depth first: each node's start tags, its children, then
 * its end tags, using the component coder registered for the node's exact class.
 */
class XSDCoder implements IXSDCoder
	{
	private Name _version;
	private boolean _makeItPretty;
	private int _initialPadding;
	private boolean _useXMLDeclaration;

	XSDCoder(Name version)
		{
		_version = version;
		}

	public void setMakeItPretty(boolean makeItPretty) { _makeItPretty = makeItPretty; }

	public void setInitialPadding(int padding) { _initialPadding = padding; }

	public void setUseXMLDeclaration(boolean useXMLDeclaration) { _useXMLDeclaration = useXMLDeclaration; }

	public void encode(OutputStream stream, XSSchema schema, Namespaces namespaces)
		throws IOException, XSDCoderException
		{
		encode(stream, new XSSchema[] { schema }, namespaces);
		}

	public void encode(OutputStream stream, XSSchema[] schemata, Namespaces namespaces)
		throws IOException, XSDCoderException
		{
		// Fetched on each encode, so a version with no registry fails before anything is written.
		EncodingRegistry registry = XSDLanguages.getEncodingRegistry(_version);
		if (registry == null)
			throw new XSDCoderException("no XSD encoding registry for " + _version);
		Writer writer = new OutputStreamWriter(stream, "UTF-8");
		if (_useXMLDeclaration)
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		Padder padder = new Padder(_makeItPretty);
		for (int i = 0; i < schemata.length; i++)
			{
			Context context = new Context(namespaces, _initialPadding);
			// only the xml prefix is bound before the schema element declares its namespaces
			context.removeNamespaceDeclFromInScope(XSDKeys.XML_SCHEMA_NAMESPACE);
			encodeNode(schemata[i], context, registry, padder, writer);
			}
		// Pushes the encoder's buffered output into the stream but leaves the stream open for the
		// caller.
		writer.flush();
		}

	private void encodeNode(XSNode node, Context context, EncodingRegistry registry, Padder padder,
	                        Writer writer) throws IOException, XSDCoderException
		{
		// A node whose exact class has no registered coder stops the whole encode with an
		// exception.
		IComponentCoder coder = registry.getComponentCoder(node.getClass());
		if (coder == null)
			throw new XSDCoderException("no XSD component coder for " + node.getClass().getName());
		context.pushComponent(node);
		ITags tags = coder.createStartTags(node, context);
		// Read before the children run, because each coder's getTags clears the tags object the
		// context returns. A null start tags counts as not empty, so end tags are still requested.
		boolean isEmpty = tags != null && tags.isEmptyTag();
		write(tags, padder, context, writer, true);
		if (!node.isTerminal())
			{
			XSNode[] edges = ((XSNonTerminal) node).edges();
			// Skips a null edge array and null entries, such as the edge of a tag whose type
			// definition is unset.
			for (int i = 0; edges != null && i < edges.length; i++)
				{
				if (edges[i] != null)
					encodeNode(edges[i], context, registry, padder, writer);
				}
			}
		if (!isEmpty)
			write(coder.createEndTags(node, context), padder, context, writer, false);
		context.popComponent();
		}

	private void write(ITags tags, Padder padder, Context context, Writer writer, boolean open)
		throws IOException
		{
		if (tags == null)
			return;
		for (int i = 0; i < tags.size(); i++)
			{
			// Each tag string is preceded by the padder's output. Opening tags also tell the
			// padder whether they are marked empty.
			writer.write(open ? padder.open(context, tags.isEmptyTag()) : padder.close(context));
			writer.write(tags.get(i));
			}
		}
	}
