package com.wm.jdbc;

import com.wm.data.IData;

import java.sql.SQLException;

/**
 * Edits made through these methods stay pending until commit, and rollback discards them; getters
 * describe configuration, not running pools.
 */
public interface IJDBCConnPoolAdmin
{
	/**
	 * Creates an instance of an empty JDBC function configuration.
	 */
	public IJDBCFunctionConfig createFunctionConfig();

	/**
	 * Add a new JDBC function configuration.
	 * This new function is not associated with any JDBC connection pool yet.
	 * The configuration does not exist until <b>commit</b> is called.
	 */
	public void addFunctionConfig(IJDBCFunctionConfig functionConfig)
		throws SQLException;

	/**
	 * Removes an existing JDBC function configuration.
	 * The changes do not take place until <b>commit</b> is called.
	 */
	public void deleteFunctionConfig(IJDBCFunctionConfig functionConfig)
		throws SQLException;

	/**
	 * Updates an existing JDBC function configuration.
	 * The changes do not take place until <b>commit</b> is called.
	 */
	public void updateFunctionConfig(IJDBCFunctionConfig functionConfig)
		throws SQLException;

	/**
	 * Creates an instance of an empty JDBC connection pool configuration.
	 */
	public IJDBCConnPoolConfig createConnPoolConfig();

	/**
	 * Add a new JDBC connection pool configuration.
	 * This new connection pool is not associated with any JDBC function yet.
	 * The configuration does not exist until <b>commit</b> is called.
	 * <p>
	 * To use syntactic sugar:
	 * <pre>
	 * cp.setURL("jdbc....");
	 * cp.setDriverAlias("Oracle");
	 * ...
	 * admin.addConnPoolConfig(cp);
	 * </pre>
	 * To avoid the syntactic sugar...
	 * <pre>
	 * IJDBCConnPoolConfig cp = admin.createConnPoolConfig();
	 * cp.setURL("jdbc....");
	 * cp.setDriverAlias("Oracle");
	 * ...
	 * admin.addConnPoolConfig(cp);
	 * </pre>
	 */
	public void addConnPoolConfig(IJDBCConnPoolConfig connPoolConfig)
		throws SQLException;

	/**
	 * Removes an existing JDBC connection pool configuration, all associations
	 * with JDBC functions and the driver configuration will be removed.
	 * The changes do not take place until <b>commit</b> is called.
	 */
	public void deleteConnPoolConfig(IJDBCConnPoolConfig connPoolConfig)
		throws SQLException;

	/**
	 * Removes an existing JDBC connection pool configuration version.
	 * All associations with JDBC functions and the driver configuration will be removed.
	 * The changes do not take place until <b>commit</b> is called.
	 */
	public void deleteConnPoolConfigVersion(IJDBCConnPoolConfig connPoolConfig)
		throws SQLException;

	/**
	 * Updates an existing JDBC connection pool configuration.
	 * The changes do not take place until <b>commit</b> is called.
	 */
	public void updateConnPoolConfig(IJDBCConnPoolConfig connPoolConfig)
		throws SQLException;

	/**
	 * Create a new JDBC driver configuration.
	 * This new driver configuration is not associated with any JDBC connection pool yet.
	 * The driver configuration does not exist until <b>commit</b> is called.
	 * <p>
	 * To use syntactic sugar:
	 * <pre>
	 * drvr.setAlias("Oracle");
	 * drvr.setClassName("oracle.jdbc.driver.OracleDriver");
	 * ...
	 * admin.addDriverConfig(drvr);
	 * </pre>
	 * To avoid the syntactic sugar...
	 * <pre>
	 * IJDBCDriverConfig drvr = new JDBCDriverConfig();
	 * drvr.setAlias("Oracle");
	 * drvr.setClassName("oracle.jdbc.driver.OracleDriver");
	 * ...
	 * admin.addDriverConfig(drvr);
	 * </pre>
	 */
	public IJDBCDriverConfig createDriverConfig();

	/**
	 * Add a new JDBC driver configuration.
	 * This new driver configuration is not associated with any JDBC connection pool yet.
	 * The driver configuration does not exist until <b>commit</b> is called.
	 */
	public void addDriverConfig(IJDBCDriverConfig driverConfig)
		throws SQLException;

	/**
	 * Removes an existing JDBC driver configuration, all associations
	 * with JDBC connection pools will be removed.
	 * The changes do not take place until <b>commit</b> is called.
	 */
	public void deleteDriverConfig(IJDBCDriverConfig driverConfig)
		throws SQLException;

	/**
	 * Updates an existing JDBC driver configuration.
	 * The changes do not take place until <b>commit</b> is called.
	 */
	public void updateDriverConfig(IJDBCDriverConfig driverConfig)
		throws SQLException;

	/**
	 * Create an association of a JDBC function to an existing JDBC connection pool.
	 * Associations are one-to-many from the perspective of the JDBC connection pool object.
	 * The associations to the JDBC connection pool do not exist until <b>commit</b> is called.
	 */
	public void associateFunction(IJDBCFunctionConfig functionConfig, IJDBCConnPoolConfig connPoolConfig)
		throws SQLException;

	/**
	 * Create an association of an existing JDBC connection pool to a JDBC driver.
	 * Associations are one-to-many from the perspective of the JDBC driver.
	 * The association to the JDBC driver do not exist until <b>commit</b> is called.
	 */
	public void associateConnPool(IJDBCConnPoolConfig connPoolConfig, IJDBCDriverConfig driverConfig)
		throws SQLException;

	/**
	 * Commit the constructed changes to the server.
	 * Normally on the server, this will be a blocking operation:
	 * Settings will be changed, connection pools will be fully restarted and
	 * this thread will see any exceptions that occur in the process.  However,
	 * if this is the same instance that loaded the initial at full-startup time
	 * this will not necessarily block since the reload of the settings will be done
	 * asynchronously.
	 */
	public void commit()
		throws SQLException;

	/**
	 * Rollback the changes.  All calls to deleteXXX, addXXX, and updateXXX
	 * will be undone and any underlyingly corresponding server objects
	 * (connection pools and functions) will be stopped, then restarted.
	 */
	public void rollback()
		throws SQLException;

	/**
	 * Returns the JDBC function configuration object based on the given alias.
	 * @param alias			The alias (unique name) of the JDBC function configuration to retrieve.
	 * @return				The JDBC function configuration.
	 */
	public IJDBCFunctionConfig getFunctionConfig(String alias)
		throws SQLException;

	/**
	 * Returns all JDBC function configuration objects.
	 * @return				The JDBC function configuration information
	 */
	public IJDBCFunctionConfig[] getAllFunctionConfig()
		throws SQLException;

	/**
	 * Returns the JDBC connection pool configuration object based on the given alias.
	 * @param alias			The alias (unique name) of the JDBC connection pool configuration to retrieve.
	 * @return				The JDBC connection pool configuration.
	 */
	public IJDBCConnPoolConfig getConnPoolConfig(String alias)
		throws SQLException;

	/**
	 * Returns every connection pool configuration, the plural form of getConnPoolConfig.
	 */
	public IJDBCConnPoolConfig[] getAllConnPoolConfig()
		throws SQLException;

	/**
	 * Returns the JDBC driver configuration object based on the given alias.
	 * @param alias			The alias (unique name) of the JDBC driver configuration to retrieve.
	 * @return				The JDBC driver configuration.
	 */
	public IJDBCDriverConfig getDriverConfig(String alias)
		throws SQLException;

	/**
	 * Retrieve the JDBC driver configurations, with the JDBC connection pools
	 * associated with them.
	 * @return				The JDBC driver configurations.
	 */
	public IJDBCDriverConfig[] getAllDriverConfig()
		throws SQLException;

	/**
	 * Aliases of all function configurations, the unique names accepted by getFunctionConfig.
	 */
	public String[] getAllFunctionAliases()
		throws SQLException;

	/**
	 * Aliases of all driver configurations, the unique names accepted by getDriverConfig.
	 */
	public String[] getAllDriverAliases()
		throws SQLException;

	/**
	 * Return the set of JDBC connection pool aliases with the driver aliases.
	 */
	public IData getAllConnPoolAliases()
		throws SQLException;

	/**
	 * Undoes associateFunction for this function and pool pair; like other edits it is pending
	 * until commit.
	 */
	public void removeConnPoolAssociation(IJDBCFunctionConfig functionConfig, IJDBCConnPoolConfig connPoolConfig)
		throws SQLException;

	/**
	 * Undoes associateConnPool for this pool and driver pair; like other edits it is pending until
	 * commit.
	 */
	public void removeDriverAssociation(IJDBCConnPoolConfig connPoolConfig, IJDBCDriverConfig driverConfig)
		throws SQLException;

	/**
	 * Aliases of the functions associated with the given pool, the many side of associateFunction.
	 */
	public String[] getAssocFunctionAliases(IJDBCConnPoolConfig connPoolConfig)
		throws SQLException;

	/**
	 * Aliases of the pools associated with the given driver, returned as IData like
	 * getAllConnPoolAliases.
	 */
	public IData getAssocConnPoolAliases(IJDBCDriverConfig driverConfig)
		throws SQLException;

	/**
	 * True when at least one function is associated with the pool, which can be checked before
	 * deleting the pool.
	 */
	public boolean hasFunctionAssociated(IJDBCConnPoolConfig connPoolConfig)
		throws SQLException;

	/**
	 * True when at least one pool is associated with the driver, which can be checked before
	 * deleting the driver.
	 */
	public boolean hasConnPoolAssociated(IJDBCDriverConfig driverConfig)
		throws SQLException;
}
