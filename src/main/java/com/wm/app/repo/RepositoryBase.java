/*
 * Abstract base for repository back ends that manage named contexts, with one lazily created
 * shared instance. getCurrent reads an XML configuration file under the server home directory,
 * builds a RepositoryConfig from it, and keeps the back end returned by that config's init.
 */
package com.wm.app.repo;

import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

public abstract class RepositoryBase
{
  /**
   * Shared instance set by getCurrent; it is public and not final, so other code can also read or
   * replace it directly.
   */
  public static RepositoryBase _repository = null;
  /**
   * Lock held while getCurrent checks and creates the shared instance.
   */
  public static Object _repositorySync = new Object();
  
  protected RepositoryBase() {}
  
  public static RepositoryBase getCurrent()
    throws RepositoryException
  {
    synchronized (_repositorySync)
    {
      if (_repository == null)
      {
        // watt.server.homeDir defaults to the working directory. For example, a home of /srv gives
        // /srv/config/repository2.cnf, with slashes then turned into the platform separator.
        String cfg = System.getProperty("watt.server.homeDir", ".") + "/config/repository2.cnf";
        cfg = cfg.replace('/', File.separatorChar);
        File cfgFile = new File(cfg);
        if (!cfgFile.exists()) {
          throw new RepositoryException("Repository configuration file " + cfg + " missing.");
        }
        XMLCoder coder = new XMLCoder();
        coder.setUseOIDs(true);
        Values value = null;
        try
        {
          value = coder.readFromFile(cfgFile);
        }
        catch (IOException e)
        {
          throw new RepositoryException(e);
        }
        RepositoryConfig repoCfg = RepositoryConfig.create(value);
        _repository = repoCfg.init();
        // A null from init leaves _repository null, so the next call repeats the whole load.
        if (_repository == null) {
          throw new RepositoryException("Repository Configuration format error");
        }
      }
    }
    return _repository;
  }
  
  public abstract RepositoryContext getContext(String contextName)
    throws RepositoryException;
  
  public abstract RepositoryContext createContext(String contextName)
    throws RepositoryException;
  
  public abstract void deleteContext(String contextName)
    throws RepositoryException;
  
  public abstract void deleteContext(RepositoryContext context)
    throws RepositoryException;
  
  public abstract boolean contextExists(String contextName)
    throws RepositoryException;
  
  public abstract Enumeration keys()
    throws RepositoryException;
}
