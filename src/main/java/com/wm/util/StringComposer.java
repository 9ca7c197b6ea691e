/*
 * Renders an IData as indented text, one key per line, recursing into nested IData and IData
 * arrays with two more spaces per level. Strings print as they are and string arrays print on one
 * line in braces. Other object arrays show only their size, and any other value is followed by its
 * class.
 */
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

public class StringComposer {
  
  public static final String toString(final IData data) {
    final StringBuffer sb = new StringBuffer();
    appendReport(sb, 0, data);
    return sb.toString();
  }

  private static final void appendReport(final StringBuffer sb, final int indent, final IData data) {
    final IDataCursor cursor = data.getCursor();
    while(cursor.next()) {
      final String key = cursor.getKey();
      final Object value = cursor.getValue();
      if(value == null) {
	appendKey(sb, indent, new java.lang.StringBuffer().append(key).append(" = null").append('\n').toString());
      }
      else if(value instanceof Object[]) {
	if(value instanceof IData[]) {
	  final IData[] dataArray = (IData[])value;
	  for(int i=0; i<dataArray.length; i++) {
	    // Each array element gets its own "key[i]" header and a nested report, so an empty IData
	    // array prints nothing at all for its key.
	    appendKey(sb, indent, new java.lang.StringBuffer().append(key).append('[').append(i).append(']').append('\n').toString());
	    appendReport(sb, indent+2, dataArray[i]);
	  }
	}
	else if(value instanceof String[]) {
	  final String[] stringArray = (String[])value;
	  // No newline is passed here, so the elements follow on the same line: {"x","y"} under key
	  // "a" prints "a = {x, y}".
	  appendKey(sb, indent, new java.lang.StringBuffer().append(key).append(" = {").toString());
	  for(int i=0; i<stringArray.length; i++) {
	    sb.append(stringArray[i]);
	    if(i+1 < stringArray.length) {
	      sb.append(", ");
	    }
	  }
	  sb.append('}').append('\n');
	}
	else {
	  final Object[] objectArray = (Object[])value;
	  appendKey(sb, indent, new java.lang.StringBuffer().append(key).append(" = *object[], size=").append(objectArray.length).append('\n').toString());
	}
      }
      else if (value instanceof IData) {
	appendKey(sb, indent, new java.lang.StringBuffer().append(key).append(" = ").append('\n').toString());
	appendReport(sb, indent+2, (IData)value);
      }
      else if (value instanceof String) {
	 final String string = (String)value;
	 appendKey(sb, indent, new java.lang.StringBuffer().append(key).append(" = ").append(string).append('\n').toString()); 
      }
      else {
	 appendKey(sb, indent, new java.lang.StringBuffer().append(key).append(" = ").append(value.toString()).append(" (").append(value.getClass()).append(')').append('\n').toString()); 
      }
    }
  }

  private static final void appendKey(final StringBuffer sb, final int indent, final String key) {
    // Writes indent spaces before the text. toString starts at 0, and each nesting level adds two.
    final char[] charArray = new char[indent];
    for(int i=0; i<charArray.length; i++) {
      charArray[i] = ' ';
    }
    sb.append(charArray);
    sb.append(key);
  }
}
