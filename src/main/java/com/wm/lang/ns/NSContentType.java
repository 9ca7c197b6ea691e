package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.util.Values;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Base class for all content types. The class provides the outline for content
 * type objects. It also provides the general interface for all content types.
 */

public abstract class NSContentType extends NSNode 
{
  public static final String             TYPE_KEY = "contenttype";
  public static final NSType             TYPE     = NSType.create(TYPE_KEY);

  // _typeNames and _classNames are parallel arrays: same index, same type
  private static String[] _typeNames = { 
                                        "string",
                                        "integer",
                                        "decimal",
                                        "real"                                     
                                    };

  /**
   * Must stay index-aligned with _typeNames. _typeIndex selects entries in both arrays, and that
   * index is what maps a stored ct_class back to a type.
   */
  private static String[] _classNames = { 
                                         "com.wm.lang.schema.datatype.WmString",
                                         "com.wm.lang.schema.datatype.WmInteger",
                                         "com.wm.lang.schema.datatype.WmDecimal",
                                         "com.wm.lang.schema.datatype.WmReal"
                                  };

  /**
   * Defaults to 0, which is "string", until a factory method sets it.
   */
  private int			 _typeIndex;

  //=======================================================================
  // Constructors
  //=======================================================================

  public NSContentType (Namespace ns, NSPackage pkg, NSName name) {
    super (ns, pkg, name, TYPE);
  }
  public NSContentType (Namespace ns, IData val) {
    super (ns, val);
  }

  //=======================================================================
  // Access to extended facet information
  //=======================================================================

/** 
 * Returns <code>IData</code> representation of the facets associated with
 * this content type. Facets are returned as Strings. Access to other facet
 * information can be obtained using <code>getFacetsMetadata()</code>.
 */

  abstract public IData getFacets();

/**
 * Sets the facets. An <code>NSException</code> is thrown if the input IData is
 * invalid.
 */
  abstract public void setFacets(IData facets) throws NSException;

/** 
 * Returns an <code>NSRecord</code> representing the facet information.
 */

  abstract public NSRecord getFacetsMetadata();

//=======================================================================
// Class Methods
//=======================================================================

/**
 * Returns the names of all possible content types.
 * @return the names of all content types.
 */

  public static String[] getAllTypeNames()
  {
    // Returns the array itself, not a copy.
    return _typeNames;
  }

/**
 * Returns the name of this content type
 */

  public String getTypeName()
  {
    return _typeNames[_typeIndex];
  }

/**
 * Validates the input data.
 */

  abstract public boolean validate(String data, Object context);

//=======================================================================
// Factory Methods
//=======================================================================

/**
 * Static Factory method to create a content type. Throws an exception if the 
 * specified type is invalid.
 *
 * @param type The name of a valid content type.
 *
 * @return an NSContentType object.
 */

  public static NSContentType create(String type, Namespace ns) throws NSException  {
    return create(type, ns, null, null);
  }

  public static NSContentType create(String type, Namespace ns, NSPackage pkg,
                                    NSName name) throws NSException  {
    NSContentType ret = null;
    Class []  conParmTypes = new Class[3];
    Object [] conParms = new Object[3];
    int       size = _typeNames.length;
    int       index;
    
    // Linear match on the type name. A null type throws NullPointerException. If the loop finishes
    // without a match, index equals size.
    for (index = 0; index < size; index++)
      if (type.equals(_typeNames[index]))
        break;
    
    if (index == size)
      throw new NSException (
            NSExceptionBundle.class,
            NSExceptionBundle.UNKNOWN_CONTENT_TYPE,
            "",type);

    try
    {
      // Needs a public constructor taking (Namespace, NSPackage, NSName). Every reflective failure
      // is rethrown as NSException carrying only the original exception's text.
      Class            clazz = Class.forName(_classNames[index]);
      
      conParmTypes[0] = Class.forName("com.wm.lang.ns.Namespace");
      conParmTypes[1] = Class.forName("com.wm.lang.ns.NSPackage");
      conParmTypes[2] = Class.forName("com.wm.lang.ns.NSName");
      
      Constructor constr = clazz.getConstructor(conParmTypes);
      conParms[0] = ns;
      conParms[1] = pkg;
      conParms[2] = name;
      ret = (NSContentType) constr.newInstance(conParms);
    }
    catch (ClassNotFoundException e)
    {
      throw new NSException(e.toString());
    }
    catch (NoSuchMethodException e)
    {
      throw new NSException(e.toString());
    }
    catch (SecurityException e)
    {
      throw new NSException(e.toString());
    }
    catch (IllegalAccessException e)
    {
      throw new NSException(e.toString());
    }
    catch (InvocationTargetException e)
    {
      throw new NSException(e.toString());
    }
    catch (InstantiationException e)
    {
      throw new NSException(e.toString());
    } 

    // Set after construction, so the subclass constructor still sees index 0.
    ret._typeIndex = index;
    
    return ret;
  }

  public static NSContentType create(Namespace ns, Values val) throws NSException  {
    return create(ns, (IData)val);
  }

/**
 * Static factory method to create an NSContentType from a data set. 
 *
 * @param ns the namespace where the new NSContentType is to be added
 * as a node.
 *
 * @param val a data set containing the attributes of the new NSContentType.
 *
 * @return an NSContentType object of the class named by the key
 * <code>ct_class</code>. If there is no key called <code>ct_class</code>,
 * then <tt>null</tt> is returned.
 *
 * @exception NSException Thrown if the class named by <code>ct_class</code>
 * is unknown or could not be instantiated.
 *
 */

  public static NSContentType create(Namespace ns, IData val) 
    throws NSException  {
    NSContentType ret = null;
    Class []      conParmTypes = new Class[2];
    Object []     conParms = new Object[2];
    // The cursor is released right after the one read; only the class name is needed from it.
    IDataCursor   ic = val.getCursor();
    String        clazzName = IDataUtil.getString(ic, KEY_NSCT_CLASS);
    int           index;
    
    ic.destroy();
    
    // A missing ct_class gives null rather than an error.
    if (clazzName == null)
      return null;
    
    // Only class names listed in _classNames are accepted, even if some other class would load.
    for (index = 0; index < _classNames.length; index++)
      if (clazzName.equals(_classNames[index]))
        break;
    
    if (index == _classNames.length)
      throw new NSException (
            NSExceptionBundle.class,
            NSExceptionBundle.UNKNOWN_CONTENT_CLASS,
            "",clazzName);

    try
    {
      // Here the constructor must take (Namespace, IData), and it receives the whole data set.
      Class clazz = Class.forName(clazzName);
      
      conParmTypes[0] = Class.forName("com.wm.lang.ns.Namespace");
      conParmTypes[1] = Class.forName("com.wm.data.IData");
      Constructor constr = clazz.getConstructor(conParmTypes);
      conParms[0] = ns;
      conParms[1] = val;
      ret = (NSContentType) constr.newInstance(conParms);
    }
    catch (ClassNotFoundException e)
    {
      throw new NSException(e.toString());
    }
    catch (NoSuchMethodException e)
    {
      throw new NSException(e.toString());
    }
    catch (SecurityException e)
    {
      throw new NSException(e.toString());
    }
    catch (IllegalAccessException e)
    {
      throw new NSException(e.toString());
    }
    catch (InvocationTargetException e)
    {
      throw new NSException(e.toString());
    }
    catch (InstantiationException e)
    {
      throw new NSException(e.toString());
    }
    
    // The index comes from the ct_class match, so getTypeName agrees with the stored class.
    ret._typeIndex = index;
    
    return ret;
  }

//=======================================================================
// Methods for serializing and deserializing to a data set
//=======================================================================

  public Values getValues()
  {
    // Adds ct_class so that create(Namespace, IData) can pick the same class again.
    Object [] [] o = {{KEY_NSCT_CLASS,  _classNames[_typeIndex]}};
    
    return super.getValues().copyFrom(new Values(o));
  }

  /**
   * ct_class is not read back here; _typeIndex is set only by the factory methods.
   */
  public void setValues(Values val)
  {
    super.setValues(val);
  }

  public IData getAsData() {
    IData    val = super.getAsData();
    IDataCursor ic  = val.getCursor();

    // Writes the same ct_class entry that getValues adds.
    ic.insertAfter(KEY_NSCT_CLASS, _classNames[_typeIndex]);
    ic.destroy();
    return val;
  }

/**
 * Sets this content type from the input data set. 
 *
 * @param val data set containing attributes of this content type.
 */

  public void setFromData(IData val) {
    super.setFromData(val);
  }

//=======================================================================
// Keys
//=======================================================================

  public static final String KEY_NSCT_CLASS = "ct_class";
}
