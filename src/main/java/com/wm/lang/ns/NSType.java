package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;

/**
 * NSType is a variable object containing the name of a type as its value.
 * It provides access methods to this value. Its only purpose is to be used
 * with other NS* classes as a composite element in order to type the node
 * (e.g. in NSService context, an NSType could be used to type for example
 * the DocumentList element with its class name as value).
 *
 * @see NSService
 */

public class NSType implements IDataPortable
{
	/**
	 * UNKNOWN is a predefined value for unknown or undefined type
	 */
 	public static final String UNKNOWN = "unknown";
	
	
    // Internal value
    String type = UNKNOWN;

    // IData internal key


    static final String KEY_TYPE_NAME = "type_name";


	/**
	 *	Creates a new instance of <code>NSType<code>.
	 *	
	 */
	public NSType()
	{
		super();
	}
	
	
	/**
	 *	Creates a new instance of <code>NSType<code> with
	 *	the specified type.
	 * 
	 *	@param type Type to store in this instance
	 */
	protected NSType(String type)
	{
		super();
		// NSTrigger.TYPE is built through this protected constructor.
		this.type = type;
	}

	
	/**
	 *	Creates a new instance of <code>NSType<code>, with the 
	 *	default 'Unknown' type.
	 * 
	 *	@return New NSType instance set with UNKNOWN type.
 	 */
	public static NSType create()
	{
		return (new NSType(UNKNOWN));
	}

	
	/**
	 *	Creates a new instance of <code>NSType<code> with
	 *	the specified type.
 	 *
	 *	@param type Type to store in this instance
	 *	@return	New NSType instance set with <code>type</code>
	 */
	public static NSType create(String type)
	{
		return (new NSType(type));
	}


	/**
	 *	Compares with another NSType.
	 *
	 *	@param type The NSType to be compared with this
	 *	@return True if both NSType's store the same type, false otherwise
	 */
	public boolean equals(NSType type)
	{
		// This overloads rather than overrides Object.equals, so equals(Object) and hash-based
		// collections still compare by identity. A null argument matches only when this type is
		// null.
		if (type != null)
			return(equals(type.getValue()));
		else
			return(this.type == null); // Null type is only equal to unset object
	}

	/**
	 *	Compares with another String.
	 *
	 *	@param type The type to be compared with this
	 *	@return True if NSType's type is equal to <code>type</code>, false otherwise
	 */
	public boolean equals(String type)
	{
		// Two nulls count as equal, and a null argument never matches a non-null type.
		String t = getValue();
		if ((t == null) && (type == null))
			return(true);
		else
			return((type != null) && type.equals(t));
	}
	
	/**
	 *	Returns a String representation.
	 *	 
	 *	@return the current type
	 */
	public String toString()
	{
		// Returns null when the type has been set to null.
		return(this.getValue());
	}
	

	/**
	 *	Returns the current type
	 *
	 *	@return the current type, to use with method setType
	 *	@see #setType(String type)	
	 */
	public String getType()
	{
		return(type);
	}

	/**
	 *	Sets the type to specified value
	 *
	 *	@param type the type to set
	 *	@see #getType()	
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 *	Sets the value to specified value
	 *
	 *	@param value the value to set
	 *	@see #getValue()	
	 */
	public void setValue(String value)
	{
		// Type and value are the same field, so setValue and setType are interchangeable, as are
		// getValue and getType.
		type = value;
	}
	/**
	 *	Returns the current value
	 *	 
	 *	@return the current value, to use with method setValue
	 *	@see #setValue(String value)	
	 */
	public String getValue()
	{
		return(type);
	}
	
	/**
	 *	Converts this instance to an <code>IData<code>.
	 *	 
	 *	@return an <code>IData<code> object holding this instance
	 *	@see com.wm.data.IDataPortable#getAsData()
	 */
	public IData getAsData()
	{
		IData values = IDataFactory.create();
		IDataCursor ic = values.getCursor();

		// type_name is the key setFromData reads back, so the two round-trip.
		ic.insertAfter(KEY_TYPE_NAME, type);
		ic.destroy();
		return values;
	}
	
	/**
	 *	Get internal values from an <code>IData<code> instance
	 *	 
	 *	@param values <code>IData<code>Input IData to get value from
	 *	@see com.wm.data.IDataPortable#setFromData(com.wm.data.IData)
	 */
	public void setFromData(IData values)
	{
		IDataCursor ic = values.getCursor();

		// Overwrites type with whatever the lookup returns. values must not be null, since its
		// cursor is taken first.
		type = IDataUtil.getString(ic, KEY_TYPE_NAME);

		ic.destroy();
	}


	
}
