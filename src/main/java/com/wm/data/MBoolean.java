/*
 * A mutable boolean wrapper that converts to and from an IData holding a single string field named
 * "MBoolean". Parsing accepts only "true" in any letter case; any other string or null gives
 * false.
 */
package com.wm.data;

import com.wm.util.coder.IDataCodable;

import java.io.Serializable;

public class MBoolean implements IDataCodable, Serializable
{
    public static final MBoolean TRUE = new MBoolean(true);
    public static final MBoolean FALSE = new MBoolean(false);

    private boolean value;
    private static final String KEY_MBOOLEAN = "MBoolean";

    public MBoolean()
    {
	this.value = false;
    }

    public MBoolean(boolean value)
    {
	this.value = value;
    }

    public MBoolean(String s)
    {
	this(toBoolean(s));
    }

    public boolean booleanValue()
    {
	return value;
    }

    public static MBoolean valueOf(String s)
    {
	return new MBoolean(toBoolean(s));
    }

    public String toString()
    {
	return value ? "true" : "false";
    }

    public boolean equals(Object obj)
    {
	if ((obj != null) && (obj instanceof MBoolean))
	{
	    return (value == ((MBoolean) obj).booleanValue());
	}
	return false;
    }

    public int hashCode()
    {
	// These are the same hash values as java.lang.Boolean: 1231 for true and 1237 for false.
	return value ? 1231 : 1237;
    }

    public static boolean getBoolean(String name)
    {
	SecurityManager sm = System.getSecurityManager();
	if (sm != null)
	{
	    // With a security manager installed, reading the system property must be permitted before
	    // its value is parsed.
	    sm.checkPropertyAccess(name);
	}
	return toBoolean(System.getProperty(name));
    }

    private static boolean toBoolean(String name)
    {
	return ((name != null) && name.toLowerCase().equals("true"));
    }

    public void setValue(boolean b)
    {
	value = b;
    }

    public boolean getValue()
    {
	return value;
    }

    public void setFromData(IData id)
    {
	setIData(id);
    }

    public IData getAsData()
    {
	return getIData();
    }

    public void setIData(IData id)
    {

	IDataCursor idhc = id.getCursor();
	String val = "false";
	// A missing field keeps the default "false"; a present value is cast to String, so a
	// non-String value throws ClassCastException.
	if (idhc.first(KEY_MBOOLEAN))
	    val = (String) idhc.getValue();
	setValue(toBoolean(val));
    }

    public IData getIData()
    {
	IData id = IDataFactory.create(1);
	IDataCursor idc = id.getCursor();
	// Stores "true" or "false" as text, which is the form setIData reads back.
	idc.insertAfter(KEY_MBOOLEAN, this.toString());
	idc.destroy();
	return id;
    }
}
