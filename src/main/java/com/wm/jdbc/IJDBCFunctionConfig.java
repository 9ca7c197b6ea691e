package com.wm.jdbc;

import com.wm.data.IDataPortable;

/**
 * Configuration of a function that uses a JDBC connection pool, held as an IData document like
 * IJDBCConnPoolConfig.
 */
public interface IJDBCFunctionConfig
	extends IDataPortable
{
	/**
	 * The name this function configuration is known by.
	 */
	public String getAlias();

	public void setAlias(String val);
}
