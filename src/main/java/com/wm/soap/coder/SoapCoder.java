/*
 * Serializes IData pipelines into SOAP 1.1 encoded XML messages and parses such messages back into
 * IData. Encoding writes the envelope and a root element, then walks the data's keys. When an
 * NSRecord schema supplies a field for a key, the type comes from that field (computePrimaryType,
 * computeSecondaryType); otherwise it is worked out from the value (computeType). Both paths share
 * a Context holding style encoders, pushed encoding styles, generated type names and the object
 * IDs used for multi-references. Decoding finds the Body, feeds each element recursively to a
 * StyleDecoder, and resolves forward multi-references once the whole Body is read. Encoding-style
 * pushes and pops on the Context must stay balanced around each element.
 */
package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.soap.coder.resources.SoapCoderRuntimeExceptionBundle;
import com.wm.util.Debug2;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.JournalLogger;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.util.Table;
import com.wm.util.XMLUtils;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.IDataCoder;
import com.wm.util.coder.ValuesCodable;
import com.wm.xsd.util.BuiltInSimpleTypes;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;

/**
 * Settings in the instance fields apply to every later encode call on the same instance. Each
 * encode or decode call builds its own Context, so per-message state is not carried between calls.
 */
class SoapCoder extends IDataCoder implements ISoapCoder
{
	/**
	 * When true, encode starts with an XML declaration whose encoding name matches the writer's
	 * charset.
	 */
	private				boolean _useXMLDeclaration			= true;
	/**
	 * Chooses the writer's charset: UTF-8 when true, otherwise _fileEncoding.
	 */
	private				boolean _useUTF8					= true;
	/**
	 * When true, an object of a class in MUTABLE_TYPES is written in full once with an ID, and
	 * later occurrences are written as references to that ID.
	 */
	private				boolean _useMultiReferences			= true;
	/**
	 * Copied into the Context of each encode call; its effect is left to the style encoders.
	 */
	private				boolean _makeItPretty				= true;
	private				boolean _useSoapBlankMessage		= false;
	/**
	 * Read once when the coder is created. When _useUTF8 is false it sets the writer's charset,
	 * and its IANA name goes into the XML declaration.
	 */
	private				String	_fileEncoding				= EncUtil.getFileEncoding();
	private	static final	QName	_defaultRoot			= SoapConstants.DEFAULT_ROOT;
	private	static final	Name	_defaultEncodingStyle	= SoapConstants.DEFAULT_ENCODING_STYLE;

	private static final boolean debug			= false;
	private static final boolean debug2			= false;
	private static final boolean debugDecode	= false;
	private static final boolean debugNS		= false;		// namespace debugging
	private static final boolean debugVerbose	= false;


	public void setUseXMLDeclaration (boolean use) {
		_useXMLDeclaration = use;
	}


	public void setUseUTF8 (boolean use) {
		_useUTF8 = use;
	}


	public void setUseMultiReferences (boolean use) {
		_useMultiReferences = use;
	}


	public void setMakeItPretty (boolean makeItPretty) {
		_makeItPretty = makeItPretty;
	}


	/**
	 * Convenience overload with no nominated URI. The whole message is held in memory before the
	 * bytes are returned.
	 */
	public byte [] encodeToBytes (IData data, NSRecord schema, QName root) throws IOException, SoapCoderRuntimeException {
		return encodeToBytes(data, schema, root, null);
	}

	public byte [] encodeToBytes (IData data, NSRecord schema, QName root, Name aURI) throws IOException, SoapCoderRuntimeException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		encode(os, data, schema, root, aURI);
		return os.toByteArray();
	}


	/**
	 * Encodes without a schema, so every value goes through the schema-free path, under the
	 * default root element.
	 */
	public void encode (OutputStream os, IData data) throws IOException, SoapCoderRuntimeException {
		encode(os, data, null, null, null);
	}

	public void encode (OutputStream os, IData data, NSRecord schema, QName root) throws IOException, SoapCoderRuntimeException {
		encode(os, data, schema, root, null);
	}

	/**
	 * Writes one complete message in this order: declaration, envelope and Body, root element, one
	 * accessor per top-level key in cursor order, then the closing tags. The writer is flushed but
	 * not closed, so the underlying stream stays open for the caller.
	 */
	public void encode (OutputStream os, IData data, NSRecord schema, QName root, Name aURI) throws IOException, SoapCoderRuntimeException {
		// match is applied before any output is written.
		if (schema != null) {
			SoapCoderUtil.match(data, schema);
		}

		NSField			field		= null;
		int				index		= -1;

		// set up a Writer to batch up characters instead of writing bytes
		Writer writer = (_useUTF8) ? new BufferedWriter(new OutputStreamWriter(os, "UTF8")) :
									new BufferedWriter(new OutputStreamWriter(os, _fileEncoding));

		// Without UTF-8, the declaration names the IANA form of the platform encoding, so a parser
		// reads the bytes with the same charset the writer used.
		if (_useXMLDeclaration) {
			if (_useUTF8)	writer.write(XML_DECLARATION);
			else			writer.write(Strings.cat(XML_DECLARATION_OPEN_TAG, EncodingNames.getIANAName(_fileEncoding), XML_DECLARATION_CLOSE_TAG));
		}

		// SOAP 1.1 Envelope and Body
		writer.write("<SOAP-ENV:Envelope\n" +
				" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
				" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"\n" +
				" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
				" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
				" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
				"  <SOAP-ENV:Body>\n");

		// Must be paired with writeCloseRootTag using the same root, so both pick the same
		// prefixed or bare tag form.
		writeOpenRootTag(writer, root);


		// Create a context to hold state information
		Context context = Context.create(Context.FOR_ENCODING);
		context.setNominatedURI(aURI);
		context.setMakeItPretty(_makeItPretty);

		context.putStyleEncoder(_defaultEncodingStyle, EncodingStyles.createStyleEncoder(_defaultEncodingStyle, writer, context));

		context.addNamespaceDeclaration(SoapConstants.SCHEMA_10_NS, SoapConstants.PREFIX_FOR_SCHEMA_10_NS);

		context.addNamespaceDeclaration(SoapConstants.SCHEMA_10_RELATED_MARKUP, SoapConstants.PREFIX_FOR_SCHEMA_10_RELATED_MARKUP);

		context.addNamespaceDeclaration(SoapConstants.SOAP_ENCODING_11_NS, SoapConstants.PREFIX_FOR_SOAP_ENCODING_11);


		IDataCursor		dataCursor			= data.getCursor();

		Name			currentEncodingStyle = _defaultEncodingStyle;
		StyleEncoder	currentStyleEncoder;

		// Each top-level key gets its own encoding style: the field's style when the schema names
		// one, else the default. Style encoders are created once per style and cached in the
		// Context, so two keys with the same style share one encoder.
		while(dataCursor.next()) {
			String key = dataCursor.getKey();

			// If there is a schema, there might be encoding style information about this data element
			field = (schema != null) ? schema.getFieldByName(key) : null;

			if (field != null) {
				index++;
				String style = field.getEncodingStyle();
				if (style != null) {
					currentEncodingStyle = Name.create(style);

					currentStyleEncoder = context.getStyleEncoder(currentEncodingStyle);
					if (currentStyleEncoder == null) {
						currentStyleEncoder = EncodingStyles.createStyleEncoder(currentEncodingStyle, writer, context);
						context.putStyleEncoder(currentEncodingStyle, currentStyleEncoder);
					}
				}
				else
					currentEncodingStyle = _defaultEncodingStyle;
			}
			else
				currentEncodingStyle = _defaultEncodingStyle;

			// The style is pushed around this key's encoding and popped right after. Nested encode
			// calls see it through the Context, and the next key starts from a clean style stack.
			context.pushEncodingStyle(currentEncodingStyle);

			if (field != null)
			{
				encode(dataCursor.getKey(), dataCursor.getValue(), field, -1, context);
			}
			else	// better go to the IData to work out what its contents are...
			{
				encode(dataCursor.getKey(), dataCursor.getValue(), -1, context);
			}

			context.popEncodingStyle();
		}
		dataCursor.destroy();

		writeCloseRootTag(writer, root);

		writer.write("  </SOAP-ENV:Body>\n</SOAP-ENV:Envelope>\n");

		// BufferedWriter holds characters until flushed; without this the tail of the message
		// would never reach the stream.
		writer.flush();
	}


	/**
	************************************************************
	Encode data with no schema field to help us.
	The type is worked out from the value itself.
	************************************************************
	*/
	
	private void encode(String key, Object value, int position, Context context) throws IOException, SoapCoderRuntimeException {
		// A null key cannot become an element name, so it is logged and rejected before any tag is
		// written.
		if (key == null) {
			JournalLogger.log(15, Debug2.FAC_CODER, 1, key);
			throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, SoapCoderRuntimeExceptionBundle.NCNAME, "", key);
		}

		int type = TYPE_UNKNOWN;
		Name oid = null;

		// The first time an object of a mutable type is met, it gets a new OID and is written in
		// full. If the Context already has an OID for it, only a reference tag is written.
		// Example: one IData stored under keys a and b is written in full under a and as a
		// reference under b.
		if (value != null && _useMultiReferences &&
			(MUTABLE_TYPES.contains(value.getClass())))
		{
			oid = context.getOID(value);
			if (oid == null) {			// create one
				oid = context.createOID(value);
			}
			else {						// else make an href for it
				type = TYPE_HREF;
			}
		}

		// References have no content to type, so computeType is skipped for them.
		if (type != TYPE_HREF)
			type = computeType(value, context);

		EncodingRegistry er = context.getEncodingRegistry();

		StyleEncoder	stylist		= context.getStyleEncoder();
		Name			namespace	= null;
		QName			schemaType;
		// The key is passed through NCName.encode so that it can serve as an element name.
		String			accessor	= NCName.encode(key);

		switch (type) {
			case TYPE_NULL:	{
				stylist.writeNullOpenTag(accessor, namespace, null, position);
				break;
								}
			// ArrayTypeParser derives the array type from the members and the registry. The
			// members are then written as item elements inside this one element.
			case TYPE_OBJECT_ARRAY:	{
				Object [] array = (Object [])value;
				ArrayType arrayType = ArrayTypeParser.parse(array, er);

				stylist.writeOpenTag(accessor, namespace, arrayType, oid, position);

				encode(array, arrayType, context);
				break;
							}
			// A registered class is written as text by a simple coder. A complex coder instead
			// splits it into an IData whose entries are encoded recursively as child elements.
			case TYPE_CLASS:	{
				ITypeCoder		coder;
				Class			clazz = (Class)value.getClass();

				coder = er.getTypeCoder(clazz);
				schemaType = er.getSchemaType(clazz);

				stylist.writeOpenTag(accessor, namespace, schemaType, oid, position);

				if (coder.isSimpleTypeCoder()) {
					ISimpleTypeCoder simpleCoder = (ISimpleTypeCoder)coder;
					stylist.writeValue(simpleCoder.encode(value));
				} else {
					IComplexTypeCoder complexCoder = (IComplexTypeCoder)coder;
					IData children = complexCoder.breakup(value);
					encode(children, context);
				}
				break;
							}
			// This case and the three IData-carrying cases below are written with the schema type
			// registered for the default IData class. Their contents are first turned into IData
			// and written as child elements.
			case TYPE_IDATA: {
				schemaType = er.getSchemaType(SoapConstants.DEFAULT_IDATA);
				stylist.writeOpenTag(accessor, namespace, schemaType, oid, position);

				encode((IData)value, context);
				break;
						}
			case TYPE_HREF: {
				stylist.writeOpenTag(accessor, namespace, oid, position);

				break;
						}

			case TYPE_IDATACODABLE: {
				schemaType = er.getSchemaType( SoapConstants.DEFAULT_IDATA );
				stylist.writeOpenTag(accessor, namespace, schemaType, oid, position);

				encode( ((IDataCodable)value).getIData(), context );
				break;
			}
			case TYPE_IDATAPORTABLE: {
				schemaType = er.getSchemaType( SoapConstants.DEFAULT_IDATA );
				stylist.writeOpenTag(accessor, namespace, schemaType, oid, position);

				encode( ((IDataPortable)value).getAsData(), context );
				break;
			}
			case TYPE_VALUESCODABLE: {
				schemaType = er.getSchemaType( SoapConstants.DEFAULT_IDATA );
				stylist.writeOpenTag(accessor, namespace, schemaType, oid, position);

				encode( ((ValuesCodable)value).getValues(), context );
				break;
			}
			// A Table is written like an object array of its IData rows.
			case TYPE_TABLE: {
				IData [] array = ((Table)value).getValues();
				ArrayType arrayType = ArrayTypeParser.parse(array, er);

				stylist.writeOpenTag(accessor, namespace, arrayType, oid, position);

				encode(array, arrayType, context);
				break;
						}
			
				
			// Values of any other type are written with the String coder and the String schema
			// type; the log entry records the key.
			default:		{

				// unknown type - encode it as a string
				JournalLogger.log(16, Debug2.FAC_CODER, 2, key);

				ITypeCoder		coder;
				Class			clazz = String.class;

				coder = er.getTypeCoder(clazz);
				schemaType = er.getSchemaType(clazz);

				stylist.writeOpenTag(accessor, namespace, schemaType, oid, position);

				ISimpleTypeCoder simpleCoder = (ISimpleTypeCoder)coder;
				stylist.writeValue(simpleCoder.encode(value));
			}
		}

		// Each case opens exactly one element, so one close tag ends it; any nested content was
		// written in between by the recursive calls.
		stylist.writeCloseTag();

		return;
	}


	/**
	 * Writes every entry of an IData as a schema-free child element in cursor order. No positions
	 * are passed down.
	 */
	private void encode(IData children, Context context) throws IOException, SoapCoderRuntimeException
	{
		String			key;
		IDataCursor		cursor = children.getCursor();

		while(cursor.next()) {
			key = cursor.getKey();
			encode(key, cursor.getValue(), -1, context);
		}
		cursor.destroy();
	}

	/**
	 * Nested arrays are not wrapped in their own element; their members become further item
	 * elements in row order. For example, {{a, b}, {c}} yields items a, b and c inside the single
	 * array element. A null member is written as a null item.
	 */
	private void encode(Object [] array, ArrayType arrayType, Context context) throws IOException, SoapCoderRuntimeException
	{
		for (int i = 0; i < array.length; i++) {
			if (array[i] != null && (array[i].getClass().isArray()))
				encode((Object [])array[i], arrayType, context);
			else
				encode("item", array[i], -1, context);
		}
	}


	/**
	************************************************************
	Given the contents of the value Object, compute the type of
	the object: null, an object array, a class registered in the
	encoding registry, one of the IData carrying types, or
	TYPE_UNKNOWN when nothing matches.
	************************************************************
	*/
	
	private int computeType(Object value, Context context) {
		int type;
		Class clazz;

		if (value == null)
			type = TYPE_NULL;
		else {
			clazz = value.getClass();

			// Any Object[] is typed as an array before the registry is consulted, so arrays never
			// reach a registered coder.
			if (value instanceof Object[] && clazz != byte[].class)
				type = TYPE_OBJECT_ARRAY;
			else {
				EncodingRegistry	er = context.getEncodingRegistry();

				if (er == null) {
					JournalLogger.log(17, Debug2.FAC_CODER, 1);
					throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, SoapCoderRuntimeExceptionBundle.NO_ENCODING_REGISTRY, context.getEncodingStyle().toString());
				}

				// The registry check comes before the interface checks, so a class with its own
				// registered coder uses that coder even if it also implements IData. Among the
				// interfaces, the order decides: a value that is both ValuesCodable and a Table is
				// treated as ValuesCodable.
				if (er.getTypeCoder(clazz) != null) {
					type = TYPE_CLASS;
				}
				else if (value instanceof IData) {
					type = TYPE_IDATA;
				}
				else if (value instanceof ValuesCodable) {
					type = TYPE_VALUESCODABLE;
				}
				else if (value instanceof Table) {
					type = TYPE_TABLE;
				}
				else if (value instanceof IDataCodable) {
					type = TYPE_IDATACODABLE;
				}
				else if (value instanceof IDataPortable) {
					type = TYPE_IDATAPORTABLE;
				}
				else {
					type = TYPE_UNKNOWN;
				}
			}
		}

		return type;
	}


	/**
	************************************************************
	*
	* Encode a data element described by a schema field.
	* Object fields and values without a field are passed on to
	* the schema-free encoder.
	*
	************************************************************
	*/
	
	private void encode(String key, Object value, NSField field, int position, Context context) throws IOException, SoapCoderRuntimeException {
		if (key == null) {
			JournalLogger.log(15, Debug2.FAC_CODER, 1, key);
			throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, SoapCoderRuntimeExceptionBundle.NCNAME, "", key);
		}

		// accessorURI stays null, so no namespace is given for the accessor elements written here.
		Name accessorURI = null;

		
		int primaryType 			= TYPE_UNKNOWN;
		TypeInformation secondaryType	 = null;
		Name oid 					= null;
		// Records whether this call made the OID, so it can be undone if the value is handed to
		// the schema-free encoder.
		boolean createdOID 			= false;

		if (value != null && _useMultiReferences &&
			(MUTABLE_TYPES.contains(value.getClass())))
		{

			oid = context.getOID(value);
			if (oid == null) {			// create one
				oid = context.createOID(value);
				createdOID =  true;
			}
			else {						// else make an href for it
				primaryType = TYPE_HREF;
			}
		}

		if (primaryType != TYPE_HREF)
			primaryType = computePrimaryType(value, field);

		EncodingRegistry	er = context.getEncodingRegistry();
		StyleEncoder 		stylist = context.getStyleEncoder();

		String accessor = NCName.encode(key);
		// Dispatches on the kind the field declares, not on the value's runtime class. Only object
		// fields, object arrays and values without a field fall back to runtime typing.
		switch (primaryType) {
			// A null value still gets the field's schema type on its null tag.
			case TYPE_NULL:				{
											secondaryType =	computeSecondaryType(accessor, value, field, context);
											stylist.writeNullOpenTag(accessor, accessorURI, secondaryType.getSchemaType(), position);
											break;			}

			case TYPE_HREF:				{
											stylist.writeOpenTag(accessor, accessorURI, oid, position);
											break;
										}
			case TYPE_OBJECT_ARRAY:												// handle stuff passed as objects
			case TYPE_OBJECT:
			case TYPE_ORPHAN:			{
										// the schema-free encoder makes its own OID, so drop the one created here
										if (createdOID) {
											// Otherwise the schema-free encoder would find the OID
											// already registered and write only a reference, so
											// the first occurrence would carry no content.
											context.removeOID(value);
										}
										encode(key, value, position, context);
										// Returns directly because the delegate wrote its own
										// close tag; falling through would close one element too
										// many.
										return;
									}	
			// TYPE_STRING_ARRAY and any other code also land here and are sorted out by the inner
			// switch.
			default:
			case TYPE_RECORD:
			case TYPE_RECORD_ARRAY:
			case TYPE_STRING: {
										
										// first of all, find out if we have to go and ask the field for its type...
										
										secondaryType =	computeSecondaryType(accessor, value, field, context);
										
										ITypeCoder		coder;
			
										switch (primaryType) {
											case TYPE_STRING: {
											stylist.writeOpenTag(accessor, accessorURI, secondaryType.getSchemaType(), oid, position);

											// If the field's coder type maps to a complex coder,
											// the value is logged and written as text through the
											// String coder instead.
											coder = er.getTypeCoder(secondaryType.getCoderPrimitiveType());

											if (coder.isComplexTypeCoder()) {
												// handle missing record/table
												JournalLogger.log(16, Debug2.FAC_CODER, 2, key);
												Class			clazz = String.class;
												coder = er.getTypeCoder(clazz);
											}

											ISimpleTypeCoder simpleCoder = (ISimpleTypeCoder)coder;
											stylist.writeValue(simpleCoder.encode(value));
											break;
										}
										case TYPE_RECORD: {
												stylist.writeOpenTag(accessor, accessorURI, secondaryType.getSchemaType(), oid, position);

												coder = er.getTypeCoder(secondaryType.getCoderPrimitiveType());

												if (coder.isSimpleTypeCoder()) {
													JournalLogger.log(16, Debug2.FAC_CODER, 2, key);
													// A simple coder cannot break a record into
													// children, so the default IData coder is used
													// instead.
													coder = er.getTypeCoder(SoapConstants.DEFAULT_IDATA);
												}
							
												IComplexTypeCoder complexCoder = (IComplexTypeCoder)coder;
												// getIData turns Table, ValuesCodable, IDataCodable
												// and IDataPortable values into their IData form
												// before breakup. encodeRecord then matches the
												// children against the record's fields.
												value = getIData(value);
												encodeRecord(complexCoder.breakup(value), field, context);
												break;
										}
										case TYPE_STRING_ARRAY:
										case TYPE_RECORD_ARRAY: {
												// For a Table, getIData yields its IData rows; other
												// values are taken as arrays as they stand.
												Object[] array = (Object[])getIData(value);

			// 								Get the coder for the record type to be used to encode members.																					
												ArrayType arrayType = ArrayTypeParser.parse(array, secondaryType, er);

												stylist.writeOpenTag(accessor, accessorURI, arrayType, oid, position);

												// One coder serves every member. String arrays fall
												// back to the String coder if the field's coder is
												// complex; record arrays fall back to the default
												// IData coder if it is simple.
												coder = er.getTypeCoder(secondaryType.getCoderPrimitiveType());
												if (primaryType == TYPE_STRING_ARRAY || primaryType == TYPE_OBJECT_ARRAY) {
													if (coder.isComplexTypeCoder()) {
														// handle missing record/table
														JournalLogger.log(16, Debug2.FAC_CODER, 2, key);
														Class			clazz = String.class;
														coder = er.getTypeCoder(clazz);
													}
												}
												else if (coder.isSimpleTypeCoder()) {
													JournalLogger.log(18, Debug2.FAC_CODER, 2, key);
													coder = er.getTypeCoder(SoapConstants.DEFAULT_IDATA);
												}


											
												// Members are written by encodeArrayMember. Nested
												// arrays are flattened into this same element, as in
												// the schema-free array path.
												encodeArray(array, primaryType, secondaryType, coder, field, context);
												break;
										}
								}

		}

		}	// end of switch
	
		stylist.writeCloseTag();
		return;
	}


	/**
	 * Normalizes IData-carrying values to IData; a Table gives its IData[] rows. Anything else,
	 * including arrays and strings, is returned unchanged. The check order decides for values that
	 * implement several of these types.
	 */
	private Object getIData(Object value) {
		return value instanceof IData                            ?               (IData)value              :
			   value instanceof Table                            ?               ((Table)value).getValues() :
			   value instanceof ValuesCodable                    ?               ((ValuesCodable)value).getValues() :
			   value instanceof IDataCodable                     ?               ((IDataCodable)value).getIData() :
			   value instanceof IDataPortable                    ?               ((IDataPortable)value).getAsData() :
			   value;
	}


	/**
	 * Entries are written in the IData's order, not the schema's. Each key is matched by a linear
	 * search over the record's field names, and the first field with that name supplies the type;
	 * a key with no field goes through the schema-free path. Example: with fields [id, name] and
	 * data {name, extra}, name is encoded using its field, and extra by its own runtime type.
	 */
	private void encodeRecord(IData children, NSField field, Context context) throws IOException, SoapCoderRuntimeException {
						String			key;
						IDataCursor		cursor = children.getCursor();
						NSField [] 		fields = ((NSRecord)field).getFields();
						
						for (int index = 0; cursor.next(); ) {			// goes down the unsorted list
							key = cursor.getKey();
							for (index = 0; index < fields.length; index++) {
								String fieldName = fields[index].getName();
								if (key.equals(fieldName)) {				// so key was at an index...
										encode(cursor.getKey(), cursor.getValue(), fields[index], -1, context);
										break;
								}
							}
							// index equals fields.length only when the inner loop ran to the end
							// without a match.
							if (index == fields.length) {	// not found in schema - go for any schematype?
								encode(key, cursor.getValue(), -1, context);
							}
						}
						cursor.destroy();
					}


	/**
	 * Recurses into nested arrays with the same type information, coder and field, so every leaf
	 * member is written at the same level.
	 */
	private void encodeArray(Object [] array, int primaryType, TypeInformation secondaryType, ITypeCoder coder, NSField field, Context context) throws IOException, SoapCoderRuntimeException {
					for (int i = 0; i < array.length; i++) {
						if (array[i] != null && (array[i].getClass().isArray()))
							encodeArray((Object [])array[i], primaryType, secondaryType,  coder, field, context);
						else
							encodeArrayMember(array[i], primaryType, secondaryType, coder, field, context);
					}
	}


	/**
	 * Writes one array member as an item element with no position. The member's kind comes from
	 * the array's primary type: string arrays give string items, object arrays give object items,
	 * and anything else gives record items. Null members and already seen mutable objects override
	 * that choice.
	 */
	private void encodeArrayMember(Object value, int primaryType, TypeInformation secondaryType, ITypeCoder coder, NSField field, Context context) throws IOException, SoapCoderRuntimeException {

		Name accessorURI 			= null;
		int type 					= TYPE_UNKNOWN;
		Name oid 					= null;

		if (value != null && _useMultiReferences &&
			(MUTABLE_TYPES.contains(value.getClass()))) 
		{
			oid = context.getOID(value);
			if (oid == null) {			// create one
				oid = context.createOID(value);
			}
			else {						//  else make an href for it
				type = TYPE_HREF;
			}
		}
		
		if (type != TYPE_HREF) {
			if (value == null) {
				type = TYPE_NULL;
			}
			else if (primaryType == TYPE_STRING_ARRAY) {
				type = TYPE_STRING;
			}
			else if (primaryType == TYPE_OBJECT_ARRAY) {
				type = TYPE_OBJECT;
			}
			else {
				// Record items are broken up by the shared complex coder and matched against the
				// array field's own record fields.
				type = TYPE_RECORD;
			}
		}
		StyleEncoder 		stylist = context.getStyleEncoder();
		String		 		accessor = "item";

        switch (type) {

			case TYPE_NULL:		{
									stylist.writeNullOpenTag(accessor, accessorURI, secondaryType.getSchemaType(), -1);
									break;
								}
			case TYPE_HREF:		{
									stylist.writeOpenTag(accessor, accessorURI, oid, -1);
									break;
								}
			// Object items go through the same simple-coder cast as string items, so the coder
			// passed in must be a simple one for them.
			case TYPE_OBJECT:
			case TYPE_STRING:       {
									stylist.writeOpenTag(accessor, accessorURI, secondaryType.getSchemaType(), oid, -1);
									ISimpleTypeCoder simpleCoder = (ISimpleTypeCoder)coder;
									stylist.writeValue(simpleCoder.encode(value));
									break;
								}
			case TYPE_RECORD:	{
									stylist.writeOpenTag(accessor, accessorURI, secondaryType.getSchemaType(), oid, -1);
									IComplexTypeCoder complexCoder = (IComplexTypeCoder)coder;
									encodeRecord(complexCoder.breakup(value), field, context);
									break;
								}
		}
		
     stylist.writeCloseTag();
 	 return;
 	}

	/**
	 * Maps the field's declared type and dimensions to a type code; the value itself is only
	 * checked for null. Any field type other than object or string, such as a record or record
	 * reference, counts as a record, and any nonzero dimension count makes it an array.
	 */
	private int computePrimaryType(Object value, NSField meta) {
		if (value == null) 	{
			return TYPE_NULL;
		}

		int primaryType = TYPE_UNKNOWN;
		if (meta == null) {
			// no type information!
			return TYPE_ORPHAN;
		}
		else {
			int metaType = meta.getType();

			int metaDim = meta.getDimensions();

			if (metaDim == 0) {
				// scalar
				if (metaType == NSField.FIELD_OBJECT) {				// object field
					primaryType = TYPE_OBJECT;
				}
				else if (metaType == NSField.FIELD_STRING) {			// string field
					primaryType = TYPE_STRING;
				}
				else {
					primaryType = TYPE_RECORD;
				}
			}
			else {
				// vector
				if (metaType == NSField.FIELD_OBJECT) {				// object field
					primaryType = TYPE_OBJECT_ARRAY;
				}
				else if (metaType == NSField.FIELD_STRING) {			// string field
					primaryType = TYPE_STRING_ARRAY;
				}
				else {
					primaryType = TYPE_RECORD_ARRAY;
				}
			}	
		}

 		return primaryType;
 	}


	/**
	 * Works out two names for a field: the schema type name written on the element, and the coder
	 * primitive type used to look up a coder in the registry. Example: a string field whose schema
	 * type name is a built-in is mapped through BuiltInSimpleTypes, and if the registry has a
	 * coder for the result, that name serves as both.
	 */
	private TypeInformation computeSecondaryType(String accessor, Object value, NSField field, Context context)
	throws SoapCoderRuntimeException
	{
		QName 				coderType 	= null;
		EncodingRegistry 	er 			= context.getEncodingRegistry();
	
		if (er == null) {
			JournalLogger.log(17, Debug2.FAC_CODER, 1);
			throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, SoapCoderRuntimeExceptionBundle.NO_ENCODING_REGISTRY, context.getEncodingStyle().toString());
		}

		int metaType = field.getType();

		QName schemaTypeName = field.getSchemaTypeName();

		// Runs when the field has no namespace-qualified schema type and the Context is set to
		// generate names. A type name is made up and cached in the Context, keyed by the proxy
		// type name, the field itself or the record reference target, so later lookups with the
		// same key reuse it.
		if ((schemaTypeName==null || schemaTypeName.getNamespaceName()==null)
						&& context.generateEncodingTypeName()
		   ) 
		{
			switch (metaType) {
				case NSField.FIELD_STRING: {				// string field
					SimpleType st = (SimpleType)field.getContentType();
					// A string field without a content type gets no generated name here and is
					// resolved in the second switch.
					if ( st==null ) {
						break;
					}
					if ( st.isProxy() ) {
						QName id = schemaTypeName;
						schemaTypeName = context.getEncodingTypeName(id);
						if ( schemaTypeName==null ) {
							schemaTypeName = context.createEncodingTypeName(id);
							context.addEncodingTypeName(id, schemaTypeName);
						}
						break;
					}
				}
				// other simple types are named like records
				case NSField.FIELD_RECORD: {				// record field
					schemaTypeName = context.getEncodingTypeName(field);
					if ( schemaTypeName==null ) {
						// Record names are created from the accessor, so the element name first
						// seen for a field becomes its type name.
						schemaTypeName = context.createEncodingTypeName(accessor);
						context.addEncodingTypeName(field, schemaTypeName);
					}
				}
				break;
				case NSField.FIELD_RECORD_REF: {				// record reference field
					NSRecordRef ref = (NSRecordRef)field;
					NSName targetName = ref.getTargetName();
					if ( targetName!=null ) {
						schemaTypeName = context.getEncodingTypeName(targetName);
						if ( schemaTypeName==null ) {
							schemaTypeName = context.createEncodingTypeName(targetName);
							context.addEncodingTypeName(targetName, schemaTypeName);
						}
					}
				}
				break;
			}
		}
		
		// The second pass fills in the coder type and settles the schema type name according to
		// the field kind.
		switch (metaType) {
			case NSField.FIELD_STRING: {
				// With no schema type name, the primitive type computed from the content type is
				// used. If even that is null, the default simple coder type serves as both names.
				if (schemaTypeName==null) {
					schemaTypeName = SchemaUtil.computeCoderPrimitiveType((SimpleType)field.getContentType(), er);
					if ( schemaTypeName==null ) {
						schemaTypeName = SoapConstants.DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE;
						coderType = SoapConstants.DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE;
							break;
					}
				}
				if ( BuiltInSimpleTypes.isBuiltIn(schemaTypeName) ) {
					schemaTypeName = BuiltInSimpleTypes.map(schemaTypeName);
				}
				// A schema type name the registry knows is used as its own coder type. Otherwise
				// the coder type is computed from the content type, and it stays null when there
				// is no content type.
				if ( coderType==null ) {
					if ( er.getTypeCoder(schemaTypeName) != null ) {
						coderType = schemaTypeName; 
							break;
					}
					SimpleType simpleType = (SimpleType)field.getContentType();
					if ( simpleType!=null ) {
						coderType = SchemaUtil.computeCoderPrimitiveType(simpleType, er);
					}
				}
			}	
			break;

			case NSField.FIELD_RECORD:
			case NSField.FIELD_RECORD_REF :   {
				// Records use their schema type name as the coder type only when the registry has
				// a coder for it; otherwise the default complex coder type applies.
				if (schemaTypeName!=null && er.getTypeCoder(schemaTypeName) != null) { 
					coderType = schemaTypeName; 
				}
				if (coderType == null) {
					coderType = SoapConstants.DEFAULT_COMPLEX_CODER_PRIMITIVE_TYPE;
				}
			}	
			break;
			// Other field kinds get the any type as their schema type name and no coder type.
			default: {
				schemaTypeName	= SoapConstants.ANY_TYPE;
			}
		}
		return TypeInformation.create(schemaTypeName, coderType);
	}

	/**
	 * Parses the stream into a Document and decodes it without a schema. Document errors are
	 * wrapped as SoapCoderRuntimeException.
	 */
	public IData decode (InputStream is) throws IOException, SoapCoderRuntimeException {
		Document doc = null;
		try {
			doc = new Document(is, null, null, false, true);
			return decode(doc, null);

		}
		catch (WMDocumentException ex) {
			throw new SoapCoderRuntimeException(ex);
		}
	}


	/**
	 * Decodes the first Body among the envelope's child elements and ignores everything outside
	 * it. The result is the pipeline the style decoders built up in the Context.
	 */
	public IData decode (Document doc, NSRecord schema) throws IOException, SoapCoderRuntimeException {
		Name			effectiveEncodingStyle	= SoapConstants.SOAP_ENCODING_11_NS;
		boolean			changedStylist			= false;

		Context context = Context.create(Context.FOR_DECODING);
		context.setSchema(schema);

		// A SOAP 1.1 encoding decoder is registered and pushed first; the matching pop is the last
		// step before returning.
		StyleDecoder	stylist		= EncodingStyles.createStyleDecoder(effectiveEncodingStyle, context);

		context.putStyleDecoder(effectiveEncodingStyle, stylist);
		context.pushEncodingStyle(effectiveEncodingStyle);

		try {
			ElementNode r = XMLUtils.getFirstChildElement(doc);		// root
			// An encodingStyle on the envelope applies to the Body unless the Body declares its
			// own.
			String encodingStyle = XMLUtils.getAttributeValue (r, SOAP_NS, ENCODING_STYLE);
			if (encodingStyle != null) {
				effectiveEncodingStyle = Name.create(encodingStyle);
			}


			for (r = XMLUtils.getFirstChildElement(r); r != null; r = XMLUtils.getNextSiblingElement(r)) {
				QName name = QName.create(r.getNamespaceUri(), r.getLocalName());
					// QNames here, and encoding-style Names below, are compared with ==, by
					// reference.
					if (name == SOAP_BODY) {
						encodingStyle = XMLUtils.getAttributeValue (r, SOAP_NS, ENCODING_STYLE);
						if (encodingStyle != null) {
							effectiveEncodingStyle = Name.create(encodingStyle);
						}

						// A different style gets a fresh decoder, pushed for the Body and popped
						// after it. A null decoder is reported by the check that follows.
						if(effectiveEncodingStyle != context.getEncodingStyle()) {
							stylist = EncodingStyles.createStyleDecoder(effectiveEncodingStyle, context);
							if(stylist != null){
								context.putStyleDecoder(effectiveEncodingStyle, stylist);

							}
							context.pushEncodingStyle(effectiveEncodingStyle);
							changedStylist = true;
						}
						if (stylist == null) {
							JournalLogger.log(19, Debug2.FAC_CODER, 1);
							throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, SoapCoderRuntimeExceptionBundle.NO_ENCODING_STYLE, context.getEncodingStyle().toString());
						}

						// Before any element is decoded, a ProcessingState marked as root is
						// pushed onto the Context beneath the states of the Body's children.
						ProcessingState parentState = new ProcessingState();
						parentState.setRoot(true);
						context.pushState(parentState);
						stylist.startDecoding();
						for (ElementNode p = XMLUtils.getFirstChildElement (r); p != null; p = XMLUtils.getNextSiblingElement(p))
							decodeNode (p, context);

						// now we must handle any multiref'd objects
						fixupForwardMultiRefs(context);

						stylist.endDecoding();

						if (changedStylist) {
							context.popEncodingStyle();
						}

						// Only the first Body is decoded.
						break;
					}
				
			}

		}
		catch (WMDocumentException wmd) {
			throw new SoapCoderRuntimeException(wmd);
		}	


		context.popEncodingStyle();

		return context.getPipeline();
	}


	/**
	* Resolves the forward multi-references collected while decoding.
	* References that cannot be found are logged and skipped.
	*/
	
	void fixupForwardMultiRefs (Context context) {
					int i = 0;
					Enumeration e = context.getForwardRefEnum();
					while(e != null && e.hasMoreElements()) {
						SoapForwardRef fr = (SoapForwardRef)e.nextElement();


						// A reference is resolved from the object the Context stored under its ID
						// during decoding. That object is first converted to suit the field the
						// reference belongs to.
						Object oldValue = context.getObject(fr.getID());

						if (oldValue != null) {
							try {			
								// If this throws SoapCoderException, the reference is left as it
								// is and the loop moves on to the next one.
								fr.setValue(fixupValue(context, fr.getField(),oldValue));
							}
							catch (SoapCoderException sce) {
							}
						}
						else {
							JournalLogger.log(20, Debug2.FAC_CODER, 2, fr.getID().toString());
						}
					}
	
	}


	/**
	 * Converts a resolved value to what its field expects. String fields are turned into String
	 * forms by the registry's simple coders, record fields are fixed up in place, and other values
	 * pass through.
	 */
	private Object fixupValue(Context context, NSField meta, Object value) {
		    if (meta == null)	// no meta - do nothing
		    	return (value);

		    if (meta.getType()==NSField.FIELD_STRING) {				// string field
		    	return fixupStringValue(context, meta.getDimensions(), value);
		    } 
		    else if (meta.getType()==NSField.FIELD_RECORD) {			// record field
		    	fixupRecordValue(context, (NSRecord) meta,  value);
		    }
			return (value);
	}
	
	private Object fixupOneStringValue (Context context, Object meta) {
		    if (meta == null)	// nothing to convert
		    	return (meta);
		    if (meta instanceof String)
		    	return meta;

			EncodingRegistry	er = context.getEncodingRegistry();;
			if (er == null) {
				EncodingStyles es = EncodingStyles.current();
				if (es == null)
					return meta;
				er = es.getEncodingRegistry(SoapConstants.SOAP_ENCODING_11_NS);
			}

		    ISimpleTypeCoder cc = null;
			Class clazz = null;
			cc = (ISimpleTypeCoder) er.getTypeCoder(clazz = meta.getClass());
		    if (cc != null) {
		    	return cc.encode (meta);
		    }
		    else
			    	return meta;

	}


	/**
	 * Converts scalars and one- or two-dimensional arrays to Strings; deeper arrays and values
	 * that are not Object arrays come back unchanged. Without a registry in the Context, the SOAP
	 * 1.1 registry of the current EncodingStyles is used; with neither, the value is returned as
	 * is.
	 */
	private Object fixupStringValue (Context context, int dim, Object value) {
		    if (value == null)	// nothing to convert
		    	return (value);

			EncodingRegistry	er = context.getEncodingRegistry();;
			if (er == null) {
				EncodingStyles es = EncodingStyles.current();
				if (es == null)
					return value;
				er = es.getEncodingRegistry(SoapConstants.SOAP_ENCODING_11_NS);
			}

		    ISimpleTypeCoder cc = null;
		    // A scalar whose class has no coder is returned unconverted.
		    if (dim == 0) {
			    if (value instanceof String)
			    	return value;
			    Class clazz = value.getClass();
				cc = (ISimpleTypeCoder) er.getTypeCoder(clazz);
			    if (cc != null) {
			    	return cc.encode (value);
			    }
			    else
			    	return value;
		    }
			else if (dim == 1) {
			    if (value instanceof String[])
			    	return value;
			    if (!(value instanceof Object[]))
			    	return value;
			    Object [] o = (Object [])value;
			    String [] newValue = new String[o.length]; 
				for (int i = 0; i < o.length; i++) {
					// The coder is looked up once, from the class of the first non-null element,
					// and reused for the rest of the array; null elements stay null.
					if (cc == null && o[i] != null) {
					    Class clazz = o[i].getClass();
						cc = (ISimpleTypeCoder) er.getTypeCoder(clazz);
					}
				    // If the lookup fails for one element, the next non-null element tries again.
				    // Elements met before a coder is found stay null in the result, as do null
				    // elements. Example: {x, null, y}, where only y's class has a coder, gives
				    // {null, null, encoded y}.
				    if (cc != null && o[i] != null) {
				    	newValue[i] = cc.encode (o[i]);
				    }
				}
			   return newValue;
		    }
			else if (dim == 2) {
			    if (value instanceof String[][])
			    	return value;
			    if (!(value instanceof Object[][]))
			    	return value;
			    // One coder is shared across all rows, taken from the first non-null element whose
			    // class has one.
			    Object [][] o = (Object [][])value;
			    // each row keeps its own length
			    String [][] newValue = new String[o.length][];
				for (int i = 0; i < o.length; i++) {
					if (o[i] == null)
						continue;
					// Null rows and null elements stay null in the result.
					newValue[i] = new String[o[i].length];
					for (int j = 0; j < o[i].length; j++) {
						if (o[i][j] == null)
							continue;
						if (cc == null) {
						    Class clazz = o[i][j].getClass();
							cc = (ISimpleTypeCoder) er.getTypeCoder(clazz);
						}
					    if (cc != null) {
					    	newValue[i][j] = cc.encode (o[i][j]);
					    }
					}
				}
			   return newValue;
		    }

		    // does not convert deeper than this...
			return (value);
	}


	/**
	 * Replaces each entry's value in place with its fixed-up form, looking up the field by key.
	 * Keys without a field keep their value.
	 */
	private void fixupOneRecordValue (Context context, NSRecord record, IData value) {
		    if (value == null)	// nothing to convert
		    	return;
			record.getFieldNodes();
			IDataCursor ic = value.getCursor();
			while (ic.next()) {
				NSField field = record.getFieldByName(ic.getKey());
				ic.setValue(fixupValue(context, field, ic.getValue()));
			}
			ic.destroy();
	}

	/**
	 * Applies the record fix-up to a single IData or to each element of an IData array; other
	 * values are left untouched.
	 */
	private void fixupRecordValue (Context context, NSRecord record, Object value) {
		    if (record == null)	// no meta - do nothing
		    	return;
		    if (value == null)	// nothing to convert
		    	return;
		    else if (value instanceof IData []) {
			    IData [] result = (IData [])value;
			    for (int i = 0; i < result.length; i++) {
			    	fixupOneRecordValue(context, record, result[i]);
			    }
			    return;
		    }
		    else if (value instanceof IData) {
		    	fixupOneRecordValue(context, record, (IData) value);
		    }
		    return;
	}



	/**
	 * Decodes one element and its subtree, depth first. An encodingStyle attribute that differs
	 * from the current style switches to a new decoder for this element and its descendants. That
	 * style is popped after endElement, so following siblings return to the outer style.
	 */
	private void decodeNode (ElementNode node, Context context) throws SoapCoderRuntimeException {
		String encodingStyle = null;
		Name effectiveEncodingStyle = null;

		StyleDecoder currentStylist		= context.getStyleDecoder();
		boolean 	 changedStylist		= false;
		
		

		encodingStyle = XMLUtils.getAttributeValue (node, SOAP_NS, ENCODING_STYLE);
			if (encodingStyle != null) {
				effectiveEncodingStyle = Name.create(encodingStyle);
				if (effectiveEncodingStyle != context.getEncodingStyle()) {
					currentStylist = EncodingStyles.createStyleDecoder(effectiveEncodingStyle, context);
					if (currentStylist != null) {
						context.putStyleDecoder(effectiveEncodingStyle, currentStylist);
					}
					context.pushEncodingStyle(effectiveEncodingStyle);
					changedStylist = true;
				}
			}
		
		if (currentStylist == null) {
			JournalLogger.log(19, Debug2.FAC_CODER, 1);
			throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, SoapCoderRuntimeExceptionBundle.NO_ENCODING_STYLE, context.getEncodingStyle().toString());
		}

		// The decoder sees startElement, then either the child elements or the text, then
		// endElement, giving a properly nested sequence of events.
		currentStylist.startElement(node);
		try {
			ElementNode child = XMLUtils.getFirstChildElement (node);
			if (child != null) {
				for (; child != null; child = XMLUtils.getNextSiblingElement(child))
					decodeNode(child, context);
			}
			else {
				// Character data is passed only for elements without child elements, so text mixed
				// with child elements is not reported.
				String chardata = XMLUtils.getCharacterData (node);
				currentStylist.characters(chardata);
			}
		}
		catch (WMDocumentException wmd) {
			throw new SoapCoderRuntimeException(wmd);
		}

		currentStylist.endElement();

		if (changedStylist) {
			context.popEncodingStyle();
		}
	}

	/**
	 * This coder reports no content type.
	 */
	public String getContentType () {
		return null;
	}

	/**
	 * Builds the root element's opening tag, indented to sit inside the Body. With a namespace,
	 * the tag uses the ser-root prefix and declares it: root {urn:x}getQuote gives
	 * <ser-root:getQuote xmlns:ser-root="urn:x", then the root attribute under the SOAP encoding
	 * prefix set to '1'. Without a namespace, the local name is used bare.
	 */
	private void writeOpenRootTag(Writer writer, QName root)
	throws IOException
	{
   		QName tag;
       	if (root != null) {
        	tag = root;
       	} else {
	        tag = _defaultRoot;
       	}

        String namespaceName = tag.getNamespace();
        String localName = tag.getNCName();
        if (namespaceName != null) {
        	// The initial capacity is only a sizing hint; StringBuffer grows if the estimate is
        	// short.
        	StringBuffer sb = new StringBuffer(OPENTAG_DEAD_LENGTH +
			        								(2 * ("ser-root".length())) +
			        									localName.length() +
			        										namespaceName.length() +
			        											60);
       		sb.append(LESS_THAN);
        	sb.append("ser-root");
     		sb.append(COLON);
     		sb.append(localName);
     		sb.append(EXPLICIT_NAMESPACE_DECL_PREFIX);
    	    sb.append("ser-root");
    	    sb.append(EQUALS_QUOTE);
    	    sb.append(namespaceName);
    	    sb.append(QUOTE);
    	    sb.append(" ");
			sb.append (SoapConstants.PREFIX_FOR_SOAP_ENCODING_11);
			sb.append (COLON);
			sb.append (SoapConstants.ROOT);
			sb.append ("='1'");
			// This branch writes no newline after the tag, while the bare branch does; the close
			// tag starts with its own newline either way.
			sb.append(GREATER_THAN);
			writer.write(sb.toString());
        } else {
        	StringBuffer sb = new StringBuffer();
        	sb.append(LESS_THAN);
        	sb.append(localName);
        	sb.append(" ");
        	sb.append(SoapConstants.PREFIX_FOR_SOAP_ENCODING_11);
        	sb.append(COLON);
        	sb.append(SoapConstants.ROOT);
        	sb.append("='1'");
        	sb.append(GREATER_THAN_AND_NEW_LINE);
        	writer.write(sb.toString());
        }
	}


	/**
	 * Must receive the same root as writeOpenRootTag, so the prefixed or bare form matches the
	 * opening tag.
	 */
	private void writeCloseRootTag(Writer writer, QName root)
	throws IOException
	{
   		QName tag;
       	if (root != null) {
        	tag = root;
       	} else {
	        tag = _defaultRoot;
       	}

        String namespaceName = tag.getNamespace();
        String localName = tag.getNCName();
        if (namespaceName != null) {
            writer.write(Strings.cat(LESS_THAN_ENDTAG, 
									"ser-root",
									COLON, localName,
									GREATER_THAN_AND_NEW_LINE));
        } else {
            writer.write(Strings.cat(LESS_THAN_ENDTAG, localName, GREATER_THAN_AND_NEW_LINE));
        }
	}

	/**
	 * The six leading spaces indent the root element under the Body element written by encode.
	 */
	private static final String LESS_THAN         = "      <";
	private static final String LESS_THAN_ENDTAG  = "\n      </";
	private static final String GREATER_THAN     = ">";
	private static final String GREATER_THAN_AND_NEW_LINE = ">\n";
	private static final String COLON             = ":";
	private static final String EXPLICIT_NAMESPACE_DECL_PREFIX = " xmlns:";
	private static final String EQUALS_QUOTE = "=\"";
	/**
	 * Allowance for the fixed characters of the prefixed open tag, used only in the capacity
	 * estimate.
	 */
	private static final int 	OPENTAG_DEAD_LENGTH = 12;
	private static final String QUOTE = "\"";
	
	private static final String XML_DECLARATION             = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
	private static final String XML_DECLARATION_OPEN_TAG   = "<?xml version=\"1.0\" encoding=\"";
	private static final String XML_DECLARATION_CLOSE_TAG = "\" ?>\n";


	/**
	 * Used by decode to read encodingStyle attributes in the SOAP envelope namespace and to
	 * recognise the Body element.
	 */
	private static final Name 			ENCODING_STYLE 	= 	Name.create("encodingStyle");
	private static final Name 			SOAP_NS			= 	Name.create("http://schemas.xmlsoap.org/soap/envelope/");
	private static final QName 			SOAP_BODY 		= 	QName.create (SOAP_NS, Name.create("Body"));

	/**
	 * Looked up by the value's exact class; values of classes not in the set are always written in
	 * full.
	 */
	private static final MutableTypes MUTABLE_TYPES = new MutableTypes();

	/**
	 * Type codes shared by the schema-free and schema-driven encoders. TYPE_HREF is also visible
	 * to the rest of the package.
	 */
	private static final int TYPE_NULL					= 0;
	private static final int TYPE_OBJECT_ARRAY			= 1;
	private static final int TYPE_CLASS					= 2;
	private static final int TYPE_IDATA					= 3;
	static final int TYPE_HREF						= 4;
	private static final int TYPE_STRING				= 5;
	private static final int TYPE_RECORD				= 6;
	private static final int TYPE_OBJECT				= 7;
	private static final int TYPE_STRING_ARRAY			= 8;
	private static final int TYPE_RECORD_ARRAY			= 9;
	private static final int TYPE_ORPHAN				= 10;		// a value with no schema field


	private static final int TYPE_IDATACODABLE		= 12;
	private static final int TYPE_IDATAPORTABLE		= 13;
	private static final int TYPE_VALUESCODABLE		= 14;
	private static final int TYPE_TABLE				= 15;



	/**
	 * Set well apart from the other codes, so it cannot collide with a real type. It also marks a
	 * type not yet computed before the type checks run.
	 */
	private static final int TYPE_UNKNOWN			= 500;
}
