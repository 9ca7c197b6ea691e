/*
 * Writes to standard output a shell or batch script that runs com.wm.lang.xml.Document once for
 * each .xml, .XML, .html or .htm file in a directory. Options after the directory are copied onto
 * every command, and an encoding taken from the file name becomes an -e option. Each command's
 * output is redirected to the file's path with "Result" appended. Bad arguments end with an error
 * message and the usage text.
 */
package com.wm.lang.xml;

import java.io.File;

public class parserTest {
    static boolean writeDTD = false;
    static boolean writeContent = true;

    public static void main(String[] args) {

        try {
            parserTest.generateBatchFile(args);
        }
        catch (IllegalArgumentException x) {
            parserTest.usage(x.getMessage());
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lines are emitted in directory-listing order; the shebang line is printed first only when
     * os.name is exactly Linux or Unix.
     */
    static void generateBatchFile(String[] args) throws Exception {

        boolean oldReader = false;
        
        if ( args.length < 1 )
            throw new IllegalArgumentException("too few arguments");

        File batchDir = new File(args[0]);
        if ( batchDir.isFile() ) {
            throw new IllegalArgumentException(batchDir.getPath() + " is not a directory!");
        }

        // arg starts and ends with a space, so options -x -s give " -x -s " and commands read
        // "<path> -x -s > <path>Result"; with no options it is a single space.
        String arg = " ";

        for ( int i=1; i<args.length; ++i ) {
            // -oldReader is consumed here rather than forwarded, and it only affects files without
            // an encoding in their name.
            if(args[i].equalsIgnoreCase("-oldReader")) {
                oldReader = true;
            } else {
                arg  = arg + args[i] + " ";
            }
        }

        String osName = System.getProperty("os.name");
        if( osName.equals("Linux") || osName.equals("Unix") ) {
            System.out.println("#!/bin/sh");
        }

        String[] filenames = batchDir.list();

        // Subdirectories and files with other extensions are skipped; the extension test is
        // case-sensitive apart from .XML.
        for ( int i=0; i<filenames.length; ++i ) {

            File testFile = new File(batchDir.getPath(), filenames[i]);

            if ( ! testFile.exists() ) {
                throw new IllegalArgumentException(testFile.getPath() + " doesn't exist");
            }

            if ( !testFile.isFile() ||
                 (testFile.getPath().endsWith(".xml")==false && testFile.getPath().endsWith(".XML") ==false &&
                  testFile.getPath().endsWith(".html")==false && testFile.getPath().endsWith(".htm")==false)) {
                continue;
            }

            String fn = testFile.getName();

            String e = null;
            String encodeEsc = "_encode";
            String encodeEnd = ".";
            // A name like "doc_encodeSJIS.xml" yields e = "SJIS", passed as "-eSJIS"; the text runs
            // to the first '.' after "_encode".
            int start = fn.indexOf(encodeEsc);
            if ( start >= 0 ) {
                int end = fn.indexOf(encodeEnd, start);
                // When "_encode" comes right before the dot, as in "a_encode.xml", e is empty and
                // a bare "-e" option is written.
                if ( end > 0 ) {
                    e = fn.substring(start + encodeEsc.length(), end);
                }
            }

            // Encoded files get one blank line before their command; other files get a blank line
            // before and after.
            if ( e != null ) {
                System.out.println();
                System.out.println("java com.wm.lang.xml.Document " +
                               testFile.getAbsolutePath() + arg + "-e" + e + " > " + 
                               testFile.getAbsolutePath() + "Result");
            }
            else {
                System.out.println();
                if( oldReader ) {
                    System.out.println("java -Dwatt.core.xmlreader=sun com.wm.lang.xml.Document " +
                                    testFile.getAbsolutePath() + arg + "> " + testFile.getAbsolutePath() + "Result");
                }
                else {
                    System.out.println("java com.wm.lang.xml.Document " +
                                    testFile.getAbsolutePath() + arg + "> " + testFile.getAbsolutePath() + "Result");
                }
                System.out.println();
            }

        }
    }

    /**
     * A null message prints only the usage text; the option list describes what Document accepts,
     * plus -oldReader, which is handled here.
     */
    static void usage(String message) {
        if ( message!=null )
            System.out.println("Error: " + message);

        System.out.println("java ParserTest < file directory> [<options>] > <out put batch file>");
        System.out.println();
        System.out.println("<options>:");
        System.out.println("  -x  : force parsing as XML");
        System.out.println("  -h  : force parsing as HTML");
        System.out.println("  -s  : time source generation");
        System.out.println("  -d  : display generated source");
        System.out.println("  -o[<encoding>] < file> : output file");
        System.out.println("  -qf : display DTD without expanding it");
        System.out.println("  -qs : display DTD after expanding it");
        System.out.println("  -r  : test webtap reconstitution");
        System.out.println("  -n# : number of iterations");
        System.out.println("  -m  : parse from memory");
        System.out.println("  -e<encoding> : input document encoding");
        System.out.println("  -p<parser> : <parser> = SunSAX");
        System.out.println("  -!  : run temporary testing code");
        System.out.println("  -c  : display cannonical source");
        System.out.println("  -v  : verify expected properties");
        System.out.println("  -oldReader: use sun's xmlReader");
    }
}
