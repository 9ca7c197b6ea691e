/*
 * Implements the simulator's create command, which dispatches on the second token. It either
 * builds a schema from a DTD or XSD into the simulator's namespace or generates a test script
 * file. Schema creation compiles the source and puts isSuccessful on the pipeline. It then either
 * stores the created schema names as a stack under the requested name or prints a failure report.
 * Script creation runs other simulator commands to load the input XML and validate it against a
 * script schema. It then walks the input's case elements, writing create, load, validate and
 * delete command lines into a buffer that goes to the output file.
 */
package com.wm.lang.schema.sim;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.gen.DTDCompiler;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDSource;
import com.wm.lang.schema.xsd.XSDSourceBuilder;
import com.wm.lang.xml.DTD;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.Values;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

public class CreateExp extends Expression {

    // <code>HELP_STRING</code> - help string that is displayed
    // to the user when asked for help
    static final String HELP_STRING = "Creates a schema or record from XSD or DTD" + "\n" +
                                         "" + "\n" +
                                         "Syntax is " + "\n" +
                                         "create schema NSName -dtd url [-verbose] [-t]" + "\n" +
                                         "create record NSName -xsd url [-verbose] [-t]" + "\n" +
                                         "" + "\n" +
                                         "\tNSName = name of the record or schema to be created" + "\n" +
                                         "\t-verbose = spits out verbose description" + "\n" +
                                         "\t-t = measure time taken for creation" + "\n";

    /**
     * Qualifier tokens expected at index 3 of a create schema command; createSchema lowercases the
     * token before comparing, so -DTD also matches.
     */
    static final String DTD = "-dtd";
    static final String XSD = "-xsd";
    /**
     * Local names of the case elements under the script document's root element; elements with any
     * other name go to processUnknownCase, which writes nothing.
     */
    static final Name CASE = Name.create("case");
    static final Name EDI_CASE = Name.create("edi-case");

    /**
     * Option flags scanned after the fixed tokens; -s is read only by script creation, and it must
     * sit at index 4 with its value at index 5.
     */
    static final String OPTIONAL_VERBOSE = "-verbose";
    static final String OPTIONAL_MEASURE_TIME = "-t";
    static final String OPTIONAL_SAMPLING_RATE = "-s";


    public CreateExp(Simulator s) {
        super(s);
        _help = HELP_STRING;
        // Four tokens is the floor for every subcommand; record and schema also need a fifth, the
        // source URL, which interpret checks.
        _minimumTokens = 4;
    }

    /**
     * Dispatches on the second token after lowercasing it, so "create SCHEMA x -xsd u" selects
     * schema creation; too few tokens or an unknown subcommand prints usage instead.
     */
    public void interpret(String[] context) {
        if (context.length >= _minimumTokens ) {
            String modifier = context[1].toLowerCase();
            if (modifier.equals("record") && context.length >= _minimumTokens +1) {
                createRecord(context);
            } else if (modifier.equals("schema") && context.length >= _minimumTokens +1) {
                createSchema(context);
            } else if (modifier.equals("script")) {
                createScript(context);
            } else {
                usage();
            }
        } else
            usage();
    }

    void createRecord(String[] context) {
        _simulator.writeln("Create record is not implemented");
    }

    void createSchema(String[] context) {

        // Token layout for a schema: index 2 is the namespace name to create, index 3 the -dtd or
        // -xsd qualifier, index 4 the source URL, and options follow.
        String qualifier = context[3].toLowerCase();

        boolean verbose = false;
        boolean measureTime = false;
        long startTime = 0;

        // Scans every token from index 4 on for the flags and ignores any other token, so flags
        // may appear in any order after the URL.
        if (context.length > _minimumTokens) {
            for (int i=_minimumTokens; i<context.length; i++) {
                if (context[i].equals(OPTIONAL_VERBOSE)) {
                    verbose = true;
                } else if (context[i].equals(OPTIONAL_MEASURE_TIME)) {
                    measureTime = true;
                }
            }
        }

        try {

            if (measureTime)
                startTime = System.currentTimeMillis();

            // The qualified URL feeds both the DTD parse and the XSD source builder.
            String url = qualify(context[4]);

            Values results;
            if (qualifier.equals(DTD)) {
                InputStream is = Document.getHostServices().getInputStream(url);
                Document document = new Document(is, url, null, true);
                DTD dtd = document.getDTD();

                // Restarting the clock here leaves DTD parsing out of the measured time, so for
                // DTD input only compilation is timed, while for XSD input the timing includes
                // building the sources.
                if (measureTime)
                    startTime = System.currentTimeMillis();

                // The DTD is compiled from its text as serialized by getString(false), under the
                // name from index 2.
                results = DTDCompiler.compile(_simulator.getNamespace(),
                                                            null,
                                                            NSName.create(context[2]),
                                                            null,
                                                            dtd.getString(false),
                                                            false, true);
            } else if (qualifier.equals(XSD)) {
                // Sources built from the URL are compiled together under the single name from
                // index 2; only this path passes on the verbose flag and the default locale.
                XSDSource [] XSDSourceArray = (XSDSource[]) XSDSourceBuilder.build(url);
                results = XSDCompiler.compile(_simulator.getNamespace(),
                                                            null,
                                                            NSName.create(context[2]),
                                                            XSDSourceArray,
                                                            false, verbose, true, Locale.getDefault());
            } else {
                // An unknown qualifier prints usage and returns before any timing output or
                // pipeline update.
                usage();
                return;
            }

            if (measureTime) {
                long finishTime = System.currentTimeMillis();
                _simulator.writeln("Creation time is " +(finishTime-startTime)+ "ms");
            }

            // isSuccessful goes on the pipeline so that later script lines, such as the if
            // isSuccessful checks, can branch on it.
            boolean successful = results.getBoolean("isSuccessful");
            _simulator.putPipeLine("isSuccessful", new Boolean(successful));

            if (successful)
                finish(context, results);
            else
                report(context, results);

        } catch (Exception ex) {
            // Any failure in reading, parsing or compiling ends here, so this command does not
            // update isSuccessful and the pipeline keeps any earlier value.
            _simulator.writeln("FAILED to create schema using - " + context[4]);
            ex.printStackTrace();
        }
    }

    /**
     * Stores the created schema names as a stack under the name from index 2, pushed in array
     * order so the last schema ends on top; if the results hold no schemaArray, nothing is stored
     * but success is still printed.
     */
    void finish(String[] context, Values results) {
        NSSchema[] schemas = (NSSchema[]) results.get("schemaArray");
        if (schemas != null) {
            Stack stack = new Stack();
            for (int i=0; i<schemas.length; i++)
                stack.push(schemas[i].getNSName().toString());
            _simulator.putStack(context[2], stack);
        }
        _simulator.writeln("Created schema from " + context[4] + " successfully");
    }

    /**
     * Prints the failure line, followed by the text appendReport builds from the whole results
     * structure.
     */
    void report(String[] context, Values results) {
        _simulator.writeln("Failed to create schema from " + context[4]);
        StringBuffer sb = new StringBuffer();
        appendReport(sb, 0, results);
        _simulator.writeln(sb.toString());
    }

    /**
     * Selects which files in a case's instance directory become load and validate lines.
     */
    static final FilenameFilter FILTER = new XMLFilter();

    /**
     * The strings below are fragments of the simulator command lines written into the generated
     * script; the prefixes and suffixes are joined around a schema name or a file path.
     */
    static final String SET_OUTCOME = "set outcome";
    static final String CREATE_SCHEMA_PREFIX = "create schema ";
    static final String CREATE_SCHEMA_SUFFIX = " -t";
    static final String LOAD_NODE = "load node $node ";

    static final String VALIDATE_NODE_PREFIX = "validate $node ";
    static final String VALIDATE_NODE_SUFFIX = " -maxerrors -1 -t";
    /**
     * Going by their text, each pair of decision lines follows a validate or create line: the
     * first tests isValid or isSuccessful and resets outcome on failure, and the second prints the
     * errors on failure.
     */
    static final String INTER_DECISION_1 = "if isValid type PASSED rOuNd TrIp PrOcCeSsInG else reset outcome";
    static final String INTER_DECISION_2 = "if isValid type ----------------------------- else print values errors";
    static final String INTER_DECISION_3 = "if isSuccessful type PASSED rOuNd TrIp PrOcCeSsInG else reset outcome";
    static final String INTER_DECISION_4 = "if isSuccessful type ----------------------------- else print values errors";
    static final String DELETE_SCHEMA = "delete schema ";
    /**
     * The closing lines report overall PASSED or FAILED from the outcome variable that the script
     * sets at its start.
     */
    static final String FINAL_DECISION_1 = "if outcome type ____________________ else type ____________________";
    static final String FINAL_DECISION_2 = "if outcome type PASSED PASSED PASSED else type FAILED FAILED FAILED";
    static final String FINAL_DECISION_3 = "if outcome type ____________________ else type ____________________";



    static final String SCRIPT_XSD = " -xsd ..\\script.xsd";// xsd for script testcase
    static final String SCRIPT_XSD_OPT1 = " -xsd ";// xsd for script testcase

    static final String WORKSPACE = "workspace:";
    static final String SCRIPT_SCHEMA = "workspace:script";// xsd for script testcase

    static final char END_OF_LINE = '\n';
    static final char NEW_LINE = '\n';
    static final String BANNER = "Script created by the Simulator on ";

    /**
     * First runs the first three commands: create the script schema, load the input file into
     * $node and validate it. The schema is then deleted in every case. Only if the schema existed,
     * validation gave "true" and $node was set does it turn each case element into lines and write
     * them to the output file.
     */
    void createScript(String[] context) {
        String iFile = context[2];
        String oFile = context[3];

        // create the script schema, load the input and validate it; delete the schema afterwards
        String[] cmds = { CREATE_SCHEMA_PREFIX + SCRIPT_SCHEMA + SCRIPT_XSD + CREATE_SCHEMA_SUFFIX,
                            LOAD_NODE + iFile,
                            VALIDATE_NODE_PREFIX + SCRIPT_SCHEMA + VALIDATE_NODE_SUFFIX,
                            DELETE_SCHEMA + SCRIPT_SCHEMA };
        // Use Simulator.interpret to use its functionality
        // and put values on the pipeline
        for (int i=0; i< cmds.length -1; i++)
            _simulator.interpret(cmds[i]);

        // resolve pipeline variables
        Document doc = (Document) _simulator.getPipeLineObject("$node");

        // These checks must run before the delete, because nodeExists tests the very schema that
        // the delete command removes.
        if (_simulator.getNamespace().nodeExists(NSName.create(SCRIPT_SCHEMA)) &&
            ((String) _simulator.getPipeLineObject("isValid")).equals("true") && doc != null) {
            _simulator.writeln("Creating script ... ");
            _simulator.interpret(cmds[cmds.length -1]);
        } else {
            // A failed setup still deletes the script schema, then returns without writing any
            // file.
            _simulator.interpret(cmds[cmds.length -1]);
            return;
        }

        // visit the cases to create the script now
        try {
            // document element contains a set of cases
            ElementNode node = (ElementNode) doc.getFirstElement();

            // The script opens with a dated banner and set outcome, so outcome is set before any
            // case can reset it.
            StringBuffer sb = new StringBuffer();
            sb.append(BANNER+(new Date().toString())+NEW_LINE);
            sb.append(NEW_LINE);
            sb.append(NEW_LINE);
            sb.append(SET_OUTCOME+NEW_LINE);
            sb.append(NEW_LINE);
            sb.append(NEW_LINE);

            // Only element children of the root are treated as cases; text and other node types
            // between them are skipped.
            Node testcase = node.getFirstChild();
            while (testcase != null) {
                // element node
                if (testcase.getNodeType() == Node.ELEMENT_NODE) {
                    if (testcase.getLocalName() == CASE) {
                        processCase(testcase, sb);
                    } else if (testcase.getLocalName() == EDI_CASE) {
                        // The sampling rate is parsed afresh for each edi-case and needs at least
                        // six tokens with -s at index 4; a missing or unparsable value leaves the
                        // rate at 1, which uses every file.
                        int samplingRate = 1;
                        if (context.length >= _minimumTokens + 2) {
                            if (context[4].equals(OPTIONAL_SAMPLING_RATE)) {
                                try {
                                    samplingRate = Integer.parseInt(context[5]);
                                } catch (Exception ex) {
                                    _simulator.writeln("Error processing Sampling Rate");
                                }
                            }
                        }
                        processEDICase(testcase, sb, samplingRate);
                    } else {
                        processUnknownCase(testcase, sb);
                    }
                }
                testcase = testcase.getNextSibling();
            }

            // The final lines go after all cases, so they report the outcome left by the whole
            // run.
            sb.append(FINAL_DECISION_1+NEW_LINE);
            sb.append(FINAL_DECISION_2+NEW_LINE);
            sb.append(FINAL_DECISION_3+NEW_LINE);

            // write buffer to a file
            _simulator.writeToFile(oFile, sb.toString());

        } catch (Exception ex) {
            _simulator.writeln("Unable to create a script file");
            ex.printStackTrace();
        }

    }

    /**
     * Reads a case's fields from its first four element children by position, not by name, so
     * their order in the input is what counts; any further children are ignored.
     */
    void processCase(Node testcase, StringBuffer sb) throws WMDocumentException {
        // child elements in order: name, type, schema, instance directory
        String name = null;
        String B2BName = null;
        String type = null;
        String schema = null;
        String instanceDirectory = null;

        int i = 0;
        Node item = testcase.getFirstChild();
        while (item != null) {
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                switch (i) {
                    case 0:
                        name=item.getText();
                        i++;
                        break;
                    case 1:
                        type=item.getText();
                        i++;
                        break;
                    case 2:
                        schema=item.getText();
                        i++;
                        break;
                    case 3:
                        instanceDirectory=item.getText();
                        i++;
                    default:
                        break;
                }
            }
            item = item.getNextSibling();

        } // end of while

        // now we have a good "case" - verify that the data directory exists
        File file = new File(_simulator.getHomeDirectory(), instanceDirectory);
        // The instance directory is resolved against the simulator's home directory; a case whose
        // directory holds no matching files is skipped silently, while a missing directory is
        // reported.
        if (file.isDirectory()) {
            // Does this directory have any XML files ?
            String[] xmlFiles = file.list(FILTER);
            if (xmlFiles != null && xmlFiles.length > 0) {

                B2BName = WORKSPACE+name;
                // For name po, type xsd and schema po.xsd this writes "create schema workspace:po
                // -xsd po.xsd -t"; any type other than xsd selects -dtd.
                sb.append(CREATE_SCHEMA_PREFIX+B2BName+ ' ' +
                    (type.equals("xsd") ? XSD : DTD) +' ' +
                    schema + CREATE_SCHEMA_SUFFIX+NEW_LINE);

                sb.append(NEW_LINE);
                // Each instance file gets a load line with its full path, a validate line against
                // the case schema and the two decision lines, all before the single delete line.
                for (i=0; i<xmlFiles.length; i++) {
                    sb.append(LOAD_NODE+file.getPath()+File.separatorChar+xmlFiles[i]+NEW_LINE);
                    sb.append(VALIDATE_NODE_PREFIX+B2BName+VALIDATE_NODE_SUFFIX+NEW_LINE);
                    sb.append(INTER_DECISION_1+NEW_LINE);
                    sb.append(INTER_DECISION_2+NEW_LINE);
                }

                sb.append(NEW_LINE);
                sb.append(DELETE_SCHEMA+B2BName+NEW_LINE);
                sb.append(NEW_LINE);
                sb.append(NEW_LINE);
            }
        } else {
            _simulator.writeln("Unable to use this test case - "+name);
        }
    }

    /**
     * Reads name, type and schema directory from the first three element children by position,
     * then emits one create, check and delete block for each sampled schema file found under that
     * directory.
     */
    void processEDICase(Node testcase, StringBuffer sb, int samplingRate) throws WMDocumentException {
        // child elements in order: name, type, schema directory
        String name = null;
        String B2BName = null;
        String type = null;
        String schema = null;

        int i = 0;
        Node item = testcase.getFirstChild();
        while (item != null) {
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                switch (i) {
                    case 0:
                        name=item.getText();
                        i++;
                        break;
                    case 1:
                        type=item.getText();
                        i++;
                        break;
                    case 2:
                        schema=item.getText();
                        i++;
                    default:
                        break;
                }
            }
            item = item.getNextSibling();
        } // end of while

        // now we have a good "case" - verify that the schema directory exists
        B2BName = WORKSPACE+name;
        // The schema directory is resolved against the simulator's home directory; if it is not a
        // directory, the case is reported and skipped.
        File file = new File(_simulator.getHomeDirectory(), schema);

        if (file.isDirectory()) {
            // walk the directory and print CREATE lines + checks + DELETE
            walk(file.getPath(), B2BName, type, sb, new Stack(), samplingRate);
        } else {
            _simulator.writeln("Unable to use this test case - "+name);
        }
    }

    /**
     * Recurses through subdirectories and collects regular files on a stack shared across the
     * whole walk, so one sample group can span several directories.
     */
    void walk(String schemaDirectory, String B2BName, String type, StringBuffer sb, Stack stack, int samplingRate) {

        // get the directory
        File file = new File(schemaDirectory);
        if (file.isDirectory()) {
            // check if directory has files
            String[] xsdFiles = file.list();
            if (xsdFiles != null && xsdFiles.length > 0) {
                for (int i=0; i< xsdFiles.length; i++) {
                    String schema = file.getPath()+File.separatorChar+xsdFiles[i];
                    File child = new File(schema);
                    // Files are pushed in the order list() returns them; entries that are not
                    // regular files, such as subdirectories, are walked recursively.
                    if (child.isFile()) {
                        stack.push(schema);
                        // pick one random file out of every samplingRate files
                        if (stack.size() == samplingRate) {
                            // Once the stack holds samplingRate files, one is chosen: index 0 for
                            // rate 1, otherwise a random index below the rate, so rate 3 over
                            // a.xsd, b.xsd and c.xsd picks one of the three.
                            int sample;
                            if (samplingRate == 1)
                                sample = 0;
                            else
                                sample = (int)(Math.random() * samplingRate);

                            schema = (String) stack.elementAt(sample);

                            sb.append(CREATE_SCHEMA_PREFIX+B2BName+ ' ' +
                                (type.equals("xsd") ? XSD : DTD) +' ' +
                                schema + CREATE_SCHEMA_SUFFIX+NEW_LINE);
                            sb.append(NEW_LINE);
                            sb.append(INTER_DECISION_3+NEW_LINE);
                            sb.append(INTER_DECISION_4+NEW_LINE);
                            sb.append(NEW_LINE);
                            sb.append(DELETE_SCHEMA+B2BName+NEW_LINE);
                            sb.append(NEW_LINE);
                            sb.append(NEW_LINE);
                            // Clearing the stack starts the next group; if fewer than samplingRate
                            // files remain at the end, they produce no lines, and a rate below 1
                            // never fills a group.
                            stack.removeAllElements();
                        }
                    } else {
                        walk(schema, B2BName, type, sb, stack, samplingRate);
                    }
                }
            }
        }
    }


    /**
     * Cases with an unrecognised element name add nothing to the script.
     */
    void processUnknownCase(Node testcase, StringBuffer sb) throws WMDocumentException {
    }
}
