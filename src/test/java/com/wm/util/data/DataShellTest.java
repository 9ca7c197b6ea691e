/*
 * Runs DataShell sessions from redirected standard input and checks their output, and tests cursor
 * moves on MData and MemSchemaData directly. The first session builds a nested tree, exports it to
 * a file, clears the root and imports the file back. The root listing must therefore appear both
 * before the clear and after the import. The second session imports two directories that share a
 * file name and exports them to one directory. Standard input and output are restored in finally
 * blocks.
 */
package com.wm.util.data;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IDataCursor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataShellTest
{
    @Test
    void sessionBuildsExportsAndImportsATree(@TempDir Path dir) throws Exception
    {
        String file = new File(dir.toFile(), "tree.txt").getPath();
        String script = String.join("\n",
            "ia a 1", "ia b 2", "ida kid", "dn", "ia x 10", "ib w 9", "sk y", "sv 20", "idb inner", "up", "pwd",
            "ls", "cd /nope", "frobnicate", "fexport / " + file, "cd /", "dall", "ls",
            "fimport " + file + " /", "ls", "cd /kid/", "ls", "cd /kid/x", "pwd", "pv", "q", "ia never 1", "");
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try
        {
            System.setIn(new ByteArrayInputStream(script.getBytes()));
            System.setOut(new PrintStream(buf, true));
            DataShell.main(new String[] {"-s"});
        }
        finally
        {
            System.setIn(in);
            System.setOut(out);
        }
        // Dropping CR lets the checks match whatever line separator the platform prints.
        String s = buf.toString().replace("\r", "");
        assertTrue(s.contains("path | /kid\n"), s);
        assertTrue(s.contains("| false\n"), s);
        assertTrue(s.contains("Unknown command: 'frobnicate'"), s);
        String tree = "#1 | a\n" + "             #2 | b\n" + "             #3 | kid\n";
        int first = s.indexOf(tree);
        // The root listing a, b, kid must appear at least twice, which shows the file import
        // brought back the tree.
        assertTrue(first > 0 && s.indexOf(tree, first + 1) > first, s);
        assertTrue(s.contains("#1 | inner\n             #2 | y\n             #3 | x\n"), s);
        assertTrue(s.contains("path | /kid/x\n"), s);
        assertTrue(s.contains("value | 10\n"), s);
        assertFalse(s.contains("ia never"), s);
    }

    @Test
    void directoryExportKeepsEveryByteValueOfARepeatedKey(@TempDir Path dir) throws Exception
    {
        Path a = Files.createDirectories(dir.resolve("a")), b = Files.createDirectories(dir.resolve("b"));
        Files.write(a.resolve("k"), new byte[] {1});
        Files.write(b.resolve("k"), new byte[] {2});
        Path out = Files.createDirectories(dir.resolve("out"));
        InputStream in = System.in;
        try
        {
            // Both directories hold a file named k with different bytes, so importing both gives
            // the root a repeated key k.
            System.setIn(new ByteArrayInputStream(("dimport " + a + "\ndimport " + b + "\ndexport / " + out + "\nq\n").getBytes()));
            DataShell.main(new String[0]);
        }
        finally
        {
            System.setIn(in);
        }
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(out.resolve("k")));
        // The second k is written as "k#1", so neither value is overwritten.
        assertArrayEquals(new byte[] {2}, Files.readAllBytes(out.resolve("k#1")));
    }

    @Test
    void middleInsertIntoIndexedDataKeepsKeyOrder()
    {
        IDataCursor c = new MData().getCursor();
        // 10001 entries make a large store, and the key "k" sits at position 1.
        for (int i = 0; i <= 10000; i++)
            c.insertAfter(i == 1 ? "k" : "x", "" + i);
        c.first();
        c.next("k");
        c.next();
        // The new "k" goes in at position 3, after the first "k", so first("k") must still find
        // "1" and not "new".
        c.insertAfter("k", "new");
        assertTrue(c.first("k"));
        assertEquals("1", c.getValue());
    }

    @Test
    void keyedMovesOfSchemaDataPassTheCurrentRow()
    {
        // The rows hold "a" at positions 0 and 2, with "b" between them.
        IDataCursor c = new MemSchemaData(new Object[][] {{"a", "1"}, {"b", "2"}, {"a", "3"}}) {}.getCursor();
        assertTrue(c.next("a"));
        // From the first "a", the next keyed move must pass over the current row and land on "3".
        assertTrue(c.next("a"));
        assertEquals("3", c.getValue());
        assertFalse(c.next("a"));
        // Going backwards likewise skips the current row and finds "1", and with no earlier "a"
        // the move returns false.
        assertTrue(c.previous("a"));
        assertEquals("1", c.getValue());
        assertFalse(c.previous("a"));
    }
}
