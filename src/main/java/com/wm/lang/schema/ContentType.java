package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A content type: a simple type (1), a complex type (2) or a schema (3).
 */
public interface ContentType
{
	public static final int SIMPLE_TYPE = 1;
	public static final int COMPLEX_TYPE = 2;
	public static final int SCHEMA = 3;

	/**
	 * One of SIMPLE_TYPE, COMPLEX_TYPE or SCHEMA. Callers cast on this value.
	 */
	public int getType();

	public String getName();

	public void setName(String name);

	public Values getValues();

	public void setValues(Values values);

	public IData getAsData();

	public void setFromData(IData data);

	public Object deepClone();

	public boolean validate(String data, Object context);
}
