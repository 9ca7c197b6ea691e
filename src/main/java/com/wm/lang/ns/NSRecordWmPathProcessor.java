package com.wm.lang.ns;

import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.util.LocalizedExceptionInfo;

/**
 * Static helpers that resolve, create, replace and delete NSField nodes inside an NSRecord tree
 * from parsed path items. Every method returns null, -1 or nothing on a null or empty argument
 * rather than throwing.
 */
public class NSRecordWmPathProcessor
{
	public static final String NS_EXCEPTION_BUNDLE_BASE_NAME = "com.wm.lang.ns.resources.NSExceptionBundle";


	/**
	 * get  NSField value from WmPathItem
	 * @param record
	 * @param item
	 * @return the NSField matched by the item, null if no such NSField exists.
	 *         Path type 0 matches the first field by name, path type 1 by position
	 *         (with name, type and dimension checks), path type 2 by the n-th field of that name.
	 */
	public static NSField get(NSRecord record, WmPathItem item) 
	{
		// Dispatch on the item's path type; any type other than 0, 1 or 2 falls through to null.
		if(record == null || item == null) return null;
		
		if(item.getPathType() == WmPathItem.PATH_NAME) 
			return record.getFieldByName(item.getName());
			
		else if(item.getPathType() == WmPathItem.PATH_POSITION) {
			// A negative position can never match, so it is rejected before indexing the record.
			if(item.getPosition() < 0) return null;

			NSField field = record.getField(item.getPosition());
			// Position alone is not enough: the field at that index must also carry the item's
			// name, and its type and dimension unless the item leaves them as -1.
			if(nameCheck(field, item) && typeCheck(field, item) && dimCheck(field, item)) {

				return field;
			}
		}
		else if(item.getPathType() == WmPathItem.PATH_COMBO) {
			NSField[] fields = record.getFieldsByName(item.getName());
			if (fields == null) return null;

			int pos = item.getPosition();
			// Position here counts only fields sharing the name, so with three fields named "a",
			// position 2 is the last valid one and 3 returns null.
			if (pos < 0 || pos > fields.length-1) return null;
			return fields[pos];
		}
		else if(item.getPathType() == WmPathItem.PATH_COMPLEX) {
			// Path type 3 is only reported: a stack trace is printed and null is returned, nothing
			// is thrown.
			LocalizedExceptionInfo lei = new LocalizedExceptionInfo(NSExceptionBundle.class,
					NSExceptionBundle.NOT_SUPPORTED_YET,
					"", (Object[])null);
			Exception logMe = new Exception(lei.formatMsgOnly());
			logMe.printStackTrace();
		}
		return null;
	}

	/**
	 * get NSField value pointed by the path.
	 * @param record NSRecord
	 * @param path The path
	 * @return The NSField pointed by the path, null if the path cannot be parsed or no such node exists.
	 */
	public static NSField get(NSRecord record, String path)
	{
		WmPathItem[] items = WmPathInfo.parsePath(path);
		if (items == null) return null;
		return get(record, items);
	}

	/**
	 * Given a NSRecord tree structure, retrieve a NSField node that is represented by the path items.
	 * If any component of the path does not match the tree structure it returns null.
	 * @param record - the root record
	 * @param items - the path components, relative to the root record
	 * @return null if no such node exists
	 **/
	public static NSField get(NSRecord record, WmPathItem[] items)
	{
		if(record == null || items == null || items.length == 0) return null;

		// Every item but the last must resolve to a nested NSRecord; the last item may resolve to
		// any field.
		int last = items.length-1;
		NSField field = null;

		for(int i = 0; i < last; i++) {
			field = get(record, items[i]);
			// A leaf field in the middle of the path ends the walk with null, since there is
			// nothing to descend into.
			if(field instanceof NSRecord)
				record = (NSRecord)field;
			else 
				return null;
		}
		return get(record, items[last]);
	}

	public static NSField getByPathName(NSRecord record, String pathName)
	{
		if(record == null || pathName == null || pathName.length() == 0) return null;

		WmPathItem[] items = WmPathInfo.parsePath(pathName);
		if (items == null) return null;

		// match every component by name only
		for(int i = 0; i < items.length; i++) {
			// Forcing type 0 makes each component match the first field with that name, ignoring
			// any position or type given in the path text.
			items[i].setPathType(0);
		}
		return get(record, items);
	}

	/**
	   Returns the absolute positions of the nodes along the path, starting from the root record.
	   Each entry is the index of the matched node among the field nodes of its parent.

	   @param record - as the root record to search for the absolute path.
	   @param items - The absolute path to the NSField Node
	   @return - an int array of positions, with -1 for components past the first one that is not found;
	   		null if a matched node cannot be located among its parent's field nodes.
	**/
	public static int[] getAbsPosition(NSRecord record, WmPathItem[] items) 
	{
		if(record == null || items == null || items.length == 0) return null;

		int[] path = new int[items.length];
		// Start every slot at -1 so components after the first unresolved one stay -1 when the
		// method returns early.
		for(int i = 0; i < path.length; i++) path[i] = -1;

		NSRecord parent = record;
		for(int i = 0; i < items.length; i++) {

			// A non-record field has no children, so any further path components stay -1.
			if(parent == null) return path;
			NSField field = get(parent, items[i]);
			if(field == null) return path;
			NSField[] fields = parent.getFieldNodes();
			if (fields != null) {
				for(int j = 0; j < fields.length; j++) {
					// Identity comparison locates the exact node that get returned, not an equal
					// one with the same name.
					if(field == fields[j]) {
						path[i] = j;
						break;
					}
				}
			}
			// A resolved field that is absent from its parent's field nodes is treated as an
			// inconsistent tree and yields null instead of a partial path.
			if(path[i] == -1) return null;
			else if(field instanceof NSRecord) parent = (NSRecord)field;
			else parent = null;
		}
		return path;
	}

	/**
	   Return the index of a NSField node.
	   @param record - which contains the field specified by the item.
	   @param item - the item used to match the field in the record.
	   @return the index of the matched field node in the record. -1 if not found.
	**/
	public static int getAbsPosition(NSRecord record, WmPathItem item)
	{
		if(record == null || item == null) return -1;

		NSField field = get(record, item);
		if(field == null) return -1;
		int len = record.getFieldCount();
		for(int j = 0; j < len; j++) {
			// Walks getField by index rather than getFieldNodes; same identity rule as the array
			// version.
			if(field == record.getField(j)) return j;
		}
		return -1;
	}

	/**
	   Delete a field.
	   @param record - which contains the field specified by the item; an NSRecordRef is left unchanged.
	   @param item - matched by this item, the first match by the item will be deleted.
	**/
	public static void delete(NSRecord record, WmPathItem item)
	{ 
		if(record == null || item == null) return;

		// References are left untouched so that removing through a path never alters the
		// referenced record.
		if(record instanceof NSRecordRef) return;
		
		NSField find = get(record, item);
		if(find != null) record.removeField(find);
	}

	/**
	   Delete by the path
	   @param record - which contains the field specified by the path.
	   @param path - the path relative to the input record to find and delete the last item.
		**/
	public static void delete(NSRecord record, String path)
	{
		WmPathItem[] items = WmPathInfo.parsePath(path);
		if (items == null) return;
		delete(record, items);
	}

	public static void delete(NSRecord rec, WmPathItem[] items) 
	{
		if(rec == null || items == null || items.length == 0) return;

		int last = items.length-1;
		NSField field = null;
		NSRecord record = rec;

		for(int i = 0; i < last; i++) {
			field = get(record, items[i]);
			// Stop before descending into a reference, so no field below a reference is ever
			// deleted.
			if(field instanceof NSRecordRef)
				return;
			else if(field instanceof NSRecord)
				record = (NSRecord)field;
			else 
				return;
		}
		
		delete(record, items[last]);
	}

	/**
	   Create a new NSField node onto relative path, and return node.
	   @param item - specifies where to create a new node; if a node exists, return this node.
	   If no such node, a new field is created with the item's name, type and dimension;
	   an unspecified type defaults to 3 and an unspecified dimension to 0.
	**/   
	public static NSField create(NSRecord record, WmPathItem item)
	{
		if(record == null || item == null) return null;

		NSField find = get(record, item);
		if(find == null) {
			int type = item.getType();
			int dim = item.getNodeDimension();
			// -1 means unspecified on the item; defaults are type 3 and dimension 0.
			if(type == WmPathItem.TYPE_ANY) type = NSField.FIELD_OBJECT;
			if(dim == WmPathItem.DIMENSION_ANY) dim = 0;
			
			NSField field = NSRecordUtil.createField(item.getName(), type, dim, record.getNamespace(), item.getNSName());
			// A reference returned by createField is replaced with a deep clone before it is
			// attached to the record.
			if (field instanceof NSRecordRef)
				field = (NSField)((NSRecordRef)field).deepClone();
			// put is called with the same item, so the new field is placed by the item's path type
			// and position.
			return put(record, field, item);
		}
		return find;
	}
		
	/**
	   Put a new field to the record.
	   @param record which to be added with the input field.
	   @param field which is to be added to the input record matched by the input item.
	   @param item - if matched, replaces the matched field at its position, 
	   		  otherwise, inserted or appended as new.
	**/
	public static NSField put(NSRecord record, NSField field, WmPathItem item) 
	{
		if(record == null || field == null || item == null) return null;

		NSField find = get(record, item);
		// An existing match is replaced in place: removed and the new field inserted at the same
		// index, keeping sibling order.
		if(find != null) {
			NSField[] fields = record.getFieldNodes();
			if (fields != null) {
				for(int i = 0; i < fields.length; i++) {
					if(find == fields[i]) {
						record.removeField(find);
						record.insertFieldAt(field, i);
						return field;
					}
				}
			}
		}

		if(item.getPathType() == WmPathItem.PATH_NAME) 
			return record.addField(field);
			
		else if(item.getPathType() == WmPathItem.PATH_POSITION) {
			if(item.getPosition() < 0) return null;

			// A position past the end appends rather than failing, so position 10 on a 3-field
			// record adds at index 3.
			if(item.getPosition() >= record.getFieldCount()) {
				return record.addField(field);
			}
			return record.insertFieldAt(field, item.getPosition());
		}
		else if(item.getPathType() == WmPathItem.PATH_COMBO) {
			if(item.getPosition() < 0) return null;
			NSField[] fields = record.getFieldsByName(item.getName());
			// With fewer same-named fields than the position, the field is appended instead of
			// inserted.
			if (fields == null || fields.length <= item.getPosition()) return record.addField(field);
			find = fields[item.getPosition()];
			fields = record.getFieldNodes();
			if (fields == null) return null;
			for (int i=0;i<fields.length;i++) {
				if (fields[i] == find) {
					// Inserting at the index of the n-th same-named field pushes that field one
					// slot later.
					return record.insertFieldAt(field, i);
				}
			}
		}
		else if(item.getPathType() == WmPathItem.PATH_COMPLEX) {

			// As in get, path type 3 only prints a stack trace and returns null.
			LocalizedExceptionInfo lei = new LocalizedExceptionInfo(NSExceptionBundle.class,
					NSExceptionBundle.NOT_SUPPORTED_YET,
					"", (Object[])null);
			Exception logMe = new Exception(lei.formatMsgOnly());
			logMe.printStackTrace();
		}
		return null;
	}

	/**
	   @param record - root record to create a new field.
	   @param path - The absolute path from the root of the record to where to find and create.
	   @return null if the path cannot be parsed; otherwise,
	   the above rules apply.
	**/
	public static NSField create(NSRecord record, String path) 
	{
		WmPathItem[] items = WmPathInfo.parsePath(path);
		if (items == null) return null;
		return create(record, items);
	}

	/**
	   @param record - root record to create a new field.
	   @param items - WmPathItem[] relative to the input record to find and create the last Item.
	   @return the node at the end of the path; if an intermediate node is not a record, that node
	   is returned; otherwise, the above rules apply.
	**/
	public static NSField create(NSRecord record, WmPathItem[] items)
	{
		if(record == null || items == null || items.length == 0) return null;

		int last = items.length-1;
		NSField field = null;
		for(int i = 0; i < last; i++) {
			// Missing intermediate records are created along the way; if an intermediate node is a
			// leaf, that leaf is returned and nothing deeper is created.
			field = create(record, items[i]);
			if(field instanceof NSRecord)
				record = (NSRecord)field;
			else 
				return field;
		}
		return create(record, items[last]);
	}

	/**
	   Put the NSField value onto the items.
	   @param record - root record to create a new field.
	   @param field which is to be added to the input record matched by the input items.
	   @param items - WmPathItem[] relative to the input record to create the last Item.
	   @return put field; if an intermediate node is not a record, that node is returned;
	   otherwise, the above rules apply.
	**/
	public static NSField put(NSRecord record, NSField field, WmPathItem[] items) 
	{
		if(record == null || field == null || items == null || items.length == 0) return null;

		int last = items.length-1;
		NSField node = null;
		for(int i = 0; i < last; i++) {
			// Intermediate nodes are created, not merely looked up, so only the last item goes
			// through put.
			node = create(record, items[i]);
			if(node instanceof NSRecord)
				record = (NSRecord)node;
			else 
				return node;
		}
		return put(record, field, items[last]);
	}

	/**
	   Not implemented; always returns null.
	*/

	public static NSRecord getIntersection(NSRecord record, Object[] paths)
	{
		if(record == null || paths == null || paths.length == 0) return null;

		return null;
	}

	/**
	   Compares the names of the field and the path item.
	   @return true if both names are set and equal, false otherwise.
	**/
	public static boolean nameCheck(NSField field, WmPathItem item)
	{
		if(field == null || item == null) return false;

		// A null name on either side never matches, even when both are null.
		if(field.getName() != null && item.getName() != null)
			return item.getName().equals(field.getName());
		else
			return false;
	}

	/**
	   A path item without a type (-1) matches any type; record types match each other.
	   @return true if matched in type, false otherwise.
	**/
	public static boolean typeCheck(NSField field, WmPathItem item)
	{
		if(field == null || item == null) return false;

		if(item.getType() == WmPathItem.TYPE_ANY) return true;

		// Any record-type item accepts any record-type field, so the exact record variant does not
		// need to agree.
		if (NSField.isRecordType(item.getType())) {
			return NSField.isRecordType(field.getType());
		}

		return item.getType() == field.getType();
	}

	/**
	   A path item without a dimension (-1) matches any dimension.
	   @return true if matched in dimension, false otherwise.
	**/
	public static boolean dimCheck(NSField field, WmPathItem item)
	{
		if(field == null || item == null) return false;

		// Compares against the field's dimensions count; -1 on the item accepts every dimension.
		if(item.getNodeDimension() == WmPathItem.DIMENSION_ANY) return true;
		else return(item.getNodeDimension() == field.getDimensions());
	}
}
