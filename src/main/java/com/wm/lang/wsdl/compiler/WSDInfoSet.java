/*
 * Parses a WSD source string once, at construction, and keeps both the text and its first element,
 * which getDefination returns. completeLoad runs before that element is read so that the whole
 * document is loaded.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

import java.io.IOException;

/**
 * One WSD source text and its parsed &lt;definitions&gt; element.
 */
public class WSDInfoSet
{
    private String _source;
    private ElementNode _definition;

    public WSDInfoSet(String source) throws WMDocumentException, IOException
    {
        _source = source;
        Document doc = new Document(source, null, null, true, true);
        doc.completeLoad();
        _definition = (ElementNode) doc.getFirstElement();
    }

    public ElementNode getDefination()
    {
        return _definition;
    }

    public String getSource()
    {
        return _source;
    }
}
