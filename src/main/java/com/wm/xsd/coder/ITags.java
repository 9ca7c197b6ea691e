package com.wm.xsd.coder;

/**
 * The tags a component coder gives for one component.
 */
public interface ITags
	{
	int size();

	void add(String tag);

	void clear();

	/**
	 * A self-closing tag set; the writer then asks for no end tags.
	 */
	void setEmptyTag(boolean isEmptyTag);

	boolean isEmptyTag();

	String get(int index);
	}
