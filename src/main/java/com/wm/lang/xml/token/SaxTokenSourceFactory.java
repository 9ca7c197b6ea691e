/*
 * Adapts a SAX 1 parser to the TokenSource interface. create asks the subclass for a parser and
 * wraps it together with the reader. The first nextToken call runs the whole parse, during which
 * the DocumentHandler callbacks append tokens to a list; that call and later ones hand the queued
 * tokens out in order. Character data is buffered and flushed as one TEXT token before the next
 * element, processing instruction or document end.
 */
package com.wm.lang.xml.token;

import com.wm.lang.xml.token.resources.TokenExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;

import java.io.IOException;
import java.io.Reader;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Token sources that read XML through a SAX 1 parser. The parser's events
 * become tokens whose text is held in the token itself; there are no source
 * offsets and no DTD declarations.
 */
public abstract class SaxTokenSourceFactory implements TokenSourceFactory
{
    public abstract Parser getParser();

    /**
     * The processor, DTD, syntax and on-demand arguments are not used by this source.
     */
    public TokenSource create(TokenProcessor processor, Reader reader, boolean expandDTD, int syntax, boolean onDemand)
        throws IOException, TokenException
    {
        Parser parser = getParser();
        if (parser == null)
            throw new TokenException("no SAX parser available");
        return new SaxTokenSource(parser, reader);
    }

    /**
     * Parses the whole input on the first request and hands out the
     * queued tokens.
     */
    static class SaxTokenSource implements TokenSource, DocumentHandler
    {
        Parser parser;
        Reader reader;
        List tokens = new List();
        int next;
        boolean parsed;
        StringBuffer text;

        SaxTokenSource(Parser parser, Reader reader)
        {
            this.parser = parser;
            this.reader = reader;
        }

        public Token nextToken() throws IOException, TokenException
        {
            if (!parsed) {
                // Set before parsing, so a failed parse is not retried; a later call returns
                // whatever tokens were queued before the failure.
                parsed = true;
                parser.setDocumentHandler(this);
                try {
                    parser.parse(new InputSource(reader));
                }
                catch (SAXParseException e) {
                    throw new TokenException(TokenExceptionBundle.class, TokenExceptionBundle.SAX_ERROR, "",
                        new Object[] { String.valueOf(e.getLineNumber()), String.valueOf(e.getColumnNumber()), e.getMessage() });
                }
                catch (SAXException e) {
                    throw new TokenException(e.getMessage());
                }
            }
            // Returns null once all queued tokens are handed out, and on every call after that.
            if (next < tokens.size())
                return (Token) tokens.elementAt(next++);
            return null;
        }

        public void close()
        {
            try {
                reader.close();
            }
            catch (IOException e) {
                // nothing more to read anyway
            }
        }

        public String getSystemID()
        {
            return null;
        }

        public String getPublicID()
        {
            return null;
        }

        public SourceBuffer getSourceBuffer()
        {
            return null;
        }

        Token add(int type)
        {
            // Pending text is flushed first so that it comes before this token in the list.
            flushText();
            Token t = new Token();
            t.type = type;
            // Offsets are -1 because these tokens carry their own text and have no source buffer
            // behind them.
            t.startTextOffset = -1;
            t.endTextOffset = -1;
            tokens.addElement(t);
            return t;
        }

        static void setName(Token t, String qname)
        {
            int colon = qname.indexOf(':');
            // For example, soap:Body gives prefix soap and local name Body. A name with no colon,
            // or one that starts with a colon, is kept whole as the local name.
            if (colon > 0) {
                t.nsPrefix = Name.create(qname.substring(0, colon));
                t.localName = Name.create(qname.substring(colon + 1));
            }
            else
                t.localName = Name.create(qname);
        }

        void flushText()
        {
            if (text != null) {
                Token t = new Token();
                t.type = Token.TEXT;
                t.startTextOffset = -1;
                t.endTextOffset = -1;
                t.text = text.toString();
                text = null;
                tokens.addElement(t);
            }
        }

        public void startElement(String name, AttributeList atts)
        {
            Token t = add(Token.STARTELEMENT);
            setName(t, name);
            for (int i = 0; i < atts.getLength(); i++) {
                // A scratch token is used only to split the attribute name into prefix and local
                // part.
                Token a = new Token();
                setName(a, atts.getName(i));
                t.addAttribute(a.nsPrefix, a.localName, atts.getValue(i));
            }
        }

        public void endElement(String name)
        {
            setName(add(Token.ENDELEMENT), name);
        }

        public void characters(char[] ch, int start, int length)
        {
            // SAX may deliver one run of text in several calls; they are joined into a single TEXT
            // token.
            if (text == null)
                text = new StringBuffer();
            text.append(ch, start, length);
        }

        public void ignorableWhitespace(char[] ch, int start, int length)
        {
            // Ignorable white space is kept as ordinary text.
            characters(ch, start, length);
        }

        public void processingInstruction(String target, String data)
        {
            Token t = add(Token.PI);
            t.localName = Name.create(target);
            t.text = data;
        }

        public void setDocumentLocator(Locator locator)
        {
        }

        public void startDocument()
        {
        }

        public void endDocument()
        {
            // Flushes any text that follows the last element.
            flushText();
        }
    }
}
