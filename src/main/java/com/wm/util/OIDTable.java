package com.wm.util;

public class OIDTable extends FastHash
{
	/**
	 * Compares by reference, so equal but distinct objects count as different.
	 */
	protected boolean equals(Object rhs, Object lhs)
	{
		return rhs == lhs;
	}

}
