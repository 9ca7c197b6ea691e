package com.wm.g11n.util;

/**
 * Lookups in the code tables loaded from the data bundles. Matching is exact and case-sensitive;
 * a null table (a bundle that failed to load) gives false, -1 or "".
 */
public class ArrayUtils {

	public static boolean contains(String[] p_array, String p_key) {
		if (p_array == null)
			return false;
		// Null entries are skipped, so a null key never matches.
		for (int i = 0; i < p_array.length; i++)
			if (p_array[i] != null && p_array[i].equals(p_key))
				return true;
		return false;
	}

	/** Looks the key up in column 0 of each row. */
	public static boolean contains(String[][] p_table, String p_key) {
		return getIndex(p_table, p_key) != -1;
	}

	/** Index of the first row whose column 0 is the key, or -1. */
	public static int getIndex(String[][] p_table, String p_key) {
		if (p_table == null)
			return -1;
		// Every row needs a column 0. A null row or an empty row throws.
		for (int i = 0; i < p_table.length; i++)
			if (p_table[i][0] != null && p_table[i][0].equals(p_key))
				return i;
		return -1;
	}

	/** Column 1 of the row whose column 0 is the key, or "". */
	public static String getString(String[][] p_table, String p_key) {
		int i = getIndex(p_table, p_key);
		// A found row gives its column 1 as it is, which may itself be "".
		return i == -1 ? "" : p_table[i][1];
	}
}
