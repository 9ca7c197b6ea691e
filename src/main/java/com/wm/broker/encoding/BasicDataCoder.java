/*
 * Complex type coder that maps Broker type 130 to the BasicData Java class. Packing and unpacking
 * pass the value through: packContainer returns the IData unchanged and unpackContainer casts it
 * back, so an object that is not an IData fails there with a ClassCastException.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.IBrokerComplexTypeCoder;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

public class BasicDataCoder extends BrokerBaseTypeCoder implements IBrokerComplexTypeCoder
{
	private static final IData DEFAULT = IDataFactory.create(0);
	private static final int WIRE_SIZE = 8;
	
	public BasicDataCoder()
	{
		super(DEFAULT, WIRE_SIZE);
	}

	public int getBrokerType()
	{
		return 130;
	}
	
	public int getCoderType()
	{
		return CODER_COMPLEX;
	}

	public Object packContainer(IData data)
	{
		return data;
	}

	public IData unpackContainer(Object basicData)
	{
		return (IData) basicData;
	}

	public Class getJavaClass()
	{
		return com.wm.data.BasicData.class;
	}

}
