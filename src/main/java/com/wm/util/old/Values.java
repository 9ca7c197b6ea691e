/*
 * Keeps string-keyed values in a Hashtable alongside an ordered key list, so lookups go through
 * the table while size, keys() and indexed access follow first-insertion order. Writes go through
 * put(String, Object), which swaps null for the NullObject placeholder and appends only new keys
 * to the order list; get undoes that swap, and the typed getters build on get. getNode and putNode
 * walk nested Values along slash-separated paths with optional [n] array steps. A separate, lazily
 * created private table holds data outside the keyed values and is shared rather than copied by
 * clone and copyFrom.
 */
package com.wm.util.old;

import com.wm.util.List;
import com.wm.util.ListEnumerator;
import com.wm.util.SortedValuesEnumerator;
import com.wm.util.coder.Codable;
import com.wm.util.sort.Sortable;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* A keyed value container that keeps its keys in insertion order.
* Null values are stored as a NullObject placeholder.
*/
public class Values implements Sortable, Codable, java.io.Serializable{

    /**
     * Created on the first setPrivate call; its entries do not count toward size, equals or
     * hashCode.
     */
    Hashtable privData;
    /**
     * Holds every value, with null values stored as the NullObject placeholder.
     */
    Hashtable hash;
    /**
     * Each key appears once, in first-insertion order; size() and get(int) read from this list.
     */
    List orderedKeys;
    /**
     * Counter for the generated "__0", "__1", ... keys used by put(Object).
     */
    int nextNum = 0;
    String sortKey = "name";
    /**
     * Set while toString runs so a Values that contains itself prints a marker instead of
     * recursing forever.
     */
    private boolean recurse_flag = false;

    public Values() {
	this(0);
    }

    public Values(Hashtable h) {
	this(h.size());
	copyFrom(h);
    }

    public Values(int size) {
	// A zero or negative size, as from an empty Hashtable or clone of an empty Values, falls back
	// to a capacity of 20.
	if (size <= 0) {
	    size = 20;
	}
	orderedKeys = new List(size);
	hash = new Hashtable(size);
    }

    public Values(Object[][] values) {
	this(values.length);
	for (int i = 0; i < values.length; i++) {
	    // Rows that are not exactly key/value pairs are skipped, and so are rows with a null
	    // value, so those keys never appear.
	    if (values[i].length != 2) {
		continue;
	    }
	    if (values[i][1] != null) {
		put((String) values[i][0], values[i][1]);
	    }
	}
    }

    public String[] getValueKeys() {
	Vector foo = new Vector(size());
	Enumeration e = keys();
	while (e.hasMoreElements()) {
	    foo.addElement(e.nextElement());
	}

	// Snapshot in key order, so later puts or removes do not change the returned array.
	String[] s = new String[foo.size()];
	foo.copyInto(s);
	return s;
    }

    public Object getValue(String vn) {
	return get(vn);
    }

    public void setValue(String vn, Object value) {
	put(vn, value);
    }

    /**
     * Orders only Values whose sort-key entries are both Strings; any other pairing compares as
     * equal, and the reverse and column arguments are not used.
     */
    public int compare(Sortable compareTo, boolean reverse, int column) {
	if (compareTo instanceof Values) {
	    String skey = getSortKeyValue();
	    String ctskey = ((Values) compareTo).getSortKeyValue();
	    if (skey != null && ctskey != null) {
		return skey.compareTo(ctskey);
	    }
	}
	return 0;
    }

    public String getSortKey() {
	return sortKey;
    }

    /**
     * Returns null when the entry under sortKey is missing or not a String, which makes compare
     * treat the pair as equal.
     */
    public String getSortKeyValue() {
	Object o = get(sortKey);
	if (o instanceof String) {
	    return (String) o;
	}
	return null;
    }

    public void setSortKey(String key) {
	sortKey = key;
    }

    public Object getPrivate(String key) {
	if (privData == null) {
	    return null;
	}
	return privData.get(key);
    }

    public void setPrivate(String key, Object val) {
	if (privData == null) {
	    privData = new Hashtable(3);
	}
	privData.put(key, val);
    }

    public void removePrivate(String key) {
	if (privData != null) {
	    privData.remove(key);
	}
    }

    public synchronized Object put(Object value) {
	// Auto-generates keys in call order: the first call stores under "__0", the next under "__1".
	return put("__" + (nextNum++), value);
    }

    public synchronized Object put(String k, Object value) {
	Object oval;

	if (value == null) {
	    oval = hash.put(k, NullObject.getNullObject());
	} else {
	    oval = hash.put(k, value);
	}
	// A non-null old value means the key was already present, even if it held null, since the
	// placeholder counts; the key then keeps its original position.
	if (oval == null) {
	    orderedKeys.addElement(k);
	} else {
	    orderedKeys.setElementAt(k, orderedKeys.indexOf(k));
	}
	return oval;
    }

    /**
     * Numbers are stored as strings, so getInt and getLong parse them back.
     */
    public Object put(String key, int value) {
	return put(key, Integer.toString(value));
    }

    public Object put(String key, long value) {
	return put(key, Long.toString(value));
    }

    public Object get(String key) {
	Object o = hash.get(key);
	// Translates the stored placeholder back to null, so a key holding null and an absent key both
	// read as null here.
	if (o instanceof NullObject) {
	    return null;
	}
	return o;
    }

    public Values getValues(String key) {
	Object o = get(key);
	if (o instanceof Values) {
	    return (Values) o;
	}
	return null;
    }

    public Values[] getValuesArray(String key) {
	Object o = get(key);
	if (o instanceof Values[]) {
	    return (Values[]) o;
	}
	return null;
    }

    public String getString(String key) {
	Object o = get(key);
	if (o instanceof String) {
	    return (String) o;
	}
	if (o == null) {
	    return null;
	}
	// Non-string values such as arrays or nested Values are returned as their toString text.
	return o.toString();
    }

    public String getNonEmptyString(String key) {
	String s = getTrimmedString(key);
	if ((s != null) && (s.length() == 0)) {
	    s = null;
	}
	return s;
    }

    public String getTrimmedString(String key) {
	String s = getString(key);
	return (s == null)? s : s.trim();
    }

    public String[] getStringArray(String key) {
	Object o = get(key);
	if (o instanceof String[]) {
	    return (String[]) o;
	}
	return null;
    }

    public String[][] getStringTable(String key) {
	Object o = get(key);
	if (o instanceof String[][]) {
	    return (String[][]) o;
	}
	return null;
    }

    public int getInt(String key) {
	return getInt(key, -1);
    }

    /**
     * Parses the value's text; a missing key or unparsable text such as "12a" yields def, and
     * getInt(key) uses -1 as that default.
     */
    public int getInt(String key, int def) {
	Object o = get(key);
	if (o == null) {
	    return def;
	}
	try {
	    return Integer.parseInt(o.toString());
	} catch (Exception e) {
	    return def;
	}
    }

    public long getLong(String key) {
	return getLong(key, -1);
    }

    public long getLong(String key, long def) {
	Object o = get(key);
	if (o == null) {
	    return def;
	}
	try {
	    return Long.parseLong(o.toString());
	} catch (Exception e) {
	    return def;
	}
    }

    public boolean getBoolean(String key) {
	Object o = get(key);
	if (o instanceof Boolean) {
	    return ((Boolean) o).booleanValue();
	}
	if (o instanceof String) {
	    // Any string equal to "true" ignoring case gives true; all other strings and value types
	    // give false.
	    return new Boolean(o.toString()).booleanValue();
	}
	return false;
    }

    /**
     * Looks up by insertion position: after put("a",x) and put("b",y), get(1) returns y.
     */
    public Object get(int index) {
	return get((String) orderedKeys.elementAt(index));
    }

    /**
     * Returns a value which may be specified using a Unix file style path.
     *
     */
    public Object getNode(String name) {
	if (name == null || name.length() == 0) {
	    return null;
	}

	// StringTokenizer drops empty tokens, so "/b/1" and "b/1" both resolve to the "1" entry of
	// nested Values b.
	StringTokenizer st = new StringTokenizer(name, "/");
	Values nextVal = this;
	Object next = null;
	int iPos;
	while (st.hasMoreTokens()) {
	    // Implement array references for each element
	    // "mychild/myarray[arrayindex]/mygrandk/etc"
	    int index = -1;
	    String t = st.nextToken();
	    // A step like "kids[2]" reads index 2 from the array stored under "kids"; a '[' at
	    // position 0 is not treated as an index.
	    if ((iPos = t.indexOf('[')) > 0) {
		int iePos = t.indexOf(']', iPos);
		index = Integer.parseInt(t.substring(iPos+1, iePos));
		t = t.substring(0, iPos);
	    }
	    next = nextVal.get(t);
	    if (next == null) {
		return null;
	    } else if (next instanceof Object[] && index >= 0) {
		next = ((Object[]) next)[index];
	    }
	    // Stops at the first non-Values value even if path steps remain, so "b/1/x" still returns
	    // the value at "b/1".
	    if (!(next instanceof Values)) {
		return next;
	    }

	    nextVal = (Values) next;
	}

	return next;
    }

    /**
     * Provides an ability to put an object into a Values using
     * a Unix file style path.
     */

    public Object putNode(String name, Object value) {
	if (name == null || name.length() == 0) {
	    return null;
	}

	StringTokenizer st = new StringTokenizer(name, "/");
	Values nextVal = this;
	Object next = null;
	while (st.hasMoreTokens()) {
	    int index = -1;
	    boolean array = false;
	    String t = st.nextToken();
	    // The last step is stored as a plain key, with no array-index parsing.
	    if (!st.hasMoreTokens()) {
		nextVal.put(t, value);
		break;
	    }
	    // Now implement array references for each element
	    int iPos;
	    if ((iPos = t.indexOf('[')) > 0) {
		array = true;
		int iePos = t.indexOf(']', iPos);
		index = Integer.parseInt(t.substring(iPos+1, iePos));
		t = t.substring(0, iPos);
	    }
	    next = nextVal.get(t);
	    if (next == null) {
		// For "list[2]/x" with no "list" entry, a Values array of length 3 is created and slot 2
		// gets a fresh Values to descend into.
		if (array) {
		    next = new Values[Math.max(0, index + 1)];
		    if (index >= 0) {
			((Values[]) next)[index] = new Values();
		    }
		} else {
		    next = new Values();
		}
		nextVal.put(t, next);
	    }
	    if (next instanceof Object[] && index >= 0) {
		next = ((Object[]) next)[index];
	    }
	    // An existing intermediate entry that is not Values ends the walk here, returning it
	    // without storing the value.
	    if (!(next instanceof Values)) {
		return next;
	    }

	    nextVal = (Values) next;
	}

	// Returns the last container walked into, or null when the path has a single step.
	return next;
    }

    public synchronized Object remove(String key) {
	orderedKeys.removeElement(key);
	return hash.remove(key);
    }

    public synchronized void renameKey(String oldKey, String newKey) {
	if (!containsKey(oldKey)) {
	    return;
	}
	int idx = orderedKeys.indexOf(oldKey);
	orderedKeys.setElementAt(newKey, idx);
	// The table entry is moved under the new name while the key keeps its position in the order
	// list.
	Object o = hash.remove(oldKey);
	hash.put(newKey, o);
    }

    public boolean contains(Object value) {
	return hash.contains(value);
    }

    /**
     * Enumerates stored values directly, so null entries appear as the NullObject placeholder.
     */
    public Enumeration elements() {
	return hash.elements();
    }

    public boolean containsKey(String key) {
	return hash.containsKey(key);
    }

    public boolean isEmpty() {
	return (size() == 0);
    }

    public int size() {
	return orderedKeys.size();
    }

    public synchronized Enumeration keys() {
	return new ListEnumerator(orderedKeys);
    }

    public synchronized Enumeration sortedKeys() {
	return new SortedValuesEnumerator(getValueKeys());
    }

    public String getHashId() {
	return Integer.toString(hashCode());
    }

    /**
     * Sums per-value hashes without the keys, so the result does not depend on key order; an entry
     * that is this object adds 11 instead of recursing.
     */
    public synchronized int hashCode() {
	int h = 0;
	Enumeration e;

	for (e = keys(); e.hasMoreElements(); ) {
	    String key = (String) e.nextElement();
	    Object o = get(key);
	    if (o == this) {
		h += 11;
	    } else {
		h += hashCode(o);
	    }
	}
	// Math.abs keeps the id from getHashId non-negative except when the sum is Integer.MIN_VALUE.
	return Math.abs(h);
    }

    private int hashCode(Object o) {
	if (o == null) {
	    return 1;
	}
	else if (o instanceof Object[]) {
	    int h = 0;
	    Object a[] = (Object[]) o;
	    for (int i = 0; i < a.length; i++) {
		if (a[i] != null) {
		    h += 13 * a[i].hashCode();
		}
		else {
		    h += 1;
		}
	    }
	    return h;
	}
	else if (o instanceof String) {
	    String s = (String) o;
	    int h = 0;
	    // Sums the characters then multiplies by 13: "ab" gives (97+98)*13 = 2535.
	    for (int i = 0, len = s.length(); i < len; h += s.charAt(i++)) {
	    }
	    return h * 13;
	}
	else {
	    return o.hashCode();
	}
    }

    public synchronized boolean equals(Object in) {
	if (in == this) {
	    return true;
	}

	if (in == null || !(in instanceof Values)) {
	    return false;
	}

	Values v = (Values) in;

	// Sizes must match because the loop below only checks keys from this side.
	if (size() != v.size()) {
	    return false;
	}

	for (Enumeration e = keys(); e.hasMoreElements(); ) {
	    String key = (String) e.nextElement();
	    Object o = get(key);
	    Object ov = v.get(key);
	    if (!match(o, ov)) {
		return false;
	    }
	}
	return true;
    }

    private boolean match(Object o1, Object o2) {
	if (o1 == null || o2 == null) {
	    if (o1 == o2) {
		return true;
	    }
	    else {
		return false;
	    }
	}

	// Values of different runtime classes never match, so the string "1" and Integer 1 differ.
	if (o1.getClass() != o2.getClass()) {
	    return false;
	}

	// Arrays are compared element by element, recursing into nested arrays, rather than by
	// identity.
	if (o1 instanceof Object[]) {
	    return match((Object[]) o1, (Object[]) o2);
	}
	else {
	    return o1.equals(o2);
	}
    }

    private boolean match(Object a1[], Object a2[]) {
	if (a1.length != a2.length) {
	    return false;
	}

	for (int i = 0; i < a1.length; i++) {
	    if (!match(a1[i], a2[i])) {
		return false;
	    }
	}
	return true;
    }

    public synchronized Object clone() {
	int len = size();
	// Adds roughly half again as capacity: a size of 4 gives 4 + (5>>1) = 6.
	Values copy = new Values(len + ((len+1) >> 1));

	for (Enumeration e = keys(); e.hasMoreElements(); ) {
	    String k = (String) e.nextElement();
	    copy.put(k, get(k));
	}

	// The private table is shared by reference, so setPrivate on either object is visible to both.
	copy.privData = privData;
	return copy;
    }

    public Values copyFrom(Values v) {
	if (v == null) {
	    return null;
	}

	Enumeration e;
	for (e = v.keys(); e.hasMoreElements(); ) {
	    String k = (String) e.nextElement();
	    put(k, v.get(k));
	}
	// Replaces this object's private table with the source's, sharing it by reference.
	privData = v.privData;

	return this;
    }

    public Values copyFrom(Hashtable v) {
	if (v == null) {
	    return null;
	}

	Enumeration e;
	for (e = v.keys(); e.hasMoreElements(); ) {
	    // Each Hashtable key is cast to String, so only string-keyed tables can be copied.
	    String k = (String) e.nextElement();
	    put(k, v.get(k));
	}

	return this;
    }

    public synchronized String toString() {
	if (recurse_flag) {
	    return " >>> Values object recursed <<< ";
	}

	// Must be reset before returning; an exception in between would leave later calls printing
	// only the recursion marker.
	recurse_flag = true;
	StringBuffer sb = new StringBuffer(" >>>");

	for (Enumeration e = keys(); e.hasMoreElements(); ) {
	    String key = (String) e.nextElement();
	    Object val = get(key);

	    if (val instanceof Object[]) {
		Object v[] = (Object []) val;
		StringBuffer ab = new StringBuffer();
		for (int j = 0; j < v.length; j++) {
		    // Arrays print as "[0]a,[1]b" instead of the default array text.
		    ab.append("[" + j + "]" + v[j] + ((j < v.length -1) ? "," : ""));
		}
		val = ab.toString();
	    }
	    sb.append(key + "=" + val + (e.hasMoreElements() ? ", " : ""));
	}

	sb.append("<<< ");
	recurse_flag = false;
	return sb.toString();
    }

    public static void main(String[] args) {
	Values v = new Values();
	Values b = new Values();
	b.put("1", "one");
	v.put("b", b);
	System.out.println("1) " + v.getNode("/b/1"));
	System.out.println("2) " + v.getNode("b/1"));

	// Demonstrates putNode creating intermediate Values for "c" and "c/a/b" as the paths require.
	v.putNode("b/x", "xval");
	v.putNode("c/x", "xval");
	v.putNode("/c/y", "yval");
	v.putNode("/c/z", "zval");
	v.putNode("/c/a/b/c", "abc");

	System.out.println("--( "+v+" )--");
    }
}
