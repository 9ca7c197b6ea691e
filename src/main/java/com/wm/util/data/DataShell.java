/*
 * Runs an interactive, line-based command interpreter over an IData tree. run registers the
 * built-in commands in a word-to-handler table and opens a DataTreeCursor on the data. cmd then
 * reads one line at a time, splits it on whitespace, looks up the first word and hands the
 * remaining words to that handler. Every handler works on the one shared cursor, and the number it
 * returns decides whether the loop prints true, false, nothing or stops. The import and export
 * helpers walk the tree recursively, mapping nested IData to directories and leaf values to files.
 */
package com.wm.util.data;

import com.wm.data.DataTreeCursor;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.BasisRuntimeException;
import com.wm.util.codec.TextDataCodec;
import com.wm.util.io.Files;
import com.wm.util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class DataShell implements Runnable {

    /**
     * The tree that run opens the cursor on.
     */
    private IData data;
    /**
     * Set by -s or --shell; when true the prompt is suppressed and each input line is echoed under
     * a SHELL-CMD header instead.
     */
    private boolean shell;
    /**
     * When false, run closes the input and output streams after the command loop ends; the
     * argument constructor sets it true and the stream constructor sets it false.
     */
    private boolean server;
    private InputStream in = System.in;
    private PrintStream out = System.out;
    /**
     * Line ending that println appends; the stream constructor overrides it with "\r\n".
     */
    private String nl = System.getProperty("line.separator");
    /**
     * Command word to handler; aliases registered through the three-argument _addCommand map two
     * words to the same handler object.
     */
    private Hashtable cmds = new Hashtable();
    /**
     * Word to description, filled only by addCommand and printed in the custom section of help.
     */
    private Hashtable newcmds = new Hashtable();
    /**
     * Shared by every handler and by cmd; null until run creates it.
     */
    private DataTreeCursor cursor;

    /**
     * Runs on the calling thread rather than a new one; because the argument constructor sets
     * server, System.in and System.out stay open after quit.
     */
    public static void main(String[] args) throws Exception {
        new DataShell(args, new MData()).run();
    }

    /**
     * run registers the built-ins after any command added earlier, so a custom command that reuses
     * a built-in word such as "ls" is replaced and only its help text remains.
     */
    public void addCommand(String key, String desc, IDataShellCommand cmd) {
        newcmds.put(key, desc);
        _addCommand(key, cmd);
    }

    public void setServer(boolean server) {
        this.server = server;
    }

    private void _addCommand(String key, IDataShellCommand cmd) {
        cmds.put(key, cmd);
    }

    private void _addCommand(String k1, String k2, IDataShellCommand cmd) {
        cmds.put(k1, cmd);
        cmds.put(k2, cmd);
    }

    public DataTreeCursor getCursor() {
        return this.cursor;
    }

    /**
     * Registration happens on each call, so a second run replaces the built-ins again;
     * synchronized stops two runs of one instance from executing at the same time.
     */
    public synchronized void run() {
       
        _addCommand("pe", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                // Prints a stack trace only when the cursor reports an error, so an empty error
                // state prints nothing.
                if ( cursor.hasMoreErrors() ) {
                    cursor.getLastError().printStackTrace();
                }
                return 3;
            }
        });

        _addCommand("vm", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                // Both figures are in bytes and are divided by 1024, so a total of 67108864 prints
                // as mem=65536k.
                long mem = Runtime.getRuntime().totalMemory();
                long fre = Runtime.getRuntime().freeMemory();

                DataShell.this.println("System", System.getProperty("os.name") + " " + System.getProperty("os.arch") + " " + System.getProperty("os.version"));
                DataShell.this.println("JVM", System.getProperty("java.version") + " " + System.getProperty("java.vendor") + " " + "mem=" + mem / 1024 + "k " + "free=" + fre / 1024 + "k");

                return 3;
            }
        });

        _addCommand("pk", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                DataShell.this.println("key", cursor.getKey());
                return 3;
            }
        });

        _addCommand("pv", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                DataShell.this.println("value", cursor.getValue());
                return 3;
            }
        });

        _addCommand("pwd", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                DataShell.this.println("path", cursor.getPath());
                return 3;
            }
        });

        _addCommand("sk", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                cursor.setKey(args[0]);
                return 3;
            }
        });

        _addCommand("sv", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                // Takes a single token only: cmd splits on whitespace, so "sv a b" sets the value
                // "a" and ignores "b".
                cursor.setValue(args[0]);
                return 3;
            }
        });

        _addCommand("n", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                // The navigation commands turn the cursor's boolean into 1 or 2 so that cmd prints
                // true or false.
                return (cursor.next() ? 1 : 2);
            }
        });

        _addCommand("p", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                return (cursor.previous() ? 1 : 2);
            }
        });

        _addCommand("f", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                return (cursor.first() ? 1 : 2);
            }
        });

        _addCommand("l", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                return (cursor.last() ? 1 : 2);
            }
        });

        _addCommand("ls", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                DataShell.this.list(cursor, false);
                return 3;
            }
        });

        _addCommand("lsv", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                DataShell.this.list(cursor, true);
                return 3;
            }
        });

        // Registered under both d and delete.
        _addCommand("d", "delete", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                return (cursor.delete() ? 1 : 2);
            }
        });

        _addCommand("cc", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                // Returns the cursor to its home position and takes no argument.
                cursor.home();
                return 3;
            }
        });

        _addCommand("cd", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                return (cursor.navigate(args[0]) ? 1 : 2);
            }
        });

        // copy a file into the cursor as a byte[]
        _addCommand("cpi", new IDataShellCommand() {

            public int command(DataShell s, String[] args) throws Exception {
                // A missing source file prints false before anything is inserted; with an existing
                // file and only one argument, args[1] throws ArrayIndexOutOfBoundsException and
                // cmd reports missing arguments.
                File f = new File(args[0]);
                if ( !f.exists() ) {
                    return 2;
                }
                cursor.insertAfter(args[1], Files.readFully(f));
                return 1;
            }
        });

        _addCommand("dall", new IDataShellCommand() {

            public int command(DataShell s, String[] args)  {
                // Works on a clone so the shell cursor keeps its own position; destroy releases
                // the clone afterwards.
                IDataCursor cc = cursor.getCursorClone();
                // Deletes from the first item onwards until delete reports false, relying on each
                // delete leaving the clone on a remaining item.
                cc.first();
                while (cc.delete());
                cc.destroy();
                return 3;
            }
        });

        _addCommand("ia", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                // Key and value are single tokens each, so a value cannot contain spaces.
                cursor.insertAfter(args[0], args[1]);
                return 3;
            }
        });

        _addCommand("ib", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                cursor.insertBefore(args[0], args[1]);
                return 3;
            }
        });

        _addCommand("ida", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                // Prints true when a child IData was created under key args[0], and false when the
                // cursor returned null.
                return (cursor.insertDataAfter(args[0]) != null ? 1 : 2);
            }
        });

        _addCommand("idb", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                return (cursor.insertDataBefore(args[0]) != null ? 1 : 2);
            }
        });

        _addCommand("dexport", new IDataShellCommand() {

            public int command(DataShell s, String[] args) throws Exception {
                // The target directory defaults to the working directory and must already exist;
                // the source path is navigated only after both directory checks pass, because ||
                // stops at the first true test.
                File f = (args.length > 1 ? new File(args[1]) : new File("."));
                if (!f.exists() || !f.isDirectory() || !cursor.navigate(args[0])) {
                    return 2;
                }
                DataShell.this._export(f, cursor);
                return 1;
            }
        });

        _addCommand("dimport", new IDataShellCommand() {

            public int command(DataShell s, String[] args)  throws Exception{
                File f = new File(args[0]);
                // Navigation is optional and runs first, so a failed navigate prints false before
                // the directory is checked; with a valid target the directory tree is inserted at
                // the cursor.
                boolean nav = (args.length > 1 ? cursor.navigate(args[1]) : true);
                if (!nav || !f.exists() || !f.isDirectory()) {
                    return 2;
                }
                DataShell.this._import(f, cursor);
                return 1;
            }
        });

        _addCommand("fexport", new IDataShellCommand() {

            public int command(DataShell s, String[] args) throws Exception {
                if (!cursor.navigate(args[0])) {
                    return 2;
                }
                // Encodes the subtree at the cursor as text and writes it with the platform
                // default charset through getBytes.
                Files.write(new File(args[1]), TextDataCodec.encode(cursor).getBytes());
                return 1;
            }
        });

        _addCommand("fimport", new IDataShellCommand() {

            public int command(DataShell s, String[] args) throws Exception {
                // With one argument the file is decoded at the current position; otherwise the
                // file is read only after a successful navigate, and a failed one prints false.
                if (args.length == 1 || cursor.navigate(args[1])) {
                    TextDataCodec.decode(cursor, new String(Files.readFully(new File(args[0]))));
                    return 1;
                }
                return 2;
            }
        });

        _addCommand("tk", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                // Exact, case-sensitive match of the current key against the first argument.
                return (cursor.getKey().equals(args[0]) ? 1 : 2);
            }
        });

        _addCommand("tv", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                // Uses the stored value's own equals, so a byte[] value never equals the typed
                // string.
                return (cursor.getValue().equals(args[0]) ? 1 : 2);
            }
        });

        _addCommand("dn", new IDataShellCommand() {

            public int command(DataShell s, String[] args)  {
                return cursor.down() ? 1 : 2;
            }
        });

        _addCommand("up", new IDataShellCommand() {

            public int command(DataShell s, String[] args)  {
                return cursor.up() ? 1 : 2;
            }
        });

        _addCommand("bli", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                int count = Integer.parseInt(args[0]);
                // Every value is the same y-byte string of cycling digits, for example y=12 gives
                // "012345678901", under keys "0" up to x-1.
                byte[] foo = new byte[Integer.parseInt(args[1])];
                for (int i = 0; i < foo.length; i++) {
                    foo[i] = (byte) ('0' + (i % 10));
                }
                for (int i = 0; i < count; i++) {
                    cursor.insertAfter(Integer.toString(i), new String(foo));
                }
                return 3;
            }
        });

        _addCommand("bi", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                int count = Integer.parseInt(args[0]);
                for (int i = 0; i < count; i++) {
                    // Inserts count items keyed "0" upward, each holding the current time in
                    // milliseconds as text; a count of 0 or less inserts nothing.
                    cursor.insertAfter(Integer.toString(i), Long.toString(System.currentTimeMillis()));
                }
                return 3;
            }
        });

        _addCommand("?", "help", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                _printHelp();
                return 3;
            }
        });

        _addCommand("x", "exit", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                // Ends the whole JVM with status 1, so the return is never reached.
                System.exit(1);
                return 4;
            }
        });

        _addCommand("q", "quit", new IDataShellCommand() {

            public int command(DataShell s, String[] args) {
                // Returning 4 makes cmd leave its loop; run then closes the streams when not in
                // server mode and destroys the cursor.
                return 4;
            }
        });

        try {
            println("DataShell", new Date());
            // The cursor must exist before cmd starts, because every handler and the key lookup
            // after each command read it.
            cursor = DataTreeCursor.create(data);
            cmd();
            if (!server) {
                // Closing only outside server mode keeps System.in and System.out usable for the
                // process started by main.
                in.close();
                out.close();
            }
            cursor.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the command loop on its own thread before returning, so the caller does not call run;
     * uses CRLF line endings on every platform.
     */
    public DataShell(InputStream in, OutputStream out, IData data) throws IOException {
        this.data = data;
        this.server = false;
        this.in = in;
        this.out = new PrintStream(out);
        nl = "\r\n";
        new Thread(this).start();
    }

    public DataShell(String[] args, IData data) throws Exception {
        this.data = data;
        // Each argument advances the index by one plus the count processArg returns, so a subclass
        // can return n to consume the next n arguments as values.
        for (int i = 0; i < args.length; i += (1 + processArg(args, args[i], i, (args.length - i - 1)))) {
        }
        this.server = true;
    }

    private void usage() {
        System.out.println("DataShell [-s]");
    }

    private String hdr(String hdr) {
        // Passes the header to Strings.lpad with a space pad character and width 15 before the " |
        // " separator is added.
        return Strings.lpad(hdr, ' ', 15);
    }

    private void print(String msg) {
        print("", msg);
    }

    private void println(String msg) {
        println("", msg);
    }

    public void print(String hdr, Object msg) {
        out.print(hdr(hdr) + " | " + msg);
    }

    public void println(String hdr, Object msg) {
        // nl is appended to the message, not the header, so a null message prints as "null"
        // followed by a line ending.
        print(hdr, msg + nl);
    }

    protected int processArg(String[] args, String arg, int index, int left) throws Exception {
        // Returns 0 in every case, so no argument consumes the ones after it, and unknown
        // arguments are ignored.
        if (arg.equals("-s") || arg.equals("--shell")) {
            this.shell = true;
            return 0;
        }
        return 0;
    }

    private void cmd() {
        // Local alias of the cursor field that is checked after each command.
        DataTreeCursor c = cursor;
        BufferedReader in = new BufferedReader(new InputStreamReader(this.in));
        String key = null;
        String cmd = null;
        boolean done = false;
        int line = 0;
        while (!done) {
            try {
                if (!shell) {
                    // The prompt shows the current key in angle brackets; before any command has
                    // run it reads "<null>".
                    print("<" + key + ">", "");
                }
                String raw = in.readLine();
                line++;
                if (shell) {
                    println("SHELL-CMD", "***** " + raw + " *****");
                }
                // End of input ends the loop in the same way as quit.
                if (raw == null) {
                    break;
                } else {
                    if (raw.length() == 0) {
                        continue;
                    }
                    StringTokenizer st = new StringTokenizer(raw);
                    cmd = st.nextToken();
                    Vector v = new Vector();
                    while (st.hasMoreTokens()) {
                        v.addElement(st.nextElement());
                    }
                    // The argument array stays null when the line has only a command word, so a
                    // handler that reads args[0] throws NullPointerException, which is reported as
                    // missing arguments.
                    String[] opt = null;
                    if (v.size() > 0) {
                        opt = new String[v.size()];
                        v.copyInto(opt);
                    }
                    IDataShellCommand CMD = (IDataShellCommand) cmds.get(cmd);
                    if (CMD != null) {
                        // command results: 1 = true, 2 = false, 3 = no output, 4 = quit
                        switch (CMD.command(this, opt)) {
                            case 1: {
                                println("", "true");
                                break;
                            }
                            case 2: {
                                println("", "false");
                                break;
                            }
                            case 3: {
                                // NOP
                                break;
                            }
                            case 4: {
                                done = true;
                                continue;
                            }
                            default:
                               throw new com.wm.util.BasisRuntimeException("BAC.0001.0032");
                        }
                        // A cursor error left by the command is thrown here, so it reaches the
                        // RuntimeException or the Exception catch below depending on its type.
                        if (c.hasMoreErrors()) {
                            throw c.getLastError();
                        }
                        // The prompt key is refreshed after every command; if reading it raised an
                        // error, the prompt shows null and the error is fetched with getLastError
                        // instead of being thrown.
                        key = c.getKey();
                        if (c.hasMoreErrors()) {
                            key = null;
                            c.getLastError();
                        }
                    } else {
                        println("Unknown command: '" + cmd + "'");
                    }
                }
            } catch (NullPointerException npe) {
                // These two catches must stay ahead of the RuntimeException catch: they keep the
                // session running after a command gets too few words, while any other runtime
                // exception ends the loop.
                println("not enough arguments to '" + cmd + "' command.");
                npe.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException ai) {
                println("not enough arguments to '" + cmd + "' command.");
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                // Any other RuntimeException ends the session, while checked exceptions, such as
                // IOException from the file commands, only print their trace and the loop
                // continues.
                break;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Prints fixed help text, then the custom commands from newcmds in Hashtable enumeration
     * order, each key passed through Strings.rpad to width 24 before its description.
     */
    private void _printHelp() {
        println("command line help:");
        println(" ?, h                  = this help message");
        println(" q                     = quit");
        println(" x                     = exit Java VM");
        println("-( cursor )-------------------------------------------------");
        println(" cc                    = clear cursor to home (unpositioned)");
        println(" cd <path>             = navigate with abs or rel path");
        println(" cpi <src> [dst]       = copy from local filesystem");
        println(" cpo <src> <dst>       = copy to local filesystem");
        println(" d                     = delete current");
        println(" f                     = first item in IData");
        println(" ib <key> <val>        = insert before");
        println(" ia <key> <val>        = insert after");
        println(" idb <key>             = insert data before <key>");
        println(" ida <key>             = insert data after <key>");
        println(" l                     = last item in IData");
        println(" n                     = next");
        println(" p                     = previous");
        println(" pk                    = print current key");
        println(" up                    = step 'up' out of IData");
        println(" dn                    = step 'down' into IData");
        println(" pv                    = print current value");
        println(" sk <key>              = set current key");
        println(" sv <value>            = set current value");
        println("-( utility )------------------------------------------------");
        println(" dall                  = delete all items in current dir");
        println(" dexport <src> [dst]   = export items to directory tree");
        println(" dimport <src> [dst]   = import items from directory tree");
        println(" fexport <src> <dst>   = export items to ascii file");
        println(" fimport <src> <dst>   = import items from ascii file");
        println(" ls                    = list all keys in dir");
        println(" lsv                   = list all keys and values in dir");
        println(" pwd                   = print tree path to current position");
        println(" tk <key>              = test for key equals <key>");
        println(" tv <key>              = test for value equals <key>");
        println("-( debug )--------------------------------------------------");
        println(" pe                    = print next error");
        println(" sync                  = clones cursor and calls destroy");
        println(" vm                    = print Java VM stats");
        println("-( macro )--------------------------------------------------");
        println(" bi <x>                = bulk insert x random items");
        println(" bli <x> <y>           = bulk insert x items of y bytes");
        if (newcmds.size() > 0) {
            println("-( custom )-------------------------------------------------");
            Enumeration e = newcmds.keys();
            while (e.hasMoreElements()) {
                String k = (String) e.nextElement();
                String d = (String) newcmds.get(k);
                println(Strings.rpad(" " + k, ' ', 24) + " = " + d);
            }
        }
    }

    private void list(IDataCursor c, boolean pv) {
        // Iterates a clone so the shell cursor stays where it was; items are numbered from #1, and
        // an empty level prints nothing.
        IDataCursor cc = c.getCursorClone();
        if (cc.first()) {
            int i = 1;
            do {
                println("#" + i++, (pv ? (cc.getKey() + " = " + cc.getValue()) : cc.getKey()));
            } while (cc.next());
        }
        cc.destroy();
    }

    private void _export(File f, IDataCursor c) throws IOException {
        // Moves the given cursor to its first item, so the caller's cursor position changes; an
        // empty level or a missing directory writes nothing.
        if (!c.first() || !f.exists() || !f.isDirectory()) {
            return;
        }
        Hashtable store = new Hashtable();
        do {
            String key = c.getKey();
            Object val = c.getValue();
            File nf = new File(f, key);
            // Counts how often each key has appeared at this level so that duplicate keys get
            // distinct file names: the first "a" is written as a, the second as a#1 and the third
            // as a#2.
            MInteger num = (MInteger) store.get(key);
            if (num == null) {
                num = new MInteger(0);
                store.put(key, num);
            }
            int nval = num.getValue();
            println("export", nf);
            if (val instanceof IData) {
                // A nested IData becomes a subdirectory named by the key alone and is exported
                // through its own cursor, which is destroyed after the recursion.
                nf.mkdirs();
                IDataCursor nc = ((IData) val).getCursor();
                _export(nf, nc);
                nc.destroy();
            } else {
                if (val instanceof byte[]) {
                    FileOutputStream os = new FileOutputStream(nf + (nval > 0 ? ("#" + nval) : ""));
                    os.write((byte[]) val);
                    os.close();
                } else {
                    // Any other value is written with Java serialization under a trailing "~", so
                    // the second serialized "a" goes to a#1~; _import uses that suffix to tell it
                    // apart from raw bytes, and a value that is not Serializable makes writeObject
                    // throw.
                    ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(nf + (nval > 0 ? ("#" + nval) : "") + "~"));
                    os.writeObject(val);
                    os.close();
                }
            }
            num.setValue(nval + 1);
        } while (c.next());
    }

    private void _import(File f, IDataCursor c) throws IOException, ClassNotFoundException {
        if (!f.exists() || !f.isDirectory()) {
            return;
        }
        // File.list gives no order guarantee, so the order of siblings in the rebuilt tree follows
        // whatever the platform returns.
        String[] l = f.list();
        for (int i = 0; i < l.length; i++) {
            File nf = new File(f, l[i]);
            if (nf.isDirectory()) {
                // A directory becomes a new child IData under its own name, filled by recursion
                // through a cursor that is destroyed afterwards.
                IData d = c.insertDataAfter(l[i]);
                IDataCursor dc = d.getCursor();
                _import(nf, dc);
                dc.destroy();
            } else {
                // Entries that are neither directories nor regular files are skipped.
                if (nf.isFile()) {
                    Object data;
                    // A raw byte file keeps its whole file name as the key, including any #n
                    // suffix.
                    if (l[i].endsWith("~")) {
                        // serializable object
                        l[i] = l[i].substring(0, l[i].length() - 1);
                        if (l[i].indexOf("#") > 0) {
                            l[i] = l[i].substring(0, l[i].indexOf("#"));
                        }
                        data = new ObjectInputStream(new FileInputStream(nf)).readObject();
                    } else {
                        // byte[] array
                        data = Files.readFully(nf);
                    }
                    println("import", nf);
                    c.insertAfter(l[i], data);
                }
            }
        }
    }

} // DataShell
