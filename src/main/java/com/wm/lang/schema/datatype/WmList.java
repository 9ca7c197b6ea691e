/*
 * Defines a whitespace-separated list simple type whose items must conform to an item datatype and
 * whose token count is limited by length, minLength and maxLength facets plus an optional
 * enumeration. setFacets parses and cross-checks facet strings, collecting every problem before
 * either storing all values or throwing, while validate applies the stored facets in order
 * (length, item type, enumeration) and stops early whenever the validation workspace reports it is
 * completed. The facets travel in and out as IData, Values and a cached NSRecord description, and
 * all of these forms use -1 (or a null entry) to mean a facet is unset. edges exposes the base
 * type, a non-built-in item type and each facet as graph children.
 */
package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.lang.schema.dummyWorkSpace;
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
 * WmList represents a builtin Webmethods list 
 * type.   
 *
 */
public class WmList extends InterDatatype implements Errors,XSNonTerminal {

    /**
     * Required token count, or -1 when unset; validate uses an exact-count check instead of the
     * min/max checks only when this is 0 or more.
     */
    int _length;
    /**
     * Lowest allowed token count, or -1 when unset; since a count is never negative, -1 lets every
     * count pass the minimum check.
     */
    int _minLength;
    int _maxLength;
    /**
     * Allowed whole-list values, each itself a whitespace-separated token list; null means no
     * enumeration restriction.
     */
    String[] _enum;
    /**
     * Lazily built by getFacetsMetadata and reused on later calls.
     */
    NSRecord _nsRecord = null;

    public final static String KEY_DTR_TARGET = "targetName";
    
    /**
     * Initializes a <code>WmList</code> with only its target name.
     *
     * @param targetName the legacy QName
     *
     * @see com.wm.util.QName
     */
    public WmList(QName targetName) {
        // The length facets start at -1 so that a new list has no size restriction until facets
        // are set.
        super(targetName, DATATYPE_LIST);
        _length = -1;
        _minLength = -1;
        _maxLength = -1;
    }
    
    /**
     * Initializes a <code>WmList</code> with a derivation type.
     *
     * @param targetType base type for list
     */
    public WmList(Datatype targetType) {
        super(targetType);
		_length = -1;
        _minLength = -1;
        _maxLength = -1;
		// The list type tag is assigned here because this constructor only passes the base type to
		// the superclass.
		_internalType = DATATYPE_LIST;
    }

    /**
     * Initializes a <code>WmList</code> with default params.
     */
    public WmList() {
        this((QName) null);
    }

    /**
     * Initializes a <code>WmList</code> with the targetns and local name.
     */
    public WmList(String targetNS, String ncName) {
        this(QName.create(targetNS, ncName));
    }
    
    WmList(IData values) {
        // Missing facet keys become -1 through setFromData, and the list type tag is set only
        // after loading.
        this.setFromData(values);
	_internalType = DATATYPE_LIST;
    }

    /**
     * Get facets specific to this datatype as an IData node.
     */
    public IData getFacets() {
        // Unset length facets become null entries rather than "-1", so callers see only facets
        // that were actually set.
        Object[][] facetPairs = {
                                    {"enumeration", _enum},
                {"length",
                 _length > -1 ? Integer.toString(_length) : null},
                {"minLength",
                 _minLength > -1
                                ? Integer.toString(_minLength) : null},
                {"maxLength",
                _maxLength > -1
                                ? Integer.toString(_maxLength) : null}
        };
        return IDataFactory.create(facetPairs);
    }

    /**
     * Set facets specific to this datatype as an IData node.
     *
     * @throws NSException if invalid facet values are found.
     */
    public void setFacets(IData facets, Locale locale)
        throws NSException {
        // Working copies start at -1 (unset) and reach the fields only if every check passes, so a
        // failed call leaves the old facets intact.
        int length = -1;
        int maxLength = -1;
        int minLength = -1;
        boolean foundLength = false;
        boolean foundMaxLength = false;
        boolean foundMinLength = false;
        
        Vector errors = new Vector();
        
        // Superclass facets are handled before this class's checks, so a superclass exception
        // stops this method before any list facet is read.
        super.setFacets(facets, locale);
        
        IDataCursor ic = facets.getCursor();
        
        String data = IDataUtil.getString(ic, "length");
        try {
            if (data != null) {
                // A non-numeric string lands in the catch below; -1 is accepted as unset without
                // error, while -2 or lower is rejected.
                length = Integer.parseInt(data);

                if (length > -1) {
                    foundLength = true;
                } else if (length < -1) {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                           DatatypeMessageBundle.INVALID_LENGTH,
                                                           ""));
                }
            }
        } catch (NumberFormatException e) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                   DatatypeMessageBundle.INVALID_LENGTH,
                                                   ""));
        } 

        data = IDataUtil.getString(ic, "minLength");
        try {
            if (data != null) {
                // For minLength any negative number, -1 included, is reported as invalid.
                minLength = Integer.parseInt(data);
                
                if (minLength > -1) {
                    foundMinLength = true;
                } else if (minLength < 0) {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                           DatatypeMessageBundle.INVALID_MIN_LENGTH,
                                                           ""));
                }
            }
        } catch (NumberFormatException e) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                   DatatypeMessageBundle.INVALID_MIN_LENGTH,
                                                   ""));
        } 

        data = IDataUtil.getString(ic, "maxLength");
        try {
            if (data != null) {
                // Like length, -1 means unset here and only values below -1 are errors.
                maxLength = Integer.parseInt(data);
                
                if (maxLength > -1) {
                    foundMaxLength = true;
                } else if (maxLength < -1) {
                    errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                           DatatypeMessageBundle.INVALID_MAX_LENGTH,
                                                           ""));
                }
            }
        } catch (NumberFormatException e) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                   DatatypeMessageBundle.INVALID_MAX_LENGTH,
                                                   ""));
        } 

        // A fixed length cannot be combined with either bound, e.g. length 3 with maxLength 5 is
        // rejected.
        if (foundLength && (foundMinLength || foundMaxLength)) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                   DatatypeMessageBundle.NOT_BOTH_FIX_AND_VAR,
                                                   ""));
        }
        
        // Only checked when maxLength is present: minLength 4 with maxLength 2 gives 2 < 4 and an
        // error; with minLength unset (-1) no valid maxLength can fail this.
        if (foundMaxLength && maxLength < minLength) {
            errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                   DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN,
                                                   ""));
        }
        
        String[] enumeration = 
            (String[]) IDataUtil.get(ic, "enumeration");

        if (enumeration != null) {
            int len = -1;
            String s = null;
            boolean valid = false;
            // A throwaway workspace is used because enumeration tokens are checked here only for
            // validity, not to report into a caller's workspace.
            dummyWorkSpace context =
                new dummyWorkSpace();
            Datatype datatype = getDatatype();
            for (int i = 0;i < enumeration.length; i++) {
                // Each enumeration entry is split on default whitespace, and its token count must
                // satisfy the same length facets parsed above, e.g. entry "a b c" has 3 tokens and
                // fails maxLength 2.
                StringTokenizer st =
                    new StringTokenizer(enumeration[i]);
                len = st.countTokens();

                if (foundLength) {
                    if (length != len) {
                        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                               DatatypeMessageBundle.LIST_ENUM_NOT_EQUAL_LENGTH,
                                                ""));
                    }
                }

                if (foundMinLength) {
                    if (minLength > len) {
                        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                               DatatypeMessageBundle.LIST_ENUM_SHORTER_THAN_LENGTH,
                                                ""));
                    }
                }
                if (foundMaxLength) {
                    if (maxLength < len) {
                        errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                               DatatypeMessageBundle.LIST_ENUM_LONGER_THAN_LENGTH,
                                                ""));
                    }
                }
                // Individual tokens are checked against the item datatype only when that datatype
                // has a base; each bad token produces its own error naming the token.
                if(datatype!=null && datatype.getBase()!=null){
                    try {
                        while (st.hasMoreTokens()) {
                            s = st.nextToken();
                            valid =
                                datatype.validate(s, context);
                            if (!valid) {
                                errors.addElement(new LocalizedMessage(DatatypeMessageBundle.class,
                                                                       DatatypeMessageBundle.INVALID_ENUM,
                                                "",
                                                s));
                            }
                        }
                    } catch (NoSuchElementException e) {
                    }
                }
            }
        }

        // set values only if no errors occur
        if (errors.size() == 0) {
            // All four fields are assigned together, so facets that were absent in the input reset
            // the stored values to -1 or null.
            _length = length;
            _minLength = minLength;
            _maxLength = maxLength;
            _enum = enumeration;
        } else {
            Datatype.throwNSException(errors, locale);
        }
        
        ic.destroy();
    }

    /**
     * Return a valid NSRecord metadata object describing
     * this node's facets.  Used during service signature
     * marshalling.
     */
    public NSRecord getFacetsMetadata() {
        getDatatype();                
        // The four field descriptors are built once and describe the facet names returned by
        // getFacets.
        if (_nsRecord == null) {
            _nsRecord = new NSRecord(null);
            
            NSField nsf = new NSField(null, "enumeration",
                                      1,
                                      1);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "length", 1,
                              0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "minLength",
                              1,
                              0);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "maxLength",
                              1,
                              0);
            _nsRecord.addField(nsf);
        }

        return _nsRecord;
    }

    /**
     * Validates a whitespace-separated list value against the length,
     * item type and enumeration facets.
     */
    public boolean validate(String s, Object context) {
        // Whitespace is collapsed first so that token counting and enumeration string comparison
        // see single-space-separated input.
        s = Datatype.handleWhiteSpace(s,WHITE_SPACE_COLLAPSE_INT) ;
        boolean valid=true;
        valid = super.validate(s, context);
        if(!valid){
            return false;
        }
        
        ValidationWorkspace workspace =
            (ValidationWorkspace) context;
        
        // Without a workspace there is nowhere to record errors, so the value is rejected
        // outright.
        if (workspace == null) {
            return false;
        }
        
        // Each isCompleted check lets the workspace stop validation after the errors it has
        // already collected.
        if (workspace.isCompleted()) {
            return valid;
        }
        
        StringTokenizer st = new StringTokenizer(s);

        // Token count drives every size check, e.g. "a b c" gives 3, failing length 2 and
        // maxLength 2 and passing minLength 3.
        int length = st.countTokens();
        // An exact length takes precedence; minLength and maxLength are consulted only when no
        // length is set.
        if (_length > -1) {
            if (_length != length) { // check against length
                valid = false;
                workspace.addError("DT-List005",
                                   new LocalizedMessage(DatatypeMessageBundle.class,
                                                        DatatypeMessageBundle.NOT_EQUAL_LENGTH,
                                                        ""));
            }
        } else { // check against minLength and maxLength
            if (length < _minLength) { // check against minLength
                valid = false;
                workspace.addError("DT-List002",
                                   new LocalizedMessage(DatatypeMessageBundle.class,
                                                        DatatypeMessageBundle.SHORTER_THAN_LENGTH,
                                                        ""));
            }
            
            if (workspace.isCompleted()) {
                return valid;
            }
            // check against maxLength
            if (_maxLength > -1 && length > _maxLength) {
                valid = false;
                workspace.addError("DT-List003",
                                   new LocalizedMessage(DatatypeMessageBundle.class,
                                                        DatatypeMessageBundle.LONGER_THAN_LENGTH,
                                                        ""));
            }
            
        }

        if (workspace.isCompleted()) {
            return valid;
        }
        // now check the item datatype
        Datatype datatype = getDatatype();
        // A missing item datatype is recorded as an error instead of failing silently.
        if (datatype == null) {
            valid = false;
            workspace.addError("DT-List004",
                               new LocalizedMessage(DatatypeMessageBundle.class,
                                                    DatatypeMessageBundle.LIST_NO_DATATYPE_DEFINATION_MSG,
                                                    ""));
        }


        if (workspace.isCompleted()) {
            return valid;
        }
        //make sure each token conforms to Items Datatype
        boolean isValid = false;
        try {
            // Every token is validated and each failure adds its own error, so a list with two bad
            // items reports two errors.
            while (st.hasMoreTokens()) {
                isValid = datatype.validate(st.nextToken(),
                                            context);
                if (!isValid) {
                    valid = false;
                    workspace.addError("DT-List006",
                                       new LocalizedMessage(DatatypeMessageBundle.class,
                                                            DatatypeMessageBundle.INVALID_VALUE,
                                                            ""));
                }
            }
        } catch (NoSuchElementException e) {
        }
        
        if (workspace.isCompleted()) {
            return valid;
        }
        
//check enumeration field

        st = new StringTokenizer(s);
        String[] sArray = new String[length];
        int j = 0;

        try {
            while (st.hasMoreTokens()) {
                sArray[j] = st.nextToken();
                j++;
            }
        } catch (NoSuchElementException e) {
        }    

        isValid = false;
        StringTokenizer est = null;
        int k;
        String temp = null;
        int l = -1;
        
        if (_enum != null) {
            for (int i = 0; i < _enum.length; i++) {
                // A quick exact string match against the collapsed value accepts the list without
                // token comparison.
                if (s.equals(_enum[i])) {
                    return valid;
                }
                est = new StringTokenizer(_enum[i]);
                // Entries with a different token count cannot match, so token comparison runs only
                // when counts agree.
                if (sArray.length == est.countTokens()) {   
                    try {
                        k = 0;
                        l = 0;
                        while (est.hasMoreTokens()) {
                            temp = est.nextToken();
                            // Tokens are compared with the item datatype's equals rather than as
                            // strings, and the first mismatch ends this entry's comparison.
                            if (datatype.equals(temp,sArray[k])) {
                                l++;
                                k++;
                            } else {
                                break;
                            } 
                        }
                    } catch (NoSuchElementException e) {
                    }
                }
                // A match means every token in the value equalled the corresponding token in the
                // entry, e.g. 2 of 2 tokens equal.
                if (l == sArray.length) {
                    return valid;
                }
            }
            // Reached only when an enumeration exists and no entry matched by string or by tokens.
            valid = false;
            workspace.addError("DT-List001",
                               new LocalizedMessage(DatatypeMessageBundle.class,
                                                    DatatypeMessageBundle.NO_MATCH_CHOICE,
                                                    ""));
        }

        if (workspace.isCompleted()) {
            return valid;
        }

        return valid;
    }
    
    public Values getValues() {
        // Same facet pairs as getFacets, copied over the superclass values so that list facets
        // overwrite any entries of the same name.
        Object[][] facetPairs = {
                                    {"enumeration",_enum},
        				{"length", 
        				 _length > -1 ? 
        					Integer.toString(_length) : null},
                        
                                    {"minLength", 
        				 _minLength > -1 ? 
        					Integer.toString(_minLength) : null},
                                    {"maxLength", 
        				_maxLength > -1 ? 
        					Integer.toString(_maxLength) : null}
        			    };
        return super.getValues().copyFrom(new Values(
                                            facetPairs));
    }

    public void setValues(Values val) {
        super.setValues(val);
        // Keys missing from the Values default to -1 (unset), matching the convention used by
        // getValues.
        _enum = (String[]) val.get("enumeration");
        _length = val.getInt("length", -1);
        _minLength = val.getInt("minLength", -1);
        _maxLength = val.getInt("maxLength", -1);
        
    }

    public IData getAsData() {
        Object[][] facetPairs = {
                                   { "enumeration", _enum},
            {"length", _length > -1 ? Integer.toString(_length) : null},
                                   {
        			   "minLength",
        			    (_minLength > -1 ?
        					Integer.toString(_minLength) : null)},
                                   {
        			   "maxLength",
        			    _maxLength > -1 ?
        					Integer.toString(_maxLength) : null}
        			   };
        IData facetData = super.getAsData();
        // List facet entries are merged into the superclass data, so a single IData carries both
        // the shared and the list-specific settings.
        IDataUtil.merge(IDataFactory.create(facetPairs), facetData);
        return facetData;
    }

    public void setFromData(IData data) {
        // The cursor is taken before the superclass reads the same data, and is released at the
        // end of this method.
        IDataCursor ic = data.getCursor();
        super.setFromData(data);
        _enum = (String[]) IDataUtil.get(ic, "enumeration");

        // A facet saved as null by getAsData reads back as -1, so unset facets round-trip as
        // unset.
        _length = IDataUtil.getInt(ic, "length", -1);
        
        _minLength = IDataUtil.getInt(ic, "minLength", -1);
        
        _maxLength = IDataUtil.getInt(ic, "maxLength", -1);
        
        ic.destroy();
    }

    public Values getView() {
        Object[][] facetPairs = {
                                    {"enumeration", _enum},
                {"length", _length > -1
                                ?
                                  Integer.toString(_length) : null},
                {
                    "minLength",
                    _minLength > -1 ? Integer.toString(_minLength) :
                          null},
                {
                    "maxLength",
                     _maxLength > -1 ?
                              Integer.toString(_maxLength) : null}
        };
        // View form of the facets with the same null-for-unset rule as getValues.
        return super.getView().copyFrom(new Values(
                                            facetPairs));
    }


    public String getName() {
        // The local name wins when non-empty; otherwise the source name is reported.
        if(_ncName != null && _ncName.length()>0){
            return _ncName;
        }
        return getSourceName();
    }
	
    public boolean isProxy() {
        return false;
    }
	
    public boolean isListType() {
        return true;
    }
	
    /**
     * Returns null when no item datatype is available.
     */
    public QName getItemTypeName() {
        Datatype datatype = getDatatype();
	 if (datatype != null) {
            return datatype.getQName();
	 }
	 return null;
    }

    public XSNode[] edges() {
        List children = new ArrayList();
        IData facets = getFacets();
        String[] keys = getFacetKeys();
        // Proxy types are left out of the children, both for the base type and for the item type.
        Datatype baseType = getBase();
        if (baseType != null && !baseType.isProxy()) {
          children.add(baseType);
        }        
        Datatype itemType = getDatatype();
        if (itemType != null && !itemType.isProxy()) {
          QName qName = itemType.getQName();
          // Built-in item types are omitted, while named non-built-in types and unnamed types are
          // both added as children.
          if (qName != null && !BuiltInSimpleTypes.isBuiltIn(qName)) {
            children.add(itemType);
          }
          if (qName == null) {
            children.add(itemType);
          }
        }
        IDataCursor fc = facets.getCursor();
        // Facet keys come from getFacetKeys and values are looked up in getFacets, producing one
        // LegacyFacet child per key.
        for (int i=0;i<keys.length;i++) {
          String key = keys[i];
          Object value = IDataUtil.get(fc, keys[i]);
          children.add(new LegacyFacet(key, value));
        }
        XSNode[] edges = new XSNode[children.size()];
        children.toArray(edges);
        return edges;
    }
}
