/*
 * Pairs the input and output NSRecord of a service and converts them to and from Values and IData
 * under the sig_in and sig_out keys. The private constructors keep the Namespace first and then
 * load through setValues or setFromData. Each loader takes either a ready NSRecord or nested
 * Values/IData, which it turns into a record through NSField.create with that namespace. The
 * create factories return null for null data, deepClone copies both records, and clone is shallow.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 *  The NSSignature class identifies the interface for a
 *  service
 */
public class NSSignature implements ValuesCodable, IDataPortable {
        /**
         * Namespace handed to NSField.create for nested records; it stays null when the public
         * two-record constructor is used.
         */
        Namespace ns;
	NSRecord  input;
	NSRecord  output;

    /**
     * Localizable message resource and message key strings for localized exceptions
     */
    public static final String NS_EXCEPTION_BUNDLE_BASE_NAME = "com.wm.lang.ns.resources.NSExceptionBundle";

    /* Keys defined for persistent storage */
    public static final String  KEY_NSSi_IN = "sig_in";
    public static final String  KEY_NSSi_OUT = "sig_out";

        /**
	  *  Constructors...
	  */
    private NSSignature(Namespace ns, IData val) {
      this.ns = ns;
      setFromData(val);
    }


    private NSSignature(Namespace ns, Values val) {
      this.ns = ns;
      setValues(val);
    }

	public NSSignature (NSRecord in, NSRecord out) {
		this.input = in;
		this.output = out;
	}

    /**
     * Null data yields null, not an empty signature; NSService passes the result to setSignature,
     * which ignores null.
     */
    public static NSSignature create(Namespace ns, IData values) {
      if (values == null) {
	return null;
      }
      return new NSSignature(ns, values);
    }

    public static NSSignature create(Namespace ns, Values values) {
      if (values == null)
	return null;
      return new NSSignature(ns, values);
    }
    
	public NSRecord getInput() {
		return input;
	}
	public NSRecord getOutput() {
		return output;
	}
	public void setInput(NSRecord rec) {
		this.input = rec;
	}
	public void setOutput(NSRecord rec) {
		this.output = rec;
	}

	/**
	 * Both entries are written even when a record is null, unlike getAsData, which leaves out null
	 * records.
	 */
	public Values getValues() {
        Object in = getInput();
        Object out = getOutput();
        Object[][] entries = { { KEY_NSSi_IN, in }, { KEY_NSSi_OUT, out } };
        return new Values(entries);
    }



    public void setValues(Values val) {
      try {
	// Each key has three cases: an NSRecord is stored as it is, a Values or a missing value goes
	// to NSField.create, and any other object raises the unknown-signature error.
	Object value = val.get(KEY_NSSi_IN);
        if (value != null && !(value instanceof Values))
            if(value instanceof NSRecord)
                input = (NSRecord)value;
            else
            	throw new RuntimeException(new LocalizedExceptionInfo(NS_EXCEPTION_BUNDLE_BASE_NAME, NSExceptionBundle.UNKNOWN_SIGNATURE, null).formatMsgOnly());
        else
        	input = (NSRecord)NSField.create(this.ns, (Values)value);
        value = val.get(KEY_NSSi_OUT);
        if (value != null && !(value instanceof Values))
        	if(value instanceof NSRecord)
        		output = (NSRecord)value;        
        	else
        		throw new RuntimeException(new LocalizedExceptionInfo(NSExceptionBundle.class, NSExceptionBundle.UNKNOWN_SIGNATURE, null).formatMsgOnly());
        else
        	output = (NSRecord)NSField.create(this.ns, (Values)value);
      } catch (Exception e) {
	// Every exception, including the unknown-signature error, is printed and swallowed. A failure
	// on the input key leaves output unset, and the constructor still returns an object.
	e.printStackTrace();
      }
    }


    /**
     * Records are inserted as objects, not converted to IData.
     */
    public IData getAsData() {
        Object in = getInput();
        Object out = getOutput();

	IData val = IDataFactory.create();
	IDataCursor ic = val.getCursor();
	if (in != null)
            ic.insertAfter(KEY_NSSi_IN, in);
        if (out != null)
            ic.insertAfter(KEY_NSSi_OUT, out);
	ic.destroy();
	return val;
    }

	   
    /**
     * val must be non-null; the create factories check for that before calling here.
     */
    public void setFromData(IData val) {
	IDataCursor ic = val.getCursor();
        try {
	  Object value = IDataUtil.get(ic, KEY_NSSi_IN);
	  if (value != null && !(value instanceof IData))
		if(value instanceof NSRecord)
			input = (NSRecord)value;
		else
			throw new RuntimeException(new LocalizedExceptionInfo(NSExceptionBundle.class, NSExceptionBundle.UNKNOWN_SIGNATURE, null).formatMsgOnly());
	  else
	  	input = (NSRecord)NSField.create(this.ns, (IData)value);
      value = IDataUtil.get(ic, KEY_NSSi_OUT);
      if (value != null && !(value instanceof IData))
	if(value instanceof NSRecord)
		output = (NSRecord)value;
	else
		throw new RuntimeException(new LocalizedExceptionInfo(NSExceptionBundle.class, NSExceptionBundle.UNKNOWN_SIGNATURE, null).formatMsgOnly());
      else
          output = (NSRecord)NSField.create(this.ns, (IData)value);
    } catch (Exception e) {
                e.printStackTrace();
      }
      	// Placed after the catch, so the cursor is released even when reading a record fails.
      	ic.destroy();
    }

	public String toString() {
		return "in:"+getInput()+"/out:"+getOutput();
	}

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) { return null; }
    }

    /**
     * deepClone(true) copies each non-null record, so edits to the clone's records do not reach
     * this signature.
     */
    public Object deepClone() {
        try {
            NSSignature clone = (NSSignature) super.clone();
            if (clone.input != null)
                clone.input = (NSRecord)clone.input.deepClone(true);
            if (clone.output != null)
                clone.output = (NSRecord)clone.output.deepClone(true);
            return clone;
        } catch (CloneNotSupportedException e) { return null; }
    }
}
