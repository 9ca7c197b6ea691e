/*
 * Keeps one process-wide JDBC connection pool whose driver, URL, user, password and size limits
 * come from the repository configuration file. create() builds or rebuilds the shared instance
 * under a static lock. The constructor loads the parameters and registers a pool with
 * JDBCConnectionPoolMgr. The instance methods then hand connections out and take them back through
 * the handle that registration returned.
 */
package com.wm.util.queue;

import com.wm.util.Password;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;
import com.wm.util.pool.JDBCConnectionPoolMgr;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public class RDBConnPool
{
	private static RDBConnPool	gPool;
	private static Object		gSyncObj = new Object();
	private	JDBCConnectionPoolMgr gPoolMgr;
	/**
	 * Handle returned by createConnectionPool; each get, release and remove call passes it so the
	 * manager knows which pool is meant.
	 */
	private int	gHandle;
	
	int		gMaxConns;
	int		gMinConns;
	int		gExpireConn;
	String 	gUrl;
	String	gPassword;
	String	gDriver;
	String	gUser;
	
	// Returns the shared pool; when newObject is set, the existing pool is released and rebuilt.
	public static RDBConnPool create(boolean newObject) throws SQLException, IOException
	{
		synchronized(gSyncObj)
		{
			if(newObject)
			{
				if (gPool != null)
					gPool.releaseAllConnections();

				gPool = null;
			}
		
			if ( gPool == null )
				gPool = new	RDBConnPool();
		
			return gPool;
		}
	}
	
	private RDBConnPool() throws SQLException, IOException
	{
		loadParameters();
		
		gPoolMgr = JDBCConnectionPoolMgr.create();
		
		// Parameters must already be loaded before this call, since it passes the fields that
		// loadParameters fills.
		gHandle = gPoolMgr.createConnectionPool(gDriver,gUrl,gUser,gPassword,gMinConns,gMaxConns,gExpireConn);
	}

	/**
	 * Returns a connection from the connection pool.
	 * @return Connection from the connection pool.
	 */
	public Connection getConnection() throws SQLException
	{
		synchronized(gSyncObj)
		{  
			if ( gPoolMgr != null)
				return gPoolMgr.getConnection(gHandle);
			
			// Returns null rather than throwing when there is no manager, so callers must check
			// for it.
			return null;
		}
	}

	/**
	 * Removes a connection from the pool.
	 * @param conn The Connection to be removed.
	 */
	public void removeConnection(Connection conn)
	{
		try
		{
			if (conn != null && gPoolMgr!=null)
				gPoolMgr.removeConnection(gHandle,conn);
		}
		catch (SQLException sqle)
		{
		}
	}

	/**
	 * Releases a connection back to the connection pool.
	 * @param conn The Connection to be released
	 */
	public void releaseConnection(Connection conn) throws SQLException
	{
		if (conn != null && gPoolMgr!=null)
			gPoolMgr.releaseConnection(gHandle,conn);
	}  	

	public void releaseAllConnections() throws SQLException
	{
		if (gPoolMgr != null)
			gPoolMgr.removeAllConnPool();
	} 

	private void loadParameters() throws IOException
	{    	   
		File f = null;

		try
		{
			f = com.wm.app.repo.RepositoryConfig.getRepositoryCnf2();

			XMLCoder coder = new XMLCoder();
			Values v = coder.readFromFile(f);

			gPassword = v.getString("password");		
			Password pw = new Password("Cluster");
			pw.setPasswd(gPassword);
			// The stored password is passed through a Password object, and the value from
			// getClearPasswd is what the pool is given.
			gPassword = pw.getClearPasswd();
			gUrl = v.getString("dburl");
			gDriver = v.getString("driver");
			gUser = v.getString("user");

			String temp = v.getString("maxconns");
			// Missing or empty limits fall back to 10 maximum, 5 minimum and 3,600,000 for expiry;
			// a non-numeric value throws NumberFormatException out of this method, since only
			// IOException is caught.
			if(temp != null && temp.length()!=0)
				gMaxConns= (Integer.valueOf(temp)).intValue();  
			else
				gMaxConns = 10;

			temp = v.getString("minconns");
			if(temp != null  && temp.length()!=0)
				gMinConns= (Integer.valueOf(temp)).intValue();  
			else
				gMinConns= 5;

			temp = v.getString("expireconn");
			if(temp != null && temp.length()!=0)
				gExpireConn= (Integer.valueOf(temp)).intValue();  
			else
				gExpireConn= (int)(1000L*60L*60L);
		}
		catch(IOException e)
		{
			throw e;
		}
	}
}
