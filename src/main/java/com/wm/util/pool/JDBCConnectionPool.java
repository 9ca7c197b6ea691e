package com.wm.util.pool;

import com.merant.SlExtensionInterface;
import com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection;
import com.wm.util.synch.LatchedSemaphore;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/*
 * JDBCConnectionPool
 *
 * Single database connections
 */
public class JDBCConnectionPool
{
    /**
     * The same value is passed as the OEM id and as the unlock argument to the driver extensions
     * in ConnectionEntry.
     */
    private static final String MERANT_OEM = "ExampleVendor";

    private final int AVAIL = 1;      // Connection is available
    private final int INUSE = 2;      // Connection is in use

	private int			_maxConns = 1;
	private int			_minConns = 0;
	private int			_expireTime = 0;
    private int			_availConns = 0;
	private String		_jdbcDriver = null;
    private String		_dbURL = null;
	private String		_userid = null;
	private String		_pswd = null;
	private Vector		_connections = new Vector();
    private LatchedSemaphore	_latch = new LatchedSemaphore(true);
	private ConnectionTimeoutMgr _timeoutMgr = null;
	private int			_poolHandle = 0;
	private static int 	_handles = 0;

	/**
	 * Constructor to create connection pool for a single user
	 *
	 * @param jdbcDriver    Java class name for the JDBC driver
	 * @param dbURL         DB URL for the specific JDBC driver
	 * @param userid        Database user's ID.
	 * @param password      Database user's password
	 * @param minconns      Minimum number of concurrently open connections
	 * @param maxconns      Maximum number of concurrently open connections
	 * @param expiretime    Time-to-live of an open connection before it is 
     *                      closed  - in milliseconds
	 *
	 * @exception SQLException   the driver could not be loaded or a
	 *            connection could not be created.
	 */
	public JDBCConnectionPool(String jdbcDriver, String dbURL, String userid, String password, int minconns, int maxconns, int expiretime) throws SQLException
	{
		// These setters only ever raise a limit. A maxconns below 1 leaves the maximum at 1, and a
		// minconns of 0 or less leaves the minimum at 0.
		setMaxConnections(maxconns);
		_userid = userid;
		_pswd = password;
		_jdbcDriver = jdbcDriver;
		_dbURL = dbURL;
		setMinConnections(minconns);
		_expireTime = expiretime;
		_poolHandle = getNextHandle();

		try
		{
			Class.forName(_jdbcDriver);
		}
		catch(Exception e)
		{
			throw new SQLException(e.getMessage());
		}
		// Each entry opens a live connection. Any failure propagates as SQLException, and the
		// expiry thread is then never started.
		if( _minConns > 0 )
		{
			for( int i = 0; i < _minConns; i++ )
			{
				_connections.addElement(new ConnectionEntry());
			}
			_availConns = _minConns;
		}

		// Now setup the connection expiration task
		// which periodically examines all the existing
		// connections and closes those that have expired.
		initTimeoutMgr();
	}

	public String getUsername()
	{
		return _userid;
	}

	public String getPassword()
	{
		return _pswd;
	}
	
	public int getMaxConnections()
	{
		return _maxConns;
	}

	public void setMaxConnections(int m)
	{
		// A smaller value is ignored, so the limit never shrinks through this setter.
		if( m > _maxConns )
			_maxConns = m;
	}
	
	public void setMinConnections(int m)
	{
		if( m > _minConns )
			_minConns = m;
	}

	public int getMinConnections()
	{
		return _minConns;
	}
	
	public int getExpireTime()
	{
		return _expireTime;
	}

	public String getJDBCDriver()
	{
		return _jdbcDriver;
	}
	
	public String getDBUrl()
	{
		return _dbURL;
	}
	
	public int size()
	{
		return _connections.size();
	}

	public int getHandle()
	{
		return _poolHandle;
	}

	private synchronized int getNextHandle()
	{
		// Handles start at 1 and go up by one for each pool built.
		_handles++;
		return _handles;
	}

	public void setExpireTime(int t)
	{
		// Only a longer expire time is accepted. The check interval is recomputed and takes effect
		// after the manager's current wait.
		if( t > _expireTime )
		{
			_expireTime = t;
			_timeoutMgr.setIntervalTime();
		}
	}


	/**
	 * Returns an available or newly created connection.  If
	 * no connection are available, blocks and waits for one
	 * to be release and become avaiable.
	 *
	 * @return              An available JDBC connection with
	 *                      the database
	 * @exception SQLException  An exception was caught when
	 *            either trying to access the database or 
	 *            connection pools are exhausted.
	 */ 		
	public synchronized Connection getConnection() throws SQLException
	{
		Connection conn = null;
		// getConnection holds the pool monitor while it waits. releaseConnection locks only
		// _connections, so a release can still post the latch and wake this loop to retry.
		while (true)
		{
			if( (conn = getAvailConnection()) != null )
				break;
			try
			{
				_latch.semWait();
			}
			catch( InterruptedException ie )
			{
				throw new SQLException("Interrupted while waiting for next available connection");
			}
		}
		return conn;
	}

	/**
	 * Marks the connection as available.  If close
	 * is set to true, it gets close and removed from 
	 * the pool.
	 *
	 * @param conn			Connection
	 * @param close         if true, destroys or closes the connection
	 *                      if false, returns it to the pool, marks it
	 *                      as available
	 */
	public void releaseConnection(Connection conn, boolean close)
	{
		ConnectionEntry entry = null;
	
		synchronized(_connections)
		{
			for( int i = 0; i < _connections.size(); i++ )
			{
				entry = (ConnectionEntry)_connections.elementAt(i);
				if( entry.getConnection() == conn )
				{
					// setAvail stamps _lastUsed, which the expiry check measures from.
					entry.setAvail();
					// A closed entry is removed and not counted as available. The post below still
					// wakes a waiter, who can then open a new connection because the pool is now
					// below its maximum.
					if(close)
					{
						try
						{
							conn.close();
						}
						catch(SQLException sqlex) {}

						// remove the connection from pool
						// completely
						_connections.removeElement(entry);
					}
					else
						_availConns++;
					_latch.semPost();
					break;
				}
			}
		}
	}


	private Connection getAvailConnection() throws SQLException
	{
		ConnectionEntry entry = null;
		
		// This restarts the expiry thread if it has ended, for example after close() shut it down
		// on an empty pool.
		checkTimeoutMgr();
		synchronized(_connections)
		{
			// Reset the latch while holding _connections, before returning null. A release also
			// needs that lock, so no post can be lost between the reset and the caller's semWait.
			if( _availConns == 0 && _connections.size() >= _maxConns )
			{
				_latch.semReset();
				return null;
			}
			else if( _availConns == 0 )
			{
				// The new connection is opened while _connections is locked, so releases and the
				// expiry scan wait on the driver.
				entry = new ConnectionEntry();
				entry.setInUse();
				_connections.addElement(entry);
				return entry.getConnection();
			}
			else
			{
				for( int i = 0; i < _connections.size(); i++ )
				{
					entry = (ConnectionEntry)_connections.elementAt(i);
					if( entry.isAvail() )
					{
						entry.setInUse();
						if( _availConns > 0 )
							_availConns--;
						return entry.getConnection();
					}
				}
			}
		}
		// This is reached when _availConns is positive but no entry is marked available, and it is
		// treated like exhaustion.
		_latch.semReset();
		return null;
	}


	public void close() throws SQLException
	{
		// Close all available connections whether the available conneciton
		// have expired or not and set the minConnections to zero
		synchronized(_connections)
		{
			for( int i = 0; i < _connections.size(); i++ )
			{
				ConnectionEntry entry = (ConnectionEntry)_connections.elementAt(i);
				if( entry.isAvail() )
				{
					if( entry.getConnection() != null )
					{
						try
						{
							entry.getConnection().close();
						}
						catch(SQLException sqlex) {}
					}
					_connections.removeElement(entry);
					if( _availConns > 0 )
						_availConns--;
					// Step back so the element shifted into slot i is examined.
					i--;
				}
			}
			// Connections still in use keep the pool alive. Dropping the minimum to 0 lets them
			// expire once they are released.
			if( _connections.size() == 0 )
				_timeoutMgr.shutdown();
			else
			{
				_minConns = 0;
			}
		}
	}

	private void checkTimeoutMgr()
	{
		if( _timeoutMgr != null && _timeoutMgr.isAlive() )
			return;
		initTimeoutMgr();
	}
	
	private void initTimeoutMgr()
	{
		_timeoutMgr = new ConnectionTimeoutMgr(this);
		// Daemon, so the expiry thread does not keep the JVM running.
		_timeoutMgr.setDaemon(true);
		_timeoutMgr.start();
	}
	
	class ConnectionEntry
	{
		private int			_state = AVAIL;
		private long		_lastUsed = 0;
		private Connection	_connection = null;

		/**
		 * Creates a new connection
		 *
		 */
		public ConnectionEntry() throws SQLException
		{
			_state = AVAIL;
			// A new entry has _lastUsed 0, so while it stays available it already counts as
			// expired.
			_connection = DriverManager.getConnection(_dbURL, _userid, _pswd);

	        // provide the same oem id to Merant drivers.
            try
            {
                // The instanceof test needs the vendor class. If that class is absent, the error
                // is swallowed so other drivers still work.
                if (_connection instanceof SlExtensionInterface)
	                ((SlExtensionInterface)_connection).setOemId(MERANT_OEM);
            }
            catch (NoClassDefFoundError err)
            {
            }

	        // unlock Merant's DataDirect Embedded DB connections
	        // with the same oem id.
            try
            {
                if (_connection instanceof ExtEmbeddedConnection)
	                ((ExtEmbeddedConnection)_connection).unlock(MERANT_OEM);
            }
            catch (NoClassDefFoundError err)
            {
            }
		}

		public Connection getConnection()
		{
			return _connection;
		}

		public boolean isAvail()
		{
			return _state == AVAIL;
		}

		public void setInUse()
		{
			_state = INUSE;
		}

		public void setAvail()
		{
			_state = AVAIL;
			_lastUsed = System.currentTimeMillis();
		}

		public boolean isExpired()
		{
			long _dur = System.currentTimeMillis() - _lastUsed;
			// In-use entries never expire. With an expire time of 0, every idle entry expires.
			if( isAvail() && _dur >= _expireTime )
				return true;
			else
				return false;
		}
	}

	static class ConnectionTimeoutMgr extends Thread
	{
		/**
		 * The additional time before the next check.
		 * The expire timeout is divided by this value
		 */
		private static final int NEXT_CHECK_INTERVAL = 5;
		
		private int _interval = 0;
		private boolean _state = true;
		private final JDBCConnectionPool pool;
		
		public ConnectionTimeoutMgr(JDBCConnectionPool pool)
		{
			this.pool = pool;
			_state = true;
			setIntervalTime();
		}

		public void shutdown()
		{
			_state = false;
		}

		public void setIntervalTime()
		{
			// For example, an expire time of 60000 ms gives 60000 + 12000 = 72000 ms. A time of 0
			// gives 0, and wait(0) blocks until notified.
			_interval = pool._expireTime + pool._expireTime/NEXT_CHECK_INTERVAL;
		}
		
		public void run()
		{
			while (_state)
			{
				// go to sleep for the check interval, then examine
				// the connection list for any expired connections
				synchronized(this)
				{
					try
					{
						// shutdown() does not notify, so the thread leaves its loop only after the
						// current wait ends.
						wait(_interval);
					}
					catch(InterruptedException ie) {}
				}

				synchronized(pool._connections)
				{
					// examine all the entries and then shutdown any idle connections
					// that has lived far beyond its expire time
					if( pool._connections.size() > pool._minConns )
					{
						// stops at the minimum number of connections
						for( int i = 0; i < pool._connections.size() && pool._connections.size() > pool._minConns; i++ )
						{
							ConnectionEntry entry = (ConnectionEntry)pool._connections.elementAt(i);
							if( entry.isExpired() )
							{
								pool._connections.removeElementAt(i);
								i--;
								if( pool._availConns > 0 )
									pool._availConns--;
								try
								{
									entry.getConnection().close();
								}
								catch(SQLException ex) {}
							}
						}
					}
				}
			}
		}
	}
}
