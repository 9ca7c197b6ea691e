package com.wm.data;

/**
 * An IndexCursor does not depend on a tree structure to navigate an IData, and
 * it also keeps track of it's position. This implementation is an object
 * wrapper.
 * 
 */
public class IndexCursor extends DataCursorWrapper implements IDataIndexCursor
{

	/*
	 * Member variables
	 */
	int index;
	int count;

	/**
	 * The whole data is walked once to count fields. home() then returns the cursor to before the
	 * first field, where index is -1. count must stay in step with the underlying data, because
	 * last() and seek() rely on it.
	 */
	private IndexCursor(IDataCursor cursor)
	{
		super(cursor);
		this.index = -1;
		this.count = 0;
		while (cursor.next())
		{
			this.count++;
		}
		cursor.home();
	}

	/**
	 * Delete the key/value pair referenced by this cursor. If the cursor
	 * references the last key/pair in the cursor, the value reference by the
	 * cursor is undefined after calling the first method. In this case, the
	 * cursor is positioned just after the last element.
	 * 
	 * @return boolean value indicating the success of this method
	 */
	public boolean delete()
	{
		/*
		 * a count less than zero indicates the cursor is out of sync; return
		 * false without deleting
		 */
		if (count < 0)
			return false;

		// With no current field nothing is deleted, and index and count stay as they are.
		if (super.getKey() == null)
			return false;

		// When no field follows the deleted one, index is decremented so that it stays within
		// 0..count-1.
		if (!super.hasMoreData())
			index--;
		count--;
		return super.delete();
	}

	/**
	 * Insert a key/value pair immediately before the element referenced by this
	 * cursor. The inserted element becomes the value returned by the cursor. If
	 * this method is called on an empty pipeline, the key/value pair are
	 * inserted just prior to where the origin would be.
	 * 
	 * @param key
	 *            the key for this element to insert
	 * @param value
	 *            the value for this element to insert
	 */
	public void insertBefore(String key, Object value)
	{
		this.count++;
		// The inserted field takes the current position, so index is unchanged, except that from
		// -1 it becomes 0.
		if (this.index < 0)
		{
			this.index = 0;
		}
		super.insertBefore(key, value);
	}

	/**
	 * Insert a key/value pair immediately after the element referenced by this
	 * cursor. The inserted element becomes the value returned by the cursor. If
	 * this method is called on an empty pipeline, the key/value pair are
	 * inserted just after to where the origin would be.
	 * 
	 * @param key
	 *            the key for this element to insert
	 * @param value
	 *            the value for this element to insert
	 */
	public void insertAfter(String key, Object value)
	{
		// From -1 this gives 0, the first position.
		this.index++;
		this.count++;
		super.insertAfter(key, value);
	}

	/**
	 * Insert an IData into the data structure and return an IData reference.
	 * This IData will be inserted as an IData type and any changes to it will
	 * be reflected into the pipeline. Initially, this IData will contain no
	 * elements.
	 * 
	 * @param key
	 *            the key by which this IData is inserted into the pipeline
	 * @return an IData object reference
	 */
	public IData insertDataBefore(String key)
	{
		this.count++;
		if (this.index < 0)
		{
			this.index = 0;
		}
		return super.insertDataBefore(key);
	}

	/**
	 * Insert an IData into the data structure and return an IData reference
	 * (see insertDataBefore). If this method is called on an empty pipeline the
	 * first new element is initially positioned before, between, or after the
	 * delimiters as if this method and insertDataBefore() were called on a
	 * two-element pipeline delimited by the origin and the whole number zero.
	 * 
	 * @param key
	 *            the key by which this IData is inserted into the pipeline
	 * @return an IData object reference
	 */
	public IData insertDataAfter(String key)
	{
		this.count++;
		this.index++;
		return super.insertDataAfter(key);
	}

	/**
	 * Moves to the next element and returns success (true) or failure (false).
	 * 
	 * 
	 * @return next key
	 */
	public boolean next()
	{
		boolean b = super.next();
		if (b)
			this.index++;
		return b;
	}

	/**
	 * Moves to the previous key and the next next element and returns success
	 * (true) or failure (false).
	 * 
	 * @return previous key
	 */
	public boolean previous()
	{
		boolean b = super.previous();
		if (b)
			this.index--;
		return b;
	}

	/**
	 * Moves to the first key/value pair and returns success (true) or failure
	 * (false).
	 * 
	 * @return first key
	 */
	public boolean first()
	{
		boolean b = super.first();
		if (b)
			this.index = (super.getKey() != null) ? 0 : -1;
		return b;
	}

	/**
	 * Moves to the last key/value pair and returns success (true) or failure
	 * (false).
	 * 
	 * @return last key
	 */
	public boolean last()
	{
		boolean b = super.last();
		// Relies on count; if count is out of step with the data, index will be wrong.
		if (b)
			this.index = this.count - 1;

		return b;
	}

	/**
	 * Get a cursor clone
	 * 
	 * @return a cursor reset to the origin
	 */
	public IDataCursor getCursorClone()
	{
		IndexCursor c = new IndexCursor(super.getCursorClone());
		// The constructor counts and homes the cloned cursor; index stays at the origin and count
		// is then overwritten with this cursor's value.
		c.index = -1;
		c.count = this.count;
		return c;
	}

	/**
	 * Seek - Move to idx - return success
	 * 
	 * @param idx
	 * @return true if idx is within range
	 */
	public boolean seek(int idx)
	{
		// Valid range is 0..count-1. Steps one field at a time with next() or previous(), so the
		// cost grows with the distance from the current index.
		if ((idx < this.count) && (idx >= 0) && this.count > 0)
		{
			if (idx > this.index)
			{
				while (idx > this.index)
				{
					this.next();
				}
				return true;
			}
			else
			{
				while (idx < this.index)
				{
					this.previous();
				}
				return true;
			}
		}
		else
			return false;
	}

	public int count()
	{
		return this.count;
	}

	/**
	 * Create IndexCursor for this IData instance
	 * 
	 * @param cursor
	 * @return a new IndexCursor wrapping cursor
	 */
	public static IDataIndexCursor create(IDataCursor cursor)
	{
		return new IndexCursor(cursor);
	}

}
