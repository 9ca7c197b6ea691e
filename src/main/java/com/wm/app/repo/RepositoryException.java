package com.wm.app.repo;

import com.wm.util.LocalizedException;

/**
 * Raised when a repository operation fails; thrown across RMI, so it stays serialisable.
 */
public class RepositoryException extends LocalizedException {

    public RepositoryException(String msg) {
        super(msg);
    }

    /**
     * Wraps another exception, so callers need catch only the repository type.
     */
    public RepositoryException(Exception ex) {
        super(ex);
    }

}
