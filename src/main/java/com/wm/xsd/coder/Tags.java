package com.wm.xsd.coder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the tags, including open and closing. This is used by complex type components to hold
 * the tags for the nested elements that it and its ancestors have created.
 */
class Tags implements ITags, CoderConstants {
	
	/**
	 * This is a collection of strings that may include open and closing tags. If the tag
	 * is intended as an open tag, then the tag also bears the attributes and namespace 
	 * declarations constructed for it.
	 */
	private List _tags = new ArrayList(CAPACITY);
	
	/**
	 * Set to true if the tag to follow will be an empty element tag.
	 */
	private boolean _isEmptyTag;
	
	private static final int CAPACITY = 3;
	
	/**
	 * Returns the number of tags held.
	 */
	public int size() {
		return _tags.size();
	}
	
	public void add(String tag) {
		_tags.add(tag);
	}
	
	public void clear() {
		_tags.clear();
		// The empty-tag flag is reset together with the tags so that a reused holder starts fresh.
		_isEmptyTag = false;
	}
	
	public void setEmptyTag(boolean isEmptyTag) {
		_isEmptyTag = isEmptyTag;
	}
	
	/**
	 * @return True if the tag to follow will be an empty element tag.
	 */
	public boolean isEmptyTag() {
		return _isEmptyTag;
	}

	public String get(int index) {
		return (String)_tags.get(index);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		int size = size();
		for (int i=0; i<size; i++) {
			sb.append(_tags.get(i));
			// Every tag, including the last one, is followed by a newline.
			sb.append('\n');
		}
		return sb.toString();
	}
}
