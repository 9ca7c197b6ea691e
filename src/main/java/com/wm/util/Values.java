/*
 * Values presents a Hashtable-like keyed API over a backing IData. Each keyed operation opens a
 * cursor on that IData, positions it with first(key), reads or changes the entry, then destroys
 * the cursor. Values read by key have nested IData and IData[] wrapped as Values so callers walk
 * Values trees, which getNode and putNode navigate with slash paths and optional [n] indexes. A
 * separate lazily created Hashtable holds private side values that never enter the IData; clone
 * and copyFrom share that table by reference.
 */
package com.wm.util;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataPortable;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.data.IDataUtil;
import com.wm.util.coder.Codable;
import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The Values object emulates the behavior of a Hashtable but uses an IData
 * object as it's backing store.
 * 
 */
public class Values implements IData, Sortable, Codable, Serializable {

  static final long   serialVersionUID = -8399639587698064529L;
  final int version = 1;
  /**
   * Backing store for all keyed data; put appends new keys after the last entry, so key
   * enumeration follows insertion order.
   */
  IData data;
  /**
   * Null until setPrivate or copyPrivateDataFrom first needs it.
   */
  Hashtable privData;
  /**
   * Counter for keys generated by put(Object); it only ever increases.
   */
  int nextNum = 0;

  /**
   * Key whose String value compare orders by.
   */
  String sortKey = "name";
  /**
   * Set while toString builds its text so that a Values reached again during its own rendering
   * prints a marker instead of recursing forever.
   */
  private boolean recurse_flag = false;
  static final boolean debug = false;

  /**
   * Wraps without copying, so changes through this Values are changes to the given IData; use
   * avoids wrapping a Values twice.
   */
  private Values(IData data) {
    this.data = data;
  }

  public void setErrorMode(int m) {
  }

  public DataException getLastError() {
    return null;
  }

  public boolean isSharedData() {
    return false;
  }

  /**
   * Returns the value of the first entry with this key, or null when absent. An IData value comes
   * back as a Values sharing that IData, so writes through the result change the stored entry.
   */
  public synchronized Object get(String key) {
    IDataCursor item = data.getCursor();
    Object val = null;
    if (item.first(key)) {
      val = item.getValue();
    }
    item.destroy();
    val = wrap(val);
    return val;
  }

  /**
   * The Values tests come first because Values implements IData, so a Values[] is also an IData[];
   * without them an already wrapped array would be copied again.
   */
  private Object wrap(Object data) {
    Object ret = data;
    if (!(data instanceof Values || data instanceof Values[])) {
      if (data instanceof IData) {
        ret = Values.use((IData)data);
      } else if (data instanceof IData[]) {
        IData[] iArray = (IData[]) data;
        Values[] vArray = new Values[iArray.length];
        for (int i=0;i<iArray.length;i++) {
          vArray[i] = use(iArray[i]);
        }
        ret = vArray;
      } 
    } 
    return ret;
  }

  // This is a public function to allow us to wrap IData's that we use directly
  public static Object wrapIData(Object d) {
    if (d instanceof Values || d instanceof Values[])
      return d;
    if (d instanceof IData) {
      return use((IData)d);
    }
    if (d instanceof IData[]) {
      IData[] old = (IData[]) d;
      Values[] obj = new Values[old.length];
      for (int i=0;i<old.length;i++) {
        obj[i] = use(old[i]);
      }
      return obj;
    }
    // Unlike wrap, other object arrays and Vectors are changed in place: each element is replaced
    // by its wrapped form, recursing into nested arrays and Vectors.
    if (d instanceof Object[]) {
      Object[] old = (Object[]) d;
      for (int i=0;i<old.length;i++) {
        old[i] = wrapIData(old[i]);
      }
      return old;
    }
    if (d instanceof Vector) {
      Vector v = (Vector) d;
      int size = v.size();
      for (int i=0;i<size;i++) {
        Object o1 = v.elementAt(i);
        Object o2 = wrapIData(o1);
        // Only writes back slots whose element actually changed.
        if (o1!=o2)
          v.setElementAt(o2,i);
      }
      return d;
    }
    return d;
  }

  /**
   * Replaces the value of the first matching entry and returns the old value, or appends a new
   * entry and returns null.
   */
  public synchronized Object put(String key, Object value) {
    if (key == null) {
      throw new IllegalArgumentException("Data key is null");
    }
    IDataCursor item = data.getCursor();
    Object res = null;
    if (!item.first(key)) {
      // Moving to the last entry makes insertAfter append, keeping insertion order.
      item.last();
      item.insertAfter(key, value);
      item.destroy();
    } else {
      Object ref = item.getValue();
      item.setValue(value);
      item.destroy();
      res = ref;
    }
    return res;
  }

  /**
   * Deletes only the first entry with the key; returns its value, or null when the key is absent.
   */
  public synchronized Object remove(String key) {
    Object res = null;
    IDataCursor item = data.getCursor();
    if (!item.first(key)) {
      item.destroy();
    } else {
      Object ref = item.getValue();
      item.delete();
      item.destroy();
      res = ref;
    }
    return res;
  }

  public synchronized void renameKey(String oldkey, String newkey) {
    IDataCursor item1 = data.getCursor();
    IDataCursor item2 = data.getCursor();
    // Any entry already under newkey is removed so only the renamed entry carries it. The check
    // skips this when both keys are equal, which would otherwise delete the entry being renamed.
    // If oldkey is absent, an existing newkey entry is still removed.
    if (!(newkey != null && newkey.equals(oldkey)) && item2.first(newkey)) {
      item2.delete();
    }
    if (item1.first(oldkey)) {
      item1.setKey(newkey);
    }
    item1.destroy();
    item2.destroy();
    return;
  }

  /**
   * Linear scan of raw, unwrapped values using equals; a null value matches only a null entry.
   */
  public synchronized boolean contains(Object value) {
    IDataCursor next = data.getCursor();
    boolean found = false;
    while (next.next()) {
      Object ref = next.getValue();
      if (value == null || ref == null) {
        if (ref == value) {
          found = true;
          break;
        }
      } else {
        if (value.equals(ref)) {
          found = true;
          break;
        }
      }
    }
    return found;
  }

  public synchronized boolean containsKey(String key) {
    boolean ret = false;
    IDataCursor cursor = data.getCursor();
    if (cursor.first(key))
      ret = true;
    cursor.destroy();
    return ret;
  }

  public synchronized int size() {
    IDataIndexCursor cursor = data.getIndexCursor();
    int ret = cursor.count();
    cursor.destroy();
    return ret;
  }

  public synchronized Enumeration keys() {
    return new IDataKeyEnumerator(data.getCursor());
  }

  public synchronized Enumeration elements() {
    return new IDataValueEnumerator(data.getCursor());
  }

  public IData getIData() {
    return data;
  }

  // STaTiC ConStRUCTOR
  public static Values use(IData data) {
    // Null gives null, an existing Values is returned as is, anything else gets a new wrapper
    // sharing the IData.
    if (data instanceof Values || data == null)
      return (Values) data;
    else
      return new Values(data);
  }

  public Values() {
    this(-1);
  }

  public Values(Hashtable h) {
    // Keys are cast to String, so a Hashtable with other key types throws ClassCastException while
    // copying.
    this();
    copyFrom(h);
  }

  public Values(int size) {
    data = IDataFactory.create(size);
  }

  // Builds from a 2D object array of {key, value} pairs; pairs with a null value are skipped
  public Values(Object[][] values) {
    // Rows whose length is not exactly two are skipped as well.
    this();
    for (int i = 0; i < values.length; i++)
      if ((values[i].length == 2) && values[i][1] != null) {
        put((String) values[i][0], values[i][1]);
      }
  }

  // UTILITY METHOD(S):
  public synchronized String[] getValueKeys() {
    Vector foo = new Vector(size());
    Enumeration e = keys();
    while (e.hasMoreElements()) {
      foo.addElement(e.nextElement());
    }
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
   * Orders by the String values under sortKey. It returns 0, ranking the two as equal, when the
   * other is not a Values or either value is missing or not a String; reverse and column are not
   * used. Example: "abc" against "abd" gives a negative result.
   */
  public synchronized int compare(Sortable compareTo, boolean reverse, int column) {
    if (compareTo instanceof Values) {
      String skey = getSortKeyValue();
      String ctskey = ((Values) compareTo).getSortKeyValue();
      if (skey != null && ctskey != null) {
        return (skey.compareTo(ctskey));
      }
    }
    return 0;
  }

  // SUPPORT FOR SORTABLE INTERFACE.

  public String getSortKey() {
    return sortKey;
  }

  public String getSortKeyValue() {
    Object o = get(sortKey);
    return (o instanceof String) ? (String) o : null;
  }

  public void setSortKey(String sortKey) {
    this.sortKey = sortKey;
  }

  public Object getPrivate(String key) {
    return (privData == null) ? null : privData.get(key);
  }

  public void setPrivate(String key, Object val) {
    if (privData == null)
      privData = new Hashtable(3);
    privData.put(key, val);
  }

  public void removePrivate(String key) {
    if (privData != null)
      privData.remove(key);
  }

  /**
   * Copies entries into this object's own table, overwriting equal keys, whereas copyFrom(Values)
   * shares the other table itself.
   */
  public void copyPrivateDataFrom(Values that) {
    if (that == null)
      return;
    if (that.privData == null)
      return;
    if (privData == null)
      privData = new Hashtable(3);
    Enumeration e = that.privData.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      privData.put(key, that.privData.get(key));
    }
  }

  // SHORT CUT FOR PUTS
  // stores the value under a generated unique key
  public Object put(Object value) {
    // A generated key skips keys already present, such as an explicit "__0".
    String key;
    // Example: with nextNum 0 and "__0" present, the loop tests "__0", then stores under "__1",
    // leaving nextNum at 2.
    do {
      key = "__" + (nextNum++);
    } while (containsKey(key));
    return put(key, value);
  }

  // SHORT CUTS FOR VALUE-TYPE SPECIFIC PUTS AND GETS
  public Object put(String key, int value) {
    // Numbers are stored as decimal strings; getInt and getLong parse them back.
    return put(key, Integer.toString(value));
  }

  public Object put(String key, long value) {
    return put(key, Long.toString(value));
  }

  public Values getValues(String key) {
    Object o = get(key);
    return (o instanceof Values) ? (Values) o : null;
  }

  /**
   * A stored IData[] arrives here already wrapped as Values[]; any other type gives null.
   */
  public Values[] getValuesArray(String key) {
    Object o = get(key);
    if (o instanceof Values[]) {
      return (Values[]) o;
    } else if (o instanceof Table) {
      return ((Table)o).getValues();
    } else {
      return null;
    }
  }

  /**
   * Non-String values fall back to toString, so a nested Values yields its rendered text; null
   * means the key is absent or holds null.
   */
  public String getString(String key) {
    Object o = get(key);
    String ret = (o instanceof String) ? (String) o : null;
    if (ret == null && o != null)
      ret = o.toString();
    return ret;
  }

  /**
   * Whitespace-only text such as "  " counts as empty and gives null.
   */
  public String getNonEmptyString(String key) {
    String s = getTrimmedString(key);
    if (s != null && s.length() == 0)
      s = null;
    return s;
  }

  public String getTrimmedString(String key) {
    String s = getString(key);
    return (s == null) ? s : s.trim();
  }

  public String[] getStringArray(String key) {
    Object o = get(key);
    return (o instanceof String[]) ? (String[]) o : null;
  }

  public String[][] getStringTable(String key) {
    Object o = get(key);
    return (o instanceof String[][]) ? (String[][]) o : null;
  }

  public int getInt(String key) {
    return getInt(key, -1);
  }

  /**
   * Parses the value's toString. Absent or unparseable values give def; for example " 42" fails to
   * parse because of the space. With getInt(key), a stored -1 cannot be told apart from a missing
   * key.
   */
  public int getInt(String key, int def) {
    Object o = get(key);
    if (o == null) {
      return def;
    }
    try {
      return Integer.parseInt(o.toString());
    } catch (Exception e) {
    }
    return def;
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
    }
    return def;
  }

  /**
   * A String is true only when it equals "true" ignoring case; every other type gives false.
   */
  public boolean getBoolean(String key) {
    Object o = get(key);
    if (o instanceof Boolean)
      return ((Boolean) o).booleanValue();
    if (o instanceof String)
      return (new Boolean(o.toString())).booleanValue();
    return false;
  }

  /**
   * Walks the cursor index steps from the first entry; unlike get(String), the value is returned
   * raw and not wrapped.
   */
  public synchronized Object get(int index) {
    if (index >= size())
      return null;
    IDataCursor item = data.getCursor();
    item.first();
    for (int i = 0; i < index; i++) {
      item.next();
    }
    return item.getValue();
  }

  // e.g. getNode("foo/bar[3]/ree");
  public Object getNode(String name) {
    // Each slash segment is looked up in the current Values, and "name[n]" picks element n of an
    // array value. The walk stops at the first value that is not a Values and returns it even if
    // segments remain. Example "foo/bar[3]/ree": foo gives a Values, its bar array gives element
    // 3, and that element's ree is returned. A missing segment gives null.
    if (name == null || name.length() == 0)
      return null;

    StringTokenizer st = new StringTokenizer(name, "/");

    Values nextVal = this;
    Object next = null;
    while (st.hasMoreTokens()) {
      int index = -1;

      String t = st.nextToken();
      int iPos;

      // An index is parsed only when '[' comes after the first character; a non-numeric index
      // throws NumberFormatException.
      if ((iPos = t.indexOf('[')) > 0) {
        int iePos = t.indexOf(']', iPos);
        index = Integer.parseInt(t.substring(iPos + 1, iePos));
        t = t.substring(0, iPos);
      }

      next = nextVal.get(t);

      if (next == null)
        return null;

      // An index on a non-array value is ignored; an array reached without an index ends the walk
      // and is returned.
      if (next instanceof Object[] && index >= 0)
        next = ((Object[]) next)[index];

      if (next instanceof Values) {
        nextVal = (Values) next;
      } else {
        break;
      }
    }
    return next;
  }

  /**
   * Creates missing intermediate levels and stores value under the last segment of the Values
   * reached. It returns the last intermediate node, or null for a single-segment path. If an
   * existing intermediate value is not a Values, nothing is stored and that value is returned.
   */
  public Object putNode(String name, Object value) {
    if (name == null || name.length() == 0)
      return null;

    StringTokenizer st = new StringTokenizer(name, "/");

    Values nextVal = this;
    Object next = null;
    while (st.hasMoreTokens()) {
      int index = -1;
      boolean array = false;
      String t = st.nextToken();
      // The last segment is used verbatim, so "a/b[2]" stores under the key "b[2]".
      if (!st.hasMoreTokens()) {
        nextVal.put(t, value);
        break;
      }
      int iPos;

      if ((iPos = t.indexOf('[')) > 0) {
        array = true;
        int iePos = t.indexOf(']', iPos);
        index = Integer.parseInt(t.substring(iPos + 1, iePos));
        t = t.substring(0, iPos);
      }

      next = nextVal.get(t);

      if (next == null) {
        if (array) {
          // Example "list[2]/x" on an empty Values: a Values[3] with only slot 2 filled is stored
          // under "list", then x is put into that slot's Values.
          Values[] arr = new Values[Math.max(0, index + 1)];
          if (index >= 0)
            arr[index] = new Values();
          next = arr;
        } else {
          next = new Values();
        }
        nextVal.put(t, next);
      }

      if (next instanceof Object[] && index >= 0)
        next = ((Object[]) next)[index];

      if (next instanceof Values) {
        nextVal = (Values) next;
      } else {
        break;
      }
    }
    return next;
  }

  // END SHORT CUTS FOR VALUE-TYPE SPECIFIC PUTS AND GETS

  public boolean isEmpty() {
    return (size() == 0);
  }

  public synchronized Enumeration sortedKeys() {
    return new SortedValuesEnumerator(getValueKeys());
  }

  public String getHashId() {
      return Integer.toString(hashCode());
  }

  /**
   * Equal when sizes match and each key of this object exists in the other with a value that match
   * accepts; values are compared in their wrapped form.
   */
  public synchronized boolean equals(Object in) {
    if (in == this) {
      return true;
    }
    if (in == null || !(in instanceof Values)) {
      return false;
    }

    Values v = (Values) in;
    if (size() != v.size())
      return false;

    Enumeration e = keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      if (!v.containsKey(key))
        return false;
      Object o = get(key);
      Object ov = v.get(key);
      if (!match(o, ov))
        return false;
    }
    return true;
  }

  /**
   * Codable and portable values are first converted to their data form; then runtime classes must
   * be identical. Arrays, Vectors and List are compared element by element recursively, and
   * anything else with equals.
   */
  private boolean match(Object o1, Object o2) {
    if (o1 == null || o2 == null)
      return (o1 == o2);
    if (o1 == o2)
      return true;

    if (!(o1 instanceof IData)) {
      if (o1 instanceof ValuesCodable)
        o1 = ((ValuesCodable) o1).getValues();
      else if (o1 instanceof IDataCodable)
        o1 = ((IDataCodable) o1).getIData();
      else if (o1 instanceof IDataPortable)
        o1 = ((IDataPortable) o1).getAsData();
    }

    if (!(o2 instanceof IData)) {
      if (o2 instanceof ValuesCodable)
        o2 = ((ValuesCodable) o2).getValues();
      else if (o2 instanceof IDataCodable)
        o2 = ((IDataCodable) o2).getIData();
      else if (o2 instanceof IDataPortable)
        o2 = ((IDataPortable) o2).getAsData();
    }
    // Equal contents in different classes never match, for example a String[] against an Object[]
    // holding the same strings.
    if (o1.getClass() != o2.getClass())
      return false;

    if (o1 instanceof Object[]) {
      if (!(o2 instanceof Object[]))
        return false;
      return match((Object[]) o1, (Object[]) o2);
    } else if (o1 instanceof Vector) {
      if (!(o2 instanceof Vector))
        return false;
      {
        Vector v1 = (Vector) o1, v2 = (Vector) o2;
        if (v1.size() != v2.size())
          return false;
        Enumeration e1 = v1.elements(), e2 = v2.elements();
        int ctr = 0;
        while (e1.hasMoreElements()) {
          if (!match(e1.nextElement(), e2.nextElement()))
            return false;
          ctr++;
        }
      }
    } else if (o1 instanceof List) {
      if (!(o2 instanceof List))
        return false;
      {
        List v1 = (List) o1, v2 = (List) o2;
        if (v1.size() != v2.size())
          return false;
        Enumeration e1 = v1.elements(), e2 = v2.elements();
        int ctr = 0;
        while (e1.hasMoreElements()) {
          if (!match(e1.nextElement(), e2.nextElement()))
            return false;
          ctr++;
        }
      }
    } else {
      return o1.equals(o2);
    }

    return true;
  }

  private boolean match(Object[] a1, Object[] a2) {
    if (a1.length != a2.length)
      return false;
    for (int i = 0; i < a1.length; i++)
      if (!match(a1[i], a2[i]))
        return false;
    return true;
  }

  /**
   * Keys are copied in order by reference, with IData values as Values wrappers over the same
   * IData; the private table is shared, not copied.
   */
  public synchronized Object clone() {
    Values copy = new Values();
    Enumeration e = keys();
    while (e.hasMoreElements()) {
      String k = (String) e.nextElement();
      Object o = get(k);
      copy.put(k, o);
    }
    copy.privData = privData;
    return copy;
  }

  /**
   * Overwrites equal keys and replaces this object's private table with v's own table; returns
   * null for a null argument.
   */
  public Values copyFrom(Values v) {
    if (v == null)
      return null;
    Enumeration e = v.keys();
    while (e.hasMoreElements()) {
      String k = (String) e.nextElement();
      put(k, v.get(k));
    }
    privData = v.privData;
    return this;
  }

  /**
   * Keys are cast to String; the private table is left untouched.
   */
  public Values copyFrom(Hashtable v) {
    if (v == null)
      return null;
    Enumeration e = v.keys();
    while (e.hasMoreElements()) {
      String k = (String) e.nextElement();
      put(k, v.get(k));
    }
    return this;
  }

  /**
   * Produces text like " >>>a=1, b=[0]x,[1]y<<< ", with array elements indexed and
   * comma-separated.
   */
  public synchronized String toString() {
    if (recurse_flag)
      return " >>> Values object recursed <<< ";
    recurse_flag = true;
    StringBuffer sb = new StringBuffer(" >>>");
    Enumeration e = keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      Object val = get(key);
      if (val instanceof Object[]) {
        Object[] v = (Object[]) val;
        StringBuffer ab = new StringBuffer();
        for (int j=0;j<v.length;j++)
          ab.append("[" + j + "]").append(valuesString(v[j])).append(j<v.length-1?",":"");
        val = ab.toString();
      }
      sb.append(key + "=" + valuesString(val) + (e.hasMoreElements() ? ", " : ""));
    }
    sb.append("<<< ");
    recurse_flag = false;
    return sb.toString();
  }

  /**
   * Converts IDataCodable and IDataPortable values to their data form for display; other values
   * pass through unchanged.
   */
  private Object valuesString(Object o) {
    if (!(o instanceof IData)) {
      if (o instanceof IDataCodable)
        o = ((IDataCodable) o).getIData();
      else if (o instanceof IDataPortable)
        o = ((IDataPortable) o).getAsData();
    }
    return o;
  }

  public static IData create() {
    return new Values();
  }

  /**
   * The cursor getters expose the backing IData directly, bypassing the wrapping that get applies
   * and the instance lock.
   */
  public IDataCursor getCursor() {
    return data.getCursor();
  }

  public IDataIndexCursor getIndexCursor() {
    return data.getIndexCursor();
  }

  public IDataTreeCursor getTreeCursor() {
    return data.getTreeCursor();
  }

  public IDataHashCursor getHashCursor() {
    return data.getHashCursor();
  }

  public IDataSharedCursor getSharedCursor() {
    return data.getSharedCursor();
  }

  /**
   * Returns a plain IData filled by IDataUtil.copy, not a Values.
   */
  public IData copy() {
    IData copy = IDataFactory.create(size());
    IDataUtil.copy(data, copy);
    return copy;
  }
}
