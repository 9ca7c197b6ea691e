package com.wm.util.template;

/**
 * "%value NAME%": writes the value named NAME (a path, as Reporter.get reads it). Inside a loop
 * over a string array, the loop's own name gives the current item; inside a struct loop, a value
 * with no name gives the current key's value.
 */
public class ValueToken extends EmptyToken
{
	String name;

	public ValueToken(String args) {
		super(args);
	}

	/**
	 * The first argument the superclass does not take becomes the name; a later one replaces it.
	 */
	public boolean processArg(String arg, int position) {
		if (super.processArg(arg, position))
			return true;
		name = arg;
		return true;
	}

	public void eval(Reporter r) {
		eval(r, null);
	}

	public void eval(Reporter r, String encoding) {
		append(r, r.get(name));
	}

	public void evalLoopValue(Reporter r, String encoding, String loopName, boolean struct) {
		Object o;
		// A nameless value in a struct loop writes the current key's value, or nothing when no key
		// is current.
		if (struct && name == null) {
			o = (r.keyCursor == null) ? null : r.keyCursor.getValue();
		} else if (!struct && loopName != null && (name == null || name.equals(loopName))) {
			o = r.get(loopName);
			if (o instanceof Object[]) {
				Object[] ary = (Object[]) o;
				o = (r.INDEX >= 0 && r.INDEX < ary.length) ? ary[r.INDEX] : null;
			}
		} else {
			o = r.get(name);
		}
		append(r, o);
	}

	void append(Reporter r, Object o) {
		if (o != null)
			r.append(o.toString());
	}

	public String getName() {
		return name;
	}
}
