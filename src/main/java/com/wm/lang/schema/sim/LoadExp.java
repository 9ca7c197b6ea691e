package com.wm.lang.schema.sim;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.xml.Document;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LoadExp extends Expression
{

	static final String HELP_STRING =
		"Loads a record object into the Namespace | Loads a values object into" +
		" the PipeLine | Loads a node object into the PipeLine | Loads a schema into the Namespace\n\n" +

		"Syntax is\nload object-type name filename\n\n" +

		"object-type may be one of:\n\n" +

		"\trecord\n" +
		"\tvalues\n" +
		"\tnode\n" +
		"\tschema\n\n" +

		"name may be one of:\n\n" +

		"\tname = Not required if object-type=record\n" +
        "\tname = Key (pipeline) if object-type=values\n" +
        "\tname = Key (pipeline) if object-type=node\n" +
        "\tname = Not requiried if object-type=schema\n\n" +

		"filename = a valid file name\n";

	public LoadExp(Simulator simulator)
	{
		super(simulator);
        _help = HELP_STRING;
        _minimumTokens = 3;
	}

	public void interpret(String[] context)
	{
		// Only a bare "load" is caught here; each loader checks its own token count, because
		// values and node need four tokens.
		if (context.length == 1)
		{
			usage();
			return;
		}

		String modifier = context[1].toLowerCase();

		if (modifier.equals(RECORD))
		{
		    loadRecord(context);
		}
		else if (modifier.equals(VALUES))
		{
			loadValues(context);
		}
		else if (modifier.equals(NODE))
		{
			loadNode(context);
		}
		else if (modifier.equals(SCHEMA))
		{
			loadSchema(context);
		}
		else
		{
			usage();
		}

	}

	/**
	 * Reads the file named by context[2] into a Values object, creates an
	 * NSRecord from its "record" entry and puts it into the Namespace.
	 *
	 * @param context		command tokens
	 */
	void loadRecord(String[] context)
	{
        // Record and schema need only "load type filename"; context[2] is the file name, not a
        // key.
        if (context.length < _minimumTokens)
        {
            usage();
            return;
        }

	    String filename = context[2];

		// file contains values object - can be read and written in xml
        XMLCoder coder = new XMLCoder(true);
        NSRecord nsr;

        try {
	        File file = new File(_simulator.getHomeDirectory(), filename);
	        // The path is always taken relative to the home directory, unlike loadNode, which uses
	        // qualify().
	        Values val = coder.readFromFile(file);

            Namespace ns = _simulator.getNamespace();

            // The file must hold a "record" entry; the cast fails if NSField.create returns a
            // different field type.
            nsr = (NSRecord) NSField.create(ns, val.getValues("record"));

            if (nsr != null)
                ns.putNode(nsr);
            else {
                _simulator.write("Couldn't create an NSRecord\n");
                return;
            }

        } catch (IOException e) {

            // write the error to the output
            // keep the app alive - no throw
            if(e instanceof FileNotFoundException) {
                _simulator.write("Load error: file not found: " +
            		filename+ "\n");
            }
            else {
                _simulator.write("Load error: " + e + "\n");
            }
            return;
        }

        _simulator.write("Record '" + nsr.getNSName().getFullName() +
        	"' loaded into the Namespace successfully\n");
	}

	void loadValues(String[] context)
	{
		if (context.length < 4)
		{
			_simulator.write("Load error: no filename specified\n");
			return;
		}

	    String name = context[2];
	    String filename = context[3];

		// file contains values object - can be read and written in xml
        XMLCoder coder = new XMLCoder(true);

        try {
	        File file = new File(_simulator.getHomeDirectory(), filename);

	        Values val = coder.readFromFile(file);
			// The whole Values read from the file is stored under the given pipeline key,
			// replacing any earlier value there.
			_simulator.putPipeLine(name, val);

        } catch (IOException e) {

            // write the error to the output
            // keep the app alive - no throw
            if(e instanceof FileNotFoundException) {
                _simulator.write("Load error: file not found: " +
            		filename+ "\n");
            }
            else {
                _simulator.write("Load error: " + e + "\n");
            }
            return;
        }

        _simulator.write("Values loaded into the PipeLine successfully\n");
 	}

	// load node from file to pipeline
	void loadNode(String[] context)
	{
		if (context.length < 4)
		{
			_simulator.write("Load error: no filename specified\n");
			return;
		}

		try
		{
		    // qualify() falls back to the bare name, so a path outside the home directory can
		    // still be opened.
		    InputStream is =
        		Document.getHostServices().
            		getInputStream(qualify(context[3]));

			Document doc = new Document(is, qualify(context[3]), null, true, true);

			_simulator.putPipeLine(context[2], doc);

			_simulator.write("Loaded node, " + context[3]+
				", into the PipeLine successfully\n");
		}
		catch (Exception ex)
		{
       		if(ex instanceof FileNotFoundException)
            	_simulator.write("Load error: file not found: " +
					context[3]+ "\n");
            else
            {
            	_simulator.write("Load error: " + ex + "\n");
            }

            ex.printStackTrace();
		}
	}

	void loadSchema(String[] context)
	{
        if (context.length < _minimumTokens)
        {
            usage();
            return;
        }

		Values val = loadNDF(context);

		if (val != null)
		{
			NSSchema schema = NSSchema.create(
				_simulator.getNamespace(), val.getValues("schema"));

			if (schema != null)
			{
			    try
				{
				    // makeNode rejects a schema whose name is already loaded; that exception is
				    // caught below and ends in "Unable to load schema".
				    _simulator.getNamespace().makeNode(schema);

				    _simulator.write(schema.getNSName().toString()
                    	+ " (Schema) loaded into the Namespace successfully\n");

                    return;
			    }
				catch (Exception ex)
				{
			    	ex.printStackTrace();
				}
			}
		}

		// Reached on every failure path: unreadable file, failed schema creation or a makeNode
		// exception.
		_simulator.writeln("Unable to load schema");
	}

	/**
	 *  Reads the file named by context[2] into a Values object.
	 *  Returns null if the file cannot be read.
	 */
	Values loadNDF(String[] context)
	{
	    String filename = context[2];
		Values val = null;

		// file contains values object - can be read and written in xml
        XMLCoder coder = new XMLCoder(true);

        try {
	        File file = new File(_simulator.getHomeDirectory(), filename);
	        val = coder.readFromFile(file);
            return val;

        } catch (IOException e) {

            // write the error to the output
            // keep the app alive - no throw
            if(e instanceof FileNotFoundException) {
                _simulator.write("Load error: file not found: " +
            		filename+ "\n");
            }
            else {
                _simulator.write("Load error: " + e + "\n");
            }
        }
        return null;
	}
}
