/*
 * Holds an XML text node's characters, either as its own String or as a range of the owning
 * document's source buffer. When the String is null, the accessors read the range [startTextIndex,
 * endTextIndex) from the buffer instead. Three output forms build on that choice: escaped markup
 * through the entity table, squeezed text where whitespace runs become single spaces, and data
 * text trimmed according to whether neighbouring nodes are text. A boolean returned by the
 * squeezed and data methods lets a caller carry state from one node into the next.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.EntityTable;
import com.wm.lang.xml.token.SourceBuffer;
import com.wm.lang.xml.token.Token;

import java.io.PrintStream;

public class TextNode extends SourceNode {

	/**
	 * Literal content when non-null; null means the content lives in the source buffer between the
	 * two indices.
	 */
	String text;

	/**
	 * Inclusive start offset into document.sourceBuffer; -1 for a node built from a plain String.
	 */
	int startTextIndex;
	/**
	 * Exclusive end offset: the loops stop before it and treat endTextIndex - 1 as the last
	 * character.
	 */
	int endTextIndex;


	TextNode(Document inputDocument, String inputtext) {
		super(inputDocument);
		this.text = inputtext;
		this.startTextIndex = -1;
		this.endTextIndex = -1;
	}


	TextNode(Document inputDocument, Token textToken) {
		super(inputDocument, textToken);
		this.text = textToken.getText();
		this.startTextIndex = textToken.getStartTextIndex();
		this.endTextIndex = textToken.getEndTextIndex();
		// A token with no separate text range reports -1, and its whole source range is used
		// instead.
		if(startTextIndex == -1) {
			startTextIndex = textToken.getStartSourceIndex();
			endTextIndex = textToken.getEndSourceIndex();
		}
	}


	protected TextNode(TextNode tn) {
		super(tn);
		text = tn.getText();
		setStartTextIndex(tn.getStartTextIndex());
		setEndTextIndex(tn.getEndTextIndex());
	}


	public char [ ] getTextArray() {
		return getText().toCharArray();
	}


	/**
	 * With canonicalization on, the escaped text is canonicalized as well; otherwise a String is
	 * escaped, while a buffer-backed range is copied from the source as it stands through
	 * appendText.
	 */
	public void appendGeneratedMarkup(StringBuffer sb) {
		if (Document.canonicalize)
			sb.append(Document.canonicalizeText(EntityTable.getXmlString(getText(), false)));
		else if (text != null) {
			sb.append(EntityTable.getXmlString(text, false));
		}
		else
			appendText(sb, false);
	}

	public int getNodeType() {
		return TEXT_NODE;
	}


	public boolean isTextNode() {
		return true;
	}


	public String getText() {
		if (text != null) {
			return text;
		}
		// Buffer-backed node: the characters between the indices in the document's source.
		return document.sourceBuffer.getString(startTextIndex, endTextIndex);
	}


	void appendText(StringBuffer sb, boolean withDelimiters) {
		if (text != null) {
			sb.append(text);
		}
		else {
			document.sourceBuffer.appendString(sb, startTextIndex, endTextIndex);
		}
	}


	/**
	 * Appends the text with every run of space characters collapsed to one ' ', and returns
	 * whether the output now ends in a space. A caller feeds that back as prevIsSpace for the next
	 * node, so a run split across nodes still gives one space, and leading spaces vanish when
	 * prevIsSpace is already true. Example: " a  b" with prevIsSpace false appends " a b" and
	 * returns false.
	 */
	boolean appendSqueezedText(StringBuffer sb, boolean withDelimiters, boolean prevIsSpace) {
		int ch;
		int lastStart;
		int i;
		int lastI;

		if (text != null) {
			ch = 0;
			lastStart = 0;
			int len = text.length();
			for (i = 0; i < len; i++)
			{
				ch = text.charAt(i);
				if (!prevIsSpace)
				{
					if (isSpace(ch))
					{
						prevIsSpace = true;
						// At index 0 nothing of this node is pending, so only the space is
						// written.
						if (i != 0)
							appendSubstring(sb, text, lastStart, i);
						sb.append(' ');
					}
				}
				else if (!isSpace(ch))
				{
					lastStart = i;
					prevIsSpace = false;
				}

			}

			// A trailing non-space run is never flushed inside the loop, so it is written here.
			if (!prevIsSpace)
				appendSubstring(sb, text, lastStart, i);
			return prevIsSpace;
		}
		// Same algorithm over the source buffer range, with startTextIndex playing the role of
		// index 0.
		ch = 0;
		lastStart = startTextIndex;
		lastI = startTextIndex;
		int end = endTextIndex;
		SourceBuffer ib = document.sourceBuffer;
		for (i = lastI; i < end; i++)
		{
			ch = ib.getChar(i);
			if (!prevIsSpace)
			{
				if (isSpace(ch))
				{
					prevIsSpace = true;
					if (i != startTextIndex)
						ib.appendString(sb, lastStart, i);
					sb.append(' ');
				}
			}
			else if (!isSpace(ch))
			{
				lastStart = i;
				prevIsSpace = false;
			}
		}
		if (!prevIsSpace)
			ib.appendString(sb, lastStart, i);
		return prevIsSpace;
	}


	/**
	 * String.trim removes characters up to U+0020, while the buffer path below trims by
	 * Character.isWhitespace.
	 */
	public String getTextAsData() {
		if (text != null) {
			return text.trim();
		}
		StringBuffer sb = new StringBuffer();
		appendTextAsData(sb, false, false);
		return sb.toString();
	}


	/**
	 * Trims by neighbours: text on both sides keeps everything, text before only drops trailing
	 * whitespace, otherwise leading whitespace is dropped and trailing too unless text follows.
	 * Returns true whenever both neighbours are text, else only when a character was appended.
	 */
	boolean appendTextAsData(StringBuffer sb, boolean prevWasText, boolean nextIsText) {
		if (prevWasText) {
			if (nextIsText) {

				if (text != null) {
					sb.append(text);
					return true;
				}
				document.sourceBuffer.appendString(sb, startTextIndex, endTextIndex);
				return true;
			}
			if (text != null) {
				int end = text.length() - 1;
				// Walks back over trailing whitespace; end reaches -1 when the text is all
				// whitespace.
				for (; end >= 0 && Character.isWhitespace(text.charAt(end)); end--)
				;
				if (end >= 0) {
					int i = 0;
					// Example: "ab  " leaves end = 1, so "ab" is appended.
					do sb.append(text.charAt(i++));
					while (i <= end);
					return true;
				}
				return false;
			}
			int j = startTextIndex;
			int end = endTextIndex - 1;
			SourceBuffer ib = document.sourceBuffer;
			for (; end >= j && Character.isWhitespace(ib.getChar(end)); end--)
			;
			if (end >= j) {
				int i = j;
				do sb.append(ib.getChar(i++));
				while (i <= end);
				return true;
			}
			return false;
		}
		if (text != null) {
			int i = 0;
			int end = text.length() - 1;
			// Skips leading whitespace; i > end means the text is whitespace only.
			for (; i <= end && Character.isWhitespace(text.charAt(i)); i++)
			;
			if (i <= end) {
				if (!nextIsText) {
					// No bound is needed: charAt(i) is non-whitespace, so the backward scan stops
					// at or above i.
					for (; Character.isWhitespace(text.charAt(end)); end--);
				}
				if (i <= end) {
					do sb.append(text.charAt(i++));
					while (i <= end);
					return true;
				}
				return false;
			}
			return false;
		}
		// Buffer version of the same trim, with endTextIndex - 1 as the last included character.
		int i = startTextIndex;
		int end = endTextIndex - 1;
		SourceBuffer ib = document.sourceBuffer;
		for (; i <= end && Character.isWhitespace(ib.getChar(i)); i++)
		;
		if (i <= end) {
			if (!nextIsText) {
				for (; Character.isWhitespace(ib.getChar(end)); end--);
			}
			if (i <= end) {
				do sb.append(ib.getChar(i++));
				while (i <= end);
				return true;
			}
			return false;
		}
		return false;
	}


	/**
	 * Unicode space separators plus code points 7 through 13, a range that takes in tab, line feed
	 * and carriage return.
	 */
	private boolean isSpace(int ch) {
		return Character.isSpaceChar((char)ch) || (ch > 6 && ch < '\016');
	}


	public int getStartTextIndex() {
		return startTextIndex;
	}


	public int getEndTextIndex() {
		return endTextIndex;
	}


	public void setStartTextIndex(int ix) {
		startTextIndex = ix;
	}


	public void setEndTextIndex(int ix) {
		endTextIndex = ix;
	}


	/**
	 * The copy keeps both the String and the buffer indices of this node.
	 */
	public Node getClone() {
		return new TextNode(this);
	}


	public void printNode(PrintStream ps) {
		ps.println((new StringBuffer("Number ")).append(getPosition()).append(": ").append(getNodeTypeString()).toString());
		ps.println(getText());
	}


	public String toString() {
		return (new StringBuffer("Text: ")).append(getText()).toString();
	}


	static void appendSubstring(StringBuffer sb, String str, int start, int end) {
		for (int i = start; i < end; i++) {
			sb.append(str.charAt(i));
		}
	}


	/**
	 * Creates a String-backed node whose indices stay -1.
	 */
	public static final TextNode create(Document dn, String text) {
		return new TextNode(dn, text);
	}
}
