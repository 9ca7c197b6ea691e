package com.wm.soap.encoding;

import com.wm.lang.xml.Document;
import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.xform.StringDT;

/**
 * Simple type coder for XML <code>Document</code> objects.
 *
 * DocumentCoder inherits from <code>BaseTypeCoder</code>
 * and implements the <code>ISimpleTypeCoder</code> interface.
 *
 * DocumentCoder's <code>encode(Object)</code> and
 * <code>decode(String)</code> methods convert between the data object and
 * the encoded SOAP-message text.
 *
 * DocumentCoder's <code>getJavaClass()</code>
 * returns the <code>java.lang.String</code> Java class (since
 * it is really the String representation of the document tree).
 *
 */
public class DocumentCoder extends BaseTypeCoder implements ISimpleTypeCoder {

	/**
	 * Returns <code>true</code> because we're a simple type coder.
	 *
	 * @return True.
	 */
	public boolean isSimpleTypeCoder() {

		return true;
	}

	/**
	 * Returns <code>false</code> because we're not a complex type coder.
	 *
	 * @return False.
	 */
	public boolean isComplexTypeCoder() {

		return false;
	}

	/**
	 * Converts the Document to an HTML-encoded String that can be returned
	 * in a SOAP message. Objects that are not a Document encode to an empty String.
	 *
	 * @param data	The value to encode.
	 */
	public String encode(Object data) {

		StringBuffer sb = new StringBuffer();

		//get the string from the document

		if (data instanceof Document) {
			Document doc = (Document) data;

			try {
				doc.appendGeneratedMarkup(sb);
			}
			catch (Exception e) {
				// A markup failure encodes the literal text "Error" instead of throwing.
				sb.append("Error");
			}
		}

		// The markup is HTML-encoded, so "<a/>" is sent as escaped text, not as child elements.
		return StringDT.HTMLEncode(sb.toString());
	}

	/**
	 * Parses the data into a <code>Document</code>; returns null if it
	 * cannot be parsed.
	 *
	 * @param data	The data to decode.
	 */
	public Object decode(String data) {

		//build a document from the data string
		try {
			// Parse failures of any kind yield null, so callers must check for null.
			return new Document(data, null, "UTF8", false, true);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gets the Java class this coder maps to, always java.lang.String.
	 *
	 * @return The <code>Class</code> of <code>String</code>.
	 */
	public Class getJavaClass() {

		// This is String even though decode returns a Document.
		return String.class;
	}
}
