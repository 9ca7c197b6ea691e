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
        assertEquals("result=\"SJIS\"", buf.toString().trim());

        File src = new File(dir.toFile(), "src");
        new File(src, "sub").mkdirs();
        Files.write(new File(src, "a.txt"), "hello".getBytes());
        Files.write(new File(src, "sub/b.txt"), "world".getBytes());
        for (boolean compress : new boolean[] {true, false})
        {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            Files.zip(src, null, compress, zip, null);
            ZipInputStream zi = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
            ZipEntry e = zi.getNextEntry();
            assertEquals("META-INF/MANIFEST.MF", e.getName());
            String manifest = new String(zi.readAllBytes());
            assertTrue(manifest.contains("Name: a.txt"), manifest);
            assertTrue(manifest.contains("SHA-Digest: qvTGHdzF6KLavt4PO0gs2a6pQ00="), manifest);
            assertTrue(manifest.contains("MD5-Digest: XUFAKrxLKna5cZ2REBfFkg=="), manifest);

            File dst = new File(dir.toFile(), "dst" + compress);
            dst.mkdirs();
            Files.unzip(new ByteArrayInputStream(zip.toByteArray()), dst);
            assertEquals("world", new String(Files.readFully(new File(dst, "sub/b.txt"))));
        }

        // the io copy, with no wm.fileEncoding set
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        com.wm.util.io.Files.zip(src, null, true, zip, null);
        com.wm.util.io.Files.unzip(new ByteArrayInputStream(zip.toByteArray()), new File(dir.toFile(), "io"));
        assertEquals("world", new String(Files.readFully(new File(dir.toFile(), "io/sub/b.txt"))));
    }
}
