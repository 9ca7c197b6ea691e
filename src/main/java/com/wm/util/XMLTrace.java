package com.wm.util;

import com.wm.util.template.Reporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * <P>
 * XMLTrace class is a subclass of Trace class, It creates and manages an XML
 * development Trace log where a log entry can have multiple records. Each log
 * record can contain any number of elements depending on the Template.
 */
public class XMLTrace extends Trace {
	private static String XML_HDR = "<?xml version=\"1.0\" standalone=\"yes\"?>\n";

	private static String XMLLOG_DELIM_BEG = "<IS_XML_LOG>\n";

	private static String XMLLOG_DELIM_END = "</IS_XML_LOG>\n";

	private static String XMLDOCTYPE = "\n<!DOCTYPE IS_LOG [\n<!ENTITY e1 SYSTEM \"";

	private static String XMLDOCTYPE2 = "\">\n]>\n\n<IS_LOG>\n&e1;\n</IS_LOG>\n";

	private Reporter reporter;

	/**
	 * Creates a new Trace Log. This Trace Log is an XML file that is composed of
	 * various records as specified in the Template
	 * 
	 * @param dictionaryFile
	 *            The error codes file
	 * @param outputFile
	 *            The location of the log file
	 * @param outputTemplateFile
	 *            The template specifing how the time, messages facility code,
	 *            etc. should be displayed.
	 * @param props
	 *            Trace properties
	 */
	public XMLTrace(String dictionaryFile, String outputFile, String outputTemplateFile, Properties props)
	throws FileNotFoundException, Exception {
		super(dictionaryFile, outputFile, props);

		try {
			File f = new File(outputTemplateFile);
			// The template must be an existing file. The Reporter receives its name and parent
			// directory separately.
			if (!f.isFile())
				throw new FileNotFoundException(outputTemplateFile);
			reporter = new Reporter(f.getName(), f.getAbsoluteFile().getParentFile());
		} catch (Exception e) {
			throw e;
		}
	} // constructor

	/**
	 * Entries are written only when severity is at most the configured level and the facility is
	 * set. Any failure is swallowed, so logging never throws into the caller.
	 */
	protected void WriteLog(int code, int severity, int facility, String facilityMsg, String msg) {
		// only entries within the configured level and facility are written
		if (severity > getLevel())
			return;

		if (!isFacilitySet(facility))
			return;
		try {
			Values out = new Values();
			out.put("errorCode", Integer.toString(code));
			out.put("severity", getSeverityAsStr(severity));
			out.put("facility", facilityMsg);
			out.put("errorMsg", msg);
			out.put("time", getDateStamp());
			if (reporter != null) {
				reporter.reportToOutput(out, log);
			}
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * The root document is written only when the log file was newly created.
	 */
	protected void writeInitLine() {
		if (getOutFileCreated())
			createRootDoc();
	}

	/**
	 * Writes "rootDoc" plus the log name beside the log, e.g. server.xml gives rootDocserver.xml,
	 * overwriting any existing file. The DOCTYPE declares the log as external entity e1 inside
	 * IS_LOG, so the log can hold bare records without a single root element.
	 */
	private void createRootDoc() {
		// Setup the root document, which pulls in the log file as an external entity
		try {
			File f = new File(getLogFile());
			StringBuffer rootDoc = new StringBuffer(f.getName());
			rootDoc.insert(0, "rootDoc");
			FileOutputStream fo = new FileOutputStream(new File(f.getParent(), rootDoc.toString()), false);
			fo.write(XML_HDR.getBytes());
			fo.write((XMLDOCTYPE + "./" + f.getName() + XMLDOCTYPE2).getBytes());
			fo.close();
		} catch (Exception e) {
			//
		}
	}

	public static void main(String[] args) {
		XMLTrace dbgTrace = null;
		try {
			// create the log file
			dbgTrace = new XMLTrace("d:\\logstr_en.txt", "d:\\server.xml",
					"d:\\template.xml", null);
		} catch (Exception e) {
		}
		dbgTrace.setFacility(1);
		dbgTrace.setLevel(VERBOSE5);
		dbgTrace.log(3, 1, "Hello");
		dbgTrace.log(3, 1, "Hello");
		dbgTrace.log(3, 1, "Hello");
		return;
	}

}
