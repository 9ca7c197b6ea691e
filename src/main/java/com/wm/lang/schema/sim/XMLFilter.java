package com.wm.lang.schema.sim;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the XML files (*.xml) of a directory.
 */
public class XMLFilter implements FilenameFilter
{
	public boolean accept(File dir, String name) {
		// The test ignores case, so a name ending in ".XML" is accepted too; dir is not looked at.
		return name.toLowerCase().endsWith(".xml");
	}
}
