/*
 * Holds relational-database repository settings, reads them from and writes them back to a Values
 * map under fixed keys, and builds the persistent store from them. A config is made with create,
 * which calls setValues. Then initLocalRepository copies the connection settings into global
 * Config properties, creates an RDBMTDirValuesHash and keeps it in _root. getPersistStore returns
 * null until that has succeeded. The static createDefaultCnf writes a default settings file
 * through XMLCoder.
 */
package com.wm.app.repo;

import com.wm.util.Config;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;
import com.wm.util.queue.MTDirValuesHash;
import com.wm.util.queue.RDBMTDirValuesHash;
import com.wm.util.queue.ValuesHashException;

import java.io.File;
import java.io.IOException;

public class RDBRepositoryConfig extends FSRepositoryConfig {
	
	String gDriver;
	String gdbUrl;
	String gdbsUrl;
	String gUser;
	String gPassword;
	boolean gOptLocking;
	String gClass;
	String gDirName;
	RDBMTDirValuesHash  _root;
	
	public static final String RDBDIRCONTAINER = "WmRDBContainer";
	
	/**
	 * Protected, so outside callers build instances through create.
	 */
	protected RDBRepositoryConfig() {
		
	}
	
	public void setValues(Values value)	{
		super.setValues(value);
		gDriver = value.getString("driver");
		gdbUrl = value.getString("dburl");
		gdbsUrl = value.getString("dbsurl");
		gUser = value.getString("user");
		gPassword = value.getString("password");
		// Boolean.valueOf gives true only for "true" in any letter case; any other string,
		// including null, gives false.
		gOptLocking = Boolean.valueOf(value.getString("optimistic")).booleanValue();
		gClass = value.getString("class");
		// When the key is absent, the container name falls back to RDBDIRCONTAINER.
		if (value.containsKey("dirname")){
			gDirName = value.getString("dirname");
		}
		else{
			gDirName = RDBDIRCONTAINER;
		}
	}
	
	/**
	 * Writes the same keys setValues reads, so the map can be fed back through setValues;
	 * optimistic is stored as "true" or "false".
	 */
	public Values getValues() {
		Values value = super.getValues();
		value.put("driver", gDriver);
		value.put("dburl", gdbUrl);
		value.put("dbsurl", gdbsUrl);
		value.put("user", gUser);
		value.put("password", gPassword);
		value.put("optimistic", String.valueOf(gOptLocking));
		value.put("class", gClass);
		value.put("dirname", gDirName);
		
		return value;
	}
	
	public static RepositoryConfig create(Values value) {
		RDBRepositoryConfig rdbConfig = new RDBRepositoryConfig();
		rdbConfig.setValues(value);
		
		return rdbConfig;
	}
	
	 public MTDirValuesHash initLocalRepository() throws RepositoryException {
        RDBMTDirValuesHash root;

        try {
        	// force config of persist store and cluster
        	Config.setProperty("watt.server.cluster.dburl", gdbUrl);
        	Config.setProperty("watt.server.cluster.dbsurl", gdbsUrl);
        	Config.setProperty("watt.server.cluster.user", gUser);
        	Config.setProperty("watt.server.cluster.password", gPassword);
        	Config.setProperty("watt.server.cluster.dbdriver", gDriver);
        	// _remote is stored as the string "true" or "false".
        	Config.setProperty("watt.repo.remote", String.valueOf(this._remote));
            // On failure the exception is wrapped in RepositoryException before _root is assigned,
            // so _root keeps its earlier value.
            root = RDBMTDirValuesHash.create(gDirName, _remote, _maxLockDuration, _indefLockWait);
            //initialize the object reference
            _root = root;

        } catch (ValuesHashException vhe) {
            throw new RepositoryException(vhe);
        } catch (IOException ioe) {
            throw new RepositoryException(ioe);
        }

        return root;
    }
	 
	 public RepositoryBase init() throws RepositoryException {
	        return new LocalRepository(this);
	 }
	 
	 public MTDirValuesHash getPersistStore(){
		 return _root;
	 }
	    
	    /**
	     * Copies only the connection keys from config. It always sets optimistic to true, class to
	     * this class's name and dirname to RDBDIRCONTAINER, then encodes the map as XML into the
	     * file from getRepositoryCnf2.
	     */
	    static public void createDefaultCnf(Values config)
	    throws IOException {
		File cfgFile = RepositoryConfig.getRepositoryCnf2();
		Values value = new Values();
		value.put("driver", config.getString("driver"));
		value.put("dburl", config.getString("dburl"));
		value.put("dbsurl", config.getString("dbsurl"));
		value.put("user", config.getString("user"));
		value.put("password", config.getString("password"));
		value.put("optimistic", "true");
		value.put("class", "com.wm.app.repo.RDBRepositoryConfig");
		value.put("dirname", RDBDIRCONTAINER);
		XMLCoder coder = new XMLCoder();
		coder.writeToFile(cfgFile, value);
    }

    
}
