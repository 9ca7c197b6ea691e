package com.wm.app.repo;

import com.wm.util.Values;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This is remote interface to access a repository for general object persistence.
 */

public interface RemoteRepository extends Remote {

    /**
     * Returns the {@code RemoteRepositoryContext} associated with {@code aContextName}
     * @param aContextName unique name for repository context.
     * @return the associated {@link RemoteRepositoryContext} if it exists.
     * @throws RemoteException if something goes wrong at a lower level
     * @throws RepositoryException if something goes wrong at the application level
     */
    public RemoteRepositoryContext getContext(String aContextName)
                    throws RemoteException, RepositoryException;

    /**
     * Create the {@code RemoteRepositoryContext} associated with {@code aContextName} 
     * @param aContextName unique name for repository context.
     * @return the associated {@link RemoteRepositoryContext} if one is created 
     * @throws RemoteException if something goes wrong at a lower level
     * @throws RepositoryException if something goes wrong at the application level
     */
    public RemoteRepositoryContext createContext(String aContextName)
                    throws RemoteException, RepositoryException;

    /**
     * Delete the {@code RemoteRepositoryContext} associated with {@code aContextName}
     * If it exists.
     * @param aContextName unique name for repository context.
     * @throws RemoteException if something goes wrong at a lower level
     * @throws RepositoryException if something goes wrong at the application level
     */
    public void deleteContext(String aContextName)
                    throws RemoteException, RepositoryException;

    /**
     * Determines if a {@code RemoteRepositoryContext} exists for {@code aContextName}
     * @param aContextName unique name for repository context.
     * @return true if one exists
     * @throws RemoteException if something goes wrong at a lower level
     * @throws RepositoryException if something goes wrong at the application level
     */
    public boolean contextExists(String aContextName)
                    throws RemoteException, RepositoryException;

    /**
     * Returns an array of keys found in the repository
     * @return The array of keys found in the repository
     * @throws RemoteException if something goes wrong at a lower level
     * @throws RepositoryException if something goes wrong at the application level
     */
    public String[] keys() throws RemoteException, RepositoryException;

    /**
     * Tests if this is the primary server when there are a number of replicated servers
     * 
     * @return whether this server is the primary
     * @throws RemoteException if something goes wrong at a lower level
     * @throws RepositoryException if something goes wrong at the application level
     */
    public boolean isPrimaryServer() throws RemoteException, RepositoryException;

    /**
     * Checks if repository is alive(online) or not.
     * 
     * @return whether the repository is alive
     * @throws RemoteException if something goes wrong at a lower level
     * @throws RepositoryException if something goes wrong at the application level
     */
    public boolean isAlive() throws RemoteException, RepositoryException;

    /**
     * Returns the server state of the repository in a single integer mask
     * 
     * @return the server state
     * @throws RemoteException if something goes wrong at a lower level
     * @throws RepositoryException if something goes wrong at the application level
     */
    public int getServerState() throws RemoteException, RepositoryException;

    /**
     * Sets {@code aRemoteRepository} as the new primary repository reference.
     * 
     * @throws RemoteException if something goes wrong at a lower level
     * @throws RepositoryException if something goes wrong at the application level
     */
    public void setNewPrimaryRef(RemoteRepository aRemoteRepository)
                    throws RemoteException, RepositoryException;
    

    /**
     * Return the Values that define the configuration of the Repository.
     * @return The Values
     * @throws RemoteException if something goes wrong at a lower level
     * @throws RepositoryException if something goes wrong at the application level
     */
    public Values getRepoConfig() throws RemoteException, RepositoryException;
}
