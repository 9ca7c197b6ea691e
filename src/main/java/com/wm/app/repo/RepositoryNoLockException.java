/*
 * A RepositoryException subtype built from either a message or a wrapped exception.
 */
package com.wm.app.repo;

public class RepositoryNoLockException extends RepositoryException {

    public RepositoryNoLockException(String msg) {
        super(msg);
    }

    public RepositoryNoLockException(Exception ex) {
        super(ex);
    }

}
