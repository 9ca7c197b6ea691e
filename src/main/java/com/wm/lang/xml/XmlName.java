/*
 * Pairs a namespace prefix with a local name, parsing "prefix:local" strings and printing them
 * back in that form.
 */
package com.wm.lang.xml;

import com.wm.util.Name;

public class XmlName {

	public Name nsPrefix;
	public Name localName;


	public XmlName() {}

	public XmlName(String name) {
		setName(name);
	}

	public XmlName(Name nsPrefix, Name localName) {
		this.nsPrefix = nsPrefix;
		this.localName = localName;
	}


	/**
	 * Splits at the first colon: "a:b" gives prefix a and local b, ":b" gives local b with no
	 * prefix, "a:" gives prefix a with null local name, and a name with no colon is all local.
	 */
	public void setName(String name) {
		int colonIx = name.indexOf(':');
		if (colonIx < 0) {
			localName = Name.create(name);
			nsPrefix = null;
		}
		else if (colonIx == 0) {
			localName = Name.create(name.substring(1));
			nsPrefix = null;
		}
		else if (colonIx + 1 == name.length()) {
			localName = null;
			nsPrefix = Name.create(name.substring(0, name.length() - 1));
		}
		else {
			localName = Name.create(name.substring(colonIx + 1));
			nsPrefix = Name.create(name.substring(0, colonIx));
		}
	}


	/**
	 * Returns "" when there is no local name, so a parsed "a:" prints as empty.
	 */
	public String toString() {
		if (localName == null)
			return "";
		if (nsPrefix == null)
			return localName.toString();
		StringBuffer sb = new StringBuffer();
		sb.append(nsPrefix.toString());
		sb.append(':');
		sb.append(localName.toString());
		return sb.toString();
	}


	/**
	 * Overloads rather than overrides Object.equals, and compares both Name parts by reference.
	 */
	public boolean equals(XmlName name) {
		return this.localName == name.localName && this.nsPrefix == name.nsPrefix;
	}
}
