package com.wm.data;

/**
 * Wrapper IData object implements IDataPortable.  Use this when you have an IData 
 * object you want to send Document.encode or one you get from Document.decode
 * you want to turn into IData.  
 */
public class BasicIDataPortable implements IDataPortable {

	/**
	 * May be null when the no-arg constructor is used; toString() then throws.
	 */
	IData data;

	public BasicIDataPortable() {
	}

	public BasicIDataPortable(IData idata) {
		data = idata;
	}

	/**
	 * Returns this IData object.	Externals should generally never have to call
	 * this method.  It is made available to IDataPortable objects.
	 */
	public IData getAsData() {
		return data;
	}

	/**
	 * Sets this IData object.	Externals should generally never have to call
	 * this method.  It is made available to IDataPortable objects.
	 */
	public void setFromData(IData idata) {
		data = idata;
	}

	public String toString() {
		return "BasicIDataPortable:" + data.toString();
	}
}
