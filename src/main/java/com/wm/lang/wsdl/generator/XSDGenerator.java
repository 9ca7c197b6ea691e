/*
 * Builds XML Schema output for a namespace record, a service signature or a set of WSDL messages
 * by feeding each top-level record into an XSDContext and returning what its packageXSD call
 * assembles. Each entry point names the records and sets the SOAP-array flag, then
 * generateXSDFromRecord uses outputChildren to queue record and record-reference fields in a
 * Hashtable keyed by field name. It then drains that table through genComplexType, which can queue
 * more entries. The context is the only state shared across these calls. It holds the current
 * name, root URI, declared types and SOAP-array flag.
 */
package com.wm.lang.wsdl.generator;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.NSType;
import com.wm.lang.schema.W3CNamespaces;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.WSDException;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.soap.coder.SoapConstants;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;

import java.util.Enumeration;
import java.util.Hashtable;

/**
* This is the main class which will generate an XSD for a node or a signature.
*/
public class XSDGenerator extends SourceBuilders
{


	/** Set to true for local debugging. */
	private static final boolean debug = false;

	/**
	 * With exactly two messages the records are named name+"Input" and name+"Output". Otherwise
	 * the index is appended, so name "Op" with three messages gives Op0, Op1 and Op2. A message
	 * whose record is null still uses up its index. Exceptions are not caught here, unlike in
	 * generate.
	 */
	public static IData generateXSD(String name, Message[] msgs)
	{
		int level = 0;
		XSDContext context = new XSDContext();
		context.setIsWSDL(true);

		NSRecord[] records = new NSRecord[msgs.length];
		for(int i=0; i < msgs.length; i++)
		{
			if(msgs.length == 2)
			{
				if(i == 0)
				{
					context.setName(name + "Input");
				}
				else
				{
					context.setName(name + "Output");
				}
			}
			else
			{
				context.setName(name + i);
			}

			records[i] = msgs[i].getNSRecord();
			boolean useSoapArray = msgs[i].isUseSoapArray();
			context.setUseSoapArray(useSoapArray);

			if(records[i] != null)
			{
				generateXSDFromRecord(records[i], context);
			}
		}
		return context.packageXSD();
	}

	/**
	 * Delegates with SOAP-array output turned off.
	 */
	public static IData generateXSD(NSNode nsNode, IData pipeline)
			throws WSDException
	{
		return generateXSD(nsNode, false, pipeline);

	}

	/**
	 * Dispatches on the node type, then moves the packaged result into the caller's pipeline.
	 * isSuccessful, warnings and errors go at the top level, and url, source and the import,
	 * include, redefine and DTD entries are nested under "xsd". The pipeline must be non-null
	 * because a cursor is taken from it unchecked.
	 */
	public static IData generateXSD(NSNode nsNode, boolean useSoapArray, IData pipeline)
			throws WSDException
	{
		if(nsNode == null)
		{
			throw new WSDException(WSDMessageBundle.class,
					WSDMessageBundle.NODE_IS_NULL,
					"");
		}
		IData result = null;

		NSType type = nsNode.getNodeTypeObj();
		if(type.equals(NSRecord.TYPE))
		{
			result = generateXSD((NSRecord) nsNode, useSoapArray);
		}
		else if(type.equals(NSService.TYPE))
		{
			result = generateXSD((NSService) nsNode, useSoapArray);
		}

		// A node that is neither a record nor a service, or a service without a signature, leaves
		// result null.
		if(result == null)
		{
			throw new WSDException(WSDMessageBundle.class,
					WSDMessageBundle.NODE_IS_NULL,
					"");
		}
		// Both cursors are destroyed at the end together with the "xsd" cursor.
		IDataCursor idc = pipeline.getCursor();
		IDataCursor rc = result.getCursor();

		IDataUtil.put(idc, "isSuccessful", IDataUtil.getString(rc, "isSuccessful"));
		IDataUtil.put(idc, "warnings", IDataUtil.get(rc, "warnings"));
		IDataUtil.put(idc, "errors", IDataUtil.get(rc, "errors"));

		IData xsd = IDataFactory.create();
		IDataCursor xsdc = xsd.getCursor();

		String url = IDataUtil.getString(rc, "url");
		String source = IDataUtil.getString(rc, "source");

		IData temp = null;
		// import-xsd can occur several times, so each occurrence is visited with next(key) and
		// appended at the end, which keeps their order. The other three keys copy only the first
		// match and only when it is present.
		while(rc.next("import-xsd"))
		{
			temp = (IData) rc.getValue();
			if(temp != null)
			{
				xsdc.last();
				xsdc.insertAfter("import-xsd", temp);
			}
		}

		temp = IDataUtil.getIData(rc, "include-xsd");
		if(temp != null)
		{
			IDataUtil.put(xsdc, "include-xsd", temp);
		}


		temp = IDataUtil.getIData(rc, "redefine-xsd");
		if(temp != null)
		{
			IDataUtil.put(xsdc, "redefine-xsd", temp);
		}


		temp = IDataUtil.getIData(rc, "import-dtd");
		if(temp != null)
		{
			IDataUtil.put(xsdc, "import-dtd", temp);
		}


		IDataUtil.put(xsdc, "url", url);
		IDataUtil.put(xsdc, "source", source);

		IDataUtil.put(idc, "xsd", xsd);

		idc.destroy();
		rc.destroy();
		xsdc.destroy();

		return pipeline;
	}


	/**
	 * Returns null for a null service or one without a signature, and the node overload turns that
	 * null into a WSDException. Input and output records that have neither a name nor an NSName
	 * are renamed in place on the signature's own records. For example, service "getQuote" yields
	 * "getQuoteInput" and "getQuoteOutput".
	 */
	public static IData generateXSD(NSService svc, boolean useSoapArray)
	{
		if(svc != null)
		{
			NSSignature sig = svc.getSignature();
			if(sig == null)
			{
				return null;
			}
			XSDContext context = new XSDContext(useSoapArray);
			String name = svc.getNSName().getNodeName().toString();
			context.setName(name);
			context.setIsWSDL(true);
			int level = 0;

			String temp = null;
			NSRecord[] records = new NSRecord[2];
			records[0] = sig.getInput();
			if(records[0] != null && records[0].getName() == null && records[0].getNSName() == null)
			{
				temp = Strings.cat(name, "Input");
				records[0].setName(temp);
			}

			records[1] = sig.getOutput();
			if(records[1] != null && records[1].getName() == null && records[1].getNSName() == null)
			{
				records[1].setName(name + "Output");
			}
			return generate(records, context, useSoapArray, level);

		}
		return null;
	}

	/**
	 * Unlike the service overload, no name is set on the context and the records keep their names.
	 * sig must be non-null.
	 */
	public static IData generateXSD(NSSignature sig, boolean useSoapArray)
	{
		XSDContext context = new XSDContext(useSoapArray);
		int level = 0;
		NSRecord[] records = new NSRecord[2];

		records[0] = sig.getInput();
		records[1] = sig.getOutput();

		return generate(records, context, useSoapArray, level);

	}

	/**
	 * The record must have an NSName, whose node name becomes the context name.
	 */
	public static IData generateXSD(NSRecord record, boolean useSoapArray)
	{
		XSDContext context = new XSDContext(useSoapArray);

		String name = record.getNSName().getNodeName().toString();

		context.setName(name);

		int level = 0;

		NSRecord[] records = new NSRecord[1];
		records[0] = record;

		return generate(records, context, useSoapArray, level);
	}

	/**
	 * Any exception is printed and swallowed. The packaged XSD then holds whatever the records
	 * before the failure had written.
	 */
	static IData generate(NSRecord[] records, XSDContext context, boolean useSoapArray, @SuppressWarnings("unused") int level)
	{
		try
		{
			for(int i=0; i < records.length; i++ )
			{
				if(records[i] != null)
				{
					generateXSDFromRecord(records[i], context);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return context.packageXSD();
	}

	/**
	 * The type name and namespace come from the record's schema type name when one is set, falling
	 * back to the default namespace if it has none. Otherwise they are derived from the record's
	 * name and its XML namespace.
	 */
	private static void genComplexType(NSRecord record, XSDContext context,
	                                   Hashtable complexTypeRefs)
	{
		int recordDim = record.getDimensions();


		String typeName;
		Name recordUri; // xml namespace for this record

		QName stn = record.getSchemaTypeName();
		if(stn != null)
		{
			typeName = stn.getLocalName().toString();
			recordUri = stn.getNamespaceName();
			if(recordUri == null)
			{
				recordUri = SoapConstants.WEBM_DEFAULT_NAMESPACE;
			}
		}
		else
		{
			typeName = fieldToTypeName(record);
			recordUri = SourceBuilders.getXmlNamespace(record);
		}

		SourceBuilders.initialize(recordUri, context);

		HashSet childUris = context.getTNSPrefixes(recordUri);
		childUris.add(recordUri);

		// Each (namespace, typeName) pair is written once. A record seen again only gets the
		// element reference below, which points at the existing type.
		if(!context.isDeclaredType(recordUri, typeName))
		{
			boolean isClosed = record.isClosed();

			int starBodyType = SourceBuilders.checkStarBody(record, context);

			NSField[] children = record.getFieldNodes();

			SourceBuilders.writeComplexTypeOpenTag(typeName, starBodyType, context,
			                                       recordUri, null, children,
			                                       complexTypeRefs);

			// The sequence is closed before genAttributes runs so that attribute declarations
			// follow the sequence inside the complex type.
			SourceBuilders.writeSequenceCloseTag(recordUri, context, isClosed);
			genAttributes(record, context);

			SourceBuilders.writeComplexTypeCloseTag(typeName, starBodyType, context,
			                                        recordUri, isClosed);

			// Write out child StringSrcBuilder types
			for(int i = 0; i < children.length; i++)
			{
				// Fields starting with "@" are attributes already handled by genAttributes. Record
				// fields come back through the queue, so only non-record fields with a content
				// type get their simple type written here.
				if(!children[i].getName().startsWith("@"))
				{
					if(!(children[i] instanceof NSRecord))
					{
						if(children[i].getContentType() != null)
						{
							StringSrcBuilder.generate(children[i], context, recordUri);
						}
					}
				}
			}

			// The type is marked as declared only after its content and child types have been
			// written.
			context.addDeclaredType(recordUri, typeName);

			// SOAP Array Stuff
			if(recordDim > 0)
			{
				SourceBuilders.writeArray(context, record, false);
			}

		}

		String itemName = SourceBuilders.fieldToName(context, record, SourceBuilders.getXmlNamespace(record));

		SourceBuilders.writeElementTypeRef(context, recordUri, itemName, typeName,
		                                   recordDim, record.isOptional(),
		                                   true, record.isNillable());
	}

	/**
	 * A record reference takes the referenced record's name. Other records drop everything up to
	 * the first colon, so "tns:Order" becomes "Order". Arrays append "ArrayItem", and the result
	 * is also stored as the record's schema type name. Later genComplexType calls on the same
	 * record therefore take the schema-type branch.
	 */
	public static String fieldToTypeName(NSRecord record)
	{
		String recordName = record.getName();
		int recordType = record.getType();
		int recordDim = record.getDimensions();

		String typeName;
		if(recordType == NSField.FIELD_RECORD_REF) // record reference
		{
			typeName = SourceBuilders.getRecordRefName((NSRecordRef) record);
		}
		else
		{
			int idx = recordName.indexOf(':');
			if(idx != -1)
			{
				typeName = recordName.substring(idx + 1);
			}
			else
			{
				typeName = recordName;
			}
		}

		if(recordDim > 0)
		{
			typeName += "ArrayItem";
			QName schemaType = QName.create(SourceBuilders.getXmlNamespace(record),
					Name.create(typeName));
			record.setSchemaTypeName(schemaType);
		}

		return typeName;
	}

	/**
	 * The queue starts empty for each top-level record, so type references do not carry over
	 * between records. Declared types, however, stay in the shared context.
	 */
	private static void generateXSDFromRecord(NSRecord record, XSDContext context)
	{
		Hashtable complexTypeRefs = new Hashtable();
		// With SOAP arrays the record's fields are output directly; otherwise the record itself is output.
		if(context.isUseSoapArray())
		{
			outputChildren(context, record.getFieldNodes(), complexTypeRefs);
		}
		else
		{
			NSField[] fields = new NSField[1];
			fields[0] = record;

			String name = record.getName();
			// An unnamed record takes the context's name, or "top" when the context has none, so
			// that the element always has a name.
			if(name == null)
			{
				if(context.getName() != null)
				{
					record.setName(context.getName());
				}
				else
				{
					record.setName("top");
				}
			}
			outputChildren(context, fields, complexTypeRefs);
		}

		// One arbitrary key is taken per pass, in Hashtable enumeration order, and removed before
		// generation. genComplexType can add new entries through writeComplexTypeOpenTag, and the
		// loop ends once no new entries are queued.
		while(!complexTypeRefs.isEmpty())
		{
			Enumeration enumeration = complexTypeRefs.keys();
			String refRecordName = (String) enumeration.nextElement();
			NSField refField = (NSField) complexTypeRefs.get(refRecordName);
			complexTypeRefs.remove(refRecordName);

			if(refField instanceof NSRecord)
			{
				genComplexType((NSRecord) refField, context, complexTypeRefs);
			}
			else
			{
				// Write Array Type Definition
				SourceBuilders.writeArray(context, refField, false);
			}
		}
	}

	/**
	 * Traverses the fields, collecting any RecordRef or Record fields
	 * into complexTypeRefs for later complex type generation.
	 */
	static void outputChildren(XSDContext context, NSField[] children,
	                           Hashtable complexTypeRefs)
	{
		// padding is reset to 1 after every step, so the loop visits each field once in order.
		for(int index = 0, padding = 1; index < children.length; index += padding, padding = 1)
		{
			NSField child = children[index];
			int childDim = child.getDimensions();

			int fieldType = child.getType();

			// The root URI is updated per child, so each writer call below sees the namespace of
			// the field being written.
			context.setRootUri(SourceBuilders.getXmlNamespace(child));

			// Write the Element Name and Data type
			Name childUri = SourceBuilders.getXmlNamespace(child);

			// Array fields first get their array type definition. String and object arrays then
			// get their element type from the matching builder.
			if(childDim > 0)
			{

				// Write Array Type Definition
				SourceBuilders.writeArray(context, child, true);

				if(context.isUseSoapArray())
				{
					// Write Array Element Declaration
				}

				switch(fieldType)
				{
					case NSField.FIELD_STRING: // string
						StringSrcBuilder.generate(child, context, childUri);
						break;
					case NSField.FIELD_OBJECT: // object
						ObjectSrcBuilder.generate(child, context);
						break;
				}
			}
			// Strings are written here only in SOAP-array mode. Records and record references are
			// only queued by field name, and a later field with the same name replaces an earlier
			// one in the table.
			switch(fieldType)
			{
				case NSField.FIELD_STRING: // string
					if(context.isUseSoapArray())
					{
						StringSrcBuilder.generate(child, context, childUri);
					}
					break;

				case NSField.FIELD_RECORD_REF: // record reference
					complexTypeRefs.put(child.getName(), (NSRecord) child);
					break;

				case NSField.FIELD_RECORD: // record or set info inline

					complexTypeRefs.put(child.getName(), (NSRecord) child);
			}
		}
	}

	/**
	 * A null-namespace prefix is mapped to the default prefix constant. For example, prefix "tns"
	 * with "Order" gives "tns:Order".
	 */
	private static String makeTypeRef(String prefix, String localName)
	{
		if(prefix.equals(WSDLKeys.NULLNS))
		{
			return W3CNamespaces.WEBM_DEFAULT_PREFIX_STRING + ":" + localName;
		}
		else
		{
			return prefix + ":" + localName;
		}
	}


	/**
	 * Writes a declaration, in the record's namespace, for each field whose name starts with "@".
	 */
	private static void genAttributes(NSRecord record, XSDContext context)
	{
		NSField[] children = record.getFieldNodes();
		Name recordUri = getXmlNamespace(record);

		for(int index = 0; index < children.length; index++)
		{
			NSField child = children[index];

			child.getType();
			String childName = child.getName();

			if(childName.startsWith("@"))
			{
				StringSrcBuilder.generate(child, context, recordUri);
			}
		}
	}

}
