package com.wm.data;

import com.wm.data.resources.BasicDataBundle;
import com.wm.util.List;

import java.util.ResourceBundle;

/**
 * Data implementation. This class is not thread-safe therefore extenals
 * should never have access to this class. They should access this class via
 * the IData interface. This class does assume however that only one external
 * for the basic object will be accessing it at a time.
 */
class DataCursor implements IDataCursor {

	/**
	 * The current item is removed or cursor is pointing to the position before
	 * the object the object contents are saved and now == NULL. The cursor
	 * searching then starts from the front of the object
	 */
	DataElement now;

	// What object is the Cursor working on
	BasicData data;

	/**
	 * Create a Cursor for the DataBasic object specified
	 */
	DataCursor(DataElement now, BasicData data) {
		// The same init() is used when a pooled cursor is reused.
		init(now, data);
	}

	void init(DataElement now, BasicData data) {
		this.now = now;
		this.data = data;
	}

	/* ******************** Home ******************** */

	/**
	 * Sets the cursor back to the front
	 */
	public void home() {
		// A null position means "before the first element", so next() then moves to the first
		// element.
		now = null;
	}

	/* ******************** Error ******************** */

	/**
	 * BasicData cursors have no error mode.
	 */
	public void setErrorMode(int m) {
	}

	/**
	 * BasicData cursors have no error mode.
	 */
	public DataException getLastError() {
		return (null);
	}

	/**
	 * BasicData cursors have no error mode.
	 */
	public boolean hasMoreErrors() {
		return (false);
	}

	/* ******************** Getters/Setters ******************** */

	/**
	 * Returns the key for the current key/value pair store in the bytee slot
	 * 
	 * @returns The key string for this slot
	 */
	public String getKey() {
		if (now == null) {
			return (null);
		} else {
			return (now.key);
		}
	}

	/**
	 * Returns the Object (String or DataBasic) for this slot
	 * 
	 * @returns The Object for this slot
	 */
	public Object getValue() {
		if (now == null) {
			return (null);
		} else {
			return (now.value);
		}
	}

	/**
	 * Change the key for this slot to something else
	 * 
	 * @param key
	 *            String is the new key to use
	 */
	public void setKey(String key) {
		if (now != null) {
			now.setKey(key);
		}
	}

	/**
	 * Change the value for this slot to something else
	 * 
	 * @param value
	 *            Object the new value to use
	 */
	public void setValue(Object value) {
		if (now != null) {
			now.value = value;
		}
	}

	/* ******************** Working functions ******************** */

	/**
	 * Deletes the currently pointed to entry. Making the next entry the
	 * current entry, or the previous one if there is no next entry.
	 * 
	 * @returns TRUE if there is more data after the entry been deleted
	 */
	public boolean delete() {
		DataElement hold;
		boolean more;

		if (now == null) {
			return (false);
		} else {
			hold = now;
			// The cursor moves to the neighbor before unlinking; it moves back to the previous
			// element only when the deleted one was last.
			if ((more = (hold.next != null))) {
				now = hold.next;
			} else {
				now = hold.prev;
			}
			// Returns false when the last element is deleted, even though the cursor still points
			// at the new last element.
			hold.delete();
			return (more);
		}
	}

	/**
	 * Insert a new key and value into the list before the current entry. The
	 * new entry becomes the current entry.
	 */
	public void insertBefore(String key, Object value) {
		if (now != null) {
			now = now.insertBefore(key, value);
		} else {
			// With no current element, the new entry goes at the front; insertAfter puts it at the
			// end instead.
			now = new DataElement(data, key, value);
			now.addToFront();
		}
	}

	/**
	 * Insert a new key and value into the list after the current entry. The
	 * new entry becomes the current entry.
	 * 
	 * @param key
	 *            String this is the key for the new entry
	 * @param value
	 *            Object this is the value for the new entry
	 * @returns Nothing
	 */
	public void insertAfter(String key, Object value) {
		if (now != null) {
			now = now.insertAfter(key, value);
		} else {
			now = new DataElement(data, key, value);
			now.addToEnd();
		}
	}

	/**
	 * Create a new data_basic and insert it before the item the cursor is
	 * pointing at.
	 * 
	 * @param key
	 *            String the key for the information.
	 * @returns A new IData object for the caller
	 */
	public IData insertDataBefore(String key) {
		IData nd = BasicData.create();
		insertBefore(key, nd);
		return (nd);
	}

	/**
	 * Create a new data_basic and insert it after the item the cursor is
	 * pointing at.
	 * 
	 * @param key
	 *            String the key for the information.
	 * @returns A new IData object for the caller
	 */
	public IData insertDataAfter(String key) {
		IData nd = BasicData.create();
		insertAfter(key, nd);
		return (nd);
	}

	/**
	 * Move to the next available slot in the object
	 * 
	 * @returns TRUE if there is another slot in the object
	 */
	public boolean next() {
		if (now == null) {
			now = data.first;
		} else {
			// At the end the cursor stays on the last element instead of moving past it.
			if (now.next == null) {
				return (false);
			}
			now = now.next;
		}
		return (now != null);
	}

	/**
	 * Move to the next entry with the specified key. If you need to find more
	 * than one object for the key. Test the returned object after this
	 * function returns to make sure the object you looking for was not nulled.
	 * 
	 * @param key
	 *            String the key to check for
	 * @returns TRUE if the object now points to a slot with the correct key
	 */
	public boolean next(String key) {
		if (now == null) {
			return (_next(data.first, key));
		} else {
			return (_next(now.next, key));
		}
	}

	private boolean _next(DataElement walk, String key) {
		while (walk != null) {
			// A null key matches only null keys. An element whose key is null, when a non-null key
			// is searched for, ends the search with false.
			if (((key != null) && (walk.key != null)) || key == walk.key) {
				// Identity is checked first so equal references match without calling equals.
				if ((walk.key == key) || (walk.key.equals(key))) {
					now = walk;
					return (true);
				}
			} else {
				return (false);
			}
			walk = walk.next;
		}
		return (false);
	}

	/**
	 * Move to the previous available slot in the object
	 * 
	 * @returns TRUE if there is another slot in the object
	 */
	public boolean previous() {
		if (now == null) {
			now = data.last;
		} else {
			if (now.prev == null) {
				return (false);
			}
			now = now.prev;
		}
		return (now != null);
	}

	/**
	 * Move to the previous entry with the specified key. If you need to find
	 * more than one object for the key. Test the returned object after this
	 * function returns to make sure the object you looking for was not nulled.
	 * 
	 * @param key
	 *            String the key to check for
	 * @returns TRUE if the object now points to a slot with the correct key
	 */
	public boolean previous(String key) {
		if (now == null) {
			return (_previous(data.last, key));
		} else {
			return (_previous(now.prev, key));
		}
	}

	private boolean _previous(DataElement walk, String key) {
		while (walk != null) {
			if (((key != null) && (walk.key != null)) || key == walk.key) {
				// Same matching rules as _next, walking backwards.
				if ((walk.key == key) || (walk.key.equals(key))) {
					now = walk;
					return (true);
				}
			} else {
				return (false);
			}
			walk = walk.prev;
		}
		return (false);
	}

	/**
	 * Move to the first available slot in the object
	 * 
	 * @returns TRUE if there is another slot in the object
	 */
	public boolean first() {
		now = data.first;
		return (now != null);
	}

	/**
	 * Move to the first entry with the specified key. If you need to find
	 * more than one object for the key. Test the returned object after this
	 * function returns to make sure the object you looking for was not nulled.
	 * 
	 * @param key
	 *            String the key to check for
	 * @returns TRUE if the object now points to a slot with the correct key
	 */
	public boolean first(String key) {
		// Searches from the start no matter where the cursor is.
		return (_next(data.first, key));
	}

	/**
	 * Move to the last available slot in the object
	 * 
	 * @returns TRUE if there is another slot in the object
	 */
	public boolean last() {
		now = data.last;
		return (now != null);
	}

	/**
	 * Move to the last entry with the specified key. If you need to find
	 * more than one object for the key. Test the returned object after this
	 * function returns to make sure the object you looking for was not nulled.
	 * 
	 * @param key
	 *            String the key to check for
	 * @returns TRUE if the object now points to a slot with the correct key
	 */
	public boolean last(String key) {
		return (_previous(data.last, key));
	}

	/**
	 * Flags that this cursor is no longer needed. The cursor is reset and
	 * kept by the data object for reuse.
	 * 
	 * @returns Nothing
	 */
	public void destroy() {
		// Locks the data object, the same lock its synchronized cursor factory uses, so the pool
		// is not changed while a cursor is taken.
		synchronized (data) {
			if (data.oldCursors == null) {
				data.oldCursors = new List();
			} else if (data.oldCursors.contains(this)) {
				return;
			}
			// Clears the position so a reused cursor does not keep the old element.
			now = null;
			data.oldCursors.addElement(this);
		}
	}

	/**
	 * Checks to see if there is more data beyond the current location that
	 * can be retreived.
	 * 
	 * @returns Boolean--TRUE on more data.
	 */
	public boolean hasMoreData() {
		if (now == null) {
			if (data.first != null) {
				return (true);
			} else {
				return (false);
			}
		} else {
			return (now.next != null);
		}
	}

	public synchronized IDataCursor getCursorClone() {
		DataCursor clone = null;
		// Only the pool access is under the data lock; the clone starts at this cursor's current
		// position.
		synchronized (data) {
			if ((data.oldCursors != null) && (data.oldCursors.size() > 0)) {
				clone = (DataCursor) data.oldCursors.removeLastElement();
			}
		}
		if (clone == null) {
			clone = new DataCursor(this.now, this.data);
		} else {
			clone.init(this.now, this.data);
		}
		return (clone);
	}

	public String toString() {
		ResourceBundle bundle = BasicData.bundle;
		if (now == null) {
			return bundle.getString(BasicDataBundle.IDATACURSOR_NULL);
		}
		return bundle.getString(BasicDataBundle.IDATACURSOR) + ":" + now.key;
	}
}
