package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.pluggable.WmIDataList;

import java.util.Date;

/**
 * Helpers that place a value into a pipeline path, reshaping it between scalar, list and table
 * dimensions so it matches the target path item.
 */
public class MapWmPathUtil
{
	private static final boolean debug = false;

	/**
	 * An existing value is kept unless overwrite is set; when the dimensions already match, the
	 * value is stored as is after the type check.
	 */
	public static void setData(IData pipeline, Object data, int dataDim, WmPathItemProcessor pathProc, boolean overwrite, MapError mapError)
	{
		Object exist = pathProc.get(pipeline);
		if (exist != null && !overwrite)	return;

		WmPathItem pathItem = pathProc.getPathItem();
		if (dataDim == pathItem.getDimension()) {
			if (dataCheck(data, pathItem, mapError))
				pathProc.put(pipeline, data);
			return;
		}
		// types of source data: object, object-list, object-table, idata,
		// idata-list, idata-table, exception, exception-list, exception-table, json.
		Object value = null;
		// With an existing target, its arrays are filled in place; otherwise new typed arrays are
		// built around the data.
		if (exist != null)			// dimCollapse for set(overwrite) or append(!overwrite)
			value = dimCollapse(exist, data, dataDim, pathItem, mapError);
		else						// dimCollapse for create
			value = dimCollapse(data, dataDim, pathItem);
		if (dataCheck(value, pathItem, mapError))		// Check type
			pathProc.put(pipeline, value);
	}


	/**
	 * Reshapes data into the target's dimension, reusing exist as the container; dimension 0
	 * stands for a single value, 1 for a list and 2 for a table.
	 */
	static Object dimCollapse(Object exist, Object data, int dataDim, WmPathItem pathItem, MapError mapError)
	{
		Object value = null;
		int reqDim  = pathItem.getDimension();
		int reqType = pathItem.getType();
		// types of source data: object, object-list, object-table, idata,
		// idata-list, idata-table, exception, exception-list, exception-table, json.
		if (dataDim == 2) {
			Object[][] table = (Object[][])data;
			// Narrowing keeps only the first row or cell, so an empty table or list throws here.
			if (reqDim == 0) 		// object, idata, json document
				value = table[0][0];
			else if (reqDim == 1) 	// object-list, idata-list, exception-list
				value = table[0];
		}
		else if (dataDim == 1) {
			if (reqDim == 0) {
				// obj, idata, json doc
				if (reqType == NSField.FIELD_OBJECT && (data instanceof WmIDataList)) {
					value = data;
				}
				else {
					Object[] list = (Object[])data;			// obj-list, idata-list or object-table
					value = list[0];
				}
			}
			else if (reqDim == 2) {			// obj-table, idata-list or object-table
				Object[] list  = (Object[])data;
				Object[][] table = (Object[][])exist;
				boolean valid = true;
				for (int i = 0; i < table.length; i++) {
					// Every row gets the same list reference, not a copy; an ArrayStoreException
					// from a differently typed array only marks the result invalid.
					try { table[i] = list; }
					catch (Exception e) { valid = false; }
				}
				if (!valid && mapError != null)
					mapError.logError("setData", "Data type mismatch.");
				value = table;
			}
		}
		else if (dataDim == 0) {
			if (reqDim == 1) {
				Object[] list = (Object[])exist;
				boolean valid = true;
				for (int i = 0; i < list.length; i++) {
					// Broadcasts the single value into each slot of the existing list; a slot
					// whose array type rejects it is reported once after the loop.
					try { list[i] = data; }
					catch (Exception e) { valid = false; }
				}
				if (!valid && mapError != null)
					mapError.logError("setData", "Data type mismatch.");
				value = list;
			}
			else if (reqDim == 2) {
				Object[][] table = (Object[][])exist;
				boolean valid = true;
				for (int i = 0; i < table.length; i++) {
					for (int j = 0; j < table[i].length; j++) {
						try { table[i][j] = data; }
						catch (Exception e) { valid = false; }
					}
				}
				if (!valid && mapError != null)
					mapError.logError("setData", "Data type mismatch.");
				value = table;
			}
		}
		return value;
	}


	/**
	 * Builds a new container of the requested dimension holding the data; for example a scalar
	 * placed into a table becomes a 1x1 table.
	 */
	static Object dimCollapse(Object data, int dataDim, WmPathItem pathItem)
	{
		Object value = null;
		int reqDim  = pathItem.getDimension();
		int reqType = pathItem.getType();
		int javaReqType = pathItem.getJavaType();
		// types of source data: object, object-list, object-table, idata,
		// idata-list, idata-table, exception, exception-list, exception-table, json.
		if (dataDim == 2) {
			Object[][] table = (Object[][])data;
			if (reqDim == 0) 		// object, idata, json document
				value = table[0][0];
			else if (reqDim == 1) 	// object-list, idata-list, exception-list
				value = table[0];
		}
		else if (dataDim == 1) {
			if (reqDim == 0) {
				// obj, idata, json doc
				if (reqType == NSField.FIELD_OBJECT && (data instanceof WmIDataList)) {
					value = data;
				}
				else {
					Object[] list = (Object[])data;			// obj-list, idata-list or object-table
					value = list[0];
				}
			}
			else if (reqDim == 2) {			// obj-table, idata-list or object-table
				Object[] list  = (Object[])data;
				// A table with one row and no columns; row 0 is then replaced by the list itself.
				Object[][] table = createTable(reqType, 1, 0);
				table[0] = list;
				value = table;
			}
		}
		else if (dataDim == 0) {
			if (reqDim == 1) {			// object- or idata-list
				Object[] list = createList(reqType, javaReqType, 1);		// obj-list or idata-list
				list[0] = data;
				value = list;
			}
			else if (reqDim == 2) {		// obj- or idata-table
				Object[][] table = createTable(reqType, 1, 1);
				table[0][0] = data;
				value = table;
			}
		}
		return value;
	}


	/*
	 *	1. If overwrite == true, overwrite all elements in container. (destructive set)
	 *	2. If overwrite == false, AND target is not null, return.
	 *		If target is null, place full blocks. (create)
	 */
	public static void setData(IData[] container, WmPathItemProcessor pathProc, Object[] data,
			boolean overwrite, MapError mapError)
	{
		// Only container[0] is probed, so the rest of the container is assumed to be empty when it
		// is.
		if (!overwrite) {
			Object exist = pathProc.get(container[0]);
			if (exist != null)	// has data, No place
				return;
		}

		WmPathItem pathItem = pathProc.getPathItem();
		// check data
		for (int i = 0; i < data.length; i++)
			if (!dataCheck(data[i], pathItem, mapError)) 	// Check type
				return;

		// data length >= container length
		if (data.length >= container.length) {
			for (int i = 0; i < container.length; i++)
				pathProc.put(container[i], data[i]);
			return;
		}

		// container length > data length
		int block = data.length;
		// Data is repeated in whole blocks; e.g. 7 slots with 3 values fill slots 0 to 5 and leave
		// slot 6 untouched. Empty data fills no block.
		int len = (block == 0) ? 0 : container.length / block;

		for (int i = 0; i < len; i++) {
			int k = i * block;
			for (int j = 0; j < block; j++)
				pathProc.put(container[j+k], data[j]);
		}
	}

	public static void setData(IData[] container, WmPathItemProcessor toProc,
			IData[] source, WmPathItemProcessor fromProc, boolean overwrite, MapError mapError)
	{
		if (!overwrite) {
			Object exist = toProc.get(container[0]);
			if (exist != null)		// has data, No place
				return;
		}

		WmPathItem toKey = toProc.getPathItem();

		// All values are read and checked before any put, so a type failure leaves the container
		// unchanged.
		if (source.length >= container.length) {
			Object[] sourceData = new Object[container.length];
			for (int i = 0; i < container.length; i++) {
				sourceData[i] = fromProc.get(source[i]);
				if (!dataCheck(sourceData[i], toKey, mapError))		// Check type
					return;
			}

			for (int i = 0; i < container.length; i++)
				toProc.put(container[i], sourceData[i]);

			return;
		}

		int block = source.length;
		Object[] data = new Object[block];
		for (int i = 0; i < block; i++) {
			data[i] = fromProc.get(source[i]);
			if (!dataCheck(data[i], toKey, mapError))		// Check type
				return;
		}

		// Same block repetition as above; an empty source fills no block.
		int len = (block == 0) ? 0 : container.length / block;

		for (int i = 0; i < len; i++) {
			int k = i * block;
			for (int j = 0; j < block; j++)
				toProc.put(container[j+k], data[j]);
		}
	}

	public static void setData(Object[] container, Object[] data, boolean overwrite, MapError mapError)
	{
		// The first row's contents decide whether anything may be written, and its length is taken
		// as the row length for all rows.
		if (container.length == 0 || data.length == 0 || !(container[0] instanceof Object[]))
			return;

		Object[] aContainer = (Object[])container[0];

		for (int i = 0; i < aContainer.length; i++) {
			if (!overwrite && aContainer[i] != null)	// has data, No place
				return;
		}

		// data has at least as many atoms as the container
		if (data.length >= container.length * aContainer.length) {
			boolean valid = true;
			for (int i = 0; i < container.length; i++) {
				aContainer = (Object[])container[i];
				int k = i * aContainer.length;
				for (int j = 0; j < aContainer.length; j++) {
					try { aContainer[j] = data[j+k]; }
					catch (Exception e) { valid = false; }
				}
			}
			if (!valid && mapError != null)
				mapError.logError("setData", "Data type mismatch.");

			return;
		}

		// container has more atoms than data; repeat the data in blocks
		int block = data.length;
		// Rows covered by one data block; e.g. 6 values with rows of 3 give 2 rows per block,
		// repeated container.length / 2 times. Data shorter than one row covers no row and fills
		// nothing.
		int len1 = block / aContainer.length;
		int len2 = (len1 == 0) ? 0 : container.length / len1;
		boolean valid = true;
		for (int i = 0; i < len2; i++) {
			for (int j = 0; j < len1; j++) {
				aContainer = (Object[])container[j + i * len1];
				int k = j * aContainer.length;
				for (int l = 0; l < aContainer.length; l++) {
					try { aContainer[l] = data[l+k]; }
					catch (Exception e) { valid = false; }
				}
			}
		}
		if (!valid && mapError != null)
			mapError.logError("setData", "Data type mismatch.");
	}


	/**
	 * A len2 of -1 leaves the rows unallocated. An unknown reqType returns null.
	 */
	static final Object[][] createTable(int reqType, int len1, int len2)
	{
		Object[][] table = null;
		if (len2 != -1) {
			switch (reqType) {
			case NSField.FIELD_STRING:
				table = new String[len1][len2];
				break;
			case NSField.FIELD_RECORD:
				table = new IData[len1][len2];
				break;
			case NSField.FIELD_OBJECT:
				table = new Object[len1][len2];
				break;
			case NSField.FIELD_RECORD_REF:
				table = new IData[len1][len2];
				break;
			}
		}
		else {
			switch (reqType) {
			case NSField.FIELD_STRING:
				table = new String[len1][];
				break;
			case NSField.FIELD_RECORD:
				table = new IData[len1][];
				break;
			case NSField.FIELD_OBJECT:
				table = new Object[len1][];
				break;
			case NSField.FIELD_RECORD_REF:
				table = new IData[len1][];
				break;
			}
		}
		return table;
	}

	static final Object[] createList(int reqType, int len)
	{
		return createList(reqType, 0, len);
	}
	// Creates a typed list; object lists use the given Java type for their element class.
	static final Object[] createList(int reqType, int javaReqType, int len)
	{
		Object[] list = null;
		switch (reqType) {
		case NSField.FIELD_STRING:		// string list
			list = new String[len];
			break;
		case NSField.FIELD_RECORD:		// idata list
			list = new IData[len];
			break;
		case NSField.FIELD_OBJECT:		// object list
			if (javaReqType == 0)
				list = new Object[len];
			else if (javaReqType == 1)
				list = new Boolean[len];
			else if (javaReqType == 2)
				list = new Byte[len];
			else if (javaReqType == 3)
				list = new Character[len];
			else if (javaReqType == 4)
				list = new Double[len];
			else if (javaReqType == 5)
				list = new Float[len];
			else if (javaReqType == 6)
				list = new Integer[len];
			else if (javaReqType == 7)
				list = new Long[len];
			else if (javaReqType == 8)
				list = new Short[len];
			else if (javaReqType == 9)
				list = new Date[len];
			else
				list = new Object[len];
			break;
		case NSField.FIELD_RECORD_REF:		// special idata list
			list = new IData[len];
			break;

		}
		return list;
	}


	/**
	 * Null always passes; type 3 accepts anything. A WmIDataList is judged by its items.
	 */
	public static boolean dataCheck(Object data, WmPathItem pathItem, MapError mapError)
	{
		if (data == null)	return true;
		int type = pathItem.getType();
		pathItem.getDimension();

		if (data instanceof WmIDataList)
			data = ((WmIDataList)data).getItems();

		if (type == NSField.FIELD_OBJECT) 	return true;		// no check


		if (data instanceof String && type == NSField.FIELD_STRING)
			return true;
		if (data instanceof String[] && type == NSField.FIELD_STRING)
			return true;
		if (data instanceof String[][] && type == NSField.FIELD_STRING)
			return true;

		if (data instanceof IData 		&& NSField.isRecordType(type))
			return true;
		if (data instanceof IData[] 	&& NSField.isRecordType(type))
			return true;
		if (data instanceof IData[][] 	&& NSField.isRecordType(type))
			return true;

		JournalLogger.logDebugPlus(2, 12, Debug2.FAC_FLOWMAP);

		if (mapError != null)
			mapError.logError("Set operation: dataCheck", "Data type mismatch");
		return false;
	}

}
