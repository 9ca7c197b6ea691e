/*
 * Carries a method's name, source body, imports, namespace signature, specification, service
 * subtype, sigtype and stateless flag, and converts them to and from Values. getValues
 * unicode-escapes or unescapes a copy of the body and, when encoded is set, Base64-encodes it,
 * with encodeUtf8 choosing the UTF-8 variant. setValues reverses the Base64 step according to the
 * encoded flag in effect when it runs. encodeSig and encodeField flatten the signature into one
 * string per field, inputs before outputs, and compare orders instances by name.
 */
package com.wm.app.b2b.util;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.util.Base64;
import com.wm.util.EncUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.util.Vector;

/**
 * Holds a method's name, source body, imports and signature, encodable as Values.
 */
public class MethodInfo implements ValuesCodable, Sortable {

    String name;
    String body;
    String[] imports;
    NSSignature sig;
    String spec;
    /**
     * Whether the body is Base64 in Values; it is true after any constructor that takes body text
     * and after every setValues call.
     */
    boolean encoded;
    /**
     * Chooses the body conversion in getValues: false escapes unicode, true unescapes it.
     */
    boolean decode = false;
    boolean encodeUtf8;
	String subtype;
	String sigtype;
	boolean stateless;
	
    // Values key/Values description
    public static final String KEY_NAME = "name"; // String
    public static final String KEY_BODY = "body"; // String
    public static final String KEY_IMPORTS = "imports"; // String[]
    public static final String KEY_SIGNATURE = "sig"; // String[]
    public static final String KEY_SPECIFICATION = "spec"; // String
	public static final String KEY_SUBTYPE = "subtype"; // String
	public static final String KEY_SIGTYPE = "sigtype"; // String
	public static final String KEY_STATELESS = "stateless"; // String
	public static final String KEY_ENCODEUTF8 = "encodeutf8"; 

    public MethodInfo(String body, String[] imports) {
		this(null, body, imports);
	}

    public MethodInfo(String name, String body, String[] imports) {
        this.name = name;
        this.body = body;
        this.imports = imports;
        encoded = true;
		encodeUtf8 = false;
    }

    public MethodInfo(Values val) {
		this(val, true);
	}

    /**
     * encoded must be set before setValues so that the body is read as Base64 or as plain text;
     * setValues then resets it to true.
     */
    public MethodInfo(Values val, boolean encoded) {
		this.encoded = encoded;
		setValues(val);
	}

    public String getName() {
        return name;
    }
    public String getSource() {
        return body;
    }
    public String[] getImports() {
        return imports;
    }
    public boolean isEncoded() {
        return encoded;
    }
	public boolean isEncodeUtf8() {
		return encodeUtf8;
	}

    public NSSignature getSignature() {
        return sig;
    }
    public String getSpecification() {
        return spec;
    }
    public String getServiceSubtype() {
        return subtype;
    }
    public String getServiceSigtype() {
        return sigtype;
    }
    public boolean isStateless() {
        return stateless;
    }

    public void setName(String name) {
        this.name = name;
    }
    public void setSource(String body) {
        this.body = body;
    }
    public void setImports(String[] imports) {
        this.imports = imports;
    }
    public void setEncoded(boolean encoded) {
        this.encoded = encoded;
    }
	public void setDecodeUnicode(boolean decode) {
		this.decode = decode; 
	}
	public void setEncodeUtf8(boolean encodeUtf8) {
		this.encodeUtf8 = encodeUtf8;
	}
	
    public void setSignature(NSSignature sig) {
        this.sig = sig;
    }
    public void setSpecification(String spec) {
        this.spec = spec;
    }
    public void setServiceSubtype(String subtype) {
        this.subtype = subtype;
    }
    public void setServiceSigtype(String sigtype) {
        this.sigtype = sigtype;
    }
    public void setStateless(boolean stateless) {
        this.stateless = stateless;
    }


    /******************************************
     * Sortable
     ******************************************/
     public int compare(Sortable compare, boolean reverse, int which) {
		 if (compare == null || !(compare instanceof MethodInfo) || name == null) {
			return 0;
		 }
		 if (((MethodInfo)compare).name == null) {
		 	return 0;
		 }
		 int ret = name.compareTo(((MethodInfo)compare).name);
		 if (reverse) {
			ret = 0 - ret;
		 }
		 return (ret);
	}


    /******************************************
     * ValuesCodable
     ******************************************/
	public Values getValues() {
		// stateless is written as yes or no and encodeUtf8 as true or false, matching what
		// setValues reads back.
		Object[][] o = { 
					{KEY_NAME, name},
					{KEY_IMPORTS, imports},
					{KEY_STATELESS, stateless ? "yes" : "no"},
		            {KEY_SIGNATURE, encodeSig(sig)},
				    {KEY_SPECIFICATION, spec},
					{KEY_SUBTYPE, subtype},
					{KEY_SIGTYPE, sigtype},
					{KEY_ENCODEUTF8, (encodeUtf8)? "true": "false"} 
        };
		Values v = new Values(o);

		// Only the output copy is converted; the stored body keeps its text.
		String body = this.body;
		if (body != null) {
			if (!decode) {
				body = EncUtil.encodeUnicode(body);
			}
			else {
				body = EncUtil.decodeUnicode(body);
			}
		}
		
        // Example: with encoded true and encodeUtf8 false, the escaped body goes through
        // Base64.encode; with encoded false, it is stored as escaped text.
        if (encoded) {
			if (encodeUtf8) {
				v.put(KEY_BODY, Base64.encodeUTF8(body));
			}	
			else {
				v.put(KEY_BODY, Base64.encode(body));
			}
		} else {
			v.put(KEY_BODY, body);
		}
        return v;
	}

	/**
	 * Returns null when there is no signature or when no field lines were produced.
	 */
	String[] encodeSig(NSSignature sig) {
        if (sig == null) {
			return null;
        } // if
        Vector v = new Vector();
        // Top-level records start at depth -1, so the record itself is skipped and its direct
        // fields come out at depth 0.
        encodeField(v, sig.getInput(), -1, true);
        encodeField(v, sig.getOutput(), -1, false);
        if (v.size() == 0) {
			return null;
        } // if
        String s[] = new String[v.size()];
        v.copyInto(s);
        return s;
	}

	/**
	 * Emits a line for a named field at depth 0 or more, then recurses into record children one
	 * level deeper. An unnamed field emits nothing, but its children are still visited.
	 */
	void encodeField(Vector v, NSField field, int depth, boolean input) {
        if (field == null) {
            return;
        } // if
        if (field.getName() != null && depth >= 0) {
            v.addElement(field.getSigString(input, depth));
        } // if
        if (field instanceof NSRecord) {
            NSField[] f = ((NSRecord)field).getFieldNodes();
            if (f != null) {
                for (int i = 0; i < f.length; i++) {
                    encodeField(v, f[i], depth + 1, input);
				}
            } // if
		} 
	}
	// ---- encodeField() ----

	public void setValues(Values val) {
        // A null Values only resets encoded and leaves every other field untouched.
        if (val == null) {
            encoded = true;
            return;
        }
        name = val.getString(KEY_NAME);
		// encodeUtf8 must be read before the body because it selects which Base64 decoder is used.
		encodeUtf8 = val.getBoolean(KEY_ENCODEUTF8);

        if (encoded) {
			if (encodeUtf8) {
				body = Base64.decodeUTF8(val.getString(KEY_BODY));
			}
			else {
        		body = Base64.decode(val.getString(KEY_BODY));
			}
        } else {
            body = val.getString(KEY_BODY);
        }

		imports = (String[]) val.get(KEY_IMPORTS);
		subtype = val.getString(KEY_SUBTYPE);
		sigtype = val.getString(KEY_SIGTYPE);
		String stStr = val.getString(KEY_STATELESS);
        // A missing key or any value other than yes, in any case, gives false.
        stateless = stStr != null && stStr.equalsIgnoreCase("yes");
		encoded = true;
	}

    public void padBody() {
        body = Text.indent(body);
	}

} // class MethodInfo
