package com.wm.broker.coder;

import com.wm.broker.coder.resources.BrokerCoderExceptionBundle;
import com.wm.broker.coder.resources.BrokerCoderRuntimeExceptionBundle;
import com.wm.broker.encoding.StringValueCoder;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.SimpleType;
import com.wm.util.BrokerUtil;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Debug2;
import com.wm.util.IntegerList;
import com.wm.util.JavaWrapperType;
import com.wm.util.JournalLogger;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.util.Table;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * BrokerCoder provides methods to marshal an IData object to a Broker byte array and
 * methods to unmarshal from a Broker byte array to an IData object.
 */


class BrokerCoder extends IDataCoder implements IBrokerCoder, BrokerConstants {
  /**
   * Shared by all instances for event type and field names.
   */
  private static IBrokerSimpleTypeCoder nameCoder = new StringValueCoder(true);                 // Utility coder

  private static final Class TABLE = Table.class;



  // Miscellaneous settings and opaque fun stuff
  private static int HEADER_NUM_OF_FIELDS_POS = 24;                                             // byte offset for number of fields
  private static int LATEST_SUPPORTED_WIRE_FORMAT_VERSION = 3;

  private boolean _useMultiReferences = true;                                                    // multi-references activated?
  private int _wireFormatVersion = LATEST_SUPPORTED_WIRE_FORMAT_VERSION;                        // wire format version
  /**
   * Any value other than "true", ignoring case, leaves verbose output off.
   */
  private boolean _verbose = new Boolean(System.getProperty("watt.core.brokerCoder.verbose"));   // verbose?

  static final int VALUE_NORMAL                 = 0;   // values are assumed to be in this state UNTIL OTHERWISE indicated below
  static final int VALUE_MULTI_REFERENCE        = 1;
  static final int VALUE_NULL                   = 2;

  static final int VALUE_HAS_SOURCE_TIME_ZONE   = 3;   // The value is NOT really in this state, it only marks a date value
                                                       // that carries its source time zone

  static final int TAG_NORMAL                   = 0;   // tags are assumed to be nice and valid UNLESS otherwise indicated below
  static final int TAG_INVALID                  = 1;
  static final int TAG_WITHOUT_DECLARATION      = 2;

  static final int TYPE_SIMPLE                  = 0;   // type is assumed to be simple UNLESS otherwise indicated below
  static final int TYPE_COMPLEX                 = 1;
  static final int TYPE_ARRAY                   = 2;



  BrokerCoder() {
    String strWireFormat = System.getProperty("watt.core.brokerCoder.wireFormat");
    if (strWireFormat != null) {
      try {
        int wireFormatVersion = Integer.parseInt(strWireFormat);
        // Versions above the latest supported are ignored, as are values that are not numbers,
        // leaving the latest.
        if (wireFormatVersion <= LATEST_SUPPORTED_WIRE_FORMAT_VERSION)
          _wireFormatVersion = wireFormatVersion;
      } catch (NumberFormatException nfe) {}
    }
  }


  /**
   * This method is not implemented in this class.  Use the <code>encodeToBytes</code> method,
   * instead.  It exists here because it is defined as an abstract method in the parent
   * class <code>IDataCoder</code>.
   *
   * @param os output stream
   * @param data the IData object to be encoded
   * @exception BrokerCoderRuntimeException exception that is thrown when there are problems with the coder
   * @see IDataCoder#encode
   */
  public void encode(OutputStream os, IData data) throws BrokerCoderRuntimeException {
    throw new UnsupportedOperationException();
  }

  /**
   * This method is not implemented in this class.  Use the <code>decodeFromBytes</code> method,
   * instead.  It exists here because it is defined as an abstract method in the parent
   * class <code>IDataCoder</code>.
   *
   * @param is the input stream providing data for this method
   * @return the IData object
   * @exception BrokerCoderRuntimeException exception that is thrown when there are problems with the coder
   * @see IDataCoder#decode
   */
  public IData decode(InputStream is) throws BrokerCoderRuntimeException {
    throw new UnsupportedOperationException();
  }

  /**
   * This method is not implemented in this class.  Use the <code>encodeToBytes</code> method,
   * instead.  It exists here because it is defined as an abstract method in the parent
   * class <code>IDataCoder</code>.
   *
   * @exception  UnsupportedOperationException inherited method not implemented
   * @return the MIME content type
   */
  public String getContentType() {
    throw new UnsupportedOperationException();
  }

  /**
   * Enables or disables multi-reference tracking for complex values, dates, calendars and
   * byte arrays that are referred to more than once. Enabled by default.
   */
  public void setUseMultiReferences(boolean use) {
    _useMultiReferences = use;
  }

  /**
   * Allows control over the Broker wire format version.
   */
  public void setWireFormatVersion(int version) throws BrokerCoderException {
    // Only versions above the latest supported are rejected.
    if (version > LATEST_SUPPORTED_WIRE_FORMAT_VERSION) {
       Object[] args = { Integer.toString(version), Integer.toString(LATEST_SUPPORTED_WIRE_FORMAT_VERSION) };
      throw new BrokerCoderException(BrokerCoderExceptionBundle.class, BrokerCoderExceptionBundle.UNSUPPORTED_VERSION, "", args);
    }
    _wireFormatVersion = version;
  }

  /**
   * This method returns the highest version of Broker Wire Format that is supported by this coder.
   */
  public int getLatestSupportedWireFormatVersion() {
    return LATEST_SUPPORTED_WIRE_FORMAT_VERSION;
  }

  /**
   * This method marshals an IData object to an Broker byte array.
   *
   * @param data a reference to an IData object
   * @param schema a reference to a NSRecord, representing the top level of the IData document schema
   * @return byte array rendering of the IData object
   * @throws BrokerCoderRuntimeException exception that is thrown when there are problems with the coder
   * @throws IOException exceptions that occur for some other reason
   */
  public byte[] encodeToBytes(IData data, NSRecord schema) throws BrokerCoderRuntimeException, IOException {
    // Argument validation
    if (data == null || schema == null) {
      JournalLogger.log(26, Debug2.FAC_CODER, 1);
      throw new BrokerCoderRuntimeException(BrokerCoderRuntimeExceptionBundle.class, BrokerCoderRuntimeExceptionBundle.NULL_ARGUMENTS, "");
    }

    if (_verbose) {
      log(toString());
      log("------ Received ------");
      print(data);
    }

    // Establish the current context
    Context context = com.wm.broker.coder.Context.create(0, null);
    context.setSchema(schema);
    NSName id = schema.getNSName();
    if (id != null) {
      context.pushType(id);
    }

    // Build our return byte array
    BytePool pool = context.getPool();
    BytePoolWriter writer = new BytePoolWriter(pool, 0);

    // Write out the pseudo swallow field
    writer.startField();

    // Write out the header
    String brokerEventTypeName = context.getBrokerEventTypeName();
    if (brokerEventTypeName == null) {
      JournalLogger.log(27, Debug2.FAC_CODER, 1);
      throw new BrokerCoderRuntimeException(BrokerCoderRuntimeExceptionBundle.class, BrokerCoderRuntimeExceptionBundle.MISSING_EVENT_TYPE_NAME, "");
    }
    encodeHeader(writer, brokerEventTypeName);

    // Encode the data into the byte array
    int noOfBodyFields = encodeFields(context, data, schema, _wireFormatVersion, true, writer);

    // Close out the pseudo swallow field
    writer.endField();

    IDataCursor dataCursor = data.getCursor();
    IData envelope = null;
    // The envelope is taken only when "_env" is the last key, as decodeFromBytes leaves it. If it
    // sits anywhere else it is still skipped as a body field, but an empty envelope is written
    // instead.
    if (dataCursor.last() && dataCursor.getKey().equals("_env")) {
      envelope = (IData)dataCursor.getValue();
    }
    dataCursor.destroy();

    // Write out the Envelope
    if (envelope == null)
      envelope = IDataFactory.create();
    IDataCursor envCursor = envelope.getCursor();
    envCursor.insertAfter("is_WireFormatVersion", new Integer(_wireFormatVersion));

    IData wireTags = context.getWireTags();
    if (wireTags != null) {
      ByteOutputBuffer bob = new ByteOutputBuffer();
      new IDataBinCoder().encode(bob, wireTags);
      envCursor.insertAfter("is_WireTags", bob.toByteArray());
    }
    // The envelope is always written with wire format version 0, whatever _wireFormatVersion is,
    // because the decoder reads it with version 0 before it knows the body's version. It comes
    // after the body so the wire tags collected while encoding the body are complete.
    encodeStructure(context, envelope, (NSRecord)schema.getFieldByName("_env"), 0, writer);

    applyFinishingTouch(writer, noOfBodyFields);

    // These deletions run only after encodeStructure has written the envelope, which needs the
    // inserted entries.
    if (wireTags != null) {
      envCursor.delete();
    }

    envCursor.delete();
    envCursor.destroy();

    byte[] bytes = pool.toByteArray();

    if (_verbose) {
      log("------ Produced ------");
      printBytes(bytes);
    }

    return bytes;
  }

  /**
   * This method unmarshals an Broker byte array to an IData object.
   *
   * @param bytes a reference to an Broker byte array
   * @param schema a reference to a NSRecord, representing the top level of the IData document schema
   * @return an IData object rendering of the byte array
   * @throws BrokerCoderRuntimeException exception that is thrown when there are problems with the coder
   * @throws IOException exceptions that occur for some other reason
   */
  public IData decodeFromBytes(byte[] bytes, NSRecord schema) throws BrokerCoderRuntimeException, IOException{
    // Argument validation
    if (bytes == null || schema == null) {
      JournalLogger.log(32, Debug2.FAC_CODER, 1);
      throw new BrokerCoderRuntimeException(BrokerCoderRuntimeExceptionBundle.class, BrokerCoderRuntimeExceptionBundle.NULL_ARGUMENTS2, "");
    }

    if (_verbose) {
      log(toString());
      log("------ Received ------");
      printBytes(bytes);
    }

    // Establish the current context
    Context context = Context.create(1, bytes);
    context.setSchema(schema);

    // We'll need these standard stuff
    BytePool pool = context.getPool();
    BytePoolReader reader = new BytePoolReader(pool, 0);

    // Read the header
    HeaderInformation headerInfo = decodeHeader(reader);

    ////
    //// Find the envelope and extract information from it
    ////
    int dataPosition = reader.getPosition();
    reader.setPosition(headerInfo.dataLength);
    int wireFormatVersion = 0;
    // The envelope sits at dataLength, after the body, but must be read first. It carries the wire
    // format version and the wire tags that decoding the body depends on. It is always read as
    // version 0, matching how encodeToBytes writes it.
    IData envelope = decodeStructure(context, (NSRecord)schema.getFieldByName("_env"), 0, reader);
    IData wireTags = null;

    IDataCursor envCursor = envelope.getCursor();
    if (envCursor.first("is_WireFormatVersion")) {
      // A document without is_WireFormatVersion is decoded as version 0.
      wireFormatVersion = ((Integer)envCursor.getValue()).intValue();
      envCursor.delete();
    }
    if (_verbose)
      log("#### wireFormatVersion, from byte[] is=" + wireFormatVersion + " ####");

    if (wireFormatVersion > LATEST_SUPPORTED_WIRE_FORMAT_VERSION) {
      Object[] args = { Integer.toString(wireFormatVersion), Integer.toString(LATEST_SUPPORTED_WIRE_FORMAT_VERSION) };
      JournalLogger.log(28, Debug2.FAC_CODER, args);
      throw new BrokerCoderRuntimeException(BrokerCoderRuntimeExceptionBundle.class, BrokerCoderRuntimeExceptionBundle.UNSUPPORTED_VERSION, "", args);
    }

    if (envCursor.first("is_WireTags")) {
      byte[] rawWireTags = (byte[])envCursor.getValue();
      wireTags = new IDataBinCoder().decode(new ByteArrayInputStream(rawWireTags));
      envCursor.delete();
    }

    if (wireTags != null) {
      if (_verbose) {
        log(toString());
        log("------ Wire Tags ------");
        print(wireTags);
      }
      // The wire tags must be in the context before decodeFields runs, since each body value looks
      // up its capsule by SID.
      context.setWireTags(wireTags);
    }

    ////
    //// Reset our byte array pointer and build the body
    ////
    reader.setPosition(dataPosition);
    IData data = decodeFields(context, headerInfo.noOfFields, schema, wireFormatVersion, reader);

    // Insert the envelope into the body
    IDataCursor dataCursor = data.getCursor();
    dataCursor.last();
    // Appending the envelope as the last key lets encodeToBytes pick it up again when this
    // document is encoded anew.
    dataCursor.insertAfter("_env", envelope);

    envCursor.destroy();
    dataCursor.destroy();

    if (_verbose) {
      log("------ Produced ------");
      print(data);
    }

    return data;
  }


  ////
  //// Encoding stuff
  ////

  private void encodeHeader(BytePoolWriter writer, String brokerEventTypeName) throws BrokerCoderRuntimeException {
    if (_verbose) log("encodeHeader: (eventTypeName=" + brokerEventTypeName + ")");

    // With the length int that decodeHeader reads first at offset 0, the header holds the cookie
    // at 4, the wire version at 8, a zero at 12, the header length at 16, a zero at 20, the body
    // field count at 24 (HEADER_NUM_OF_FIELDS_POS) and a short 1 at 26, followed by the event type
    // name.
    writer.writeInt(15786192);                          // the almighty IDataCoder cookie value
    writer.writeInt(65537);                             // broker wire version
    writer.writeInt(0);
    int pos = writer.getPosition();                     // save the placeholder
    writer.skip(4);                                     // placeholder for header length
    writer.writeInt(0);
    writer.skip(2);                                     // placeholder for number of body fields, updated later
    writer.writeShort(1);

    nameCoder.encode(writer, brokerEventTypeName);      // write out the event type name

    writer.writeLong(0);                                // TODO: determine usage

    // The header length is the writer's absolute position here, so decodeHeader can jump straight
    // to it past the header bytes it does not read.
    writer.getPool().writeInt(pos, writer.getPosition());  // headerSize ends here
  }

  /**
   * The body field count is only known after every body field has been written, so it goes into
   * the placeholder at offset 24 left by encodeHeader. The end marker follows the envelope.
   */
  private void applyFinishingTouch(BytePoolWriter writer, int noOfBodyFields) {
    if (_verbose) {
      log("applyFinishingTouch: (noOfBodyFields=" + noOfBodyFields + ")");
    }

    // Update the the number of fields
    writer.getPool().writeShort(HEADER_NUM_OF_FIELDS_POS, noOfBodyFields);

    // End marker expected after the envelope
    if (_verbose) {
      log("#### Adding Mysterious End Marker - 0008 0000 ####");
    }
    writer.writeInt(0x00000008);
    writer.writeInt(0x00000000);
  }

  private int encodeFields(Context context, IData data, NSRecord schema, int wireFormatVersion, boolean isTopLevel, BytePoolWriter writer) throws BrokerCoderRuntimeException {
    if (_verbose) {
      log("encodeFields: data=(" + data + ") record=(" + schema + ") @ " + writer.getPosition());
    }

    IDataCursor cursor = data.getCursor();
    int count = 0;
    boolean success = false;
    while (cursor.next()) {
      String key = cursor.getKey();
      Object val = cursor.getValue();

      // All IData documents assembled for wire usage have the envelope key inserted (by decodeFromBytes method).
      // This element should be ignored on encode, unless it is a part of the broker event (ie, via the source view)
      if (isTopLevel && key.equals("_env"))
        continue;

      // Find the field that corresponds to the key name in the record
      NSField field = null;
      if (schema != null && key != null)
        field = schema.getFieldByName(key);
      success = encodeField(context, key, val, field, wireFormatVersion, writer);
      if (success)
        ++count;
    }
    cursor.destroy();
    // The count must equal the number of fields actually written, since the decoder reads exactly
    // that many field headers.
    return count;
  }

  private boolean encodeField(Context context, String key, Object value, NSField field, int wireFormatVersion, BytePoolWriter writer) throws BrokerCoderRuntimeException {
    if (_verbose) {
      log("encodeField: (" + key + "=" + value + ") field=(" + field + ") @ " + writer.getPosition());
    }

    // Compute the tag information
    TagInformation tagInfo = computeTagInformation(context, key, value, field, wireFormatVersion);
    if (_verbose) {
      log(tagInfo.toString());    // can be a lot for a template
    }

    // By default, we try to use the key for our tag (unless the new tag has a problem)
    String computedKey = key;
    int brokerType = TYPE_SIMPLE;

    // Have a problem with the key & value?
    boolean useSurrogate = false;
    if (tagInfo.nature != TAG_NORMAL) {
      // Version 1 drops any field whose tag is not normal. Versions 2 and 3 write it under the
      // surrogate name with broker type 4 and keep the real tag in the wire capsule. Version 0
      // drops only invalid tags and writes undeclared ones as they are.
      switch (wireFormatVersion) {
        case 1:
          if (_verbose) log("#### Dropping off ... ####");
          // Popping here keeps the type stack balanced, since computeTagInformation pushed the
          // target of a record reference. Returning false keeps the dropped field out of the body
          // count.
          if (tagInfo.isTypeReference) context.popType();
          return false;
        case 2:
        case 3:
          useSurrogate = true;
          if (_verbose) log("#### Using Surrogate ... ####");
          break;
        default:                                                                                          // wire format version 0
          if (tagInfo.nature == TAG_INVALID) {
            if (_verbose) log("#### Dropping off ... ####");
            if (tagInfo.isTypeReference) context.popType();
            return false;
          }
        break;
      }
    }

    // Establish tag information
    if (useSurrogate) {
      computedKey = "is_Surrogate";
      brokerType = 4;
    } else {
      switch (tagInfo.type) {
        case TYPE_SIMPLE:  brokerType = tagInfo.coder.getBrokerType(); break;
        case TYPE_COMPLEX: brokerType = 130; break;
        case TYPE_ARRAY:   brokerType = 129; break;
        default:
      }
    }

    // Write out the field
    writer.startField();
    writeFieldHeader(brokerType, computedKey, writer);
    encodeValue(context, key, value, field, tagInfo, wireFormatVersion, writer);
    writer.endField();
    if (tagInfo.isTypeReference) context.popType();

    return true;
  }

  private void writeFieldHeader(int brokerType, String name, BytePoolWriter writer) {
    if (_verbose) log("writeFieldHeader: (type=" + hex(brokerType) + ") (name=" + name + ") @ " + writer.getPosition());

    writer.writeShort(brokerType);
    nameCoder.encode(writer, name);
  }

  private void encodeValue(Context context, String key, Object value, NSField field, TagInformation tagInfo, int wireFormatVersion, BytePoolWriter writer) throws BrokerCoderRuntimeException {
    if (_verbose) log("encodeValue: (" + value + ") @ " + writer.getPosition());

    // By default, we use the real information
    boolean useDefaultValue = false;
    boolean isTable = false;
    GivenValueInformation valueInfo = null;

    // Process the value information for wire format version 1 and later
    if (wireFormatVersion >= 1) {
      // Compute the value information
      valueInfo = computeValueInformation(context, value, tagInfo, wireFormatVersion);
      if (_verbose)
        log(valueInfo.toString());

      // Decide if this value needs a wire capsule, creating one if necessary
      if (tagInfo.nature != TAG_NORMAL ||
          tagInfo.isUnknownType ||
          valueInfo.nature != VALUE_NORMAL) {
        if (_verbose) log("#### Creating a wire capsule ... ####");
        // The capsule is keyed by this value's SID, and the tags added below go into it.
        context.addWireCapsule(valueInfo.SID);
      }

      // Decide what value and tag information we will write out
      if (tagInfo.nature != TAG_NORMAL) {
        context.addWireTag("tag", key);
        context.addWireTag("value", value);
        useDefaultValue = true;
      }
      if (tagInfo.isUnknownType) {
        context.addWireTag("value", value);
        useDefaultValue = true;
      }
      if (valueInfo.nature != VALUE_NORMAL) {
        switch (valueInfo.nature) {
          case VALUE_MULTI_REFERENCE:
            // A multi-reference carries only its ref, so any value tag added above for an unknown
            // type is removed.
            context.deleteWireTag("value");
            context.addWireTag("ref", valueInfo.ref);
            // From version 3 a non-recursive repeat is written in full after its ref tag.
            // Recursive references, and all references below version 3, get only the coder's
            // default value.
            if (!(wireFormatVersion >= 3 && !valueInfo.isRecursive))
              useDefaultValue = true;
            break;
          case VALUE_NULL:
            context.addWireTag("value", null);
            useDefaultValue = true;
            break;
          case VALUE_HAS_SOURCE_TIME_ZONE: {
            context.addWireTag("soureTimeZone", valueInfo.sourceTimeZone);
            IBrokerDateTypeCoder coder = (IBrokerDateTypeCoder)tagInfo.coder;
            if (_verbose)
              log("#### Converting this date value to UTC ... ####");
            // The date is written converted using its source time zone. The zone itself travels in
            // the capsule under "soureTimeZone".
            coder.encode(writer, value, valueInfo.sourceTimeZone);
            return;
          }
        }
      }
      isTable = valueInfo.isTable;
    } else if (value == null) {
      // With wire format version 0, value is either nice and non-null vs. null
      useDefaultValue = true;
    }

    if (_verbose) {
      // Dump a little message saying that we are using the default value
      if (useDefaultValue) log("#### Using Default Value ... ####");
    }

    ////
    //// Encode the value
    ////
    switch (tagInfo.type) {
      case TYPE_SIMPLE: {
          IBrokerSimpleTypeCoder coder = (IBrokerSimpleTypeCoder)tagInfo.coder;
          coder.encode(writer, (useDefaultValue ? coder.getDefaultValue() : value));
        }
        break;
      case TYPE_COMPLEX:
        encodeStructure(context, (useDefaultValue ? STRUCTURE_DEFAULT_VALUE : (IData)value), (NSRecord)field, wireFormatVersion, writer);
        break;
      case TYPE_ARRAY: {
          TagInformation itemInfo = tagInfo.additionalInformation;
          if (useDefaultValue) {
            // Write out a default null array
            writer.startField();
            // A default array has the same header that encodeArray writes, with zero items. Its
            // item type is the array type for multi-dimensional fields, the item coder's type for
            // normal items, and the complex type otherwise.
            writer.writeInt(0);
            writer.writeShort(0);
            if (field.getDimensions() > 1 ) {
              // Multi-dimensional array
              writer.writeShort(129);
            } else if (itemInfo.nature == TAG_NORMAL) {
              writer.writeShort((itemInfo.coder).getBrokerType());
            } else {
              writer.writeShort(130);
            }
            writer.endField();
          } else {
            // Tables are encoded from their items.
            encodeArray(context, (isTable ? ((Table)value).getItems() : (Object[])value), field, itemInfo, wireFormatVersion, writer);
          }
        }
        break;
      default:
    }

    // Pop the multi-ref stack
    if (wireFormatVersion >= 1 && valueInfo.tracked)
      context.popValue();
  }

  private void encodeStructure(Context context, IData data, NSRecord schema, int wireFormatVersion, BytePoolWriter writer) throws BrokerCoderRuntimeException {
    if (_verbose) {
      log("encodeStructure: data=(" + data + ") record=(" + schema + ") @ " + writer.getPosition());
    }

    // Write out the pseudo swallow field
    writer.startField();

    // Save the numpos and write a placeholder
    int numpos = writer.getPosition();
    // The first two bytes of this placeholder receive the field count once it is known.
    // decodeStructure reads them as a short and skips the other two.
    writer.skip(4);

    // Encode the data into the byte array
    int count = encodeFields(context, data, schema, wireFormatVersion, false, writer);

    // Close out the pseudo swallow field
    writer.endField();

    // Write out the count
    writer.getPool().writeShort(numpos, count);
  }

  private void encodeArray(Context context, Object[] array, NSField field, TagInformation tagInfo, int wireFormatVersion, BytePoolWriter writer) throws BrokerCoderRuntimeException {
    if (_verbose) {
      log("encodeArray: (array=" + array.getClass().toString() + ", size=" + array.length + ") @ " + writer.getPosition());
    }

    // Write out the pseudo swallow field
    writer.startField();

    // The item broker type is written once, before the first item, and is taken from that first
    // item. A nested Object[] gives the array type.
    writer.writeInt(array.length);  // array length
    writer.writeShort(0);           // number of fields (always 0 for array)

    for (int i=0; i<array.length; i++) {
      if (array[i] instanceof Object[]) {
        if (i == 0) {
          // Write out the array placeholder
          writer.writeShort(129);
        }
        encodeArray(context, (Object[])array[i], field, tagInfo, wireFormatVersion, writer);
      } else {
        if (i == 0) {
          // Write out the brokerType
          if (tagInfo.type == TYPE_SIMPLE)
            writer.writeShort(tagInfo.coder.getBrokerType());
          else
            writer.writeShort(130);
        }

        encodeValue(context, null, array[i], field, tagInfo, wireFormatVersion, writer);
      }
    }

    // Close out the pseudo swallow field
    writer.endField();
  }

  /**
   * This method looks at the given broker key string, value, and schema, determines the appropriate
   * coder for its value, and determines the value and tag handling policy.
   *
   * @param context current coder context
   * @param key broker key string, may be null
   * @param field schema field entry appropriate for the given broker key
   * @return a TagInformation summary of this broker key, defaulted to TAG_NORMAL
   */
   //-------------------------------------------------------------------------
   //
   // Determine the schema type
   //
   // complex      - must be a composite data type
   // complex array- must be composite data type
   // simple       - primitive coderPrimitiveType
   // simple array - primitive coderPrimitiveType
   //
   //-------------------------------------------------------------------------
  private TagInformation computeTagInformation(Context context, String key, NSField field) {
    QName schemaType = null;
    BrokerEncodingRegistry er = BrokerEncodingRegistry.current();
    TagInformation tagInfo = new TagInformation();

    if (field != null) {
      switch (field.getType()) {
        case NSField.FIELD_STRING:
          ////
          //// Determine the type
          ////
          schemaType = field.getSchemaTypeName();
          // A schema type is used only if the registry has a coder for it. Otherwise the type is
          // derived from the field's simple content type, and failing that from the default.
          if (schemaType != null && er.getTypeCoder(schemaType) == null)
            schemaType = null;
          if (schemaType == null) {
            SimpleType simpleType = (SimpleType)field.getContentType();
            if (simpleType != null)
              schemaType = SchemaUtil.computeCoderPrimitiveType(simpleType, er);
          }
          if (schemaType == null)
            schemaType = DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE;
          tagInfo.coderPrimitiveType = schemaType;
          tagInfo.coder = er.getTypeCoder(schemaType);
          break;
        case NSField.FIELD_RECORD_REF: {
            tagInfo.isTypeReference = true;
            NSName id = ((NSRecordRef)field).getTargetName();
            // The target is pushed before the recursion test, so the caller must pop it whether or
            // not recursion is found. isTypeReference tells it to.
            context.pushType(id);
            if (context.isRecursiveType(id)) {
              // This is the point where recursion has been occurring
              if (_verbose) log("#### Oh NO! type recursion and is the point of recursion ####");
              // Returning here skips the array wrapping below, and the field is treated as
              // undeclared.
              tagInfo.nature = TAG_WITHOUT_DECLARATION;
              return tagInfo;
            }
          }
          // Fall thru to next case
        case NSField.FIELD_RECORD:
          tagInfo.type = TYPE_COMPLEX;
          tagInfo.coder = er.getTypeCoder(DEFAULT_COMPLEX_WRAPPER_TYPE);
          break;
        default: {
            int javaWrapperType = field.getJavaWrapperType();
            // Fields of unknown Java type are carried as byte[] and are never wrapped as arrays,
            // whatever their dimensions.
            if (javaWrapperType == JavaWrapperType.JAVA_TYPE_UNKNOWN) {
              tagInfo.coder = er.getTypeCoder(byte[].class);
              tagInfo.isUnknownType = true;
            } else {
              tagInfo.coder = er.getTypeCoder(JavaWrapperType.getClazz(javaWrapperType));
            }
          }
      }

      ////
      //// Arrays of any flavor
      ////
      if (!tagInfo.isUnknownType && field.getDimensions() > 0) {
        // The wrapper takes over isTypeReference so the type is popped once for the whole array
        // rather than per item. The item information moves to additionalInformation.
        TagInformation temp = new TagInformation();
        temp.isTypeReference = tagInfo.isTypeReference;
        tagInfo.isTypeReference = false;
        temp.additionalInformation = tagInfo;
        tagInfo = temp;
        tagInfo.type = TYPE_ARRAY;
      }
    }

    // Check and validate the key
    if (key != null) {
      if (field == null) {
        tagInfo.nature = TAG_WITHOUT_DECLARATION;
      }
      // The name check runs after the declaration check, so an invalid name wins over a missing
      // declaration. A null key is always invalid.
      if (!BrokerUtil.validateFieldName(key)) {
        tagInfo.nature = TAG_INVALID;
      }
    } else {
      tagInfo.nature = TAG_INVALID;
    }

    return tagInfo;
  }

  private TagInformation computeTagInformation(Context context, String key, Object value, NSField field, int wireFormatVersion) {
    TagInformation tagInfo = computeTagInformation(context, key, field);
    BrokerEncodingRegistry er = BrokerEncodingRegistry.current();

    if (wireFormatVersion >= 1) {
      // Change the coder if we are going to switch to surrogate
      if (tagInfo.nature != TAG_NORMAL) {
        // Non-normal tags are written with the surrogate, so the value coder becomes the one for
        // broker type 4.
        tagInfo.coder = er.getTypeCoder(4);
      }
    } else {
      // Wire format version 0 uses the runtime type of the value
      if (tagInfo.coder == null) {
        if (value != null)
          tagInfo.coder = er.getTypeCoder(value.getClass());
        else
          tagInfo.coder = er.getTypeCoder(DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE);
      }
    }

    return tagInfo;
  }

  private TagInformation computeTagInformation(Context context, String key, int brokerType, NSField field, int wireFormatVersion) {
    TagInformation tagInfo = computeTagInformation(context, key, field);
    BrokerEncodingRegistry er = BrokerEncodingRegistry.current();

    if (wireFormatVersion >= 1) {
      // Change the coder if we are going to switch to surrogate
      if (tagInfo.nature != TAG_NORMAL) {
        tagInfo.coder = er.getTypeCoder(brokerType);
      }
      if (tagInfo.isUnknownType) {
      }
    } else {
      // Wire format version 0 uses the broker type from the wire
      if (tagInfo.nature != TAG_NORMAL) {
        // In version 0 an is_WireTags entry whose tag is not normal is read as the byte[] that
        // encodeToBytes stored.
        if (key.equals("is_WireTags")) {
          tagInfo.coder = er.getTypeCoder(byte[].class);
        } else {
          switch (brokerType) {
            // Broker type 129 becomes an array whose item coder decodeArray later fills from the
            // wire. 130 becomes a structure.
            case 129:
              tagInfo.isUnknownType = true;
              TagInformation temp = new TagInformation();
              temp.additionalInformation = tagInfo;
              tagInfo = temp;
              tagInfo.type = TYPE_ARRAY;
              break;
            case 130:
              tagInfo.type = TYPE_COMPLEX;
              tagInfo.coder = er.getTypeCoder(DEFAULT_COMPLEX_WRAPPER_TYPE);
              break;
            default:
              tagInfo.coder = er.getTypeCoder(brokerType);
          }
        }
      }
    }
    return tagInfo;
  }

  private GivenValueInformation computeValueInformation(Context context, Object value, TagInformation tagInfo, int wireFormatVersion) {
    GivenValueInformation valueInfo = new GivenValueInformation();

    // Every value takes the next SID, tracked or not, because the decoder takes one per value in
    // the same order. Skipping it here would shift every later wire capsule onto the wrong value.
    valueInfo.SID = context.getNextSID();

    if (value == null) {
      valueInfo.nature = VALUE_NULL;
    } else {
      Class clazz = value.getClass();

      // Track references to complex values, dates, calendars and byte arrays
      if (_useMultiReferences &&
          (tagInfo.type != TYPE_SIMPLE ||
           clazz == java.util.Date.class ||
           clazz == java.util.GregorianCalendar.class ||
           clazz == byte[].class)) {
        // Push the context, getting the SID for our value
        context.pushValue(value);
        valueInfo.tracked = true;
        Integer ref = context.getSID(value);
        // The first sighting records the SID. A repeat points back to that first SID.
        if (ref == null) {
          context.putSID(valueInfo.SID, value);
        } else {
          // This value has been seen before
          valueInfo.nature = VALUE_MULTI_REFERENCE;
          valueInfo.ref = ref;
          valueInfo.isRecursive = context.isRecursiveValue(value);
        }
      }

      // Dates carrying a time zone are written out as UTC
      if (valueInfo.nature != VALUE_MULTI_REFERENCE &&
          tagInfo.coderPrimitiveType != null && tagInfo.coder.getCoderType() == IBrokerTypeCoder.CODER_SIMPLE_DATE) {
        IBrokerDateTypeCoder coder = (IBrokerDateTypeCoder)tagInfo.coder;
        if (coder.hasTimeZone(value)) {
          valueInfo.nature = VALUE_HAS_SOURCE_TIME_ZONE;
          valueInfo.sourceTimeZone = coder.retrieveTimeZone(value);
        }
      }

      // Is this a table
      if (valueInfo.nature == VALUE_NORMAL && clazz == TABLE) {
        valueInfo.isTable = true;
      }
    }

    return valueInfo;
  }

  private WireValueInformation computeValueInformation(Context context) {
    WireValueInformation valueInfo = new WireValueInformation();

    valueInfo.SID = context.getNextSID();

    IData wireCapsule = context.getWireCapsule(valueInfo.SID);
    if (wireCapsule != null) {
      IDataCursor cursor = wireCapsule.getCursor();
      // Later keys can override the nature set by earlier ones. A ref read after a null value ends
      // as a multi-reference.
      while (cursor.next()) {
        String key = cursor.getKey();
        if (key.equals("tag")) {
          valueInfo.tag = (String)cursor.getValue();
        } else if (key.equals("value")) {
          valueInfo.value = cursor.getValue();
          if (valueInfo.value == null)
            valueInfo.nature = VALUE_NULL;
        } else if (key.equals("ref")) {
          valueInfo.nature = VALUE_MULTI_REFERENCE;
          valueInfo.ref = (Integer)cursor.getValue();
        } else if (key.equals("soureTimeZone")) {
          valueInfo.nature = VALUE_HAS_SOURCE_TIME_ZONE;
          valueInfo.sourceTimeZone = (Integer)cursor.getValue();
        }
      }
      cursor.destroy();
    }
    return valueInfo;
  }


  ////
  //// Decoding stuff
  ////

  private HeaderInformation decodeHeader(BytePoolReader reader) throws BrokerCoderRuntimeException {
    // This is the length int at offset 0 of the top-level pseudo field. The field closes after the
    // body, so the length is also the position where the envelope begins.
    int dataLength = reader.readInt();                // length up to the envelope, which starts at this position
    int cookie = reader.readInt();                    // the almighty IDataCoder cookie value
    int version = reader.readInt();                   // broker wire version
    reader.readInt();
    int headerLength = reader.readInt();              // total header length
    reader.readInt();
    int noOfFields = reader.readShort();              // number of fields in this document body
    reader.readShort();                               // TODO: determine usage

    // Read in the event type (broker event type name)
    String eventType = (String)nameCoder.decode(reader);

    if (_verbose) {
      log("decodeHeader: eventType=" + eventType + " cookie=" + hex(cookie) + " brokerWireVersion=" + hex(version) + " dataLength=" + dataLength + " headerLength=" + headerLength + " noOfFields=" + noOfFields);
    }

    // Jumping to headerLength passes over the trailing long and any header bytes not read above.
    reader.setPosition(headerLength);                 // skip the rest of the header
    HeaderInformation headerInfo = new HeaderInformation();
    headerInfo.dataLength = dataLength;
    headerInfo.noOfFields = noOfFields;
    return headerInfo;
  }

  private IData decodeStructure(Context context, NSRecord schema, int wireFormatVersion, BytePoolReader reader) throws BrokerCoderRuntimeException {
    if (_verbose) {
      log("decodeStructure: record=(" + schema + ") @ " + reader.getPosition());
    }

    int len = reader.readInt();         // length of field, including the size of 4 bytes and noOfFields bytes
    int count = reader.readShort();     // number of fields
    reader.skip(2);

    if (_verbose) {
      log(" ** length=(" + hex(len) + ") noOfFields=(" + count + ")");
    }

    return decodeFields(context, count, schema, wireFormatVersion, reader);
  }

  private IData decodeFields(Context context, int count, NSRecord schema, int wireFormatVersion, BytePoolReader reader) throws BrokerCoderRuntimeException {
    if (_verbose) log("decodeFields: noOfFields=[" + count + "] record=(" + schema + ") @ " + reader.getPosition());

    IData data = IDataFactory.create();
    IDataCursor cursor = data.getCursor();

    BrokerField brokerField = new BrokerField();
    for (int i=0; i<count; i++) {
      brokerField.readHeader(reader);
      String tagFromWire = brokerField.name;

      // Find the field that corresponds to the name
      NSField field = null;
      if (schema != null && brokerField.name != null)
        field = schema.getFieldByName(brokerField.name);

      TagInformation tagInfo = computeTagInformation(context, brokerField.name, brokerField.type, field, wireFormatVersion);

      if (_verbose) {
        log(tagInfo.toString());    // can be a lot for a template
      }

      // Read the value
      brokerField.readValue(context, tagInfo, field, wireFormatVersion, reader);

      if (brokerField.name == null) {
        // The tag could not be resolved to a name, so the document cannot be decoded
        if (_verbose) {
          log("Unable to locate a declaration for tag - " + tagFromWire);
          log("Unable to decode, SORRY");
        }
        Object[] args = { context.getSchema().getNSName().toString() };
        JournalLogger.log(33, Debug2.FAC_CODER, 1, args);
        throw new BrokerCoderRuntimeException(BrokerCoderRuntimeExceptionBundle.class, BrokerCoderRuntimeExceptionBundle.INVALID_DOCUMENT, "", args);
      }

      // Insert field into the data
      cursor.insertAfter(brokerField.name, brokerField.value);
      if (_verbose) log(" ** insert (" + brokerField.name + "=" + brokerField.value + ")");
      brokerField.nextField(reader);

      // Pops the type pushed by computeTagInformation for a record reference, once per field.
      if (tagInfo.isTypeReference)
        context.popType();
    }
    cursor.destroy();

    return data;
  }

  private void decodeValue(Context context, BrokerField brokerField, TagInformation tagInfo, NSField field, int wireFormatVersion, BytePoolReader reader) throws BrokerCoderRuntimeException {
    if (_verbose) log("decodeValue: field=(" + field + ") brokerType=(" + hex(brokerField.type) + ") @ " + reader.getPosition());
    WireValueInformation valueInfo = null;

    if (wireFormatVersion >= 1) {
      // Compute the value information
      valueInfo = computeValueInformation(context);
      if (_verbose) log(valueInfo.toString());

      // Re-sync the tag, it didn't make it across intact!
      if (tagInfo.nature != TAG_NORMAL) {
        // A tag that was not normal was written under a surrogate name. The real name comes from
        // the capsule and stays null if the capsule has none, which decodeFields rejects.
        brokerField.name = valueInfo.tag;
      }

      // The wire capsule tells us everything !
      if (valueInfo.value != null) {
        brokerField.value = valueInfo.value;
        return;
      }
    }

    brokerField.value = decodeValue(context, tagInfo, valueInfo, field, wireFormatVersion, reader);
  }

  private Object decodeValue(Context context, TagInformation tagInfo, NSField field, int wireFormatVersion, BytePoolReader reader) throws BrokerCoderRuntimeException {
    WireValueInformation valueInfo = null;

    if (wireFormatVersion >= 1) {
      // Compute the value information
      valueInfo = computeValueInformation(context);
      if (_verbose)
        log(valueInfo.toString());
    }

    return decodeValue(context, tagInfo, valueInfo, field, wireFormatVersion, reader);
  }

  private Object decodeValue(Context context, TagInformation tagInfo, WireValueInformation valueInfo, NSField field, int wireFormatVersion, BytePoolReader reader) throws BrokerCoderRuntimeException {
    Object value = null;
    Object reference = null;
    boolean bearWithIt = false;

    if (valueInfo != null && valueInfo.nature != VALUE_NORMAL) {
      boolean skipDefaultValue = false;

      switch (valueInfo.nature) {
        case VALUE_MULTI_REFERENCE:
          if (_verbose) log("#### Processing multi-ref ... ####");
          value = context.getObject(valueInfo.ref);
          // Below version 3 the encoder wrote only a default value for every multi-reference, so
          // that value is skipped. From version 3 a non-recursive reference is written as a full
          // copy. Walking that copy keeps the SID count in step with the encoder, which numbered
          // the values nested in it, but the caller still gets the object first decoded under ref.
          if (wireFormatVersion < 3) {
            // Only a default value was written for this multi-ref, so skip over it
            skipDefaultValue = true;
          } else {
            // Walk through the encoded copy anyway, but return the reference
            if (_verbose)
              log("#### Walking thru a copy (grin and bear it) of multi-ref ... ####");
            bearWithIt = true;
            reference = value;
          }
          if (value == null)
            JournalLogger.log(29, Debug2.FAC_CODER, 2, valueInfo.ref);
          break;
        case VALUE_NULL:
          skipDefaultValue = true;
          break;
        case VALUE_HAS_SOURCE_TIME_ZONE: {
            if (_verbose) log("#### Applying time zone ... ####");
            IBrokerDateTypeCoder dateCoder = (IBrokerDateTypeCoder)tagInfo.coder;
            value = dateCoder.decode(reader, valueInfo.sourceTimeZone);
          }
          break;
      }
      if (skipDefaultValue) {
        // A skipped array is passed over by its packed length, measured from its start position.
        // Other values are skipped by their coder.
        if (tagInfo.type == TYPE_ARRAY) {
          int position = reader.getPosition();
          int sequenceLength = reader.readInt();
          reader.setPosition(position + sequenceLength);
        } else {
          tagInfo.coder.skipDefaultValue(reader);
        }
        if (_verbose) log("#### Skipping default value ... ####");
      }

      if (!bearWithIt)
        return value;
    }

    switch (tagInfo.type) {
      case TYPE_SIMPLE: {
          IBrokerSimpleTypeCoder coder = (IBrokerSimpleTypeCoder)tagInfo.coder;
          value = coder.decode(reader);
          if (_verbose)
            log("decodeValue: (simple value=" + value + ")");
        }
        break;
      case TYPE_COMPLEX:
        value = decodeStructure(context, (NSRecord)field, wireFormatVersion, reader);
        break;
      case TYPE_ARRAY:
        value = decodeArray(context, tagInfo.additionalInformation, field, wireFormatVersion, reader);
        break;
      default:
    }

    // Recording the decoded value under its SID lets later multi-references resolve to this same
    // object, so shared references come back shared.
    if (valueInfo != null)
      context.putSID(valueInfo.SID, value);

    // Grin and bear it .. but return the reference
    if (bearWithIt)
      return reference;

    return value;
  }

  private Object decodeArray(Context context, TagInformation tagInfo, NSField field, int wireFormatVersion, BytePoolReader reader) throws BrokerCoderRuntimeException {
    ArrayType arrayType = computeArrayType(reader, field);
    if (_verbose)
      log("decodeArray: (" + arrayType.toString() + ")");

    // Arrays known only from the wire (broker type 129 in version 0) reach here without a coder.
    // The item broker type found by computeArrayType supplies one.
    if (tagInfo.coder == null) {
      BrokerEncodingRegistry er = BrokerEncodingRegistry.current();
      tagInfo.coder = er.getTypeCoder(arrayType.getBrokerType());
      if (_verbose)
        log("#### Updated tag information (using bits from the wire) " + tagInfo.toString() + " ####");
    }

    Object array = tagInfo.coder.createArray(arrayType.getDimensions());
    decodeArray(context, (Object[])array, tagInfo, field, wireFormatVersion, reader);

    return array;
  }

  private ArrayType computeArrayType(BytePoolReader reader, NSField field) {
    int arrayPosition = reader.getPosition();
    int arrayType = 129;
    int arraySize = 0;
    IntegerList dimensions = new IntegerList();
    // Walks the headers of the first element at each nesting level while the item type is the
    // array type 129, collecting one size per level. A [2][3] string array yields {2,3} and the
    // string broker type. For byte[] fields the walk stops once it has as many sizes as the field
    // declares, so the byte sequence itself is not counted as a further level.
    while (arrayType == 129 && !(field != null && field.getJavaWrapperType() == JavaWrapperType.JAVA_TYPE_byte_ARRAY
                                 && dimensions.size() == field.getDimensions())) {
      reader.skip(4); // length
      arraySize = reader.readInt();
      dimensions.addInteger(arraySize);
      reader.skip(2); // numOfFields
      arrayType = reader.readShort();
    }
    // Restores the start so decodeArray reads the same headers again.
    reader.setPosition(arrayPosition);

    // Construct the number of dimensions from both the broker and field information
    // +++ The broker information takes precedence, however if none is present,
    // +++ the field information is used to determine the number of dimensions and
    // +++ populate those dimensions with zero.
    // ==> Basically, the unknown dimensions are zeroed
    if (field != null) {
      int fieldDimensions = field.getDimensions();
      // Levels the wire does not show, such as those below an empty array, are added with size
      // zero.
      while (dimensions.size() < fieldDimensions) {
        dimensions.addInteger(0);
      }
    }

    int[] dims = new int[dimensions.size()];
    dimensions.copyInto(dims);
    return new ArrayType(arrayType, dims);
  }

  private void decodeArray(Context context, Object[] array, TagInformation tagInfo, NSField field, int wireFormatVersion, BytePoolReader reader) throws BrokerCoderRuntimeException {
    int startPosition = reader.getPosition();
    int sequenceLength = reader.readInt();                  // packed array length
    int arraySizePosition = reader.getPosition();
    int arraySize = reader.readInt();                       // array length
    reader.skip(2);
    int arrayType = reader.readShort();                     // item broker type
    if (_verbose)
      log("decodeArray: length=(" + hex(sequenceLength) + ") size=[" + hex(arraySize) + "] brokerType=(" + hex(arrayType) + ") @ " + reader.getPosition());

    for (int i=0; i<arraySize; i++) {
      try {
        // Sub-arrays already created by createArray are filled in place. Anything else is decoded
        // as an item.
        if (array[i] != null && array[i].getClass().isArray())
          decodeArray(context, (Object[])array[i], tagInfo, field, wireFormatVersion, reader);
        else
          array[i] = decodeValue(context, tagInfo, field, wireFormatVersion, reader);
      } catch(RuntimeException ex) {
        if (_verbose) log("Postion(arraySize)=" + arraySizePosition + ", arraySize=" + arraySize + ", i=" + i + ", array.length=" + array.length );
        throw ex;
      }
    }
    // Skip to the end of the packed array
    reader.setPosition(startPosition + sequenceLength);
  }



  private String hex(int val) {
    return Integer.toHexString(val);
  }

  private static void printBytes(byte[] b) {
    StringBuffer lt = new StringBuffer(Strings.lpad("0", ' ', 5) + " .. ");
    StringBuffer rt = new StringBuffer();
    for (int i=0; i<b.length; i++) {
      lt.append(" " + Strings.lpad(Integer.toHexString(b[i] & 0xFF), ' ', 3));
      rt.append(" " + printChar(b[i]));
      // Rows of 12 bytes, with a bar after every 4, each row prefixed by its offset: 0, 12, 24 and
      // so on. Non-printable bytes show as spaces.
      if ((i+1) % 12 == 0) {
        System.out.println(Strings.rpad(lt.toString(), ' ', 65) + " .. " + rt);
        lt = new StringBuffer(Strings.lpad(Integer.toString(i+1), ' ', 5) + " .. ");
        rt = new StringBuffer();
      } else if ((i+1) % 4 == 0) {
        lt.append(" | ");
        rt.append(" | ");
      }
    }
    System.out.println(Strings.rpad(lt.toString(), ' ', 65) + " .. " + rt);
  }

  private static char printChar(byte b) {
    if (b >= 0x20 && b <= 0x7E)
      return (char)b;
    else
      return ' ';
  }

  private static void log(String msg) {
    System.out.println("\\coder\\ > " + msg);
  }



  // Pretty printer for data

  private static void print(IData data) {
    StringBuffer sb = new StringBuffer();
    appendReport(sb, 0, data);
    System.out.println(sb.toString());
  }

  private static void appendReport(StringBuffer sb, int indent, IData data) {
    IDataCursor cursor = data.getCursor();
    while (cursor.next()) {
      String key = cursor.getKey();
      Object value = cursor.getValue();
      if (value == null) {
        appendKey(sb, indent, key + " = null\n");
      } else {
        if (value instanceof Object[]) {
          if (value instanceof IData[]) {
            IData[] dataArray = (IData[])value;
            for (int i=0; i<dataArray.length; i++) {
              appendKey(sb, indent, key + '[' + i + ']' + '\n');
              if (dataArray[i] != null) {
                appendReport(sb, indent+2, dataArray[i]);
              } else {
                appendKey(sb, indent, "");
                sb.append(dataArray[i]);
                if (i+1 < dataArray.length) {
                  sb.append(',');
                }
                sb.append('\n');
              }
            }
          } else if (value instanceof String[]) {
            String[] stringArray = (String[])value;
            appendKey(sb, indent, key + " = {");
            for (int i=0; i<stringArray.length; i++) {
              sb.append(stringArray[i]);
              if (i+1 < stringArray.length) {
                sb.append(", ");
              }
            }
            sb.append("}\n");
          } else {
            Object[] objectArray = (Object[])value;
            appendKey(sb, indent, key + " = *object[], size=" + objectArray.length + '\n');
            appendArray(sb, indent+2, objectArray);
          }
        } else if (value instanceof IData) {
          appendKey(sb, indent, key + " = \n");
          appendReport(sb, indent+2, (IData)value);
        } else if (value instanceof String) {
          String string = (String)value;
          appendKey(sb, indent, key + " = " + string + "\n");
        } else {
          appendKey(sb, indent, key + " = " + value.toString() + " (" + value.getClass()  + ")\n");
        }
      }
    }
  }

  private static void appendKey(StringBuffer sb, int indent, String key) {
    char[] charArray = new char[indent];
    for (int i=0; i<charArray.length; i++)
      charArray[i] = ' ';
    sb.append(charArray);
    sb.append(key);
  }

  private static void appendArray(StringBuffer sb, int indent, Object[] array) {
    for (int i=0; i<array.length; i++) {
      if (array[i] != null && array[i].getClass().isArray()) {
        try {
          // Primitive arrays pass isArray but are not Object[], so the cast fails and the
          // exception is printed instead of the contents.
          appendArray(sb, indent, (Object[])array[i]);
        } catch (ClassCastException cce) {
          System.out.println(cce);
        }
      } else {
        if (i == 0) {
          appendKey(sb, indent, "");
          sb.append('(');
          if (array[i] == null)
            sb.append("class UNKNOWN");
          else
            sb.append(array[i].getClass());
          sb.append(")\n");
        }
        appendKey(sb, indent, "");
        sb.append(array[i]);
        if (i+1 < array.length) {
          sb.append(',');
        }
        sb.append('\n');
      }
    }
  }



  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Class=");
    sb.append(this.getClass().toString());
    sb.append(", latestSupportedWireFormatVersion=");
    sb.append(getLatestSupportedWireFormatVersion());
    sb.append(", wireFormatVersion=");
    sb.append(_wireFormatVersion);
    sb.append(", useMultiReferences=");
    sb.append(_useMultiReferences);
    sb.append(", verbose=");
    sb.append(_verbose);
    return sb.toString();
  }



  //
  // Used to hold all information regarding a decoded field
  //
  private class BrokerField {
    public String name;
    public Object value;
    public int pos;
    public int length;
    public int type;

    public int data;

    // Compare a tag against this field
    public boolean nameMatch(String check) {
      // Two null names also match.
      return check == name || (check != null && name != null && check.equals(name));
    }

    // Read the field information from the reader
    public void readHeader(BytePoolReader reader) {
      pos = reader.getPosition();
      length = reader.readInt();
      type = reader.readShort();
      name = (String)nameCoder.decode(reader);

      data = reader.getPosition();
      // Field values start on a 4-byte boundary after the name. A name ending at 13 puts the value
      // at 16.
      if (data % 4 > 0)
        data += 4 - data % 4;
      if (_verbose) {
        log("field @ " + pos + " brokerType=" + hex(type) + " length=" + hex(length) + " tag=" + name);
      }
    }

    // Read the field value from the reader
    public void readValue(Context context, TagInformation tagInfo, NSField field, int wireFormatVersion, BytePoolReader reader) {
      reader.setPosition(data);
      decodeValue(context, this, tagInfo, field, wireFormatVersion, reader);
    }

    public void nextField(BytePoolReader reader) {
      // The length counts from the start of the field header, so the next field is found here
      // however much of the value was read, or whether it was read at all.
      reader.setPosition(pos + length);
    }
  }
}
