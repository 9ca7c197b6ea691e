/*
 * Decodes an XML stream into an IData, choosing between XMLCoder and IDataXMLCoder by the
 * document's root element. decode peeks at up to 64 bytes to pick a character encoding, parses the
 * whole stream into a Document, then calls setFileType to classify it before handing the tree to
 * the matching coder. The document, the detected type and the coder used are kept in instance
 * fields, and each decode call overwrites them. getFileType therefore reports only the outcome of
 * the most recent decode. The two root names and the fallback encoding are static and are set once
 * when the class loads.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XMLCoderWrapper
{

    /**
     * Result of the latest setFileType call, one of the three TYPE_ constants; it stays
     * TYPE_UNKNOWN until a decode classifies a document.
     */
    int type = TYPE_UNKNOWN;
    /**
     * A new coder is built on each decode that matches its root, so whichever of these two fields
     * was not used keeps the instance left by an earlier call, or null.
     */
    XMLCoder xmlCoder;
    IDataXMLCoder idataCoder;
    /**
     * Parsed tree of the latest decode; it stays set after decode returns, including when the root
     * is unrecognised and an exception is thrown.
     */
    Document doc = null;
    /**
     * The three codes are distinct, so callers can compare getFileType against them with ==.
     */
    static final int TYPE_UNKNOWN = 0;
    static final int TYPE_XMLCODER = 1;
    static final int TYPE_IDATAXMLCODER = 2;
    /**
     * Root-element names matched in setFileType, created in the static block below.
     */
    static Name idataRootTag;
    static Name valuesRootTag;
    /**
     * Encoding used when the stream header does not declare UTF-8.
     */
    static String fileEncoding;

    /**
     * Only the type is reset here; doc and both coders remain null until the first decode.
     */
    public XMLCoderWrapper()
    {
        type = TYPE_UNKNOWN;
    }

    public int getFileType()
    {
        return type;
    }

    /**
     * Scans only the document's direct children in order, and the first child whose local name
     * matches either root tag decides the type. For example, a tree whose top-level element is
     * Values gives TYPE_XMLCODER. A null doc, or no matching child, gives TYPE_UNKNOWN.
     */
    private void setFileType()
        throws WMDocumentException
    {
        if(doc == null)
        {
            type = TYPE_UNKNOWN;
            return;
        }
        for(Node n = doc.getFirstChild(); n != null; n = doc.getNextSiblingOfChild(n))
        {
            Name lmyName = n.getLocalName();
            // Compared by reference with ==, so a match depends on getLocalName returning the same
            // Name object held in the static field, not just an equal string.
            if(idataRootTag == lmyName)
            {
                type = TYPE_IDATAXMLCODER;
                return;
            }
            if(valuesRootTag == lmyName)
            {
                type = TYPE_XMLCODER;
                return;
            }
        }

        // Reached when no direct child carried either root name.
        type = TYPE_UNKNOWN;
    }

    /**
     * Returns the IData built by the chosen coder. An IOException from reading propagates
     * unchanged, while parse and classification failures come back as InvalidDatatypeException.
     */
    public IData decode(InputStream in)
        throws IOException, InvalidDatatypeException
    {
        // 64 matches both the buffer size and the mark limit below, so the peek can never run past
        // the marked region.
        byte bytes[] = new byte[64];
        try
        {
            BufferedInputStream bin;
            // Wrapping the stream makes mark and reset available even when the caller's stream
            // does not support them.
            bin = new BufferedInputStream(in, 64);
            // peek at the XML header to pick the document encoding
            bin.mark(64);
            // May return fewer than 64 bytes, and then only those are inspected. An empty stream
            // returns -1, which the String constructor below rejects with an unchecked exception.
            int numRead = bin.read(bytes);
            // Rewinds to the first byte so that the parser sees the XML declaration as well.
            bin.reset();
            // ISO-8859-1 maps every byte to exactly one char, so the ASCII declaration text can be
            // searched whatever the real encoding is. The sample header "<?xml version='1.0'
            // encoding='UTF-8'?>" is 38 chars, well inside the window; a declaration that starts
            // later than the bytes read is not seen.
            String xmlString = new String(bytes, 0, numRead, "8859_1");
            String encoding = fileEncoding;
            // Both the double-quoted form encoding="UTF-8" and the single-quoted form
            // encoding='UTF-8' are matched. Any other declared encoding is not looked at here.
            if(xmlString.indexOf("encoding=\"UTF-8\"") != -1 || xmlString.indexOf("encoding='UTF-8'") != -1)
            {
                // "UTF8" is Java's alias for the UTF-8 charset.
                encoding = "UTF8";
            }
            // Parses the entire buffered stream with the chosen encoding. Parse errors surface as
            // WMDocumentException and are caught below.
            doc = new Document(bin, "XMLCoderFile", encoding, false, true);
            // Must run after doc is assigned, because it reads the new tree; the branches below
            // depend on the type it sets.
            setFileType();
            if(type == TYPE_XMLCODER)
            {
                // Values-rooted documents go to XMLCoder, and the fresh instance replaces any
                // earlier one.
                xmlCoder = new XMLCoder(true);
                return xmlCoder.decode(doc);
            }
            if(type == TYPE_IDATAXMLCODER)
            {
                // IDataXMLCoder-rooted documents go to IDataXMLCoder.
                idataCoder = new IDataXMLCoder();
                return idataCoder.decode(doc);
            } else
            {
                // An unrecognised root element ends in an exception keyed XMLCODERWRAPPER_FILE with
                // an empty argument.
                throw new InvalidDatatypeException(CoderExceptionBundle.class, CoderExceptionBundle.XMLCODERWRAPPER_FILE, "");
            }
        }
        catch(WMDocumentException e)
        {
            // Only the exception's string form is carried into the new exception.
            throw new InvalidDatatypeException(e.toString());
        }
    }

    /**
     * Decodes three sample documents and prints each source text and its decoded IData to standard
     * error.
     */
    public static void main(String args[])
        throws Exception
    {
        String valuesUtf8Txt = "<?xml version='1.0' encoding='UTF-8'?>\n\n<Values version=\"2.0\">\n  <value name=\"testString\">testStringValue</value>\n  <array name=\"testStringList\" type=\"value\" depth=\"1\">\n    <value>testStringListValue1</value>\n    <value>testStringListValue2</value>\n    <value>testStringListValue3</value>\n    <value></value>\n  </array>\n  <array name=\"testStringTable\" type=\"value\" depth=\"2\">\n    <array type=\"value\" depth=\"1\">\n      <value>1</value>\n      <value>11</value>\n      <value>21</value>\n    </array>\n    <array type=\"value\" depth=\"1\">\n      <value>2</value>\n      <value>12</value>\n      <value>22</value>\n    </array>\n    <array type=\"value\" depth=\"1\">\n      <value>3</value>\n      <value>13</value>\n      <value>23</value>\n    </array>\n    <array type=\"value\" depth=\"1\">\n      <value>4</value>\n      <value>14</value>\n      <value>24</value>\n    </array>\n  </array>\n  <record name=\"pipeline\" javaclass=\"com.wm.util.Values\">\n    <value name=\"testString\">testStringValue</value>\n    <array name=\"testStringList\" type=\"value\" depth=\"1\">\n      <value>testStringListValue1</value>\n      <value>testStringListValue2</value>\n      <value>testStringListValue3</value>\n      <value></value>\n    </array>\n    <array name=\"testStringTable\" type=\"value\" depth=\"2\">\n      <array type=\"value\" depth=\"1\">\n        <value>1</value>\n        <value>11</value>\n        <value>21</value>\n      </array>\n      <array type=\"value\" depth=\"1\">\n        <value>2</value>\n        <value>12</value>\n        <value>22</value>\n      </array>\n      <array type=\"value\" depth=\"1\">\n        <value>3</value>\n        <value>13</value>\n        <value>23</value>\n      </array>\n      <array type=\"value\" depth=\"1\">\n        <value>4</value>\n        <value>14</value>\n        <value>24</value>\n      </array>\n    </array>\n    <record name=\"testRecord\" javaclass=\"com.wm.util.Values\">\n      <value name=\"testString\">testStringValue</value>\n      <array name=\"testStringList\" type=\"value\" depth=\"1\">\n        <value>testStringListValue1</value>\n        <value>testStringListValue2</value>\n        <value>testStringListValue3</value>\n        <value></value>\n      </array>\n      <array name=\"testStringTable\" type=\"value\" depth=\"2\">\n        <array type=\"value\" depth=\"1\">\n          <value>1</value>\n          <value>11</value>\n          <value>21</value>\n        </array>\n        <array type=\"value\" depth=\"1\">\n          <value>2</value>\n          <value>12</value>\n          <value>22</value>\n        </array>\n        <array type=\"value\" depth=\"1\">\n          <value>3</value>\n          <value>13</value>\n          <value>23</value>\n        </array>\n        <array type=\"value\" depth=\"1\">\n          <value>4</value>\n          <value>14</value>\n          <value>24</value>\n        </array>\n      </array>\n    </record>\n  </record>\n  <value name=\"fileName\">flow_save_restore_pipe.xml</value>\n</Values>\n";
        String valuesTxt = "<?xml version='1.0'?>\n\n<Values version=\"2.0\">\n  <value name=\"testString\">testStringValue</value>\n  <array name=\"testStringList\" type=\"value\" depth=\"1\">\n    <value>testStringListValue1</value>\n    <value>testStringListValue2</value>\n    <value>testStringListValue3</value>\n    <value></value>\n  </array>\n  <array name=\"testStringTable\" type=\"value\" depth=\"2\">\n    <array type=\"value\" depth=\"1\">\n      <value>1</value>\n      <value>11</value>\n      <value>21</value>\n    </array>\n    <array type=\"value\" depth=\"1\">\n      <value>2</value>\n      <value>12</value>\n      <value>22</value>\n    </array>\n    <array type=\"value\" depth=\"1\">\n      <value>3</value>\n      <value>13</value>\n      <value>23</value>\n    </array>\n    <array type=\"value\" depth=\"1\">\n      <value>4</value>\n      <value>14</value>\n      <value>24</value>\n    </array>\n  </array>\n  <record name=\"pipeline\" javaclass=\"com.wm.util.Values\">\n    <value name=\"testString\">testStringValue</value>\n    <array name=\"testStringList\" type=\"value\" depth=\"1\">\n      <value>testStringListValue1</value>\n      <value>testStringListValue2</value>\n      <value>testStringListValue3</value>\n      <value></value>\n    </array>\n    <array name=\"testStringTable\" type=\"value\" depth=\"2\">\n      <array type=\"value\" depth=\"1\">\n        <value>1</value>\n        <value>11</value>\n        <value>21</value>\n      </array>\n      <array type=\"value\" depth=\"1\">\n        <value>2</value>\n        <value>12</value>\n        <value>22</value>\n      </array>\n      <array type=\"value\" depth=\"1\">\n        <value>3</value>\n        <value>13</value>\n        <value>23</value>\n      </array>\n      <array type=\"value\" depth=\"1\">\n        <value>4</value>\n        <value>14</value>\n        <value>24</value>\n      </array>\n    </array>\n    <record name=\"testRecord\" javaclass=\"com.wm.util.Values\">\n      <value name=\"testString\">testStringValue</value>\n      <array name=\"testStringList\" type=\"value\" depth=\"1\">\n        <value>testStringListValue1</value>\n        <value>testStringListValue2</value>\n        <value>testStringListValue3</value>\n        <value></value>\n      </array>\n      <array name=\"testStringTable\" type=\"value\" depth=\"2\">\n        <array type=\"value\" depth=\"1\">\n          <value>1</value>\n          <value>11</value>\n          <value>21</value>\n        </array>\n        <array type=\"value\" depth=\"1\">\n          <value>2</value>\n          <value>12</value>\n          <value>22</value>\n        </array>\n        <array type=\"value\" depth=\"1\">\n          <value>3</value>\n          <value>13</value>\n          <value>23</value>\n        </array>\n        <array type=\"value\" depth=\"1\">\n          <value>4</value>\n          <value>14</value>\n          <value>24</value>\n        </array>\n      </array>\n    </record>\n  </record>\n  <value name=\"fileName\">flow_save_restore_pipe.xml</value>\n</Values>\n";
        String idataTxt = "<?xml version='1.0' encoding='UTF-8'?>\n\n<IDataXMLCoder version=\"1.0\">\n  <record javaclass=\"com.wm.data.BasicData\">\n    <value name=\"testString\">testStringValue</value>\n    <array name=\"testStringList\" type=\"value\" depth=\"1\">\n      <value>testStringListValue1</value>\n      <value>testStringListValue2</value>\n      <value>testStringListValue3</value>\n      <value></value>\n    </array>\n    <array name=\"testStringTable\" type=\"value\" depth=\"2\">\n      <array type=\"value\" depth=\"1\">\n        <value>1</value>\n        <value>11</value>\n        <value>21</value>\n      </array>\n      <array type=\"value\" depth=\"1\">\n        <value>2</value>\n        <value>12</value>\n        <value>22</value>\n      </array>\n      <array type=\"value\" depth=\"1\">\n        <value>3</value>\n        <value>13</value>\n        <value>23</value>\n      </array>\n      <array type=\"value\" depth=\"1\">\n        <value>4</value>\n        <value>14</value>\n        <value>24</value>\n      </array>\n    </array>\n    <record name=\"pipeline\" javaclass=\"com.wm.data.BasicData\">\n      <value name=\"testString\">testStringValue</value>\n      <array name=\"testStringList\" type=\"value\" depth=\"1\">\n        <value>testStringListValue1</value>\n        <value>testStringListValue2</value>\n        <value>testStringListValue3</value>\n        <value></value>\n      </array>\n      <array name=\"testStringTable\" type=\"value\" depth=\"2\">\n        <array type=\"value\" depth=\"1\">\n          <value>1</value>\n          <value>11</value>\n          <value>21</value>\n        </array>\n        <array type=\"value\" depth=\"1\">\n          <value>2</value>\n          <value>12</value>\n          <value>22</value>\n        </array>\n        <array type=\"value\" depth=\"1\">\n          <value>3</value>\n          <value>13</value>\n          <value>23</value>\n        </array>\n        <array type=\"value\" depth=\"1\">\n          <value>4</value>\n          <value>14</value>\n          <value>24</value>\n        </array>\n      </array>\n      <record name=\"testRecord\" javaclass=\"com.wm.data.BasicData\">\n        <value name=\"testString\">testStringValue</value>\n        <array name=\"testStringList\" type=\"value\" depth=\"1\">\n          <value>testStringListValue1</value>\n          <value>testStringListValue2</value>\n          <value>testStringListValue3</value>\n          <value></value>\n        </array>\n        <array name=\"testStringTable\" type=\"value\" depth=\"2\">\n          <array type=\"value\" depth=\"1\">\n            <value>1</value>\n            <value>11</value>\n            <value>21</value>\n          </array>\n          <array type=\"value\" depth=\"1\">\n            <value>2</value>\n            <value>12</value>\n            <value>22</value>\n          </array>\n          <array type=\"value\" depth=\"1\">\n            <value>3</value>\n            <value>13</value>\n            <value>23</value>\n          </array>\n          <array type=\"value\" depth=\"1\">\n            <value>4</value>\n            <value>14</value>\n            <value>24</value>\n          </array>\n        </array>\n      </record>\n    </record>\n    <value name=\"fileName\">\temp\flow_save_restore_pipe.xml</value>\n  </record>\n</IDataXMLCoder>\n";
        // One wrapper is reused for all three decodes; each call replaces its doc, type and coder
        // fields.
        XMLCoderWrapper xmlWrapper = new XMLCoderWrapper();
        System.err.println(valuesUtf8Txt);
        // getBytes() uses the platform default encoding. The header's single-quoted UTF-8
        // declaration is matched, so decoding uses UTF-8; the sample is plain ASCII, so the two agree.
        ByteArrayInputStream bis = new ByteArrayInputStream(valuesUtf8Txt.getBytes());
        // Prints the IData returned by decode, which uses the Values root and XMLCoder.
        System.err.println(xmlWrapper.decode(bis));
        System.err.println(valuesTxt);
        // This header has no encoding declaration, so decode falls back to fileEncoding even
        // though the bytes are UTF-8. The sample is plain ASCII, so the result does not change.
        bis = new ByteArrayInputStream(valuesTxt.getBytes("UTF8"));
        // Also routed to XMLCoder by its Values root.
        System.err.println(xmlWrapper.decode(bis));
        System.err.println(idataTxt);
        // This header uses single quotes too, and the UTF-8 bytes are decoded as UTF-8.
        // The IDataXMLCoder root routes it to IDataXMLCoder.
        bis = new ByteArrayInputStream(idataTxt.getBytes("UTF8"));
        // The stderr output for this sample is the IData produced by IDataXMLCoder.
        System.err.println(xmlWrapper.decode(bis));
    }

    /**
     * Runs once at class load, before any instance exists, so setFileType and decode always see
     * these fields set.
     */
    static 
    {
        // Each Name here is the object that setFileType compares against by reference.
        idataRootTag = Name.create("IDataXMLCoder");
        valuesRootTag = Name.create("Values");
        // Read only once, so a later change to the file.encoding property does not affect decode.
        fileEncoding = System.getProperty("file.encoding");
    }

}
