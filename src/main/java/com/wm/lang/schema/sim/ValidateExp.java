/*
 * Runs a simulator command that validates a pipeline object against a record or schema looked up
 * in the namespace. interpret reads the command tokens as command word, pipeline object name,
 * namespace name and then options, and stops with a message if either lookup fails. It then builds
 * a Validator, applies the options and runs validation. The result Values go into the pipeline
 * under "result" and are merged into the pipeline itself, and the isValid outcome is reported.
 */
package com.wm.lang.schema.sim;

import com.wm.lang.ns.NSNode;
import com.wm.lang.schema.Validator;
import com.wm.lang.xml.Node;
import com.wm.util.Values;

public class ValidateExp extends Expression{
	
	static final String HELP_STRING =
		"Validates a values | node object in the PipeLine using a record | schema in the Namespace\n\n" +
		"Syntax is \n" +
		"validate object-name NSName [-ignorecontent] [-maxerrors #] [-verbose] [-t]\n\n" +
		"\tobject-name = name of the object to be validated\n" +
		"\tNSName = name of the record or schema in the Namespace that\n" +
		"\t\tcontains validatable information\n" +
		"\t-ignorecontent = ignores content during validation\n" +
		"\t-maxerrors # = specify maximum number of acceptable errors\n" +
		"\t-verbose = turn on verbose mode\n" +
		"\t\t(default is 1)\n" +
		"\t-t = measure time taken for validation\n" ;
	
	static final String OPTIONAL_IGNORE_CONTENT = "-ignorecontent";
	static final String OPTIONAL_MAXIMUM_ERRORS = "-maxerrors";
	static final String OPTIONAL_MEASURE_TIME = "-t";
	static final String OPTIONAL_VERBOSE = "-verbose";
	
	static final String IS_VALID = "isValid";
	static final int NODE_SCHEMA = 20;
	
	public ValidateExp(Simulator simulator){
		super(simulator);
		_help = HELP_STRING;
		// Three tokens are required: the command word, the object name and the namespace name.
		_minimumTokens = 3;
	}
	
	public void interpret(String[] vals){

		if(vals.length < _minimumTokens){
			usage();
			return;
		}
		
		Object theObject = _simulator.getPipeLineObject(vals[1]);
		
		if(theObject == null){
			_simulator.write("Error: PipeLine object \"" + vals[1] + "\" not found\n");
			return;
		}
		
		NSNode schema = _simulator.getNamespaceObject(vals[2]);	
		
		// a Node may be validated without a namespace schema
		if(schema == null){
			if(!(theObject instanceof Node)){	
				_simulator.write("Error: Namespace object \"" + vals[2] + "\" not found\n");
				return;
			}
		}
		
		Validator validator = Validator.create(theObject,schema);
		
		// A null validator means no validator exists for this pairing of object and schema.
		if(validator == null){
			_simulator.write("Error: Today, Integration Server does not support this type of validation\n");
			return;
		}
		
		validator.setNamespace(_simulator.getNamespace());
		
		Values res = null;
		boolean time  = false;
		long nano = 0;
		long millis = 0;
		
		boolean maxerrs = false;
		
		if(vals.length > _minimumTokens){
			// Options start at index 3 and may come in any order; unknown tokens are ignored.
			for(int i = 3; i < vals.length; i++){
				if(vals[i].equals(OPTIONAL_IGNORE_CONTENT)){
					validator.setIgnoreContent(true);
				}
				
				if(vals[i].equals(OPTIONAL_MAXIMUM_ERRORS)){
					maxerrs = true;
				}
				
				if(vals[i].equals(OPTIONAL_MEASURE_TIME)){
					time = true;
				}
				
				if(vals[i].equals(OPTIONAL_VERBOSE)){
					validator.setVerbose(true);
				}
				
				// For "-maxerrors 5", the same iteration that sets maxerrs reads "5", sets the
				// limit and skips it with i++. For "-maxerrors -t", parsing fails, the flag is
				// cleared and "-t" is handled on the next pass. A trailing "-maxerrors" with
				// nothing after it sets no limit.
				if(maxerrs && i+1 < vals.length){
					String s = vals[i+1];
					try {
						Integer in = Integer.valueOf(s);
						validator.setMaximumErrors(in.intValue());
						i++;
					}
					catch (NumberFormatException ne) {
					}
					finally {
						maxerrs = false;
					}
				}
				
			}
	   }

		if(time){
			// Both timestamps are wall-clock milliseconds, so the reported difference is in ms.
			nano = System.currentTimeMillis();
		}
	
		// If validation throws, the stack trace is printed and the pipeline is left unchanged.
		try {
			res = Values.use(validator.validate());
		}
		catch (Exception ex) {
			_simulator.writeln("Unable to validate .. 'cos");
			ex.printStackTrace();
			return;
		}

		if(time){
			millis = System.currentTimeMillis();		
		}

		_simulator.putPipeLine("result",res);
		// Copying the result keys into the pipeline makes isValid and the other results readable
		// at top level as well.
		_simulator.getPipeLine().copyFrom(res);

		
		if(res.getBoolean(IS_VALID)){
			_simulator.write("Validation successful\n");
		}
		else{
			_simulator.write("Validation unsuccessful\n");
		}
		
		if(time){
			_simulator.write("Time taken = " + (millis - nano) + " (ms)\n");
		}
		
		_simulator.write("Use \"print values result\" to view complete results\n");
			
	}
}
