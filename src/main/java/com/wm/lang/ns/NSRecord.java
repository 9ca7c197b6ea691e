package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.util.List;
import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Record is a compound field specification that can contain other field 
 * specifications. VALUE data for a record field is an IData object. 
 */
public class NSRecord extends NSField
{

  /**
   * The string representation of a record data type.
   */
  public static final String TYPE_KEY = "record";
  /**
   * The type identification object assigned to Record.
   */
  public static final NSType TYPE = NSType.create(TYPE_KEY);

  // --------------------------------------------------------------------------
  // exception bundle ...
  // --------------------------------------------------------------------------
  /** The exception message bundle used for messages in com.wm.lang.ns */
  public static final String NS_EXCEPTION_BUNDLE_BASE_NAME =
    "com.wm.lang.ns.resources.NSExceptionBundle";


  //----------------------------------------------------------------------------
  // Record Members
  //----------------------------------------------------------------------------

  /** holds child fields */
  Vector fields;

  /** defines whether the record can accept new fields */
  boolean closed;

  /** event description */
  EventDescription eventDescription;
  boolean expand;

  /** element representing the selected field in a TreeView component */
  NSField currentField;

  // --------------------------------------------------------------------------
  // Wrapper around Values/IData keys ...
  // --------------------------------------------------------------------------

  public static final String KEY_NSR_FIELDS = "rec_fields";
  public static final String KEY_NSR_CLOSED = "rec_closed";
  public static final String KEY_NSR_EVENT_DESCRIPTION = "eventDescription";
  public static final String KEY_NSR_EXPAND = "expand";
  private QName schemaTypeName;
  public static final String KEY_NSR_SCHEMA_TYPE = "schemaType";

  //----------------------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------------------

  /**
   * Creates a Record with no name.
   * @param ns the namespace containing the field.
   */
  public NSRecord(Namespace ns)
  {
    this(ns, null, 0);
  }

  /**
   * Creates a Record with a name and dimension.
   *
   * @param ns The namespace that contains the record source.
   * @param name The name of the record.
   * @param dimension The dimension of the record.
   */
  public NSRecord(Namespace ns, String name, int dimension)
  {
    super(ns, TYPE, name, 2, dimension);
    this.fields = new Vector();
    this.closed = false;
  }

  //----------------------------------------------------------------------------
  // Package (Constructors)
  //----------------------------------------------------------------------------

  /** package
   * @param ns the namespace containing the field.
   */
  NSRecord(Namespace ns, IData values)
  {
    super(ns, values);
  }

  /** 
   * Creates a record from stored Values.
   * package
   */
  NSRecord(Namespace ns, Values values)
  {
    super(ns, (IData)values);
  }

  /**
   * Creates a Record with a type, name, field type and dimension.
   *
   * @param ns The namespace that contains the record source.
   * @param name The name of the record.
   * @param dimension The dimension of the record.
   */
  NSRecord(Namespace ns, NSType ntype, String name,
    int reference, int dimension)
  {
    super(ns, ntype, name, reference, dimension);
    this.closed = false;
  }


  public static NSRecord createRecord(Namespace ns, IData values)
  {
    if(values == null)
      return null;

    return new NSRecord(ns, values);
  }

  /**
   * Creates a record from stored Values.
   */
  public static NSRecord createRecord(Namespace ns, Values values)
  {
    if(values == null)
      return null;

    return new NSRecord(ns, values);
  }


  //----------------------------------------------------------------------------
  // Overriden Methods
  //----------------------------------------------------------------------------

  public Values getValues()
  {
    Values[] fieldList = null;

    if(fields != null)
    {
      fieldList = new Values[fields.size()];
      for(int i = 0; i < fieldList.length; i++)
      {
        NSField nsField = (NSField)fields.elementAt(i);
        if(nsField != null)
          fieldList[i] = nsField.getValues();
      }
    }

    // A closed flag of false is stored as a null value rather than "false". A null child leaves a
    // null slot, so positions stay aligned with fields.
    Object[][] o =
      {
        {KEY_NSR_FIELDS, fieldList},
        {KEY_NSR_CLOSED, (closed) ? "true" : null},
        {KEY_NSR_SCHEMA_TYPE, (schemaTypeName != null) ? schemaTypeName.getValues() : null},
        {KEY_NSR_EVENT_DESCRIPTION, (eventDescription != null) ? eventDescription.getValues() : null}
      };

    return super.getValues().copyFrom(new Values(o));
  }

  public void setValues(Values val)
  {
    super.setValues (val);
    try
    {
      closed = val.getBoolean (KEY_NSR_CLOSED);
      Object f  = val.get (KEY_NSR_FIELDS);
      Values schemaType = val.getValues(KEY_NSR_SCHEMA_TYPE);
      Values ed = val.getValues(KEY_NSR_EVENT_DESCRIPTION);
      // A null entry gives an empty field list. A Vector may hold non-IData items; those items are
      // dropped by createFields.
      if(f instanceof Vector || f == null) 
      {
        fields = createFields((Vector)f);
      }
      else if(f instanceof IData[]) 
      {
        fields = createFields((IData[])f);
      }
      else {
        LocalizedExceptionInfo lei = new LocalizedExceptionInfo(NS_EXCEPTION_BUNDLE_BASE_NAME,
                                                                NSExceptionBundle.UNKNOWN_FIELD_TYPE,
                                                                null);
        throw new RuntimeException(lei.formatMsgOnly());
      }

      if(schemaType != null) {
        this.schemaTypeName = QName.create(schemaType);
      }

      if(ed != null) {
        eventDescription = EventDescription.create(ed);
      }
    } 
    catch ( Exception e )  
    {
      // Any failure is printed and swallowed, so the record may end up only partly restored, with
      // the fields already read kept.
      e.printStackTrace();
    }

  }

  public IData getAsData()
  {
    IData val = super.getAsData();
    IDataCursor ic = val.getCursor();

    IData[] fieldList = null;

    if(fields != null)
    {
      fieldList = new IData[fields.size()];
      for(int i = 0; i < fieldList.length; i++)
      {
        NSField nsField = (NSField)fields.elementAt(i);
        if(nsField != null)
          fieldList[i] = nsField.getAsData();
      }
    }

    // The record keys go after the entries written by the superclass. The schema type and event
    // description are written only when set.
    ic.insertAfter(KEY_NSR_FIELDS, fieldList);
    ic.insertAfter(KEY_NSR_CLOSED, (closed) ? "true" : null);
    if(schemaTypeName != null) {
      ic.insertAfter(KEY_NSR_SCHEMA_TYPE, schemaTypeName.getValues());
    }
    if(eventDescription != null) {
      ic.insertAfter(KEY_NSR_EVENT_DESCRIPTION, eventDescription.getValues());
    }
    ic.destroy();

    return val;
  }

  public void setFromData(IData val)
  {
    super.setFromData(val);
    IDataCursor ic = val.getCursor();

    try
    {
      // closed is changed only when the key is present, unlike setValues, which always reassigns
      // it.
      if(ic.first(KEY_NSR_CLOSED))
        closed = IDataUtil.getBoolean(ic);

      Object f = IDataUtil.get(ic, KEY_NSR_FIELDS);
      IData schemaType = (IData)IDataUtil.get(ic, KEY_NSR_SCHEMA_TYPE);
      IData ed = (IData)IDataUtil.get(ic, KEY_NSR_EVENT_DESCRIPTION);
      if(f instanceof Vector || f == null) {
        fields = createFields((Vector)f);
      }
      else if(f instanceof IData[]) {
        fields = createFields((IData[])f);
      }
      else {
        LocalizedExceptionInfo lei = new LocalizedExceptionInfo(NSExceptionBundle.class,
                                                                NSExceptionBundle.UNKNOWN_FIELD_TYPE,
                                                                null);
        throw new RuntimeException(lei.formatMsgOnly());
      }

      if(schemaType != null) {
        this.schemaTypeName = QName.create(schemaType);
      }

      if(ed != null) {
        eventDescription = EventDescription.create(ed);
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }

    // The cursor is destroyed after the catch so that it is released even when reading fails.
    ic.destroy();

  }

  private Vector createFields(IData[] v)
  {
    if (v == null) return new Vector();
    
    Vector nv = new Vector(v.length);
    for (int i=0; i<v.length; i++)  
    {
      // Entries that NSField.create cannot turn into a field are skipped, so the result may be
      // shorter than the input. Each kept field is re-parented to this record.
      NSField fld = NSField.create(ns,v[i]);
      if (fld!=null)  
      {
        fld.setParent(this);
        nv.add(fld);
      }
    }
    return nv;
  }

  private Vector createFields(Vector v)
  {
    if (v == null) return new Vector();
    int vSize = v.size();
    Vector nv = new Vector(vSize);

    for (int i=0; i<vSize; i++)  
    {
      Object o = v.elementAt(i);
      NSField fld = null;
      if (o instanceof IData)
      {
        fld = NSField.create(ns,(IData)o);
      }
      if (fld!=null)  
      {
        fld.setParent(this);
        nv.add(fld);
      }
    }
    return nv;
  }
  
  public String[] getStringOptions()
  {
    return null;
  }


  public IData[] getValueOptions()
  {
    return (options instanceof IData[])
      ? ((IData[])options) : null;
  }


  //----------------------------------------------------------------------------
  // Applicable to composite fields: arrays and records
  //----------------------------------------------------------------------------

  public NSField[] getFieldNodes()
  {
    // Locks on the vector itself, so a null fields would throw on entry; the null check inside
    // cannot be reached with null.
    synchronized (fields) 
    {
      if (fields == null) return null;

      NSField fld[] = new NSField[fields.size()];
      fields.toArray(fld);
      return fld;
    }
  }

  /**
   * @return an array of the fields in this record.
   */

  public NSField[] getFields()
  {
    if (fields == null) return null;
    NSField fld[] = new NSField[fields.size()];
    fields.toArray(fld);
    return fld;
  }


  /**
   * @return the number of fields in a record
   */
  public int getFieldCount()
  {
    synchronized (fields) 
    {
      if (fields == null) return 0;
      return fields.size();
    }
  }  

 
  /**
   * @return The child field with the specified name.
   * @param name The name of the child field to retrieve. Null will be
   * returned if a child with the specified name does not exist.
   */
  public NSField getFieldByName(String name)
  {
    synchronized (fields) 
    {
      if (fields == null) return null;
      int iSize = fields.size();
      for (int i = 0; i < iSize; i++) 
      {
        NSField nsf = (NSField) fields.elementAt(i);
        String nm = nsf.getName(); 
        if (nm!=null && nm.equals(name)) return nsf;
      }
      return null;
    }
  }

  
  /**
   * Retrieve all fields with the specified name.
   *
   * @return The child fields with the specified name.
   * @param name The name of the child field to retrieve. Null will be
   * returned if no children exist with the specified name.
   */
  public NSField[] getFieldsByName(String name)
  {
    ArrayList v;

    synchronized (fields) 
    {
      // An empty record returns null, not an empty array, matching the no-match case.
      if (fields == null || fields.size() == 0) return null;

      v = new ArrayList(fields.size());
      int iSize = fields.size();
      for(int i = 0; i < iSize; i++) 
      {
        NSField nsf = (NSField) fields.elementAt(i);
        String nm = nsf.getName(); 
        if (nm!=null && nm.equals(name)) v.add(nsf);
      }
    }
    if(v.size() > 0) 
    {
      NSField[] fld = new NSField[v.size()];
      v.toArray(fld);
      return fld;
    }
    else
    {
      return null;
    }
  }


  /**
   * @return Whether or not the record specification is open to the 
   * addition of new fields at runtime. A value of true indicates
   * than no new fields can be added at runtime.
   */
  public boolean isClosed()
  {
    return closed;
  }

  public NSField getSelectedField()
  {
    return currentField;
  }

  public void setValueOptions(IData[] val)
  {
    this.options = val;
  }

  /**
   * Creates a field with a name, type and dimension and appends it to this record.
   *
   * @param name The name of the Field.
   * @param type The type of the Field.
   * @param dim The dimension of the Field.
   * @return The added Field.
   */
  public NSField addField(String name, int type, int dim)
  {
    return addField(name, type, dim, null);
  }

  public NSField addField(String name, int type, int dim, String nsname)
  {
    NSField field = createField(name, type, dim, nsname);
    return addField(field);
  }
 
  public NSField createField(String name, int type, int dim, String nsname)
  {
    return NSRecordUtil.createField(name, type, dim, getNamespace(), nsname);
  }


  /**
   * Appends the given field to this record. Returns the field passed in or null.
   */
  public NSField addField(NSField field)
  {
    // A null field is ignored and null is returned. Otherwise the field is always re-parented to
    // this record before it is appended, even if it is already present.
    if (field == null) return null;
    field.setParent(this);
    if(this.fields == null)
      this.fields = new Vector();
    this.fields.add(field);
    return field;
  }


  public NSField insertFieldAt(NSField field, int index)
  {
    if (field == null) return null;
    field.setParent(this);
    if(this.fields == null)
      this.fields = new Vector();
    // Throws ArrayIndexOutOfBoundsException when index is below 0 or greater than the size.
    this.fields.insertElementAt(field, index);
    return field;
  }


  /**
   * Removes the given field from this record.
   */
  public void removeField(NSField field)
  {
    if(fields == null)
    {
      return;
    }
    fields.remove(field);
  }

 
  /**
   * Removes all fields from this record.
   */
  public void removeAllFields()
  {
    if(fields == null)
    {
      return;
    }
    fields.clear();
  }

 
  /**
   * Allows for re-ordering of fields within a record.
   * @param field The field to be re-ordered.
   * @param index The offset by which the field is moved.
   */
  public void orderField(NSField field, int index)
  {
    synchronized (fields) 
    {
      if(fields == null) return;
      try
      {
        int idx = fields.indexOf(field);
        if(idx < 0) return;
        // index is a relative offset, not a position. For [A,B,C,D], orderField(B, 2) inserts at 3
        // giving [A,B,C,B,D], then removes index 1, giving [A,C,B,D]. Moving back, the insert
        // shifts the old entry to idx+1, which is the one removed.
        int newIdx = idx + index;
        if(newIdx > idx) 
        {
          fields.insertElementAt(field, newIdx);
          fields.removeElementAt(idx);
        }
        else if(newIdx < idx) 
        {
          fields.insertElementAt(field, newIdx);
          fields.removeElementAt(idx + 1);
        }
      }
      catch(Exception ee) {}
    }
  }
  
  /**
   * Set whether or not the record specification is open to the addition
   * of new fields at runtime. A value of true indicates that no new
   * fields can be added at runtime.
   */
  public void setClosed(boolean isClosed)
  {
    this.closed = isClosed;
  }

  /** element representing the selected field in the TreeView component */
  public void setSelectedField(NSField field)
  {
    this.currentField = field;
  }
  
  /** create an Field from a given sample value. */
  public static NSField createFromSample(Object value) 
  {
    return NSRecordUtil.createFromSample(null,value,null);
  }

  /** create an Field from a given sample value. */
  public static NSField createFromSample(Object o, String name) 
  {
    return NSRecordUtil.createFromSample(null,o,name);
  }

  /** create an Field from a given sample value. */
  public static NSField createFromSample(Namespace ns, Object o, String name) 
  {
    return NSRecordUtil.createFromSample(ns,o,name);
  }
  
  /** Allows for re-ordering of fields within a record. For a field already
      in the fields vector it changes the index specified within the fields vector
   */

  public void reorderField(  NSField field, int index )
  {
    synchronized (fields) 
    {
      if(fields == null) return;
      try
      {
        int idx = fields.indexOf(field);
        // index is an absolute target position and must be below the current size; an out-of-range
        // or unchanged position leaves the order as it is.
        if((idx > -1) && (idx != index) && (index < fields.size()))
        {
          fields.removeElementAt(idx);
          fields.insertElementAt(field, index);
        }
      }
      catch(Exception ee) {}
    }
  };

  //------------------------------------------------------------------------
  // find a field from /foo1/foo2/fooStar format
  //------------------------------------------------------------------------

  public NSField findFromPath(String path)
  {
    return NSRecordWmPathProcessor.get(this, path);
  }

  public void mergeRecord(NSRecord record)
  {
    NSRecordUtil.mergeRecord(record, this);
  }

  public void mergePath(String fieldPath, Namespace ns)
  {
    mergePath(this, fieldPath, ns);
  }

  public NSField getField(String name, int type, int dim)
  {
    synchronized (fields) 
    {
      if (fields == null) return null;
      int iSize = fields.size();
      for(int i = 0; i < iSize; i++) 
      {
        NSField field = (NSField)fields.elementAt(i);
        String nm = field.getName();
        if (nm!=null && nm.equals(name)) 
        {
          // Both the name and the exact type and dimension must match; a field with the same name
          // but a different shape is not returned.
          if(type == field.getType() && dim == field.getDimensions())
          {
            return field;
          }
        }
      }
      return null;
    }
  }

  public NSField getField(int index)
  {
    if(fields != null && index >= 0 && index < fields.size())
    {
      return (NSField)fields.elementAt(index);
    }

    return null;
  }

  public void removeField(int index)
  {
    if(fields == null)
    {
      return;
    }
    if(index >= 0 && index < fields.size())
    {
      fields.removeElementAt(index);
    }
  }

  public static void mergeField(NSRecord record, NSField field)
  {
    mergeField(record, field, record);
  }

  private static void mergeField(NSRecord record, NSField field,
    NSRecord possibleRecursiveRecord)
  {
    NSRecordUtil.mergeField(field, record, possibleRecursiveRecord);
  }

  public static void deletePath(NSRecord record, String path)
  {
    NSRecordWmPathProcessor.delete(record, path);
  }

  public static void mergePath(NSRecord record, String path, Namespace ns)
  {
    // The namespace argument is not passed on.
    NSRecordWmPathProcessor.create(record, path);
  }

  public static NSField findFromPath(NSRecord record, String path)
  {
    return NSRecordWmPathProcessor.get(record, path);
  }

  public NSField findFromPathName(String path)
  {
    return NSRecordWmPathProcessor.getByPathName(this, path);
  }

  //----------------------------------------------------------------------------
  // Object Overriden Methods
  //----------------------------------------------------------------------------

  public String toString()
  {
    return new StringBuffer()
      .append("{").append(super.toString()).append("}")
      .append(fields).toString();
  }

  public Object clone()
  {
    // Each clone gets its own field vector but shares the child field objects.
    NSRecord clone = (NSRecord)super.clone();

    // the vector and record references are cloned versions but
    // the actual fields are the same reference; clone the vector
    // so that adding and removing fields in the clone doesn't
    // affect states in the original.  If entire fields themselves
    // needs to be cloned we'll need a deep clone.
    if(fields != null)
      clone.fields = (Vector)fields.clone();
    if(eventDescription != null)
      clone.eventDescription = (EventDescription)eventDescription.clone();

    return clone;
  }

  public Object deepClone() {
    return deepClone(new List(), false);
  }

  public Object deepClone(boolean cloneContentType) {
    return deepClone(new List(), cloneContentType);
  }
  /** Clones this record and, recursively, all of its child fields.
      @param stack - passed on to the deep clones of child records.
      @param cloneContentType - whether non-record fields get a full clone instead of a fast clone.
      @return the cloned record
   **/
  protected NSRecord deepClone(/*in*/List stack, boolean cloneContentType)
  {
    NSRecord clone = (NSRecord)clone();
    int count = 0;
    count = getFieldCount();
    if(count == 0) {
      return clone;
    }

    // The copied vector shares the original's children, so it is emptied and refilled with copies.
    // addField re-parents each copy to the clone.
    clone.removeAllFields();
    NSField field;
    for(int i=0; i<count; i++)
    {
      field = getField(i);
      if (field instanceof NSRecord)
        field = ((NSRecord)field).deepClone(stack, cloneContentType);
      else if(cloneContentType) 
        field = (NSField)field.clone();
      else {
        // fastClone is used for leaf fields unless content types must be copied, in which case a
        // full clone is made.
        field = field.fastClone(); 
      }

      clone.addField(field);
    }

    return clone;
  }

  public boolean isIdenticalTo(NSRecord anotherRecord)
  {
    if(anotherRecord == null)
      return false;
    // Identity compares NSName references, not their values; two records with no name are never
    // identical.
    if(getNSName() == null || getNSName() != anotherRecord.getNSName())
      return false;
    return true;
  }

  public void setSchemaTypeName(QName schemaTypeName) {
    this.schemaTypeName = schemaTypeName;
  }

  public QName getSchemaTypeName() {
    return schemaTypeName;
  }

  //-----------------------------------------------------------------------------------
  public static final String SEARCH_DELIMITER = "/";
  public NSField[] findAll(String test, boolean isCase, boolean isWholeWord,
                           boolean includeStart) {
    ArrayList nodes = new ArrayList();
    NSField found = null;
    found = find(test, null, isCase, isWholeWord, includeStart);
    // Each search resumes after the previous hit, so the result lists the hits in walk order.
    while(found != null) {
      nodes.add(found);
      found = find(test, found, isCase, isWholeWord, includeStart);
    }

    if(nodes.size() == 0) {
      return null;
    }
    NSField[] nodeList = new NSField[nodes.size()];
    return (NSField[])nodes.toArray(nodeList);
  }

  public NSField find(String test, NSField start, boolean isCase, boolean isWholeWord,
                      boolean includeStart) {
    if(test == null) {
      return null;
    }
    if(!isCase) {
      test = test.toUpperCase();
    }

    // A query such as "a/b/c" searches for "c" and then checks that the enclosing records are
    // named "b" and "a", innermost first. The query is upper-cased first when the search ignores
    // case.
    String[] tokens = getTokens(test);
    if(tokens.length == 0) {
      return null;
    }
    test = tokens[tokens.length -1];

    if(start == null) {
      start = this;
    }
    if(includeStart) {
      if(test(start.getName(), test, isCase, isWholeWord)) {
        if(tokens.length == 1) {
          return start;
        } else if(checkPath(start, tokens, isCase, isWholeWord)) {
          return start;
        }
      }
    }
    NSField fndField = null;
    // For a path query, a name match whose ancestors do not fit the path is skipped and the search
    // goes on from it. If the walk runs out, null is returned.
    while(true) {
      fndField = find(test, start, isCase, isWholeWord);
      if(fndField == null) {
        break;
      } else if(tokens.length == 1) {
        return fndField;
      } else {
        start = fndField;
        if(checkPath(fndField, tokens, isCase, isWholeWord)) {
          break;
        }
      }
    }

    return fndField;

  }

  boolean checkPath(NSField fndField, String[] tokens, boolean isCase, boolean isWholeWord) {
    NSRecord rec;
    String testName;
    // Climbs one parent per path token, from the last token back to the first.
    for(int i = tokens.length-2; i >= 0; i--) {
      rec = fndField.getParentRecord();
      if(rec == null) {
        return false;
      }
      testName = rec.getName();
      // An unnamed record directly under a record reference is tested by the reference's name
      // instead.
      if(testName == null && rec.getParentRecord() instanceof NSRecordRef) {
        testName = rec.getParentRecord().getName();
      }
      if(!test(testName, tokens[i], isCase, isWholeWord)) {
        return false;
      }
      fndField = rec;
    }
    return true;
  }

  String[] getTokens(String str) {
    // A lone "/" is kept as one token, because StringTokenizer would yield no tokens and the
    // caller would then read index -1.
    if(str.equals(SEARCH_DELIMITER)) {
      String[] tokens = {str};
      return tokens;
    }

    StringTokenizer tknzr = new StringTokenizer(str, SEARCH_DELIMITER);
    String[] tokens = new String[tknzr.countTokens()];
    int i = 0;
    while(tknzr.hasMoreTokens()) {
      tokens[i] = tknzr.nextToken();
      i++;
    }
    return tokens;

  }

  /**
   * A tracking table is built only for recursive records; for the others the walk has no guard
   * against revisiting a target, and none is needed.
   */
  NSField find(String test, NSField start, boolean isCase, boolean isWholeWord) {
    Hashtable recurs = null;
    if(isRecursive()) {
      recurs = new Hashtable();
    }
    String compare;
    // Depth-first, pre-order walk that starts after the given field and returns the first field
    // whose name matches.
    while(true) {
      start = getNextField(start, recurs);
      if(start == null) {
        return null;
      }
      compare = start.getName();
      if(test(compare, test, isCase, isWholeWord)) {
        return start;
      }
    }
  }


  NSField getNextField(NSField current, Hashtable recurs) {
    // A reference whose target is already open on the current branch is not entered again; the
    // walk skips to its next sibling, which keeps a self-referencing structure from looping
    // forever.
    if(current instanceof NSRecordRef && recurs != null) {
      String refName = ((NSRecordRef)current).getTargetName().getFullName();
      if(recurs.containsKey(refName)) {
        return getNextRecurs(current, recurs);
      }
      // The target is marked as open on entry, and getNextRecurs removes the mark when the walk
      // climbs back out through the reference.
      recurs.put(refName, current.getPath());
    }
    NSField next;
    if(current instanceof NSRecord) {
      NSRecord currentRec = (NSRecord)current;
      next = currentRec.getField(0);
      if(next != null) {
        return next;
      }
    }

    return getNextRecurs(current, recurs);
  }


  NSField getNextRecurs(NSField current, Hashtable recurs) {
    NSRecord parent = current.getParentRecord();
    if(parent == null) {
      return null;
    }
    // A record reference is left without visiting its siblings here; the walk climbs to its parent
    // and, when recursion is tracked, clears the open mark so the target may be entered again on
    // another branch.
    if(parent instanceof NSRecordRef) {
      if(recurs != null) {
        String refName = ((NSRecordRef)parent).getTargetName().getFullName();
        recurs.remove(refName);
      }
      return getNextRecurs(parent, recurs);
    }
    // indexOfField returns -1 for a field that is not a child, so count becomes 0 and the walk
    // would restart at the first sibling; getField returns null past the end, which ends this
    // level.
    int count = parent.indexOfField(current) + 1;
    NSField next = parent.getField(count);
    if(next != null) {
      return next;
    } else {
      return getNextRecurs(parent, recurs);
    }
  }


  /**
   * Only the field name is upper-cased here; the caller must already have upper-cased the query
   * for a case-insensitive match. Without whole-word matching any substring matches, so "ID"
   * matches "orderID".
   */
  boolean test(String compare, String test, boolean isCase, boolean isWholeWord) {
    if(compare == null) {
      return false;
    }
    if(!isCase) {
      compare = compare.toUpperCase();
    }
    if(!isWholeWord) {
      if(compare.indexOf(test) >= 0) {
        return true;
      }
      return false;
    }
    if(test.equals(compare)) {
      return true;
    }
    return false;
  }

  public int indexOfField(NSField field) {
    return fields.indexOf(field);
  }


  public boolean isRecursive() {
    // The parent link is cut for the walk so the traversal cannot climb above this record, and it
    // is restored on both return paths before the method exits.
    NSRecord parentRef = parent;
    parent = null;
    Hashtable hs = new Hashtable();
    NSName thisName = getNSName();
    if(thisName != null) {
      hs.put(thisName.getFullName(), getPath());
    }
    NSRecordRef next;
    NSField start = this;
    // Walks every record reference below this record in document order, mapping each target's full
    // name to the path where it was first met.
    while(true) {
      next = getNextRecordRef(start);
      if (next == null) {
        parent = parentRef;
        return false;
      }
      String nextTarget = next.getTargetName().getFullName();
      if(hs.containsKey(nextTarget)){
        String path1 = (String)hs.get(nextTarget);
        // A repeated target counts as recursion only when the new reference sits under the path
        // where that target was first seen; a target reached again from a sibling branch is not a
        // cycle.
        if(next.getPath() != null && next.getPath().startsWith(path1)) {
          parent = parentRef;
          return true;
        }
      }

      hs.put(nextTarget, next.getPath());
      start = next;
    }
  }


  /**
   * Returns the first record reference at or below current in walk order, and if none is found
   * there, continues after current.
   */
  NSRecordRef getNextRecordRef(NSField current) {
    if(current instanceof NSRecord) {
      NSRecord currentRec = (NSRecord)current;
      NSField next = currentRec.getField(0);
      if(next == null) {
        return getNextRecordRefRecurs(currentRec);
      }
      else {
        if(next instanceof NSRecordRef) {
          return (NSRecordRef)next;
        }
        return getNextRecordRef(next);
      }
    }
    if(current == null) {
      return null;
    }

    return getNextRecordRefRecurs(current);
  }


  NSRecordRef getNextRecordRefRecurs(NSField current) {
    NSRecord parent = current.getParentRecord();
    if(parent == null) {
      return null;
    }
    if(parent instanceof NSRecordRef) {
      return getNextRecordRefRecurs(parent);
    }
    int count = parent.indexOfField(current) + 1;
    NSField next = parent.getField(count);
    while(next != null) {
      if(next instanceof NSRecordRef) {
        return (NSRecordRef) next;
      }
      // A nested plain record is searched from its first child, and that search goes on past the
      // record if nothing is found inside it.
      if(next instanceof NSRecord) {
        return getNextRecordRef(next);
      }

      count++;
      next = parent.getField(count);
    }
    return getNextRecordRefRecurs(parent);
  }

  public boolean isPublishable() {
    return (eventDescription != null);
  }

  public EventDescription getEventDescription() {
    return eventDescription;
  }

  public void setExpanded(boolean expand) {
    this.expand = expand;
  }

  public boolean isExpanded() {
    return expand;
  }

  /**
   * Only records with an event description are registered. The method reports true either way.
   */
  public boolean register() {
    if(isPublishable()) {
      EventTypeRegistry.current().register(this);
    }
    return true;
  }

  public boolean unregister() {
    if(isPublishable()) {
      EventTypeRegistry.current().unregister(this);
    }
    return true;
  }



} // NSRecord
