/*
 * Pairs a broker type code with the size of each array dimension, as ArrayTypeParser builds from a
 * sample array, and prints both for debugging.
 */
package com.wm.broker.coder;

class ArrayType
{
	int _brokerType;
	int[] _dimensions;
	
	ArrayType(int brokerType, int[] dimensions)
	{
		_brokerType = brokerType;
		_dimensions = dimensions;
	}
	
	int getBrokerType()
	{
		return _brokerType;
	}
	
	int[] getDimensions()
	{
		return _dimensions;
	}
	
	/**
	 * The type is shown in hex and the sizes comma-separated, e.g. type 129 with dimensions {2,3}
	 * gives "brokerType=81 [2,3]".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("brokerType=");
		sb.append(Integer.toHexString(_brokerType));
		sb.append(" [");
		
		for (int i = 0; i < _dimensions.length; ++i)
		{
			sb.append(_dimensions[i]);
			if ((i + 1) < _dimensions.length)
				sb.append(',');
		}
		
		sb.append(']');
		
		return sb.toString();
	}
}
