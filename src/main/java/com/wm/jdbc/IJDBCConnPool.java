package com.wm.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Contract for a pool that hands out JDBC connections and caches statements per connection; the
 * implementation decides whether calls block, throw, or grow the pool up to getMaxConnections.
 */
public interface IJDBCConnPool
{
	/**
	 * Releases a connection to the connection pool.
	 * Presumable, this will make the connection available to other users.
	 */
	public void releaseConnection(Connection conn)
		throws SQLException;

	/**
	 * Remove a connection from the connection pool.
	 */
	public void removeConnection(Connection conn)
		throws SQLException;

	/**
	 * Gets a connection from the connection pool.
	 * If this connection has not been used yet, a new connection is made
	 * from the underlying driver. Otherwise, a previously released connection is used.
	 */
	public Connection getConnection()
		throws SQLException;

	/**
	 * Gets a connection from the connection pool.
	 * If this connection has not been used yet, a new connection is made
	 * from the underlying driver. Otherwise, a previously released connection is used.
	 * @param waitTime	the amount of time to wait for a connection.
	 */
	public Connection getConnection(int waitTime)
		throws SQLException;

	/**
	 * Adds the given statement to the cache.  A new JDBC connection must be given.
	 * Names of statements are scoped to the connection, so statements are cached
	 * for a specific connection only.
	 *
	 * @param statementName		The name of the statement.
	 * @param conn				The connection instance that the statement will be associated it.
	 * @param stmt				The statement to cache.
	 */
	public void addCacheStatement(String statementName, Connection conn, Statement stmt)
		throws SQLException ;

	/**
	 * Removes the statement with the given name from the cache.
	 *
	 * @param statementName		The name of the statement to remove.
	 * @param conn				The connection instance that the statement will be associated it.
	 */
	public void removeCacheStatement(String statementName, Connection conn)
		throws SQLException;

	/**
	 * Gets the statement with the given name from the cache of the given connection.
	 *
	 * @param statementName		The name of the statement to get.
	 * @param conn				The connection instance that the statement will be associated it.
	 */
	public Statement getCacheStatement(String statementName, Connection conn)
		throws SQLException;

	/**
	 * Shuts down the connection pool.
	 */
	public void close()
		throws SQLException ;

	/**
	 * Gets the maximum number of connections in this connection pool.
	 * @return		The maximum number of connections.
	 */
	public int getMaxConnections();

	/**
	 * Gets the minimum number of connections in this connection pool.
	 * @return		The minimum number of connections.
	 */
	public int getMinConnections();

	/**
	 * Gets the number of allowable connections in this pool.
	 */
	public int size();

	/**
	 * Returns the number of unallocated connections that can be created
	 * in this pool. The number of unallocated connections is a measure of
	 * the number of connections this pool currently contains minus the number
	 * of allocated connections from this pool.  This measure does not include
	 * the number of connections it may be able to obtain anew, if the pool
	 * has not yet reached its maximum size.
	 * @return The number of unallocated connections currently in the pool.
	 */
	public int avail();

	/**
	 * Starts the JDBC connection pool.
	 * @see		JDBCConnPool#stop, JDBCConnPool#close
	 */
	public void start();

	/**
	 * Stops the JDBC connection pool.  All connections that have been checked
	 * back in to the pool are closed.  Any JDBC statements that have been obtained
	 * via a checked-back in Connection are closed.
	 * <p>
	 * Once stop is called, all outstanding Connections from this pool should be
	 * considered invalid.
	 */
	public void stop();
}
