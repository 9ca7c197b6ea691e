/*
 * Maps support-info keys to English labels for Java, OS, user, path and locale details. Only
 * JavaVersion is a pattern: {0} followed by {1} in parentheses, then a trailing space.
 */
package com.wm.app.b2b.util.resources;

import java.util.ListResourceBundle;

public class SupportInfoBundle extends ListResourceBundle {

	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
		{ "KeyJavaVersion", 	"Java Version" },
		{ "KeyJavaVendor", 	"Java Vendor" },
		{ "KeyClasspath", 	"Server Classpath" },
		{ "KeyJavaClasspath", 	"Java Classpath" },
		{ "KeyJavaHome", 	"Java Home" },
		{ "KeyOS", 		"OS" },
		{ "KeyOSPlatform", 	"OS Platform" },
		{ "KeyOSVersion", 		"OS Version" },
		{ "KeyCurrentUser", 	"Current User" },
		{ "KeyWorkingDir", 	"Working Dir" },
		{ "KeyPathSeparator", 	"Path Separator" },
		{ "JavaVersion", 	"{0} ({1}) " },
		{ "KeyLoadedPlugIns", 	"Plug-Ins" },
		{ "KeyLocale",		"Locale" },
	};

}
