package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.IntEnum;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Locale;

/**
 * Namespace node wrapping a <code>Datatype</code>. Most calls are delegated
 * to the wrapped datatype.
 */

public class NSDatatype extends NSNode implements SimpleType, W3CKeys 
{
  public static final String             TYPE_KEY = "datatype";
  public static final NSType             TYPE     = NSType.create(TYPE_KEY);

  // internalType
  static final int DATATYPE_INSTANCE = 1;
  static final int DATATYPE_REFERENCE = 2;
  static final int DATATYPE_LIST = 3;
  static final int DATATYPE_UNION = 4;
  static final int DATATYPE_UNKNOWN = 10;
    
  /**
   * The default code 0 matches none of the listed constants. getString calls pass "unknown" as an
   * explicit fallback.
   */
  static final IntEnum internalTypeEnum = new IntEnum(0);
  static
  {
    internalTypeEnum.addInt("instance",DATATYPE_INSTANCE);
    internalTypeEnum.addInt("reference",DATATYPE_REFERENCE);
    internalTypeEnum.addInt("list",DATATYPE_LIST);
    internalTypeEnum.addInt("union",DATATYPE_UNION);
    internalTypeEnum.addInt("unknown",DATATYPE_UNKNOWN);
  }

  Datatype _datatype;
  int      _internalType;
  Schema   _owner;

  public static final String KEY_NSDT_INTERNALTYPE = "internalType";
  public static final String KEY_NSDT_CONTENTTYPE = "contentType";

  //=======================================================================
  // Constructors
  //=======================================================================

  NSDatatype (Namespace ns, NSPackage pkg, NSName name, Datatype dt) {
    super (ns, pkg, name, TYPE);
    _datatype = dt;
    // Only this constructor sets the kind to instance directly; the data-based ones take it from
    // the data.
    _internalType = DATATYPE_INSTANCE;
  }
  NSDatatype (Namespace ns, IData val) {
    super (ns, val);     
  }
  NSDatatype (Namespace ns, Values val) {
    super (ns, val);     
  }
  
//=======================================================================
// Access to extended facet information
//=======================================================================

  public int getType() {
    // Always 1, matching the contentType value written by getValues and getAsData.
    return 1;
  }
  
  public String getSourceName() {
    return _datatype.getSourceName();
  }

  public String getName() {
    return _datatype.getName();
  }

  public void setName(String ncName) {
    _datatype.setName(ncName);
  }

/** 
 * Returns <code>IData</code> representation of the facets associated with
 * this datatype. Facets are returned as Strings. Access to other facet
 * information can be obtained using <code>getFacetsMetadata()</code>.
 */

  public IData getFacets() {
    return _datatype.getFacets();
  }
  
/**
 * Sets the facets. An <code>NSException</code> is thrown if the input IData is
 * invalid.
 */
  public void setFacets(IData facets) throws NSException {
    setFacets(facets, Locale.getDefault());
  }

  /**
   * The locale is ignored; the facets go straight to the datatype.
   */
  public void setFacets(IData facets, Locale locale) throws NSException {
    _datatype.setFacets(facets);
  }

  public Constraint[] getConstraints() {
    // Constraints are not supported; the setters below discard their input.
    return null;
  }

  public void setConstraints(Constraint[] constraints) {
  }

  public void setConstraints(Constraint[] cArray, Locale locale) throws NSException {
  }

  public String getVersion() {
    return _datatype.getVersion();
  }
  
  public IData getFixedFacets() {
    return _datatype.getFixedFacets();
  }

/**
 * Sets the fixed facets. An <code>NSException</code> is thrown if the input
 * IData is invalid.
 */
  public void setFixedFacets(IData facets) throws NSException {
    _datatype.setFixedFacets(facets);
  }


/** 
 * Returns an <code>NSRecord</code> representing the facet information.
 */

  public NSRecord getFacetsMetadata() {
    return _datatype.getFacetsMetadata();
  }

//=======================================================================
// Class Methods
//=======================================================================

/**
 * Returns the names of all possible datatypes.
 * @return the names of all datatypes.
 */

  public static String[] getAllTypeNames()
  {
    return Datatype.getAllTypeNames();
  }

/**
 * Returns the name of this datatype
 */

  public String getTypeName()
  {
    return _datatype.getTypeName();
  }

/**
 * Validates the input data.
 */

  public boolean validate(String data, Object context) {
    return _datatype.validate(data, context);
  }

//=======================================================================
// Factory Methods
//=======================================================================

/**
 * Static Factory method to create a datatype.
 *
 * @param type The name of a datatype.
 *
 * @return an NSDatatype object, or <tt>null</tt> if no datatype was
 * created for the type.
 */

  public static NSDatatype create(String type, Namespace ns) throws NSException  {
    return create(type, ns, null, null);
  }

  public static NSDatatype create(String type, Namespace ns, NSPackage pkg,
                                    NSName nsName) throws NSException  {
    NSDatatype ret = null;
    
    // Returns null rather than throwing when Datatype.create yields no datatype for the name.
    Datatype dt = Datatype.create(type);
    if (dt != null)
      ret = new NSDatatype(ns, pkg, nsName, dt);
    return ret;
  }

  public static NSDatatype create(Namespace ns, IData val) 
    throws NSException  {
    int internalType;
    IDataCursor ic = val.getCursor();
    String t = IDataUtil.getString(ic,KEY_NSDT_INTERNALTYPE);
    // A missing or unknown internalType is treated as instance. List, union and unknown produce
    // null.
    internalType = internalTypeEnum.getInt(t,DATATYPE_INSTANCE);
    ic.destroy();
    
    switch (internalType)
    {
    case DATATYPE_INSTANCE:
      return new NSDatatype(ns,val);
    case DATATYPE_REFERENCE:
      return new NSDatatypeRef(ns,val);
    default:
      return null;
    }
  }

/**
 * Factory method for creating a NSDatatype from a
 * a Values struct.
 * @param val contains parameters for new NSDatatype object.
 * @return the new datatype, or <tt>null</tt> if the internal type is not
 * supported.
 */
  public static NSDatatype create(Namespace ns, Values val) 
    throws NSException  {
    int internalType;
    // Values is passed where IData is expected elsewhere, so it is read through the same cursor
    // API.
    IDataCursor ic = val.getCursor();
    String t = IDataUtil.getString(ic,KEY_NSDT_INTERNALTYPE);
    internalType = internalTypeEnum.getInt(t,DATATYPE_INSTANCE);
    ic.destroy();
    
    switch (internalType)
    {
    case DATATYPE_INSTANCE:
      return new NSDatatype(ns,val);
    case DATATYPE_REFERENCE:
      return new NSDatatypeRef(ns,val);
    default:
      return null;
    }
  }

//=======================================================================
// Methods for serializing and deserializing to a data set
//=======================================================================

  public Values getValues()
  {
    // The datatype's values are stored both nested under "datatype" and, below, copied flat into
    // the top level. Older flat data and nested data are both readable.
    Object [] [] o = {
                       {KEY_NSDT_CONTENTTYPE, Integer.toString(1)},
                       {KEY_NSDT_INTERNALTYPE,  internalTypeEnum.getString(_internalType,"unknown")},
                       {"datatype",  _datatype!=null?_datatype.getValues():null}
    };
    Values values = new Values(o);

    if ( _datatype != null )
    {
      //unwrap the Datatype Values into proper place in NSDatatype values
      values.copyFrom(_datatype.getValues());
    }
    return super.getValues().copyFrom(values);
  }

  public void setValues(Values val)
  {
    super.setValues(val);

    _internalType = internalTypeEnum.getInt(val.getString(KEY_NSDT_INTERNALTYPE),
                                              DATATYPE_INSTANCE);
        
    // Prefers the nested "datatype" entry and otherwise reads the datatype fields from the top
    // level.
    Values in = val.getValues("datatype");
    if ( in == null )
    {
      in = val;
    }
    try
    {
      _datatype = Datatype.create(in);
    }
    catch (NSException ns)
    {
      // On failure _datatype is left null, and every delegating method then throws
      // NullPointerException.
      _datatype = null;
    }
  }

  public IData getAsData() {
    // Starts from the superclass Values, which is used here as an IData.
    IData val = super.getValues();
    IDataCursor ic = val.getCursor();
    ic.insertAfter(KEY_NSDT_CONTENTTYPE, Integer.toString(1));
    ic.insertAfter(KEY_NSDT_INTERNALTYPE,  internalTypeEnum.getString(_internalType,"unknown"));
    if ( _datatype != null )
    {
      IDataUtil.put(ic,"datatype",_datatype.getAsData());
    }
    ic.destroy();
    return val;
  }

/**
 * Sets this datatype from the input data set. 
 *
 * @param val data set containing attributes of this datatype.
 */

  public void setFromData(IData val) {
    super.setFromData(val);

    IDataCursor ic = val.getCursor();
    _internalType = internalTypeEnum.getInt(IDataUtil.getString(ic,KEY_NSDT_INTERNALTYPE),
                                                DATATYPE_INSTANCE);
        
    // Same nested-or-flat lookup as setValues.
    IData in = (IData)IDataUtil.get(ic,"datatype");
    if ( in == null )
    {
      in = val;
    }
    try
    {
      _datatype = Datatype.create(in);
    }
    catch (NSException ns)
    {
      _datatype = null;
    }
    ic.destroy();
  }

//=======================================================================
// SimpleType methods
//=======================================================================

  /**
   * Set the NSDatatype owner;
   * 
   * @param owner Schema
   */
  public void setOwner(Schema owner)
  {
    // Stored, but getOwner below always returns null.
    _owner = owner;
  }

  /**
   * Does nothing.
   * 
   * @param isAbstract ignored
   */
  public void setAbstract(boolean isAbstract)
  {
  }

  /**
   * An NSDatatype is never abstract.
   */
  public boolean isAbstract()
  {
    return false;
  }

  /**
   * Does nothing.
   * 
   * @param set ignored
   */
  public void setTypeHeirarchy(HashSet set)
  {
  }

  public void setNamespace(Namespace ns)
  {
  }

  /*
   * is proxy NO for NSDatatype.
   */
  public boolean isProxy()
  {
    return false;
  }

  public boolean targetExists()
  {
    return true;
  }

  public HashSet getTypeHeirarchy()
  {
    return null;
  }

  public com.wm.lang.schema.Schema getOwner()
  {
    return null;
  }

  public boolean isValidlyDerivedFrom(QName qname2)
  {
    return false;
  }

  /**
   * This four-argument form always reports invalid; the two-argument validate delegates.
   */
  public boolean validate(String data, Object node, Object context, String baseLocationPath)
  {
    return false;
  }

  //=======================================================================
  // Methods delegated to _datatype
  //=======================================================================

  public QName getQName() { return _datatype.getQName(); }
  public QName[] getPrimitiveQNames() { return _datatype.getPrimitiveQNames(); }
  public int getPrimitiveType() { return _datatype.getPrimitiveType(); }
  public NSName getTargetOwnerName() { return _datatype.getTargetOwnerName(); }

  public void setTargetOwnerName(NSName name) { _datatype.setTargetOwnerName(name); }
  public boolean isUnionType() { return _datatype.isUnionType(); }
  public boolean isListType() { return _datatype.isListType(); }
  public void setExpanded(boolean isExpanded) { 
    _datatype.setExpanded(isExpanded); 
  }
  public boolean isExpanded() { return _datatype.isExpanded(); }
  /**
   * No deep copy is made; callers always get null.
   */
  public Object deepClone() { return null; }
}
