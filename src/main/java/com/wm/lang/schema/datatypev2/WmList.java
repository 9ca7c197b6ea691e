/*
 * Models an XML Schema list simple type, whose values are whitespace-separated items of an item
 * datatype obtained through getDatatype. setConstraints checks the length, minLength, maxLength
 * and enumeration facets and stores them, and getConstraints turns the stored facets back into
 * Constraint objects. validate normalises a string, parses it into a VList of the item's primitive
 * type and tests it against those same facets, reporting errors to a ValidationWorkspace.
 * getPrimitiveType and getItemTypeName forward to the item datatype, and edges exposes the base
 * type, a non-built-in item type and the constraints as graph nodes.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;
import com.wm.lang.schema.datatypev2.cv.VList;
import com.wm.lang.schema.datatypev2.facet.FEnumeration;
import com.wm.lang.schema.datatypev2.facet.FLength;
import com.wm.lang.schema.datatypev2.facet.FMaxLength;
import com.wm.lang.schema.datatypev2.facet.FMinLength;
import com.wm.lang.schema.datatypev2.facet.Facet;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;
import com.wm.xsd.util.BuiltInSimpleTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * to support simpleType "list"
 *
 */


public class WmList extends InterDatatype implements Datatype2Keys, XSNonTerminal {
	// facet keys that a list type must not carry
	int[] _invalidFacetKeys = {FACET_MIN_INCLUSIVE, FACET_MIN_EXCLUSIVE, FACET_MAX_INCLUSIVE, FACET_MAX_EXCLUSIVE, FACET_TOTAL_DIGITS, FACET_FRACTION_DIGITS};

    // order keys: length, minLength, maxLength
	int[] _nFacetKeys = {FACET_LENGTH, FACET_MIN_LENGTH, FACET_MAX_LENGTH};

	/**
	 * Facet metadata record, built by getFacetsMetadata on its first call and then reused by this
	 * instance.
	 */
	NSRecord _nsRecord = null;

	/**
	 * Creates a named list type; the list kind is passed straight to the superclass constructor.
	 */
	public WmList(QName targetName) {
		super(targetName, DATATYPE_LIST);
	}

	/**
	 * Builds from an existing datatype, then sets the internal kind to list after the super call,
	 * so the result is a list whatever kind targetType had.
	 */
	public WmList(Datatype targetType) {
		super(targetType);
		_internalType = DATATYPE_LIST;
	}
	
	/**
	 * The cast selects the QName constructor, because a bare null would be ambiguous between the
	 * QName and Datatype overloads.
	 */
	public WmList() {
		this((QName)null);
	}

	/**
	 * Construct a list Datatype with the specified target namespace
	 * and name.
	 * @param targetNS the target namespace of the list Datatype
	 * @param ncName the name of the list Datatype
	 */
	public WmList(String targetNS, String ncName) {
		this(QName.create(targetNS, ncName));
	}

    /**
     * Both key getters return the instance's own arrays rather than copies, so a caller that
     * changes an element changes this object's rules.
     */
    public int[] getNumValidKeys() {
    	return _nFacetKeys;
    }

    public int[] getNumInValidKeys() {
    	return _invalidFacetKeys;
    }

    /**
    * Does nothing.
    * @param facets
    */
    public void setFacets(IData facets) {}

    /**
    * Does nothing.
    * @param facets
    */
    public void setFacets(Values facets) {}

    /**
    * Get a list of constraints.
    *
    * @return an array of Constraint
    */
    public Constraint[] getConstraints() {
    	// Collects facets in a fixed order: enumeration, then length, minLength, maxLength; when
    	// no facet is set the result is an empty array.
    	Vector cons = new Vector();
    	Constraint temp = null;
    	String[] tArray = null;
    	CanonicalValue cValue = null;
   		if (_enum != null) {
       		tArray = new String[_enum.length];
       		for (int i = 0; i < _enum.length; i++) {
       			// An enumeration entry with no canonical value becomes a null string in the same
       			// slot, so positions still match _enum.
       			cValue = _enum[i].getValue();
   				if (cValue != null)
   					tArray[i] = cValue.toString();
   				else
	 				tArray[i] = null;
 			}
       		// Enumerations are reported with the fixed flag false, while each length facet passes
       		// its own isFixed value.
       		temp = Constraint.create(FACET_ENUMERATION, tArray, false);
   			cons.addElement(temp);
   	
    	}
    	if (_length != null) {
    		tArray = new String[1];
    		cValue = _length.getValue();
 			// A length facet without a canonical value is left out of the result rather than
 			// reported with a null value.
 			if (cValue != null) {
    			tArray[0] = cValue.toString();
    			temp = Constraint.create(FACET_LENGTH, tArray, _length.isFixed());
    			cons.addElement(temp);
 			}
   	
    	}
    	if (_minLength != null) {
			tArray = new String[1];
			cValue = _minLength.getValue();
 			if (cValue != null) {
				tArray[0] = cValue.toString();
    			temp = Constraint.create(FACET_MIN_LENGTH, tArray, _minLength.isFixed());
    			cons.addElement(temp);
			}
   	
    	}
    	if (_maxLength != null) {
    		tArray = new String[1];
			cValue = _maxLength.getValue();
			if (cValue != null) {
    			tArray[0] = cValue.toString();
    			temp = Constraint.create(FACET_MAX_LENGTH, tArray, _maxLength.isFixed());
    			cons.addElement(temp);
			}
    	}
		Constraint[] cArray = new Constraint[cons.size()];
		for (int i = 0; i < cArray.length; i++)
			cArray[i] = (Constraint)cons.elementAt(i);
		return cArray;
    }

	/**
    * Check the list of constraints are valid. If they are valid then set them
    * @param cArray array of Constraint
    * @param locale
	* @exception NSException if they are not valid
	*/
	public void setConstraints(Constraint[] cArray, Locale locale) throws NSException {
		// Facets are built into these locals and copied to the fields only at the end, so a call
		// that collects any error leaves the current facets untouched.
		FLength 		length = null;
		FMinLength		minLength = null;
		FMaxLength		maxLength = null;
		FEnumeration[]	enumerations = null;

		boolean foundLength = false;
		boolean foundMaxLength = false;
		boolean foundMinLength = false;
		// Parsed numbers of the length facets, kept so the enumeration case can compare each
		// enumerated list's item count with them; they are set only by constraints that come
		// before the enumeration in cArray.
		VDecimal len = null;
		VDecimal minLen = null;
		VDecimal maxLen = null;

		String s = null;

		Vector errors = new Vector();

		// 1. check if there are facet keys that should not be here
		int pType = getPrimitiveType();
		// A forbidden range or digit facet aborts the call at once with an exception, before any
		// value is parsed.
		for (int i = 0; i < _invalidFacetKeys.length; i++) {
			for (int j = 0; j < cArray.length; j++) {
				int type = cArray[j].getFacetType();
				if (type == _invalidFacetKeys[i])
					throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.SHOULD_NOT_HAVE_THIS_FACET, "");
			}
		}
		// 2. Check all facets are valid and set them if they are
		Datatype baseType = getBase();
		// Constraints with a null value array are skipped, and facet types not handled below fall
		// to the default case and are ignored.
		for (int i = 0; i < cArray.length; i++) {
			int facetType = cArray[i].getFacetType();
			String[] temp = cArray[i].getValue();
			ElementNode eNode = cArray[i].getElementNode();
			if (temp == null)
				continue;

			Facet facet = null;

			switch (facetType) {
				case FACET_LENGTH:
					foundLength = true;
					try {
					    len = new VDecimal();
					    // A value that is not a decimal throws here and is caught below as
					    // INVALID_VALUE, so length "abc" adds one error and sets no facet.
					    len.setCanonicalValue(temp[0]);

						// With no base type the value is accepted as given; otherwise it must pass
						// checkLengthBoundary against the base type.
						if (baseType == null) {
							length = (FLength)Facet.create("length");
							length.setFacetValue(temp[0], pType);
					
						} else {
							// When the base type already has a fixed length, an error is added.
							// Otherwise the length is checked against the base boundaries.
							if (baseType._length != null && baseType._length.isFixed()) {
									errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
										  						 DatatypeMessageBundle.LENGTH_BASE_IS_FIXED, ""));
					
							} else {
								if (checkLengthBoundary(baseType, len)) {
									length = (FLength)Facet.create("length");
									length.setFacetValue(temp[0], pType);
					
								}
								else
									errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
										  						 DatatypeMessageBundle.LENGTH_OUT_OF_BOUNDARY, ""));
					
							}
						}
					} catch (Exception e) {
						errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
										  		 		DatatypeMessageBundle.INVALID_VALUE, ""));
					}
					break;
					

				case FACET_MIN_LENGTH:
					foundMinLength = true;
					try {
					    minLen = new VDecimal();
					    minLen.setCanonicalValue(temp[0]);

						if (baseType == null) {
							minLength = (FMinLength)Facet.create("minLength");
							minLength.setFacetValue(temp[0], pType);
					
						} else {
							// Same rules as for length: a fixed minLength on the base type rejects
							// any new value, else the base boundaries decide.
							if (baseType._minLength != null && baseType._minLength.isFixed()) {
									errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
										  						 DatatypeMessageBundle.MIN_LENGTH_BASE_IS_FIXED, ""));
					
							} else {
								if (checkLengthBoundary(baseType, minLen)) {
									minLength = (FMinLength)Facet.create("minLength");
									minLength.setFacetValue(temp[0], pType);
					
								}
								else
									errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
														 DatatypeMessageBundle.MIN_LENGTH_OUT_OF_BOUNDARY, ""));
							}
						}
					} catch (Exception e) {
						errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
										  		 		DatatypeMessageBundle.INVALID_VALUE, ""));
					}
					break;

				case FACET_MAX_LENGTH:
					foundMaxLength = true;
					try {
					    maxLen = new VDecimal();
					    maxLen.setCanonicalValue(temp[0]);

						if (baseType == null) {
							maxLength = (FMaxLength)Facet.create("maxLength");
							maxLength.setFacetValue(temp[0], pType);
					
						} else {
							// Same rules again for maxLength, checked against the base type's
							// fixed flag and boundaries.
							if (baseType._maxLength != null && baseType._maxLength.isFixed()) {
									errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
										  						 DatatypeMessageBundle.MAX_LENGTH_BASE_IS_FIXED, ""));
					
							} else {
								if (checkLengthBoundary(baseType, maxLen)) {
									maxLength = (FMaxLength)Facet.create("maxLength");
									maxLength.setFacetValue(temp[0], pType);
					
								}
								else
									errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
														 DatatypeMessageBundle.MAX_LENGTH_OUT_OF_BOUNDARY, ""));
							}
						}
					} catch (Exception e) {
						errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
										  		 		DatatypeMessageBundle.INVALID_VALUE, ""));
					}
					break;

		        case FACET_ENUMERATION:
					try {
						// Each enumeration value is itself a whitespace-separated list whose token
						// count is compared with the length facets parsed earlier; with length 3,
						// the value "a b" has 2 tokens and adds LIST_ENUM_NOT_EQUAL_LENGTH.
						enumerations = new FEnumeration[temp.length];

				        int itemType = getPrimitiveType ();

						for (int j = 0; j < temp.length; j++) {
							StringTokenizer st = new StringTokenizer(temp[j]);
							int elen = st.countTokens();
							if ((len != null) && (len.getIntValue() != elen))
									errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
											  	 				 DatatypeMessageBundle.LIST_ENUM_NOT_EQUAL_LENGTH, ""));

							if ((minLen != null) && (minLen.getIntValue() > elen))
									errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
											  	 				 DatatypeMessageBundle.LIST_ENUM_SHORTER_THAN_LENGTH, ""));

							if ((maxLen != null) && (maxLen.getIntValue() < elen))
									errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
											  	 				 DatatypeMessageBundle.LIST_ENUM_LONGER_THAN_LENGTH, ""));
			
							// This break leaves the loop over enumeration values, not the switch;
							// since errors holds every error so far, an error from an earlier
							// facet also stops enumeration parsing here.
							if (errors.size() != 0)
								break;

							// unknown item type is treated as string
							if (itemType == -1)
								itemType = TYPE_STRING;

				          	// all tokens must follow the itemType specification	
							while (st.hasMoreTokens()) {
								s = st.nextToken();
								// Each token is parsed as the item type only to detect a bad item;
								// the result is discarded, and a failure arrives as NSException
								// and is recorded as INVALID_VALUE.
								CanonicalValue.createCanonicalValue(itemType, s, eNode);
							}

				        	FEnumeration fe = (FEnumeration)Facet.create("enumeration");
				        	fe.setFacetValue(temp[j], itemType, eNode, null, true);
							enumerations[j] = fe;
						}

			        } catch (NoSuchElementException e) {
			            // Running out of tokens is rethrown to the caller as an NSException
			            // instead of being collected with the other errors.
			            throw new NSException(e.toString());
			        } catch (NSException e) {
						errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                 DatatypeMessageBundle.INVALID_VALUE, ""));
			        }
					break;
		        default:
					break;
			}

		}

		// 3. Final check - any changes need to be done before setting
		if (errors.size() == 0) {
			// Every facet field is replaced, so a facet absent from cArray is cleared by a call
			// that succeeds.
			_length = length;
			_minLength = minLength;
			_maxLength = maxLength;
			_enum = enumerations;
		}
		else
			Datatype.throwNSException(errors, locale);
			
	}


    /**
    * Get the meta data of this Datatype.
    *
    * @return an <code>NSRecord<code> contains the meta data
    */

    public NSRecord getFacetsMetadata() {
    	getDatatype();

        // Lists the four facets a list type accepts: enumeration, length, minLength and maxLength.
        if ( _nsRecord == null) {
            _nsRecord = new NSRecord(null);
            NSField nsf = new NSField(null, "enumeration", 1, 1);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "length", 1, 0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "minLength", 1, 0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "maxLength", 1, 0);
            _nsRecord.addField(nsf);
        }
        return _nsRecord;
    }

    /**
     * Validates the value with the facets of this datatype.
     * Also sets the canonical value for this datatype.
     *
     * @param inValue the datatype string to be validated
     * @param context   a <code>ValidationWorkspace<code> object
     * @return true if valid otherwise false
     */
    public boolean validate(String inValue, Object context) {
		VList cValue = null;
        String s = inValue;
		// The value goes through DTUtil.handleWhiteSpace before any parsing, and every later check
		// sees this normalised string.
		s = DTUtil.handleWhiteSpace(s, 1);

		boolean valid = true;
        ValidationWorkspace workspace = (ValidationWorkspace) context;
        // A missing workspace fails at once; a workspace already marked completed returns the
        // current result, and the same early exit is repeated after each stage below.
        if (workspace == null)
            return false;
        else if (workspace.isCompleted())
            return valid;

		// count number of tokens
		StringTokenizer st = new StringTokenizer(s);
		int len = st.countTokens();

		Datatype datatype = (Datatype) getDatatype();
		if (datatype == null) {
			valid = false;
			// Without an item datatype the value is invalid and no further check is made.
			workspace.addError("DT-List004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LIST_NO_DATATYPE_DEFINATION_MSG, ""));
			return valid;
		}

		if (workspace.isCompleted())
            return valid;

		boolean isValid = false;
        try {
            // The item datatype's primitive type decides how each item is parsed, so one item that
            // type rejects, such as "x" in "1 x", fails the whole value with DT-List006.
            cValue = new VList();
            // An item that does not parse as the item type makes the value invalid.
            cValue.setCanonicalValue(s, datatype.getPrimitiveType());
        } catch (NSException e) {
            workspace.addError("DT-List006", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
            return false;
        }
		if (workspace.isCompleted())
            return valid;


        // A length facet takes precedence: minLength and maxLength are checked only when no length
        // facet is set, and a failed check records its error and lets later checks run.
        if (_length != null) {
            if (!_length.validate(s, cValue)) {
                valid = false;
                workspace.addError(
                    "DT-List005",
                    new LocalizedMessage(
                        DatatypeMessageBundle.class,
                        DatatypeMessageBundle.NOT_EQUAL_LENGTH, ""));
            }
        } else {
	        if (_minLength != null) {
		        if (!_minLength.validate(s, cValue)) {
        	        valid = false;
                	workspace.addError(
                    	"DT-List002",
                    	new LocalizedMessage(
                        	DatatypeMessageBundle.class,
                        	DatatypeMessageBundle.SHORTER_THAN_LENGTH, ""));
            	}
        	}
        	if (workspace.isCompleted())
            return valid;

	        if (_maxLength != null) {
		        if (!_maxLength.validate(s, cValue)) {
        	        valid = false;
                	workspace.addError(
                    	"DT-List003",
                    	new LocalizedMessage(
                        	DatatypeMessageBundle.class,
	                        DatatypeMessageBundle.LONGER_THAN_LENGTH, ""));
        	    }
	        }
        }
		if (workspace.isCompleted())
            return valid;


        // Enumerations are alternatives: the first one that accepts the value returns at once, and
        // if the loop ends without returning, ERR001 is recorded.
        if (_enum != null) {
			for (int i = 0; i < _enum.length; i++) {
				FEnumeration f = _enum[i];
				// make itemType can be variable - start
				if (f != null && f.getValue() != null) {
					// An enumeration stored with a different item type than the current item
					// datatype, such as one stored as string while no item type was known, is
					// rebuilt from its string form with the current type; if rebuilding fails,
					// that enumeration is skipped.
					VList vlist = (VList)f.getValue();
					CanonicalValue[] cArray = vlist.getValueArray();
					if (cArray != null && cArray.length != 0) {
						// The type of the first stored item stands for the whole enumerated list.
						int type = cArray[0].getType();
						int pType = datatype.getPrimitiveType();

						if (type != pType) {
							String svalue = f.getValue().toString();
							ElementNode eNode = f.getValue().getElementNode();
							try {
            					f = (FEnumeration)Facet.create("enumeration");
            					f.setFacetValue(svalue, pType, eNode, null, true);
							} catch (Exception e) {
								continue;
							}
						}
					}
				}
				
				// make itemType can be variable - end

				if (f != null)
					valid = f.validate(s, cValue);
				if (valid)
					return valid;
			}

			workspace.addError(
				"ERR001",
				new LocalizedMessage(
					DatatypeMessageBundle.class,
					DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
			return valid;
		}

		if (workspace.isCompleted())
            return valid;
        return valid;
    }

    public String getName() {
    	// Uses the local name when it is non-empty, otherwise falls back to the source name.
    	if ((_ncName != null) && (_ncName.length() > 0))
    		return _ncName;
		return getSourceName();
	}

	
    public boolean isProxy() {
      return false;
    }

	/**
     * return the primitive type of the object
     */
    public int getPrimitiveType(){
		// Forwards to the item datatype; -1 means no item type is set, which setConstraints maps
		// to string for enumerations.
		Datatype datatype = (Datatype) getDatatype();
		if (datatype != null)
        	return datatype.getPrimitiveType();
		else
			return -1;
    }

    public QName getItemTypeName(){
		// Qualified name of the item datatype, or null when none is set.
		Datatype datatype = (Datatype) getDatatype();
		if (datatype != null)
        	return datatype.getQName();
		else
			return null;
    }

    public boolean isListType(){
        return true;
    }

	// for xsparse graph node purpose
    public XSNode[] edges() {
        // Proxy types are left out of the graph; the base type comes first, then the item type,
        // then every constraint from getConstraints.
        List c = new ArrayList();

		Datatype baseType = getBase();
		if (baseType != null && !baseType.isProxy())
			c.add(baseType);

		Datatype itemType = (Datatype)getDatatype();
		if (itemType != null && !itemType.isProxy()) {
			QName qname = itemType.getQName();
			// if not a built-in type
			if (qname != null && !BuiltInSimpleTypes.isBuiltIn(qname))
				c.add(itemType);

			// An anonymous item type, one with no QName, is always an edge; this test and the
			// built-in test above exclude each other, so the item type is added at most once.
			if (qname == null)
				c.add(itemType);
		}

		// constraint
		Constraint[] constraints = getConstraints();
		for (int i = 0; i < constraints.length; i++) {
			c.add(constraints[i]);
		}

        XSNode[] edges = new XSNode[c.size()];
        c.toArray(edges);
        return edges;
    }


}
