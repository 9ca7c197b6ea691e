package com.wm.lang.xml;

import com.wm.util.EncUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * This class contains a command line utility that parses all XML documents in a
 * directory and recreates the source from the parsed tree.  Then, it invokes
 * the diff command to compare the recreated source with either the original
 * source, or another set of files.
 *
 * It should be run as follows, with the indicated arguments:
 * <pre>
 *     java com.wm.lang.xml.CompareDirs <source-dir> <recreate-dir> [<compare-with-dir>] [options]
 * </pre>
 *
 * <source-dir> is the directory containing the original source files.
 * <recreate-dir> is a directory into which to write the recreated source.
 * <compare-with-dir> is a directory whose files are compared with the recreated
 *   output to search for differences.  If it is not given, the recreated
 *   output is compared with the original source.
 *
 * All arguments but the first two are optional.
 *
 */
public class CompareDirs
{
  static boolean writeDTD = false;
  static boolean writeContent = true;
  
  public static void main(String [] args)
  {
    // The static canonical flag is set for the whole process, so every node writes canonical
    // markup in this run.
    Document.canonicalize = true;

    try
    {
      doCompare(args);
    }
    catch (IllegalArgumentException x)
    {
      usage(x.getMessage());
    }
    catch (Exception x)
    {
      x.printStackTrace();
    }
  }

  static void doCompare(String [] args) throws Exception
  {
    if (args.length < 2)
      throw new IllegalArgumentException("too few arguments");

    File inputDir = new File(args[0]);
    if (inputDir.isFile())
      throw new IllegalArgumentException(inputDir.getPath() + " is not a directory");

    File outputDir = new File(args[1]);
    if (outputDir.isFile())
      throw new IllegalArgumentException(outputDir.getPath() + " is not a directory");

    File canonicalDir = null;
    for (int i = 2; i < args.length; i++)
    {
      // Options are matched by prefix; any argument after the first two that is not an option is
      // taken as the comparison directory, and the last such argument wins.
      if (args[i].startsWith("-d"))
        writeDTD = true;
      else if (args[i].startsWith("-c-"))
        writeContent = false;
      else
      {
        canonicalDir = new File(args[i]);
        if (canonicalDir.isFile())
          throw new IllegalArgumentException(canonicalDir.getPath() + " is not a directory");
      }
    }

    // list() returns null when args[0] does not exist or cannot be read, and that null makes the
    // loop throw.
    String[] filenames = inputDir.list();

    for (int i = 0; i < filenames.length; i++)
    {
      File inputFile = new File(inputDir.getPath(), filenames[i]);
      if (!inputFile.exists())
        throw new IllegalArgumentException(inputFile.getPath() + " doesn't exist");
      
      // Only regular files with an .xml extension in any case are processed; subdirectories are
      // skipped.
      if (inputFile.isFile() &&
          inputFile.getPath().toUpperCase().endsWith(".XML"))
      {
        File outputFile = new File(outputDir, inputFile.getName());
        parseFile(inputFile, outputFile);

        File canonicalFile;
        if (canonicalDir != null)
        {
          canonicalFile = new File(canonicalDir, inputFile.getName());
          if (!canonicalFile.exists())
            throw new IllegalArgumentException(canonicalFile.getPath() + " doesn't exist");
        }
        else
          canonicalFile = inputFile;

        compareFiles(outputFile, canonicalFile);
      }
    }
  }

  static void parseFile(File inputFile, File outputFile) throws Exception
  {
    FileInputStream      inStream   = new FileInputStream(inputFile);
    
    // Assumes the constructor returns a parsed document; the input stream is not closed here.
    Document doc = new Document(inStream, inputFile.getName(), null, true, true);

    if (doc != null)
    {
      FileOutputStream      outputStream = new FileOutputStream(outputFile);
      // The regenerated output is always written as UTF-8, whatever encoding the input used.
      OutputStreamWriter    outputWriter = new OutputStreamWriter(outputStream, "UTF8");

      StringBuffer sb= new StringBuffer();

      if (writeDTD)
      {
        DTD dtd = doc.getDTD();
        if (dtd == null)
          sb.append ("No DTD found.\n");
        else
          dtd.append(sb, true);
      }

      if (writeContent)
        doc.appendGeneratedMarkup(sb);

      String s = sb.toString();
      // DTD text is written before content, so with -d the output no longer lines up with DTD-free
      // canonical files.
      if (s != null)
        outputWriter.write(s, 0, s.length());
        
      outputWriter.close();
    }
  }

  static void compareFiles(File testFile, File canonicalFile) throws Exception
  {
    // pass the paths as separate arguments so names containing spaces stay intact
    String[] exec = { "diff", testFile.getPath(), canonicalFile.getPath() };
    Runtime runtime = Runtime.getRuntime();
    // Requires a diff executable on the PATH; any error output from diff is not read.
    Process process = runtime.exec(exec);

    // use a BufferedReader so we can read one line at a time
    InputStream inputStream = process.getInputStream();
    // $$$ the encoding should be the one in effect when the test files were
    //     created; for now the configured file encoding is used.
    InputStreamReader inputReader = new InputStreamReader(inputStream, EncUtil.getFileEncoding());

    BufferedReader reader = new BufferedReader(inputReader);

    System.out.println();
    System.out.println("---------------------------------------------------------------");
    System.out.println(testFile.getName());
    System.out.println();
    
    // now read the lines from the input stream
    String s;
    // Reads all of diff's output before waitFor, so the child process cannot block on a full
    // output pipe.
    while ((s = reader.readLine()) != null)
      System.out.println(s);

    process.waitFor();
  }

  static void usage(String message)
  {
    if (message != null)
      System.out.println("Error: " + message);
    System.out.println("java com.wm.xml.lang.CompareDirs <indir> <outdir> [<canonicaldir>] [options]");
    System.out.println();
    System.out.println("  <indir> Directory of documents to parse (may contain DTDs that affect parse)");
    System.out.println("  <outdir> Directory into which to write source generated from our parse trees");
    System.out.println("  <canonicaldir> Directory of files with which to compare generated files.\n" +
                       "     These files won't contain DTDs.  If <canonical-dir> is not provided,\n" +
                       "     output files will be compared with input files.");
    System.out.println("  -d  : Write the fully expanded DTD");
    System.out.println("  -c- : Don't write document content");
  }

}
