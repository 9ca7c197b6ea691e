package com.wm.data;

import com.wm.util.coder.IDataCodable;

/**
 * Wrapper IData object implements IDataCodable.  Use this when you have an IData 
 * object you want to send Document.encode or one you get from Document.decode
 * you want to turn into IData.  
 */
public class BasicIDataCodable implements IDataCodable {

	/**
	 * May be null when the no-arg constructor is used; toString() then throws.
	 */
	IData data;

	public BasicIDataCodable() {
	}

	public BasicIDataCodable(IData idata) {
		data = idata;
	}

	/**
	 * Returns this IData object.  Externals should generally never have to call
	 * this method.  It is made available to IDataCodable objects.
	 */
	public IData getIData() {
		return data;
	}

	/**
	 * Sets this IData object.  Externals should generally never have to call
	 * this method.  It is made available to IDataCodable objects.
	 */
	public void setIData(IData idata) {
		data = idata;
	}

	public String toString() {
		return "BasicIDataCodable:" + data.toString();
	}
}
