/*
 * Locates or inserts a field in a document by checking the document's key order against a sequence
 * model of the record's fields. The constructor models fields 0 through posItem's position. find
 * and put both turn the parent's keys into qualified names, add a "$" end marker, and validate
 * them against that model. find returns the stopping key's index only when that key has pathItem's
 * name. put inserts through IDataWmPathProcessor, either at posItem or at a position taken from
 * the validation result and set on posItem_clone.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.WmPathItem;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.Sequence;
import com.wm.util.QName;

import java.util.List;

public class SchemaProcessor
{
	private static final boolean debug = false;
	public static final int FIND_NO  = -1;
	public static final int FIND_YES = Integer.MAX_VALUE;

	Model model;					// pipeline-path's Model. Use validate() method.
	WmPathItem pathItem; 			// Only for check in find() method.
	WmPathItem posItem;
	WmPathItem posItem_clone;		// working copy of posItem; its position is adjusted in put()


	public SchemaProcessor(NSRecord record, WmPathItem pathItem, WmPathItem posItem)
	{
		this.pathItem = pathItem;
		this.posItem = posItem;
		this.posItem_clone = (WmPathItem)posItem.clone();

		// Leaving model null here makes find return FIND_NO and makes put insert at the original
		// posItem.
		if (record == null || pathItem == null || posItem == null)	return;	// No other info.

		int pos = posItem.getPosition();
		if (pos < 0 || pos >= record.getFieldCount()) return;	// pos is out of range.

		// Only fields up to and including the target position are modelled; for example, position
		// 2 models fields 0, 1 and 2.
		NSField[] fields = new NSField[pos + 1];
		for (int i = 0; i <= pos; i++) {
			fields[i] = record.getField(i);
		}
		model = createModel(fields);
	}

	// Builds a sequence model of the given fields; for record references the
	// minimum occurrence follows each field's optional flag.
	Model createModel(NSField[] fields)
	{
		if (fields == null || fields.length == 0)	return null;

		// Record-reference status is read from the first field only and then applies to every
		// field; without it each child keeps minimum 0 and maximum 1.
		boolean isRecordRef = NSRecordUtil.isRecordRefAncester(fields[0]);
		int minOccurs = 0;
		int maxOccurs = 1;
		Sequence parent = (Sequence)Model.create( 1, 1, 2);
		for (int i = 0; i < fields.length; i++) {
			if (isRecordRef) {
				if (fields[i].isOptional())
					minOccurs = 0;
				else
					minOccurs = 1;
			}

			Model child = Model.create(fields[i].getName(), minOccurs, maxOccurs);
			parent.addModel(child);
		}
		return parent;
	}


	public int find(IData parent)
	{
		if (parent == null || model == null)		return FIND_NO;		// -1

		List keyList = IDataWmPathProcessor.getKeyList(parent);
		if (keyList == null) 	return FIND_NO;

		// The extra slot holds the "$" end marker, so the key sequence is validated through its
		// end.
		QName[] input = new QName[keyList.size() + 1];

		for (int i = 0; i < keyList.size(); i++) {
			input[i] = QName.create(null, (String)keyList.get(i));
		}
		input[input.length - 1] = QName.create(null, "$");

		try {
			// Input matched through the end marker counts as ending at the last key.
			final int index = Math.min(model.validate(input, false), keyList.size());

			// The validation result is treated as a count of matched keys, so index - 1 names the
			// last matched key. For example, keys a, b, c with a result of 2 check b against the
			// path item's name and return 1. A result of 4 is clamped to 3 and checks c.
			if (index > 0 && index <= keyList.size()) {
				if (pathItem.getName().equals(keyList.get(index - 1)))
					return index - 1;
				return FIND_NO;
			}
			return FIND_NO;
		}
		catch (Exception e) {
			// Any exception from validation is reported as not found.
			return FIND_NO;
		}
	}


	public Object put(IData parent, Object value)
	{
		if (parent == null)		return null;
		if (model == null)		return IDataWmPathProcessor.put(parent, value, posItem);

		List keyList = IDataWmPathProcessor.getKeyList(parent);
		if (keyList == null) 	return IDataWmPathProcessor.put(parent, value, posItem);

		QName[] input = new QName[keyList.size() + 1];

		for (int i = 0; i < keyList.size(); i++) {
			input[i] = QName.create(null, (String)keyList.get(i));
		}
		input[input.length - 1] = QName.create(null, "$");

		try {
			final int index = model.validate(input, false);
			if (index < 0) {
				// A negative validation result falls back to the original posItem position.
				return IDataWmPathProcessor.put(parent, value, posItem);
			}
			else if (index > 0) {
				String piName = pathItem.getName();
				Object indxKey = keyList.get(index - 1);
				if (!piName.equals(indxKey)) {
					// The insert goes at the stopping index only when the key before it is not the
					// target name. posItem_clone is kept across calls, so a position set by an
					// earlier put remains when this branch is skipped.
					posItem_clone.setPosition(index);
				}
			}
			else {
				// A result of 0 inserts at the front of the document.
				posItem_clone.setPosition(index);
			}
			return IDataWmPathProcessor.put(parent, value, posItem_clone);
		}
		catch (Exception e) {
			return IDataWmPathProcessor.put(parent, value, posItem);
		}
	}


}
