package com.wm.lang.widl;

import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 * Builds the ORN reference ("doc.a[0].b[1]") that finds the node at a given position of a
 * document again; the ORN twin of the XQL query generator. The query is null when no node has
 * that position.
 */
public class GenerateORNQueryString
{
    String query;

    public GenerateORNQueryString(Node doc, int nodeId, String attrName, boolean textQuery)
        throws WattException
    {
        try {
            List path = new List();
            // The query stays null when the position matches no node.
            if (ORNReference.getNodePath(doc, nodeId, path) != null)
                query = ORNReference.getAbsoluteObjectRef(doc, path, attrName, textQuery);
        }
        catch (WMDocumentException e) {
            // Document errors are passed on inside the widl exception type.
            throw new WattException(e);
        }
    }

    public String getQuery()
    {
        return query;
    }
}
