/*
 * A grammar terminal for a wildcard, built by Any.computeLFGrammar. It holds the same qualifier,
 * URI set and processContents as its Any. Its equals does two jobs: it matches input QNames by
 * namespace, and it finds an identical wildcard already in a terminal list. When it matches a
 * name, contribute marks that name's packet with the wildcard's processContents.
 */
package com.wm.lang.schema;

import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.util.QName;
import com.wm.util.QNameComparable;

class AnySymbol extends Symbol implements QNameComparable
{
    int _qualifier;
    HashSet _uris;
    int _processContents;

    protected AnySymbol(Object id, int qualifier, HashSet uris,
                        int processContents) {
        super(id, true);
        _qualifier = qualifier;
        _uris = uris;
        _processContents = processContents;
    }

    public boolean isWildCard()
    {
        return true;
    }

    /**
     * QName.END never matches, so the wildcard can't consume the end marker. For a plain Symbol,
     * the test is made on its ID, and only when that ID is a QName.
     */
    public boolean equals(Object lhs)
    {
        if (this == lhs)
            return true;

        if (lhs instanceof QName) {
            if (lhs == QName.END)
                return false;
            QName name = (QName)lhs;
            return matches(name);
        }
        else if (lhs instanceof AnySymbol) {
            AnySymbol symbol = (AnySymbol)lhs;
            if (symbol._qualifier == _qualifier &&
                symbol._processContents == _processContents &&
                areTheyEqual(symbol._uris, _uris))
                return true;
        }
        else if (lhs instanceof Symbol) {
            Symbol symbol = (Symbol)lhs;
            Object id = symbol.getID();
            return id instanceof QName && equals(id);
        }

        return false;
    }

    private boolean matches(QName name) {
        if (_qualifier == Any.Q_ANY)
            return true;

        String ns = name.getNamespace();
        if (ns == null)
            ns = Any.UNQUALIFIED;

        if (_qualifier == Any.Q_NOT)
            return !_uris.contains(ns);
        else if (_qualifier == Any.Q_SPECIFIC)
            return _uris.contains(ns);
        else
            return false;
    }

    /**
     * A null set is given size -1, so a null set and a non-null set always differ, even an empty
     * one. Two nulls are caught by the identity test. With equal sizes, every member of a being in
     * b means the sets are equal.
     */
    private boolean areTheyEqual(HashSet a, HashSet b) {
        if (a == b)
            return true;
        int sizeOfA = -1;
        int sizeOfB = -1;
        if (a != null)
            sizeOfA = a.size();
        if (b != null)
            sizeOfB = b.size();
        if (sizeOfA == sizeOfB) {
             for (Iterator it = a.iterator();it.hasNext();) {
                 if (!b.contains(it.next()))
                     return false;
             }
             return true;
        }
        else return false;
    }

    final static Symbol createAny(Object id, int qualifier, HashSet uris, int processContents) {
        return new AnySymbol(id, qualifier, uris, processContents);
    }

    /**
     * The name must in fact be a QNamePacket. It is flagged as taken by a wildcard, and the mode
     * that later checking should use is carried with it.
     */
    void contribute(QName name) {
        QNamePacket pkt = (QNamePacket)name;
        pkt.setMatchedByAny(true);
        pkt.setProcessContents(_processContents);
    }
}
