/*
 * Implements the print command. It picks an object from the simulator's pipeline, namespace,
 * schema registry or command history, chosen by the second token. It renders that object as text
 * and sends it to the console or to a file under the simulator's home directory. interpret chooses
 * the handler, and each handler finds its object through the Simulator and writes through write,
 * writeln or writeToFile. The token that holds the filename depends on the kind: record, values,
 * node and schema take a name as the third token and an optional file as the fourth, while
 * pipeline, registry and history take the file as the third.
 */
package com.wm.lang.schema.sim;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.xml.Document;
import com.wm.util.Values;

/**
 * PrintExp, print the contents of domain into console
 * Syntax is
 * print object-type name [filename]
 *
 * object-type may be one of:
 * 
 * 	record
 * 	values
 * 	node
 * 	schema
 * 	pipeline
 * 	registry
 * 	history
 * 
 * name has one of the following values:
 * 
 *	name = NSName (namespace) if object-type=record
 *	name = Key (pipeline) if object-type=values
 *	name = Key (pipeline) if object-type=node
 *	name = NSName (namespace) if object-type=schema
 *	name = Not required if object-type=pipeline
 *	name = Not required if object-type=registry
 *	name = Not required if object-type=history
 * 
 * filename is optional, if not specified then the output is re-directed to console
 *
 */
public class PrintExp extends Expression
{
	static final String 
		HELP_STRING = 
		 "Prints a record object | values object | node object | schema object | contents of pipeline | contents of schema registry | history of commands to the console | file\n\nSyntax is\nprint object-type name [filename]\n\nobject-type may be one of:\n\n\trecord\n\tvalues\n\tnode\n\tschema\n\tpipeline\n\tregistry\n\thistory\n\nname has one of the following values:\n\n\tname = NSName (namespace) if object-type=record\n\tname = Key (pipeline) if object-type=values\n\tname = Key (pipeline) if object-type=node\n\tname = NSName (namespace) if object-type=schema\n\tname = Not required if object-type=pipeline\n\tname = Not required if object-type=registry\n\tname = Not required if object-type=history\n\nfilename is optional, if not specified then the output is re-directed to console\n";		
	
	public PrintExp ( Simulator simulator ) {
		
		super(simulator);
		_help = HELP_STRING;
		_minimumTokens = 2;
	}
	
	/**
	 * With only two tokens, only the kinds that need no name are accepted, so print record without
	 * a name falls to usage. With three or more tokens every kind is accepted, and for pipeline,
	 * registry and history the third token is then a filename.
	 */
	public void interpret ( String [] context ) {
		
		if ( context.length < _minimumTokens ) {
			usage();
			return;
		}
		
		// Lowercasing makes the kind case-insensitive, so PIPELINE and pipeline both match.
		String modifier  = context[1].toLowerCase();

		if ( context.length > _minimumTokens ) {

			if ( modifier.equals("record") )
				printRecord(context);
			else if ( modifier.equals("values") )
				printValues(context);
			else if ( modifier.equals("node") )
				printNode(context);
			else if ( modifier.equals("schema") )
				printSchema(context);
			else if ( modifier.equals("pipeline") )
				printPipeline(context);
			else if ( modifier.equals("registry") )
				printRegistry(context);
			else if ( modifier.equals("history") )
				printHistory(context);
			else 
				usage();
		}	else { 

			if ( modifier.equals("pipeline") )
				printPipeline(context);
			else if ( modifier.equals("registry") )
				printRegistry(context);
			else if ( modifier.equals("history") )
				printHistory(context);
			else
				usage();
		} 
	}
	
	/**
	 * getRecord yields null both for a missing name and for a node that is not a record, so both
	 * cases report not found.
	 */
	void printRecord(String[] context) {
		
		NSRecord nsr = _simulator.getRecord(context[2]);
		
		if ( nsr != null ) {
		
			// A fourth token is a filename; the file receives the text without the trailing
			// newline that is added for the console.
			if ( context.length > ( _minimumTokens + 1 ) )
				_simulator.writeToFile(context[3],nsr.toString());
			else
				_simulator.write(nsr.toString()+"\n");
		} else { 
			_simulator.write("Error: record \"" + context[2] + "\" not found\n");
		}
	}
	
	void printValues(String[] context) {
		
		Values val = _simulator.getValues( context[2]);
		
		// When getValues finds nothing, a pipeline entry holding a Values array is wrapped in a
		// fresh Values under the same key and reported as one field. For example, key items
		// becomes a one-entry Values with items mapped to the array.
		if ( val == null ) {
			
			Object o = _simulator.getPipeLineObject( context[2] );
			
			if ( o instanceof Values[] ) {
				
				val = new Values();
				val.put(context[2] , o);
			}
		}
		
		if ( val != null ) {
			
			StringBuffer sb = new StringBuffer();
			appendReport(sb,0,val);
			
			if ( context.length > ( _minimumTokens + 1 ) )
				_simulator.writeToFile(context[3],sb.toString());
			else
				_simulator.write(sb.toString()+"\n");
		} else { 
			_simulator.write("Error: values \"" + context[2] + "\" not found\n");
		}
	}
	
	void printNode(String[] context) {
		
		Object o = _simulator.getPipeLineObject( context[2] );
		
		if ( o == null ) {
			_simulator.write("Error: node \"" + context[2] + "\" not found\n");
			return;
		}
		
		// Only Document objects count as nodes; any other pipeline value under the name gets the
		// not-a-node error.
		if ( o instanceof Document ) {
			
			StringBuffer sb = new StringBuffer();
			Document doc = (Document) o;
			
			// A failure while generating markup prints a stack trace and writes nothing to the
			// console or the file.
			try { 
				
				doc.appendGeneratedMarkup(sb);
				
				if ( context.length > ( _minimumTokens + 1 ) )
					_simulator.writeToFile(context[3],sb.toString());
				else {
					_simulator.writeln(sb.toString());
				}
				
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
		} else { 
			_simulator.writeln("Error: \"" + context[2] + "\" is not a node" );
		}
	}
	
	void printSchema(String[] context) {
		
		// A namespace node that is not an NSSchema is reported as not a schema; null passes
		// through to the not-found branch.
		Object o = _simulator.getNamespaceObject( context[2]);
		
		if ( o != null && !( o instanceof NSSchema ) ) {
			_simulator.write("Error: \"" + context[2] + "\" is not a schema\n");
			return;
		}
		
		NSSchema nss = (NSSchema) o;
		
		if ( nss != null ) {
		
			if ( context.length > ( _minimumTokens + 1 ) )
				_simulator.writeToFile(context[3],nss.toString());
			else
				_simulator.write(nss.toString()+"\n");
		} else { 
			_simulator.write("Error: schema \"" + context[2] + "\" not found\n");
		}
	}
	
	/**
	 * History takes its filename as the third token, like the other nameless kinds; each stored
	 * command already ends with a newline.
	 */
	void printHistory(String[] context) {
		
		if ( context.length > _minimumTokens ) {
			_simulator.writeToFile(context[2],_simulator.getHistory());
		} else { 
			_simulator.write(_simulator.getHistory());
		}
	}
	
	void printRegistry(String[] context) {
		
		// Prints the toString text of the current schema registry.
		print(context,SchemaRegistry.current().toString());
	}

	void printPipeline(String[] context) {
		
		// Reports the whole pipeline with the same appendReport call used by print values.
		StringBuffer sb = new StringBuffer();
		appendReport(sb,0,_simulator.getPipeLine());
		print(context,sb.toString());
	}

	/**
	 * Shared by the nameless kinds: a third token names the output file; otherwise the text goes
	 * to the console without an added newline.
	 */
	void print(String[] context, String output) {
		
		if ( context.length > _minimumTokens ) {
			_simulator.writeToFile(context[2],output);
		} else { 
			_simulator.write(output);
		}
	}
}
