/*
 * Finds and restores WmIDataList entries that hold document lists in a pipeline. findTable walks a
 * path item by item, descending through IData values. At the first IData[] value, it locates the
 * WmIDataList entry for that item by name, by position, or by the n-th occurrence of a name.
 * recoverTable walks the same path and, at the document array, loads that array into the saved
 * list before putting the list back. Its find argument is expected to come from findTable on the
 * same path.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.LocalizedException;
import com.wm.util.pluggable.WmIDataList;

public class TableUtil
{
	public static WmIDataList findTable(IData parent, WmPathItem pathItem, boolean bestEffort)
	{
		if (parent == null || pathItem == null)	return null;
		Object value = IDataWmPathProcessor.get(parent, pathItem, bestEffort);
		// The path must resolve to a document array; otherwise no list is searched, and value is
		// cleared before the raw entries are scanned.
		if (!(value instanceof IData[])) return null;
		value = null;		// reset to null.

		if (pathItem.getPathType() == WmPathItem.PATH_NAME) {
			// 1. Like /process/NSTableRef1/NSTableRef1 or /process/CRef11/NSTableRef1
			IDataCursor cursor = parent.getCursor();
			String name = pathItem.getName();
			boolean done = false;
			// Later same-name entries are also scanned, so a duplicate key holding a plain value
			// ahead of the list is skipped.
			if (cursor.first(name)) {
				value = cursor.getValue();
				if (value instanceof WmIDataList)
					done = true;
			}
			if (!done) {
				while (cursor.next(name) == true) {
					value = cursor.getValue();
					if (value instanceof WmIDataList) { done = true; break; }
				}
			}
			// Each branch destroys its cursor before returning.
			cursor.destroy();
			if (done)
				return (WmIDataList)value;
		}
		else if (pathItem.getPathType() == WmPathItem.PATH_POSITION) {
			// 2. Like /process/NSTableRef1[0] or [2] (Don't support /process[0])
			if (pathItem.getPosition() < 0)		return null;
			IDataIndexCursor cursor = parent.getIndexCursor();

			if (cursor.seek(pathItem.getPosition()) == true) {
				value = cursor.getValue();
			}
			cursor.destroy();
			if (value instanceof WmIDataList)
				return (WmIDataList)value;
		}
		else if (pathItem.getPathType() == WmPathItem.PATH_COMBO) {
			// 3. Use /process/NSTableRef1~2[0]: the n-th occurrence of the name.
			if (pathItem.getPosition() < 0)		return null;
			IDataCursor cursor = parent.getCursor();
			String name = pathItem.getName();
			int position = pathItem.getPosition();		// 0~2
			boolean find = true;
			// next(name) is called position + 1 times; for example, position 2 lands on the third
			// entry with that name. With fewer such entries, value stays null and the result is
			// null.
			for (int i = 0; i <= position; i++) {
				if (cursor.next(name) == false) {
					find = false;
					break;
				}
			}
			if (find == true)
				value = cursor.getValue();
			cursor.destroy();

			if (value instanceof WmIDataList)
				return (WmIDataList)value;
		}
		else if (pathItem.getPathType() == WmPathItem.PATH_COMPLEX) {
			// Complex paths are not supported.
			new LocalizedException(FlowExceptionBundle.class,
					FlowExceptionBundle.NO_COMPLEX_GET, "") .printStackTrace();
			// A complex path prints a localized stack trace and yields no list.
			return null;
		}

		return null;
	}

	/*
	 *  Finds the table lists along the path given by scope.
	 */
	public static WmIDataList[] findTable(IData parent, String scope)
	{
		MapWmPathInfo path = MapWmPathInfo.create(scope);
		if (path == null)	return null;
		return findTable(parent, path.getPathItems());
	}

	public static WmIDataList[] findTable(IData parent, WmPathItem[] pathInfo)
	{
		if (parent == null || pathInfo == null || pathInfo.length == 0)		return null;

		// There is one slot per path item, and every slot stays null except the one where the walk
		// reached a document array.
		WmIDataList[] find = new WmIDataList[pathInfo.length];

		for (int i = 0; i < pathInfo.length; i++) {
			Object value = IDataWmPathProcessor.get(parent, pathInfo[i]);
			if (value instanceof IData) {
				parent = (IData)value;
			}
			else if (value instanceof IData[]) {
				find[i] = findTable(parent, pathInfo[i], true);
				// The walk stops at the first document array, so deeper path items are never
				// examined.
				break;
			}
			else
				break;	// no find
		}
		return find;
	}

	public static void recoverTable(IData parent, String scope, WmIDataList[] find)
	{
		MapWmPathInfo path = MapWmPathInfo.create(scope);
		if (path == null)	return;
		recoverTable(parent, path.getPathItems(), find);
	}

	public static void recoverTable(IData parent, WmPathItem[] items, WmIDataList[] find)
	{
		// Path items are indexed by the positions of find, which is why find must match the path
		// it was built from.
		if (parent == null || items == null || find == null)		return;

		for (int i = 0; i < find.length; i++) {
			Object value = IDataWmPathProcessor.get(parent, items[i]);
			if (value instanceof IData) {
				parent = (IData)value;
			}
			else if (value instanceof IData[] && find[i] != null) {
				// The array currently in the pipeline, which may have changed since findTable, is
				// loaded into the saved list. The list is then put back at that item in place of
				// the bare array.
				find[i].putItems((IData[])value);
				IDataWmPathProcessor.put(parent, find[i], items[i]);
				break;
			}
			else
				break;	// not find
		}
	}

}
