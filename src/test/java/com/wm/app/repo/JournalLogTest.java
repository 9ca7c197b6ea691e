package com.wm.app.repo;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.JournalLogger;
import com.wm.util.io.DailyFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JournalLogTest
{
    @TempDir File dir;

    @AfterEach
    void uninstall()
    {
        JournalLogger.init(null, null);
    }

    @Test
    void entriesReachTheDailyFileFilteredByLevelAndProduct() throws Exception
    {
        String pattern = new File(dir, "server.log").getPath();
        JournalLog.init(new String[] { "-log", pattern, "-debug", "2" });
        JournalLogger.init(JournalLog.newProducer(), JournalLog.getHandler());
        RepoLogHandler h = (RepoLogHandler) JournalLog.getHandler();
        File file = new File(DailyFileUtil.generateFilename(pattern));
        assertEquals(file.getPath(), h.getFilename());

        JournalLogger.logError(11, 67, "kept");
        JournalLogger.logDebug(12, 67, "too verbose");
        h.addFilterProductId("B2B", new int[] { 66 });
        JournalLogger.logError(13, 67, "other facility");
        JournalLogger.logError(14, 66, "listed facility");
        h.removeFilterProductId("B2B");
        h.addFilterProductId("OTHER");
        JournalLogger.logCritical(15, 66, "other product only");
        JournalLog.unInit();

        String log = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        assertTrue(log.contains("[B2B.0067.0011") && log.contains("kept"), log);
        assertTrue(log.contains("[B2B.0066.0014") && log.contains("listed facility"), log);
        assertFalse(log.contains("too verbose") || log.contains("other facility") || log.contains("other product"), log);
    }

    @Test
    void eachLevelKeepsItsTag() throws Exception
    {
        String pattern = new File(dir, "levels.log").getPath();
        JournalLog.init(new String[] { "-log", pattern, "-debug", "2" });
        JournalLogger.init(JournalLog.newProducer(), JournalLog.getHandler());
        JournalLogger.logCritical(1, 67, "c");
        JournalLogger.logError(2, 67, "e");
        JournalLogger.logWarning(3, 67, "w");
        JournalLog.unInit();
        String log = Files.readString(new File(DailyFileUtil.generateFilename(pattern)).toPath());
        assertTrue(log.contains("[B2B.0067.0001C]") && log.contains("[B2B.0067.0002E]")
            && log.contains("[B2B.0067.0003W]"), log);
    }

    @Test
    void rollsToANewFileAtMidnight() throws Exception
    {
        String pattern = new File(dir, "roll.log").getPath();
        JournalLog.init(new String[] { "-log", pattern, "-debug", "4" });
        JournalLogger.init(JournalLog.newProducer(), JournalLog.getHandler());
        RepoLogHandler h = (RepoLogHandler) JournalLog.getHandler();
        JournalLogger.logError(1, 67, "before");
        Thread.sleep(200);
        h._rollTime = System.currentTimeMillis() - 1;
        JournalLogger.logError(2, 67, "after");
        JournalLog.unInit();
        assertEquals(DailyFileUtil.getMidnightTime(), h._rollTime);
        String log = Files.readString(new File(h.getFilename()).toPath());
        assertTrue(log.contains("after") && !log.contains("before"), log);
    }

    @Test
    void standardOutputHandlerLeavesStandardOutputOpen() throws Exception
    {
        PrintStream saved = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(buf, true);
        System.setOut(out);
        try {
            JournalLog.init(new String[] { "-log", "-", "-debug", "4" });
            JournalLogger.init(JournalLog.newProducer(), JournalLog.getHandler());
            JournalLogger.logError(3, 67, "to stdout");
            JournalLog.unInit();
            out.println("still open");
            assertFalse(out.checkError());
        } finally {
            System.setOut(saved);
        }
        assertTrue(buf.toString().contains("to stdout"));
        assertTrue(buf.toString().contains("still open"));
    }
}
