package com.wm.app.repo;

import com.wm.util.Debug2;
import com.wm.util.JournalLogger;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * RepositoryServer class.  This class is a wrapper for the RMIRepositoryImpl
 * class allowing it to be started as a server within the JVM.
 */
public class RepositoryServer {
    RMIRepositoryImpl _repository = null;
    static Object _waitToExit;
    static RepositoryServer _instance;
    
    /**
     * Startup order: install the RMI security manager, merge the config file into the system
     * properties, start the repository, then park the main thread until a static shutdown(String)
     * call wakes it.
     */
    public static void main(String args[])
    {
        try
        {
            System.setSecurityManager(new RMISecurityManager());
            String config = "./config/server.cnf";
            // The path is written with '/' and converted here, so on Windows it becomes
            // ".\config\server.cnf"; it is resolved against the working directory.
            config = config.replace('/', File.separatorChar);
            
            File config_file = new File(config);
            
            // A missing config file is only reported; the server still starts using the existing
            // system properties.
            if(!config_file.exists())
            {
                System.out.println("config file " + config + " missing.");
            }
            else
            {
                FileInputStream input = new FileInputStream(config_file);
                Properties p = System.getProperties();
                // Keys loaded from the file overwrite system properties of the same name, so the
                // file wins over -D settings.
                p.load(input);
                System.setProperties(p);
                input.close();
                p = null;
            }
            
            _instance = new RepositoryServer();
            _instance.init(args);
            
            // The monitor is created only after init succeeds; a static shutdown(String) that runs
            // before this point finds it null.
            _waitToExit = new Object();
            
            synchronized(_waitToExit)
            {
                try 
                {
                    // This blocks main until shutdown(String) calls notify on the same object; a
                    // notify that comes before this wait is lost.
                    _waitToExit.wait();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            JournalLogger.logCritical(99, Debug2.FAC_REPOSITORY, e.getMessage());
            // Any startup failure ends the JVM with status 0, so callers cannot tell it from a
            // normal exit by the code.
            System.exit(0);
        }
    }
    
    public void init(String args[]) 
      throws RepositoryException 
    {
        // A log file given on the command line or in server.cnf is kept; only when none is set is
        // logs/repo.log used.
        if (System.getProperty("watt.debug.logfile") == null)
        {
            try
            {
                File logdir = new File("." + File.separatorChar + "logs");
                if(!logdir.exists())
                    logdir.mkdirs();
                
                System.setProperty("watt.debug.logfile", "logs/repo.log");
            }
            catch(Throwable t)
            {
            }
        }
            
        try 
        {
            // Calling init twice does nothing after the first success, so logging is initialized
            // only once per instance.
            if (_repository == null)
            {
                JournalLog.init(args);
                JournalLogger.init(JournalLog.newProducer(), JournalLog.getHandler());

                _repository = RMIRepositoryImpl.createRMIRepository();
            }
        }
        catch (RemoteException e) 
        {
            JournalLogger.logCritical(99, Debug2.FAC_REPOSITORY, e.getMessage());
            throw new RepositoryException(e.getMessage());
        }
        catch (RepositoryException re)
        {
            JournalLogger.logCritical(99, Debug2.FAC_REPOSITORY, re.getMessage());
            throw re;
        }

        JournalLogger.logCritical(100, Debug2.FAC_REPOSITORY);
    }
    
    public static void shutdown(String reason) 
      throws RepositoryException
    {
        try
        {
            // A failed shutdown only prints its trace and leaves _instance set, but the waiting
            // main thread is still released below.
            _instance.shutdown();
            _instance = null;
        }
        catch(RepositoryException re)
        {
            re.printStackTrace();
        }
        
        synchronized(_waitToExit)
        {
            _waitToExit.notify();
        }
    }

    public void shutdown() 
      throws RepositoryException 
    {
        try 
        {
            _repository.shutdown();
            _repository = null;
        }
        catch(RepositoryException e) 
        {
            JournalLogger.logCritical(101, Debug2.FAC_REPOSITORY, e.getMessage());
            throw e;
        }
    }

}
