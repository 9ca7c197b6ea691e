/*
 * Picks which entry of a document best matches a record's schema pattern. The constructor builds a
 * PatternSource from the record and path item, then a PatternSetMatcher from that source's schema
 * pattern. find reads the parent's keys and values in cursor order and asks the source for
 * candidate pattern sets. It scores each set with the matcher and returns the position of the
 * best-scoring set, or -1. It also prints the schema and each data set to standard output.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.WmPathItem;

import java.util.Vector;

public class PatternProcessor
{
	PatternSource source;			// has name+type - NSRecord
	PatternSetMatcher matcher;		// has type only - Typed record


	public PatternProcessor(NSRecord record, WmPathItem pathItem)
	{
		// With a null record or path item, both fields stay null and find always returns -1.
		if (record == null || pathItem == null)		return;
		source = new PatternSource(record, pathItem);
		matcher = new PatternSetMatcher(source.getSchemaPattern());
	}

	public int find(IData parent)
	{
		if (source == null || matcher == null)		return -1;
		System.out.println("Schema Set: " + matcher.schema.toString());
		IDataCursor cursor = parent.getCursor();
		Vector keys = new Vector();
		Vector values = new Vector();
		while (cursor.next() == true) {
			keys.addElement(cursor.getKey());
			values.addElement(cursor.getValue());
		}
		if (keys.size() == 0)		return -1;
		String[] keyList = new String[keys.size()];
		Object[] valueList = new Object[values.size()];
		keys.copyInto(keyList);
		values.copyInto(valueList);
		PatternSet[] sets = source.getDataPatternSets(keyList, valueList);
		if (sets == null)			return -1;
		int match = -1;
		int pos   = -1;
		for (int i = 0; i < sets.length; i++) {
			System.out.println("Data Set: " + sets[i].toString());
			int k = matcher.match(sets[i]);
			// Strict greater-than keeps the first of equally scored sets, and a score of -1 or
			// less never selects a set.
			if (k > match) { match = k; pos = i; }
		}
		if (match > -1) {
			return sets[pos].getPosition();
		}
		return -1;
	}

}
