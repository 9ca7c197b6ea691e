/*
 * Maps integer type codes, 0 for unknown through 12, to wrapper type names and Class objects,
 * using two parallel tables indexed by code. Callers use a code as an array index to get its name
 * or class. A shorter display list is built once from the leading names.
 */
package com.wm.util;

/**
 * Defines the java wrapper types and their classes.
 *
 */
public class JavaWrapperType 
{
	// Wrapper type codes
	public static final int JAVA_TYPE_UNKNOWN		= 0;
	public static final int JAVA_TYPE_BOOLEAN       = 1;
	public static final int JAVA_TYPE_BYTE			= 2;
	public static final int JAVA_TYPE_CHARACTER		= 3;
	public static final int JAVA_TYPE_DOUBLE		= 4;
	public static final int JAVA_TYPE_FLOAT 		= 5;
	public static final int JAVA_TYPE_INTEGER		= 6;
	public static final int JAVA_TYPE_LONG			= 7;
	public static final int JAVA_TYPE_SHORT			= 8;
	public static final int JAVA_TYPE_DATE          = 9;
    public static final int JAVA_TYPE_byte_ARRAY    = 10;
	public static final int JAVA_TYPE_BIG_DECIMAL   = 11;
	public static final int JAVA_TYPE_BIG_INTEGER   = 12;

	/**
	 * Index i holds the name for code i, so this table's order must match the JAVA_TYPE_ constants
	 * and java_wrapper_classes.
	 */
	private static final String[] java_wrapper_types =
	{
		"UNKNOWN",
		"java.lang.Boolean",
		"java.lang.Byte",
		"java.lang.Character",
		"java.lang.Double",
		"java.lang.Float",
		"java.lang.Integer",
		"java.lang.Long",
		"java.lang.Short",
		"java.util.Date",
        "byte [ ]",
		"java.math.BigDecimal",
		"java.math.BigInteger"
	};

	/**
	 * The class for each JAVA_TYPE_ code, at the same index as its name in java_wrapper_types; code
	 * 0 has none.
	 */
	private static final Class[] java_wrapper_classes =
	{
		null,
		Boolean.class,
		Byte.class,
		Character.class,
		Double.class,
		Float.class,
		Integer.class,
		Long.class,
		Short.class,
		java.util.Date.class,
        byte[].class,
		java.math.BigDecimal.class,
		java.math.BigInteger.class
	};
	
	private static String[] _displayNames;
	
	public static String[] getNames()
	{
		return java_wrapper_types;
	}

	public static Class[] getClasses()
	{
		return java_wrapper_classes;
	}
	
	/**
	 * Indexes the table directly: code 0 yields null, and a code outside 0 to 12 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Class getClazz(int type)
	{
		return java_wrapper_classes[type];
	}
	
	public static String[] getDisplayNames()
	{
		if(_displayNames == null)
		{
		    // Only codes 0 through 10 are copied, so the BigDecimal and BigInteger names are left
		    // out.
		    _displayNames = new String[11];
		    System.arraycopy(java_wrapper_types, 0, _displayNames, 0, 11);
		}
		
		return _displayNames;
	}
}
