/*
 * Turns a SOAP 1.1 encoded XML stream into IData values and arrays through start-element,
 * characters and end-element callbacks, keeping one ProcessingState per open element on the
 * context's stack. startElement reads the element's SOAP and schema-instance attributes, resolves
 * a field from the parent's schema metadata, a type coder and a mode, and pushes the new state.
 * characters decodes text with a simple coder. endElement pops the state, builds the value,
 * registers it under its id and appends it to the parent. The first top-level element not marked
 * as non-root becomes the result pipeline; an href either resolves to an object already decoded or
 * registers a forward reference.
 */
package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.soap.coder.resources.SoapCoderRuntimeExceptionBundle;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.XMLUtils;

/**
 * The SOAP11Decoder decodes with SOAP/1.1 encoding style
 */
class SOAP11Decoder extends StyleDecoder {
  private static final boolean  debug             = false;
  private static final boolean  debug1            = false;
  private static final boolean  debugDecode       = false;
  private static final boolean  debug2            = false;
  private static final boolean  debug3            = false;
  private static final boolean  debug4            = false;
  private static final boolean  debugVerbose      = false;

  // W3C Schema-instance attributes are relevant
  // Attribute names, Name objects
  private static final Name     TYPE        = Name.create("type");
  private static final Name     NULL        = Name.create("null");
  private static final Name     NIL         = Name.create("nil");

  // Values for nill
  private static final String   ONE         = "1";
  private static final String   ZERO        = "0";

  // SOAP Encoding attributes
  private static final Name     ARRAY_TYPE  = Name.create("arrayType");
  private static final Name     POSITION    = Name.create("position");
  private static final Name     OFFSET      = Name.create("offset");

  // Namespaces, Name objects
  private static final Name     XSI_LC      = Name.create("http://www.w3.org/1999/XMLSchema-instance");
  private static final Name     XSI_CR      = Name.create("http://www.w3.org/2000/10/XMLSchema-instance");
  private static final Name     XSI_10      = Name.create("http://www.w3.org/2001/XMLSchema-instance");

  // Constants for WIRE_META_TAGS array which must reflect this ordering
  private static final int      iXSI_NIL        = 0;
  private static final int      iXSI_NULL_CR    = 1;
  private static final int      iXSI_NULL_LC    = 2;
  private static final int      iHREF           = 3;
  private static final int      iID             = 4;
  private static final int      iXSI_TYPE_10    = 5;
  private static final int      iXSI_TYPE_CR    = 6;
  private static final int      iXSI_TYPE_LC    = 7;
  private static final int      iSOAP_ENC_ARRAY_TYPE = 8;
  private static final int      iSOAP_ENC_POSITION   = 9;
  private static final int      iSOAP_ENC_OFFSET     = 10;
  private static final int      iSOAP_ENC_ROOT       = 11;
  private static final int      iPLAN_B              = 12;

  // The array of fully qualified valid wire meta-data tag names
  private static final QName XSI_NIL          = QName.create(XSI_10, NIL);
  private static final QName XSI_NULL_CR      = QName.create(XSI_CR, NULL);
  private static final QName XSI_NULL_LC      = QName.create(XSI_LC, NULL);
  /**
   * href and id have a null namespace, so they match only unqualified attributes.
   */
  private static final QName HREF             = QName.create(null, Name.create("href"));
  private static final QName ID               = QName.create(null, Name.create("id"));
  private static final QName XSI_TYPE_10      = QName.create(XSI_10, TYPE);
  private static final QName XSI_TYPE_CR      = QName.create(XSI_CR, TYPE);
  private static final QName XSI_TYPE_LC      = QName.create(XSI_LC, TYPE);

  private static final QName SOAP_ENC_ARRAY_TYPE = QName.create(SoapConstants.SOAP_ENCODING_11_NS, ARRAY_TYPE);
  private static final QName SOAP_ENC_POSITION   = QName.create(SoapConstants.SOAP_ENCODING_11_NS, POSITION);
  private static final QName SOAP_ENC_OFFSET     = QName.create(SoapConstants.SOAP_ENCODING_11_NS, OFFSET);
  private static final QName SOAP_ENC_ROOT       = QName.create(SoapConstants.SOAP_ENCODING_11_NS, SoapConstants.ROOT);

  /**
   * An unqualified attribute named "anonymous" maps to this index, but getWireMetaTags has no case
   * for it and drops it; the index reaches startElement only through NON_DESCRIPTIVE.
   */
  private static final QName PLAN_B              = QName.create(null, "anonymous");

  private static final QName[] WIRE_META_TAGS = {
    XSI_NIL,
    XSI_NULL_CR,
    XSI_NULL_LC,
    HREF,
    ID,
    XSI_TYPE_10,
    XSI_TYPE_CR,
    XSI_TYPE_LC,
    SOAP_ENC_ARRAY_TYPE,
    SOAP_ENC_POSITION,
    SOAP_ENC_OFFSET,
    SOAP_ENC_ROOT,
    PLAN_B
  };

  /**
   * Placeholder appended when an element has no nil, null, href, type or arrayType attribute; its
   * tag matches no case in the startElement switch, so control goes straight to the
   * type-resolution step.
   */
  private static final WireMetaTag NON_DESCRIPTIVE = new WireMetaTag(iPLAN_B, "trash");

  SOAP11Decoder(Context context, EncodingRegistry er) {
    super(context, er);
  }

  void startDecoding() {
  }

  /**
   * Builds and pushes the state for one element, and the state's mode then drives characters and
   * endElement. Tags are handled in attribute order, and the type-resolution step after the switch
   * runs once per type, arrayType or placeholder tag, each run overwriting meta, coder and mode.
   */
  void startElement(ElementNode node) throws SoapCoderRuntimeException {
    ProcessingState newState = new ProcessingState();
    // The parent's state; it stays on top of the stack because the new state is pushed only at the
    // very end.
    ProcessingState oldState = _context.getCurrentState();

    int mode = ProcessingState.MODE_UNKNOWN;

    NSField meta = null;
    ITypeCoder coder = null;
    String accessor;
    Name accessorName;
    Name id = null;
    QName accessorQName;
    Object value = null;
    boolean nil = false;
    ArrayType arrayType = null;
    QName qName = null;
    WireMetaTag[] wireMetaTags;
    boolean probablyNotRoot = false;

    // The decoded local name is the accessor, the key under which endElement stores the value in
    // the parent when no field name was resolved.
    accessor = NCName.decode(node.getLocalName().toString());
    accessorName = Name.create(accessor);
    newState.setAccessor(accessor);
    accessorQName = QName.create(node.getNamespaceUri(), accessorName);

    // Handle case where element is top-level of document
    if (oldState.isRoot()) {
      // A child of the root state becomes the true root only if no root was taken yet and any
      // soapenc:root it carries is "1". Example: the first top-level element without that
      // attribute is the root, and a second top-level element gets probablyNotRoot.
      String isRef = XMLUtils.getAttributeValue(node, SoapConstants.SOAP_ENCODING_11_NS, SoapConstants.ROOT);
      if (!_context.notProcessedRoot() || (isRef != null && !isRef.equals(ONE))) {
        probablyNotRoot = true;
      } else {
        mode = ProcessingState.MODE_TRUE_ROOT;
        // The true root gets the whole schema as its field and a fresh IData value; endElement
        // later passes its final value to setPipeline.
        meta = _context.getSchema();
        _context.setProcessedRoot(true);
        value = IDataFactory.create();
        coder = _er.getTypeCoder(SoapConstants.DEFAULT_IDATA);
      }
    }

    // The true root never reads its own attributes.
    if (mode != ProcessingState.MODE_TRUE_ROOT) {
      wireMetaTags = getWireMetaTags(node);
      for (int i = 0; i < wireMetaTags.length; i++) {
        switch (wireMetaTags[i].tag) {
          case iXSI_NIL:
          case iXSI_NULL_LC:
          case iXSI_NULL_CR:
            // A false value leaves the mode unchanged, so the element is still decoded normally.
            nil = isNil(wireMetaTags[i].value);
            if (nil) {
              mode = ProcessingState.MODE_NULL;
            }
            continue;
          case iHREF: {
            // The first character is stripped before the lookup, so href="#a1" looks up the id a1.
            Name href = Name.create(wireMetaTags[i].value.substring(1));
            mode = ProcessingState.MODE_HREF;
            value = _context.getObject(href);
            // Target not decoded yet, so a forward reference is registered. Outside an array it
            // records a clone of the parent's child cursor and the child field. Inside an array
            // the reference itself becomes the value, so it is added to the parent's children and
            // populateArray later gives it its slot.
            if (value == null) {
              ArrayType parentArrayType = oldState.getArrayType();
              try {
                SoapForwardRef fr = null;
                if (parentArrayType == null) {
                  fr = new SoapObjectForwardRef(href, oldState.getCursor());
                  fr.setField(getMeta(oldState.getMeta(), accessor));
                } else {
                  fr = new SoapArrayElementForwardRef(href);
                  fr.setField(oldState.getMeta());
                  value = fr;
                }
                fr.setAccessor(accessorQName);
                _context.addForwardRef(fr);
              } catch (SoapCoderException sce) {
                // ignored
              }
            }
          }
          continue;
          case iID: {
            // Lets endElement register the finished value under this id for href lookups; a
            // top-level element also uses it below to find a forward reference.
            id = Name.create(wireMetaTags[i].value);
            newState.setID(id);
          }
          continue;
          // Type tags break out of the switch into the type-resolution step instead of continuing
          // to the next tag.
          case iXSI_TYPE_10:
          case iXSI_TYPE_LC:
          case iXSI_TYPE_CR:
            break;
          case iSOAP_ENC_ARRAY_TYPE: {
            // Skipped when the look-ahead below already parsed an arrayType for an earlier
            // xsi:type tag; a parse failure is logged and rethrown.
            if (arrayType == null) {
              try {
                arrayType = ArrayTypeParser.parse(_context.getEncodingStyle(), wireMetaTags[i].value, node);
                newState.setArrayType(arrayType);
                mode = ProcessingState.MODE_ARRAY;
              } catch (SoapCoderRuntimeException lre) {
                JournalLogger.log(21, Debug2.FAC_CODER, 1, wireMetaTags[i].value);
                throw (lre);
              }
            }
            break;
          }
          case iSOAP_ENC_ROOT: {
            // for root we have nothing to do
            continue;
          }
          // Pads the parent array's children with nulls, so that this element is appended at the
          // given index.
          case iSOAP_ENC_POSITION: {
            int[] position;
            position = ArrayTypeParser.parseArrayPoint(wireMetaTags[i].value);
            // we have arrays
            moveToPosition(oldState, position);
            continue;
          }
          // populateNull does nothing unless this element's arrayType attribute came earlier in
          // attribute order, because it needs the element's array type.
          case iSOAP_ENC_OFFSET: {
            int[] offset;
            offset = ArrayTypeParser.parseArrayPoint(wireMetaTags[i].value);
            // we have arrays
            populateNull(newState, offset);
            continue;
          }
        }
        // check if we got a schema
        NSField _tmpMeta;
        // A top-level non-root element whose id was registered by an earlier href takes its field
        // and accessor from that forward reference, since it has no schema parent. The id
        // attribute must come before the tag being processed.
        if (probablyNotRoot && newState.getID() != null) {
          SoapForwardRef fr = _context.getForwardRef(newState.getID());
          if (fr != null) {
            _tmpMeta = fr.getField();
            accessorQName = fr.getAccessor();
          } else {
            _tmpMeta = oldState.getMeta();
          }
        } else {
          _tmpMeta = oldState.getMeta();
        }

        // Array elements and children of non-array parents look up their own field by accessor. An
        // item inside an array parent reuses the parent's field and coder instead, and is decoded
        // as a scalar.
        if ((mode == ProcessingState.MODE_ARRAY) || (oldState.getMode() != ProcessingState.MODE_ARRAY)) {
          coder = null;
          // Looks ahead for an arrayType later in the attribute list, so an xsi:type seen first
          // still ends in array mode.
          for (int j = i + 1; j < wireMetaTags.length; j++) {
            if (wireMetaTags[j].tag == iSOAP_ENC_ARRAY_TYPE) {
              arrayType = ArrayTypeParser.parse(_context.getEncodingStyle(), wireMetaTags[j].value, node);
              newState.setArrayType(arrayType);
              mode = ProcessingState.MODE_ARRAY;
              break;
            }
          }
          meta = getMeta(_tmpMeta, accessor);
        } else {
          meta = _tmpMeta;
          coder = oldState.getTypeCoder();
          mode = ProcessingState.MODE_SCALAR;
        }

        // field type 3 without a coder is resolved from the wire type below
        if (meta != null && (meta.getType() != NSField.FIELD_OBJECT || coder != null)) {
          // With a field known, the coder comes from the field: string fields use the String
          // coder, others their schema type's coder or the default complex coder. A field with
          // zero dimensions sets scalar mode.
          if (coder == null) {
            int type = meta.getType();
            if (type == NSField.FIELD_STRING) {
              coder = _er.getTypeCoder(String.class);
            } else {
              qName = meta.getSchemaTypeName();
              if (qName != null) {
                coder = _er.getTypeCoder(qName);
              }
              if (coder == null) {
                coder = _er.getTypeCoder(SoapConstants.DEFAULT_COMPLEX_CODER_PRIMITIVE_TYPE);
              }
            }
            int dim = meta.getDimensions();
            if (dim == 0) {
              mode = ProcessingState.MODE_SCALAR;
            }
          }
        } else {
          // With no usable field, the type comes from the arrayType item type, or else from the
          // current attribute value turned into a QName in the context of this element.
          if (arrayType != null) {
            qName = arrayType.getItemType();
            mode = ProcessingState.MODE_ARRAY;
          } else {
            try {
              qName = QName.computeQName(wireMetaTags[i].value, node);
              mode = ProcessingState.MODE_SCALAR;
            } catch (WMDocumentException wmd) {
              throw new SoapCoderRuntimeException(wmd);
            } catch (RuntimeException re) {
              throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, SoapCoderRuntimeExceptionBundle.RUNTIME_EXCEPTION, "");
            }
          }

          coder = _er.getTypeCoder(qName);

          // If the coder is still null, we don't know if we should pass back a string or an record
          // If we have any non text child nodes we pass a record
          if (coder == null) {
            boolean hasComplexChild = false;

            try {
              Node child = node.getFirstChild();
              while (child != null) {
                if (child.getNodeType() != Node.TEXT_NODE) {
                  hasComplexChild = true;
                  break;
                }
                child = node.getNextSiblingOfChild(child);
              }
            } catch (WMDocumentException wmd) {
              throw new SoapCoderRuntimeException(wmd);
            }

            if (!hasComplexChild) {
              coder = _er.getTypeCoder(SoapConstants.DEFAULT_SIMPLE_CODER_PRIMITIVE_TYPE);
            } else {
              coder = _er.getTypeCoder(SoapConstants.DEFAULT_COMPLEX_CODER_PRIMITIVE_TYPE);
            }
          }
        }
      }
    }

    // if mode is still unknown, look up a coder registered for the element name itself
    if (mode == ProcessingState.MODE_UNKNOWN) {
      QName elemQName = QName.create(node.getNamespaceUri(), accessorName);
      coder = _er.getTypeCoder(elemQName);
      if (coder != null) {
        mode = ProcessingState.MODE_SCALAR;
      }
    }

    newState.setMeta(meta);
    newState.setMode(mode);
    newState.setTypeCoder(coder);
    newState.setValue(value);
    _context.pushState(newState);
    return;
  }

  /**
   * Text is ignored for href, null and true-root elements, for empty arrays and when no coder was
   * chosen. A complex coder is logged and replaced by the String coder, so text on a complex
   * element still decodes to a String.
   */
  void characters(String chars) {
    ProcessingState currentState = _context.getCurrentState();
    int mode = currentState.getMode();

    if (mode == ProcessingState.MODE_HREF || mode == ProcessingState.MODE_NULL || mode == ProcessingState.MODE_TRUE_ROOT) {
      // Do not process element's characters in these modes. Contents ignored by the decoder
      return;
    }

    // check for empty array
    ArrayType arrayType = currentState.getArrayType();
    if (arrayType != null && arrayType.isEmptyArray()) {
      return;
    }

    ITypeCoder typeCoder = currentState.getTypeCoder();
    if (typeCoder == null) {
      return;
    }

    if (typeCoder.isComplexTypeCoder()) {
      JournalLogger.log(16, Debug2.FAC_CODER, 3, currentState.getAccessor());
      typeCoder = _er.getTypeCoder(String.class);
    }
    // The cast relies on every coder that is not complex being a simple coder.
    ISimpleTypeCoder stc = (ISimpleTypeCoder) typeCoder;
    currentState.setValue(stc.decode(chars));
    return;
  }

  /**
   * Pops the finished element, builds its final value according to its mode, registers it under
   * its id, and appends it to the new top of stack, which is its parent.
   */
  void endElement() throws SoapCoderRuntimeException {
    ProcessingState currentState = _context.popState();
    int mode = currentState.getMode();
    Name id = currentState.getID();
    Object value = currentState.getValue();
    ITypeCoder typeCoder = currentState.getTypeCoder();
    switch (mode) {
      case ProcessingState.MODE_HREF:
        // value is already known
        break;
      case ProcessingState.MODE_NULL:
        // no value to handle
        break;
      case ProcessingState.MODE_ARRAY: {
        ArrayType arrayType = currentState.getArrayType();
        int[] dims = arrayType.getDimensions();
        // unsized array we count number of items
        if (dims.length == 1 && dims[0] == -1) {
          dims[0] = currentState.getNumberOfChildren();
        }
        // For several dimensions populateArray recurses into any nested Object arrays inside this
        // value.
        value = typeCoder.createArray(dims);
        if (value == null) {
          JournalLogger.log(23, Debug2.FAC_CODER, 1);
          throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, SoapCoderRuntimeExceptionBundle.CREATE_ARRAY, arrayType.toString());
        }
        IData node = currentState.getChildren();
        IDataCursor cursor = node.getCursor();
        if (cursor.first()) {
          // fill the array from the collected children
          populateArray(_context.getCurrentState(), (Object[]) value, cursor);
        }
        cursor.destroy();
        break;
      }
      default:
        // Complex coders build their container from the collected children; simple values were
        // already set by characters.
        if (typeCoder != null && typeCoder.isComplexTypeCoder()) {
          IComplexTypeCoder ctc = (IComplexTypeCoder) typeCoder;
          value = ctc.createContainer(currentState.getChildren());
        }
        break;
    }
    // Registering the value by id lets later href elements resolve to it through getObject.
    if (id != null && value != null) {
      _context.put(id, value);
    }
    ProcessingState newState = _context.getCurrentState();
    // Null only when the stack is empty after the pop.
    if (newState != null) {
      // if we have a name in the meta-data use it
      // otherwise use the name of the element (accessor)
      NSField meta = currentState.getMeta();
      // A resolved schema field name takes precedence over the element name as the child key.
      if (meta != null && meta.getName() != null) {
        newState.addChild(meta.getName(), value);
      } else {
        newState.addChild(currentState.getAccessor(), value);
      }
    }
    if (mode == ProcessingState.MODE_TRUE_ROOT) {
      _context.setPipeline((IData) value);
      // we are done nothing else to do
    }
    // Only the child cursor is released; the value has already been handed to the parent.
    currentState.clear();
    return;
  }

  void endDecoding() {
  }

  // private methods

  /**
   * Returns one of the constants representing valid wire meta-data element names
   * based on the qualified name.
   */
  private int computeWireMetaTagID(QName attrName) {
    for (int i = 0; i < WIRE_META_TAGS.length; i++) {
      if (WIRE_META_TAGS[i] == attrName) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Checks if given value represents nil.
   *
   * @param value value to check.
   * @return true if nil.
   */
  private boolean isNil(String value) {
    if (value.equals(ONE)) {
      return true;
    } else if (value.equals(ZERO)) {
      return false;
    }
    return Boolean.valueOf(value).booleanValue();
  }

  /**
   * Returns null for a null field, for a field that is not a record and when no child name equals
   * the accessor; the comparison is case-sensitive.
   */
  private NSField getMeta(NSField meta, String accessor) {
    if (meta == null) {
      return null;
    }
    NSField iField = null;
    int type = meta.getType();
    // only record field types (2 and 4) have child fields
    if ((type == NSField.FIELD_RECORD) || (type == NSField.FIELD_RECORD_REF)) {
      NSRecord nsRecord = (NSRecord) meta;
      NSField[] nsFields = nsRecord.getFields();
      for (int i = 0; i < nsFields.length; i++) {
        if (nsFields[i].getName().equals(accessor)) {
          // returns the first field name match
          iField = nsFields[i];
          break;
        }
      }
    }
    return iField;
  }

  /**
   * Appends count(offset) null children to the element's own state. With a one-dimensional offset
   * [2] that is two nulls, so the first real item lands at index 2.
   */
  private void populateNull(ProcessingState newState, int[] offset) {
    ArrayType oArrayType = newState.getArrayType();
    if (oArrayType != null) {
      int nIt = count(offset, oArrayType.getDimensions());
      for (int i = 0; i < nIt; i++) {
        NSField meta = newState.getMeta();
        if (meta != null && meta.getName() != null) {
          newState.addChild(meta.getName(), null);
        } else {
          newState.addChild(newState.getAccessor(), null);
        }
      }
    }
  }

  /**
   * Pads the parent's children with nulls from the current count up to the row-major index of
   * position. Example: dims [5], position [3] and one child so far give two nulls, so this element
   * becomes item 3. Nothing is added when the parent already has that many children or more.
   */
  private void moveToPosition(ProcessingState oldState, int[] position) throws SoapCoderRuntimeException {
    // load children in parent
    ArrayType oArrayType = oldState.getArrayType();
    if (oArrayType != null) {
      int desirePos = count(position, oArrayType.getDimensions());
      int currIt = oldState.getNumberOfChildren();
      if (currIt == desirePos) {
        return;
      }
      for (int i = currIt; i < desirePos; i++) {
        NSField meta = oldState.getMeta();
        if (meta != null && meta.getName() != null) {
          oldState.addChild(meta.getName(), null);
        } else {
          oldState.addChild(oldState.getAccessor(), null);
        }
      }
    }
  }

  /**
   * Counts items given the point and dimensions, in row-major order. <br>
   * So: <br>
   * point:      [0,2]<br>
   * dimensions: [2,3]<br>
   * <br>
   * gives 2, the third item of the first row.
   *
   * @param point zero based
   * @param dims dimensions of the array.
   * @return calculated amount of items.
   */
  private int count(int[] point, int[] dims) {
    int radix = 1;
    int count;
    if (point.length != dims.length) {
      System.out.println("Soap11Decoder.count length mismatch!");
    }
    if (point.length == 0) {
      count = 1;
    } else {
      count = 0;
      for (int i = point.length - 1; i >= 0; i--) {
        count += point[i] * radix;
        radix *= dims[i];
      }
    }
    return (count);
  }

  /**
   * Fills in the specified object array with data in the stream.  If the current
   * element or one of its subclidren is another object array, then the array is
   * recursively filled.
   *
   * @param oldState old state containing the current state.
   * @param array array to fill in.
   * @param cursor IDataCursor of children to the array.
   */
  private void populateArray(ProcessingState oldState, Object[] array, IDataCursor cursor) {
    for (int i = 0; i < array.length; i++) {
      if (array[i] != null && array[i].getClass().isArray()) {
        populateArray(oldState, (Object[]) array[i], cursor);
      } else {
        Object obj = cursor.getValue();
        if (obj instanceof SoapForwardRef) {
          SoapArrayElementForwardRef forwardRef = (SoapArrayElementForwardRef) obj;
          forwardRef.setOffset(i);
          forwardRef.setObjectArray(array);
        } else {
          array[i] = obj;
        }
        if (!cursor.next()) {
          return;
        }
      }
    }
  }

  /**
   * Collects the recognised SOAP and schema-instance attributes in attribute order; any attribute
   * outside the table is skipped.
   */
  private WireMetaTag[] getWireMetaTags(ElementNode node) {
    Attribute attr = node.getFirstAttribute();
    List metaTags = new List(4);
    boolean seenType = false;
    boolean seenSomethingSoapish = false;

    // populate the vector with the various WireMetaTag objects
    // that I want to process
    while (attr != null) {
      QName attrName = QName.create(attr.getNamespaceUri(), attr.getLocalName());
      int id = computeWireMetaTagID(attrName);
      String value = attr.getValue();
      switch (id) {
        case SOAP11Decoder.iXSI_NIL:
        case SOAP11Decoder.iXSI_NULL_LC:
        // The nil and null cases fall through into the href case, which adds the tag.
        case SOAP11Decoder.iXSI_NULL_CR:
          seenSomethingSoapish = true;
        case SOAP11Decoder.iHREF:
          metaTags.addElement(new WireMetaTag(id, value));
          seenSomethingSoapish = true;
          break;
        case SOAP11Decoder.iXSI_TYPE_10:
        case SOAP11Decoder.iXSI_TYPE_CR:
        case SOAP11Decoder.iXSI_TYPE_LC:
        case SOAP11Decoder.iSOAP_ENC_ARRAY_TYPE:
          metaTags.addElement(new WireMetaTag(id, value));
          seenSomethingSoapish = true;
          seenType = true;
          break;
        // These are kept but do not count as descriptive, so an element carrying only them still
        // gets the placeholder.
        case SOAP11Decoder.iID:
        case SOAP11Decoder.iSOAP_ENC_OFFSET:
        case SOAP11Decoder.iSOAP_ENC_POSITION:
        case SOAP11Decoder.iSOAP_ENC_ROOT:
          metaTags.addElement(new WireMetaTag(id, value));
          break;
      }

      attr = attr.getNext();
    }

    // no nil, href or type attributes: add a placeholder tag
    // so the type is guessed from the element content
    if (!seenSomethingSoapish && !seenType) {
      metaTags.addElement(NON_DESCRIPTIVE);
    }

    WireMetaTag[] results = new WireMetaTag[metaTags.size()];
    metaTags.copyInto(results);
    return (results);
  }

}
