package com.wm.soap.encoding;

import com.wm.data.IData;
import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.IComplexTypeCoder;
import com.wm.soap.coder.SoapConstants;

/**
 * Complex type coder whose containers are <code>IData</code> objects.
 */
public class BasicDataCoder extends BaseTypeCoder implements IComplexTypeCoder {

	/**
	 * Returns <code>false</code> because we're not a simple type coder.
	 *
	 * @return False.
	 */
	public boolean isSimpleTypeCoder() {

		return false;
	}

	/**
	 * Returns <code>true</code> because we're a complex type coder.
	 *
	 * @return True.
	 */
	public boolean isComplexTypeCoder() {

		return true;
	}

	/**
	 * Creates a container for the children variables.
	 *
	 * @param children The children variables.
	 * @return The container.
	 */
	public Object createContainer(IData children) {

		// The IData passed in is returned as the container itself, so changes to one show in the
		// other.
		return children;
	}

	/**
	 * Returns the children contained in the Object specified as the
	 * parameter.
	 *
	 * @param data The data object.
	 * @return The children.
	 */
	public IData breakup(Object data) {

		// Throws ClassCastException when data is not an IData.
		return (IData) data;
	}

	/**
	 * Returns the Java class of the <code>IData</code>.
	 *
	 * @return The class.
	 */
	public Class getJavaClass() {

		return SoapConstants.DEFAULT_IDATA;
	}
}
