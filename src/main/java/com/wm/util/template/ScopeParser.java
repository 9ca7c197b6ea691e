/*
 * Parses one scope argument by recursive descent over a StringTokenizer that returns delimiters.
 * The accepted forms are param(name='v'), param(names[]='a','b'), rparam(rec={k='v';k2='w'}) and
 * rparam(recs[]={k='v'}|{k='w'}). A one-token lookahead lets the list and record loops check for
 * ',', '|' or ';' before consuming it. Each rule pushes its result on a shared stack, and list and
 * record rules first push a marker object that they later pop back to by identity. Call parse once
 * after construction; getName and getValue then give the identifier and a String, String[], IData
 * or IData[].
 */
package com.wm.util.template;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

/**
 * <p>
 * Parses a scope statement, both param and rparam forms, to determine the
 * name and value parameters.  Called from ScopeToken.
 * <p>
 * @see ScopeToken
 *
 */
class ScopeParser{

	String name = null;
	Object value;

	/**
	 * Holds identifiers, values and marker objects during a parse; a finished parse leaves the
	 * value on top with its name just below it.
	 */
	private ArrayList stack = new ArrayList();

	StringTokenizer st;

	/**
	 * Null means nothing is buffered; nextToken hands out a buffered token before reading further.
	 */
	String nextToken; // lookahead value
	/**
	 * Passed on every read in nextToken because the quoted-string branch switches the tokenizer to
	 * a different delimiter set.
	 */
	static final String ALL_DELIMS = " \t()[=\',|;{}";

	private void push (Object o)
	{
		stack.add(o);
	}
	
	private Object peek ()
	{
		if (!stack.isEmpty())
			return stack.get(stack.size()-1);
		return null;
	}
	
	/**
	 * Returns null on an empty stack instead of throwing; parse relies on that null to see that
	 * nothing was recognized.
	 */
	private Object pop ()
	{
		Object ret = null;
		if (!stack.isEmpty()) {
			ret = stack.get(stack.size()-1);
			stack.remove(stack.size()-1);
		} 

		return ret;
	}


	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

	/**
	 * Debug entry point that parses args[0] and prints the result.
	 */
	public static void main (String[] args)
	{
		ScopeParser sp = new ScopeParser(args[0]);
		sp.parse();
		System.out.println(sp.toString());
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("ScopeParser { name='").append(name).append("', value");
		// String[] and IData[] values both match here and are printed item by item.
		if (value instanceof Object[]) {
			Object[] items = (Object[])value;
			sb.append("[]={");
			for(int i=0; i < items.length; i++) {
				sb.append(items[i]).append(";");
			}
			sb.append("}");
		} else {
			sb.append("=").append(value);
		}
		sb.append(", stack=").append(stack).append(" }");
		return sb.toString();
	}

	public void parse()
	{
		scope_tail();

		// The value was pushed last, so it comes off first. A null means the input began with
		// neither param nor rparam; name then stays null, which ScopeToken treats as a plain scope
		// name.
		value = pop();
		if (value == null)
			return;
		name = (String)pop();
	}


	public ScopeParser(String arg)
	{
		// Delimiters come back as tokens so the grammar can see parentheses, '=', separators and
		// quotes.
		st = new StringTokenizer(arg, ALL_DELIMS, true);
	}

	private String peekToken()
	{
		if (nextToken != null)
			return nextToken;
		nextToken = nextToken();
		return nextToken;
	}

	private String nextToken()
	{
		// A token buffered by peekToken is returned before anything new is read.
		if (nextToken != null) {
			String ret = nextToken;
			nextToken =null;
			return ret;
		}

		while (st.hasMoreTokens()) {
			String s = st.nextToken(ALL_DELIMS);

			switch (s.charAt(0)) {
			// Quoted text is read with only backslash and quote as delimiters, so spaces and other
			// delimiters stay inside it. A backslash adds the following token as is, so \' yields
			// a quote. If the input ends before a closing quote, the lone quote is returned.
			case '\'' :
				StringBuffer sb = new StringBuffer();
				while (st.hasMoreTokens()) {
					String q = st.nextToken("\\\'");
					
					switch (q.charAt(0)) {
					case '\'' :
						return sb.toString();
					case '\\' :
						sb.append(st.nextToken());
						break;
					default:
						sb.append(q);
						break;
					}
				}
				return s;	 

			// Folds the next token into a single "[]" without checking it; names[]= becomes names,
			// [], =.
			case '[' :
				st.nextToken(); // consume ]
				return "[]";

			case ' ' :
			case '\t' :
				continue;


			default:
				return s;
			}

		}
		// Null signals the end of the input.
		return null;
	}

	private void scope_tail()
	{
		String s = nextToken();
		// Any leading word other than param or rparam leaves the stack empty.
		if ("param".equals(s)) {
			param_tail();
		} else if ("rparam".equals(s)) {
			rparam_tail();
		}
	}

	private void param_tail ()
	{
		// Consumes '(' here and ')' at the end without checking either.
		nextToken();
		identifier();
		pvalue();
		nextToken();
	}


	private void identifier ()
	{
		String id = nextToken();
		push(id);
	}

	private void pvalue ()
	{
		String s = nextToken();
		// For names[]= the '=' after [] is skipped before the list is read.
		if ("[]".equals(s)) {
			nextToken();
			string_list();
		} else if ("=".equals(s)) {
			string_literal();
		}
	}

	private void string_list ()
	{
		// A new String object compared only by identity, so no literal read from the input stops
		// the collecting loop below.
		String string_list_marker = new String();
		push(string_list_marker);

		string_literal();
		while (",".equals(peekToken())) {
			string_tail();
		}

		ArrayList list = new ArrayList();
		String s = (String)pop();
		while (s != string_list_marker) {
			list.add(s);
			s = (String)pop();
		}

		// Popping yields the items last-first, so they are reversed: 'a','b' pops as b, a and ends
		// as {a, b}.
		Collections.reverse(list);

		String[] ar = new String[list.size()];
		ar = (String[])list.toArray(ar);

		push(ar);
	}

	private void string_literal ()
	{
		String lit = nextToken();
		push(lit);
	}

	private void string_tail ()
	{
		// ,
		nextToken();
		string_literal();
	}

	private void rparam_tail()
	{
		nextToken();
		identifier();
		rvalue();
		nextToken();
	}

	private void rvalue()
	{
		String s = nextToken();
		if ("[]".equals(s)) {
			nextToken();
			rec_list();
		} else if ("=".equals(s)) {
			record();
		}
	}

	private void rec_list ()
	{
		// A fresh IData used only as an identity marker, as in string_list.
		IData record_list_marker = IDataFactory.create();
		push(record_list_marker);

		record();
		while ("|".equals(peekToken())) {
			rec_list_tail();
		}

		ArrayList list = new ArrayList();

		IData m = (IData)pop();
		while (m != record_list_marker) {
			list.add(m);
			m = (IData)pop();
		}

		Collections.reverse(list);

		IData[] ar = new IData[list.size()];
		ar = (IData[])list.toArray(ar);

		push(ar);
	}


	private void rec_list_tail ()
	{
		// "|" token
		nextToken();
		record();
	}

	/**
	 * Builds an IData from {k='v';k2='w'} with its entries in input order. Field values go through
	 * pvalue, so each is a string or string list and never a nested record.
	 */
	private void record ()
	{
		// "{" token
		nextToken();

		IData record = IDataFactory.create();
		IDataCursor rc = record.getCursor();

		// Marks the stack depth on entry so that a trailing ';' before '}' can be detected.
		Object record_marker = new Object();
		push(record_marker);

		identifier();
		pvalue();

		Object val = pop();
		String name = (String)pop();
		rc.insertAfter(name, val);

		while (";".equals(peekToken())) {
			record_tail();
			val = pop();
			// record_tail pushes nothing when ';' is followed by '}', so this pop returns the
			// marker and no entry is added.
			if (val != record_marker) {
				name = (String)pop();
				rc.insertAfter(name, val);
			}
		}

		rc.destroy();

		// The marker is still present unless a trailing ';' already popped it; popping only when
		// it is on top keeps an outer list marker or name in place.
		if (peek() == record_marker) 
			pop();

		
		push(record);

		// consume "}"
		nextToken();
	}

	private void record_tail ()
	{
		// ";" token
		nextToken();

		// Allows a trailing semicolon such as {k='v';}.
		if ("}".equals(peekToken())) 
			return;

		identifier();
		pvalue();
	}
	


}
