package com.wm.data;

import com.wm.util.List;
import com.wm.util.coder.DeepCloneReferenceManager;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCodable;
import com.wm.util.sort.QuickSort;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A utility class that provides operations on instances of com.wm.data.IData
 * objects.
 * 
 */
public class IDataUtil
{

	static final boolean debug = false;
	static final boolean debugEquals = false;

	/**
	 * Transform a 2-dimensional object array into an IData by taking a key from
	 * a specific position in a row and using the following value as the value
	 * to reference this key.
	 * 
	 * @param data
	 *            the 2-dimensional object array to transform
	 * @return IData representation of the object array
	 */
	public static IData create(Object[][] data)
	{
		IData nd = IDataFactory.create();
		IDataCursor idc = nd.getCursor();
		for (int i = 0; i < data.length; i++)
		{
			// Each row needs at least two elements and a String or null at index 0, otherwise an
			// exception is thrown. Rows are inserted in array order without looking for existing
			// keys.
			idc.insertAfter((String) data[i][0], data[i][1]);
		}
		idc.destroy();
		return nd;
	}

	/**
	 * Retrieve an IData object referenced by an IDataCursor at it's current
	 * position.
	 * 
	 * @param idc
	 *            IDataCursor to retrieve object from
	 * @return IData object referenced by IDataCursor (null if reference does
	 *         not resolve to an IData object)
	 */
	public static IData getIData(IDataCursor idc)
	{
		Object o = idc.getValue();
		if (o instanceof IData)
		{
			return (IData) o;
		}
		return null;
	}

	/**
	 * Retrieve an String object referenced by an IDataCursor at it's current
	 * position.
	 * 
	 * @param idc
	 *            IDataCursor to retrieve object from
	 * @return String object referenced by IDataCursor (null if reference does
	 *         not resolve to an String object)
	 */
	public static String getString(IDataCursor idc)
	{
		// Unlike the array getters, any non-null value is converted through toString() instead of
		// being rejected.
		Object o = idc.getValue();
		if (o instanceof String)
		{
			return (String) o;
		}
		if (o == null)
			return null;
		return o.toString();
	}

	/**
	 * Retrieve an String array object referenced by an IDataCursor at it's
	 * current position.
	 * 
	 * @param idc
	 *            IDataCursor to retrieve object from
	 * @return String array object referenced by IDataCursor (null if reference
	 *         does not resolve to an String array object)
	 */
	public static String[] getStringArray(IDataCursor idc)
	{
		Object o = idc.getValue();
		if (o instanceof String[])
		{
			return (String[]) o;
		}
		return null;
	}

	/**
	 * Retrieve an String table (String array of String arrays) object
	 * referenced by an IDataCursor at it's current position.
	 * 
	 * @param idc
	 *            IDataCursor to retrieve object from
	 * @return String table object referenced by IDataCursor (null if reference
	 *         does not resolve to an String table object)
	 */
	public static String[][] getStringTable(IDataCursor idc)
	{
		Object o = idc.getValue();
		if (o instanceof String[][])
		{
			return (String[][]) o;
		}
		return null;
	}

	/**
	 * Retrieve a Boolean object referenced by an IDataCursor at it's current
	 * position. Interprets reference as a boolean value.
	 * 
	 * @param idc
	 *            IDataCursor to retrieve object from
	 * @return Boolean object referenced by IDataCursor (returns default object
	 *         value if reference does not resolve to a Boolean object)
	 */
	public static boolean getBoolean(IDataCursor idc)
	{
		Object o = idc.getValue();
		if (o instanceof Boolean)
		{
			return ((Boolean) o).booleanValue();
		}
		// A String counts as true only when it equals "true" ignoring case; any other string gives
		// false.
		if (o instanceof String)
			return (new Boolean(o.toString())).booleanValue();
		return false;
	}

	/**
	 * Retrieve a Boolean object referenced by an IDataCursor at key name.
	 * Interprets reference as a boolean value.
	 * 
	 * @param cursor
	 *            IDataCursor to retrieve object from
	 * @param key
	 *            key of IData field to retrieve
	 * @return Boolean object referenced by IDataCursor (false if reference
	 *         does not resolve to a Boolean object)
	 */
	public static boolean getBoolean(IDataCursor cursor, String key)
	{
		Object value = get(cursor, key);
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof String)
			return (new Boolean(value.toString())).booleanValue();
		return false;
	}

	/**
	 * Retrieve a Boolean object referenced by an IDataCursor at key name.
	 * Interprets reference as a boolean value. If the reference does not
	 * resolve to a Boolean object it returns a default value.
	 * 
	 * @param cursor
	 *            IDataCursor to retrieve object from
	 * @param key
	 *            key of IData field to retrieve
	 * @param def
	 *            the default value to return
	 * @return Boolean object referenced by IDataCursor (default value if
	 *         reference does not resolve to a Boolean object)
	 */
	public static boolean getBoolean(IDataCursor cursor, String key, boolean def)
	{
		Object value = get(cursor, key);
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue();
		}
		// A String that is not "true" returns false, not def. def applies only when the field is
		// missing or null, or holds neither a Boolean nor a String.
		if (value instanceof String)
			return (new Boolean(value.toString())).booleanValue();
		return def;
	}

	/**
	 * Retrieve a int value object referenced by an IDataCursor at it's current
	 * position. Interprets reference as a integer value.
	 * 
	 * @param idc
	 *            IDataCursor to retrieve object from
	 * @param def
	 *            the default value to return
	 * @return int value referenced by IDataCursor (returns default value if
	 *         reference does not resolve to an int object)
	 */
	public static int getInt(IDataCursor idc, int def)
	{
		Object o = idc.getValue();
		if (o == null)
			return def;
		try
		{
			// Any value is read through toString(), so an Integer and the string "42" both work.
			// "42.0", " 42" or out-of-range text give def.
			return Integer.parseInt(o.toString());
		}
		catch (Exception e)
		{
			return def;
		}
	}

	/**
	 * Retrieve a int value object referenced by an IDataCursor at it's current
	 * position. Interprets reference as a integer value. If the reference does
	 * not resolve to an int object this method returns -1.
	 * 
	 * @param idc
	 *            IDataCursor to retrieve object from
	 * @return int value referenced by IDataCursor (-1 if reference does not
	 *         resolve to an int object)
	 */
	public static int getInt(IDataCursor idc)
	{
		return getInt(idc, -1);
	}

	/**
	 * Retrieve a String table (String array of String arrays) referenced by an
	 * IDataCursor at key name.
	 * 
	 * @param cursor
	 *            IDataCursor to retrieve object from
	 * @param key
	 *            key of IData field to retrieve
	 * @return String table referenced by IDataCursor (null if reference does
	 *         not resolve to a String table)
	 */
	public static String[][] getStringTable(IDataCursor cursor, String key)
	{
		Object value = get(cursor, key);
		if (value instanceof String[][])
		{
			return (String[][]) value;
		}
		return null;
	}

	/**
	 * Retrieve an Object array referenced by an IDataCursor at key name.
	 * 
	 * @param cursor
	 *            IDataCursor to retrieve object from
	 * @param key
	 *            key of IData field to retrieve
	 * @return Object array referenced by IDataCursor (null if reference does
	 *         not resolve to an Object array)
	 */
	public static Object[] getObjectArray(IDataCursor cursor, String key)
	{
		Object value = get(cursor, key);
		if (value instanceof Object[])
		{
			return (Object[]) value;
		}
		return null;
	}

	/**
	 * Copy all values from one IData to another. Only one copy is created and
	 * does not travel down the object tree.
	 * 
	 * @param src
	 *            the source IData object
	 * @param dst
	 *            the destination IData object
	 */
	public static void copy(IData src, IData dst)
	{
		if (src == null || dst == null || src == dst)
			return;

		IDataCursor srcC = src.getCursor();
		IDataCursor dstC = dst.getCursor();

		// first() puts the cursor on dst's first field, or before the origin when dst is empty.
		// Source fields therefore keep their order and land right after that first field. Existing
		// keys are not replaced.
		dstC.first();
		while (srcC.next())
		{
			dstC.insertAfter(srcC.getKey(), srcC.getValue());
		}

		srcC.destroy();
		dstC.destroy();
	}

	/**
	 * Append all values from one IData to another. Only one copy is created and
	 * does not travel down the object tree.
	 * 
	 * @param src
	 *            the source IData object
	 * @param dst
	 *            the destination IData object
	 * @see com.wm.data.IDataUtil#merge
	 */
	public static void append(IData src, IData dst)
	{
		if (src == null || dst == null || src == dst)
			return;

		IDataCursor srcC = src.getCursor();
		IDataCursor dstC = dst.getCursor();

		// Source fields are added after dst's last field in source order. Keys already in dst are
		// added again, not replaced.
		dstC.last();
		while (srcC.next())
		{
			dstC.insertAfter(srcC.getKey(), srcC.getValue());
		}

		srcC.destroy();
		dstC.destroy();
	}

	/**
	 * Merge values from one IData to another. Fields from the source IData
	 * object are substituted for existing fields with the same name in the
	 * destination IData object. No fields will be removed from the destination.
	 * Only one copy is created and does not travel down the object tree.
	 * 
	 * @param src
	 *            the source IData object
	 * @param dst
	 *            the destination IData object
	 * @see com.wm.data.IDataUtil#append
	 */
	public static void merge(IData src, IData dst)
	{
		if (src == null || dst == null || src == dst)
			return;

		IDataCursor srcC = src.getCursor();

		// An empty source changes nothing; an empty destination just receives all source fields.
		if (!srcC.hasMoreData())
		{
			// nothing to do
			srcC.destroy();
			return;
		}

		IDataCursor dstC = dst.getCursor();

		// if the destination is empty, simply append all fields
		if (!dstC.first())
		{
			append(src, dst);
			dstC.destroy();
			return;
		}

		// create a clone of the source to be modified with substitutions
		src = clone(src);

		srcC = src.getCursor();

		// loop thru the destination and pull any values from the source data
		// which share the same field names before appending the remaining
		// source data
		do
		{
			String key = dstC.getKey();
			// Each matched source field is deleted after use. If dst holds a key twice, the second
			// occurrence takes the next source field with that key instead of the same value
			// again. Unmatched source fields are appended after the loop.
			if (srcC.first(key))
			{
				dstC.setValue(srcC.getValue());
				srcC.delete();
			}
		}
		while (dstC.next());

		dstC.destroy();
		srcC.destroy();

		append(src, dst);
	}

	/**
	 * Perform shallow clone of an IData object.
	 * 
	 * @param src
	 *            IData object to collect fields from
	 * @return clone of input IData (null if a Cloneable source cannot be
	 *         cloned)
	 */
	public static IData clone(IData src)
	{
		if (src instanceof Cloneable)
		{
			try
			{
				// A Cloneable source is cloned through its public clone() method. Any failure,
				// including a missing public method, returns null without trying the fallback
				// below.
				Method clone = src.getClass().getMethod("clone", null);
				return (IData) clone.invoke(src, null);
			}
			catch (Exception e)
			{
				return null;
			}
		}
		IData clone = null;
		try
		{
			// Otherwise the empty container comes from a public static no-argument create() on the
			// source class when there is one. The top-level fields are then appended.
			Method create = src.getClass().getMethod("create", null);
			clone = (IData) create.invoke(null, null);
		}
		catch (Exception e)
		{
			// no create method or access denied ... use default creation method
			clone = IDataFactory.create();
		}
		append(src, clone);
		return clone;
	}

	/**
	 * Performs a deep clone by encoding the object into an in-memory buffer
	 * and decoding it again. This allows any type of data stored in an IData
	 * object to be cloned (even IDataPortable which cannot be cloned using
	 * Cloneable).
	 * 
	 * @param src
	 *            the object to deep clone
	 */
	public static IData deepClone(IData src) throws IOException
	{
		/* local variables */
		IData clone = null;
		// 1024 is only the initial buffer size; the buffer grows as the encoded form requires.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

		/* create deep clone reference manager */
		DeepCloneReferenceManager dcrm = new DeepCloneReferenceManager();
		IDataBinCoder coder = new IDataBinCoder(dcrm);

		/* "serialize" object */
		coder.encode(baos, src);

		/*
		 * "deserialize" clone from "serialized" stream: using IDataBinCoder to
		 * decode the bytes into the clone IData object
		 */
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		clone = coder.decode(bais);

		/* perform any post-clone cleanup */
		dcrm.cleanup();

		return clone;
	}

	/**
	 * Only COMPARE_TYPE_COLLATION and COMPARE_TYPE_TIME are accepted by sortIDataArrayByKey.
	 */
	public static final int COMPARE_TYPE_COLLATION = 0;
	public static final int COMPARE_TYPE_NUMERIC = 1;
	public static final int COMPARE_TYPE_EQUALS = 2;
	public static final int COMPARE_TYPE_TIME = 3;
	public static final int DIRECTION_ASCENDING = 0;
	public static final int DIRECTION_DESCENDING = 1;

	/*
	 * Sort an IData[] element by key. Key specified by key
	 */
	static public IData[] sortIDataArrayByKey(IData[] dataArray, String key, int compareType, String pattern,
			boolean reverse)
	{
		if ((dataArray == null) || (key == null))
			return null;
		// Only collation and time comparison are supported; any other compare type returns null.
		// The array is sorted in place and the same array is returned.
		if ((compareType != COMPARE_TYPE_COLLATION) && (compareType != COMPARE_TYPE_TIME))
			return null;
		SimpleDateFormat dateFormat = null;
		if (compareType == COMPARE_TYPE_TIME)
		{
			// The default pattern uses a 12-hour clock with an AM/PM marker.
			final String defaultPattern = "MM/dd/yyyy hh:mm:ss a";
			String timePattern;
			if (pattern == null)
				timePattern = defaultPattern;
			else
			{
				timePattern = pattern;
			}
			dateFormat = new SimpleDateFormat(timePattern);

		}

		IDataCursor idc = null;
		String tempString;

		int arraySize = 0;
		int oriLen = dataArray.length;
		// First pass: every element must contain the key, otherwise null is returned and nothing
		// is reordered. Only non-null values are counted.
		for (int i = 0; i < oriLen; i++)
		{
			idc = dataArray[i].getCursor();
			boolean found = idc.first(key);
			if (!found)
				return null;
			if (getString(idc) != null)
				arraySize++;
		}
		String sArray[];
		sArray = new String[oriLen];
		String unNullArray[] = new String[arraySize];
		int sIndex = 0;
		Date date;
		long time;
		for (int i = 0; i < oriLen; i++)
		{
			idc = dataArray[i].getCursor();
			boolean found = idc.first(key);
			if (found)
				tempString = getString(idc);
			else
			{
				tempString = null;
			}
			if (tempString != null)
			{
				if (compareType == COMPARE_TYPE_TIME)
				{
					try
					{
						date = dateFormat.parse(tempString);
						time = date.getTime();
						// Time values are replaced by their epoch milliseconds as decimal strings,
						// which are sorted by their numeric value and matched as strings.
						unNullArray[sIndex] = Long.toString(time);
					}
					catch (ParseException e)
					{
					}
					// A value that does not parse under the pattern leaves the slot null and
					// aborts the whole sort with a RuntimeException. No element has been reordered
					// at that point.
					if (unNullArray[sIndex] == null)
						throw new RuntimeException("Value dosen't match pattern.");
				}
				else
				{
					unNullArray[sIndex] = tempString;
				}
				sIndex++;
			}
			idc.destroy();
		}

		if (compareType == COMPARE_TYPE_TIME)
			java.util.Arrays.sort(unNullArray, (a, b) -> Long.compare(Long.parseLong(a), Long.parseLong(b)));
		else
			unNullArray = QuickSort.sort(unNullArray);
		// sArray now holds the sorted non-null values followed by nulls, one per element whose
		// field value is null. Those elements end up last, or first when reversed.
		System.arraycopy(unNullArray, 0, sArray, 0, arraySize);

		// Places elements by value. For each position i, the first element at or after i whose
		// value equals sArray[i] is swapped into i. Equal values are used up one by one, and the
		// last position needs no search. The cost is quadratic, and time values are parsed again
		// on every probe.
		for (int i = 0; i < sArray.length - 1; i++)
		{
			// find the element whose value matches the i-th sorted value and
			// move it to position i
			int j = i;
			while (j < sArray.length)
			{
				idc = dataArray[j].getCursor();
				if (idc.first(key))
				{
					tempString = getString(idc);
				}
				else
				{
					tempString = null;
				}
				if ((compareType == COMPARE_TYPE_TIME) && (tempString != null))
				{
					try
					{
						date = dateFormat.parse(tempString);
						time = date.getTime();
						tempString = Long.toString(time);

					}
					catch (ParseException e)
					{
					}

				}

				if (((tempString == null) && (sArray[i] == null))
						|| (((tempString != null) && (sArray[i] != null)) && (tempString.equals(sArray[i]))))
				{
					if (i == j)
						idc.destroy();
					else
					{
						// swap
						IData temp = dataArray[i];
						dataArray[i] = dataArray[j];
						dataArray[j] = temp;
						idc.destroy();
					}
					break;
				}
				else
					j++;
			}
		}

		if (reverse)
		{
			// Reverses the ascending result. With length 5, halfLen is 2: positions 0 and 4, then
			// 1 and 3, swap, and 2 stays.
			int halfLen = dataArray.length / 2;
			int len = dataArray.length;
			IData temp = null;
			for (int i = 0; i < halfLen; i++)
			{
				temp = dataArray[i];
				dataArray[i] = dataArray[len - 1 - i];
				dataArray[len - 1 - i] = temp;
			}
		}
		return dataArray;
	}

	/**
	 * Compares two IData objects field by field, in order.
	 * 
	 * @param d1
	 * @param d2
	 * @return true if both contain equal keys and values in the same order
	 */
	public static boolean equals(IData d1, IData d2)
	{
		// Comparison is order-sensitive: the same fields in a different order are not equal. Two
		// null arguments are equal; one null is not.
		if (d1 != null && d2 != null)
		{
			boolean ret = true;
			IDataCursor c1 = d1.getCursor();
			IDataCursor c2 = d2.getCursor();
			boolean b1 = c1.next();
			boolean b2 = c2.next();

			while (b1)
			{
				if (!b2)
				{
					ret = false;
					break;
				}

				String k1 = c1.getKey();
				String k2 = c2.getKey();

				if (k2 == null || !k1.equals(k2))
				{
					ret = false;
					break;
				}
				Object o1 = c1.getValue();
				Object o2 = c2.getValue();
				if (o1 == null || o2 == null)
				{
					if (o1 != o2)
					{
						ret = false;
						break;
					}
					else
					{
						b1 = c1.next();
						b2 = c2.next();
						continue;
					}
				}
				if (!_equals(o1, o2))
				{
					ret = false;
					break;
				}

				// everything is good if both sides (IData) are at the end
				// of iteration at the same time. Otherwise return false
				// and break.

				if ((b1 = c1.next()) != (b2 = c2.next()))
				{
					ret = false;
					break;
				}
			}

			// Also covers d1 being empty while d2 is not, where the loop never runs.
			if (b2)
			{
				ret = false;
			}
			c1.destroy();
			c2.destroy();
			return ret;
		}
		return d1 == d2;
	}

	/**
	 * Null matches only null. Otherwise containers are compared recursively by type, and anything
	 * else by o1.equals(o2).
	 */
	private static boolean _equals(Object o1, Object o2)
	{
		if (o1 == null || o2 == null)
			return o1 == o2;

		// Object[][] must be checked before Object[] because every Object[][] is also an Object[].
		// Cells are compared through this method, so nested IData and arrays are compared deeply.
		if (o1 instanceof Object[][])
		{
			if (o2 instanceof Object[][])
			{
				Object[][] oo1 = (Object[][]) o1;
				Object[][] oo2 = (Object[][]) o2;

				if (oo1.length != oo2.length)
					return false;

				if (oo1.length != oo2.length)
					return false;

				for (int j = 0; j < oo1.length; j++)
				{
					if (oo1[j].length != oo2[j].length)
						return false;
					for (int i = 0; i < oo1[j].length; i++)
					{
						if (!_equals(oo1[j][i], oo2[j][i]))
							return false;
					}
				}

				return true;

			}
			else
				return false;
		}
		else if ((o1 instanceof Object[]))
		{
			if ((o2 instanceof Object[]))
			{
				Object[] oo1 = (Object[]) o1;
				Object[] oo2 = (Object[]) o2;

				if (oo1.length != oo2.length)
					return false;

				for (int i = 0; i < oo1.length; i++)
					if (!_equals(oo1[i], oo2[i]))
						return false;

				return true;
			}
			else
				return false;
		}
		else if ((o1 instanceof IData))
		{
			// An IData equals an IDataCodable or IDataPortable when the IData form of the other
			// side holds the same fields in the same order. An object that is both IData and
			// IDataCodable is treated as IData here.
			if ((o2 instanceof IDataCodable))
			{
				IData id1 = (IData) o1;
				IData id2 = ((IDataCodable) o2).getIData();
				return equals(id1, id2);
			}
			else if ((o2 instanceof IDataPortable))
			{
				IData id1 = (IData) o1;
				IData id2 = ((IDataPortable) o2).getAsData();
				return equals(id1, id2);
			}
			else if ((o2 instanceof IData))
			{
				IData id1 = (IData) o1;
				return equals(id1, (IData) o2);
			}
			else
				return false;
		}
		else if ((o1 instanceof Vector))
		{
			if ((o2 instanceof Vector))
			{
				Vector v1 = (Vector) o1;
				Vector v2 = (Vector) o2;

				if (v1.size() != v2.size())
					return false;

				Enumeration e1 = v1.elements();
				Enumeration e2 = v2.elements();

				while (e1.hasMoreElements())
				{
					if (!_equals(e1.nextElement(), e2.nextElement()))
						return false;
				}
				return true;
			}
			else
				return false;
		}
		else if ((o1 instanceof List))
		{
			if ((o2 instanceof List))
			{
				List v1 = (List) o1;
				List v2 = (List) o2;

				if (v1.size() != v2.size())
					return false;

				Enumeration e1 = v1.elements();
				Enumeration e2 = v2.elements();

				while (e1.hasMoreElements())
				{
					if (!_equals(e1.nextElement(), e2.nextElement()))
						return false;
				}
				return true;
			}
			else
				return false;
		}
		else if (o1 instanceof IDataCodable)
		{
			if (o2 instanceof IData)
			{
				IData id1 = ((IDataCodable) o1).getIData();
				return equals(id1, (IData) o2);
			}
			else if ((o2 instanceof IDataPortable))
			{
				IData id1 = ((IDataCodable) o1).getIData();
				IData id2 = ((IDataPortable) o2).getAsData();
				return equals(id1, id2);
			}
			else if ((o2 instanceof IDataCodable))
			{
				IData id1 = ((IDataCodable) o1).getIData();
				IData id2 = ((IDataCodable) o2).getIData();
				return equals(id1, id2);
			}
			else
				return false;
		}
		else if (o1 instanceof IDataPortable)
		{
			if (o2 instanceof IData)
			{
				IData id1 = ((IDataPortable) o1).getAsData();
				return equals(id1, (IData) o2);
			}
			else if ((o2 instanceof IDataCodable))
			{
				IData id1 = ((IDataPortable) o1).getAsData();
				IData id2 = ((IDataCodable) o2).getIData();
				return equals(id1, id2);
			}
			else if ((o2 instanceof IDataPortable))
			{
				IData id1 = ((IDataPortable) o1).getAsData();
				IData id2 = ((IDataPortable) o2).getAsData();
				return equals(id1, id2);
			}
			else
				return false;
		}

		// Only byte[] and int[] get element-wise comparison. Other primitive arrays fall through
		// to Object.equals, which for arrays compares identity.
		if ((o1 instanceof byte[]) && (o2 instanceof byte[]))
		{
			byte[] b1 = (byte[]) o1;
			byte[] b2 = (byte[]) o2;
			if (b1.length != b2.length)
				return false;
			for (int i = 0; i < b1.length; i++)
				if (b1[i] != b2[i])
					return false;

			return true;
		}
		if ((o1 instanceof int[]) && (o2 instanceof int[]))
		{
			int[] b1 = (int[]) o1;
			int[] b2 = (int[]) o2;
			if (b1.length != b2.length)
				return false;
			for (int i = 0; i < b1.length; i++)
				if (b1[i] != b2[i])
					return false;

			return true;
		}

		return o1.equals(o2);
	}

	// these methods just take the drudgry out of working with IData

	/**
	 * Sets IData field named key with value. Adds the field value if the field
	 * does not already exist.
	 * 
	 * @param cursor
	 *            IData cursor to use for handle
	 * @param key
	 *            key of IData field to set
	 * @param value
	 *            value of IData field to set
	 */
	public static void put(IDataCursor cursor, String key, Object value)
	{
		// When the key occurs more than once, only the first field is replaced. A new key is
		// appended at the end.
		if (cursor.first(key))
		{
			cursor.setValue(value);
		}
		else
		{
			cursor.last();
			cursor.insertAfter(key, value);
		}
	}

	/**
	 * Sets IData int field named key with a string representation of the value.
	 * 
	 * @param cursor
	 *            IData cursor to use for handle
	 * @param key
	 *            key of IData field to set
	 * @param value
	 *            value of IData field to set
	 */
	public static void putInt(IDataCursor cursor, String key, int value)
	{
		// The int is stored as a String, so readers must parse it, as getInt does.
		put(cursor, key, Integer.toString(value));
	}

	/**
	 * Retrieves the IData field named key.
	 * 
	 * @param cursor
	 *            IData cursor to use for handle
	 * @param key
	 *            key of IData field to retrieve
	 * @return value of IData field or null if the field does not exist
	 */
	public static Object get(IDataCursor cursor, String key)
	{
		Object value = null;
		// Returns null both when the key is missing and when the stored value is null.
		if (cursor.first(key))
		{
			value = cursor.getValue();
		}
		return value;
	}

	/**
	 * Returns String value of the IData field key.
	 * 
	 * @param cursor
	 *            IData cursor to use for handle
	 * @param key
	 *            key of IData field to retrieve
	 * @return String value of the IData field key. Returns the strng
	 *         representation of the object stored in key if the object is not
	 *         already an instance of String. If the IData does not contain key,
	 *         this method returns null.
	 */
	public static String getString(IDataCursor cursor, String key)
	{
		Object value = get(cursor, key);
		if (value instanceof String)
			return (String) value;
		if (value == null)
			return null;
		return value.toString();
	}

	/**
	 * Returns String[] value of the IData field key.
	 * 
	 * @param cursor
	 *            IData cursor to use for handle
	 * @param key
	 *            key of IData field to retrieve
	 * @return String[] value of the IData field key. Returns null if the value
	 *         is not an instance of String[] or if the key does not exist.
	 */
	public static String[] getStringArray(IDataCursor cursor, String key)
	{
		Object value = get(cursor, key);
		if (value instanceof String[])
			return (String[]) value;
		return null;
	}

	/**
	 * Returns IData value of the IData field key.
	 * 
	 * @param cursor
	 *            IData cursor to use for handle
	 * @param key
	 *            key of IData field to retrieve
	 * @return IData value of the IData field key. Returns null if the value is
	 *         not an instance of IData or if the key does not exist.
	 */
	public static IData getIData(IDataCursor cursor, String key)
	{
		Object value = get(cursor, key);
		if (value instanceof IData)
			return (IData) value;
		return null;
	}

	/**
	 * Returns IData[] value of the IData field key.
	 * 
	 * @param cursor
	 *            IData cursor to use for handle
	 * @param key
	 *            key of IData field to retrieve
	 * @return IData[] value of the IData field key. Returns null if the value
	 *         is not an instance of IData[] or if the key does not exist.
	 */
	public static IData[] getIDataArray(IDataCursor cursor, String key)
	{
		Object value = get(cursor, key);
		if (value instanceof IData[])
			return (IData[]) value;
		return null;
	}

	/**
	 * Returns int value of the IData field key.
	 * 
	 * @param cursor
	 *            IData cursor to use for handle
	 * @param key
	 *            key of IData field to retrieve
	 * @param def
	 *            the default value to return
	 * @return int value of the String representation of the IData field key.
	 *         Returns the default of the object stored in key is not a
	 *         primitive int value.
	 */
	public static int getInt(IDataCursor cursor, String key, int def)
	{
		Object value = get(cursor, key);
		if (value == null)
			return def;
		try
		{
			// Only NumberFormatException is caught here, whereas the cursor-only variant catches
			// any exception.
			return Integer.parseInt(value.toString());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	/**
	 * Removes the IData field named key.
	 * 
	 * @param cursor
	 *            IData cursor to use for handle
	 * @param key
	 *            key of IData field to remove
	 */
	public static void remove(IDataCursor cursor, String key)
	{
		// Only the first field with this key is removed.
		if (cursor.first(key))
			cursor.delete();
	}

	/**
	 * Returns number of items in the IData
	 * 
	 * @param cursor
	 *            IData cursor to use for handle
	 */
	public static int size(IDataCursor cursor)
	{
		int count = 0;
		// Moves the cursor; afterwards it rests on the last field when the data is not empty.
		if (cursor.first())
		{
			do
				count++;
			while (cursor.next());
		}
		return count;
	}

	/**
	 * Indicates if the IData contains a value.
	 * 
	 * @param cursor
	 *            IData cursor to use for handle
	 * @param value
	 *            the value to search for
	 * @return boolean indicating if the IData contains a value.
	 */
	public static boolean contains(IDataCursor cursor, Object value)
	{
		if (cursor.first())
		{
			do
			{
				Object cursorValue = cursor.getValue();
				// Matches through value.equals, so an array matches only the same instance. The
				// cursor is left on the matching field.
				if ((value != null && value.equals(cursorValue)) || (value == null && cursorValue == null))
				{
					return true;
				}
			}
			while (cursor.next());
		}
		return false;
	}

	// trivial test case
	public static void main(String[] args)
	{
		IData pipeline = IDataFactory.create();
		IDataCursor cursor = pipeline.getCursor();
		// testing put, get, and remove

		// put multiple values using the same key
		put(cursor, "a", "a");
		put(cursor, "b", "b");
		put(cursor, "c", "c");
		// Replaces the value of "a" in place, so the size printed at the end is 4: a, b, c and
		// int.
		put(cursor, "a", "d");

		// put and remove
		put(cursor, "d", "d");
		remove(cursor, "d");

		// try and remove null
		remove(cursor, null);

		// test put/get Int
		put(cursor, "int", "1232");
		System.out.println(IDataUtil.getInt(cursor, "int", -1));

		System.out.println(pipeline.toString());
		System.out.println(IDataUtil.size(cursor));

	}
}
