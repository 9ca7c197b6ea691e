package com.wm.jdbc;

import com.wm.data.IDataPortable;

/**
 * Configuration of a JDBC driver, held as an IData document like IJDBCConnPoolConfig.
 */
public interface IJDBCDriverConfig
	extends IDataPortable
{
	/**
	 * The name this driver configuration is known by.
	 */
	public String getAlias();

	public void setAlias(String val);

	public String getClassName();

	public void setClassName(String val);
}
