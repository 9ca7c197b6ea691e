/*
 * An in-memory IData built on MemData whose factory methods and copy produce instances of this
 * same class, and whose cursor accessors wrap a plain cursor from getCursor in hash, index or tree
 * cursors. toString writes the fields as key=value pairs between ">>>BasicData:" and "<<<". It
 * expands array elements with their indexes and shows IDataCodable or IDataPortable values in
 * their IData form. A transient recursed flag stops endless output when the structure contains
 * itself.
 */
package com.wm.data;

import com.wm.data.resources.BasicDataBundle;
import com.wm.util.coder.IDataCodable;
import com.wm.util.data.MemData;

import java.io.Serializable;
import java.util.ResourceBundle;

/**
 * An in memory implementation of IData. Basically, it is a normal MemData,
 * but it overrides toString() so that IDataCodable and IDataPortable values
 * are shown as IData.
 * 
 */

public class ISMemDataImpl extends MemData implements Serializable
{	
	static final long serialVersionUID = 932528005360284573L;

	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.wm.data.resources.BasicDataBundle");

	/*
	 * Member Variables
	 */
	protected transient boolean recursed = false;

	public static IData create()
	{
		return new ISMemDataImpl();
	}

	public MemData newInstance()
	{
		return new ISMemDataImpl();
	}

	/**
	 * Create hash cursor for this IData container
	 */
	public IDataHashCursor getHashCursor()
	{
		return HashCursor.create(getCursor());
	}

	/**
	 * Create index cursor for this IData container
	 */
	public IDataIndexCursor getIndexCursor()
	{
		return IndexCursor.create(getCursor());
	}

	/**
	 * Create tree cursor for this IData container
	 */
	public IDataTreeCursor getTreeCursor()
	{
		return TreeCursor.create(getCursor());
	}

	/** {@inheritDoc} */
	public IData copy()
	{
		IData copy = new ISMemDataImpl();
		IDataCursor dcThis = this.getCursor();
		IDataCursor dcCopy = copy.getCursor();
		// No value is cloned here; each field is inserted after the previously inserted one, so
		// the source order is kept.
		while (dcThis.next())
		{
			dcCopy.insertAfter(dcThis.getKey(), dcThis.getValue());
		}
		return copy;
	}

	public String toString()
	{
		// While this object's toString is already running, a nested reference to it prints a
		// localized recursed message instead of descending again.
		if (recursed)
		{

			String recursedMsg = bundle
					.getString(BasicDataBundle.BASIC_DATA_OBJECT_RECURSED);

			return new StringBuffer().append(" >>> ").append(recursedMsg)
					.append(" <<< ").toString();
		}
		// Cleared again only after the whole field list has been written.
		recursed = true;
		
		IDataCursor dc = getCursor();
		StringBuffer sb = new StringBuffer();
		sb.append(">>>BasicData:");
		while (dc.next())
		{
			sb.append(dc.getKey());
			sb.append("=");
			Object obj = dc.getValue();
			if (obj instanceof Object[])
			{
				Object[] arr = (Object[]) obj;
				StringBuffer ab = new StringBuffer();
				for (int j = 0; j < arr.length; j++)
				{
					// Example: a two-element array of x and y renders as "[0]x,[1]y", with each
					// element first passed through idataObject.
					ab
							.append(new StringBuffer().append("[").append(j)
									.append("]").append(idataObject(arr[j]))
									.append(j < arr.length - 1 ? "," : "")
									.toString());
				}
				obj = ab.toString();

			}

			sb.append(idataObject(obj));
			if (dc.hasMoreData())
			{
				sb.append(",");
			}
		}
		sb.append("<<<");
		recursed = false;
		return sb.toString();
	}

	private Object idataObject(Object value)
	{
		if (!(value instanceof IData))
		{
			if (value instanceof IDataCodable)
			{
				value = ((IDataCodable) value).getIData();
			}
			else if (value instanceof IDataPortable)
			{
				value = ((IDataPortable) value).getAsData();
			}
		}
		return value;
	}
}
