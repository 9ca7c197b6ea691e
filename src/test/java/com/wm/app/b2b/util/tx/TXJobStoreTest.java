package com.wm.app.b2b.util.tx;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.repo.FSRepositoryConfig;
import com.wm.app.repo.RepositoryBase;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TXJobStoreTest
{
    @TempDir static File home;

    /** A local repository, configured in config/repository2.cnf under watt.server.homeDir. */
    @BeforeAll
    static void localRepository() throws Exception
    {
        Values cfg = new Values();
        cfg.put("class", FSRepositoryConfig.class.getName());
        cfg.put("path", new File(home, "WmRepository").getPath());
        cfg.put("remote", "false");
        new File(home, "config").mkdirs();
        new XMLCoder().writeToFile(new File(home, "config/repository2.cnf"), cfg);
        System.setProperty("watt.server.homeDir", home.getPath());
        RepositoryBase._repository = null;
    }

    @AfterAll
    static void reset()
    {
        RepositoryBase._repository = null;
        System.clearProperty("watt.server.homeDir");
    }

    @Test
    void jobsAndTheirDataStayInTheRepositoryUntilRemoved() throws Exception
    {
        TXJobStore store = new TXJobStore("jobs/WMTX1");
        assertTrue(store.loadJobs().isEmpty());
        String tid = TXJobId.get();
        TXRmtJob job = new TXRmtJob(tid, null, 60000);
        job.start(store.getOwner());
        job.done(IDataFactory.create(new Object[][] { { "out", "v" } }));
        assertTrue(store.addJob(tid, job));
        assertFalse(store.addJob(tid, job));
        store.shutdown();

        TXJobStore again = new TXJobStore("jobs/WMTX1");
        Hashtable jobs = again.loadJobs();
        assertEquals(1, jobs.size());
        TXJob loaded = (TXJob) jobs.get(tid);
        assertTrue(loaded.isDone());
        IData data = again.getJobData(loaded);
        assertEquals("v", IDataUtil.getString(data.getCursor(), "out"));
        again.removeJob(tid);
        again.shutdown();
        assertTrue(new TXJobStore("jobs/WMTX1").loadJobs().isEmpty());
    }

    @Test
    void idsAreUniqueAndTheLogMainWritesItsFiles() throws Exception
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(buf, true));
        try {
            TXJobId.main(new String[0]);
        } finally {
            System.setOut(saved);
        }
        String[] lines = buf.toString().trim().split("\\R");
        assertEquals(22, lines.length);
        assertEquals(20, java.util.Arrays.stream(lines).skip(2).distinct().count());

        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            new File(TXJobLog.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                + File.pathSeparator + System.getProperty("java.class.path"),
            TXJobLog.class.getName(), "x").directory(home).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        assertTrue(Files.readString(new File(home, "main.log").toPath()).contains("Hello2 - main log"));
        assertTrue(Files.readString(new File(home, "reset.log").toPath()).contains("Hello1 - reset log"));
        assertTrue(Files.readString(new File(home, "os1.log").toPath()).contains("Hello1 - os1.log"));
    }
}
