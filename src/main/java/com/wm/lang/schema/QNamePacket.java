package com.wm.lang.schema;

import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.util.QNameComparable;

/**
 * A generic struct class that represents a node that has a type information along with it.
 * Is to be used by Grammer.
 *
 * 1. QName - The qualified name of the node represented by this packet
 * 2. ElementNode - The node represented by this packet
 *
 */
class QNamePacket extends QName implements QNameComparable {
    /**
     * The packet extends QName but holds its name in _name. Hash, namespace and NCName come from
     * _name, so the value reported changes after setQName.
     */
    QName _name;

    ElementNode _node;

    WmElement _elementDecl;

    boolean _matchedByAny;

    int _processContents;

    QNamePacket(QName name, ElementNode node, WmElement elementDecl) {
        super();
        _name = name;
        _node = node;
        _elementDecl = elementDecl;
    }

    /**
     * 
     * @return the QName this packet is representing
     */
    public QName getQName() {
        return _name;
    }
    
    /**
     * Delegate to underlying qname
     */
    public String getNamespace() {
        return _name.getNamespace();
    }

    /**
     * Delegate to underlying qname
     */
    public String getNCName() {
        return _name.getNCName();
    }
    
    /**
     * 
     * @return true if this node is matched by any
     */
    boolean isMatchedByAny() {
        return _matchedByAny;
    }
    /**
     * 
     * @return the process contents property
     */
    int getProcessContents() {
        return _processContents;
    }
    /**
     * 
     * @return the ElementNode this packet represents
     */
    ElementNode getElementNode() {
        return _node;
    }
    /**
     * 
     * @return the Element Declaration this packet represents
     */
    WmElement getElementDeclaration() {
        return _elementDecl;
    }
    /**
     * Set this Qname to be set
     * @param QName
     * qname
     */
    public void setQName(QName name) {
        _name = name;
    }
    /**
     * Set this Element Declaration.
     * @param WmElement
     *            elementDecl
     */
    public void setElementDeclaration(WmElement elementDecl) {
        _elementDecl = elementDecl;
    }
    /**
     * Whether this is match by an any
     * @param boolean
     * isMatchedByAny
     */
    void setMatchedByAny(boolean isMatchedByAny) {
        _matchedByAny = isMatchedByAny;
    }
    /**
     * Set the process contents property
     * @param processContents the process contents value
     */
    void setProcessContents(int processContents) {
        _processContents = processContents;
    }

    public int hashCode() {
        return _name.hashCode();
    }

    public boolean equals(Object lhs) {
        if (this == lhs) {
            return true;
        }
        // Comparing against the wrapped QName object itself counts as equal. Other QNames fall
        // back to the superclass equality, which does not use _name.
        if (getQName() == lhs) {
            return true;
        }
        return super.equals(lhs);
    }

    /**
     * Create a Packet
     * 
     * @param QName
     *            name The QName
     * @param ElementNode
     *            node The element node of this packet
     * @return The packet created
     */
    static final QNamePacket createPacket(QName name, ElementNode node) {
        return new QNamePacket(name, node, null);
    }

    public String createString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getQName());
        sb.append(": decl=");
        sb.append((_elementDecl != null) ? "present" : "absent");
        sb.append(" matched by any=");
        sb.append(_matchedByAny);
        sb.append(" processContents=");
        // processContents 0 is strict, 2 is lax, and any other value, including 1, prints as skip.
        if (_processContents == Any.PC_STRICT) {
            sb.append("strict");
        } else if (_processContents == Any.PC_LAX) {
            sb.append("lax");
        } else {
            sb.append("skip");
        }
        return sb.toString();
    }
}
