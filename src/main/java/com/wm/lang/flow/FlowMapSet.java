package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.util.Base64;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Debug2;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

/**
 * Flow element that assigns a fixed value, held in data and typed by dtype, to one pipeline field.
 * It is a map rule, not a step, so it cannot be invoked on its own.
 */
public class FlowMapSet 
  extends FlowElement 
  implements MapIf
{

  private final static boolean debug = false;

  /**
   * "field" for MAPSET
   */

  public static final String FIELD            = "field";

  /**
   * "isString" for MAPSET
   */

  public static final String IS_STRING            = "isString";

  /**
   * base64 encode for data
   */

  public static final String ENCODING_BASE64 = "b64";

  /**
   * XML encode for data
   */

  public static final String ENCODING_XML_VALUES = "XMLValues";

  static final String XMLHEADER = "<?xml version=\"1.0\"?>\n\n";
  static final String XMLUTF8HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n";

  /**
   * Created lazily by getValues or setValues and then reused; a coder made by setValues for a
   * non-UTF-8 source is dropped after decoding.
   */
  XMLCoder coder;

  String field;                 // Field to map to.

  /**
   * Only used to choose the XML header and byte charset when decoding. getValues and getAsData
   * force it to true because they always write the I18N flag as "true".
   */
  boolean sourceIsUTF8 = false;
  String position;             // The position of the field in a 
                                // containing document. Not used during execution.
  
  String encoding;             // Encoding to use for data.
  boolean         overwrite;     // Overwrite existing.
  boolean         variables;     // Allow %var% substitution.
  String         className;     // The class type, "java.lang.String" (or null).

  NSField dtype;                // Data Type of data.
  Object data;                  // The Document.

  
  // -----------------------------------------------------------------------------------------------------------------
  // Constants for package access
  // -----------------------------------------------------------------------------------------------------------------
  
  /**
   * The field to set.
   */ 
  public static final String KEY_RULE_FIELD       = "field";
  /**
   * True or false. Overwrites existing.
   */
  public static final String KEY_RULE_OVERWRITE      = "overwrite";  
  /**
   * Allow variable substitution during execution.
   */
  public static final String KEY_RULE_VARIABLES      = "variables";  
  
  /**
   * Map field as the given class name.
   */
  public static final String KEY_RULE_CLASSNAME      = "className";  

  /**
   * The data to map to. The DocumentSet XML.
   */
  public static final String KEY_RULE_DATA        = "data";       
  /**
   * The schema type of the data.
   */
  public static final String KEY_RULE_DATATYPE    = "dtype";
   /**
   * How data is encoded in DocumentSet XML.
   */
  public static final String KEY_RULE_DENC        = "d_enc";
  
  public static final String KEY_RULE_I18N        = "mapseti18n";
  
  /**
   * Position of this mapset rule in special source/target fields arrays. 
   */
  public static final String KEY_RULE_POSITION      = "fieldPosition";
  
  public static final String POSITION_SOURCE      = "source";
  
  public static final String POSITION_TARGET      = "target";

  // -----------------------------------------------------------------------------------------------------------------
  // Fields 
  // -----------------------------------------------------------------------------------------------------------------

  MapSet mapSet;

  /**
   * Parsed form of field. It is set by setField, init or getParsedPath, and read by set to name
   * the field in map errors.
   */
  MapWmPathInfo mapPath;

  // -----------------------------------------------------------------------------------------------------------------
  // Constructors 
  // -----------------------------------------------------------------------------------------------------------------

  /**
   * Create from Values.
   * @param val Values that defines the element.
   */
  public FlowMapSet(Values val)       {
    super(val);
    type = "MAPSET";
  }

  // -----------------------------------------------------------------------------------------------------------------
  // FlowExecutable Methods
  // -----------------------------------------------------------------------------------------------------------------

  /**
   * Not invocable.
   * @param state The FlowState affected by the invocation.
   * @throws RuntimeException Can not invoke MapSet elements.
   */
  public void invoke(FlowState state)      {
    // A map set only runs through set(IData, IData) from its containing map, never as a flow step.
    throw new RuntimeException("Cannot invoke " + getFlowType() + " elements");
  }

  /**
   * My node array is always null (I don't have children)
   * @return false
   */
  public boolean hasNodes()      {
    return false;
  }

  // -----------------------------------------------------------------------------------------------------------------
  // Property Getters
  // -----------------------------------------------------------------------------------------------------------------

  public String getField()      { return field; }
  public String getEncoding()      { return encoding; }
  public boolean isOverwrite()      { return overwrite; }
  public boolean isVariables()      { return variables; }
  public String getClassName()      { return className; }
  public Object getInput()      { return data; }
  public NSField getInputType()      { return dtype; }
  public String getFieldPosition()      { return position; }

  // -----------------------------------------------------------------------------------------------------------------
  // Property Setters
  // -----------------------------------------------------------------------------------------------------------------

  public void setEncoding(String encode)      { encoding = encode; }
  public void setOverwrite(boolean b)      { overwrite = b; }
  public void setVariables(boolean b)      { variables = b; }
  public void setClassName(String name)      { className = name; }
  public void setInput(Object data)      { this.data = data; }
  public void setInputType(NSField dtype)      { this.dtype = dtype; }
  public void setFieldPosition(String position)      { this.position = position; }

  // -----------------------------------------------------------------------------------------------------------------
  // FlowObject Methods
  // -----------------------------------------------------------------------------------------------------------------

  /**
   * Set the field name this element maps.
   * @param field The field name.
   */
  public void setField(String field)      {
    this.field  = field;

    // Does this path parse?
    mapPath  = MapWmPathInfo.create(field);
    // Rejects the path here, so a field that will not parse is never stored with a matching
    // mapPath.
    if (mapPath == null)       {
      throw new IllegalArgumentException("Illegal path: " + field);
    }
  }

  /**
   * Set the field name this element maps. This is a shortcut method
   * that creates a field path string from the given elements.
   * @param name The name of the field to map.
   * @param type The Schema type of the field.
   * @param dim The Schema dimension of the field (0,1,2,3).
   */
  public void setField(String name, int type, int dim)      {
    setField(WmPathInfo.getPath(name, type, dim));
  }

  /**
   * Set the field name this element maps. This is a shortcut method
   * that creates a field path string from the given elements.
   * @param names An array on field names.
   * @param types An array on Schema types.
   * @param dims An array on Schema dimensions (0,1,2,3).
   */
  public void setField(String[] names, int[] types, int[] dims)      {
    setField(WmPathInfo.getPath(names, types, dims));
  }
  
  // -----------------------------------------------------------------------------------------------------------------
  // ComplexObject Methods
  // -----------------------------------------------------------------------------------------------------------------

  /**
   * Get properties of this object as Values.
   * @return A new Values instance without element nodes.
   */
  public Values getValues()      {
    Values parData;
    parData = new Values();

    // Saved output is always UTF-8 and flagged I18N "true", so setValues later reads it back as
    // UTF-8.
    sourceIsUTF8 = true;

    parData.put(KEY_RULE_FIELD, field);

    // Fills in the default on the object itself, so encoding is no longer null after saving.
    if (encoding == null)       {
      encoding = ENCODING_XML_VALUES;
    }

    parData.put(KEY_RULE_DENC, encoding);

    parData.put(KEY_RULE_OVERWRITE, overwrite ? "true" : "false");
    parData.put(KEY_RULE_VARIABLES, variables ? "true" : "false");
    if (className != null)       {
      parData.put(KEY_RULE_CLASSNAME, className);
    }

    if (position != null)       {
      parData.put(KEY_RULE_POSITION, position);
    }

    // With no data, the data key is left out and setValues returns before decoding.
    if (data != null)       {
      // Wrap the data and its type in a Values with the keys "xml" and "type".

      Object[][] in = new Object[][] { { "xml", data }, { "type", dtype } };

      if (coder == null)       {
        coder = new XMLCoder(true); // Use UTF-8 char encoding.
        coder.setUseXMLHeader(false); // No XML header.
      }

      // If encoding fails, only the error is logged and the data key is left out, so the value is
      // missing on reload.
      if (encoding.equals(ENCODING_BASE64))       {
        // Base64 encoded XMLValues serialization of the Values.
        try {
          byte[] encData = coder.encodeToBytes(new Values(in));
          parData.put(KEY_RULE_DATA, new String(Base64.encode(encData), "UTF8"));
        }
        catch(Exception e)               {
          JournalLogger.log(13, Debug2.FAC_FLOWOP, 1, e);
        }          
      }
      else if (encoding.equals(ENCODING_XML_VALUES))       {          
          // XMLValues encoding ... currently serialized Values.
        ByteOutputBuffer os;
        try {
          os = new ByteOutputBuffer();
          coder.encode(os, new Values(in));
          byte[] encData = os.toByteArray();
          parData.put(KEY_RULE_DATA, new String(encData, "UTF8"));
        }
        catch (Exception e)               {
          JournalLogger.log(13, Debug2.FAC_FLOWOP, 4, e);
        }
      }
      else       {
        // An encoding name other than b64 or XMLValues is logged and no data is written.
        JournalLogger.log(12, Debug2.FAC_FLOWOP, 4, encoding);
      }
    }
  
    // Set I18N to true
    parData.put(KEY_RULE_I18N, "true");
    return super.getValues().copyFrom(parData);
  }

  /**
   * Set properties of this object from Values.
   * @param val A Values instance without element nodes.
   */
  public void setValues(Values val)      {
    if (val == null)       {
      return;
    }

    super.setValues(val);

    field = val.getString(KEY_RULE_FIELD);

    encoding = val.getString(KEY_RULE_DENC);
    if (encoding == null)       {
      encoding = ENCODING_XML_VALUES;
    }

    String str = val.getString(KEY_RULE_OVERWRITE);
    // Anything except exactly "false", including a missing key, means true.
    overwrite = str == null || !str.equals("false");

    str = val.getString(KEY_RULE_VARIABLES);
    variables = str == null || !str.equals("false");

    className = val.getString(KEY_RULE_CLASSNAME);
    position = val.getString(KEY_RULE_POSITION);
    
    // UTF-8 source unless the I18N flag is explicitly "false"
    str = val.getString(KEY_RULE_I18N);
    // Older saves without the flag, or with any value but "false", are treated as UTF-8.
    sourceIsUTF8 = str == null || !str.equals("false");
    
    String raw = val.getString(KEY_RULE_DATA);    
    // Without serialized data, the current data and dtype are left as they are.
    if (raw == null)       {
      return;
    }

    if (coder == null || !sourceIsUTF8)       {
      coder = new XMLCoder(sourceIsUTF8); // Use UTF-8 char encoding.
      coder.setUseXMLHeader(false); // No XML header.
    }

    if (encoding.equals(ENCODING_BASE64))       {
      try {
        Values decData;            
        if(sourceIsUTF8)        
       	{           
           // The decoder needs an XML declaration. For UTF-8 sources the header names the UTF-8
           // encoding, which matches the bytes produced here.
           raw = addXMLHeader(Base64.decodeUTF8(raw));	 
           decData = coder.decodeFromBytes(raw.getBytes("UTF8"));
        }
        else
        {
        	raw = addXMLHeader(Base64.decode(raw));
	        // When the net encoding is UTF8, the legacy text is turned back into bytes in the file
	        // encoding; otherwise the net encoding is used.
	        if (EncUtil.getNetEncoding().equals("UTF8")) decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getFileEncoding()));
	        else decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getNetEncoding()));
        }
        data = decData.get("xml");
        // Rebuilds the field type from the "type" entry written next to "xml" in getValues.
        dtype = NSField.create(null, decData.getValues("type"));
      }       
      catch (Exception e)
    {
        // A decode failure is only logged and leaves data and dtype unchanged.
        JournalLogger.log(13, Debug2.FAC_FLOWOP, 4, e);
      }          
    }
    else if (encoding.equals(ENCODING_XML_VALUES))
    {
      try {
        raw = addXMLHeader(raw);
        Values decData;
        if(sourceIsUTF8)        
       	{      	            
           decData = coder.decodeFromBytes(raw.getBytes("UTF8"));
        }
        else
        {
        	if (EncUtil.getNetEncoding().equals("UTF8")) decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getFileEncoding()));
	        else decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getNetEncoding()));
        }
        data = decData.get("xml");
        dtype = NSField.create(null, decData.getValues("type"));
      }       
      catch (Exception e)
    {
        JournalLogger.log(13, Debug2.FAC_FLOWOP, 4, e);
      }          
    }
    else     {
      JournalLogger.log(12, Debug2.FAC_FLOWOP, 4, encoding);
    } 
    if (!sourceIsUTF8)       {
      coder = null;
    }
  }

  /**
   * Get the properties of this object as an IData.
   * @return A new IData instance without element nodes.
   */
  public IData getAsData()      {      
    IData parData;
    parData = super.getAsData();
    IDataCursor ic = parData.getCursor();

    // Same forced UTF-8 and I18N "true" as getValues, so both save paths agree.
    sourceIsUTF8 = true;

    IDataUtil.put(ic, KEY_RULE_FIELD, field);

    if (encoding == null)       {
      encoding = ENCODING_XML_VALUES;
    }

    IDataUtil.put(ic, KEY_RULE_DENC, encoding);

    IDataUtil.put(ic, KEY_RULE_OVERWRITE, overwrite ? "true" : "false");
    IDataUtil.put(ic, KEY_RULE_VARIABLES, variables ? "true" : "false");
    if (className != null)       {
      IDataUtil.put(ic, KEY_RULE_CLASSNAME, className);
    }

    if (position != null)       {
      IDataUtil.put(ic, KEY_RULE_POSITION, position);
    }

    if (data != null)       {          
      // Unlike getValues, the data object is stored as it is, with no XML or Base64 wrapping.
      IDataUtil.put(ic, KEY_RULE_DATA, data);              
    }
    // Set I18N to true
    IDataUtil.put(ic, KEY_RULE_I18N, "true");
    ic.destroy();

    return parData;
  }

  /**
   * Set the properties of this object from an IData.
   * @param val An IData representation of FlowMapSet element.
   */
  public void setFromData(IData val)      {
    if (val == null)       {
      return;
    }

    super.setFromData(val);

    IDataCursor ic = val.getCursor();

    field = IDataUtil.getString(ic, KEY_RULE_FIELD);

    encoding = IDataUtil.getString(ic, KEY_RULE_DENC);
    if (encoding == null)       {
      encoding = ENCODING_XML_VALUES;
    }

    String str = IDataUtil.getString(ic, KEY_RULE_OVERWRITE);
    overwrite = str == null || !str.equals("false");

    str = IDataUtil.getString(ic, KEY_RULE_VARIABLES);
    variables = str == null || !str.equals("false");

    className = IDataUtil.getString(ic, KEY_RULE_CLASSNAME);
    position = IDataUtil.getString(ic, KEY_RULE_POSITION);
    
    // UTF-8 source unless the I18N flag is explicitly "false"
    str = IDataUtil.getString(ic, KEY_RULE_I18N);
    sourceIsUTF8 = str == null || !str.equals("false");
    
    data = IDataUtil.get(ic, KEY_RULE_DATA);
    
    ic.destroy();
  }
 
  public void set(IData pipeline)
  {
    set(pipeline, pipeline);
  }
  
  public void set(IData pipeline, IData source)
  {
    // Does nothing until init has built mapSet or while there is no value to set.
    if(mapSet == null || data == null) return;
    try 
    {
      mapSet.set(pipeline, source);
      // Records the target path in any map error carried by the pipeline.
      MapError me = MapError.create(pipeline);
      if (me != null)
      {      
        me.logLastField(getParsedPath().getPathID()); 
      }
    } 
    catch (Exception e) 
    {
      // Failures are swallowed. They are logged and added to the map error only when this journal
      // facility is enabled.
      if(JournalLogger.isLogEnabled(5,Debug2.FAC_FLOWMAP,7))
      {
        JournalLogger.log(5, Debug2.FAC_FLOWMAP, 7, e.getMessage(), field);
        MapError me = MapError.create(pipeline);
        if (me != null)
        {
          me.logError("Set", e.getMessage() + "  field=" + field);
        }
      }           
    }
  }
    
 public boolean isValid()
 { 
   // Re-parses field instead of reusing the cached mapPath.
   MapWmPathInfo mapPath  = MapWmPathInfo.create(field);
   if (mapPath == null)
   {
     return false;
   }
   if (dtype != null)
   {    
     // With a known type, the path's type and dimension must both match the declared field.
     return ((mapPath.getDataType() == dtype.getType()) && (mapPath.getDataDimension() == dtype.getDimensions()));
   }
   else if (data != null)
   {
     return MapWmPathUtil.dataCheck(data, mapPath.getDataPathItem(), null);
   }
   else
      return true;
 }

 protected String addXMLHeader(String data) 
   {
     // Leaves text that already starts with a declaration untouched, so the header is never
     // doubled.
     if (data == null || data.startsWith("<?xml"))
     {
       return data;
     }
     
     if(sourceIsUTF8)
       return XMLUTF8HEADER + data;
     else
        return XMLHEADER + data;
   }

  // Implements MapIf.
  public void init(NSRecord source, NSRecord target)      {
    // Get info on the DocumentSet field.
    mapPath = MapWmPathInfo.create(field);
    if (mapPath != null)       {
      mapPath.setClassName(className);
      // Make path compile against target.
      mapPath.compile(target);
      // Create a MapSet with the data array.
      mapSet = new MapSet(data, variables, overwrite, mapPath);
    }
    else       {
      // Incompatible map.
      mapSet = null;
    }
  }

  // -----------------------------------------------------------------------------------------------------------------
  // MapIf Methods
  // -----------------------------------------------------------------------------------------------------------------

  public MapWmPathInfo getParsedPath()      {
    // Parses lazily and caches the result, so a later change to field is seen only through
    // setField.
    if (mapPath != null)       {
      return mapPath;
    }
    else if (field != null)       {
      mapPath  = MapWmPathInfo.create(field);
      return mapPath;        
    }
    return null;
  }

  /**
   * Get data specific for run-time console.
   * @return A new Values instance without element nodes.
   */
  public Values getReportable()      {
    Values reportableData = new Values();
    reportableData.put(this.KEY_RULE_FIELD, field);
    reportableData.put(this.KEY_RULE_OVERWRITE, (overwrite)?"true":"false");
    reportableData.put(this.KEY_RULE_VARIABLES, (variables)?"true":"false");
    reportableData.put(this.KEY_RULE_DATA, data); 
   
    MapWmPathInfo parsedPath = getParsedPath();
    // Builds a throwaway record from the path so the first field node can describe itself for the
    // console.
    NSRecord root = new NSRecord(null);    
    NSRecordWmPathProcessor.create(root, field);
    if(root.getFieldNodes() != null && root.getFieldNodes().length > 0)
    {
      Values fieldValues = root.getFieldNodes()[0].getReportable();
      // Type of the first path segment only.
      int fieldType = (parsedPath.getTypeInfo())[0];
      // 4 = record reference
      if(fieldType == NSField.FIELD_RECORD_REF)
      {
        fieldValues.put("field_type", "recref");
        String refNSName = parsedPath.getPathItems()[0].getNSName();
        NSName refName = NSName.create(refNSName);              
        fieldValues.put("ref_name", (refName != null) ? refName.getNodeName(): null);
      }
      
      reportableData.put(KEY_RULE_FIELD, fieldValues);
    }
    
    // 1 = string
    boolean isScalarString = ((parsedPath.getDataType() == NSField.FIELD_STRING) && (parsedPath.getDataDimension() == 0));
    reportableData.put(this.IS_STRING, (isScalarString)?"true":"false");    
    if(isScalarString)
    {
      String isPassword = null;
      // The password hint is only looked up for scalar strings; otherwise the key is not written.
      if(dtype != null && dtype.getHints() != null)
      {
        IDataCursor ic = dtype.getHints().getCursor();      
        isPassword = (String)IDataUtil.get(ic, "field_password");
        ic.destroy();            
      }            
      reportableData.put("field_password", isPassword);
    }
    
    return super.getReportable().copyFrom(reportableData);
  }
  
  public static void main(String args[]) 
  {  
    FlowMapSet set = new FlowMapSet(null);  
    String str = "select * from %value table% where id >= 0";
    set.setInput(str);
    String[] vars = MapSet.parseVars(str);
    if(vars == null) return;
    for(int i = 0; i < vars.length; i++)
    {
      System.out.println("i=" + vars[i] + "=");  
    }    
  }
}
