/*
 * Exercises file utilities in com.wm.util: the printed output of EncodingNames, zip and unzip with
 * a manifest for both compressed and stored entries, the copy in com.wm.util.io, encoding
 * detection over whole files, and classpath building from a file list. Each test works in a JUnit
 * temporary directory. Standard output is swapped only around EncodingNames.main and always
 * restored.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesTest
{
    @Test
    void encodingNamesMapAndZipCarriesDigests(@TempDir Path dir) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try
        {
            System.setOut(new PrintStream(buf, true));
            EncodingNames.main(new String[] {"Shift_JIS"});
        }
        finally
        {
            System.setOut(out);
        }
        // EncodingNames prints the mapped name in the form result="…".
        assertEquals("result=\"SJIS\"", buf.toString().trim());

        File src = new File(dir.toFile(), "src");
        // A nested directory checks that zip keeps relative paths and that unzip recreates them.
        new File(src, "sub").mkdirs();
        Files.write(new File(src, "a.txt"), "hello".getBytes());
        Files.write(new File(src, "sub/b.txt"), "world".getBytes());
        // Both compressed and stored archives must carry the same manifest and unpack the same
        // way.
        for (boolean compress : new boolean[] {true, false})
        {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            Files.zip(src, null, compress, zip, null);
            ZipInputStream zi = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
            ZipEntry e = zi.getNextEntry();
            // The manifest must be the first entry, holding a Name section with SHA and MD5 digest
            // lines for a.txt.
            assertEquals("META-INF/MANIFEST.MF", e.getName());
            String manifest = new String(zi.readAllBytes());
            assertTrue(manifest.contains("Name: a.txt"), manifest);
            assertTrue(manifest.contains("SHA-Digest: qvTGHdzF6KLavt4PO0gs2a6pQ00="), manifest);
            assertTrue(manifest.contains("MD5-Digest: XUFAKrxLKna5cZ2REBfFkg=="), manifest);

            File dst = new File(dir.toFile(), "dst" + compress);
            dst.mkdirs();
            Files.unzip(new ByteArrayInputStream(zip.toByteArray()), dst);
            // The nested file must come back with its content under the recreated sub directory.
            assertEquals("world", new String(Files.readFully(new File(dst, "sub/b.txt"))));
        }

        // the io copy, with no wm.fileEncoding set
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The same round trip goes through the separate com.wm.util.io.Files class.
        com.wm.util.io.Files.zip(src, null, true, zip, null);
        com.wm.util.io.Files.unzip(new ByteArrayInputStream(zip.toByteArray()), new File(dir.toFile(), "io"));
        assertEquals("world", new String(Files.readFully(new File(dir.toFile(), "io/sub/b.txt"))));
    }

    @Test
    void encodingIsDetectedFromAllTheBytes(@TempDir Path dir) throws Exception
    {
        // In ISO-8859-1 the é is the single byte 0xE9, which on its own is not valid UTF-8.
        byte[] latin = "caf\u00e9".getBytes("ISO-8859-1");
        assertFalse(EncUtil.isUTF8(latin));
        File f = new File(dir.toFile(), "f.txt");
        Files.write(f, latin);
        assertFalse(EncUtil.testEncoding(f, "UTF-8"));

        byte[] big = new byte[9000];
        java.util.Arrays.fill(big, (byte) 'a');
        // A valid two-byte UTF-8 sequence inside otherwise plain ASCII still makes the file count
        // as UTF-8.
        big[4091] = (byte) 0xc3;
        big[4092] = (byte) 0xa9;
        Files.write(f, big);
        assertTrue(EncUtil.isUTF8(f));
        // The invalid byte is the last of 9000, beyond 8192, so it is only caught if detection
        // reads every byte and not just a prefix.
        big[8999] = (byte) 0xe9;
        Files.write(f, big);
        assertFalse(EncUtil.isUTF8(f));
    }

    @Test
    void classpathFromFilesHasNoEmptyEntries(@TempDir Path dir) throws Exception
    {
        File a = new File(dir.toFile(), "a.jar"), b = new File(dir.toFile(), "b.txt"), e = new File(dir.toFile(), "e");
        e.mkdir();
        // Of a directory, a .jar and a .txt, only the jar path is expected, with no separator left
        // over from the dropped entries.
        assertEquals(a.getPath(), ClasspathUtils.getClasspathFromFiles(new File[] {e, a, b}));
    }
}
