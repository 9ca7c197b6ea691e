package com.wm.app.repo;

import com.wm.util.Config;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.queue.MTDirValuesHash;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * RepositoryConfig builds the configuration information for the
 * underlying Repository implementation.
 * 
 */
public abstract class RepositoryConfig implements ValuesCodable {

    // Define the key to be used for the Values class name value
    public static final String CFGCLASSNAME_KYWD = "class";

    /**
     * Subclasses are built through their own static create(Values) method, looked up by reflection
     * from create(Values) below, so each must declare one.
     */
    protected RepositoryConfig() {
    }

    public abstract void setValues(Values v);

    public abstract Values getValues();

    public abstract MTDirValuesHash initLocalRepository()
            throws RepositoryException;

    public abstract RemoteRepository initRemoteRepositoryClient()
            throws RepositoryException;

    public abstract void initRemoteRepositoryServer(
            RMIRepositoryImpl server_priv) throws RepositoryException;

    public abstract void shutdownRepositoryServer() throws RepositoryException;

    public abstract RepositoryBase init() throws RepositoryException;

    public abstract boolean isPrimaryServer();

    public abstract int getServerState();
    
    public abstract void setNewPrimaryRef(RemoteRepository ref);
    
    public abstract MTDirValuesHash getPersistStore();

    /**
     * Create the Config object based upon the values passed in. The values passed
     * in must specify the name of the implementation class that the config information
     * is intended for.
     * 
     * @param value config values holding the implementation class name
     * @return the config object built by the implementation class's static create method
     * @throws RepositoryException if the class name is missing or the class can not be created
     */
    public static RepositoryConfig create(Values value)
            throws RepositoryException {
        RepositoryConfig cfgObject = null;
        Class cfgClass = null;

        try {
            String clsname = value.getString(CFGCLASSNAME_KYWD);
            if (clsname == null || clsname.length() == 0) {
                throw new RepositoryException(
                        "Class name missing from RepositoryConfig Values object.");
            }

            // The named class must be on the classpath of this class's loader; an unknown name is
            // turned into a RepositoryException.
            cfgClass = Class.forName(clsname);
        } catch (ClassNotFoundException e) {
            throw new RepositoryException("Error in create(): " + e.toString()
                    + ":" + e.getMessage());
        }

        // The parameter type is taken from the runtime class of the argument, so the target create
        // method must declare exactly that class, not a supertype, or getMethod fails.
        Class[] parms = {value.getClass()};
        Object[] args = {value};

        try {
            Method create = cfgClass.getMethod("create", parms);
            // The target method must be static because it is invoked with a null receiver; a
            // result that is not a RepositoryConfig fails the cast with ClassCastException, which
            // is not wrapped.
            cfgObject = (RepositoryConfig)create.invoke(null, args);
        } catch (IllegalAccessException e) {
            throw new RepositoryException("Error in create(): " + e.toString()
                    + ":" + e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new RepositoryException("Error in create(): " + e.toString()
                    + ":" + e.getMessage());
        } catch (InvocationTargetException e) {
            // The exception thrown inside the target create method is reported only through this
            // wrapper's text, not as a cause.
            throw new RepositoryException("Error in create(): " + e.toString()
                    + ":" + e.getMessage());
        } catch (NoSuchMethodException e) {
            throw new RepositoryException("Error in create(): " + e.toString()
                    + ":" + e.getMessage());
        }

        return cfgObject;
    }

    public static File getRepositoryCnf2() {
        // Built from the server home property with "." as the default, so with no home set the
        // path is relative to the working directory.
        String cfg = Config.getProperty(".", "watt.server.homeDir")
                + "/config/repository2.cnf";

        // Replace the "/" char with the file system separator char.
        cfg = cfg.replace('/', File.separatorChar);
        return new File(cfg);
    }

    public static void removeRepositoryCnf2() {
        File cfgFile = getRepositoryCnf2();

        if (cfgFile.exists()) {
            // The result of delete is ignored; a file that cannot be removed is left in place
            // without notice.
            cfgFile.delete();
        }
    }

}
