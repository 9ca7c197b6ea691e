package com.wm.app.repo;

/**
 * Raised when the connection to a repository server fails.
 */
public class RepositoryConnFailedException extends RepositoryException {

    public RepositoryConnFailedException(String msg) {
        super(msg);
    }

    /**
     * Wraps the cause of a failed connection as a repository exception.
     */
    public RepositoryConnFailedException(Exception ex) {
        super(ex);
    }

}
