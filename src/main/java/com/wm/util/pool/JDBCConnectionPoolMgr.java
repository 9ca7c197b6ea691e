/*
 * Keeps one shared registry of JDBCConnectionPool objects, keyed by each pool's integer handle.
 * createConnectionPool reuses a pool whose driver, URL, user and password all match, or else
 * builds and registers a new one, and returns its handle. Callers then pass that handle to
 * getConnection, releaseConnection, removeConnection and removeConnPool. Removal first closes the
 * pool's idle connections and unregisters the pool only when none are left.
 */
package com.wm.util.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

//
// JDBCConnectionPoolMgr
//
// A JDBC connection pool handle can be created to allocate
// several connection pools. CreateConnectionPool will 
// allocate and reinitialize a connection pool if no 
// existing connection pool with the given jdbc connection
// properties exists
//
public class JDBCConnectionPoolMgr
{
	public static JDBCConnectionPoolMgr _connPoolMgr = null;
	public static Object _syncObj = new Object();
    private Hashtable _connPools = new Hashtable();


	private JDBCConnectionPoolMgr(){}

	public static JDBCConnectionPoolMgr create()
	{
		// The lazy creation happens while holding _syncObj, so threads that call create for the
		// first time at the same moment all get the same instance.
		synchronized(JDBCConnectionPoolMgr._syncObj)
		{
			if( _connPoolMgr == null )
			{
				_connPoolMgr = new JDBCConnectionPoolMgr();
			}
		}
		return _connPoolMgr;
	}

	public synchronized int createConnectionPool(String jdbcDriver, String dbURL, String userid, String pswd, int minconns, int maxconns, int expiretime) throws SQLException
	{
		JDBCConnectionPool pool = findConnPool(jdbcDriver, dbURL, userid, pswd);
		if( pool == null )
		{
			pool = addConnPool(jdbcDriver, dbURL, userid, pswd, minconns, maxconns, expiretime);
		}
		else // update the existing parameters
		{
			// These setters only ever raise a value; a lower argument is ignored. For example, a
			// pool with max 5 that gets maxconns 3 keeps 5.
			pool.setMaxConnections(maxconns);
			pool.setMinConnections(minconns);
			pool.setExpireTime(expiretime);
		}
		return pool.getHandle();
	}


	public Connection getConnection(int handle) throws SQLException
	{
		// An unknown handle fails with SQLException. A known one may block inside the pool until
		// one of its connections becomes free.
		JDBCConnectionPool pool = (JDBCConnectionPool)_connPools.get(new Integer (handle));
		if( pool == null )
		{
			throw new SQLException("Invalid Connection pool handle");
		}
		else
			return pool.getConnection();
	}
	

	private JDBCConnectionPool findConnPool(String jdbcDriver, String dbURL, String userid, String password)
	{
		JDBCConnectionPool pool = null;
		synchronized(_connPools)
		{
			Enumeration enumeration = _connPools.elements();
			while (enumeration.hasMoreElements())
			{
				pool = (JDBCConnectionPool)enumeration.nextElement();
				// A null URL, user ID or password never matches, so every call made with one of
				// these creates a separate pool.
				if( jdbcDriver.equals(pool.getJDBCDriver()) &&
						dbURL != null && dbURL.equals(pool.getDBUrl()) &&
						userid != null && userid.equals(pool.getUsername()) &&
						password != null && password.equals(pool.getPassword()))
					break;
				else
					pool = null;
			}
		}
		return pool;
	}

	private JDBCConnectionPool addConnPool(String jdbcDriver, String dbURL, String userid, String password, int minconns, int maxconns, int expiretime) throws SQLException
	{
		JDBCConnectionPool pool = null;

		// If the constructor throws, for example because the driver class cannot be loaded,
		// nothing is put in the table.
		pool = new JDBCConnectionPool(jdbcDriver, dbURL, userid, password, minconns, maxconns, expiretime);
		synchronized(_connPools)
		{
			_connPools.put(new Integer(pool.getHandle()), pool);
		}
		return pool;
	}


	public boolean removeAllConnPool() throws SQLException
	{
		JDBCConnectionPool pool = null;
		boolean rc = false;
		
		synchronized(_connPools)
		{
			// return no status if there are no pools
			if( _connPools.size() == 0 )
				return true;

			Enumeration connpools = _connPools.elements();
			while(connpools.hasMoreElements())
			{
				pool = (JDBCConnectionPool)connpools.nextElement();
				// close shuts only the connections that are not in use. A pool that still has busy
				// connections stays registered, with its minimum set to zero. rc becomes true once
				// any pool has been removed.
				pool.close();				
				if( pool.size() == 0 )
				{
					_connPools.remove(new Integer(pool.getHandle()));
					rc = true;
				}
			}
		}
		return rc;
	}

	//	
	// removeConnPool will remove the specified handle and return true
	// if there are no more active connections in use. It returns
	// false if there are still active connections in use for the
	// specified pool handle
	//

	public boolean removeConnPool(int handle) throws SQLException
	{
		JDBCConnectionPool pool = null;
		boolean rc = false;
		
		pool = (JDBCConnectionPool)_connPools.get(new Integer(handle));
		if( pool == null )
		{
			throw new SQLException("Invalid connection pool handle");
		}
		
		synchronized(_connPools)
		{
			pool.close();				
			// Size reaches zero only if every connection in the pool was idle. If any was in use,
			// this returns false and the handle stays valid.
			if( pool.size() == 0 )
			{
				_connPools.remove(new Integer(pool.getHandle()));
				rc = true;
			}
		}
		return rc;
	}


	public void releaseConnection(int handle, Connection conn) throws SQLException
	{
		JDBCConnectionPool pool = null;

		pool = (JDBCConnectionPool)_connPools.get(new Integer(handle));
		if( pool == null )
		{
			throw new SQLException("Invalid connection pool handle");
		}

		// The connection goes back to the pool as available. removeConnection instead closes it
		// and drops it from the pool.
		pool.releaseConnection(conn, false);
	}
	

	public void removeConnection(int handle, Connection conn) throws SQLException
	{
		JDBCConnectionPool pool = null;
		pool = (JDBCConnectionPool)_connPools.get(new Integer(handle));
		if( pool == null )
		{
			throw new SQLException("Invalid connection pool handle");
		}
		pool.releaseConnection(conn, true);
	}

}
