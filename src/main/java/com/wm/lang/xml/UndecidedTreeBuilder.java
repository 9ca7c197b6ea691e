/*
 * Buffers tokens until one shows whether the input is XML or HTML, then hands the document root to
 * the chosen builder and replays every buffered token into it. Text and comments keep the choice
 * open; an xml processing instruction or an element, notation, entity or attribute-list
 * declaration picks XML; any other token, or reaching the end with nothing decided, picks HTML.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.Token;
import com.wm.lang.xml.token.TokenException;
import com.wm.lang.xml.token.WMTokenSource;
import com.wm.lang.xml.token.resources.TokenExceptionBundle;
import com.wm.util.List;

import java.io.IOException;

class UndecidedTreeBuilder extends DocumentTreeBuilder
{

	/**
	 * Clones of all tokens seen so far, in arrival order, for replay after the switch.
	 */
	List tokens;


	UndecidedTreeBuilder(Document inputDocument)
	{
		super(inputDocument);
		tokens = new List();
	}


	void completeDocumentTree()
		throws TokenException
	{
		try {
			// End of input with no deciding token: HTML is assumed, and an IOException from the
			// replay is dropped.
			switchTreeBuilder(new HTMLTreeBuilder(this), false);
		}
		catch (IOException ioexception) { }
	}


	public void processNextToken(Token token)
		throws IOException, TokenException
	{
		// Stored before the switch so the deciding token itself is replayed too.
		tokens.addElement(token.getClone());
		switch (token.type)
		{
		default:
			switchTreeBuilder(new HTMLTreeBuilder(this), false);
			return;

		case Token.TEXT:
		case Token.COMMENT:
			break;

		case Token.PI:
			// only an <?xml ...?> processing instruction decides for XML
			if (token.localName != Document.xmlName && token.localName != Document.XMLName)
				break;

		// Reached from these declarations and by fall-through from an xml processing instruction.
		case Token.ELEMENTDECL:
		case Token.NOTATIONDECL:
		case Token.ENTITYDECL:
		case Token.ATTLISTDECL:
			switchTreeBuilder(new XMLTreeBuilder(this), true);
			break;
		}
	}


	/**
	 * A WMTokenSource is told the chosen mode; with any other token source, HTML is refused with
	 * an exception before the root is touched. HTML completes the load right after the replay,
	 * turning a WMDocumentException into a TokenException.
	 */
	void switchTreeBuilder(DocumentTreeBuilder newTreeBuilder, boolean isXml)
		throws IOException, TokenException
	{
		int size = tokens.size();
		int i = 0;
		if (newTreeBuilder.getTokenSource() instanceof WMTokenSource)
			((WMTokenSource)newTreeBuilder.getTokenSource()).isXml(isXml);
		else if (!isXml) {
			throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.HTML_USE_3RD_PARTY_XML_PARSER, "");
		}
		root.setTreeBuilder(newTreeBuilder);
		while (i < size)
			newTreeBuilder.processNextToken((Token)tokens.elementAt(i++));
		if (!isXml)
			try {
				root.completeLoad();
			}
			catch (WMDocumentException wmDocumentException) {
				throw new TokenException(wmDocumentException.getMessage());
			}
	}

}
