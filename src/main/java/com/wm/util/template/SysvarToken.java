/*
 * Writes a system value into the output: a Java system property for property(X), otherwise the
 * date, host or last-modified time selected by the argument.
 */
package com.wm.util.template;

/**
 * Represents a system variable, encoded as "%sysvar X%".
 *
 */
public class SysvarToken extends EmptyToken 
{
	String name, prop;
	
	public SysvarToken(String args)
	{
		super(args);
	}

	public boolean processArg(String value, int idx)
	{
		if (super.processArg(value, idx)) return true;

		if (value.startsWith("property(")) {
			// Drops the prefix and the last character, so property(user.dir) gives user.dir.
			prop = value.substring("property(".length(), value.length()-1);
		} else {
			name = value;
		}

		return(true);
	}

	public void eval(Reporter r)
	{
		eval(r,null);
	}

	public void eval(Reporter r, String encoding)
	{
		if (name == null && prop == null) 
			return;

		// A property takes precedence; any name other than date, host or lastmod writes nothing.
		if (prop != null) 
			r.append(System.getProperty(prop));
		else if (name.equals("date"))
			r.appendDate();
		else if (name.equals("host"))
			r.appendHost();
		else if (name.equals("lastmod")) 
			r.appendLastMod();
	}

	public String getValue()
	{
		return prop != null ? "property(" + prop + ")" : name;
	}
}
