/*
 * Checks a file-system repository that each test opens fresh in a JUnit temporary directory. The
 * tests cover three cases: deleting a context, an entry lock after a failed nested destroy, and
 * refusing a second bind or createSubcontext on an existing name. In each case the failing call
 * throws and the stored Values stay as they were.
 */
package com.wm.app.repo;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Values;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.naming.NamingException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalRepositoryTest
{
    @TempDir File dir;

    private RepositoryBase open() throws Exception
    {
        // The config names the repository directory under the per-test folder, the
        // FSRepositoryConfig class to build and remote=false. RepositoryConfig.create turns it
        // into a config, and init() returns the open repository.
        Values cfg = new Values();
        cfg.put("path", new File(dir, "WmRepository").getPath());
        cfg.put("class", FSRepositoryConfig.class.getName());
        cfg.put("remote", "false");
        return RepositoryConfig.create(cfg).init();
    }

    @Test
    void deletedContextIsGone() throws Exception
    {
        RepositoryBase repo = open();
        RepositoryContext c = repo.createContext("c");
        Values v = new Values();
        v.put("a", "1");
        c.put("k", v);
        assertEquals("1", repo.getContext("c").get("k").getString("a"));
        // Deleting goes through a fresh getContext lookup rather than the local handle c.
        // Afterwards contextExists is false and any read of the old name throws
        // RepositoryException.
        repo.deleteContext(repo.getContext("c"));
        assertFalse(repo.contextExists("c"));
        assertThrows(RepositoryException.class, () -> repo.getContext("c").get("k"));
    }

    @Test
    void aFailedNestedDestroyLeavesTheEntryUnlocked() throws Exception
    {
        RepositoryContext c = open().createContext("c");
        c.createSubcontext("a");
        // The nested name fails at its middle part "nosuch". The read below then shows that no
        // hold on "a" was left behind by the failed call.
        assertThrows(NamingException.class, () -> c.destroySubcontext("a/nosuch/x"));
        // another thread can take the entry once the failed call is over
        Values a = CompletableFuture.supplyAsync(() -> {
            try {
                // Waits at most 2000 ms for an EXCLUSIVE hold on "a". The checked
                // RepositoryException is wrapped because a Supplier cannot throw it, and the outer
                // get(10, SECONDS) bounds the whole wait.
                return c.get("a", RepositoryContext.EXCLUSIVE, 2000);
            } catch (RepositoryException e) {
                throw new RuntimeException(e);
            }
        }).get(10, TimeUnit.SECONDS);
        assertNotNull(a);
    }

    @Test
    void bindingOrCreatingANameThatIsThereFailsAndKeepsTheOldValue() throws Exception
    {
        RepositoryContext c = open().createContext("c");
        Values old = new Values();
        old.put("v", "old");
        c.bind("k", old);
        Values fresh = new Values();
        fresh.put("v", "new");
        // Both the second bind and createSubcontext target the existing name "k" and must throw.
        // The read afterwards proves neither of them replaced the old Values.
        assertThrows(NamingException.class, () -> c.bind("k", fresh));
        assertThrows(NamingException.class, () -> c.createSubcontext("k"));
        assertEquals("old", c.get("k").getString("v"));
    }
}
