/*
 * Runs an interactive or scripted command interpreter over a namespace and a pipeline of values.
 * Each input line is split on spaces and passed to the Expressions table, which picks a command
 * object. That object calls back into this class to read or change the pipeline, namespace, named
 * stacks or history, or to write output. Commands the table accepts are added to a bounded
 * history. main parses its arguments, loads the bootstrap schemas with the bootstrap directory as
 * home, then switches the home directory and runs either a script file or the console loop until
 * shutdown or end of input.
 */
package com.wm.lang.schema.sim;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.util.EncUtil;
import com.wm.util.Values;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Command-line simulator that interprets commands against
 * a namespace and a pipeline, read from the console or a script file.
 */
public class Simulator
{
	Namespace _namespace = DNamespace.current();   // represents the current namespace
	Values _pipeline = new Values();  // represents pipeline values
	/**
	 * Each expression receives this simulator, which is how commands reach the pipeline, namespace
	 * and output methods.
	 */
	Expressions _expressions = Expression.createExpressions( this );
	StringTokenizer _tokenizer;
	Vector _history = new Vector(HISTORY_SIZE);
	Hashtable _stacks = new Hashtable ();
	/**
	 * Base directory for every relative file name read or written. When it is null, names stay
	 * relative to the working directory, because File with a null parent uses the child alone.
	 */
	String _homeDirectory;
	BufferedReader _in = new BufferedReader(new InputStreamReader(System.in));
	BufferedWriter _out = new BufferedWriter(new OutputStreamWriter(System.out));
	/**
	 * Set by setShutdown; both the console loop and script reading check it before taking the next
	 * line.
	 */
	boolean _shutdown = false;
	static final String 
		PROMPT = "Simulator\\>",
		BANNER = "\nIntergation Server's Validation Simulator\nExample Vendor, USA\n\n";
	/**
	 * At most this many commands are kept; addToHistory drops the oldest one first.
	 */
	static final int HISTORY_SIZE = 100;
	/**
	 * Marks an argument reference such as %1 inside script lines.
	 */
	static final char PERCENT = '%';

	static final String OPTIONAL_HOME_DIRECTORY = "-h", BOOTSTRAP_DIRECTORY = "-b";
	
	public void run ( ) {
		
		write(BANNER);
		
		// The loop ends at a shutdown command, or at the end of input or a read error (null).
		while ( !_shutdown ) {
			String input = waitForInput();
			if ( input == null )
				break;
			interpret(input);
		}
		
		shutdown();
	}
	
	/**
	 * Returns null both when the name is missing and when the node is not a record, so callers
	 * cannot tell the two cases apart.
	 */
	NSRecord getRecord( String name ) {
		
		NSNode node = _namespace.getNode(NSName.create(name));
		
		if ( node != null ) {
			if ( node.getNodeTypeObj().equals(NSRecord.TYPE) )
				return (NSRecord)node;
		}
		
		return null;
	}
	
	Values getValues( String name ) {
		return _pipeline.getValues(name);
	}
	
	Object getPipeLineObject ( String name ) {
		return _pipeline.get(name);
	}
	
	NSNode getNamespaceObject ( String name ) {
		return _namespace.getNode(NSName.create(name));
	}
	
	/**
	 * Any exception from the delete is swallowed and nothing is reported.
	 */
	void removeNamespaceObject(String name) {
		
		try {
			_namespace.deleteNode(getNamespaceObject(name));
		} catch ( Exception ex ) {
		}
	}
	
	void putPipeLine (String key,Object value) {
		_pipeline.put(key,value);
	}
	
	Expression getExpression ( String name ) {
		return _expressions.getExpression(name);
	}
	
	Namespace getNamespace ( ) {
		return _namespace;
	}

	Values getPipeLine ( ) {
		return _pipeline;
	}
	
	void putStack(String key, Stack stack) {
		_stacks.put(key,stack);
	}
	
	Stack getStack ( String key ) {
		return (Stack) _stacks.get(key);
	}
	
	void removeStack ( String key ) {
		_stacks.remove(key);
	}
	
	/**
	 * Writes the prompt, which write flushes, before blocking on the console. End of input and
	 * read errors both return null, which ends the console loop.
	 */
	String waitForInput ( ) {
		try {
			write(PROMPT);
			return _in.readLine();
		} catch ( IOException e ) {
			return null;
		}
	}
	
	/**
	 * Only spaces separate tokens: runs of spaces give no empty tokens, tabs stay inside tokens,
	 * and a blank line yields an empty array. For example, print  record a (with two spaces) gives
	 * print, record and a.
	 */
	String [] tokenize ( String input ) {

		_tokenizer = new StringTokenizer(input," ");
		String [] tokens = new String[_tokenizer.countTokens()];
		
		for ( int index = 0; index < tokens.length; index++ )
		{
			if ( _tokenizer.hasMoreTokens() )
				tokens[index] = _tokenizer.nextToken();
			else
				break;
		}
		return tokens;
	}
	
	void interpret ( String input ) {
		interpret(tokenize(input));
	}

	/**
	 * Lines with no tokens are skipped silently; only commands that the expression table accepts
	 * are recorded in the history.
	 */
	void interpret ( String [] context ) {

		if ( context != null ) {	
			if ( context.length > 0 ) {
				if (!_expressions.interpret(context))
					write("Unrecognized command\n");
				else 
					addToHistory(context);
			}
		}
	}

	/**
	 * Runs a script resolved against the home directory and replaces %n references from args
	 * before interpreting each line. A run command inside the script re-enters here with its own
	 * arguments. Reading stops at end of file or once shutdown is set, and the reader is closed in
	 * every case.
	 */
	void run ( String filename, String args[] ) {

		BufferedReader in = null;

		try {

			InputStreamReader isr = new InputStreamReader(new FileInputStream(new File(getHomeDirectory(), filename)), EncUtil.getFileEncoding());
			in = new BufferedReader(isr);
			String s;

			while (!_shutdown && (s = in.readLine()) != null) {

				String input = substitute(s, args);
				interpret(input);
			}

		} catch (IOException e) {

			write("Error occurred: while reading from file - " + filename + "\n");

		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException ein) {
			}
		}
	}
	
	/**
	 * Flushes after every write so partial lines such as the prompt appear at once; I/O errors are
	 * dropped.
	 */
	void write( String output ) {
		
		try {
			_out.write(output);
			_out.flush();
		} catch ( IOException e ) {
		}
	}
	
	void writeln(String output) {
		write(output+'\n');
	}
	
	void writeNewLine ( ) {
		
		try {
			_out.newLine();
		} catch ( IOException e ) {
		}
	}
	
	/**
	 * Creates or truncates the file under the home directory and writes the whole text; a failure
	 * is reported on the console.
	 */
	void writeToFile ( String filename, String output ) {
		
		try {
			
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(getHomeDirectory(),filename)), EncUtil.getFileEncoding());
			out.write(output);
			out.flush();
			out.close();
					
		} catch ( IOException e ) {
			write("Error occurred: while writing to file - " + filename + "\n");
		}
	}
	
	void setShutdown ( ) {
		_shutdown = true;
	}

	void shutdown ( ) {
		
		write("Shutting down ... ");
	  writeNewLine();
	}

	void cleanUp ( ) {
	}
	
	/**
	 * Closes the console reader and writer when the simulator is finalized.
	 */
	protected void finalize ( ) throws Throwable {
		
		super.finalize();
		_in.close();
		_out.close();
	}
	
	void addToHistory ( String [] command ) {
		
		// Removing index 0 at the limit keeps the list oldest-first with at most HISTORY_SIZE
		// entries.
		if ( _history.size() == HISTORY_SIZE )
			_history.removeElementAt(0);
		
		// Tokens are rejoined with single spaces, so the original spacing is lost: tokens set and
		// flag become set flag plus a newline.
		String str = new String();
		
		for ( int index = 0; index < command.length; index++ )
			str = str+command[index]+" ";

		str = str.trim()+"\n";

		_history.addElement(str);
	}
	
	String getHistory( ) {
		
		StringBuffer bf = new StringBuffer();
		
		for ( int index = 0; index < _history.size(); index++)
			bf = bf.append((String)_history.elementAt(index));
		
		return bf.toString();
	}
	
	String getHomeDirectory ( ) {
		return _homeDirectory;
	}
	
	void setHomeDirectory ( String homeDirectory ) {
		_homeDirectory = homeDirectory;
	}

	/**
	 * Replaces %1..%9 in the line with the matching script argument.
	 */
	String substitute(String str, String args[]) {

		// Without arguments the line is returned untouched, so %1 stays literal.
		if (args == null)
			return str;

			if (str == null)
				return str;

				StringBuffer sb = new StringBuffer();
				int size = str.length();

				for (int i = 0; i < size; i++) {

					char ch = str.charAt(i);

					// A % followed by a digit from 1 to args.length is replaced by that argument,
					// so with args a and b, set %2 becomes set b. The % and the character after it
					// are both consumed, so %0, an out-of-range digit or a non-digit vanish from
					// the line. A % at the very end is kept.
					if (ch == Simulator.PERCENT && i + 1 < size) {

						ch = str.charAt(++i);
						int argID = Character.digit(ch, 10);

						if (argID > 0 && argID <= args.length)
							sb.append(args[argID - 1]);

					} else
						sb.append(ch);
				}

				return sb.toString();

	}

	/**
	 * Interpreted before any user command while the bootstrap directory is home, so these relative
	 * paths resolve under it.
	 */
	static final String[] BOOTSTRAP_STATEMENTS = { "load schema packages/WmPublic/ns/pub/schema/w3c/structures/node.ndf",
		"load schema packages/WmPublic/ns/pub/schema/w3c/datatypes/node.ndf",
		"load schema packages/WmPublic/ns/pub/schema/w3c/xml/node.ndf",
		"load schema packages/WmPublic/ns/pub/schema/w3c/oct_2000/structures/node.ndf",
		"load schema packages/WmPublic/ns/pub/schema/w3c/oct_2000/datatypes/node.ndf",
		"load schema packages/WmPublic/ns/pub/schema/w3c/april_2000/structures/node.ndf",
		"load schema packages/WmPublic/ns/pub/schema/w3c/april_2000/datatypes/node.ndf", };

	public static void main(String[] args) {

		try {

			String scriptFile = null, homeDirectory = null, bootstrapDirectory = null;
			boolean homeDirectorySpecified = false, bootstrapDirectorySpecified = false, passedScriptFile = false;

			Vector arguments = null;

			if (args.length > 0) {

				// Once a script file is seen, every later argument, including -h or -b, becomes a
				// script argument. For example, -b srv -h home test.txt x y gives bootstrap srv,
				// home home, script test.txt and arguments x and y.
				for (int index = 0; index < args.length; index++) {

					if (passedScriptFile) {

						if (arguments == null)
							arguments = new Vector();
						arguments.addElement(args[index]);

					} else if (args[index].equals(OPTIONAL_HOME_DIRECTORY)) {
						homeDirectorySpecified = true;
					} else if (args[index].equals(BOOTSTRAP_DIRECTORY)) {
						bootstrapDirectorySpecified = true;
					} else {
						scriptFile = args[index];
						passedScriptFile = true;
					}

					// A flag consumes the next argument as its value. If the flag is the last
					// argument it stays set, which leads to the usage message.
					if (homeDirectorySpecified && (index + 1) < args.length) {
						homeDirectory = args[index + 1];
						++index;
						homeDirectorySpecified = false;
					}

					if (bootstrapDirectorySpecified && (index + 1) < args.length) {
						bootstrapDirectory = args[index + 1];
						++index;
						bootstrapDirectorySpecified = false;
					}
				}
			}

			// Usage is printed when the bootstrap directory is missing or a flag has no value.
			if (homeDirectorySpecified || bootstrapDirectorySpecified || bootstrapDirectory == null) {

				System.out.println("Usage: java com.wm.lang.schema.sim.Simulator -b <serverDirectory> [-h <homeDirectory>] [script file]");
				System.out.println("\t serverDirectory = d:\\ExampleVendor\\server, server directory");
				System.out.println("\t homeDirectory = user home directory");
				System.out.println("\t script file = simulator script file name");

				System.exit(0);
			}

			Simulator sim = new Simulator();

			if (bootstrapDirectory != null)
				sim.setHomeDirectory(bootstrapDirectory);
			else
				sim.setHomeDirectory(homeDirectory);

			for (int i = 0; i < BOOTSTRAP_STATEMENTS.length; i++)
				sim.interpret(BOOTSTRAP_STATEMENTS[i]);

			// Later file names resolve against the -h directory, or against the working directory
			// when -h was not given.
			sim.setHomeDirectory(homeDirectory);

			if (scriptFile != null) {

				String[] scriptArgs = null;

				if (arguments != null) {

					scriptArgs = new String[arguments.size()];
					arguments.copyInto(scriptArgs);
				}

				sim.run(scriptFile, scriptArgs);
			} else
				sim.run();

			// Exit status is 200 after a normal end and 500 after any Throwable.
			System.exit(200);

		} catch (Throwable t) {

			t.printStackTrace();
			System.exit(500);
		}
	}
}
