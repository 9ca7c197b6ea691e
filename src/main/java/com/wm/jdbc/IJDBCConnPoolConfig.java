package com.wm.jdbc;

import com.wm.data.IData;
import com.wm.data.IDataPortable;

/**
 * Configuration is held as an IData document, so the getters and setters read and write that
 * document and the whole object travels through IDataPortable.
 */
public interface IJDBCConnPoolConfig
	extends IDataPortable
{
	/**
	 * Reduces an IData document so that it is ready for extracting information
	 * related to a JDBC connection pool configuration data.
	 * <p>
	 * All of the 'setXXX' methods below simply invoke 'setFromData(IData)'.
	 * The state of the JDBC connection pool configuration object will be dependent
	 * on when this is called.  If called from the constructor, the default values
	 * for the connection pool is used.  If called after the all of the 'setXXX' methods
	 * are already called, the default values may override previous settings.
	 */
	public void setFromData(IData idata);

	/**
	 * Retrieves an IData document from this JDBC connection pool configuration object.
	 * <p>
	 * All of the 'getXXX' methods below are simply reducers of the IData document
	 * created here.
	 */
	public IData getAsData();

	/**
	 * Returns the alias name for the connection pool.
	 * This <b>must</b> be set.
	 *
	 * @return		The alias name for the connection pool.
	 * @see			JDBCConnPoolConfig#setName
	 */
	public String getName();

	/**
	 * Sets the alias name for the connection pool.
	 *
	 * @param val	The alias name for the connection pool.
	 * @see			JDBCConnPoolConfig#getName
	 */
	public void setName(String val);

	/**
	 * Returns the JDBC connection URL for the connection pool.
	 * This <b>must</b> be set.
	 *
	 * @return		The JDBC connection URL for the connection pool.
	 * @see			JDBCConnPoolConfig#setURL
	 */
	public String getURL();

	/**
	 * Sets the JDBC connection URL for the connection pool.
	 *
	 * @param val	The JDBC connection URL for the connection pool.
	 * @see			JDBCConnPoolConfig#getURL
	 */
	public void setURL(String val);

	/**
	 * Returns the user identifier that the connection pool will use for
	 * connecting to the RDBMS.
	 * If this is not set, the value as set in the connection pool's JDBC URL
	 * will be used.
	 *
	 * @return		The user identifier that the connection pool will use for
	 * 				connecting to the RDBMS.
	 * @see			JDBCConnPoolConfig#setUserid
	 */
	public String getUserid();

	/**
	 * Sets the user identifier that the connection pool will use for
	 * connecting to the RDBMS.
	 *
	 * @param val	The user identifier that the connection pool will use for
	 * 				connecting to the RDBMS.
	 * @see			JDBCConnPoolConfig#getUserid
	 */
	public void setUserid(String val);

	/**
	 * Returns the password that the connection pool will use for
	 * connecting to the RDBMS.
	 * If this is not set, the value as set in the connection pool's JDBC URL
	 * will be used.
	 *
	 * @return		The password that the connection pool will use for
	 * 				connecting to the RDBMS.
	 * @see			JDBCConnPoolConfig#setPassword
	 */
	public String getPassword();

	/**
	 * Sets the password that the connection pool will use for
	 * connecting to the RDBMS.
	 *
	 * @param val	The password that the connection pool will use for
	 * 				connecting to the RDBMS.
	 * @see			JDBCConnPoolConfig#getPassword
	 */
	public void setPassword(String val);

	/**
	 * Returns the minimum number of JDBC connections obtained in the
	 * connection pool.  This <b>must</b> be set.
	 *
	 * @return		The minimum number of JDBC connections obtained in the
	 * 				connection pool.
	 * @see			JDBCConnPoolConfig#setMinConn
	 */
	public int getMinConn();

	/**
	 * Sets the minimum number of JDBC connections obtained in the
	 * connection pool.
	 *
	 * @param val	The minimum number of JDBC connections obtained in the
	 * 				connection pool.
	 * @see			JDBCConnPoolConfig#getMinConn
	 */
	public void setMinConn(int val);

	/**
	 * Returns the maximum number of JDBC connections obtained in the
	 * connection pool.  This <b>must</b> be set.
	 *
	 * @return		The maximum number of JDBC connections obtained in the
	 * 				connection pool.
	 * @see			JDBCConnPoolConfig#setMaxConn
	 */
	public int getMaxConn();

	/**
	 * Sets the maximum number of JDBC connections obtained in the
	 * connection pool.
	 *
	 * @param val	The maximum number of JDBC connections obtained in the
	 * 				connection pool.
	 * @see			JDBCConnPoolConfig#getMaxConn
	 */
	public void setMaxConn(int val);

	/**
	 * Returns the maximum idle timeout of a connection before it's closed.
	 * This is the amount of time (in seconds) in which a connection will
	 * be kept open so long as there is nothing being done over the connection.
	 *
	 * @return		The maximum idle timeout of a connection before it's closed.
	 * @see			JDBCConnPoolConfig#setIdleTimeout
	 */
	public int getIdleTimeout();

	/**
	 * Sets the maximum idle timeout of a connection before it's closed.
	 * This is the amount of time (in seconds) in which a connection will
	 * be kept open so long as there is nothing being done over the connection.
	 *
	 * @param val	The maximum idle timeout of a connection before it's closed.
	 * @see			JDBCConnPoolConfig#getIdleTimeout
	 */
	public void setIdleTimeout(int val);

	/**
	 * Returns the alias for the associated JDBC driver configuration.  This
	 * alias needs to already be part of the IS system.
	 *
	 * @return		The alias for the associated JDBC driver configuration.
	 * @see			JDBCConnPoolConfig#setDriverAlias
	 */
	public String getDriverAlias();

	/**
	 * Sets the alias for the associated JDBC driver configuration.
	 *
	 * @param val	The alias for the associated JDBC driver configuration.
	 * @see			JDBCConnPoolConfig#getDriverAlias
	 */
	public void setDriverAlias(String val);

	/**
	 * Returns the description the connection pool and its usage.
	 *
	 * @return		The description the connection pool and its usage.
	 * @see			JDBCConnPoolConfig#setDescription
	 */
	public String getDescription();

	/**
	 * Sets the description the connection pool and its usage.
	 *
	 * @param val	The description the connection pool and its usage.
	 * @see			JDBCConnPoolConfig#getDescription
	 */
	public void setDescription(String val);
}
