/*
 * Evaluates its child tokens with an IData pushed as the current scope. That IData is the value
 * under the scope name, or the reporter's current value when no name is given, optionally combined
 * with parameters from the tag. Each argument piece goes through processArg. A piece recognized as
 * a param becomes an entry in myVals, or in pasVals when its name starts with '#'; any other piece
 * becomes the name. eval builds the combined data and runs the children only when some data
 * exists, recording that in valid.
 */
package com.wm.util.template;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.util.Config;
import com.wm.util.StringParser;
import com.wm.util.Table;
import com.wm.util.coder.IDataCodable;

import java.util.StringTokenizer;

/**
 * Represents a local scope encoding of the form "%scope NAME%",
 * optionally with param and rparam arguments.
 *
 */
public class ScopeToken extends TemplateToken 
{
	String name, options;
	IData myVals;
	IData pasVals;
	/**
	 * Set by each eval: true when a scope IData was found or built.
	 */
	boolean valid;
	/**
	 * Set from the watt.core.template.compatibleScope property; true selects StringParser
	 * splitting and ScopeParams parsing instead of splitArgs and ScopeParser.
	 */
	boolean g601compatible = false;
	
	public ScopeToken(String args)
	{
		String cs = Config.getProperty("watt.core.template.compatibleScope");
	 	g601compatible = (cs != null && (new Boolean(cs)).booleanValue());
		// The implicit super constructor does nothing, so init is called here to set skipNewline.
		init();
		if (args != null) {
			if (g601compatible) {
	    		StringParser st = new StringParser(args, " ", "\'", false);
	    		int index = 0;
	    		while(st.hasMoreTokens()) {
					processArg(st.nextToken(), index++);
	    		}
			} else {
	    		// This splits at whitespace characters outside single quotes.
	    		java.util.List parts = splitArgs(args);
	    		int index = 0;
	    		while(index < parts.size()) {
					processArg((String)parts.get(index), index++);
				}
			}
		}
	}

	/**
	 * Splits at whitespace outside single quotes and keeps the quotes for ScopeParser to remove;
	 * param(a='x y') rparam(r={k='v'}) gives two parts.
	 */
	private static java.util.List splitArgs(String args)
	{
		// Quotes are single quotes, as in TemplateTokenizer.findClose and ScopeParser.
		java.util.List parts = new java.util.ArrayList();
		StringBuffer sb = new StringBuffer();
		boolean quoted = false;
		for (int i = 0; i < args.length(); i++) {
			char ch = args.charAt(i);
			if (!quoted && " \t\n\r\f".indexOf(ch) >= 0) {
				if (sb.length() > 0) parts.add(sb.toString());
				sb.setLength(0);
				continue;
			}
			sb.append(ch);
			if (ch == '\'')
				quoted = !quoted;
		}
		if (sb.length() > 0) parts.add(sb.toString());
		return parts;
	}

	public ScopeToken(String name, String options)
	{
		// super(options) already runs processArg on each piece, possibly setting name and
		// appending to options, before both are replaced below. g601compatible is still false at
		// that point, so the ScopeParser path is used.
		super(options);
		this.name = name;
		this.options = options;
	}

	public boolean processArg(String value, int index)
	{
		if (super.processArg(value, index)) return(true);
		processParams(value);
		return(true);
	}

	public void processParams(String value)
	{
		if (value == null) return;

		if (g601compatible) {
			ScopeParams.GenericParam sparams = ScopeParams.create(value);
			if (sparams != null) {
				if (myVals == null)
				myVals = IDataFactory.create();
				String nm = sparams.getName();
				Object o = sparams.getValue();
				// treat #'d params specially, i.e., dangling scoped value
				if (nm.startsWith("#"))
				{
					if (pasVals == null)
						pasVals = IDataFactory.create();
					ValuesEmulator.put(pasVals,nm.substring(1),o);
				}
				else
					ValuesEmulator.put(myVals,nm,o);
	
				// The raw text of every recognized param is kept in options, joined by single
				// spaces.
				if (options == null) {
					options = value;
				} else {
					options = new StringBuffer().append(options).append(" ").append(value).toString();
				}
			} else {
				// An unrecognized piece is the scope name; a later one replaces an earlier one.
				name = value;
			}

		} else {
			ScopeParser sp = new ScopeParser(value);
			sp.parse();

			String nm = sp.getName();
			Object o = sp.getValue();

			// A null name means the piece did not start with param or rparam.
			if (nm != null) {
				// myVals is created even for '#' names, so eval builds combined data whenever any
				// param was given.
				if (myVals == null)
				myVals = IDataFactory.create();
	
				if (nm.startsWith("#"))
				{
					if (pasVals == null)
						pasVals = IDataFactory.create();
					ValuesEmulator.put(pasVals,nm.substring(1),o);
				} else 
					ValuesEmulator.put(myVals,nm,o);
	
				if (options == null) {
					options = value;
				} else {
					options = new StringBuffer().append(options).append(" ").append(value).toString();
				}
			} else {
				name = value;
			}
		}
	}

	public void eval(Reporter r)
	{
		eval(r,null);
	}

	public void eval(Reporter r, String encoding)
	{
		Object o = r.current;
		IData c = null;
		if (name != null)
			o = r.get(name);

		// Tables skip the IDataCodable conversion, and an IDataPortable's getAsData replaces
		// either earlier result.
		if (!(o instanceof Table) && o instanceof IDataCodable)
			c = ((IDataCodable)o).getIData();
		else if (o instanceof IData)
			c = (IData)o;
		if ( o instanceof IDataPortable)
			c = ((IDataPortable)o).getAsData();
		
			
		// if there are params, then create a composite
		if (myVals != null)
		{                
			if (c == null) 
			{      
				// With no data found, the params alone become the scope.
				c = myVals;
				// now add in the dangling scoped values
				if (pasVals != null) 
					IDataUtil.merge(pasVals,myVals);
			} 
			else 
			{
				// Copies the scope data into a new IData and then merges in the plain params.
				IData nv = IDataFactory.create();
				IDataUtil.append(c,nv);
				// now add in the scoped values
				IDataUtil.merge(myVals,nv);
				if (pasVals != null)
				{
					IDataCursor nvc = nv.getCursor();
					IDataCursor pasc = pasVals.getCursor();
					while(pasc.next())
					{
						String key = pasc.getKey();
						// '#' params only fill keys the combined data lacks. With scope data a=1
						// and params b='2', #a='3', #c='4', the result keeps a=1 and gains b and
						// c.
						if (!nvc.first(key))
						{
							Reporter.mergeOutput(nvc, key, pasc.getValue());
						}
					}
					pasc.destroy();
				}
				c = nv;
			}
		}

		// Children are skipped entirely when no data exists.
		valid = (c != null);
		if (valid) {
			evalChildrenInScope(r, c, encoding);
		}
	}

	public String getName()
	{
		return name;
	}

	public String getOptions()
	{
		return options;
	}

	public boolean isValid()
	{
		return valid;
	}
}
