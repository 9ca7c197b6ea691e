/*
 * Models a wildcard particle. A qualifier picks which names it accepts: any name, names whose
 * namespace is outside _uris, or names whose namespace is inside _uris. _processContents sets how
 * strictly a matched item is checked. The state round-trips through Values and IData under three
 * keys, filled by setValues or setFromData and read back by getValues or getAsData.
 * computeLFGrammar reuses one shared wildcard terminal for every equal wildcard. equals against a
 * QName is the namespace-match test itself.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Hashtable;
import java.util.Vector;

public class Any extends Model implements ValuesCodable, W3CKeys {
    /**
     * Holds Q_ANY, Q_NOT or Q_SPECIFIC. matches returns false for any other value.
     */
    int _qualifier;
    /**
     * Holds namespace URIs. It is null when the input gave no list, and a name without a namespace
     * is looked up under UNQUALIFIED.
     */
    HashSet _uris;
    int _processContents;

    public static final int Q_ANY = 0;
    public static final int Q_NOT = 1;
    public static final int Q_SPECIFIC = 2;

    public static final int PC_STRICT = 0;
    public static final int PC_SKIP = 1;
    public static final int PC_LAX = 2;

    /**
     * The entry a set must hold for a wildcard to cover names that have no namespace.
     */
    public static final String UNQUALIFIED = "$$unqualified";

    static final String KEY_ANY_QUALIFIER = "qualifier";
    static final String KEY_ANY_URIS = "uris";
    static final String KEY_ANY_PROCESS_CONTENTS = "processContents";

    Any(int minOccurs, int maxOccurs, ComplexType owner) {
        super(Model.SYMBOL_ANY, minOccurs, maxOccurs, MODEL_ANY, owner);
    }

    Any(ComplexType owner) {
        this(DEFAULT_MIN_OCCURS, DEFAULT_MAX_OCCURS, owner);
    }

    public static final Any createAny(IData values, ComplexType owner) {
        Any any = new Any(owner);
        any.setFromData(values);
        return any;
    }

    public static final Any createAny(int minOccurs, int maxOccurs) {
        return new Any(minOccurs, maxOccurs, null);
    }

    void pushProduction(NodeWorkspace workspace) {
    }

    boolean pushProduction(QName prefix, NonTerminal symbol, NodeWorkspace workspace) {
        return true;
    }

    /**
     * Builds a candidate AnySymbol named from the suffix, for example "s3 [Any]" for suffix 3.
     * Vector.indexOf compares through the candidate's equals, which treats two AnySymbols as equal
     * when qualifier, processContents and URI set agree. A match reuses the stored terminal and
     * keeps the suffix. Otherwise the candidate is added and the suffix moves on, so with suffix 3
     * the call passes 4 to createProductions.
     */
    protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix) {
        int localSuffix;
        localSuffix = suffix;
        Symbol s;
        Symbol any = AnySymbol.createAny("s"+suffix+ " [Any]",
                                            _qualifier, _uris,
                                            _processContents);
        s = null;

        int indexOf = wildCardTerminals.indexOf(any);
        if (indexOf > -1) {
            s = (Symbol) wildCardTerminals.elementAt(indexOf);
        }

        if (s == null) {
            s = any;

            wildCardTerminals.addElement(s);
            localSuffix ++;
        }

        return createProductions(productions, localSuffix, s);
    }

    void validate(QName[] input, NodeWorkspace workspace,
                  String baseLocationPath) {
    }

    /**
     * Gives a single entry with a null symbol and the any flag set. Example: minOccurs 0 with
     * maxOccurs 1 gives an optional, non-repeatable entry, while minOccurs 1 with an unbounded
     * maxOccurs gives a required, repeatable one.
     */
    protected Flat[] getFlattenedModel() {
        Flat[] flatArray = new Flat[1];
        FlatImpl flatImpl = new FlatImpl();
        flatImpl.setAny(true);
        flatImpl.setSymbol(null);
        int minO = getMinOccurs();
        int maxO = getMaxOccurs();
        // An unbounded maxOccurs, like any value above 1, makes the entry repeatable.
        if (maxO > 1 || maxO == ASTERISK)
            flatImpl.setRepeatable(true);
        if (minO > 0)
            flatImpl.setRequired(true);
        else
            flatImpl.setRequired(false);
        flatArray[0] = flatImpl;
        return flatArray;
    }

    /**
     * Missing keys fall back to Q_ANY and PC_STRICT. The URI array is copied into a new set, and
     * when the key is absent the set becomes null.
     */
    public void setValues(Values values) {
        super.setValues(values);
        _qualifier = values.getInt(KEY_ANY_QUALIFIER, Q_ANY);

        String[] uris = values.getStringArray(KEY_ANY_URIS);
        if (uris != null) {
            _uris = new HashSet();
            for (int i = 0; i < uris.length; i ++)
                _uris.add(uris[i]);
        }
        else
            _uris = null;

        _processContents = values.getInt(KEY_ANY_PROCESS_CONTENTS, PC_STRICT);
    }

    /**
     * The ints are stored as strings. toStringArray turns an empty set into null, so an empty set
     * read back through setValues becomes a null _uris.
     */
    public Values getValues() {
        Object[][] pairs = {
            { KEY_ANY_QUALIFIER, Integer.toString(_qualifier) },
            { KEY_ANY_URIS, (Object[])toStringArray(_uris) },
            { KEY_ANY_PROCESS_CONTENTS, Integer.toString(_processContents) },
        };

        return super.getValues().copyFrom(new Values(pairs));
    }

    public void setFromData(IData values) {
        super.setFromData(values);
        // Reads from the same keys and uses the same defaults as setValues. The cursor is
        // destroyed once all three reads are done.
        IDataCursor ic = values.getCursor();
        _qualifier = IDataUtil.getInt(ic , KEY_ANY_QUALIFIER, Q_ANY);

        String[] uris = (String[])IDataUtil.get(ic , KEY_ANY_URIS);
        if (uris != null) {
            _uris = new HashSet();
            for (int i = 0; i < uris.length; i ++)
                _uris.add(uris[i]);
        }
        else
            _uris = null;

        _processContents = IDataUtil.getInt(ic , KEY_ANY_PROCESS_CONTENTS, PC_STRICT);
        ic.destroy();
    }

    public IData getAsData() {
        IData values = super.getAsData();
        IDataCursor ic = values.getCursor();
        // insertAfter puts the three keys after the cursor's position in the data built by the
        // superclass, in a fixed order.
        ic.insertAfter(KEY_ANY_QUALIFIER, Integer.toString(_qualifier));
        ic.insertAfter(KEY_ANY_URIS, (Object[])toStringArray(_uris));
        ic.insertAfter(KEY_ANY_PROCESS_CONTENTS, Integer.toString(_processContents));
        ic.destroy();
        return values;
    }

    public int getQualifier() {
        return _qualifier;
    }

    public HashSet getURIs() {
        return _uris;
    }

    public int getProcessContents() {
        return _processContents;
    }

    public void setQualifier(int qualifier) {
        _qualifier = qualifier;
    }

    public void setURIs(HashSet uris) {
        _uris = uris;
    }

    public void setProcessContents(int processContents) {
        _processContents = processContents;
    }

    /**
     * Only a QName can compare equal, and then only by namespace match. Another Any is equal only
     * when it is the same instance.
     */
    public boolean equals(Object lhs) {
        if (lhs == null)
            return false;
        if (this == lhs)
            return true;

        if (lhs instanceof QName) {
            QName name = (QName)lhs;
            return matches(name);
        }
        else
            return false;
    }

    /**
     * Example: with Q_SPECIFIC and {"urn:a"}, a name in "urn:a" matches. A name with a null
     * namespace matches only when the set holds UNQUALIFIED. Q_NOT inverts the same set test.
     */
    private boolean matches(QName name) {
        if (_qualifier == Q_ANY)
            return true;

        String ns = name.getNamespace();
        if (ns == null)
            ns = UNQUALIFIED;

        if (_qualifier == Q_NOT)
            return !_uris.contains(ns);
        else if (_qualifier == Q_SPECIFIC)
            return _uris.contains(ns);
        else
            return false;
    }

    /**
     * Returns null for both a null set and an empty set, so callers can't tell the two apart.
     */
    String[] toStringArray(HashSet set) {
        if (set == null || set.size() == 0)
            return null;
        String[] array = new String[set.size()];
        set.toArray(array);
        return array;
    }
}
