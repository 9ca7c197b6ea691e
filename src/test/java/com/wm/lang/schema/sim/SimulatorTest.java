/*
 * Runs the schema Simulator in a separate JVM on a script that creates schemas, loads documents,
 * validates them and prints results, then checks the console output and exit status. The temporary
 * directory serves as both the -b and -h directory. It holds copies of the test files, a saved
 * built-in types node and generated range files. A second test drives run directly with a reader
 * that ends after one command.
 */
package com.wm.lang.schema.sim;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.SchemaTestSupport;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class SimulatorTest
{
	static String classPath() {
		// The child JVM gets this JVM's class path plus any URLs of a URLClassLoader, so it sees
		// the same classes the tests run with.
		StringBuffer cp = new StringBuffer(System.getProperty("java.class.path"));
		ClassLoader loader = SimulatorTest.class.getClassLoader();
		if (loader instanceof URLClassLoader)
			for (URL url : ((URLClassLoader) loader).getURLs())
				cp.append(File.pathSeparator).append(url.getPath());
		return cp.toString();
	}

	@Test
	void scriptCreatesSchemasAndValidatesDocuments(@TempDir Path dir) throws Exception {
		for (String name : new String[] {"po.xsd", "addr.xsd", "order.xml", "bad.xml"})
			Files.copy(SchemaTestSupport.file(name).toPath(), dir.resolve(name));
		// the server tree holds the built-in types' schema where the bootstrap looks for it
		Path ndf = dir.resolve("packages/WmPublic/ns/pub/schema/w3c/datatypes/node.ndf");
		Files.createDirectories(ndf.getParent());
		// Makes sure the built-in types' schema is compiled here, so that its Values can be
		// written out as the node.ndf the child reads.
		SchemaTestSupport.orderSchema();
		NSSchema datatypes = (NSSchema) DNamespace.current().getNode(NSName.create("pub.schema.w3c:datatypes"));
		new XMLCoder(true).writeToFile(ndf.toFile(), new Values(new Object[][] {{"schema", datatypes.getValues()}}));
		Files.writeString(dir.resolve("range.xsd"), SchemaTestSupport.RANGE_XSD);
		// in.xml sits on the range edges, 10 and 100, so it fits; out.xml has b at 201, one above
		// 200, so only b fails.
		Files.writeString(dir.resolve("in.xml"), "<r><a>10</a><b>100</b></r>");
		Files.writeString(dir.resolve("out.xml"), "<r><a>1</a><b>201</b></r>");
		Path script = dir.resolve("run.sim");
		// The script ends with an unknown command, then shutdown, then a line that must never run.
		Files.writeString(script, String.join("\n", "create schema sim.po:schema -xsd po.xsd", "load node doc order.xml",
				"validate doc sim.po:schema", "load node bad bad.xml", "validate bad sim.po:schema -maxerrors -1",
				"print values result", "create schema sim.range:schema -xsd range.xsd", "load node in in.xml",
				"validate in sim.range:schema", "print values result", "load node out out.xml",
				"validate out sim.range:schema", "print values result", "frobnicate", "shutdown", "type never reached", ""));

		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath(), Simulator.class.getName(),
				"-b", dir.toString(), "-h", dir.toString(), "run.sim").redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		// The test expects exit status 200 and shows the whole output if it differs.
		assertEquals(200, process.waitFor(), out);
		assertTrue(out.contains("pub.schema.w3c:datatypes (Schema) loaded"), out);
		// The bootstrap also looks for files that were not created in the -b tree; the test
		// expects it to report them and go on.
		assertTrue(out.contains("Load error: file not found"), "missing bootstrap files are skipped");
		assertTrue(out.contains("Created schema from po.xsd successfully"), out);
		assertTrue(out.indexOf("Validation successful") < out.indexOf("Validation unsuccessful"), out);
		assertTrue(out.contains("errorCode = DT-001") && out.contains("errorCode = DT-012"), out);
		// in.xml passes; for out.xml the path /r/b is printed with its error code on the next
		// line, indented two spaces.
		assertTrue(out.contains("isValid = true") && out.contains("/r/b\n  errorCode = DT-010"), out);
		assertTrue(out.contains("Unrecognized command"), out);
		assertFalse(out.contains("never reached"), out);
	}

	@Test
	void promptEndsAtTheEndOfInput() {
		Simulator simulator = new Simulator();
		// The test sets _in and reads _shutdown directly; the input ends after help, so run
		// returns without a shutdown command and _shutdown stays false.
		simulator._in = new BufferedReader(new StringReader("help\n"));
		simulator.run();
		assertFalse(simulator._shutdown);
	}
}
