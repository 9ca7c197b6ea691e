/*
 * Holds a service's type and subtype strings and moves them between Values, IData and a single
 * "type/subtype" string. The create factories and setFromData read the svc_type and svc_subtype
 * keys, while setValues, setData and getAsData write them back. The writers store "unknown" in
 * place of a null field, and the Values and cursor factories fall back to "unknown" for a missing
 * key. getValue and setValue join and split the pair on a slash, and the is...Service checks
 * compare type with the main type constants.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/**
 * The NSServiceType class easily groups the two data items
 * that make up a Namespace service type identifier - a type
 * and a subtype declaration.
 */
public class NSServiceType extends NSType {
    static final boolean debug = false;
    String   subtype;

    /* The main service type values */
    public static final String  SVC_JAVA      = "java";
    public static final String  SVC_FLOW      = "flow";
    public static final String  SVC_SPEC      = "spec";

    /* Java service subtype (language) identifiers */
    public static final String  SVCSUB_UNKNOWN = "unknown";
    public static final String  SVCSUB_DEFAULT = "default";
    public static final String  SVCSUB_C	   = "c";

    /* subtype for Web Service */
    public static final String  SVCSUB_WS	   = "webservice";

    /* subtype for WebTAP */
    public static final String  SVCSUB_WEBTAP = "webtap";

    /* Key strings defined for persistent storage */
    public static final String  KEY_NSS_TYPE		= "svc_type";
    public static final String  KEY_NSS_SUBTYPE		= "svc_subtype";

    public NSServiceType(){
    }

    protected NSServiceType(String type, String stype) {
	super(type);
	subtype = stype;
    }


    protected NSServiceType(String type) {
	super(type);
    }


    public void setValues(Values values) {
	// A null field is written as "unknown", so a later create from these Values gets "unknown"
	// back rather than null.
	values.put(KEY_NSS_TYPE   , type == null    ? SVCSUB_UNKNOWN : type);
	values.put(KEY_NSS_SUBTYPE, subtype == null ? SVCSUB_UNKNOWN : subtype);
    }


    public static NSServiceType create(Values values) {
	String	type	= null;
	String	subtype = null;

	if (values != null) {
	    type    = values.getString(KEY_NSS_TYPE);
	    subtype = values.getString(KEY_NSS_SUBTYPE);
	}
	// A null values argument or a missing key passes "unknown" for that part.
	return new NSServiceType(type    != null ? type    : SVCSUB_UNKNOWN, 
				 subtype != null ? subtype : SVCSUB_UNKNOWN);
    }
		      

    public static NSServiceType create(IDataCursor c) {
	String	type	= null;
	String	subtype = null;

	// Unlike the Values overload there is no null check here, so the cursor must be non-null.
	type    = IDataUtil.getString(c, KEY_NSS_TYPE);
	subtype = IDataUtil.getString(c, KEY_NSS_SUBTYPE);
	return new NSServiceType(type    != null ? type    : SVCSUB_UNKNOWN, 
	              subtype != null ? subtype : SVCSUB_UNKNOWN);
    }
		      

    /**
     * No defaulting is done, so null arguments stay null in the new object.
     */
    public static NSServiceType create(String type, String subtype) {
	return new NSServiceType(type, subtype);
    }

    
    /**
     * Both entries go in after the cursor's current position, so the caller decides where the pair
     * lands in its IData.
     */
    public void setData(IDataCursor c) {
        c.insertAfter(KEY_NSS_TYPE   , type == null    ? SVCSUB_UNKNOWN : type);
        c.insertAfter(KEY_NSS_SUBTYPE, subtype == null ? SVCSUB_UNKNOWN : subtype);
    }


    /**
     * Two nulls count as equal; a null argument against a non-null subtype gives false.
     */
    public boolean subtypeEquals(String subtype) {
	return (subtype == null && this.subtype == null)
	       || (subtype != null && subtype.equals(this.subtype));
    }

    /**
     * These three checks call equals on type, so they throw NullPointerException when type is
     * null, as after create(null, s).
     */
    public boolean isJavaService() {
	return type.equals(SVC_JAVA);
    }

    public boolean isSpecService() {
	return type.equals(SVC_SPEC);
    }

    public boolean isFlowService() {
	return type.equals(SVC_FLOW);
    }


    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
	this.subtype = subtype;
    }

    public void setValue(String value) {
        if (value != null) {
            // Splits at the first slash: "java/webservice" gives type "java" and subtype
            // "webservice", and "a/b/c" gives "a" and "b/c". Without a slash only type changes and
            // the old subtype is kept; a null value changes nothing.
            int idx = value.indexOf('/');
            if (idx > -1) {
                type = value.substring(0, idx);
                subtype = value.substring(idx + 1, value.length());
            } else {
        	type = value;
            }
        }
    }

    /**
     * Reverses setValue when subtype is set; with a null subtype the bare type is returned.
     */
    public String getValue() {
        if (subtype != null)
            return (new StringBuffer()).append(type).append("/").append(subtype).toString();
        else
            return type;
    }

    public IData getAsData() {
	IData values = IDataFactory.create();
	IDataCursor ic = values.getCursor();

        ic.insertAfter(KEY_NSS_TYPE   , type == null    ? SVCSUB_UNKNOWN : type);
        ic.insertAfter(KEY_NSS_SUBTYPE, subtype == null ? SVCSUB_UNKNOWN : subtype);
	ic.destroy();
	return values;
    }

    /**
     * Missing keys become null fields here, unlike the create factories, and values must be
     * non-null.
     */
    public void setFromData(IData values) {
	IDataCursor ic = values.getCursor();

        type    = IDataUtil.getString(ic, KEY_NSS_TYPE);
        subtype = IDataUtil.getString(ic, KEY_NSS_SUBTYPE);
	ic.destroy();
    }


}
