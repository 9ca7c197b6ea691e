package com.wm.xsd.mapper;

import com.wm.util.LocalizedException;
import com.wm.util.QName;
import com.wm.util.QNameComposer;

/**
 * The XML tag of a document field: "*body" is the text content, a leading "@" makes an
 * attribute, any other name an element.
 */
class Field_QName_Tag
{
    private QName _qname;
    private boolean _isStarBody;
    private boolean _isAttribute;

    Field_QName_Tag(boolean rpc, String field, String uri) throws XSDMapperException
    {
        // "*body" is the text content and gets no QName, so getQNameTag gives null for it.
        _isStarBody = field.equals("*body");
        _isAttribute = field.startsWith("@");
        if (_isStarBody)
            return;
        try
        {
            // The "@" is stripped, so "@id" names attribute id; rpc and uri go to QNameComposer
            // unchanged.
            _qname = QNameComposer.compose(_isAttribute ? field.substring(1) : field, uri, rpc);
        }
        catch (LocalizedException e)
        {
            throw new XSDMapperException(e);
        }
    }

    boolean isStarBody() { return _isStarBody; }

    boolean isAttrubute() { return _isAttribute; }

    boolean isElement() { return !_isStarBody && !_isAttribute; }

    QName getQNameTag() { return _qname; }
}
