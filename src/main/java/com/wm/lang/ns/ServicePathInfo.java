package com.wm.lang.ns;

import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.util.StringParser;

import java.util.Vector;

/**
 * ServicePathInfo builds and parses versioned paths that locate a service
 * signature or other facility of a service.
 */
public class ServicePathInfo {

  /**
   * This type registers a service signature.
   */
  public static final String TYPE_SIGNATURE
                                   = "signature";

  /**
   * This type registers a path for a particular invoke operation in a service.
   */
  public static final String TYPE_INVOKE
                                = "invoke";

  /**
   * This type marks the sub path part of a path item.
   */
  public static final String TYPE_SUB_PATH
                                   = "subPath";

  /**
   * A registration index identifying no index by default. Used for unindexed path.
   */
  public static final int INDEX_NONE = -1;

  /**
   * Indicates that the path applies to an attribute.
   */
  public static final int INDEX_ATTRIBUTE = -2;

  /** Designates the input portion of a signature. */
  public static final int INDEX_SIGNATURE_IN  = 1;

  /** Designates the output portion of a signature. */
  public static final int INDEX_SIGNATURE_OUT = 2;

  /** A version tag used as part of the path information. */
  private static final String VERSION_TAG    = "Service Path";

  /** A version number used as part of the path information. */
  private static final String VERSION_NUMBER = "1.0";

  /** Path item separator */
  public static final String SEPARATOR_PATH = "/";

  /** Separator used to delimit parts of a path item */
  public static final String SEPARATOR_TYPE = ";";

  /** Sub path separator */
  public static final String SUB_PATH_SEP = "\"";

  private static ServicePathInfo _instance;

  protected ServicePathInfo()
  {
  }

  /**
   * Returns the current instance of the ServicePathInfo registry
   * @return The single instance of ServicePathInfo in this JVM
   */
  public static ServicePathInfo current()
  {
    // Lazy creation is unsynchronized, so concurrent first calls may each build their own
    // instance.
    if (_instance == null)
      _instance = new ServicePathInfo();
    return _instance;
  }

  /**
   * Returns the version tag used in path information.
   * @return The version tag
   */
  protected String getVersionTag()
  {
    return VERSION_TAG;
  }

  /**
   * Returns the version number used in path information.
   * @return The version number
   */
  protected String getVersionNumber()
  {
    return VERSION_NUMBER;
  }

  /**
   * Creates a version tag to be included in path information.
   * @return The version tag for path information.
   */
  protected String createVersion()
  {
    // Gives "/Service Path;1.0"; subclasses change the tag or number by overriding the two
    // getters, not this method.
    return SEPARATOR_PATH + getVersionTag() + SEPARATOR_TYPE + getVersionNumber();
  }

  /**
   * Validates a version tag that is in a particular path information.
   * @param versionPath A version tag with the format specified
   *        by the current version tag and number.
   * @return True if valid format; otherwise, return false
   */
  protected boolean validateVersion(String versionPath)
  {
    // Splits on ";" while honouring quotes; anything after the number is ignored, so "Service
    // Path;1.0;x" still validates.
    StringParser dt = new StringParser(versionPath, SEPARATOR_TYPE, SUB_PATH_SEP, true);
    String tag = (dt.hasMoreTokens() ? dt.nextToken() : null);
    String number = (dt.hasMoreTokens() ? dt.nextToken() : null);
    // A missing tag or number leaves null, which equals never matches, so short input returns
    // false without throwing.
    return (getVersionTag().equals(tag) && getVersionNumber().equals(number));
  }

  /**
   * Create a path item based on the attributes passed in to this method.
   * @param type Type of path item to be created. Must be one of the following:
   *        TYPE_INVOKE TYPE_SIGNATURE, TYPE_SUB_PATH
   * @param index Registration index depending on the type. For example:
   *        For signature:
   *                INDEX_SIGNATURE_IN, INDEX_SIGNATURE_OUT, or INDEX_ATTRIBUTE
   *        For TYPE_INVOKE, 0
   *        For TYPE_SUB_PATH, use INDEX_NONE.
   * @param subPath A subpath for the item.  If no sub path,
   *        subPath is null.
   *
   * @return Full service path information with a version tag and the specified type,
   *         or null if type is null.
   */
  public String createPath(String type, int index, String subPath)
  {
    if (type == null)
      return null;

    // The result always starts with the version item, e.g. createPath(TYPE_SIGNATURE,
    // INDEX_SIGNATURE_IN, "a/b") gives "/Service Path;1.0/signature;1;subPath;\"a/b\"".
    StringBuffer p = new StringBuffer(createVersion());
    ServicePathItem pathItem = new ServicePathItem(type, index, subPath);

    p.append(pathItem.toString());
    return p.toString();
  }

  /**
   * Parses and validates a string representing a full path to a service
   * into its constituent components.
   * @param path String representing a full path to a service.
   * @return An array of items that help a service locate a signature
   *         or other facilities associated with the service, or null if
   *         the path contains no valid items.
   * @exception com.wm.lang.ns.NSException
   *      1.  Path information is null, empty or invalid.
   *      2.  A version mismatch in the version number or tag.
   */
  public ServicePathItem[] parsePath(String path) throws Exception
  {
    if (path == null || path.length() == 0)
      throw new NSException(NSExceptionBundle.class, NSExceptionBundle.ILLEGAL_PATH_NULL, "");

    // SUB_PATH_SEP is passed as the quote character, so a "/" inside a quoted sub path does not
    // split the path into items.
    StringParser st = new StringParser(path, SEPARATOR_PATH, SUB_PATH_SEP, true);
    if (! st.hasMoreTokens())
      throw new NSException(NSExceptionBundle.class, NSExceptionBundle.ILLEGAL_ARGUMENT_PATH, "", path);

    // The first item must be the version item; a path built for a different tag or number is
    // rejected before any item is read.
    if (! validateVersion(st.nextToken()))
      throw new NSException(NSExceptionBundle.class, NSExceptionBundle.VERSION_TAG_MISMATCH, "");

    ServicePathItem[] result;
    Vector pathInfo = new Vector();
    ServicePathItem item;
    while (st.hasMoreTokens())
    {
      // Items that fail to parse are dropped silently, so a path whose items all fail yields null
      // rather than an exception.
      if ((item = createPathItem(st.nextToken())) != null)
        pathInfo.addElement(item);
    }

    // Callers test for null, not for an empty array.
    if (pathInfo.size() == 0)
      return null;
    else
    {
      result = new ServicePathItem[pathInfo.size()];
      pathInfo.copyInto(result);
      return result;
    }
  }

  /**
   * Creates a service path item from a path string.
   * @param path A single subpath of a path to for subpath
   * @return Individual filled path item or null if the path is bad.
   */
  protected ServicePathItem createPathItem(String path)
  {
    // createPathItem swallows every parse error and reports it as null; parsePath relies on this
    // to skip bad items.
    ServicePathItem item = new ServicePathItem(null, INDEX_NONE, null);
    try
    {
      item.parse (path);
      return item;
    }
    catch (Exception e2)
    {
    }

    return null;
  }

  /**
   * Retrieves a service or other facility of a service.
   * @param service An instance of a NSService for which a facility
   *        will be returned
   * @param path String representing a service path.
   * @return The IData object if one is returned, or null
   */
  public Object get(NSService service, String path)
  {
    ServicePathItem[] items = null;

    try
    {
      items = parsePath(path);
    }
    catch (Exception e)
    {
      return null;
    }

    if (items == null)
      return null;

    // Only the first item is used, and only when it is a signature item; any other leading type
    // yields null.
    if (TYPE_SIGNATURE.equals(items[0].getType()))
    {
      try
      {
        // Parse and lookup failures are both reported to the caller as null, never as an
        // exception.
        return get(service, items[0]);
      }
      catch (Exception e)
      {
        return null;
      }
    }

    return null;
  }

  /**
   * Set a service path item with the given value.
   * @param svc An instance of an NSService to be updated.
   * @param node New value of service item.
   * @param path String representing a service path.
   */
  public void set(NSService svc, Object node, String path)
  {
    new Exception("Not implemented yet").printStackTrace();
  }

  /**
   * Retrieves target object from input record given the path of that
   * object.
   * @param record An NSRecord from which the target object is located.
   * @param path String representing a path inside the record.
   * @return The target object or null; the record itself if the path is null or empty.
   */
  public Object get(NSRecord record, String path)
  {
    // An empty or null path addresses the record itself.
    if (path == null || path.length() == 0)
      return record;

    return NSRecordWmPathProcessor.get(record, path);
  }

  /**
   * Set a value into an IData structure at the given path.
   * @param record An NSRecord to be updated.
   * @param node New value of path item.
   * @param path String representing a path inside the record.
   */
  public void set(NSRecord record, NSField node, String path)
  {
    NSRecordWmPathProcessor.put(record, node, WmPathInfo.parsePath(path));
  }

  /**
   * Populates an array of Objects based on a record and its path.
   * The node array has one element per path element; each element holds
   * the node found for the corresponding path item.  Navigation stops at
   * the first intermediate node that is not a record, leaving the remaining
   * elements null.
   * @param record An NSRecord on which to navigate.
   * @param path Path to use in reference to the record.
   * @return Array of objects which may or may not be of the same type, 
   *         and cannot be assumed to be of any type.
   */
  public Object[] getPathNodes(NSRecord record, String path)
  {
    if (record == null || path == null)
      return null;

    WmPathItem[] pathInfo = WmPathInfo.parsePath(path);
    if (pathInfo == null)
      return null;
    
    // len is the index of the last path item; every item before it must resolve to a record for
    // navigation to continue.
    int i, len = pathInfo.length - 1;
    Object[] nodes = new Object[pathInfo.length];

    NSField field;
    for (i = 0; i < len; i++)
    {
      field = NSRecordWmPathProcessor.get(record, pathInfo[i]);
      nodes[i] = field;
      // A non-record intermediate node ends the walk early, leaving later slots null; the node
      // itself is still stored.
      if (field instanceof NSRecord)
        record = (NSRecord) field;
      else
        return nodes;
    }

    // The last item is looked up without a record check, since a leaf may be any field.
    nodes[len] = NSRecordWmPathProcessor.get(record, pathInfo[len]);

    return nodes;
  }

  /**
   * Retrieves a service signature or other facility of a service.
   * @param service An instance of a NSService.
   * @param item A signature path item.
   */
  public Object get(NSService service, ServicePathItem item)
     throws Exception
  {
    // Only signature items are accepted; invoke and sub path items raise NOT_A_SIGNATURE.
    if (! TYPE_SIGNATURE.equals(item.getType()))
      throw new NSException(NSExceptionBundle.class, NSExceptionBundle.NOT_A_SIGNATURE, "");

    NSSignature sig;
    if (item.getIndex() == INDEX_SIGNATURE_IN)
    {
      if ((sig = service.getSignature()) != null
          && sig.getInput()  != null)
        return get(sig.getInput(), item.getSubPath());
    }
    else if (item.getIndex() == INDEX_SIGNATURE_OUT)
    {
      if ((sig = service.getSignature()) != null
          && sig.getOutput()  != null)
        return get(sig.getOutput(), item.getSubPath());
    }
    else
      return service.getSpecification();
    // Reached when the signature or the requested input or output record is null.
    return null;
  }

  /**
   * Test method
   * @param args not used
   */
  public static void main(String[] args)
  {
  }

  /**
   * Return a constant indicating the specified path's signature type.
   * @param path String representing a service signature path.
   */
  public int getSignatureType(String path)
  {
    // INDEX_NONE is returned for unparsable paths and for paths whose first item is not a
    // signature.
    int type = INDEX_NONE;
    ServicePathItem[] items = null;

    try
    {
      items = parsePath(path);
    }
    catch (Exception e)
    {
      return type;
    }

    if (items != null
        && items[0].getType().equals(ServicePathInfo.TYPE_SIGNATURE))
    {
      type = items[0].getIndex();
    }

    return type;
  }


  /**
   * Inner class that represents path item.
   */
  public static class ServicePathItem
  {
    protected String type;
    protected int index;
    protected String subPath;

    /**
     * Creates a service path item object.
     * @param type Type of service item.
     * @param index Type-specific index for identifying the service item.
     * @param subPath A sub path for the item itself.
     */
    public ServicePathItem(String type, int index, String subPath)
    {
      this.type = type;
      this.subPath = subPath;
      this.index = index;
    }

    /**
     * Returns the type of this service path item.
     * @return Type of the service path item. The type can be one of the following:
     *     TYPE_INVOKE
     *     TYPE_SIGNATURE
     *     TYPE_SUB_PATH
     */
    public String getType()
    {
      return this.type;
    }

    /**
     * Registration index depending on the type. For example:
     *     (a) For signature:
     *           INDEX_SIGNATURE_IN, INDEX_SIGNATURE_OUT, or
     *              INDEX_ATTRIBUTE
     *     (b) For TYPE_INVOKE, 0
     *         For TYPE_SUB_PATH, use INDEX_NONE
     * @return Index of the service path item.
     */
    public int getIndex()
    {
      return this.index;
    }

    /**
     * Returns a sub-path of a service item.
     * @return The sub path of a service item.
     */
    public String getSubPath()
    {
      return this.subPath;
    }

    /**
     * Converts the service path item into a string.
     * @return Service path item string.
     */
    public String toString()
    {
      // Quotes the sub path so it survives the "/" and ";" splitting done by parsePath and parse.
      StringBuffer path = new StringBuffer(SEPARATOR_PATH);
      path.append(this.type);
      path.append(SEPARATOR_TYPE);
      path.append(this.index);
      if (this.subPath != null)
      {
        path.append(SEPARATOR_TYPE);
        path.append(ServicePathInfo.TYPE_SUB_PATH);
        path.append(SEPARATOR_TYPE);
        path.append(SUB_PATH_SEP);
        path.append(this.subPath);
        path.append(SUB_PATH_SEP);
      }

      return path.toString();
    }

    /**
     * Gets the type, index, and sub path from a subpath in a full path of a service item.
     * @param path A subpath of a service path.
     * @exception com.wm.lang.ns.NSException If a path fragment is invalid.
     */
    public void parse(String path) throws Exception
    {
      // Fields are reset first so a reused item carries no values from an earlier parse if this
      // one fails partway.
      this.type = null;
      this.index = INDEX_NONE;
      this.subPath = null;

      // Unlike validateVersion, this passes false as the last parser argument.
      StringParser dt = new StringParser(path, SEPARATOR_TYPE, SUB_PATH_SEP, false);
      if (! dt.hasMoreTokens())
        throw new NSException(NSExceptionBundle.class, NSExceptionBundle.ILLEGAL_ARGUMENT_PATH, "", path);
      this.type = dt.nextToken();

      try
      {
        // A missing or non-numeric index falls back to INDEX_NONE instead of failing the whole
        // item.
        this.index = Integer.parseInt (dt.nextToken());
      }
      catch (Exception e)
      {
        this.index = INDEX_NONE;
      }

      // The sub path is taken only when the third token is the literal "subPath"; otherwise the
      // item has no sub path.
      if (dt.hasMoreTokens() && TYPE_SUB_PATH.equals(dt.nextToken()) && dt.hasMoreTokens())
        this.subPath = dt.nextToken();
    }
  }
}
