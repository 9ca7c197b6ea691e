/*
 * Drives the shell Console through its main entry point with redirected standard input and output,
 * checking command dispatch, help text, history and shutdown. run swaps System.in and System.out,
 * restores them in a finally block, and returns the captured text. Scripts come either from a file
 * in the boot directory or from standard input. A separate test points the output writer at a
 * closed writer and expects writes to return without an exception.
 */
package com.wm.shell;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsoleTest {

    /** Runs Console.main with the given standard input and returns what it wrote. */
    static String run(String stdin, String... args) {
        InputStream oldIn = System.in;
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(stdin.getBytes()));
        System.setOut(new PrintStream(out, true));
        try {
            // The timeout turns a console that blocks waiting for input into a failure instead of
            // a hung build.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> Console.main(args));
        } finally {
            System.setIn(oldIn);
            System.setOut(oldOut);
        }
        return out.toString();
    }

    @Test
    void scriptRunsFromTheBootDirectoryUntilExit(@TempDir Path boot) throws Exception {
        Files.writeString(boot.resolve("script.txt"), "help\nfrobnicate\nhistory\nexit\nhelp exit\n");
        String out = run("", "-b", boot.toString(), "script.txt");
        assertTrue(out.contains("command-name may be one of:"), out);
        assertTrue(out.contains("exit\t\texit") && out.contains("history\t\thistory"), out);
        assertTrue(out.contains("Unrecognized command"), out);
        // history lists the earlier commands in order, and the unrecognized frobnicate is expected
        // not to appear between them.
        assertTrue(out.contains("help\nhistory\n"), out);
        // "help exit" comes after exit, so it never runs and its description is absent.
        assertFalse(out.contains("ends the console"), out);
    }

    @Test
    void promptEndsWithExitOrEndOfInput() {
        String out = run("help history\nh\n", "-b", ".");
        assertTrue(out.contains("lists the commands entered so far"), out);
        // With no exit command, reaching the end of standard input also shuts the console down.
        assertTrue(out.endsWith("Shutting down ... \n"), out);
        assertTrue(run("exit\nhelp\n", "-b", ".").indexOf("command-name") < 0);
    }

    @Test
    void failingOutputWriterIsReportedNotRecursed() throws Exception {
        Console c = new SampleConsole();
        BufferedWriter closed = new BufferedWriter(Writer.nullWriter());
        closed.close();
        // A closed BufferedWriter throws on every write, and the test passes only if both calls
        // return without throwing.
        c.pushOutputWriter(closed);
        c.writeln("x");
        c.writeNewLine();
    }
}
