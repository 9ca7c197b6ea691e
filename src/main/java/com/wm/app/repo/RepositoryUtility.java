/*
 * Runs an interactive console loop against the current Repository, reading one command per line
 * from standard input and dispatching it to one of four inner helpers that share the repository
 * handle _r. display prints contexts, entries and their values. export writes each context to an
 * FSValuesHash file as numbered key/value pairs plus a count, and import reads that same layout
 * back, creating one context per file key. delete removes an entry or a whole context. run must
 * set _r before any helper is used, and helper errors are printed without ending the loop.
 */
package com.wm.app.repo;

import com.wm.util.Values;
import com.wm.util.queue.FSValuesHash;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  RepositoryUtility processes commands
 */
public class RepositoryUtility
{

    /**
     * The helpers are inner classes, so besides the parent passed in they read the outer _r
     * directly.
     */
    private RepositoryBrowser _browser = new RepositoryBrowser(this);
    private RepositoryExport _exporter = new RepositoryExport(this);
    private RepositoryImport _importer = new RepositoryImport(this);
    private RepositoryDelete _deleter = new RepositoryDelete(this);

    /**
     * Set at the start of run, and every helper reads it, so no command works before run has
     * fetched the repository.
     */
    private Repository _r = null;

    public static void main(String[] args)
    {
        new RepositoryUtility().run(args);
    }


    public void run(String[] args)
    {
        try
        {

            // A failure here lands in the outer catch and ends run before the loop starts.
            _r = Repository.getCurrent();

            boolean done = false;
            // Line input comes from DataInputStream.readLine, which widens bytes to chars without
            // charset decoding.
            DataInputStream cmdin = new DataInputStream(System.in);

            Repository.getCurrent();
            log("Wm Repository Utility 1.0 ");
            while ( !done )
            {
                prompt(">Enter cmd:");
                // For example, the line "display ctxA entry1" becomes {display, ctxA, entry1}.
                String[] cmdargs = getCmd(cmdin);

                // ignore blank input lines
                if (cmdargs.length == 0)
                    continue;

                // Command names match without regard to case, and arguments beyond those read for
                // a command are ignored.
                if (cmdargs[0].equalsIgnoreCase("display"))
                {
                    String ctxkey = null;
                    String entkey = null;
                    if (cmdargs.length > 1)
                        ctxkey = cmdargs[1];
                    if (cmdargs.length > 2)
                        entkey = cmdargs[2];
                    // Missing arguments reach the helper as null, which it reads as show every
                    // context or show the whole context.
                    _browser.run(ctxkey, entkey);
                }
                else if (cmdargs[0].equalsIgnoreCase("export"))
                {
                    String fname = null;
                    if (cmdargs.length > 1)
                        fname = cmdargs[1];
                    // A null name keeps the exporter's current file name, which starts as
                    // RepositoryExport.dat and afterwards stays at the last name given.
                    _exporter.run(fname);
                }
                else if (cmdargs[0].equalsIgnoreCase("import"))
                {
                    String fname = null;
                    if (cmdargs.length > 1)
                        fname = cmdargs[1];
                    _importer.run(fname);
                }
                else if (cmdargs[0].equalsIgnoreCase("delete"))
                {
                    String ctxkey = null;
                    String entkey = null;
                    if (cmdargs.length > 1)
                        ctxkey = cmdargs[1];
                    if (cmdargs.length > 2)
                        entkey = cmdargs[2];
                    // delete with no arguments reaches the helper with null, and the helper only
                    // prints a message.
                    _deleter.run(ctxkey, entkey);
                }
                else if (cmdargs[0].equalsIgnoreCase("help"))
                {
                    log(">Repository Utility commands:");
                    log(">   display [context [entry]] - display contents of repository");
                    log(">   export [filename]         - export repository to a file, defaults to RepositoryExport.dat");
                    log(">   import [filename]         - creates new context using import file, defaults to RepositoryExport.dat");
                    log(">   delete context [entry]    - delete an entire context or just an entry");
                    log(">   end                       - terminate repository utility");
                    log(">   help                      - displays this message");
                }
                else if (cmdargs[0].equalsIgnoreCase("end"))
                {
                    // The loop exits normally only on end; an exception outside the helpers, such
                    // as an input error, also ends run.
                    done = true;
                }
                else
                {
                    log(">Invalid command!  Use help command for list of commands");
                }
            }
        }
        catch(Exception e)
        {
            // The message and stack trace are printed, and run then returns.
            log(e.getMessage());
            e.printStackTrace();
        }
    }


    public void log(String msg)
    {
        System.out.println(msg);
    }

    private void prompt(String msg)
    {
        System.out.print(msg);
    }

    private String[] getCmd(DataInputStream in)
      throws IOException
    {
        String[] args = null;
        Vector temp = new Vector();
        // Reads one whole line, and its tokens become the command and its arguments.
        String buf = in.readLine();

        // The default StringTokenizer splits on space, tab, newline, carriage return and form
        // feed, so runs of blanks yield no empty tokens and a blank line gives a zero-length
        // array.
        StringTokenizer toks = new StringTokenizer(buf);
        while (toks.hasMoreTokens())
        {
            temp.addElement(toks.nextToken());
        }

        args = new String[temp.size()];
        temp.copyInto(args);
        return args;
    }

    /**
     * Prints repository contents at three levels: every context, one context, or one entry.
     */
    class RepositoryBrowser
    {
        private RepositoryUtility _parent = null;

        public RepositoryBrowser(RepositoryUtility parent)
        {
            _parent = parent;
        }

        private void log(String msg)
        {
            _parent.log(msg);
        }

        public void run(String ctxkey, String entryKey)
        {
            log("  ***********************************************************");
            try
            {
                // With a context key only that context is shown; otherwise every context in the
                // repository is walked.
                if (ctxkey != null)
                {
                    Values entry = null;
                    // use the repository from the parent class.
                    RepositoryContext ctx = _r.getContext(ctxkey);

                    // entry stays null when no entry key is given, so the else branch below lists
                    // the whole context.
                    if (entryKey != null)
                    {
                        entry = ctx.get(entryKey);
                    }

                    log("  Context [" + ctxkey +"]");
                    if (entry != null)
                    {
                        log("     --------------------------------------------------------");
                        log("     Entry [" + entryKey + "]");

                        Enumeration enumV = entry.keys();
                        while ( enumV.hasMoreElements() )
                        {
                            String vkey = (String)enumV.nextElement();
                            Object obj = entry.get(vkey);
                            // Values and String arrays print one element per line with its index,
                            // and any other value prints through its toString.
                            if (obj instanceof Values[])
                            {
                                Values[] v = (Values[])obj;
                                log("          key=[" + vkey + "], value=[Values array:]");
                                for (int i=0; i<v.length; i++)
                                    log("                             " + i + "=[" + v[i] + "]");
                            }
                            else if (obj instanceof String[])
                            {
                                String[] s = (String[])obj;
                                log("          key=[" + vkey + "], value=[String array:]");
                                for (int i=0; i<s.length; i++)
                                    log("                             " + i + "=[" + s[i] + "]");

                            }
                            else
                            {
                                log("          key=[" + vkey + "], value=[" + obj + "]");
                            }
                        }
                    }
                    else
                    {
                        // Entries are numbered from 1 in enumeration order.
                        Enumeration enumRC = ctx.keys();
                        int rccnt = 0;
                        while ( enumRC.hasMoreElements() )
                        {
                            rccnt++;
                            String rcKey = (String)enumRC.nextElement();
                            log("     --------------------------------------------------------");
                            log("     " + rccnt + ") Entry [" + rcKey + "]");
                            Values v = ctx.get(rcKey);

                            Enumeration enumV = v.keys();
                            while ( enumV.hasMoreElements() )
                            {
                                String vkey = (String)enumV.nextElement();
                                Object obj = v.get(vkey);
                                if (obj instanceof Values[])
                                {
                                    Values[] vv = (Values[])obj;
                                    log("          key=[" + vkey + "], value=[Values array:]");
                                    for (int i=0; i<vv.length; i++)
                                        log("                             " + i + "=[" + vv[i] + "]");

                                }
                                else if (obj instanceof String[])
                                {
                                    String[] s = (String[])obj;
                                    log("          key=[" + vkey + "], value=[String array:]");
                                    for (int i=0; i<s.length; i++)
                                        log("                             " + i + "=[" + s[i] + "]");

                                }
                                else
                                {
                                    log("          key=[" + vkey + "], value=[" + obj + "]");
                                }
                            }

                        }
                    }
                }
                else
                {
                    // get a list of all the context keys in the repository
                    Enumeration enumCtx = _r.keys();
                    int ctxcnt = 0;
                    while ( enumCtx.hasMoreElements() )
                    {
                        ctxcnt++;
                        String key = (String)enumCtx.nextElement();
                        log("  " + ctxcnt + ") Context [" + key + "]");

                        // use the repository from the parent class.
                        RepositoryContext ctx = _r.getContext(key);

                        // get a list of the keys for the repository object of the
                        // named context.
                        Enumeration enumRC = ctx.keys();
                        int rccnt = 0;
                        while ( enumRC.hasMoreElements() )
                        {
                            rccnt++;
                            String rcKey = (String)enumRC.nextElement();
                            log("     --------------------------------------------------------");
                            log("     " + rccnt + ") Entry [" + rcKey + "]");

                            // Using the repository context get access to the Values object
                            // for the given key.
                            Values v = ctx.get(rcKey);

                            // dump the contents of the Values object
                            Enumeration enumV = v.keys();
                            while ( enumV.hasMoreElements() )
                            {
                                String vkey = (String)enumV.nextElement();
                                Object obj = v.get(vkey);
                                if (obj instanceof Values[])
                                {
                                    Values[] vv = (Values[])obj;
                                    log("          key=[" + vkey + "], value=[Values array:]");
                                    for (int i=0; i<vv.length; i++)
                                        log("                             " + i + "=[" + vv[i] + "]");

                                }
                                else if (obj instanceof String[])
                                {
                                    String[] s = (String[])obj;
                                    log("          key=[" + vkey + "], value=[String array:]");
                                    for (int i=0; i<s.length; i++)
                                        log("                             " + i + "=[" + s[i] + "]");
                                }
                                else
                                {
                                    log("          key=[" + vkey + "], value=[" + obj + "]");
                                }
                            }
                        }
                    }
                }
            }
            catch(Exception e)
            {
                // Any error is reported by its message only, and the console keeps running.
                log(e.getMessage());
            }

        }
    }

    /**
     * Writes every context to an FSValuesHash file, one file key per context, named after the
     * context.
     */
    class RepositoryExport
    {
        private String _exportFilename = "RepositoryExport.dat";
        private FSValuesHash _exportFile = null;
        private RepositoryUtility _parent = null;

        public RepositoryExport(RepositoryUtility parent)
        {
            _parent = parent;
        }

        private void log(String msg)
        {
            _parent.log(msg);
        }

        public void run(String fname)
        {
            try
            {
                log("  ***********************************************************");


                if (fname != null)
                {
                    _exportFilename = fname;
                }

                // Open the export file and set it so all writes are sync'd
                _exportFile = FSValuesHash.create(_exportFilename);
                _exportFile.setSyncWrites(true);


                // get a list of all the context keys in the repository
                Enumeration enumCtx = _r.keys();
                int ctxcnt = 0;
                while ( enumCtx.hasMoreElements() )
                {
                    ctxcnt++;
                    String key = (String)enumCtx.nextElement();
                    log("  -----------------------------------------------------------");
                    log("  Exporting context [" + key +"]");

                    // use the repository from the parent class.
                    RepositoryContext ctx = _r.getContext(key);

                    // get a list of the keys for the repository object of the
                    // named context.   Put contxt info into exportValues and file in
                    // value for the context key in the export file.
                    Enumeration enumRC = ctx.keys();
                    int rccnt = 0;
                    // Layout per context: key1 to keyN hold the entry keys, value1 to valueN their
                    // Values, and size holds N. For two entries a and b that gives key1=a, value1,
                    // key2=b, value2 and size=2, and RepositoryImport reads exactly this layout.
                    Values exportValues = new Values();
                    while ( enumRC.hasMoreElements() )
                    {
                        rccnt++;
                        String rcKey = (String)enumRC.nextElement();
                        log("     Exporting entry [" + rcKey +"]");
                        Values v = ctx.get(rcKey);

                        // store key and value objects into exportValues
                        exportValues.put("key" + rccnt, rcKey);
                        exportValues.put("value" + rccnt, v);
                    }

                    // put context information into file
                    exportValues.put("size", rccnt);
                    // Numbering starts at 1 because rccnt is incremented before use, and size
                    // records the last number used.
                    _exportFile.put(key, exportValues);
                }

                _exportFile.close();
            }
            catch(Exception e)
            {
                log(e.getMessage());
            }

        }
    }

    /**
     * Rebuilds contexts from a file in the layout that RepositoryExport writes.
     */
    class RepositoryImport
    {
        private String _importFilename = "RepositoryExport.dat";
        private FSValuesHash _importFile = null;
        private RepositoryUtility _parent;

        public RepositoryImport(RepositoryUtility parent)
        {
            _parent = parent;
        }

        private void log(String msg)
        {
            _parent.log(msg);
        }

        public void run(String fname)
        {
            try
            {
                log("  ***********************************************************");

                if (fname != null)
                {
                    // As with export, the given name replaces the default and is reused by later
                    // imports that give none.
                    _importFilename = fname;
                }

                // Open the import file
                _importFile = FSValuesHash.create(_importFilename);

                // get a list of all the context keys in the import file
                Enumeration enumCtx = _importFile.keys();
                int ctxcnt = 0;
                while ( enumCtx.hasMoreElements() )
                {
                    String key = (String)enumCtx.nextElement();
                    log("  -----------------------------------------------------------");
                    log("  Importing context [" + key +"]");

                    // use the repository from the parent class.
                    RepositoryContext ctx = _r.createContext(key);


                    // Each file key is passed to createContext, and the new context is then filled
                    // entry by entry.
                    Values importValues = _importFile.get(key);
                    // size bounds the loop, and indexes are shifted by one to match the export
                    // numbering; size 2, for example, reads key1, value1, key2 and value2.
                    int size = importValues.getInt("size");
                    for (int i=0; i<size; i++)
                    {
                        String rcKey = importValues.getString("key" + (i + 1));
                        log("     Importing entry [" + rcKey +"]");
                        Values v = importValues.getValues("value" + (i + 1));
                        // An error partway through stops the import, and contexts and entries
                        // already added stay in the repository.
                        ctx.add(rcKey, v);
                    }
                }

                _importFile.close();
            }
            catch(Exception e)
            {
                log(e.getMessage());
            }

        }
    }

    /**
     * Deletes one entry from a context, or the whole context when no entry key is given.
     */
    class RepositoryDelete
    {
        RepositoryUtility _parent = null;

        public RepositoryDelete(RepositoryUtility parent)
        {
            _parent = parent;
        }

        private void log(String msg)
        {
            _parent.log(msg);
        }

        public void run(String ctxkey, String entryKey)
        {
            log("  ***********************************************************");
            try
            {
                if (ctxkey != null)
                {
                    // With an entry key only that entry is removed; without one, deleteContext
                    // removes the entire context.
                    if (entryKey != null)
                    {
                        RepositoryContext ctx = _r.getContext(ctxkey);
                        ctx.remove(entryKey);
                        log("  Deleted entry [" + entryKey + "] from context [" + ctxkey + "]");
                    }
                    else
                    {
                        _r.deleteContext(ctxkey);
                        log("  Deleted context [" +ctxkey + "]");
                    }
                }
                else
                {
                    // Without a context key nothing is deleted.
                    log("  A repository context key must be specified!");
                }

            }
            catch(Exception e)
            {
                log(e.getMessage());
            }

        }
    }


}
