package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Locale;

/**
 * Proxy for a datatype named by _targetName. It resolves lazily through the namespace and falls
 * back to a string datatype.
 */
public class NSDatatypeRef extends NSDatatype 
{
  NSName _targetName;
  NSDatatype _realDatatype;
  String _ncName;
  
  /**
   * Reference to user defined Datatype
   */
  public NSDatatypeRef(Namespace ns, NSDatatype dt, String ncName, NSName targetName) {
    // Passes a null Datatype, so inherited methods that use _datatype directly throw. The
    // overrides here go through getNSDatatype instead.
    super(ns, null, null, null);
    _realDatatype = dt;
    _ncName = ncName;
    _targetName = targetName;
    _internalType = NSDatatype.DATATYPE_REFERENCE;
  }
  
  public NSDatatypeRef(Namespace ns, IData values) {
    super (ns, values);
  }

  public String getSourceName()
  {
    return getNSDatatype().getSourceName();
  }

  public IData getFacets() 
  { 
    return getNSDatatype().getFacets(); 
  }

  /**
   * Facets of a reference are read-only; both setters discard their input.
   */
  public void setFacets(IData facets) throws NSException {
  }

  public void setFacets(IData facets, Locale locale) throws NSException {
  }

  public NSRecord getFacetsMetadata()
  {
    return getNSDatatype().getFacetsMetadata();
  }
    
//=======================================================================
// Class Methods
//=======================================================================

/**
 * Returns the name of this datatype
 */

  public String getTypeName()
  {
    return getNSDatatype().getTypeName();
  }

/**
 * Validates the input data.
 */

  public boolean validate(String data, Object context) {
    return getNSDatatype().validate(data,context);
  }

/**
 * Factory method for creating a NSDatatypeRef from a
 * an IData struct.
 * @param val contains parameters for new NSDatatypeRef object.
 */
  public static NSDatatypeRef createNSDatatypeRef(Namespace ns, IData val) 
    throws NSException  {
    return new NSDatatypeRef(ns,val);
  }

/**
 * Factory method for creating a NSDatatypeRef from a
 * a Values struct.
 * @param val contains parameters for new NSDatatypeRef object.
 */
  public static NSDatatypeRef createNSDatatypeRef(Namespace ns, Values val) 
    throws NSException  {
    // Values is an IData here, so this calls the IData constructor.
    return new NSDatatypeRef(ns,val);
  }

//=======================================================================
// Methods for serializing and deserializing to a data set
//=======================================================================

  public static final String KEY_NSDT_REFERENCE = "datatypeRef";

  public Values getValues()
  {
    // Stores the NSName object itself, not its string form. setValues reads it back with
    // getString.
    Object [] [] o = {{KEY_NSDT_REFERENCE,  _targetName}};
    return super.getValues().copyFrom(new Values(o));
  }

  public void setValues(Values val)
  {
    super.setValues(val);
    _targetName = NSName.create(val.getString(KEY_NSDT_REFERENCE));
  }

  public IData getAsData() {
    IData val = super.getAsData();
    IDataCursor ic = val.getCursor();
    ic.insertAfter(KEY_NSDT_REFERENCE, _targetName);
    ic.destroy();
    return val;
  }

  public void setFromData(IData val) {
    super.setFromData(val);

    IDataCursor ic = val.getCursor();
    _targetName = NSName.create(IDataUtil.getString(ic,KEY_NSDT_REFERENCE));
    ic.destroy();
  }

//=======================================================================
// Public method to get real Datatype. Lazy resolution is performed 
// here as well.
//=======================================================================

  public NSDatatype getNSDatatype()
  {
    if (_realDatatype == null)
    {
      // The cast throws ClassCastException if the target node exists but is not an NSDatatype.
      _realDatatype = (NSDatatype) getNamespace().getNode(_targetName);
      if (_realDatatype == null)
      {
        // fall back to a plain string datatype
        try
        {
          // The fallback is cached like a real target. If creating it fails, the field stays null
          // and lookup is retried on the next call.
          _realDatatype = NSDatatype.create("string", getNamespace());
        }
        catch (NSException ns)
        {
        }
      }
    }
    return _realDatatype; 
  }

  public boolean isProxy()
  {
    return true;
  }

  public boolean targetExists()
  {
    // Also true when only the string fallback was found, so it does not prove that _targetName
    // exists.
    return (getNSDatatype() != null);
  }

  //=======================================================================
  // Methods delegated to the referenced datatype
  //=======================================================================
  public QName getQName() { return getNSDatatype().getQName(); }
}
