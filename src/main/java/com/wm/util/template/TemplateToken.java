/*
 * Base node of a parsed template tree. The tokenizer constructor reads tokens into children until
 * an end token, recursing into each nested token so that it consumes its own body first.
 * Evaluation walks the children in order, evaluating tokens and appending other objects to the
 * Reporter as text. Subclasses change processArg, evalChild or isEndToken.
 */
package com.wm.util.template;

import com.wm.data.IData;
import com.wm.util.List;
import com.wm.util.StringParser;

import java.util.Enumeration;

public class TemplateToken 
{	
	boolean skipNewline;
	List children = new List();
	long lastmod;
        String dfltEncoding = null;
	
	public TemplateToken(TemplateTokenizer tt, long lastmod) 
	{
		this.lastmod = lastmod;
		parse(tt);
	}

	public TemplateToken() 
	{
	}

	/**
	 * Splits on spaces, keeping single-quoted text together, and passes each piece with its
	 * position to the possibly overridden processArg; this runs before any subclass field
	 * initializers.
	 */
	protected TemplateToken(String args) 
	{
		init();
		if (args != null) {
    		StringParser st = new StringParser(args, " ", "\'", false);
    		int index = 0;
    		while(st.hasMoreTokens()) {
				processArg(st.nextToken(), index++);
    		}
		}
	}

	public void init() 
	{
		skipNewline = true;
	}

	/**
	 * Returns true when the piece is handled here (an empty piece, or +nl, which keeps the
	 * newline), leaving every other piece to subclasses.
	 */
	public boolean processArg(String value, int index) 
	{
		if (value == null || value.length() == 0)
			return true;
		if (value.equals("+nl")) {
			skipNewline = false;
			return true;
		}
		else
			return false;
	}

	public void parse(TemplateTokenizer tt) 
	{
		// Any token filled from a tokenizer gets skipNewline false, overriding init.
		skipNewline = false;
		while (tt.hasMoreTokens()) {
			Object o = tt.nextToken();

			if (isEndToken(o)) 
				break;

			children.addElement(o);

			// The nested token reads up to its own end token, so this loop resumes after that
			// token.
			if (o instanceof TemplateToken)
				((TemplateToken) o).parse(tt);
		}
	}

	public void eval(Reporter r)
	{
		eval(r,null);
	}

	public void eval(Reporter r, String encoding) 
	{
		Enumeration e = children.elements();
		while (e.hasMoreElements()) 
			evalChild(r, e.nextElement(), encoding);
	}

	public void evalChildrenInScope(Reporter r, IData s, String encoding)
	{
		// Lookups by the children see s first; the push and pop must stay paired around them.
		r.pushVal(s);
			Enumeration e = children.elements();
			while (e.hasMoreElements()) 
				evalChild(r, e.nextElement(), encoding);
		r.popVal();
	}

	public void evalChild(Reporter r, Object o, String encoding)
	{
		// Nested tokens are evaluated; null children are skipped and any other object is written
		// with toString.
		if (o instanceof TemplateToken)
			((TemplateToken) o).eval(r, encoding);
		else if (o != null) 
			r.append(o.toString());
	}

	public boolean isEndToken(Object o)
	{
		return o instanceof EndToken;
	}

	public List getChildren()
	{
		return children;
	}
}
