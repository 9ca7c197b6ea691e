/*
 * Configures a file-system-backed repository and, when the remote flag is set, joins a cluster of
 * RMI repository servers in which one server holds the primary role. setValues and getValues map
 * between a Values config and the fields, and init picks a local or RMI repository from the same
 * config. A server binds itself with initRemoteRepositoryServer, then registerWithCluster decides
 * primary versus secondary and records it in a cluster list kept under the "Repository" entry of
 * the primary's "WmServers" context. A client calls initRemoteRepositoryClient, which polls the
 * configured servers for the primary and merges that primary's cluster list into its own. The
 * methods share _primaryServer, _ctx, _serverCluster and _primary, and _ctx is cleared whenever
 * _primaryServer changes so the next cluster read resolves the context on the new primary.
 */
package com.wm.app.repo;

import com.wm.util.ByteOutputBuffer;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.RPCBinCoder2;
import com.wm.util.coder.XMLCoder;
import com.wm.util.queue.FSMTDirValuesHash;
import com.wm.util.queue.MTDirValuesHash;
import com.wm.util.queue.ValuesHashException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class FSRepositoryConfig extends RepositoryConfig
{
	
	/**
	 * negoiatePrimaryServer compares these codes with the values other servers return from
	 * getServerState, so every server in a cluster must use the same numbers.
	 */
	protected final int SECONDARY = 2;		// Secondary Server state
	protected final int PRIMARY = 1;		// Primary Server state
	protected final int NEGOIATING = 3;		// Negoiating state
	
	protected String _repoPath = null;		// Path/name to repository directory
	/**
	 * Derived from _repoPath in initLocalRepository with '/' turned into the platform separator;
	 * initContextDirectory opens the store at this path, not at _repoPath.
	 */
	protected String _rootPath = null;		// Path/name to repository directory
	protected boolean _remote = false;		// Flag, indicating remote repository
	/**
	 * Starts out negotiating; isPrimaryServer treats every state other than PRIMARY as needing a
	 * liveness check of the current primary.
	 */
	protected int _primary = NEGOIATING;	// Server state of this server
	protected String _hostName = null;		// Hostname of this server
	protected int _port = 0;				// RMI registry port for this server
	/**
	 * Set first from this server's position in the configured list, then moved to the end of the
	 * shared list by registerSecondaryServer, or to 0 on promotion; it is also passed as the entry
	 * id when reading and writing cluster info.
	 */
	protected int _serverIndex = -1;		// This server's order in the cluster (-1=NA, 0=Primary, >0=Secondary)
	protected int _retryCount = 1;			// Number of rmi connect retry attempts
	protected int _retryDelay = 500;		// Number of millisecs to delay between rmi connect retry attempts
	/**
	 * Stays -1 only until setValues runs, which uses 2400000 when the key is absent.
	 */
	protected int _indefLockWait = -1;		// Number of millisecs to wait to obtain an indefinite lock
	protected int _maxLockDuration = -1;	// Number of millisecs allow for a lock duration
	
	/**
	 * Created only for remote configs, so the cluster methods that iterate it must not run on a
	 * local config.
	 */
	protected RepositoryServerConnections _serverCluster = null;	// Server connections in the cluster
	protected RepositoryServerConn _current = null;					// Current server connection
	
	protected RemoteRepository _primaryServer = null;	// Primary server for this repository
	protected RemoteRepository _thisServer = null;		// This server for this repository
	
	/**
	 * Cached "WmServers" context on _primaryServer; null means getClusterInfo must look it up or
	 * create it again.
	 */
	protected RemoteRepositoryContext _ctx = null;		// Remote Context
	/**
	 * Opened lazily by initContextDirectory and handed out by getPersistStore; it is null until
	 * then.
	 */
	protected MTDirValuesHash _root = null;				// Persistence Layer
	
	
	/**
	 * These keys are read by setValues and written back by getValues and createDefaultCnf, so
	 * renaming one breaks existing config files.
	 */
	public static final String REPOSITORY_PATH_KYWD = "path";
	public static final String REPOSITORY_REMOTE_FLAG = "remote";
	public static final String REPOSITORY_HOSTNAME = "hostname";
	public static final String REPOSITORY_PORT = "port";
	public static final String REPOSITORY_RETRY_COUNT = "retrycount";
	public static final String REPOSITORY_RETRY_DELAY = "retrydelay";
	public static final String REPOSITORY_INDEF_LOCKWAIT = "indeflockwait";
	public static final String REPOSITORY_MAX_LOCKDUR = "maxlockduration";


	
	/**
	 * Not public; instances come from create, which fills the fields through setValues.
	 */
	protected FSRepositoryConfig() 
	{
		super();
	}
	
	
	/**
	 * Reads every setting from the config, using defaults for absent keys; for example, no
	 * "retrycount" key gives 1 retry pass with a 500 ms delay.
	 */
	public void setValues( Values value ) 
	{
		_repoPath = value.getString( REPOSITORY_PATH_KYWD );
		// A missing or empty path falls back to "WmRepository", so _repoPath is never null after
		// this call.
		if (_repoPath == null || _repoPath.length() == 0)
			_repoPath = "WmRepository";
		_remote = value.getBoolean( REPOSITORY_REMOTE_FLAG );
		_hostName = value.getString( REPOSITORY_HOSTNAME );
		_port = value.getInt( REPOSITORY_PORT, 0 );
		_retryCount = value.getInt( REPOSITORY_RETRY_COUNT, 1 );
		_retryDelay = value.getInt( REPOSITORY_RETRY_DELAY, 500 );
		_indefLockWait = value.getInt( REPOSITORY_INDEF_LOCKWAIT, 2400000 );
		_maxLockDuration = value.getInt( REPOSITORY_MAX_LOCKDUR, 180000 );
		// The server list is parsed only for remote configs; a local config leaves _serverCluster
		// null.
		if (_remote)
			_serverCluster = RepositoryServerConnections.create(value);
		return;
	}
	

	/**
	 * Inverse of setValues: it writes the same keys plus "class" with the concrete class name, so
	 * the result can rebuild an equal config.
	 */
	public Values getValues() 
	{
		Values value = new Values();
		value.put("class", getClass().getName());
		if (_repoPath != null)
			value.put(REPOSITORY_PATH_KYWD, _repoPath);
		else
			value.put(REPOSITORY_PATH_KYWD, "WmRepository");
		value.put(REPOSITORY_HOSTNAME, _hostName);
		value.put(REPOSITORY_PORT, _port);
		value.put(REPOSITORY_RETRY_COUNT, _retryCount);
		value.put(REPOSITORY_RETRY_DELAY, _retryDelay);
		value.put(REPOSITORY_INDEF_LOCKWAIT, _indefLockWait);
		value.put(REPOSITORY_MAX_LOCKDUR, _maxLockDuration);
		if (_remote) {
			// The flag is written as the string "true" or "false", and the cluster's own keys are
			// merged into this same map with copyFrom rather than nested.
			value.put(REPOSITORY_REMOTE_FLAG, "true");
			if (_serverCluster != null)
				value.copyFrom(_serverCluster.getValues());
		}
		else
			value.put(REPOSITORY_REMOTE_FLAG, "false");
		return(value);
	}


	/**
	 * Create a file system based repositoryConfig
	 */
	public static RepositoryConfig create( Values config )
	{
		// Factory used in place of the protected constructor; the returned object is ready for
		// init.
		FSRepositoryConfig fsConfig = new FSRepositoryConfig();
		fsConfig.setValues(config);
		return(fsConfig);
	}
	
	/**
	 * Create the default cnf file.
	 */
	public static void createDefaultCnf( Values config ) throws IOException
	{
		// Writes a default XML config only when no file exists yet, so an existing config is never
		// overwritten.
		File cfgFile = RepositoryConfig.getRepositoryCnf2();
		if (!cfgFile.exists()) 
		{
			// check that directories exist
			File parentDir = new File(cfgFile.getParent());
			// Parent directories are created first, since writing the file needs them in place.
			if (!parentDir.exists())
				parentDir.mkdirs();

			Values value = new Values();
			value.put(REPOSITORY_REMOTE_FLAG, "false");
			value.put(REPOSITORY_RETRY_DELAY, "10000");
			value.put(REPOSITORY_RETRY_COUNT, "12");
			value.put("class", "com.wm.app.repo.FSRepositoryConfig");
			value.put(REPOSITORY_INDEF_LOCKWAIT, "240000");
			value.put(REPOSITORY_MAX_LOCKDUR, "180000");
			value.put(REPOSITORY_PATH_KYWD, "WmRepository2");
			value.put(REPOSITORY_HOSTNAME, "");
			value.put(REPOSITORY_PORT, "0");
			XMLCoder coder = new XMLCoder();
			coder.setUseOIDs(true);	
			coder.writeToFile(cfgFile, value);
		}
	}

	/**
	 * Creates a local or an RMI repository depending on the remote flag
	 */
	public RepositoryBase init() throws RepositoryException
	{
		// The remote flag alone picks the implementation; both kinds receive this config object
		// for their later settings.
		RepositoryBase _repository = null;
		
		if (!_remote)
			_repository = new LocalRepository(this);
		else
			_repository = new RMIRepository(this);
		
		return(_repository);
	}


	/**
	 * Returns the number of millisecs to wait for an indefinite lock
	 */
	public int getIndefLockWait()
	{
		return(_indefLockWait);
	}


	/**
	 * Returns the maximum number of millisecs a lock may be held
	 */
	public int getMaxLockDuration() 
	{
		return(_maxLockDuration);
	}
	
	
	/**
	 * Opens the store at most once; later calls return the same _root without touching the path
	 * again.
	 */
	public MTDirValuesHash initLocalRepository() throws RepositoryException 
	{
		if (_root == null) {
			_rootPath = _repoPath;
			_rootPath = _rootPath.replace('/',File.separatorChar);
			initContextDirectory();
		}
		return(_root);
	}

	
	protected void initContextDirectory() throws RepositoryException
	{
		try 
		{
			// The store uses the configured lock limits, and both I/O and store errors surface as
			// RepositoryException wrapping the cause.
			_root = FSMTDirValuesHash.create(_rootPath, _maxLockDuration, _indefLockWait);
			((FSMTDirValuesHash)_root).setSyncWrites(true);
		} 
		catch (IOException ioe) 
		{
			throw new RepositoryException(ioe);
		} 
		catch (ValuesHashException ve) 
		{
			throw new RepositoryException(ve);
		}
		return;
	}

	
	/**
	 * Repeats discovery while refreshing cluster info fails with RemoteException, and gives up
	 * only when findPrimaryServer throws RepositoryConnFailedException after its retries run out.
	 */
	public RemoteRepository initRemoteRepositoryClient() throws RepositoryException 
	{

		JournalLogger.logDebugPlus(5, 107, Debug2.FAC_REPOSITORY);

		for (;;) {
			try {
				_primaryServer = findPrimaryServer();
				// Cleared because a different primary may have been found, and getClusterInfo must
				// resolve the context on that server.
				_ctx = null;	// Need to lookup the context again
				refreshClusterInfo();
			}
			catch (RemoteException ee) {
				if (JournalLogger.isLogEnabledCritical(108, Debug2.FAC_REPOSITORY))
					JournalLogger.logCritical(108, Debug2.FAC_REPOSITORY, getExceptMsg(ee));
				continue;	// Must exhaust all available servers in the cluster
			}
			catch (RepositoryConnFailedException ee) {
				if (JournalLogger.isLogEnabledCritical(108, Debug2.FAC_REPOSITORY))
					JournalLogger.logCritical(108, Debug2.FAC_REPOSITORY, getExceptMsg(ee));
				// Any other RepositoryException from refreshClusterInfo leaves this loop uncaught
				// as well.
				throw ee;
			}
			break;
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 109, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 109, Debug2.FAC_REPOSITORY);
		return(_primaryServer);
	}
	
	
	/**
	 * Queries the server cluster and finds the primary server
	 */
	protected RemoteRepository findPrimaryServer() throws RepositoryException 
	{
		// Scans the configured servers in order for one that reports itself primary, repeating the
		// scan up to _retryCount times with a _retryDelay pause after each scan that still holds
		// an exception. With the default file's 12 retries and 10000 ms delay, a cluster with no
		// reachable server takes 12 passes and about two minutes of waiting before failing.
		RemoteRepository remoteRepository = null;
		RepositoryServerConn current = null;
		Exception except = null;
		int i, j;

		if (JournalLogger.isLogEnabledDebugPlus(5, 4, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 4, Debug2.FAC_REPOSITORY, 
					_serverCluster.getValues().toString());

		for (j = 0; j < _retryCount; j++) 
		{
			for (i = 0; i < _serverCluster.size(); i++) 
			{
				try {
					remoteRepository = null;
					current = _serverCluster.getConnInfo(i);
					if (current != null) {
						remoteRepository = lookupServer(current);
						if (remoteRepository != null && remoteRepository.isPrimaryServer()) {
							// Finding a primary discards exceptions from servers tried earlier in
							// this pass.
							except = null;
							break;	// Exit the for loop immediately
						}
					}
				} catch (Exception e) {
					if (JournalLogger.isLogEnabledDebugPlus(5, 3, Debug2.FAC_REPOSITORY))
						JournalLogger.logDebugPlus(5, 3, Debug2.FAC_REPOSITORY, getExceptMsg(e));
					except = e;
				}
			}
			// except is cleared only when a primary answers, so a pass ends the loop when a
			// primary was found or when no lookup has thrown so far.
			if (except == null)	// No Exceptions occurred, exit the loop
				break;
			
			synchronized(this) 
			{
				try {
					// Used as a timed sleep on this object's monitor; an interrupt only cuts the
					// pause short.
					wait(_retryDelay);
				} catch (InterruptedException ee) {
				}
			}
		}
		// The message of the last recorded exception is carried into the failure.
		if (except != null)
			throw new RepositoryConnFailedException(
				"RMI Exception: Naming lookup of Repository failed, " + except.getMessage());

		if (remoteRepository != null) {
			if (JournalLogger.isLogEnabledDebugPlus(5, 1, Debug2.FAC_REPOSITORY)) {
				String host = "null";
				if (current != null && current.getHostname() != null)
					host = current.getHostname();
				JournalLogger.logDebugPlus(5, 1, Debug2.FAC_REPOSITORY, 
							host, new Integer(current.getPort()).toString());
			}
		}
		else if (JournalLogger.isLogEnabledDebugPlus(5, 2, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 2, Debug2.FAC_REPOSITORY);

		return(remoteRepository);
	}
	

	/**
	 * Queries the primary server for its repository cluster db
	 * and synchronizes with the local one.
	 */
	protected void refreshClusterInfo() throws RemoteException, RepositoryException 
	{
		// Merges the primary's server list with the local one, keeping the primary's order first.
		// For example, if the primary holds [A, B] and the local list is [B, C], removing A and B
		// locally leaves [C], and appending gives [A, B, C].
		RepositoryServerConnections servers = null;
		RepositoryServerConn conn = null;
		int i;

		if (JournalLogger.isLogEnabledDebugPlus(5, 5, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 5, Debug2.FAC_REPOSITORY, 
					_serverCluster.getValues().toString());
		
		try {
			servers = getClusterInfo(-2, 1);
				
			// drop local entries already known to the primary
			for (i = 0; i < servers.size(); i++) 
			{
				conn = servers.getConnInfo(i);
				_serverCluster.remove(conn.getHostname(), conn.getPort());
			}
			// append the remaining local entries
			for (i = 0; i < _serverCluster.size(); i++) 
			{
				conn = _serverCluster.getConnInfo(i);
				servers.add(conn, servers.size());
			}
			// The merged list replaces the local one, so later negotiation and notification use
			// the primary's view.
			_serverCluster = servers;
		}
		catch(RemoteException ee) {
			if (JournalLogger.isLogEnabledDebugPlus(5, 6, Debug2.FAC_REPOSITORY))	
				JournalLogger.logDebugPlus(5, 6, Debug2.FAC_REPOSITORY, getExceptMsg(ee));
			throw(ee);
		}
		catch(RepositoryException ee) {
			if (JournalLogger.isLogEnabledDebugPlus(5, 6, Debug2.FAC_REPOSITORY))	
				JournalLogger.logDebugPlus(5, 6, Debug2.FAC_REPOSITORY, getExceptMsg(ee));
			throw(ee);
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 7, Debug2.FAC_REPOSITORY))	
			JournalLogger.logDebugPlus(5, 7, Debug2.FAC_REPOSITORY, 
					_serverCluster.getValues().toString());

		return;
	}
	
	
	/**
	 * Queries local reference for its primary state.
	 * If not primary, checks refernce to primary for alive state
	 * If dead, new primary is negoiated
	 * If new primary found for the repository, it is set as the primary server
	 * If no new primary is found, this server sets itself as the primary server
	 */
	public boolean isPrimaryServer() 
	{
		// A server already in the PRIMARY state answers true without any network call. Otherwise
		// it pings the current primary, and if the primary is gone it negotiates; when no other
		// server answers as negotiating or primary, this server promotes itself.
		boolean rc = false;

		if (JournalLogger.isLogEnabledDebugPlus(5, 8, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 8, Debug2.FAC_REPOSITORY, 
					new Integer(_primary).toString(), new Integer(_serverIndex).toString());
		
		try {
			if (_primary != PRIMARY) {
				try {
					// Ping the primary server to see if it is alive
					rc = _primaryServer.isAlive();
				} catch (Exception e) {
					// Remote Exception, server could be offline
					rc = false;
					// Marking this server negotiating lets other servers polling getServerState
					// during this window pick it as a candidate.
					_primary = NEGOIATING;	// Force a renegotiating of the servers
				}
				if (!rc) {
					// Negoiate with the cluster to determine who the primary is
					try {
						_primaryServer = negoiatePrimaryServer();
					}
					catch (Exception e) {
						if (JournalLogger.isLogEnabledDebugPlus(5, 9, Debug2.FAC_REPOSITORY))
							JournalLogger.logDebugPlus(5, 9, Debug2.FAC_REPOSITORY, 
								getExceptMsg(e));
					}
					// Negotiation returned null when no other server reported a negotiating or
					// primary state.
					if (_primaryServer == null) 
					{
						// No other servers configure or available, set self to primary
						_primary = PRIMARY;
						_primaryServer = _thisServer;
						_serverIndex = 0;
						// Promotion order: index 0, clear the cached context so it resolves on
						// this server, open the local store, record self at slot 0 of the cluster
						// list, then point the other servers at this one.
						_ctx = null;
						initContextDirectory();
						registerPrimaryServer();
						notifySecondaryServers();
					}
					else 
					{
						_primary = SECONDARY;
						_ctx = null;
					}
				}
			}
		}
		catch (Exception e) {
			if (JournalLogger.isLogEnabledDebugPlus(5, 10, Debug2.FAC_REPOSITORY))
				JournalLogger.logDebugPlus(5, 10, Debug2.FAC_REPOSITORY, getExceptMsg(e));
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 11, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 11, Debug2.FAC_REPOSITORY, 
					new Integer(_primary).toString(), new Integer(_serverIndex).toString());
		return(_primary == PRIMARY);
	}
	

	public void initRemoteRepositoryServer(RMIRepositoryImpl impl) throws RepositoryException 
	{
		// Binds this server's remote object in an RMI registry and joins the cluster; _hostName
		// and _port must match one entry of the configured list, or binding fails.
		Registry reg = null;
		
		if (JournalLogger.isLogEnabled(5, Debug2.FAC_AUTHENTICATION, 67)) {
			String ref = "null";
			if (impl != null)
				ref = impl.toString();
			JournalLogger.logDebugPlus(5, 12, Debug2.FAC_REPOSITORY, ref);
		}

		try {
			_thisServer = impl;
			_current = _serverCluster.find(_hostName, _port);
			if (_current == null)
				throw new RepositoryException("initRemoteRepositoryServer exception: connection config invalid");
			// The configured position becomes the first index, and this server's own entry is
			// removed so negotiation and notification only reach other servers.
			_serverIndex = _serverCluster.indexOf(_current);
			_serverCluster.remove(_current);	// Remove the servers connection config
			if (_port > 0) {
				try {
					// createRegistry fails when a registry cannot be created on the port, for
					// instance when one already runs there, and the code then uses that existing
					// registry instead.
					reg = LocateRegistry.createRegistry(_port);
				} catch (RemoteException ee) {
					reg = LocateRegistry.getRegistry(_port);
				}
			} else {
				try {
					// A port of 0 or less means the standard RMI registry port.
					reg = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
				} catch (RemoteException ee) {
					reg = LocateRegistry.getRegistry();
				}
			}
			if (reg == null) {
				JournalLogger.logDebugPlus(5, 13, Debug2.FAC_REPOSITORY);
				throw new RepositoryException("RMI Exception: Could not create registry");
			}
			// The bind name must stay "Repository", because lookupServer appends that exact name
			// to the URL.
			reg.rebind("Repository", impl);

			// Register remote server with the cluster
			registerWithCluster();
		}
		catch(Exception e) {
			// Every failure, including the invalid connection config, is rethrown as one
			// RepositoryException carrying the cause's message.
			JournalLogger.logDebugPlus(5, 14, Debug2.FAC_REPOSITORY, getExceptMsg(e));
			throw new RepositoryException("RMI Exception: Binding of Repository remote object failed, " +
						getExceptMsg(e));
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, 15, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 15, Debug2.FAC_REPOSITORY, 
					_serverCluster.getValues().toString());
		return;
	}
	
	
	public void shutdownRepositoryServer() throws RepositoryException 
	{
		// Only unbinds "Repository" from the registry found on the configured or default port;
		// this server's entry in the cluster list is left as it is.
		Registry reg = null;
		
		if (JournalLogger.isLogEnabledDebugPlus(5, 103, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 103, Debug2.FAC_REPOSITORY, 
					_thisServer.toString());
		
		try {
			if (_port > 0) {
				try {
					reg = LocateRegistry.getRegistry(_port);
				} catch (RemoteException ee) {
				}
			} else {
				try {
					reg = LocateRegistry.getRegistry();
				}catch (RemoteException ee) {
				}
			}
			// A failed registry lookup leaves reg null, which is turned into an error here.
			if (reg == null) {
				JournalLogger.logDebugPlus(5, 104, Debug2.FAC_REPOSITORY);
				throw new RepositoryException("RMI Exception: Could not find registry");
			}
			reg.unbind("Repository");
		}
		catch(Exception e) {
			JournalLogger.logDebugPlus(5, 105, Debug2.FAC_REPOSITORY, getExceptMsg(e));
			throw new RepositoryException("RMI Exception: Unbinding of remote Repository object failed, " +
						getExceptMsg(e));
		}
		if (JournalLogger.isLogEnabledDebugPlus(5, 106, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 106, Debug2.FAC_REPOSITORY, 
					_serverCluster.getValues().toString());
	}

	
	/**
	 * Negoiates with cluster to find the primary server
	 * If no primary server found, then this server becomes the primary
	 * Otherwise, this server becomes a secondary server
	 */
	protected void registerWithCluster() throws RepositoryException 
	{
		// A negotiation that throws is treated like one that finds nobody, so this server then
		// becomes primary and opens its local store; a secondary does not open one.
		RemoteRepository remoteRepository = null;
		
		if (JournalLogger.isLogEnabledDebugPlus(5, 16, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 16, Debug2.FAC_REPOSITORY);
		
		try {
			try {
				remoteRepository = negoiatePrimaryServer();
			} catch (Exception e) {
				if (JournalLogger.isLogEnabledDebugPlus(5, 17, Debug2.FAC_REPOSITORY))
					JournalLogger.logDebugPlus(5, 17, Debug2.FAC_REPOSITORY, getExceptMsg(e));
			}
			if (remoteRepository == null) 
			{
				// No other servers configure or available, set self to primary
				_primary = PRIMARY;
				remoteRepository = _thisServer;
				initContextDirectory();
			}
			else 
			{
				_primary = SECONDARY;
			}
			_primaryServer = remoteRepository;
			// Cleared so the following registration reads and writes the cluster list through the
			// newly chosen primary.
			_ctx = null;

			if (_primary != PRIMARY)
				registerSecondaryServer();
			else
				registerPrimaryServer();
		}
		catch(Exception e) {
			JournalLogger.logDebugPlus(5, 18, Debug2.FAC_REPOSITORY, getExceptMsg(e));
			throw new RepositoryException("registerWithCluster exception: " + getExceptMsg(e));
		}
		if (JournalLogger.isLogEnabledDebugPlus(5, 19, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 19, Debug2.FAC_REPOSITORY, 
					new Integer(_primary).toString(), new Integer(_serverIndex).toString());
		return;
	}
	
	
	/**
	 * Reads the shared server list stored under "Repository" in the primary's "WmServers" context,
	 * creating the context when it does not exist, and waits indefinitely for the entry. A missing
	 * entry gives an empty Values and so an empty server list. The shown callers that pass lock
	 * mode 3 follow with updateClusterInfo for the same id.
	 */
	protected RepositoryServerConnections getClusterInfo(int id, int lockmode)
		throws RemoteException, RepositoryException 
	{
		RepositoryServerConnections servers = null;
		Values value = new Values();
		byte[] b = null;
		
		if (JournalLogger.isLogEnabledDebugPlus(5, 20, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 20, Debug2.FAC_REPOSITORY, 
					new Integer(lockmode).toString());
		try 
		{
			if (_ctx == null) {
				if (_primaryServer.contextExists("WmServers"))
				{
					_ctx = _primaryServer.getContext("WmServers");
					if (JournalLogger.isLogEnabled(5, Debug2.FAC_WIDLSRVMGR, 67)) {
						String c = "null";
						if (_ctx != null)
							c = _ctx.toString();
						JournalLogger.logDebugPlus(5, 21, Debug2.FAC_REPOSITORY, c);
					}
				}
				else 
				{
					_ctx = _primaryServer.createContext("WmServers");
					if (JournalLogger.isLogEnabledDebugPlus(5, 22, Debug2.FAC_REPOSITORY)) {
						String c = "null";
						if (_ctx != null)
							c = _ctx.toString();
						JournalLogger.logDebugPlus(5, 22, Debug2.FAC_REPOSITORY, c);
					}
				}
			}
			// id and lockmode are passed through unchanged from the caller.
			b = _ctx.get(id, "Repository", lockmode, RemoteRepositoryContext.INDEFINITE);
			if (b != null)
				value = convertBytesToValues(b);
		}
		
		catch(RemoteException ee) {
			if (JournalLogger.isLogEnabledDebugPlus(5, 23, Debug2.FAC_REPOSITORY))
				JournalLogger.logDebugPlus(5, 23, Debug2.FAC_REPOSITORY, getExceptMsg(ee));
			throw(ee);
		}
		catch(RepositoryException ee) {
			if (JournalLogger.isLogEnabledDebugPlus(5, 23, Debug2.FAC_REPOSITORY))
				JournalLogger.logDebugPlus(5, 23, Debug2.FAC_REPOSITORY, getExceptMsg(ee));
			throw(ee);
		}
		catch(IOException ee) {
			if (JournalLogger.isLogEnabledDebugPlus(5, 23, Debug2.FAC_REPOSITORY))
				JournalLogger.logDebugPlus(5, 23, Debug2.FAC_REPOSITORY, getExceptMsg(ee));
			throw new RepositoryException(ee);
		}
		servers = RepositoryServerConnections.create(value);
		if (JournalLogger.isLogEnabledDebugPlus(5, 24, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 24, Debug2.FAC_REPOSITORY, 
					servers.getValues().toString());
		return(servers);
	}
	
	
	/**
	 * Writes the server list back only when a context is cached; with _ctx null nothing is written
	 * and no error is raised.
	 */
	protected void updateClusterInfo(int id, RepositoryServerConnections servers)
		throws RepositoryException 
	{
		Values reposServers = null;
		
		if (JournalLogger.isLogEnabledDebugPlus(5, 25, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 25, Debug2.FAC_REPOSITORY, 
					servers.getValues().toString());
		
		try 
		{
			if (_ctx != null) 
			{
				reposServers = servers.getValues();
				if (JournalLogger.isLogEnabledDebugPlus(5, 26, Debug2.FAC_REPOSITORY))
					JournalLogger.logDebugPlus(5, 26, Debug2.FAC_REPOSITORY, 
							reposServers.toString());
				_ctx.put(id, "Repository" , convertValuesToBytes(reposServers));
			}
		} 
		catch(Exception e) 
		{
			JournalLogger.logDebugPlus(5, 27, Debug2.FAC_REPOSITORY, getExceptMsg(e));
			try {
				// After a failed write, the entry locked by the earlier read is unlocked for the
				// same id and key before the error is rethrown.
				_ctx.unlockEntry(id, "Repository");
			} catch (RemoteException ee) {
				if (JournalLogger.isLogEnabledDebugPlus(5, 28, Debug2.FAC_REPOSITORY))
					JournalLogger.logDebugPlus(5, 28, Debug2.FAC_REPOSITORY, getExceptMsg(ee));
			}
			throw new RepositoryException(e);
		}
		if (JournalLogger.isLogEnabledDebugPlus(5, 29, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 29, Debug2.FAC_REPOSITORY);
		return;
	}

	
	/**
	 * Registers this server with the cluster database
	 * as a secondary server
	 */
	protected void registerSecondaryServer() 
	{
		// Adds this server to the end of the shared list and records that position. For example,
		// with [P, S1] stored, the size 2 becomes _serverIndex and the list becomes [P, S1, self];
		// a stale entry for this server is removed first, so re-registering does not duplicate it.
		RepositoryServerConnections servers = null;
		int id = 0;
		
		if (JournalLogger.isLogEnabledDebugPlus(5, 30, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 30, Debug2.FAC_REPOSITORY, 
					new Integer(_primary).toString(), new Integer(_serverIndex).toString());

		try 
		{
			id = _serverIndex;
			// The read uses the previous index as its entry id, and the write below must use the
			// same id.
			servers = getClusterInfo(id, 3);
			if (JournalLogger.isLogEnabledDebugPlus(5, 31, Debug2.FAC_REPOSITORY))
				JournalLogger.logDebugPlus(5, 31, Debug2.FAC_REPOSITORY, 
						servers.getValues().toString());
			servers.remove(_hostName, _port);
			_serverIndex = servers.size();	// Set this servers order within the cluster
			servers.add(_hostName, _port, _serverIndex);
			updateClusterInfo(id, servers);
		} 
		catch(Exception e) 
		{
			// Registration errors are logged only, and _serverIndex keeps its previous value when
			// the read fails.
			if (JournalLogger.isLogEnabledDebugPlus(5, 32, Debug2.FAC_REPOSITORY))
				JournalLogger.logDebugPlus(5, 32, Debug2.FAC_REPOSITORY, getExceptMsg(e));
		}
		if (JournalLogger.isLogEnabledDebugPlus(5, 33, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 33, Debug2.FAC_REPOSITORY, 
					new Integer(_serverIndex).toString());
		return;
	}
	

	/**
	 * Registers this server with the cluster database
	 * as the primary server.
	 */
	protected void registerPrimaryServer() 
	{
		// Puts this server at slot 0 of the shared list in place of the old primary. For example,
		// [OldP, S1, self] loses OldP, then self, leaving [S1], and inserting at 0 gives [self,
		// S1].
		RepositoryServerConnections servers = null;
		
		if (JournalLogger.isLogEnabledDebugPlus(5, 34, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 34, Debug2.FAC_REPOSITORY, 
					new Integer(_primary).toString(), new Integer(_serverIndex).toString());
		try 
		{
			servers = getClusterInfo(0, 3);
			RepositoryServerConn conn = servers.getConnInfo(0);
			if (conn != null)
				servers.remove(conn);
			servers.remove(_hostName, _port);	// Remove self from cluster
			servers.add(_hostName, _port, 0);
			updateClusterInfo(0, servers);
		} 
		catch(Exception e) 
		{
			if (JournalLogger.isLogEnabledDebugPlus(5, 35, Debug2.FAC_REPOSITORY))
				JournalLogger.logDebugPlus(5, 35, Debug2.FAC_REPOSITORY, getExceptMsg(e));
		}
		if (JournalLogger.isLogEnabledDebugPlus(5, 36, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 36, Debug2.FAC_REPOSITORY, 
					new Integer(_serverIndex).toString(),
					servers != null ? servers.getValues().toString() : "null");
		return;
	}
	

	/**
	 * Returns the first server in the local list that can be looked up and reports a negotiating
	 * or primary state; unreachable servers and secondaries are skipped, and null means none
	 * qualified.
	 */
	protected RemoteRepository negoiatePrimaryServer() 
		throws Exception 
	{
		RemoteRepository remoteRepository = null;
		RepositoryServerConn conn = null;
		int state = 0;
		int i;

		if (JournalLogger.isLogEnabledDebugPlus(5, 37, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 37, Debug2.FAC_REPOSITORY, 
					_serverCluster.getValues().toString());
		for (i = 0; i < _serverCluster.size(); i++) {
			try {
				conn = _serverCluster.getConnInfo(i);
				if (conn != null) {
					remoteRepository = lookupServer(conn);
					state = remoteRepository.getServerState();
					if (state == NEGOIATING || state == PRIMARY)
						break;
				}
			} catch (Exception e) {
				if (JournalLogger.isLogEnabledDebugPlus(5, 38, Debug2.FAC_REPOSITORY))
					JournalLogger.logDebugPlus(5, 38, Debug2.FAC_REPOSITORY, getExceptMsg(e));
			}
			// Resetting here keeps a skipped or failing server from being returned; the break
			// above jumps past this reset for the chosen one.
			remoteRepository = null;
		}
		
		if (remoteRepository != null) {
			if (JournalLogger.isLogEnabledDebugPlus(5, 39, Debug2.FAC_REPOSITORY)) {
				String host = "null";
				if (conn != null && conn.getHostname() != null)
					host = conn.getHostname();
				JournalLogger.logDebugPlus(5, 39, Debug2.FAC_REPOSITORY, 
							host, new Integer(conn.getPort()).toString());
			}
		}
		else if (JournalLogger.isLogEnabledDebugPlus(5, 40, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 40, Debug2.FAC_REPOSITORY);
		return(remoteRepository);
	}


	/**
	 * Points every other listed server at this one as the new primary; a server that cannot be
	 * reached is logged and skipped.
	 */
	protected void notifySecondaryServers() 
	{
		RepositoryServerConn conn = null;
		RemoteRepository ref = null;
		int i;

		if (JournalLogger.isLogEnabledDebugPlus(5, 41, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 41, Debug2.FAC_REPOSITORY);
		for (i = 0; i < _serverCluster.size(); i++) {
			conn = _serverCluster.getConnInfo(i);
			if (conn != null) {
				try {
					ref = lookupServer(conn);
					ref.setNewPrimaryRef(_thisServer);
				} catch (Exception e) {
					if (JournalLogger.isLogEnabledDebugPlus(5, 42, Debug2.FAC_REPOSITORY))
						JournalLogger.logDebugPlus(5, 42, Debug2.FAC_REPOSITORY, 
								getExceptMsg(e));
				}
			}
		} 
		if (JournalLogger.isLogEnabledDebugPlus(5, 43, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 43, Debug2.FAC_REPOSITORY);
		return;
	}
	

	/**
	 * Called remotely by a newly promoted primary; _primary is left unchanged, and only the
	 * reference and cached context change.
	 */
	public void setNewPrimaryRef(RemoteRepository ref) 
	{
		_primaryServer = ref;
		_ctx = null;		// Context must be looked up again
		return;
	}
	

	public int getServerState() 
	{
		return(_primary);
	}


	/**
	 * Null until the local store was opened by local init or by becoming primary.
	 */
	public MTDirValuesHash getPersistStore() 
	{
		return(_root);
	}
	
	
	/**
	 * Converts the data from a byte array to a Values object format
	 */
	protected Values convertBytesToValues(byte[] value) throws IOException
	{
		RPCBinCoder2 coder = new RPCBinCoder2();
		Values v = null;
		
		if (value != null)
			v = coder.decode(new ByteArrayInputStream(value));
		return(v);
	}
	
	
	/**
	 * Converts the data from a Values object to a byte array format
	 */
	protected byte[] convertValuesToBytes(Values value) throws IOException
	{
		RPCBinCoder2 coder = new RPCBinCoder2();
		byte[] b = null;
		ByteOutputBuffer bob = null;
		
		if (value != null) 
		{
			bob = new ByteOutputBuffer();
			coder.encode(bob, value);
			b = bob.toByteArray();
		}
		return(b);
	}
	
	
	protected RemoteRepository lookupServer(RepositoryServerConn conn) throws Exception
	{
		RemoteRepository remoteRepository = null;
		String url = null;

		if (JournalLogger.isLogEnabledDebugPlus(5, 44, Debug2.FAC_REPOSITORY)) {
			String c = "null";
			if (conn != null)
				c = conn.getValues().toString();
			JournalLogger.logDebugPlus(5, 44, Debug2.FAC_REPOSITORY, c);
		}
		try {
			url = "rmi://";
			if (conn.getHostname()!= null && conn.getHostname().length() > 0)
				url = new String(url + conn.getHostname());
			if (conn.getPort() > 0)
				url = new String(url + ":" + conn.getPort());
			url = new String(url + "/");
			remoteRepository = (RemoteRepository)Naming.lookup(url + "Repository");
		} catch (Exception e) {
			if (JournalLogger.isLogEnabledDebugPlus(5, 45, Debug2.FAC_REPOSITORY))
				JournalLogger.logDebugPlus(5, 45, Debug2.FAC_REPOSITORY, getExceptMsg(e));
			throw e;
		}
		if (JournalLogger.isLogEnabledDebugPlus(5, 46, Debug2.FAC_REPOSITORY))
			JournalLogger.logDebugPlus(5, 46, Debug2.FAC_REPOSITORY);
		return(remoteRepository);
	}

	protected String getExceptMsg(Exception e) 
	{
		// Falls back to the exception's class name when it has no message, so log lines never show
		// just "null".
		return(e.getMessage() == null ? e.getClass().getName() : e.getMessage());
	}
}
