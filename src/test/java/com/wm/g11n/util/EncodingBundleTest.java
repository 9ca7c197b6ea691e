package com.wm.g11n.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.g11n.io.wmInputStreamReader;
import com.wm.g11n.io.wmOutputStreamWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncodingBundleTest {

    @Test
    void encodingsConvertAndFixedFieldsRead() throws Exception {
        // Both inputs are ASCII, so the platform default charset does not affect them.
        assertEquals("a\nb\n", new String(encodingUtils.dos2unix("a\r\nb\r\n".getBytes())));
        assertEquals("a\r\nb\r\n", new String(encodingUtils.unix2dos("a\nb\n".getBytes())));
        // a character that does not fit the field is left out, the rest is padded with spaces
        byte[] field = encodingUtils.getBytesFixedLen("\u65e5\u672c\u8a9e", "Shift_JIS", 5);
        // Shift_JIS writes each of these characters as two bytes. Two of them take 4 of the 5
        // bytes, the third would need 6, so one space ends the field.
        assertArrayEquals(new byte[] {(byte) 0x93, (byte) 0xfa, (byte) 0x96, 0x7b, 0x20}, field);
        String ascii = encodingUtils.native2ascii("n\u00e9\u65e5");
        // Escapes use four upper-case hex digits.
        assertEquals("n\\u00E9\\u65E5", ascii);
        assertEquals("n\u00e9\u65e5", encodingUtils.ascii2native(ascii));
        assertFalse(encodingUtils.isAsciiOnly("n\u00e9"));
        // a slash not followed by four hex digits is plain text
        assertEquals("/usr/local \u00e9", encodingUtils.ascii2native("/usr/local \\u00E9"));

        byte[] data = "\u65e5\u672c\u8a9eabc".getBytes("Shift_JIS");
        wmInputStreamReader in = new wmInputStreamReader(new ByteArrayInputStream(data), "Shift_JIS");
        // readField counts bytes, not characters: three two-byte characters make 6 bytes, then
        // "abc" takes 3.
        assertEquals("\u65e5\u672c\u8a9e", in.readField(6));
        assertEquals("abc", in.readField(3));
        // Once all 9 bytes are used, another field read throws EOFException instead of returning a
        // short string.
        assertThrows(EOFException.class, () -> in.readField(1));
    }

    @Test
    void fixedFieldsSurviveShortReadsAndStatefulCharsets() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // ISO-2022-JP is stateful, so a field has to switch back to ASCII within its own bytes.
        wmOutputStreamWriter out = new wmOutputStreamWriter(bos, "ISO-2022-JP");
        out.writeField("\u65e5\u672c", 10);
        out.writeField("ab", 2);
        byte[] data = bos.toByteArray();
        // The first field ends with the return-to-ASCII escape inside its 10 bytes, so the plain
        // bytes of "ab" follow it at once.
        assertArrayEquals(new byte[] {0x1b, 0x28, 0x42, 'a', 'b'}, Arrays.copyOfRange(data, 7, 12));
        // a stream that hands out one byte a read
        wmInputStreamReader in = new wmInputStreamReader(new FilterInputStream(new ByteArrayInputStream(data)) {
            public int read(byte[] b, int off, int len) throws IOException {
                // Handing out one byte per read forces readField to keep reading until the whole
                // field is in.
                return super.read(b, off, Math.min(len, 1));
            }
        }, "ISO-2022-JP");
        assertEquals("\u65e5\u672c", in.readField(10));
        assertEquals("ab", in.readField(2));
    }

    @Test
    void bundlesLoadAndAreCached() {
        ResourceBundle ja = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.CalendarDisplayNames", Locale.JAPANESE);
        assertEquals(Locale.JAPANESE, ja.getLocale());
        // A second lookup of the same name and locale returns the cached instance.
        assertSame(ja, wmResourceBundleLoader.getBundle("com.wm.g11n.resources.CalendarDisplayNames", Locale.JAPANESE));
        assertEquals("Gregorian [ICU]", CalendarFactory.getDisplayName("Gregorian", Locale.ENGLISH));
        assertThrows(MissingResourceException.class, () -> wmResourceBundleLoader.getBundle("com.wm.g11n.NoSuchBundle"));
    }

    @Test
    void propertiesBundleInAJarOfTheResourceFolderLoads(@TempDir Path dir) throws Exception {
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(dir.resolve("msgs.jar").toFile()))) {
            jar.putNextEntry(new ZipEntry("jartest/Msgs.properties"));
            // Properties files are read as ISO-8859-1.
            jar.write("greeting=hello\nbye=goodbye\n".getBytes("ISO-8859-1"));
            jar.putNextEntry(new ZipEntry("jartest/Msgs_fr.properties"));
            jar.write("greeting=bonjour\n".getBytes("ISO-8859-1"));
        }
        wmResourceBundleLoader.addResourceDirectory(dir.toString(), 0);
        ResourceBundle fr = wmResourceBundleLoader.getBundle("jartest.Msgs", Locale.FRANCE);
        assertEquals("bonjour", fr.getString("greeting"));
        // "bye" is missing from the French file, so it falls back to the base bundle in the same
        // jar.
        assertEquals("goodbye", fr.getString("bye"));
        // There is no German file, so Germany gets the base bundle.
        assertEquals("hello", wmResourceBundleLoader.getBundle("jartest.Msgs", Locale.GERMANY).getString("greeting"));
    }
}
