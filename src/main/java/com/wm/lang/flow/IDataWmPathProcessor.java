/*
 * Reads, writes, locates and deletes values in nested IData documents one WmPathItem step at a
 * time. A step picks an entry by name, by zero-based position, or by the nth occurrence of a name,
 * and may add an array or table index. The single-step methods get, find, findCursor, put and
 * markDelete each open a cursor, position it with these strategies, act, and destroy it. The node
 * methods chain steps by descending through IData values, and putNode also creates missing levels.
 * Indexed steps go through getByArrayIndex and putByArrayIndex, which resolve variable indexes
 * from the pipeline and grow arrays or tables. Deletion is two-phase: markDelete overwrites a
 * target with one shared DeleteMarker, then deleteMarker removes the marked entries.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedException;
import com.wm.util.pluggable.WmIDataList;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class IDataWmPathProcessor {

	private final static boolean debug = false;

	/**
	 * Single DeleteMarker shared by all calls; deleteMarker recognizes marked entries by reference
	 * equality with it, so every mark must come from getMarker.
	 */
	private static DeleteMarker marker;

	///////////////////////////////////////////////////////////////
	// Standard Getters
	////////////////////////////////////////////////////////////////

	// simple get - returns the object given paths of length one
	// Note that WmIDataList values are unwrapped to their items
	public static Object get(IData aData, WmPathItem aItem)
	{
		// Best-effort lookup with no separate pipeline, so variable indexes resolve against aData
		// itself.
		return get(aData, aItem, null, true);
	}

	public static Object get(IData aData, WmPathItem aItem, IData origPipe)
	{
		// Best-effort lookup; variable array indexes resolve against origPipe instead of aData.
		return get(aData, aItem, origPipe, true);
	}

	public static Object get(IData aData, WmPathItem aItem, boolean bestEffort)
	{
		// With bestEffort false, a value whose shape fails dataCheck is reported as null.
		return get(aData, aItem, (IData) null, bestEffort);
	}

	/**
	 * A name step takes the first entry with that key, a position step the entry at that
	 * zero-based offset, and a combo step the occurrence numbered by the position among entries
	 * with that key. The value is then optionally type-checked, unwrapped from a WmIDataList and
	 * narrowed by any array or table index. Returns null when the data or item is null, the
	 * position is negative, nothing matches, or the path is complex.
	 */
	public static Object get(IData aData, WmPathItem aItem, IData origPipe, boolean bestEffort)
	{
		Object rc = null;
		if(aData == null || aItem == null)
			return null;
		if(aItem.getPathType() == WmPathItem.PATH_NAME )	// by name
		{
			IDataCursor ic = aData.getCursor();
			String key = aItem.getName();
			if (ic.first(key) )
				rc = ic.getValue();
			ic.destroy();  
		}
		else if (aItem.getPathType() == WmPathItem.PATH_POSITION )	// by position
		{
			if (aItem.getPosition() < 0 )
				return null;
			IDataCursor ic = aData.getCursor();
			// seek counts from the first entry whatever its key, so position 0 is always the first
			// entry.
			if (seek(ic, aItem.getPosition()) )
				rc = ic.getValue();
			ic.destroy(); 
		}
		else if(aItem.getPathType() == WmPathItem.PATH_COMBO )	// by name and occurrence
		{
			if (aItem.getPosition() < 0 )
				return null;
			IDataCursor ic = aData.getCursor();
			String key = aItem.getName();
			int offSet = aItem.getPosition();
			boolean found = true;
			// next(key) is called position+1 times: position 0 stops on the first entry named key,
			// position 2 on the third; running out of matches leaves found false.
			for(int i = 0; i <= offSet; i++)
			{
				if ( !ic.next(key) )
				{
					found = false;
					break;
				}
			}
			if (found)
			{
				rc = ic.getValue();
			}
			ic.destroy();
		}
		else if (aItem.getPathType() == WmPathItem.PATH_COMPLEX )	// complex path, not supported
		{
			// The exception is only printed, not thrown, so the caller just receives null.
			new LocalizedException(FlowExceptionBundle.class, FlowExceptionBundle.NO_COMPLEX_GET, "").printStackTrace();

			return null;
		}

		// check that the value matches the type of the path item
		if (!bestEffort)
		{
			// Skipped for best-effort reads, so a mismatched value is still returned; a null value
			// always passes dataCheck.
			if (!dataCheck(rc, aItem))
				rc = null;	
		}
		
		// Unwrapping comes before indexing so an array index applies to the list's item array
		// rather than to the wrapper.
		if (rc instanceof WmIDataList ) rc = ((WmIDataList) rc).getItems();
		
		if (aItem.getArrayIndex() == WmPathItem.INDEX_NONE)
			return rc;
		else
			return getByArrayIndex(rc, aItem, aData, origPipe); 
	}
	/**
	 * Presence test using the same three positioning strategies as get, but with no type check and
	 * no array indexing, so an entry counts as found even if an index on the item would fall
	 * outside its value.
	 */
	public static boolean find(IData aData, WmPathItem aItem)
	{
		boolean rc = false;
		if(aData == null || aItem == null)
			return false;
		if(aItem.getPathType() == WmPathItem.PATH_NAME )
		{
			IDataCursor ic = aData.getCursor();
			String key = aItem.getName();
			rc = ic.first(key);
			ic.destroy();  
		}
		else if (aItem.getPathType() == WmPathItem.PATH_POSITION )
		{
			if (aItem.getPosition() < 0 )
				return false;
			IDataCursor ic = aData.getCursor();
			rc = seek(ic, aItem.getPosition()); 
			ic.destroy(); 
		}
		else if(aItem.getPathType() == WmPathItem.PATH_COMBO )
		{
			if (aItem.getPosition() < 0 )
				return false;
			IDataCursor ic = aData.getCursor();
			String key = aItem.getName();
			int offSet = aItem.getPosition();
			rc = true;
			for(int i = 0; i <= offSet; i++)
			{
				if ( !ic.next(key) )
				{
					rc = false;
					break;
				}
			}
			ic.destroy();
		}
		else if (aItem.getPathType() == WmPathItem.PATH_COMPLEX )
		{
			new LocalizedException(FlowExceptionBundle.class,
                             FlowExceptionBundle.NO_COMPLEX_GET, "").printStackTrace();
			return false;
		}
		return rc;
	}

	/**
	 * Like find but returns the cursor left on the matched entry, for use with putAtCursor; the
	 * caller owns a returned cursor and must destroy it. On a miss the cursor is destroyed here
	 * and null is returned.
	 */
	public static IDataCursor findCursor(IData aData, WmPathItem aItem)
	{
		IDataCursor rc = null;
		if(aData == null || aItem == null)
			return null;
		if(aItem.getPathType() == WmPathItem.PATH_NAME )
		{
			rc = aData.getCursor();
			String key = aItem.getName();
			if ( !rc.first(key) )
			{
				rc.destroy();
				rc = null;
			}
		}
		else if (aItem.getPathType() == WmPathItem.PATH_POSITION )
		{
			if (aItem.getPosition() < 0 )
				return null;
			rc = aData.getCursor();
			if ( !seek(rc, aItem.getPosition()) )
			{
				rc.destroy(); 
				rc = null;
			}
		}
		else if(aItem.getPathType() == WmPathItem.PATH_COMBO )
		{
			if (aItem.getPosition() < 0 )
				return null;
			rc = aData.getCursor();
			String key = aItem.getName();
			int offSet = aItem.getPosition();
			boolean found = true;
			for(int i = 0; i <= offSet; i++)
			{
				if ( !rc.next(key) )
				{
					found = false;
					break;
				}
			}
			if (!found)
			{
				rc.destroy();
				rc = null; 
			}
		}
		else if (aItem.getPathType() == WmPathItem.PATH_COMPLEX )
		{
			new LocalizedException(FlowExceptionBundle.class, FlowExceptionBundle.NO_COMPLEX_GET, "").printStackTrace();
			return null;
		}
		return rc;
	}

	/**
	 * Scans every entry in order and returns the zero-based position of the first whose key equals
	 * the item's name and whose value passes typeCheck, or -1. Example: for keys a, b, a where
	 * only the second a holds a String, a string item named a gives 2.
	 */
	public static int findByType(IData aData, WmPathItem aItem)
	{
		if(aData == null || aItem == null)
			return -1;
		IDataCursor ic = aData.getCursor();
		int pos = -1;
		boolean rc = false;
		while ( ic.next() )
		{
			// pos is incremented before the test so it equals the index of the current entry when
			// the loop breaks.
			pos++;
			if(nameCheck(ic.getKey(), aItem) && typeCheck(ic.getValue(), aItem))
			{
				rc = true;
				break;
			}
		}
		ic.destroy();  
		if(rc)
			return pos;
		return -1;
	}

	/**
	 * Returns the zero-based positions of every entry whose key equals aName, in order, or null
	 * instead of an empty array when none match. Example: keys x, y, x give {0, 2}.
	 */
	public static int[] findByName(IData aData, String aName)
	{
		if(aData == null || aName == null)
			return null;
		int k = 0;
		Vector v = new Vector();
		IDataCursor ic = aData.getCursor();
		while ( ic.next() )
		{
			if(aName.equals(ic.getKey()) )
			{
				v.addElement(new Integer(k));
			}
			// k advances for every entry, not only matches, so it stays the entry's absolute
			// position.
			k++;
		}
		if(v.size() == 0)
			return null;
		int[ ] rc = new int[v.size()];
		for(int i = 0; i < rc.length; i++)
		{
			rc[i] = ((Integer) v.elementAt(i)).intValue();
		}
		return rc;
	}

	// get a list of keys at a certian level
	public static String[] getKeys(IData aData)
	{
		// Keys come in cursor order with duplicates kept; an empty IData yields null, not an empty
		// array.
		if(aData == null)
			return null;
		IDataCursor ic = aData.getCursor();
		Vector v = new Vector();
		while ( ic.next() )
		{
			v.addElement(ic.getKey());
		}
		ic.destroy();
		if(v.size() == 0){
			return null;
		}
		String[] rc = new String[v.size()];
		v.copyInto(rc);
		return rc;
	}

	public static List getKeyList(IData aData)
	{
		// Same as getKeys but as a List; an empty IData also yields null.
		if(aData == null)
			return null;
		IDataCursor ic = aData.getCursor();
		ArrayList a = new ArrayList();
		while ( ic.next() )
		{
			a.add(ic.getKey());
		}
		ic.destroy();
		if(a.size() == 0)
			return null;
		return a;
	}

	//////////////////////////////////////////////////////////////
	// Standard Putters
	/////////////////////////////////////////////////////////////

	public static Object put(IData aData, Object aPayload, WmPathItem aItem)
	{
		// Returns what was stored, which for an indexed step is the containing array or table
		// rather than aPayload. When the existing value passes dataCheck it is handed to
		// putByArrayIndex so an indexed write lands inside it; otherwise a fresh container is
		// built. A target that cannot be found is appended after the last entry. Null data or
		// item, a negative position, or a complex path store nothing and return null.
		if(aData == null || aItem == null)
			return null;
		if(aItem.getPathType() == WmPathItem.PATH_NAME )
		{
			IDataCursor ic = aData.getCursor();
			String key = aItem.getName();
			if(ic.first(key))	// must have this name and type
			{			
				if(dataCheck(ic.getValue(), aItem))
				{
					aPayload = putByArrayIndex(aPayload, ic.getValue(), aItem, aData);
					ic.setValue(aPayload);
				}
				else
				{
					// data representation of original node does not match the aItem type
					aPayload = putByArrayIndex(aPayload, null, aItem, aData);
					ic.setValue(aPayload);
				}
			}
			else
			{
				// cursor is changed
				ic.last();
				// ic.last() has just moved the cursor to the final entry, so insertAfter adds the
				// new key at the end of this level.
				aPayload = putByArrayIndex(aPayload, null, aItem, aData);
				ic.insertAfter(key, aPayload);
			}
			ic.destroy();
		}
		else if (aItem.getPathType() == WmPathItem.PATH_POSITION )
		{
			if (aItem.getPosition() < 0 ) return null;
			IDataCursor ic = aData.getCursor();
			if ( seek(ic, aItem.getPosition()) )
			{
				// The entry at that position is replaced only when name and type both match; in
				// the other two cases the new entry is inserted before it, shifting it and every
				// later entry one position on.
				if(nameCheck(ic.getKey(), aItem))
				{
					if(dataCheck(ic.getValue(), aItem))
					{
						// same type and name
						aPayload = putByArrayIndex(aPayload, ic.getValue(), aItem, aData);
						ic.setValue(aPayload);
					}
					else
					{
						// same name, but different type
						aPayload = putByArrayIndex(aPayload, null, aItem, aData);
						ic.insertBefore(aItem.getName(), aPayload);
					}
				}
				else
				{
					// fill in a gap with null posValue
					aPayload = putByArrayIndex(aPayload, null, aItem, aData);
					ic.insertBefore(aItem.getName(), aPayload);
				}
			}
			else
			{
				// beyond the current length of the list
				ic.last();
				aPayload = putByArrayIndex(aPayload, null, aItem, aData);
				// A position beyond the end appends, so the entry lands at the current length, not
				// the requested position: position 5 in a 2-entry IData ends up at position 2.
				ic.insertAfter(aItem.getName(), aPayload);
			}
			ic.destroy();
		}
		else if(aItem.getPathType() == WmPathItem.PATH_COMBO )
		{
			int offSet = aItem.getPosition();
			// A found occurrence is overwritten in place and keeps its key.
			if (offSet < 0 ) return null;
			IDataCursor ic = aData.getCursor();
			String key = aItem.getName();
			boolean rc = true;
			for(int i = 0; i <= offSet; i++)
			{
				if ( !ic.next(key) )
				{
					rc = false;
					break;
				}
			}
			if (rc)
			{
				if(dataCheck(ic.getValue(), aItem))
				{
					// found this name in the data
					aPayload = putByArrayIndex(aPayload, ic.getValue(), aItem, aData);
					ic.setValue(aPayload);
				}
				else
				{
					aPayload = putByArrayIndex(aPayload, null, aItem, aData);
					ic.setValue(aPayload);
				}
			}
			else
			{
				// did not find a name
				ic.last();
				// With fewer occurrences than requested, one entry is appended, so asking for
				// occurrence 3 when only occurrence 0 exists creates occurrence 1, not 3.
				aPayload = putByArrayIndex(aPayload, null, aItem, aData);
				ic.insertAfter(aItem.getName(), aPayload);
			}
			ic.destroy();
		}
		else if (aItem.getPathType() == WmPathItem.PATH_COMPLEX )
		{
			new LocalizedException(FlowExceptionBundle.class, FlowExceptionBundle.NO_COMPLEX_PUT, "").printStackTrace();
			return null;
		}
		return aPayload;
	}

	/**
	 * Works like put but reuses a cursor from the caller, such as one positioned by findCursor,
	 * instead of searching. A caller's cursor is written through and left open; a cursor created
	 * here is destroyed before returning. With a null cursor, name and combo steps append a new
	 * entry even if the name already exists, while position steps seek as put does.
	 */
	public static Object putAtCursor(IData aData, IDataCursor aCursor, Object aPayload, WmPathItem aItem)
	{	
		if(aData == null || aItem == null)
			return null;

		if(aItem.getPathType() == WmPathItem.PATH_NAME )
		{
			// put without a path based cursor
			if (aCursor != null)
			{
				if(dataCheck(aCursor.getValue(), aItem))
				{
					aPayload = putByArrayIndex(aPayload, aCursor.getValue(), aItem, aData);
					aCursor.setValue(aPayload);
				}
				else
				{
					aPayload = putByArrayIndex(aPayload, null, aItem, aData);
					aCursor.setValue(aPayload);		
				}
			}
			else
			{
				// put at the end of current level
				aCursor = aData.getCursor();
				aCursor.last();
				aPayload = putByArrayIndex(aPayload, null, aItem, aData);
				aCursor.insertAfter(aItem.getName(), aPayload);
				aCursor.destroy();
				aCursor = null;
			}
		}

		else if (aItem.getPathType() == WmPathItem.PATH_POSITION )
		{
			// destroyIt records that the cursor is owned here; the append path clears it after
			// destroying the cursor itself, so the cursor is not destroyed twice.
			boolean destroyIt = false;
			if (aItem.getPosition() < 0 ) return null;
			if (aCursor == null)
			{
				// create a new cursor
				destroyIt = true;
				aCursor = aData.getCursor();	
				if ( !seek(aCursor, aItem.getPosition()) )
				{
					aCursor.last();
					aPayload = putByArrayIndex(aPayload, null, aItem, aData);
					aCursor.insertAfter(aItem.getName(), aPayload);
					aCursor.destroy();
					destroyIt = false;
					aCursor = null;
				}
			}
			// Reached with either the caller's cursor, assumed to sit on the target position, or
			// one just placed by seek; its key and value decide between replace and insert-before
			// exactly as in put.
			if (aCursor != null)
			{
				if(nameCheck(aCursor.getKey(), aItem))
				{
					if(dataCheck(aCursor.getValue(), aItem))
					{
						// same type and name
						aPayload = putByArrayIndex(aPayload, aCursor.getValue(), aItem, aData);
						aCursor.setValue(aPayload);						
					}
					else
					{
						// same name, but different type
						aPayload = putByArrayIndex(aPayload, null, aItem, aData);
						aCursor.insertBefore(aItem.getName(), aPayload);
					}
				}
				else
				{
					// fill in a gap with null posValue
					aPayload = putByArrayIndex(aPayload, null, aItem, aData);
					aCursor.insertBefore(aItem.getName(), aPayload);
				}
				if(destroyIt)
				{
					aCursor.destroy();
					aCursor = null;
				}	
			}
		}
		else if(aItem.getPathType() == WmPathItem.PATH_COMBO )
		{
			int offSet = aItem.getPosition();
			if (offSet < 0 ) return null;
			// put without a path based cursor
			if (aCursor == null)
			{
				// With no cursor there is no occurrence to target, so a new entry is appended and
				// returned at once.
				aCursor = aData.getCursor();
				aCursor.last();
				aPayload = putByArrayIndex(aPayload, null, aItem, aData);
				aCursor.insertAfter(aItem.getName(), aPayload);
				aCursor.destroy();
				aCursor = null;
				return aPayload;
			}
			else
			{
				// cursor came from previous put, so ignore and set the value
				if(dataCheck(aCursor.getValue(), aItem))
				{
					// found this name in the data
					aPayload = putByArrayIndex(aPayload, aCursor.getValue(), aItem, aData);
					aCursor.setValue(aPayload);
				}
				else
				{
					aPayload = putByArrayIndex(aPayload, null, aItem, aData);
					aCursor.setValue(aPayload);
				}
			}
		}
		else if (aItem.getPathType() == WmPathItem.PATH_COMPLEX )
		{
			new LocalizedException(FlowExceptionBundle.class, FlowExceptionBundle.NO_COMPLEX_PUT, "").printStackTrace();
			return null;
		}
		return aPayload;
	}

	///////////////////////////////////////////////
	// support for positional access
	///////////////////////////////////////////////

	// set a cursor at a certian point in the data
	private static boolean seek(IDataCursor aC, int aPos)
	{
		// Starts at first() and steps with next(), counting from 0: aPos 2 returns true after
		// first and two nexts. Returns false on an empty IData, or when aPos is negative or at or
		// beyond the entry count.
		int curPos = 0;
		if ( aC.first() )
		{
			do
			{
				if (curPos == aPos)
				{
					return true;
				}
				curPos++;
			}
			while ( aC.next() );
			return false;
		}
		else return false;
	}

	////////////////////////////////////////////
	// support for deletion
	////////////////////////////////////////////

	public static void markDelete(IData aData, WmPathItem aItem)
	{
		// First half of deletion: replaces the targeted value with the shared marker but keeps the
		// entry, so positions of later entries stay stable until deleteMarker runs. Nothing is
		// marked when the target is missing, and a position step marks only when the key there
		// matches the item's name.
		if(aData == null || aItem == null)
			return;
		if(aItem.getPathType() == WmPathItem.PATH_NAME )
		{
			IDataCursor ic = aData.getCursor();
			String key = aItem.getName();
			if(ic.first(key))
				ic.setValue(getMarker());
			ic.destroy();	
		}
		else if (aItem.getPathType() == WmPathItem.PATH_POSITION )
		{
			if (aItem.getPosition() < 0 )
				return;
			IDataCursor ic = aData.getCursor();
			if ( seek(ic, aItem.getPosition()) )
			{
				// only write the marker if we are on the name we were pointing to
				if(nameCheck(ic.getKey(), aItem))
					ic.setValue(getMarker());
			}	
			ic.destroy();	
		}
		else if (aItem.getPathType() == WmPathItem.PATH_COMBO    )
		{
			if (aItem.getPosition() < 0 )
				return;
			IDataCursor ic = aData.getCursor();
			String key = aItem.getName();
			int offSet = aItem.getPosition();
			// Same occurrence counting as get; after the loop the cursor rests on the occurrence
			// numbered by the position.
			for(int i = 0; i <= offSet; i++)
			{
				if ( !ic.next(key) )
				{
					ic.destroy();
					return;
				}
			}
			ic.setValue(getMarker());
			ic.destroy();
		}
		else if (aItem.getPathType() == WmPathItem.PATH_COMPLEX )
		{

			new LocalizedException(FlowExceptionBundle.class, FlowExceptionBundle.NO_COMPLEX_DELETE, "").printStackTrace();
		}
	}

	///////////////////////////////////
	// support routines
	////////////////////////////////////

	// get an object that represents a delete marker in the IData
	static DeleteMarker getMarker()
	{
		// Created on first use and then reused, so markDelete and deleteMarker compare against the
		// same instance.
		if(marker == null)
			marker = new DeleteMarker();
		return marker;
	}

	// delete all the marked nodes
	public static void deleteMarker(IData aData, WmPathItem aItem)
	{
	// Second half of deletion: removes each entry named like aItem whose value is the marker
	// itself, by reference, whatever the item's path type or position. Entries of that name
	// holding ordinary values are kept.
	if(aData == null || aItem == null)
			return;
		IDataCursor ic = aData.getCursor();
		String key = aItem.getName();
		while ( ic.next(key) )
		{
			if(ic.getValue() == getMarker())
			{
				ic.delete();
			}
		}
		ic.destroy();
	}

	// Compare the type of the aItem with the terminal node
	// WmIDataList values are checked by their items
	public static boolean dataCheck(Object aData, WmPathItem aItem)
	{ 
		// Lists are judged by their item arrays, and a null value always fits. TYPE_ANY checks
		// only the dimension (2 needs Object[][], 1 needs Object[], others pass); DIMENSION_ANY
		// checks only the type; otherwise type and exact dimension must pair up, so a String[]
		// fits only a string item of dimension 1 and an IData[] only a record item of dimension 1.
		if (aData instanceof WmIDataList) aData =  ((WmIDataList) aData).getItems();
		if(aData == null)
			return true;
		int type = aItem.getType();
		int dim = aItem.getNodeDimension();
		if(type == WmPathItem.TYPE_ANY)
		{
			// any type allowed - check the dimension - either scalar, table or record
			if(dim == 2)
				return aData instanceof Object[][];
			else if (dim == 1)
				return aData instanceof Object[];
			else
				return true;	// scalar or indeterminate dimension
		}
		else if(dim == WmPathItem.DIMENSION_ANY)	// any dimenstion allowed - just check the type
		{
			if(type == NSField.FIELD_STRING)
				return (aData instanceof String || aData instanceof String[] || aData instanceof String[][]);
			else if(NSField.isRecordType(type))
			{
				// sometimes internal representations are the same type
				return aData instanceof IData;
			}
			return true;	// indeterminate type
		}
		else if(type == NSField.FIELD_OBJECT && dim == 0)
			return true;
		else if (aData instanceof String && type == NSField.FIELD_STRING && dim == 0)
			return true;
		else if(aData instanceof String[] && type == NSField.FIELD_STRING && dim == 1)
			return true;
		else if(aData instanceof String[][] && type == NSField.FIELD_STRING && dim == 2)
			return true;
		// sometimes internal representation are the same (e.g. IDataList is IData), so just check for these anyway
		else if(aData instanceof IData && NSField.isRecordType(type) && dim == 0)
			return true;
		else if(aData instanceof IData[] && NSField.isRecordType(type) && dim == 1)
			return true;
		else if(aData instanceof Object[] && type == NSField.FIELD_OBJECT && dim == 1)
			return true;
		// Every mismatch is journaled before false is returned.
		JournalLogger.log(12,Debug2.FAC_FLOWMAP,6);
		return false;

	}

	/**
	 * Exact, case-sensitive key comparison; a null key or an unnamed item never matches.
	 */
	public static boolean nameCheck(String aKey, WmPathItem aItem)
	{
		boolean rc = false;
		if(aKey == null || aItem.getName() == null)
			rc = false;
		else
			rc = aKey.equals(aItem.getName());
		return rc;
	}

	/**
	 * Looser than dataCheck because dimension is ignored: a string item accepts String, String[]
	 * or String[][], and a record item accepts IData, IData[] or a WmIDataList. Items of any other
	 * declared type match nothing.
	 */
	public static boolean typeCheck(Object aData, WmPathItem aItem)
	{
		if(aItem.getType() == NSField.FIELD_OBJECT)
			return true;
		if(aItem.getType() == NSField.FIELD_STRING && ( aData instanceof String ||  aData instanceof String[] ||  aData instanceof String[][]))
			return true;
		if(NSField.isRecordType(aItem.getType())
			&& ( aData instanceof IData || aData instanceof IData[] || aData instanceof WmIDataList))
			return true;		
		return false;
	}

	// get the value in an array or table presumming that the 
	// value Object is an array or array of arrays
	static Object getByArrayIndex(Object aData, WmPathItem aItem, IData aPipe, IData origPipe)
	{

		// Picks a table cell when the item has a table index and the value is a table, else an
		// array element. A table index on a one-dimensional value falls through to the array
		// branch and uses only the array index. Example: array index 1 and table index 2 on a 3 by
		// 4 table return obj[1][2]. Out-of-range or unresolved indexes yield null, as does a value
		// that is not an array.
		if (aItem.getArrayIndex() == WmPathItem.INDEX_NONE ) return aData;
		// is an array
		if (!(aItem.getTableIndex() == WmPathItem.INDEX_NONE) && (aData instanceof Object[][]) )
		{
			Object obj[][] = (Object[][]) aData;
			int arrayIndex = aItem.getArrayIndex();

			// An index of -2 names a pipeline variable; it resolves against origPipe when given,
			// or else the current level. An unresolved variable yields -1, which finds nothing.
			if (arrayIndex == WmPathItem.INDEX_VAR)
			{
				// the array index is a variable
				if (origPipe != null)
					arrayIndex = getIndexFromPipe(aItem.getVarArrayIndex(), origPipe);
				else
					arrayIndex = getIndexFromPipe(aItem.getVarArrayIndex(), aPipe);
			}

			if (arrayIndex >= 0 && arrayIndex < obj.length)
			{
				int tableIndex = aItem.getTableIndex();

				if (tableIndex == WmPathItem.INDEX_VAR)
				{
					// the table index is a variable
					if (origPipe != null)
						tableIndex = getIndexFromPipe(aItem.getVarTableIndex(), origPipe);
					else
						tableIndex = getIndexFromPipe(aItem.getVarTableIndex(), aPipe);
				}

				// Bounds are checked against the selected row, so rows of different lengths are
				// handled.
				if (tableIndex >= 0 && tableIndex < obj[arrayIndex].length)
					return obj[arrayIndex][tableIndex]; 
				return null;	// array index out of table bounds
			}
			return null;	// array index out of bounds
		}
		else if (aData instanceof Object[])
		{
			Object[] obj = (Object[]) aData;
			int index = aItem.getArrayIndex();

			if (index == WmPathItem.INDEX_VAR)
			{
				// the array index is a variable
				if (origPipe != null)
					index = getIndexFromPipe(aItem.getVarArrayIndex(), origPipe);
				else
					index = getIndexFromPipe(aItem.getVarArrayIndex(), aPipe);
			}

			if (index >= 0 && index < obj.length)
				return obj[index];
			return null;	// array index out of bounds
		}
		else
		{
			// should have an array of arrays, but does not 
			return null;
		}
	}

	// embed the Object into an array or table, extending the parent as needed
	static Object putByArrayIndex(Object aData, Object aParent, WmPathItem aItem, IData aPipe)
	{
		// Stores aData at the item's index inside aParent and returns the container, which
		// createParent first grows or creates. The store is in a try because arrays reject
		// elements of the wrong component type at run time, such as a non-String in a String[];
		// the old element is then restored and the container returned unchanged. Variable indexes
		// resolve only against aPipe, and out-of-range indexes leave the container as it is.
		if (aItem.getArrayIndex() == WmPathItem.INDEX_NONE )
			return aData;

		// The list's item array is the container that gets extended, so the wrapper is dropped and
		// a plain array is stored back.
		if (aParent instanceof WmIDataList)
			aParent = ((WmIDataList) aParent).getItems();

		aParent = createParent(aParent, aItem, aPipe);

		if (!(aItem.getTableIndex() == WmPathItem.INDEX_NONE) && (aParent instanceof Object[][]) )
		{

			Object obj[][] = (Object[][]) aParent;
			int arrayIndex = aItem.getArrayIndex();

			if (arrayIndex == WmPathItem.INDEX_VAR)
			{
				// the array index is a variable
				arrayIndex = getIndexFromPipe(aItem.getVarArrayIndex(), aPipe);
			}
			if (arrayIndex >= 0 && arrayIndex < obj.length)
			{
				int tableIndex = aItem.getTableIndex();

				if (tableIndex == WmPathItem.INDEX_VAR)
				{
					// the table index is a variable
					tableIndex = getIndexFromPipe(aItem.getVarTableIndex(), aPipe);
				}
				if (tableIndex >= 0 && tableIndex < obj[arrayIndex].length)
				{
					Object OldValue = obj[arrayIndex][tableIndex];
					try
					{
						 obj[arrayIndex][tableIndex] = aData;
					}
					catch (Exception e)
					{
						// wrong type
						obj[arrayIndex][tableIndex] = OldValue;
					}
					return aParent;
				}
				return aParent;	// array index out of table bounds
			}
			return aParent;	// array index out of bounds
		}
		else if (aParent instanceof Object[])
		{
			Object[] obj = (Object[]) aParent;
			int index = aItem.getArrayIndex();
			if (index == WmPathItem.INDEX_VAR)
			{
				// the array index is a variable
				index = getIndexFromPipe(aItem.getVarArrayIndex(), aPipe);
			}
			if (index >= 0 && index < obj.length)
			{
				Object OldValue = obj[index];
				try
				{
					 obj[index] = aData;
				}
				catch (Exception e)
				{
					// wrong type
					obj[index] = OldValue;
				}
				return aParent;
			}
			return aParent;	// array index out of bounds
		}
		else
		{
			// parent is neither an array nor a table
			return aParent;
		}
	}

	/**
	 * Sizes are index plus one, so array index 3 needs length 4 and indexes [2][5] need a 3 by 6
	 * table. An existing container of the matching dimension is extended; otherwise a new list or
	 * table is built from the item's type. A resolved index of -1 means that dimension is not
	 * required, and with neither required aParent comes back unchanged.
	 */
	static Object createParent(Object aParent, WmPathItem aItem, IData aPipe)
	{	
		int len1 = aItem.getArrayIndex();
		int len2 = aItem.getTableIndex();

		if (len1 == -2)
		{
			len1 = getIndexFromPipe(aItem.getVarArrayIndex(), aPipe);
		}

		if (len2 == -2)
		{
			len2 = getIndexFromPipe(aItem.getVarTableIndex(), aPipe);
		}

		boolean reqTable = (len2 == -1) ? false : true;
		boolean reqArray = (len1 == -1) ? false : true;

		boolean isTable = aParent instanceof Object[][];
		boolean isArray = aParent instanceof Object[];

		// The table test comes first because a table is also an Object[] and would otherwise only
		// have its row count extended.
		if (reqTable && isTable)
		{
			aParent = extendTable((Object[][]) aParent, len1+1, len2+1);
		}
		else if (reqArray && isArray)
		{
			aParent = extendArray((Object[]) aParent, len1+1);
		}
		else if (reqTable)
		{
			aParent = MapWmPathUtil.createTable(aItem.getType(), len1+1, len2+1);

		}
		else if (reqArray)
		{
			aParent = MapWmPathUtil.createList(aItem.getType(), aItem.getJavaType(), len1+1);
		}
		return aParent;
	}

	/**
	 * Returns pName itself when it is null, len is not positive, or it is already long enough.
	 * Otherwise it copies into a longer array that keeps String[] or IData[] as component type,
	 * with new slots null; a String[2] grown to 4 becomes a String[4] whose last two slots are
	 * null. Other array types become Object[].
	 */
	static Object[] extendArray(Object[] pName, int len)
	{
		if(pName == null || len <= 0)
			return pName;
		if(len <= pName.length)
			return pName;
		Object[] aList = null;
		if ( (pName instanceof String[]) )
			aList = new String[len];
		else if( (pName instanceof IData[]) )
			aList = new IData[len];	
		else
		{
			// uncertain type
			aList = new Object[len];
		}
		for(int i = 0; i < pName.length; i++)
		{
			aList[i] = pName[i];
		}
		return aList;
	}

	/**
	 * Returns pName unchanged when row len1-1 already has len2 columns. Otherwise it builds a
	 * rectangular table whose row and column counts are the larger of the requested and existing
	 * sizes, with the widest existing row setting the width, and copies old cells: rows of widths
	 * 3 and 1 extended to (3, 2) give a 3 by 3 table. Only String[][] keeps its type; non-positive
	 * lengths return null.
	 */
	static Object[][] extendTable(Object[][] pName, int len1, int len2)
	{
		if(pName == null || len1 <= 0 || len2 <= 0)
			return null;
		if(len1 <= pName.length && len2 <= pName[len1 - 1].length)
			return pName;

		int tableLen = pName[0].length;
		for(int i = 1; i < pName.length; i++)
		{
			if(pName[i].length > tableLen)
				tableLen = pName[i].length;
		}
		Object[][] aList = null;
		len1 = Math.max(pName.length, len1 );
		len2 = Math.max(tableLen, len2 );
		if ( (pName instanceof String[][]) )
			aList = new String[len1][len2];
		else
			aList = new Object[len1][len2];
		for(int i = 0; i < pName.length; i++)
		{
			for(int j = 0; j < pName[i].length; j++)
			{
				aList[i][j] = pName[i][j];
			}
		}
		return aList;
	}

	//////////////////////////////////////////////////////
	// path accessors that hide the idata structure
	//////////////////////////////////////////////////////

	public static Object putNode(IData aData, Object aNode,  WmPathItem[] aPath)
	{
		// Writes aNode at the end of a path, creating empty IData levels for missing intermediate
		// steps. With one step, put's result is discarded and aData itself is returned; otherwise
		// the final put's result is returned. An intermediate value that exists but is not IData
		// stops the walk and is returned with nothing written.
		Object rc = null;
		if(aData == null || aPath == null || aPath.length == 0 )
			return null;
		if (aPath.length == 1)
		{
			rc = put(aData,aNode,aPath[0]);
			return aData;
		}
		IData tmpIdata = aData;
		for(int i = 0; i < aPath.length - 1; i++)
		{
			rc = get(tmpIdata, aPath[i]);
			if(rc == null)
			{
				// Create edge if necessary
				if (aPath[i].getArrayIndex() != WmPathItem.INDEX_NONE)
				{
					int idx = -1;
					if (aPath[i].getArrayIndex() == WmPathItem.INDEX_VAR)
						idx = getIndexFromPipe(aPath[i].getVarArrayIndex(), tmpIdata);
					else
						idx = aPath[i].getArrayIndex();
					// build an array of IData
					IData[] iDataArray = new IData[idx+1];
					for(int j = 0; j < iDataArray.length; j++)
					{
						iDataArray[j] = IDataFactory.create(0);
					}
					put(tmpIdata, iDataArray[idx], aPath[i]);
					tmpIdata = iDataArray[idx];
				}
				else
				{
					// A missing unindexed step gets one empty IData, stored under the step and
					// then descended into.
					IData next = IDataFactory.create(0);
					put(tmpIdata, next, aPath[i]);
					tmpIdata = next;
				}
			}
			else if (rc instanceof IData)
				tmpIdata = (IData) rc;
			else{
                return rc;
			}
		}
		rc = put(tmpIdata,aNode,aPath[aPath.length - 1]);
		return rc; 
	}

	public static Object putNode(IData aData, Object aNode,  String aPath)
	{
		// An unparsable path yields null and writes nothing.
		WmPathItem[] m = WmPathInfo.parsePath(aPath);
		if(m == null)
			return null;
		return putNode(aData, aNode,  m);
	}

	public static Object getNode(IData aData, WmPathItem[] aPath)
	{
		// Reads the value at the end of a path, descending only through IData values; any
		// intermediate step that is missing or not IData yields null. An indexed intermediate step
		// descends into the chosen element, so an IData[] step indexed 1 continues in its second
		// element.
		Object rc = null;
		if(aData == null || aPath == null || aPath.length == 0 )		
			return null;
		if (aPath.length == 1)
		{
			rc = get(aData, aPath[0]);
			return rc;
		}
		IData tmpIdata = aData;
		for(int i = 0; i < aPath.length - 1; i++)
		{
			rc = get(tmpIdata, aPath[i]);
			if(rc instanceof IData)
				tmpIdata = (IData) rc;
			else
                return null;
		}
		rc = get(tmpIdata,aPath[aPath.length - 1]);
		return rc; 
	}

	public static Object getNode(IData aData, String aPath)
	{
		WmPathItem[] m = WmPathInfo.parsePath(aPath);
		if(m == null)
			return null;
		return getNode(aData, m);
	}

	public static void deleteNode(IData aData, WmPathItem[] aPath)
	{
		// Walks the intermediate steps as getNode does, then marks and sweeps at the final level;
		// a broken path deletes nothing. A name step removes only its first match, and a position
		// or combo step only the targeted entry.
		Object rc = null;
		if(aData == null || aPath == null || aPath.length == 0 )		
			return;
		if (aPath.length == 1)
		{
			markDelete(aData, aPath[0]);
			deleteMarker(aData,aPath[0]);
			return;
		}
		// look for a path from the IData to the last node
		IData tmpIdata = aData;
		for(int i = 0; i < aPath.length - 1; i++)
		{
			rc = get(tmpIdata, aPath[i]);
			if(rc instanceof IData)
				tmpIdata = (IData) rc;
			else
				return;
		}
		markDelete(tmpIdata,aPath[aPath.length - 1]);
		deleteMarker(tmpIdata,aPath[aPath.length - 1]);
		return; 
	}

	public static void deleteNode(IData aData,  String aPath)
	{
		WmPathItem[] m = WmPathInfo.parsePath(aPath);
		if(m == null)
			return;
		deleteNode(aData, m);
	}

	// resolve a variable index expression against the pipeline, -1 if it cannot be resolved
	public static int getIndexFromPipe(String arrayIndex, IData aPipe)
	{
		// Passes the expression through MapSet's parseVars, processPath and substituteVars against
		// aPipe and parses the resulting text as a decimal int. Returns -1 when processPath gives
		// null or the text is not a number.
		String [] vars = MapSet.parseVars(arrayIndex);
		Object [] paths = MapSet.processPath(vars);
		if (paths == null) return -1;
		String val = MapSet.substituteVars(paths, aPipe);
		int index = -1;
		try
		{
			index = Integer.parseInt(val);
		}
		catch (Exception e)
		{
			index = -1;
		}	  
		return index;
	}

}
