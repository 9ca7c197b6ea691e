/*
 * Returns the repository context named by storeName from the current Repository, creating it when
 * absent, after passing createDefaultCnf a Values with remote set to "false".
 */
package com.wm.app.repo;

import com.wm.util.Values;

public class RepositoryContextFactory {
    public static RepositoryContext create(String storeName) throws Exception {
        Values input = new Values();
        input.put("remote", "false");
        FSRepositoryConfig.createDefaultCnf(input);

        Repository repo = Repository.getCurrent();

        RepositoryContext repoCtx;
        if (repo.contextExists(storeName)) {
            repoCtx = repo.getContext(storeName);
        } else {
            repoCtx = repo.createContext(storeName);
        }

        return repoCtx;
    }

    public static RepositoryContext createInCluster(String storeName) throws Exception {
        // An unset property yields null, which string concatenation turns into the text "null"
        // placed before storeName.
        String rootName = System.getProperty("watt.server.cluster.db");
        return create(rootName + storeName);
    }
}
