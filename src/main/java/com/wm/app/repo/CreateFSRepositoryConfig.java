package com.wm.app.repo;

import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The CreateFSRepositoryConfig class is used to create a local repository
 * configuration.  Input parameters are obtained from a supplied
 * <code>Repository.ini</code> file.
 *
 * <p>Prerequisites:
 * <OL TYPE="1">
 * <LI>The <code>Repository.ini</code> file must be properly configured.
 * </OL>
 *
 * This class creates the repository summary file in XML format, and uses
 * <code>config\repository2.cnf</code> as its (output file) name.
 *
 * @see		com.wm.app.repo.LocalRepository#LocalRepository(RepositoryConfig)
 */
public class CreateFSRepositoryConfig {
	/**
	 * The following variables are used to store the contents of the
	 * Repository.ini configuration file.
	 *
	 * @param _repositoryDir	Repository directory path
	 * @param _remote			If <code>true</code>. indicates that the Repository
	 *							Client is being used to access a remote Repository Server.
	 *							If <code>false</code>, indicates that the repository is running in
	 *							the same process.
	 * @param _hostName			Server host name; valid only if _remote is true
	 * @param _port				Server port number; valid only if _remote is true
	 * @param _cfg				<code>java.util.Properties</code> instance used by
	 *							<code>java.util.Properties.load()</code> method to 
	 *							read the configuration file
	 * @param _cfgFilename		Configuration filename
	 * @param _cluster			Cluster instance
	 */
	private String _repositoryDir = null;
	private boolean _remote = false;
	private String _hostName = null;
	private int _port = 0;
	private Properties _cfg = null;
	private String _cfgFilename = null;
    private RepositoryServerConnections _cluster = null;
	private int _retryCount = 1;			/* Retry count (for distributed config only) */
	private int _retryDelay = 500;			/* Msec to wait between retries */
	private int _indefLockWait = -1;		/* Distributed client lock wait time for indefinite locks */
	private int _maxLockDuration = -1;		/* Distributed client lock lease duration time */

	/**
	 * Process the Repository Configuration File, writes out the summary
	 * file in XML format to the default location.
	 *
	 * If args is not empty, then process the options:
	 *		<p><code>-i file</code></p>
	 * <p>Where file specifies an alternate configuration file name.
	 *
	 * @param		args		Command line arguments
	 *						-i -- specify alternate initialization configuration file
	 *
	 * @see 		CreateFSRepositoryConfig#run
	 */
	public static void main(String[] args) {
		// Each run uses a fresh instance, so parsed settings never carry over between invocations.
		new CreateFSRepositoryConfig().run(args);
	}
	
	/**
	 * Creates a local repository configuration.  Input
	 * parameters are obtained from supplied parameters
	 * and/or a Repository configuration file
	 */
	public void run(String[] args) {
		try {
			// Process command line arguments.
			if (args.length > 0) {
				for (int i = 0; i < args.length; i++) {
					// "-i" consumes the next argument as the file name; if "-i" is last, the index
					// runs past the array and the exception is caught below.
					if (args[i].equals("-i"))
						_cfgFilename = args[++i];
					// This check runs on the element the "-i" branch may have just advanced to, so
					// "-i -?" prints usage instead of naming a file.
					if (args[i].equals("-?")) {
						System.out.println("Usage:  CreateFSRepositoryConfig [options]");
						System.out.println("        -?      = displays usage");
						System.out.println("        -i file = configuration filename");
						return;
					}
				}
			}

			// If filename is not specified, then use the default name
			if (_cfgFilename == null)
				_cfgFilename = "Repository.ini";

			// If the ini file is not found, terminate
			File cFile = new File(_cfgFilename);
			// A missing file throws FileNotFoundException here and ends the run through the catch
			// below, before anything is written.
			FileInputStream input = new FileInputStream(cFile);

			// Load the configuration properties
			_cfg = new Properties();
			_cfg.load(input);
			// Must follow load, since parseIniFile reads every setting from _cfg.
			parseIniFile();

			// Make sure repositoryDir has a value
			if (_repositoryDir == null || _repositoryDir.length() == 0) {
				// An empty path is treated the same as an absent one.
				_repositoryDir = "WmRepository";
			}

			// Convert the repositoryDir into a proper directory path
			_repositoryDir = _repositoryDir.replace('/', File.separatorChar);

			Values value = new Values();
			value.put("path", _repositoryDir);
			// Host, port, retry and lock settings are written only for remote repositories; a
			// local configuration carries just the path and the remote flag.
			if (_remote) {
				value.put("remote", "true");
				value.put("hostname", _hostName);
				value.put("port", _port);
				value.put("retrycount", _retryCount);
				value.put("retrydelay", _retryDelay);
				value.put("indeflockwait", _indefLockWait);
				value.put("maxlockduration", _maxLockDuration);

				// Copy the cluster server connections into the config
				if (_cluster != null) {
					// Cluster connections are merged only for remote configurations, even if a
					// cluster list was parsed for a local one.
					value.copyFrom(_cluster.getValues());
				}
			} else {
				value.put("remote", "false");
			}

			// Create a RepositoryConfig object with the configuration specified
			RepositoryConfig repoCfg = FSRepositoryConfig.create(value);

			// Write out the repository config file
			value = repoCfg.getValues();
			String cfgPath = "config/repository2.cnf";
			// The output path is relative to the working directory, and the config directory must
			// already exist for the write to succeed.
			cfgPath = cfgPath.replace('/', File.separatorChar);
			File cfgFile = new File(cfgPath);
			XMLCoder coder = new XMLCoder();
			coder.setUseOIDs(true);
			coder.writeToFile(cfgFile, value);
		} catch (Exception e) {
			// Every failure, including bad numbers in the ini file, is reported on the console and
			// ends the run without output.
			System.out.println("Exception: " + e + ": " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Process the Repository configuration file.
	 */
	private void parseIniFile() {
        int clusterOrder = 0;
		String serverList = null;
        String server = null;
        Values[] clusterServers = null;

		// Process repository
		_repositoryDir = _cfg.getProperty("path", null);

		// Determine repository is local or remote
		_remote = new Boolean(_cfg.getProperty("remote", "false")).booleanValue();

		// Obtain repository server information
		server = _cfg.getProperty("server");
		// With no "server" key, the lookup becomes "null.hostname", which normally falls back to
		// "localhost" and port 0.
		_hostName = _cfg.getProperty(server + ".hostname", "localhost");
		// A non-numeric port throws NumberFormatException, which reaches the catch in run.
		_port = (new Integer(_cfg.getProperty(server + ".port", "0"))).intValue();

		// Process Retry Count and Delay
		_retryCount = (new Integer(_cfg.getProperty("retrycount", "1"))).intValue();
		_retryDelay = (new Integer(_cfg.getProperty("retrydelay", "500"))).intValue();

		// Process Lock information
		_indefLockWait = (new Integer(_cfg.getProperty("indeflockwait", "-1"))).intValue();
		_maxLockDuration = (new Integer(_cfg.getProperty("maxlockduration", "-1"))).intValue();

		// Determine the repository servers in the cluster
		serverList = _cfg.getProperty("cluster", null);
		// Without a "cluster" key, _cluster stays null and no connections are added.
		if (serverList != null) {
			StringTokenizer tokens = new StringTokenizer(serverList, ",");
			// The array is sized from the token count before iteration, so every slot is filled;
			// "a,,b" gives two entries because StringTokenizer skips empty tokens.
			clusterServers = new Values[tokens.countTokens()];

            int idx = 0;
			while (tokens.hasMoreElements()) {
				Values v = new Values();
				// Names are trimmed so "a, b" looks up "b.hostname" rather than " b.hostname".
				server = ((String) tokens.nextElement()).trim();
				v.put("hostname", _cfg.getProperty(server + ".hostname", "localhost"));
				v.put("port", (new Integer(_cfg.getProperty(server + ".port", "0"))).intValue());
				clusterServers[idx++] = v;
			}

            Values value = new Values();
            value.put("connections", clusterServers);
            _cluster = RepositoryServerConnections.create(value);
		}
	}
}
