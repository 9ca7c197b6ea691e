package com.wm.app.repo;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Values;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalRepositoryTest
{
    @TempDir File dir;

    @Test
    void deletedContextIsGone() throws Exception
    {
        Values cfg = new Values();
        cfg.put("path", new File(dir, "WmRepository").getPath());
        cfg.put("class", FSRepositoryConfig.class.getName());
        cfg.put("remote", "false");
        RepositoryBase repo = RepositoryConfig.create(cfg).init();
        RepositoryContext c = repo.createContext("c");
        Values v = new Values();
        v.put("a", "1");
        c.put("k", v);
        assertEquals("1", repo.getContext("c").get("k").getString("a"));
        repo.deleteContext(repo.getContext("c"));
        assertFalse(repo.contextExists("c"));
        assertThrows(RepositoryException.class, () -> repo.getContext("c").get("k"));
    }
}
