package com.wm.app.b2b.util.tx;

import com.wm.app.b2b.util.RepoHelper;
import com.wm.app.b2b.util.tx.resources.TXJobExceptionBundle;
import com.wm.app.repo.RepositoryConnFailedException;
import com.wm.app.repo.RepositoryException;
import com.wm.app.repo.RepositoryNoLockException;
import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.Coder;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TXJobStore {
	public static final int TRXJOB0027 = 27;
    public static final int TRXJOB0028 = 28;
    public static final int TRXJOB0029 = 29;
    public static final int TRXJOB0030 = 30;
    public static final int TRXJOB0031 = 31;
    public static final int TRXJOB0032 = 32;
    
    public static final int TRXJOB0033 = 33;
	
	private static final String GD_REPO_PREFIX = "WMGD";
    private static final String GDCTX = "B2BGD";
    
	// This will be the prefix for the key we add to the repo for the transaction job.
	//	If the given storePath is abc/def/ghi, then it will be the key in the underlying repo 
	//		for a transacion to be stored as "K" + tid.
	//	The "K" means it is a TXJob object stored in the repo.
	// For the data portion of the transaction job, the data will become "D" + tid
	private static final String KEY = "K";
	private static final String DATA = "D";
	
	// This will be the prefix for the lock added to the repository
	private static final String LOCK = "L";  
	private static final String SWEEPER_LOCK = "Sweeper";  // Special LOCK to handle Sweeper
	
	// Key under which the TXJob is stored in its Values
	private static final String JOB_KEY = "TXJob";
	
	// String used for the owner of the job
	private static final String OWNER_KEY = "ownerId";
	private static final String OWNER_INSTANCE = "ownerInstance";
	
	// For NON cluster store
	Hashtable jobs;
	Vector waitList;
	private static final String FILE_EXTENSION = ".xtn";
	private static final String TMP_EXTENSION = ".xtt";
	private static final String BAK_EXTENSION = ".bak";
	private FilenameFilter ff = new JobFileFilter(FILE_EXTENSION);
	private String storePath;
	
	// For Cluster Store
	private RepoHelper store;
    private boolean inCluster;
	private boolean syncWrites;
	private long lockTimeout;
	private long lockBreakTime;
    private long jobPendingWait;
    private String owner;
    private Values ownerId;
    private String ownerInstance;
    
	@SuppressWarnings("rawtypes")
	public  TXJobStore(String path) {
		// Construct from the given file system folder path
		if (path == null) {
			storePath = "jobs";
		} else {
			storePath = path;	
		}	
		// Owner local host
		String host;
		String port;
		try {
			host = Config.getLocalHost().getHostName();
			port = Config.getProperty("5555","watt.server.port");
		} catch (Exception ex) {
			host = "localhost";
			port = "5555";
		}
		// The owner string has the form "host:port", e.g. "srv1:5555". purgeStaleLocks splits lock
		// owners on the first ':' to get the host part.
		owner = new StringBuffer().append(host).append(":").append(port).toString();
        // ownerInstance differs on every construction. This lets a restarted server on the same
        // host:port recognise locks left by its previous run.
        ownerInstance = TXJobId.get();
		// Set owner for use with locks -- NOT THE SAME AS DESTINATION
		Object[][] o = { { OWNER_KEY, owner }, { OWNER_INSTANCE, ownerInstance } };
		ownerId = new Values(o);
		
		// Check if it is set synchronous or not
		String tmp = Config.getProperty("watt.tx.syncWrites");
		if (tmp != null && tmp.length() != 0) {
			// Any value other than "true" (ignoring case) gives false.
			syncWrites = new Boolean(tmp).booleanValue();
		}
		inCluster =  isConfigForCluster();
		if (inCluster) {
			// Set up the timeout on waiting for a lock and how often to check
			tmp = Config.getProperty("100", "watt.server.tx.cluster.lockTimeoutMillis");
			// If the value does not parse, the field stays 0.
			try {
				lockTimeout = Long.parseLong(tmp);
			} catch (Exception ex) {
			}
			// Set up how long to wait for a lock before seizing it
			tmp = Config.getProperty("120", "watt.server.tx.cluster.lockBreakSecs");
			try {
				// The property is in seconds and is converted to ms, e.g. 120 becomes 120000.
				lockBreakTime = Long.parseLong(tmp) * 1000L;
			} catch (Exception ex) {
			}
			// Set up how long to wait for a job to become available after receiving a notify
			tmp = Config.getProperty("60", "watt.server.tx.cluster.jobPendingWait");
			try {
				jobPendingWait = Long.parseLong(tmp) * 1000L;
			} catch (Exception ex) {
			}
			
			
			// Extract the last name from the storeName as a location index
			//	where everything before it is considered part of the directory path (ignored)
			//  If no slash encountered then the last part of the path is just the path
			//	e.g. we need to extract WMTX5555 from this string path "jobs/wmg/wmRoot/servers/default/WMTX5555"
			int lastSlash = storePath.lastIndexOf("/");
			// Only the last path segment names the cluster repo. e.g.
			// "jobs/wmg/wmRoot/servers/default/WMTX5555" becomes "WMTX5555", and with no slash the
			// whole path is kept.
			if (lastSlash >= 0) {
				storePath = storePath.substring(lastSlash + 1);
			}
			// we will have a prefix for the stor name for the key to the data and for the job info added
			// to the repository
		}
		
	}

	/**
	 * Load all existing TXJob objects from the Repository
	 * depending on whether we are in a cluster.
	 * Only do this when the service starts!
	 * CLUSTER: The caller is not expected to then deal with this data as they
	 *	would be invalid in a cluster at an arbitrary later point in time.
	 * NONCLUSTER: The caller is not expected to then deal with this data as they
	 * 	should be given to the TXMgr.
	 */
	public Hashtable loadJobs() throws TXJobException {
		try {
			jobs = new Hashtable();
			waitList = new Vector();
			
			// Repo store -> construct the store and then add, update or remove as
			//   we get requests to do so.
			if (inCluster) {
				// Cluster store, we need to create a name specifically based on the path
				store = new RepoHelper(GD_REPO_PREFIX + storePath);
				// Cluster jobs live only in the shared repo and are read per call. The returned
				// table stays empty and is used as the monitor in doWait, doNotify and shutdown.
				return jobs;
			}
			//
			// We are in non cluster mode
			//
			store = new RepoHelper(GD_REPO_PREFIX + storePath);
			// Extract data for transaction from the repo for this store to catch up to the current 
			//	state of things and update the in memory hashtable with the current data
			//	We need to ensure the repo and our jobs data is consistent
			//
			Vector dataKeys = new Vector();
			// (key holds the full "K"+tid ane tid itself is the client tid)
			for (Enumeration e = store.getCtx().keys(); e.hasMoreElements();) {
				// Get the client transaction tid from the key (every key has something and 
				//	the "K"/"D" will precede the tid)
				String key = (String) e.nextElement();
				// Every repo key is a one-character prefix ("K" or "D") followed by the client
				// tid, so stripping the first character gives the same tid for both the job entry
				// and its data entry.
				String tid = key.substring(1);
				if (key.startsWith(DATA)) {
					// If the data key starts with "D" extract the Tid in case we have orphaned
					//	data in the repo. For the orphaned data (ie. the data has no existing client
					// 	job for it in the repo) we will want to remove it
					if (!jobs.containsKey(tid)) {
						dataKeys.addElement(tid);
					}
				} else {
					// We have a "K" key which means we can extract the client TXJob object 
					Values tmp = store.getFromRepo(KEY + tid, 1, -1);
					if (tmp != null) {
						jobs.put(tid, tmp.get(JOB_KEY));
					}
				}
			}
		    // Remove any orphaned TXJob object data from the repo
			for (Enumeration e = dataKeys.elements(); e.hasMoreElements();) {
				String tid = (String) e.nextElement();
				// This second check runs after every "K" entry has been loaded, so only data whose
				// tid has no job at all gets deleted.
				if (!jobs.containsKey(tid)) {
					try {
						store.deleteFromRepo(DATA + tid);
						JournalLogger.logDebugPlus(3, 73, Debug2.FAC_TRXJOB, tid);
					} catch (RepositoryException ex) {
						JournalLogger.log(9998, Debug2.FAC_TRXJOB, ex);
					}
				}
			}
		} catch (Exception e) {
			throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_OPEN_JOBSTORE, "", e);
		}
	
		return jobs;
	}
	
	
	/*** Cleans up the job store 
	 */
	public void shutdown() {
		// For either type of repo (cluster or not), we want to close it out
		try {
			store.close();
			store = null;
		} catch (Exception e) {
			// Only log a failed close at debug level
			JournalLogger.logDebug(9998, Debug2.FAC_TRXJOB, e);
		}
		if (!inCluster) {
			// For NON cluster we tell all waiting threads we're closing, 
			//	then clear out the job list
			jobs = null;
			// After shutdown the non-cluster jobs table is null, so later lookups in that mode
			// fail. Threads parked in doWait are woken so they do not hang.
			synchronized (waitList) {
				int size = waitList.size();
				for (int i = 0; i < size; i++) {
					// for any job we're waiting on, notify them to release the locks
					TXJob job = (TXJob) waitList.elementAt(i);
					if (job != null) {
						synchronized (job) {
							job.notify();
						}
					}
				}
			}
		}
		else {
			// CLUSTER store only -- tell all waiting threads they can be released
			//	to avoid deadlock on either the system or the threads waiting on transaction job tasks
			// synchronized on the entire hash table
			synchronized (jobs) {
				jobs.notifyAll();
			}
		}
	}
	
	
	/**
	 * Returns true if the repository has a job with the specified transaction id,
	 *    else returns false.  Works for both cluster and non cluster repo
	 */
	public boolean jobExists(String tid) throws TXJobException {
		if (!inCluster) {
			return jobs.containsKey(tid);
		}
		// In cluster mode
		try {
			// Existence is judged from the "K" entry alone. A lone "D" entry does not count.
			return (store.getFromRepo(KEY + tid,1, -1) != null);
		} catch (RepositoryException ex) {
			JournalLogger.logError(9998, Debug2.FAC_TRXJOB, ex);
			throw new TXJobException(ex.getMessage());
		}
	}
	
	/**
	 * Returns true if the local job id is not in the repo
	 * This applies for CLUSTER and NONCLUSTER cases.  For cluster job may be off on another machine 
	 */
	public boolean jobGone(String tid) {
		if (inCluster) {
			// A cluster job may be held by another server, so it is never reported as gone.
			return false;
		} else {
			return !jobs.containsKey(tid);
		}
	}
	
	/**
	 * Retrieve a job from the store without taking it.
	 * This works for both cluster and non cluster repo
	 * Returns the job, or null if there is none.
	 */
	public Object viewJob(String tid) {
		if (!inCluster) {
			return jobs.get(tid);
		}
		try {
			Values tmp = store.getFromRepo(KEY + tid, 1, -1);
			if (tmp == null) {
				return null;
			}
			return tmp.get(JOB_KEY);
		} catch (RepositoryException ex) {
			JournalLogger.logError(9998, Debug2.FAC_TRXJOB, ex);
			return null;
		}
	}
	
	/**
	 * Retrieve a job from the store without waiting for its lock.
	 * This works for both cluster and non cluster repo
	 * In a cluster it returns the job only if we could take its lock, else null.
	 */
	public Object getJobNoWait(String tid) throws TXJobException {
		// NOT in a cluster
		if (!inCluster) {
			return jobs.get(tid);
		}
		// For the cluster, we need to add a lock to get the job
		//  if the repository already has a lock then we just return null right away.
		try {
			// Lock entries store ownerId, a Values holding both owner and ownerInstance, which
			// purgeStaleLocks reads back.
			if (!store.addToRepo(LOCK + tid, ownerId)) {
				// Already a lock, we won't have access to the job, just return null
				return null;
			}
			// We hold the lock now, fetch the job
			Values tmp = store.getFromRepo(KEY + tid, 1, -1);
			if (tmp == null) {
				// The lock is dropped when the job entry is missing, so a lookup of an unknown tid
				// leaves no lock behind.
				unlock(tid);
				return null;
			} 
			return tmp.get(JOB_KEY);
		} catch (RepositoryException ex) {
			unlock(tid);
			JournalLogger.logError(9998, Debug2.FAC_TRXJOB, ex);
			throw new TXJobException(ex.getMessage());
		}
	}
	
	/**
	 * This method is only for use by the Transaction Manager.
	 * As part of a server startup process, it checks for any locks
	 * from any other servers stored with the data and if the
	 * server is no longer running, or the data was stored as
	 * part of this server's processing but this is
	 * a different instance (i.e. restarted), it will delete this
	 * lock so this server can use the data.
	 * @param clusterHosts This is a list of all the servers in the cluster
	 * that the Trnsaction manager has registered as part of the cluster.
	 * The Transaction Manager should refresh this list before calling.
	 */
	public void purgeStaleLocks(Values clusterHosts) {
		// Only applies to the cluster store
		if (!inCluster) {
			return;
		}
		/*
		 * Remove all the old locks with this server name, but are not this instance.
		 * Remove all the locks held by another host, 
		 *	that the registered list of hosts does not contain.
		 */
	
		Enumeration en = jobKeys();
		while (en.hasMoreElements()) {		
			try {
				String tid = (String) en.nextElement();
				
				// Read the lock entry for this job
				Values v = store.getFromRepo(LOCK + tid, 1, 5000);
				if (v != null) {
					String serverport = v.getString(OWNER_KEY);
					String instance = v.getString(OWNER_INSTANCE);
					if (serverport != null) {						
						// Split the owner "host:port" into its two parts
						int index = serverport.indexOf(":");
						String server = serverport.substring(0, index);
						String port = serverport.substring(index + 1);
						
						if (server == null || port == null) {
							// invalid lock structure, just leave it
							continue;
						} 
						
						// A lock with this host:port but a different instance comes from an
						// earlier run of this server and is removed. A lock from this run is left
						// in place.
						if (owner.equalsIgnoreCase(serverport)) {
							// hostname same as this one with locks
							// release any locks we are previously owned but not by this JVM instance
							if (!ownerInstance.equalsIgnoreCase(instance)) {
								store.deleteFromRepo(LOCK + tid);
							}
							continue;
						}
						
						// clusterHosts is keyed by host name
						if (clusterHosts.get(server) == null) {
							// host is no longer in the cluster -- remove its hanging lock
							store.deleteFromRepo(LOCK + tid);
							continue;
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				JournalLogger.logError(9998, Debug2.FAC_TRXJOB, ex);
			}
		}
	}
	
	/**
	 * Retrieve a job from the store.
	 * Nobody else can do anything with the job, but others can view it.
	 * This works for both cluster and non cluster repo
	 */
	public Object getJob(String tid) throws TXJobException {
		if (!inCluster) {
			return jobs.get(tid);
		}
		// Cluster store
		try {
			// for the cluster store, if we can't get the lock, we will wait here and continue
			lock(tid);
			Values tmp = store.getFromRepo(KEY + tid, 1, -1);
			if (tmp == null) {
				unlock(tid);
				return null;
			} 
			return tmp.get(JOB_KEY);
		} catch (RepositoryException ex) {
			unlock(tid);
			JournalLogger.logError(9998, Debug2.FAC_TRXJOB, ex);
			throw new TXJobException(ex.getMessage());
		}
	}
	
	/*
	 * Retrieve a job from the store, but only if it is mine.
	 * This works for both cluster and non cluster repo
	 */
	public Object getJobIfMine(String tid) throws TXJobException {
		// NOT in cluster
		if (!inCluster) {
			return jobs.get(tid);
		}
		
		// Cluster store
		try {
			// See who owns the job.
			String curOwner = jobOwner(tid);
			if (curOwner == null) {
				// No owner: take the lock and fetch the job
				return getJob(tid);
			} else if (!curOwner.equals(owner)) {
				return null;
			}
			Values tmp = store.getFromRepo(KEY + tid, 1, -1);
			// An existing lock owned by this host:port is treated as ours, whatever the instance.
			return tmp.get(JOB_KEY);
		} catch (RepositoryException ex) {
			unlock(tid);
			JournalLogger.logError(9998, Debug2.FAC_TRXJOB, ex);
			throw new TXJobException(ex.getMessage());
		}
	}
	
	/**
	 * Releases a lock on the job so somebody else can do things with it
	 * Works for both cluster and non cluster repo
	 */
	public void releaseJob(String tid) throws TXJobException {
		// Only needs to do something in a cluster
		if (!inCluster) {
			return;
		}
		unlock(tid);
	}
	
	/**
	 * Returns the owner of the store -- i.e. the host:port for the server
	 */
	public String getOwner() {
		return owner;
	}
	
	/**
	 * Makes the calling thread wait for the job.
	 * NON CLUSTER: adds the job to the wait list and waits on the job until notified.
	 * CLUSTER: releases the job's lock and waits on the store for at most jobPendingWait.
	 */
	public void doWait(TXJob job) throws TXJobException {		
		try {
			if (!inCluster) {
				synchronized (waitList) {
					// Add this thread to the wait list so it can be notified
					waitList.addElement(job);
				}
				// Object.wait needs the job's monitor. The caller must already hold it, or an
				// IllegalMonitorStateException is thrown. The job is put on waitList first so
				// shutdown can wake it.
				job.wait();
			} else {
				// The lock is released and the wait begins under the same jobs monitor, so a
				// doNotify, which also takes that monitor, cannot fire in between. The wait ends
				// after jobPendingWait ms even with no notify, e.g. 60 s by default.
				synchronized (jobs) {
					// release the job so another thread can pick it up, then wait on the store
					releaseJob(job.getTid());
					jobs.wait(jobPendingWait);
				}
			}
		} catch (InterruptedException e) {
		}
	}
	
	/*
	 * Notifies the specified job in the store it can run again
	 * NON CLUSTER: notifies the job and removes it from the wait list so it isn't notified again.
	 * CLUSTER: wakes all threads waiting on the store and releases the job's lock.
	 */
	public void doNotify(TXJob job) throws TXJobException {
		if (!inCluster) {
			// As with doWait, the caller must hold the job's monitor for notify to be legal.
			job.notify();
			// remove it so any threads not running can run again
			synchronized (waitList) {
				waitList.removeElement(job);
			}
			return;
		}
		// We're in a cluster, we will relinquish the lock specifically to this job as well
		//  as notify any pending threads that want to take out their lock
		synchronized (jobs) {
			// In a cluster the jobs table is always empty and serves only as a store-wide monitor.
			// Every cluster waiter is woken, not just the one for this job.
			jobs.notifyAll();
			releaseJob(job.getTid());
		}
	}
	
	/**
	 * Adds a new job to the store and writes it to the repo.
	 * Returns false if the (non cluster) store already contains the job. 
	 * @throws TXJobException  
	 */
	public boolean addJob(String tid, TXJob job) throws TXJobException {
		if (!inCluster) {
			if (jobs.containsKey(tid)) {
				return false;
			}
			jobs.put(tid, job);
		} else {
			// Take the job's lock before writing it
			lock(tid);
		}
		updateJob(job);
		return true;
	}
	
	public IData getJobData(TXJob job) throws TXJobException {
		IData data;
		// Check to see is we have our data in the job that has not 
		//  already been commited		
		data = job.getData();
		if (data != null) {
			return data;
		}
		Values v;
		// Now load it from the repo
		v = null;
		try {
			// Take the data identifier and try to load it
			v = store.getFromRepo(DATA + job.getTid(), 1, -1);
			if (v == null) {
				throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_LOAD_NULL_DATA, "");
			}
			data = v.getIData();
		} catch (RepositoryException e) {
			throw new TXJobException(TXJobExceptionBundle.class,TXJobExceptionBundle.TXJOB_TXMGR_LOAD_DATA,"",e);
		}
		return data;
	}
	
	public boolean jobHasData(TXJob job) throws TXJobException {
		// See if we can read data for this job.
		return (getJobData(job) != null);
	}
	
	/**
	 * Persists the TXJob object and any data it still holds.
	 * In a cluster the job's lock is released afterwards.
	 * @throws TXJobException
	 */
	public void updateJob(TXJob job) throws TXJobException {
		updateJob(job, false);
	}
	 
	public void updateJob(TXJob job, boolean retainLock) throws TXJobException {
		String tid = job.getTid();
		// Updates the job first
		try {
			Object[][] o = { { JOB_KEY, job } };
			Values hdr = new Values(o);
			// A write that fails because the repo lock is busy or the connection dropped is
			// retried with no bound, so this call can block indefinitely. Any other
			// RepositoryException ends the update.
			while (true) {
				try {
					store.putInRepo(true, KEY + tid, hdr);
				} catch (RepositoryNoLockException rnle) {
					// The repo lock is held elsewhere, try again
					continue;
				} catch (RepositoryConnFailedException rcfe) {
					// Keep trying until the repo connection is back
					continue;
				} catch (RepositoryException re) {
					// rethrow so we can log this
					throw re;
				}
				break;
			}
			IData data = job.getData();
			if (data != null) {
				while (true) {
					try {
						store.putInRepo(true, DATA + tid, Values.use(data));
					} catch (RepositoryNoLockException rnle) {
						continue;
					} catch (RepositoryConnFailedException rcfe) {
						continue;
					} catch (RepositoryException re) {
						// rethrow so we can log this
						throw re;
					}
					break;
				}
				// Flip out the data entirely, we don't want unnecessary amounts of data in memory when
				//	we don't need it
				job.resetData();
			}			  
		} catch (RepositoryException e) {
			throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_UPDATE, "", e);
		} finally {
			// Whether or not we have a lock for the cluster, lets give up the lock
			// after we update it
			if (inCluster && !retainLock) {
				unlock(tid);
			}
		}
	}

	/**
	 * Removes the specified transacton job from the store.
	 * @throws TXJobException 
	 */
	public void removeJob(String tid) throws TXJobException {
		// take it out of the job now
		if (!inCluster) {
			TXJob job = (TXJob) jobs.remove(tid);
			if (job == null) {
				return;
			}
		}
		// remove it from the repo
		try {
			store.deleteFromRepo(KEY + tid);
			store.deleteFromRepo(DATA + tid);
			// Remove the lock
			if (inCluster) {
				store.deleteFromRepo(LOCK + tid);
			}
		} catch (RepositoryException e) {
			JournalLogger.logError(9998, Debug2.FAC_TRXJOB, e);
			throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_REMOVE_JOB, "", e);
		}
	}
	
	/**
	 * Fetch the transaction ids of all the jobs in the store regardless
	 * of whether locked or not.
	 */
	public Enumeration jobKeys() {
		if (!inCluster) {
			return jobs.keys();
		} 
	
		// Take a snapshot of the repo keys; JobKeys filters them down to job tids
		Enumeration en = null;
		// The repo keys are copied first, so the deletes JobKeys makes while iterating do not
		// disturb the repo's own enumeration.
		Vector KeysOfJobs = new Vector();
	    try {
	    	en = store.getCtx().keys();
	        while (en.hasMoreElements()) {
	        	KeysOfJobs.addElement(en.nextElement());
	        }
		} catch (RepositoryException re) {
		}
		return new JobKeys(KeysOfJobs.elements());
    }

	/**
	 * Starts a sweep of this store by taking the sweeper lock.
	 * 
	 * @return Weather or not we can sweep this job store.
	 */
	public boolean startSweep() throws TXJobException {
		if (!inCluster) {
			return true;
		} 
		try {
			// Try to add the lock
			return store.addToRepo(SWEEPER_LOCK, ownerId);
		} catch (RepositoryException ex) {
			JournalLogger.logError(9998, Debug2.FAC_TRXJOB, ex);
			throw new TXJobException(ex.getMessage());
		}
	}
	
	/**
	 * Removes the sweeper lock from the store.
	 * Throws an exception if we don't own the lock or it can't be removed.
	 */
	public void endSweep() throws TXJobException {
		if (!inCluster) {
			return;
		} 
		try {
			if (!haveSweepLock()) {
				throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_JOB_NOT_LOCKED, "");
			}
			if (!store.deleteFromRepo(SWEEPER_LOCK)) {
				throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_UNABLE_REMOVE_LOCK, "");
			}
		} catch (RepositoryException ex) {
			JournalLogger.logError(9998, Debug2.FAC_TRXJOB, ex);
			throw new TXJobException(ex.getMessage());
		}
	}
	
	/************************
	 * Private methods      *
	 ************************/
		
	/**
	 * Blocks until we hold the lock for the job.
	 * If the lock can't be taken within lockBreakTime, the existing lock is
	 * overwritten with ours and the broken lock is logged.
	 */
	private void lock(String tid) throws TXJobException {
		try {
			long start = System.currentTimeMillis();
			// addToRepo returns false while the lock entry already exists, so it acts as a
			// test-and-set. The loop retries every lockTimeout ms until lockBreakTime passes. With
			// the defaults (100 ms, 120 s) that is about 1200 attempts before the lock is seized.
			while (!store.addToRepo(LOCK + tid, ownerId)) {
				if (System.currentTimeMillis() - start > lockBreakTime) {
					// the lock has been locked for too long and we have 
					// to steal it to ensure this thread is not blocked
					Values tmp = null;
					while (true) {
						try {
							// putInRepo overwrites whatever lock is there, so after this call the
							// lock belongs to this owner whoever held it before. Lock-busy and
							// connection failures are retried without limit.
							store.putInRepo(true, LOCK + tid, ownerId);
						} catch (RepositoryNoLockException rnle)  {
							continue;
						} catch (RepositoryConnFailedException rcfe) {
							// try the write again
							continue;
						}
						// tmp is never assigned in this method, so the logged previous owner is
						// always "unlocked".
						String prevOwner = "unlocked";
						if (tmp != null) {
							prevOwner = tmp.getString(OWNER_KEY);
						}
						// Log that the lock was broken
						Object[] args = { owner, prevOwner, storePath };
						JournalLogger.logError(72, Debug2.FAC_TRXJOB, args);
						return;
					}
				}
				// wait a bit before we try trying to get the lock on the key again
				try {
					Thread.sleep(lockTimeout);
				} catch (InterruptedException e) {
				}
			}
		} catch (RepositoryException e) {
			JournalLogger.log(9998, Debug2.FAC_TRXJOB, e);
			throw new TXJobException(e.getMessage());
		}
	}
	
	/**
	 * Removes the lock for the job, if there is one.
	 */
	private void unlock(String tid) throws TXJobException {  
		String lockKey = LOCK + tid;

		try {
			// A missing lock counts as unlocked, so unlock can be called freely on error paths.
			if (!store.containsKey(lockKey)) {
				// No lock to remove
				return;
			}
			
			if (!store.deleteFromRepo(lockKey)) {
				// A failed delete only counts as an error if the lock is still present. If another
				// party removed it meanwhile, that is success.
				if (store.containsKey(lockKey)) {
					// the delete failed and the lock is still there
					throw new TXJobException(TXJobExceptionBundle.class,TXJobExceptionBundle.TXJOB_UNABLE_REMOVE_LOCKTID,"",tid);
				} 
			}
		} catch (RepositoryException e) {
			JournalLogger.logError(9998, Debug2.FAC_TRXJOB, e);
			throw new TXJobException(e.getMessage());
		}
	}
	
	/**
	 * If the job is locked already, returns the owner of the lock
	 * else returns null.  We do not lock for this.
	 */
	private String jobOwner(String tid) throws RepositoryException {
		try {
			Values tmp = store.getFromRepo(LOCK + tid, 1, -1);
			if (tmp == null) {
				return null;
			}
			return tmp.getString(OWNER_KEY);
		} catch (RepositoryException e) {
			throw e;
		}
	}
	
	/**
	 * private method called by endSweep to check if we own the 
	 * sweeper lock
	 */
	private boolean haveSweepLock() throws RepositoryException {
		Values tmp = store.getFromRepo(SWEEPER_LOCK, 2, -1);
		if (tmp == null) {
			return false;
		}
		String jobOwner = tmp.getString(OWNER_KEY);
		if (jobOwner == null || !jobOwner.equals(owner)) {
			return false;
		}
		return true;
	}

	private void dumpStore(String msg) {
		System.out.println("DUMPING STORE (" + msg + ") =====>");
		try {
			for (Enumeration e = store.getCtx().keys(); e.hasMoreElements(); ) {
				String key = (String) e.nextElement();
				System.out.println("*********Key=" + key);
			}
		} catch (RepositoryException re) {
			System.out.println("DUMPING STORE failed =====>");
		}
	}
	
	/**
	 * Loads the TXJob objects from the job files in the specified dir
	 * into jobs, keyed by tid.
	 */
	private Hashtable loadFiles(File f, Hashtable jobs) throws Exception {
		String tid;
		Values tmp;
		Coder coder = new XMLCoder(true);
		String[] list = f.list(ff);
		int extLen = FILE_EXTENSION.length();
		// Load up the XML job files
		for (int i = 0; i < list.length; i++) {
			String file = list[i];
			// The tid is the file name minus the extension, e.g. "abc.xtn" gives "abc". The filter
			// guarantees the ".xtn" suffix.
			tid = file.substring(0, file.length() - extLen);
			try {
				tmp = coder.readFromFile(jobFile(tid));
				jobs.put(tid, tmp.get(JOB_KEY));
			} catch (Throwable e) {
				JournalLogger.logError(TRXJOB0027, Debug2.FAC_TRXJOB, e);
				continue;
			}
			JournalLogger.logDebugPlus(3, TRXJOB0028, Debug2.FAC_TRXJOB, tid);
		}
		return jobs;
	}
	
	private void updateJobFile(TXJob job) throws TXJobException {
		Coder coder = new XMLCoder(true);
		// Write it to the right file
		Object[][] o = { { JOB_KEY, job } };
		Values data = new Values(o);
		String tid = job.getTid();
		File oldFile = jobFile(tid);
		File newFile = tmpJobFile(tid);
		File backupFile = backupJobFile(tid);
		boolean done = false;
		int tries = 0;
		
		// The new content is written to the .xtt file first, the current .xtn is moved to .bak,
		// and the .xtt is then renamed into place. A failure part-way leaves either the old file
		// or its .bak on disk.
		while (!done) {
			try {
				if (newFile.exists()) {
					newFile.delete();
				}
				coder.writeToFile(newFile, data);
				if (backupFile.exists()) {
					backupFile.delete();
				}
				boolean cleanBackup = false;
				if (oldFile.exists()) {
					oldFile.renameTo(backupFile);
					cleanBackup = true;
				}
				newFile.renameTo(oldFile);
				if (cleanBackup) {
					backupFile.delete();
				}
				done = true;
				JournalLogger.logDebugPlus(3, TRXJOB0029, Debug2.FAC_TRXJOB, job.getStatusMsg());
			} catch (OutOfMemoryError e) {
				// OutOfMemoryError is retried every 10 s. More than 30 retries gives about 5
				// minutes before giving up. An interrupt sets tries to 100, so the next
				// OutOfMemoryError throws at once.
				if (tries > 30) {
					// we've waited 5 minutes for more memory to become available
					throw new TXJobException(TXJobExceptionBundle.class,TXJobExceptionBundle.TXJOB_TXMGR_UPDATE,"",e);
				}
				try {
					Thread.sleep(10000);
				} catch (InterruptedException i) {
					tries = 100;
				}
				tries++;
			} catch (Throwable e) {
				throw new TXJobException(TXJobExceptionBundle.class,TXJobExceptionBundle.TXJOB_TXMGR_UPDATE,"",e);
			}
		}
	}
	
	
	private void removeJobFile(String tid) {
		try {
			File f = jobFile(tid);
			if (f.exists()) {
				f.delete();
				JournalLogger.logDebugPlus(3, TRXJOB0030, Debug2.FAC_TRXJOB, tid);
			} else {
				JournalLogger.logDebugPlus(3, TRXJOB0031, Debug2.FAC_TRXJOB, tid);
			}
		} catch (Throwable e) {
			JournalLogger.logDebugPlus(3, TRXJOB0032, Debug2.FAC_TRXJOB, e);
		}
	}
	
	private File jobFile(String tid) {
		return new File(storePath + File.separator + tid + FILE_EXTENSION);
	}

	private File tmpJobFile(String tid) {
		return new File(storePath + File.separator + tid + TMP_EXTENSION);
	}
	 
	private File backupJobFile(String tid) {
		return new File(storePath + File.separator + tid + BAK_EXTENSION);
	}
	
	private boolean isConfigForCluster() {
		return new Boolean(Config.getProperty("false","watt.server.cluster.aware"));
	}
	
	/**
	 * This is a look-ahead enumeration over "K" keys. hasMoreElements must be called before each
	 * nextElement, because nextElement returns the buffered tid (or null) and clears it.
	 */
	public class JobKeys implements Enumeration {
		Enumeration keys;
		String next;
		
		public JobKeys(Enumeration keys) {
			this.keys = keys;
		}
	
		public boolean hasMoreElements() {
			if (next != null) {
				return true;
			}
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				String tid = key.substring(1);
				if (key.startsWith(KEY)) {
					// Return the client tid as the key always the first char
					// to distinguish between the client tid or not
					next = tid;
					break;
				} else {
					try {
						// We will remove data with no valid jobkey
						if (key.startsWith(DATA)) {
							// if there is no job key, remove the data key
							if (store.getFromRepo(KEY + tid, 1, -1) == null) {
								// No client job, remove the data key
									store.deleteFromRepo(key);
									JournalLogger.logDebugPlus(3, 73, Debug2.FAC_TRXJOB, tid);
							}
						}
						// We don't return for the DATA KEYS, only K values 
					} catch (RepositoryException e) {
						JournalLogger.logError(9998, Debug2.FAC_TRXJOB, e);
					}
				}
			}
			return (next != null);
		}
		
		public Object nextElement() {
			Object tmp = next;
			next = null;
			return tmp;
		}
	}
	
	class JobFileFilter implements FilenameFilter {
		String ext;
		
		JobFileFilter(String ext) {
			this.ext = ext;
		}
		 
		public boolean accept(File dir, String name) {
			return name.endsWith(ext);
		}
	}
}
