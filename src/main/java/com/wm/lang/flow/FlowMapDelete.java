package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.util.Values;

/** FlowMapDelete is a FlowElement that deletes an IData field or record
*    at run time.
*
*  @see			FlowElement
*/
public class FlowMapDelete extends FlowElement implements com.wm.lang.flow.MapIf {

  /** External property KEY delete field */
  public static final String FIELD = "field";

  /** String value that describes the field with respect to the map (for records, the fully qualified name) */
  String field;

  /** String value that describes the position of the field with respect to the map (source or target) */
  String position;

  /** External property KEY string value that describes the field with respect */
  public static final String KEY_RULE_FIELD = FIELD;

   /** External property KEY string value that describes the position of the field with respect */
  public static final String KEY_RULE_POSITION = "fieldPosition";

   /** External property KEY string value that describes the position of the field with respect  (position=source)*/
  public static final String POSITION_SOURCE = "source";

   /** External property KEY string value that describes the position of the field with respect (position=target) */
  public static final String POSITION_TARGET = "target";

  /** Internal Class to perform the delete at run time */
  MapDelete mapDelete;
  /**
   * Parsed form of field; setField and getParsedPath fill it, and init() rebuilds it.
   */
  MapWmPathInfo mapPath;

  public FlowMapDelete (Values val) {
    super(val);
    type = "MAPDELETE";
  }

	public void invoke(FlowState state) {
		throw new RuntimeException("Cannot invoke " + getFlowType() + " elements");
	}

	public boolean hasNodes() { return false; }

  /** Return the field value.
		@return the field value (for records this is the fully qualified name)
	*/
	public String getField() { return field; }

  /**
  * Indicates the map position (source or target) of the delete map.
  */
  public void setFieldPosition(String position) { this.position = position; }

  /** Return the field position.
		@return the position value (source or target).
	*/
	public String getFieldPosition() { return position; }

  /* Set the field value.
    @param field the field value (for records this is the fully qualified name)
	*/
	public void setField(String field) {
		// field is stored before validation, so it keeps an unparseable value when the exception
		// is thrown.
		this.field = field;
		mapPath = MapWmPathInfo.create(field);		
		if (mapPath == null) {
			throw new IllegalArgumentException("Illegal path: " + field);
		}
  }

	public void setField(String name, int type, int dim) {
		setField(WmPathInfo.getPath(name, type, dim));
	}

	public void setField(String[] names, int[] types, int[] dims) {
		setField(WmPathInfo.getPath(names, types, dims));
	}

  /* Return the field values.
    @return a Values object containing the field values.
	*/
	public Values getValues() {
		Values parData = super.getValues();
		parData.put(KEY_RULE_FIELD, field);
    if(position != null) {
		    parData.put(KEY_RULE_POSITION, position);
    }
		return parData;
  }

  /** Set the values from the parameter.
    @param val the parameter is a Values object containing the field values.
	*/
  public void setValues(Values val) {
		if (val == null)
			return;
		super.setValues(val);
		field = val.getString(KEY_RULE_FIELD);
    position = val.getString(KEY_RULE_POSITION);
	}


  /** Convert the object values to an IData object and return the IData object.
    @return the object values in an IData object.
	*/
	public IData getAsData() {
		IData parData = super.getAsData();
		IDataCursor ic = parData.getCursor();
		if (field != null)
			IDataUtil.put(ic, KEY_RULE_FIELD, field);
		if ( position != null )
			IDataUtil.put(ic, KEY_RULE_POSITION, position);
		ic.destroy();
		return parData;
	}

  /** Load the object values from an IData parameter.
    @param val the parameter is an IData object containing the object values.
	*/
	public void setFromData(IData val) {
		if (val == null)
			return;
		super.setFromData(val);
		IDataCursor ic = val.getCursor();
		field = IDataUtil.getString(ic, KEY_RULE_FIELD);
		position = IDataUtil.getString(ic, KEY_RULE_POSITION);
		ic.destroy();
	}

  /** Check to see if the field value is a valid field.
    @return true if valid, else false
	*/
	public boolean isValid() {
		MapWmPathInfo pathInfo = MapWmPathInfo.create(field);
		return (pathInfo != null);
  }

  /**
   * Both delete phases do nothing until init() has built mapDelete.
   */
  public void markDelete(IData pipeline) {
    if ( mapDelete != null ) {
			mapDelete.markDelete(pipeline);
    }
  }

   public void deleteMarker(IData pipeline) {
    if ( mapDelete != null ) {
			mapDelete.deleteMarker(pipeline);
    }
  }

  /**
   * Compiles the path against the target schema only, whatever the recorded position is. A null or
   * empty field returns early and leaves any earlier mapDelete in place; an unparseable field
   * clears it.
   */
  public void init(NSRecord source, NSRecord target) {
    if( (field == null) ||	(field.length() == 0) ) {
			return;
		}

		mapPath = MapWmPathInfo.create(field);

		if (mapPath == null) {
      mapDelete = null;
			return;
	  }

    mapPath.compile(target);

    mapDelete = new MapDelete(mapPath);
	}

  /**
   * Parses field on first use; returns null only when field is null, and may return null for an
   * unparseable field.
   */
  public MapWmPathInfo getParsedPath() {
    if ( mapPath != null ) {
			return mapPath;
		}
		if ( field != null ) {
			mapPath = MapWmPathInfo.create(field);
			return mapPath;
		}
		return null;
	}

  /**
   * Reports the first field of the path; a type-4 first item is marked "recref" with the
   * referenced node name.
   */
  public Values getReportable() {
    Values reportableData = super.getReportable();

    NSRecord root = new NSRecord(null);
    NSRecordWmPathProcessor.create(root, field);

    if (root.getFieldNodes() != null && root.getFieldNodes().length > 0) {
      Values aField = root.getFieldNodes()[0].getReportable();
      int fieldType = getParsedPath().getTypeInfo()[0];
      // type 4 is a record reference
      if ( fieldType == NSField.FIELD_RECORD_REF ) {
        aField.put("field_type", "recref");
        String refNSName = getParsedPath().getPathItems()[0].getNSName();
        NSName refName = NSName.create(refNSName);
        aField.put("ref_name", (refName != null? refName.getNodeName():null));
      }
      reportableData.put(FIELD, aField);
    }

    return reportableData;
  }

}
