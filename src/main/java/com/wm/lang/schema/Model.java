/*
 * Models an XML Schema content model with occurrence bounds, and checks a list of element names
 * against it using a table-driven LL(1) parser. Each concrete model adds grammar productions
 * through computeLFGrammar, usually by calling createProductions, which expands its min/max bounds
 * into chains of non-terminals. The base class then computes FIRST and FOLLOW sets and fills a
 * parsing table whose rows are non-terminals and whose columns are terminals followed by
 * wildcards. The table is cached on first use. validate runs that table with the stack held in a
 * NodeWorkspace and records errors and the stop position there, while create picks the subclass
 * when models are read back from Values or IData maps.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Subclasses supply computeLFGrammar and getFlattenedModel. validate reads the grammarIndex and
 * parsingTableIndex values that the table build writes into the Symbol objects, so the table and
 * those indexes are produced together by one build.
 */
public abstract class Model implements ValuesCodable, W3CKeys, IDataPortable
{
    /**
     * DEFAULT_MIN_OCCURS is used when minOccurs is missing from serialized data.
     * DEFAULT_MAX_OCCURS is the fallback when stored maxOccurs text is not an integer. The
     * three-argument constructor uses both, giving 0..1.
     */
    static final int DEFAULT_MIN_OCCURS = 0;
    static final int DEFAULT_MAX_OCCURS = 1;

    /**
     * This value represents the '*' in maxOccurs
     */
    public static final int ASTERISK = -1;

    // --------------------------------------------------------------
    // A few dummy symbols for use internally
    // --------------------------------------------------------------
    static final QName SYMBOL_SEQUENCE = QName.create(null, "$$SEQUENCE");
    static final QName SYMBOL_CHOICE = QName.create(null, "$$CHOICE");
    static final QName SYMBOL_ALL = QName.create(null, "$$ALL");
    static final QName SYMBOL_ANY = QName.create(null, "$$ANY");
    static final QName SYMBOL_MIXED = QName.create(null, "$$MIXED");
    static final QName SYMBOL_EMPTY = QName.create(null, "$$EMPTY");
    protected static final QName SYMBOL_DUMMY = QName.create(null, "$$DUMMY");

    /**
     * Map keys shared by the Values and IData writers and readers; the minOccurs and maxOccurs
     * keys are written as string literals at each use instead.
     */
    public static final String KEY_M_SYMBOL = "symbol";
    public static final String KEY_M_MODEL_TYPE = "modelType";
    public static final String KEY_IS_GLOBAL = "isGlobal";
    public static final String KEY_DT_IS_EXPANDED = "isExpanded";

    // --------------------------------------------------------------
    // The types of classes that can be used as models
    // --------------------------------------------------------------
    public static final int MODEL_SIMPLE   = 1;
    public static final int MODEL_SEQUENCE = 2;
    public static final int MODEL_CHOICE   = 3;
    public static final int MODEL_MIXED    = 4;
    public static final int MODEL_ALL      = 5;
    public static final int MODEL_UNKNOWN  = 20;
    public static final int MODEL_ANY      = 6;
    public static final int MODEL_EMPTY    = 7;
    public static final int MODEL_DUMMY = 10;


    /**
     * Maps the modelType strings in serialized data to the MODEL_ constants and back. Callers pass
     * MODEL_UNKNOWN or "unknown" as the fallback for names or numbers it does not hold, and
     * MODEL_DUMMY has no name here.
     */
    static final IntEnum modelEnum = new IntEnum(0);

    static
    {
        modelEnum.addInt("simple", MODEL_SIMPLE);
        modelEnum.addInt("sequence", MODEL_SEQUENCE);
        modelEnum.addInt("choice", MODEL_CHOICE);
        modelEnum.addInt("mixed", MODEL_MIXED);
        modelEnum.addInt("all", MODEL_ALL);
        modelEnum.addInt("any", MODEL_ANY);
        modelEnum.addInt("empty", MODEL_EMPTY);
        modelEnum.addInt("unknown", MODEL_UNKNOWN);
    }

    // package-scoped to allow direct access
    QName _symbol;
    /**
     * Selects the subclass in create(IData) and decides whether setGlobal has any effect.
     */
    int _modelType;
    ComplexType _owner;
    /**
     * Changes only what getSymbol returns. setGlobal sets it for simple models alone, while
     * setValues and setFromData set it for any model type.
     */
    boolean _isGlobal;
    boolean _isExpanded;
    /**
     * Both bounds stay 0 when the constructor rejects the pair it is given; ASTERISK in _maxOccurs
     * means unbounded.
     */
    int _minOccurs = 0;
    int _maxOccurs = 0;

    /**
     * Read on each grammar build. When it parses as an int, any larger maxOccurs is treated as
     * unbounded; otherwise a finite maxOccurs produces one chained production per allowed
     * occurrence.
     */
    public static final String SYS_PROP_MAX_OCCURS = "watt.core.schema.maxOccursThresholdValue";


    /**
     * This is the 2-D array that represents the parsing table for the
     * left factored grammar of some content model.
     */
    Object[][] _parsingTable;

    /**
     * computeLFGrammar sets the start symbol, either via createProductions or via setStartSymbol.
     * The end symbol is the "$" terminal placed beneath the start symbol on the parse stack, so it
     * is the last thing matched.
     */
    Symbol _startSymbol;
    Symbol _endSymbol;

    /**
     * Keyed by each symbol's ID and also holding the end symbol. _wildCardTerminals becomes null
     * after the build when it is empty, and later code tests for null rather than checking its
     * size.
     */
    Hashtable _terminals;
    Vector _wildCardTerminals;

    private static final int LEFT = 0;

    private static final int RIGHT = 1;

    /**
     * An invalid min/max pair is ignored rather than rejected, leaving both bounds at their
     * initial 0. For example, (2, 1) or (-1, 5) give 0..0, while (3, ASTERISK) is kept. The test
     * is the same one isValid performs.
     */
    Model( QName symbol, int minOccurs, int maxOccurs, int modelType, ComplexType owner )
    {
        _symbol = symbol;

        if( (minOccurs >= 0) && (((maxOccurs > -1) && (maxOccurs >= minOccurs)) || (maxOccurs == ASTERISK)) )
        {
            _minOccurs = minOccurs;
            _maxOccurs = maxOccurs;
        }
        _modelType = modelType;
        _owner = owner;
    }

    // A constructor with default occurrence values ..
    Model( QName symbol, int modelType, ComplexType owner )
    {
        this(symbol, DEFAULT_MIN_OCCURS, DEFAULT_MAX_OCCURS, modelType, owner);
    }

    // A constructor used in the static IData-based creator
    Model( IData values, ComplexType owner )
    {
        _owner = owner;
        // Every field other than the owner comes from the map; setFromData applies the defaults
        // for missing or malformed entries.
        setFromData(values);
    }

    //----------------------------------------------------------------------
    // public  int getType()
    // Accessor method
    //------------------------------------------------
    public int getType()
    {
        return( _modelType );
    }

    //----------------------------------------------------------------------
    // public  ComplexType getOwner()
    // Accessor method
    //-------------------------------------------------------------------------
    public ComplexType getOwner()
    {
        return( _owner );
    }

    public int getMinOccurs()
    {
        return( _minOccurs );
    }

    public int getMaxOccurs()
    {
        return( _maxOccurs );
    }


    //----------------------------------------------------------------------
    // public  QName getSymbol()
    // Accessor method
    //
    // This is a "view" operation: if global, unqualified and the owning
    // schema's target namespace is not null, it returns a QName qualified
    // with that target namespace
    //----------------------------------------------------------------------
    public QName getSymbol()
    {
        // Only a global model with an unqualified name, whose owner's schema has a non-null target
        // namespace, gets that namespace added. The stored _symbol is left unchanged and the
        // qualified QName is built on each call.
        if( _isGlobal && (_symbol.getNamespace() == null) && (_owner != null) )
        {
            Schema schema = _owner.getOwner();
            if( schema != null )
            {
                String ns = schema.getTargetNamespace();
                if( ns != null )
                {
                    return( QName.create(ns, _symbol.getNCName()) );
                }
            }
        }
        return( _symbol );
    }

    //----------------------------------------------------------------------
    // void setOwner(ComplexType ownerComplexType)
    // package-scoped setter method
    //-------------------------------------------------------------------------
    void setOwner(ComplexType owner)
    {
        _owner = owner;
    }

    //----------------------------------------------------------------------
    // public void setGlobal(boolean isGlobal)
    // No getter here; only applies to MODEL_SIMPLE
    //-------------------------------------------------------------------------
    public void setGlobal(boolean isGlobal)
    {
        // For any other model type the call is silently ignored and _isGlobal keeps its previous
        // value.
        if( _modelType == MODEL_SIMPLE )
        {
            _isGlobal = isGlobal;
        }
    }

    //----------------------------------------------------------------------
    // public void setOccurrence(int minOccurs, int maxOccurs)
    // Sets the min|max occurs on this model component
    // --------------------------------------------------------------------------
    public void setOccurrence(int minOccurs, int maxOccurs)
    {
        // Invalid pairs are silently ignored and the previous bounds kept. This does not clear
        // _parsingTable, so bounds changed after the first getParsingTable call do not reach a
        // table already built.
        if( isValid(minOccurs, maxOccurs) )
        {
            _minOccurs = minOccurs;
            _maxOccurs = maxOccurs;
        }
    }

    //-----------------------------------------------------------------------------
    // public final static boolean isValid(int minOccurs, int maxOccurs)
    // Tells if a min|max pair is valid ...
    //-----------------------------------------------------------------------------
    public static final boolean isValid(int minOccurs, int maxOccurs)
    {
        // Accepts min >= 0 together with either a finite max >= min or ASTERISK: (0, 0) and (2,
        // -1) pass, while (3, 2) and (0, -2) fail.
        return( (minOccurs >= 0) && (((maxOccurs > -1) && (maxOccurs >= minOccurs)) || (maxOccurs == ASTERISK)) );
    }

    // ------------------------------------------------------------------------
    // ValuesCodable
    public void setValues(Values values)
    {
        _symbol = QName.create(values.getValues(KEY_M_SYMBOL));
        _minOccurs = values.getInt("minOccurs", DEFAULT_MIN_OCCURS);
        // maxOccurs is stored as text so it can hold "*". "*" maps to ASTERISK, a number is
        // parsed, and any other text, such as "many", falls back to DEFAULT_MAX_OCCURS.
        String in = values.getString("maxOccurs");
        if( in.equals("*") )
        {
            _maxOccurs = ASTERISK;
        }
        else
        {
            try
            {
                _maxOccurs = Integer.parseInt(in);
            }
            catch( Exception e )
            {
                _maxOccurs = DEFAULT_MAX_OCCURS;
            }
        }
        // An unknown or absent type name becomes MODEL_UNKNOWN, which create(IData) turns into
        // null.
        _modelType = modelEnum.getInt(values.getString(KEY_M_MODEL_TYPE), MODEL_UNKNOWN);
        _isGlobal = values.getBoolean(KEY_IS_GLOBAL);
        _isExpanded = values.getBoolean(KEY_DT_IS_EXPANDED);
    }

    public Values getValues()
    {
        // False flags are written as null entries rather than false. isGlobal is written as a
        // Boolean and isExpanded as the string "true", the forms the readers convert back.
        Object[][] o =
            {
                {KEY_M_SYMBOL, (_symbol != null ? _symbol.getValues() : null)},
                {"minOccurs", Integer.toString(_minOccurs)},
                {"maxOccurs", (_maxOccurs == ASTERISK ? "*" : Integer.toString(_maxOccurs))},
                {KEY_M_MODEL_TYPE, modelEnum.getString(_modelType, "unknown")},
                {KEY_IS_GLOBAL, (_isGlobal ? new Boolean(true) : null)},
                {KEY_DT_IS_EXPANDED, (_isExpanded ? "true" : null)}
            };
        return (new Values(o));
    }

    // IDataPortable
    public void setFromData(IData values)
    {
        // One cursor serves every lookup and is destroyed after the last one.
        IDataCursor ic = values.getCursor();
        _symbol = QName.create( (IData) IDataUtil.get(ic, "symbol"));
        _minOccurs = IDataUtil.getInt(ic, "minOccurs", DEFAULT_MIN_OCCURS);
        String in = IDataUtil.getString(ic, "maxOccurs");
        if( in.equals("*") )
        {
            _maxOccurs = ASTERISK;
        }
        else
        {
            try
            {
                _maxOccurs = Integer.parseInt(in);
            }
            catch( Exception e )
            {
                _maxOccurs = DEFAULT_MAX_OCCURS;
            }
        }
        _modelType = modelEnum.getInt(IDataUtil.getString(ic, "modelType"), MODEL_UNKNOWN);
        // A missing isGlobal key means false; when the key is present, the cursor's current value
        // is converted.
        if( ic.first("isGlobal") )
        {
            _isGlobal = IDataUtil.getBoolean(ic);
        }
        else
        {
            _isGlobal = false;
        }
        String isExpanded = IDataUtil.getString(ic, KEY_DT_IS_EXPANDED);
        // Only a case-insensitive "true" sets the flag; null or any other text clears it.
        _isExpanded = (isExpanded != null && isExpanded.equalsIgnoreCase("true")) ? true : false;
        ic.destroy();
    }

    public IData getAsData()
    {
        Object[][] o =
            {
                {"symbol", (_symbol != null ? _symbol.getAsData() : null)},
                {"minOccurs", Integer.toString(_minOccurs)},
                {"maxOccurs", (_maxOccurs == ASTERISK ? "*" : Integer.toString(_maxOccurs))},
                {"modelType", modelEnum.getString(_modelType, "unknown")},
                {"isGlobal", (_isGlobal ? new Boolean(true) : null)},
                {KEY_DT_IS_EXPANDED, (_isExpanded ? "true" : null)}
            };
        return (IDataFactory.create(o));
    }

    // This is basically a factory method, but not very sophisticated
    public final static Model create( IData values, ComplexType owner )
    {
        // The cursor only reads the type and is destroyed before the subclass factory reads the
        // map itself. Any type name other than the seven listed ends in the default branch and
        // returns null.
        IDataCursor ic = values.getCursor();
        int modelType = modelEnum.getInt(IDataUtil.getString(ic, "modelType"), MODEL_UNKNOWN);
        ic.destroy();
        switch( modelType )
        {
            case MODEL_SIMPLE:
                return( SimpleModel.createSimpleModel(values, owner) );
            case MODEL_SEQUENCE:
                return( Sequence.createSequence(values, owner) );
            case MODEL_CHOICE:
                return( Choice.createChoice(values, owner) );
            case MODEL_MIXED:
                return( Mixed.createMixed(values, owner) );
            case MODEL_ALL:
                return( All.createAll(values, owner) );
            case MODEL_ANY:
                return( Any.createAny(values, owner) );
            case MODEL_EMPTY:
                return( Empty.createEmpty(values, owner) );
            default:
                return( null );
        }
    }

    public final static Model create( int modelType )
    {
        // Passes MODEL_SIMPLE, whose value is 1, as both bounds, so the model is 1..1. A
        // MODEL_SIMPLE argument here returns null, because the three-argument form has no simple
        // case.
        return( create(MODEL_SIMPLE, MODEL_SIMPLE, modelType) );
    }

    public final static Model create( int minOccurs, int maxOccurs, int modelType )
    {
        // Simple models need a symbol and are built through the QName or String overloads instead.
        // MODEL_SIMPLE and unknown types return null here, and Empty is created without the bounds
        // passed.
        switch( modelType )
        {
            case MODEL_SEQUENCE:
                return( Sequence.createSequence(minOccurs, maxOccurs) );
            case MODEL_CHOICE:
                return( Choice.createChoice(minOccurs, maxOccurs) );
            case MODEL_MIXED:
                return( Mixed.createMixed(minOccurs, maxOccurs) );
            case MODEL_ALL:
                return( All.createAll(minOccurs, maxOccurs) );
            case MODEL_ANY:
                return( Any.createAny(minOccurs, maxOccurs) );
            case MODEL_EMPTY:
                return( Empty.createEmpty() );
            default:
                return( null );
        }
    }

    public final static Model create( String symbol, int minOccurs, int maxOccurs )
    {
        return( SimpleModel.createSimpleModel(symbol, minOccurs, maxOccurs) );
    }

    public final static Model create( QName symbol, int minOccurs, int maxOccurs )
    {
        return( SimpleModel.createSimpleModel(symbol, minOccurs, maxOccurs) );
    }

    public final static Model create( QName symbol )
    {
        // Uses MODEL_SIMPLE, whose value is 1, as both bounds, giving exactly one occurrence.
        return( create(symbol, MODEL_SIMPLE, MODEL_SIMPLE) );
    }

    //----------------------------------------------------------------------
    // public  String toString()
    // Returns a String Description of model components
    //-------------------------------------------------------------------------
    public String toString()
    {
        // An unbounded maxOccurs prints as -1 here, unlike the "*" used in the serialized forms.
        StringBuffer sb = new StringBuffer();
        sb.append("minOccurs = " + _minOccurs + ';');
        sb.append(" maxOccurs = " + _maxOccurs + ';');
        sb.append(" symbol = [" + _symbol + "];");
        sb.append(" modelType = " + modelEnum.getString(_modelType, "unknown"));
        return( sb.toString() );
    }

    /**
     * Same entries as getValues, but uses the symbol's view form and leaves out the isGlobal and
     * isExpanded flags.
     */
    public Values getView()
    {
        Object[][] o =
            {
                {KEY_M_SYMBOL, (_symbol != null ? _symbol.getView() : null)},
                {"minOccurs", Integer.toString(_minOccurs)},
                {"maxOccurs", (_maxOccurs == ASTERISK ? "*" : Integer.toString(_maxOccurs))},
                {KEY_M_MODEL_TYPE, modelEnum.getString(_modelType, "unknown")}
            };
        return (new Values(o));
    }

    // Returns the max Occurs value used for building the grammar; values above
    // the configured threshold are treated as unbounded
    private int getPrivateMaxOccurs()
    {
        // When the property is unset, System.getProperty yields null and parseInt throws
        // NumberFormatException, so the stored bound is used. With the property at 100, a
        // maxOccurs of 500 becomes ASTERISK and 50 is kept; ASTERISK itself is kept unless the
        // threshold is below -1.
        try
        {
            int temp = Integer.parseInt(System.getProperty(SYS_PROP_MAX_OCCURS));
            if( _maxOccurs > temp )
                return( ASTERISK );
            return( _maxOccurs );
        }
        catch( NumberFormatException ne )
        {
            return( _maxOccurs );
        }
    }

    Symbol getStartSymbol()
    {
        return( _startSymbol );
    }

    /**
     * Lets computeLFGrammar implementations that do not call createProductions set the start
     * symbol before returning, as the contract on computeLFGrammar requires.
     */
    protected void setStartSymbol(Symbol symbol)
    {
        _startSymbol = symbol;
    }

    /**
     * Non-public method.  Returns the parsing table for this model's LF Grammar
     */
    synchronized Object[][] getParsingTable(NodeWorkspace workspace)
    {
        // The table is built lazily. Because the method is synchronized on the model, concurrent
        // callers wait for one build and then all see the finished table. The same call also sets
        // _terminals, _wildCardTerminals and _endSymbol.
        if( _parsingTable == null )
            createParsingTable(workspace);

        return( _parsingTable );
    }


    /**
     * Implementors need to implement two things:
     * <ul>
     * <li>Ensure setting the start symbol before returning from out this method</li>
     * <li>Include NULL whereever the alternatives of the implementor could be empty
     * </li>
     * </ul>
     */
    protected abstract int computeLFGrammar(Vector productions,
                                            Hashtable terminals, Vector wildCardTerminals, int nextSuffix);

    /**
     * This method is a util that constructs a Parsing FSA Table that describes this model
     * alone.  This table is constructed using information about its left factored grammar.
     * This LF Grammar is obtained through a call to <code> computeLFGrammar </code>.
     */
    private void createParsingTable(NodeWorkspace workspace)
    {
        // (1) computes a LF Grammar
        Vector productions = new Vector();
        // _terminals and _wildCardTerminals are replaced rather than cleared, so each build starts
        // from fresh collections that computeLFGrammar fills along with the productions.
        _terminals = new Hashtable();
        _wildCardTerminals = new Vector();

        // The end marker is registered as an ordinary terminal, so it gets a table column and can
        // seed the FOLLOW set of the start symbol.
        _endSymbol = Symbol.create(QName.create(null, "$"), true);
        _terminals.put(_endSymbol.getID(), _endSymbol);

        Hashtable terminalsMatchedByWildCard = null;

        // Suffix numbering starts at 0, so the first generated non-terminal is S0; the returned
        // next suffix is not needed at this level.
        computeLFGrammar(productions, _terminals, _wildCardTerminals, 0);
        if( _wildCardTerminals.size() == 0 ) _wildCardTerminals = null;
        // Wildcards that match known terminals are expanded into those terminals while FIRST sets
        // are computed. A row can then be chosen from a concrete element name even when the chosen
        // alternative starts with a wildcard.
        if( _wildCardTerminals != null )
            terminalsMatchedByWildCard = pitch(_terminals, _wildCardTerminals);

        // (2) computes the FIRST set for the left factored grammar
        Object[] first = computeFirst(productions, terminalsMatchedByWildCard, workspace);

        // (3) computes the FOLLOW set for the left factored grammar
        HashSet[] follow = computeFollow(productions, first, _startSymbol, _endSymbol);

        // (4) computes the PARSING TABLE for this model
        _parsingTable = computeParsingTable(productions, _terminals, _wildCardTerminals, first, follow);

        // (5) dump all the above info out.
        if( workspace.verbose )
            dumpOutputs(productions, first, follow, _terminals, _wildCardTerminals, _parsingTable, workspace);
    }

    /**
     * Given a list of non-wildcard terminals and wildcard-terminals, this method returns a table
     * keyed by wildcard terminal whose values are the non-wildcard terminals that match it,
     * or null if none match.
     */
    private static final Hashtable pitch(Hashtable terminals, Vector wildCardTerminals)
    {
        // Compares every wildcard with every terminal using Symbol.equals, so the cost is
        // wildcards times terminals. Matches first collect in a HashSet per wildcard to drop
        // duplicates. A second pass then turns each set into the Symbol[] that computeFirst casts
        // to. With terminals a, b and $, and a wildcard whose equals accepts a and b, the result
        // maps that wildcard to {a, b}.
        Hashtable result = null;
        Symbol[] terms = new Symbol[terminals.size()];
        Symbol[] wcts = new Symbol[wildCardTerminals.size()];
        toArray(terminals, terms);
        wildCardTerminals.copyInto(wcts);

        HashSet set = null;
        for( int i = 0; i < wcts.length; i++ )
        {
            for( int j = 0; j < terms.length; j++ )
            {
                if( wcts[i].equals(terms[j]) )
                {
                    if( result == null ) result = new Hashtable();
                    set = (HashSet) result.get(wcts[i]);
                    if( set == null ) set = new HashSet();
                    set.add(terms[j]);
                    result.put(wcts[i], set);
                }
            }
        }
        if( result == null ) return( null );
        // Only values of keys already present are replaced, so the key set does not change while
        // it is being enumerated.
        Enumeration keys = result.keys();
        while( keys.hasMoreElements() )
        {
            Object key = keys.nextElement();
            set = (HashSet) result.get(key);
            Symbol[] symbolArray = new Symbol[set.size()];
            set.toArray(symbolArray);
            result.put(key, symbolArray);
        }
        return( result );
    }

    /**
     * grammarIndex is the production's position in the list, and FIRST, FOLLOW and table rows are
     * all indexed by it. Adding a second production for the same non-terminal would overwrite that
     * index.
     */
    protected static final void addToProductions(Symbol nonTerminal, Object[] alternatives, Vector productions)
    {
        Production production = new Production();
        nonTerminal.grammarIndex = productions.size();
        production.nonTerminal = nonTerminal;
        production.alternatives = alternatives;
        productions.addElement(production);
    }

    /**
     * The stack reverses order on the way out, so the last production pushed gets the lowest
     * index. createProductions pushes a chain head before the non-terminal it refers to. Each
     * referenced non-terminal therefore gets a lower index, so its FIRST set is ready when
     * computeFirst walks upward. The start production ends up last, where computeFollow looks for
     * it.
     */
    private static final void addToProductions(Stack stack, Vector productions)
    {
        Production production;
        while( !stack.empty() )
        {
            production = (Production) stack.pop();
            production.nonTerminal.grammarIndex = productions.size();
            productions.addElement(production);
        }
    }

    /**
     * Defers index assignment until addToProductions(stack, productions) drains the stack in
     * reverse order.
     */
    private static final void pushProductionToStack(Symbol nonTerminal, Object[] alternatives, Stack stack)
    {
        Production production = new Production();
        production.nonTerminal = nonTerminal;
        production.alternatives = alternatives;
        stack.push(production);
    }

    /**
     * This creates productions of the LF Grammar.  It initializes the _startSymbol of this
     * model as well.
     * <br /><b>Parameters</b>
     * <ul>
     * <li><code>productions</code> The list that will contain left factored productions</li>
     * <li><code>suffix</code> A number that will be used as a suffix to a NON TERMINAL </li>
     * <li><code>symbol</code> Either the model symbol for a MODEL_SIMPLE Model; or the product
     * of some other Model's {@link Model#getStartSymbol()}</li>
     * </ul>
     */
    protected final int createProductions(Vector productions, int suffix, Symbol symbol)
    {
        Stack stack = new Stack();
        int localSuffix = suffix;

        Object[] alternatives;
        Symbol[] alternative;

        Symbol s0;

        // Chooses one of five shapes from the bounds, writing the repeated symbol as a. They are:
        // exactly n (S -> a^n, or the symbol itself when n is 1); 0..* (S -> a S | NULL); n..* (S
        // -> a^n T, T -> a T | NULL); 0..1 (S -> a | NULL); and finite ranges built as chains of
        // optional steps. The return value is the next unused suffix for the caller's following
        // model.
        int sMaxOccurs = getPrivateMaxOccurs();
        if( _minOccurs == sMaxOccurs )
        {
            switch( _minOccurs )
            {
                // For exactly one occurrence no production is needed: the caller's symbol becomes
                // the start symbol and no suffix is used up.
                case 1:
                    _startSymbol = symbol;
                    return( suffix );
                default:
                    // For 3..3 with suffix 0 this adds S0 -> a a a and returns 1.
                    _startSymbol = Symbol.create("S" + localSuffix, false);
                    alternatives = new Object[1];
                    alternative = new Symbol[_minOccurs];
                    for( int i = 0; i < alternative.length; i++ )
                        alternative[i] = symbol;
                    alternatives[0] = alternative;
                    addToProductions(_startSymbol, alternatives, productions);
                    return( localSuffix + 1 );
            }
        }
        else if( sMaxOccurs == ASTERISK )
        {
            switch( _minOccurs )
            {
                // For 0..* with suffix 4 this gives S4 -> a S4 | NULL and returns 5. The recursion
                // is on the right, after a terminal, so computeFirst stops at a before reaching S4
                // itself.
                case 0:
                    _startSymbol = Symbol.create("S" + localSuffix, false);

                    alternatives = new Object[2];
                    alternative = new Symbol[2];
                    alternative[0] = symbol;
                    alternative[1] = _startSymbol;
                    alternatives[0] = alternative;
                    alternative = new Symbol[1];
                    // The FIRST and table code test for the empty alternative with == Symbol.NULL,
                    // so this call is expected to yield that shared instance.
                    alternative[0] = Symbol.create(null, true);
                    alternatives[1] = alternative;
                    addToProductions(_startSymbol, alternatives, productions);
                    return( localSuffix + 1 );
                default:
                    // For 2..* with suffix 0 this gives S0 -> a a S1 and S1 -> a S1 | NULL. The
                    // head is pushed first so that S1 receives the lower grammar index, and the
                    // call returns 2.
                    _startSymbol = Symbol.create("S" + localSuffix, false);

                    alternatives = new Object[1];
                    alternative = new Symbol[_minOccurs + 1];
                    int i;
                    for( i = 0; i < alternative.length - 1; i++ )
                        alternative[i] = symbol;
                    localSuffix++;
                    Symbol s00 = Symbol.create("S" + localSuffix, false);
                    alternative[i] = s00;
                    alternatives[0] = alternative;
                    pushProductionToStack(_startSymbol, alternatives, stack);

                    alternatives = new Object[2];
                    alternative = new Symbol[2];
                    alternative[0] = symbol;
                    alternative[1] = s00;
                    alternatives[0] = alternative;
                    alternative = new Symbol[1];
                    alternative[0] = Symbol.create(null, true);
                    alternatives[1] = alternative;
                    pushProductionToStack(s00, alternatives, stack);

                    addToProductions(stack, productions);
                    return( localSuffix + 1 );
            }
        }
        else if( _minOccurs == 0 )
        {
            // 0..1 needs a single production, S -> a | NULL.
            if( sMaxOccurs == 1 )
            {
                _startSymbol = Symbol.create("S" + localSuffix, false);
                alternatives = new Object[2];
                alternative = new Symbol[1];
                alternative[0] = symbol;
                alternatives[0] = alternative;
                alternative = new Symbol[1];
                alternative[0] = Symbol.create(null, true);
                alternatives[1] = alternative;
                addToProductions(_startSymbol, alternatives, productions);
                return( localSuffix + 1 );
            }
            else
            {
                // 0..m chains m optional steps. For 0..3 with suffix 0 this gives S0 -> a S1 |
                // NULL, S1 -> a S2 | NULL and S2 -> a | NULL. The loop builds every step but the
                // last, which is pushed after it, and the call returns 4, past every suffix the
                // method created.
                _startSymbol = Symbol.create("S" + localSuffix, false);

                s0 = _startSymbol;
                int i;
                for( i = 1; i < sMaxOccurs; i++ )
                {
                    localSuffix++;
                    Symbol s1 = Symbol.create("S" + localSuffix, false);

                    alternatives = new Object[2];
                    alternative = new Symbol[2];
                    alternative[0] = symbol;
                    alternative[1] = s1;
                    alternatives[0] = alternative;
                    alternative = new Symbol[1];
                    alternative[0] = Symbol.create(null, true);
                    alternatives[1] = alternative;
                    pushProductionToStack(s0, alternatives, stack);

                    s0 = s1;
                }
                localSuffix++;
                Symbol s1 = Symbol.create("S" + localSuffix, false);

                alternatives = new Object[2];
                alternative = new Symbol[1];
                alternative[0] = symbol;
                alternatives[0] = alternative;
                alternative = new Symbol[1];
                alternative[0] = Symbol.create(null, true);
                alternatives[1] = alternative;
                pushProductionToStack(s0, alternatives, stack);

                addToProductions(stack, productions);
                return( localSuffix + 1 );
            }
        }
        else
        {
            // n..m with n >= 1 and m > n is a mandatory prefix of n symbols followed by m - n
            // optional steps. For 1..3 with suffix 0 this gives S0 -> a S1, S1 -> a S2 | NULL and
            // S2 -> a | NULL, accepting one to three a's, and returns 4.
            _startSymbol = Symbol.create("S" + localSuffix, false);

            alternatives = new Object[1];
            alternative = new Symbol[_minOccurs + 1];
            int i;
            for( i = 0; i < alternative.length - 1; i++ )
                alternative[i] = symbol;
            localSuffix++;
            s0 = Symbol.create("S" + localSuffix, false);
            alternative[i] = s0;
            alternatives[0] = alternative;
            pushProductionToStack(_startSymbol, alternatives, stack);

            Symbol s1 = s0;
            // size is the number of optional steps plus one. The loop builds all steps before the
            // last, which is added after it, so 2..5 gets three optional steps.
            int size = sMaxOccurs - _minOccurs + 1;
            for( int j = 2; j < size; j++ )
            {
                localSuffix++;
                s0 = Symbol.create("S" + localSuffix, false);

                alternatives = new Object[2];
                alternative = new Symbol[2];
                alternative[0] = symbol;
                alternative[1] = s0;
                alternatives[0] = alternative;
                alternative = new Symbol[1];
                alternative[0] = Symbol.create(null, true);
                alternatives[1] = alternative;
                pushProductionToStack(s1, alternatives, stack);

                s1 = s0;
            }
            localSuffix++;
            s0 = Symbol.create("S" + localSuffix, false);

            alternatives = new Object[2];
            alternative = new Symbol[1];
            alternative[0] = symbol;
            alternatives[0] = alternative;
            alternative = new Symbol[1];
            alternative[0] = Symbol.create(null, true);
            alternatives[1] = alternative;
            pushProductionToStack(s1, alternatives, stack);

            addToProductions(stack, productions);
            return( localSuffix + 1 );
        }
    }

    /**
     * This method computes the FIRST set of every non-terminal of the left-factored grammar.
     */
    private static final Object[] computeFirst(Vector productions, Hashtable matchingTerminals, NodeWorkspace workspace)
    {
        // Productions are walked in grammar-index order and each result is stored before the next
        // one is computed. A production can therefore use the FIRST set of any non-terminal with a
        // lower index; a reference to a higher index would find an empty slot.
        int size = productions.size();

        Object[] first = new Object[size];

        for( int i = 0; i < size; i++ )
        {
            Production production = (Production) productions.elementAt(i);
            first[i] = computeFirst(production, productions, matchingTerminals, first, workspace);
        }
        return( first );
    }

    /**
     * This is the real method that computes the FIRST set for a grammar production.  The
     * basic assumption is that we are working with a left-factored grammar.  i.e. the first
     * terminal must be unique ...
     */
    private static final Symbol[] computeFirst(Production production, Vector productions,
                                               Hashtable matchingTerminals, Object[] first, NodeWorkspace workspace)
    {
        HashSet set = new HashSet();
        boolean nullFound = false;

        // Each alternative is scanned left to right. A terminal ends the scan after adding itself,
        // and a wildcard also adds the terminals pitch matched to it. A non-terminal adds its
        // whole FIRST set and lets the scan go on only if that set holds NULL.
        for( int i = 0; i < production.alternatives.length; i++ )
        {
            Symbol[] alternative = (Symbol[]) production.alternatives[i];
            application:
            for( int j = 0; j < alternative.length; j++ )
            {
                Symbol currentSymbol = alternative[j];
                // An empty alternative contributes NULL, which marks the production as nullable
                // for the FOLLOW and table steps.
                if( currentSymbol == Symbol.NULL )
                {
                    set.add(currentSymbol);
                    continue;
                }
                else if( currentSymbol == production.nonTerminal )
                {
                    // Reaching the production's own non-terminal before any terminal means left
                    // recursion, as in S -> S a, or S -> T S with T nullable, which an LL(1) table
                    // cannot express. In verbose mode the grammar is written to the workspace
                    // buffer before the exception.
                    if( workspace.verbose )
                    {
                        StringBuffer sb = workspace.sb;
                        sb.append("Left factored grammar is \n");
                        int size = productions.size();
                        for( int z = 0; z < size; z++ )
                        {
                            sb.append(productions.elementAt(z).toString());
                            sb.append('\n');
                        }
                        sb.append("Throwing Runtime Exception\n\n");
                    }
                    throw new RuntimeException("Ambiguous content model in schema - not LL(1)");
                }
                else if( currentSymbol.isTerminal() )
                {
                    set.add(currentSymbol);
                    if( currentSymbol.isWildCard() && (matchingTerminals != null) )
                    {
                        Symbol[] terminalsMatchingWildCard = (Symbol[]) matchingTerminals.get(currentSymbol);
                        if( terminalsMatchingWildCard != null )
                        {
                            for( int l = 0; l < terminalsMatchingWildCard.length; l++ )
                            {
                                set.add(terminalsMatchingWildCard[l]);
                            }
                        }
                    }
                    break application;
                }
                else
                {
                    Symbol[] firstOfNonTerminal = (Symbol[]) first[currentSymbol.grammarIndex];
                    nullFound = false;
                    for( int k = 0; k < firstOfNonTerminal.length; k++ )
                    {
                        set.add(firstOfNonTerminal[k]);
                        if( firstOfNonTerminal[k] == Symbol.NULL )
                            nullFound = true;
                    }
                    if( nullFound ) continue application;
                    break application;
                }
            }
        }
        // Duplicates from different alternatives collapse in the set, and the array follows the
        // set's iteration order.
        Symbol[] f = new Symbol[set.size()];
        return( (Symbol[]) set.toArray(f) );
    }

    /**
     * This is the method that computes the Follow set from a given FIRST set and returns
     * an array of the follow sets.  These follow sets are ordered according to the grammarIndex
     * of their corresponding non-terminals.
     */
    private static final HashSet[] computeFollow(Vector productions, Object[] first, Symbol startSymbol, Symbol endSymbol)
    {
        int size = productions.size();
        HashSet[] follow = new HashSet[size];

        // With no productions, as when the model is a single exact occurrence and nothing else
        // added any, there are no non-terminals to follow and null is returned.
        if( (size - 1) < 0 ) return( null );

        // Only the last production is checked against the start symbol, since
        // addToProductions(stack, productions) places the start production last. If it is not the
        // start, no FOLLOW set is seeded with the end marker.
        Symbol symbol = ((Production) productions.elementAt(size - 1)).nonTerminal;

        if( symbol == startSymbol )
        {
            HashSet set = new HashSet();
            set.add(endSymbol);
            follow[symbol.grammarIndex] = set;
        }

        // APPLY RULE 2,3 ....
        for( int i = (size - 1); i >= 0; i-- )
        {
            // A single pass from the highest index down. A chain head has a higher index than the
            // non-terminals it names, so its FOLLOW set is complete before rule 3 copies it into
            // them. For S0 -> a S1 and S1 -> a | NULL, S0 starts with {$} and S1 then gets {$} by
            // rule 3.
            Production production = (Production) productions.elementAt(i);
            for( int j = 0; j < production.alternatives.length; j++ )
            {
                Symbol[] alternative = (Symbol[]) production.alternatives[j];
                for( int k = 0; k < alternative.length; k++ )
                {
                    symbol = alternative[k];
                    // Terminals have no FOLLOW set, so only the non-terminals inside an
                    // alternative are processed.
                    if( symbol.isTerminal() )
                        continue;
                    else
                    {
                        if( k == (alternative.length - 1) )
                            applyRule3(production.nonTerminal, symbol, follow);
                        else
                            applyRule2(production.nonTerminal, symbol, k, alternative, first, follow);
                    }
                }
            }
        }
        return( follow );
    }

    /**
     * Enforces RULE 3: for A -> alpha B, everything in Follow(A) is added to Follow(B).
     */
    private static final void applyRule3(Symbol A, Symbol B, HashSet[] follow)
    {
        // When FOLLOW(A) is still null nothing is copied and B's set is not created. Otherwise the
        // set is written back, because followB may be a new set.
        HashSet followA = follow[A.grammarIndex];
        HashSet followB = follow[B.grammarIndex];

        if( followA == null )
        {
            return;
        }
        if( followB == null )
        {
            followB = new HashSet();
        }
        Iterator it = followA.iterator();
        while( it.hasNext() )
        {
            followB.add(it.next());
        }
        follow[B.grammarIndex] = followB;
    }

    /**
     * Enforces RULE 2: for A -> alpha B beta, FIRST(beta) without NULL is added to Follow(B).
     * If beta can be empty, RULE 3 is applied as well.
     */
    private static final void applyRule2(Symbol A, Symbol B, int positionOfB,
                                         Symbol[] production, Object[] first, HashSet[] follow)
    {
        // Callers reach this only when B is not the last symbol of the alternative, so beta always
        // has at least one symbol here.
        HashSet firstOfBeta = computeFirst((positionOfB + 1), production, first);

        if( firstOfBeta == null ) return;
        HashSet followB = follow[B.grammarIndex];
        boolean nullFound = false;

        if( followB == null ) followB = new HashSet();

        Iterator it = firstOfBeta.iterator();
        while( it.hasNext() )
        {
            Object symbol = it.next();
            if( symbol == Symbol.NULL )
            {
                nullFound = true;
                continue;
            }
            followB.add(symbol);
        }
        follow[B.grammarIndex] = followB;
        // NULL in FIRST(beta) means everything after B can vanish, so whatever follows A can also
        // follow B.
        if( nullFound ) applyRule3(A, B, follow);
    }

    private static final HashSet computeFirst(int startIndex, Symbol[] production, Object[] first)
    {
        // Computes FIRST of the symbols from startIndex to the end. NULL is added only when every
        // symbol scanned is nullable, and an empty suffix counts as nullable, giving {NULL}. For T
        // U c, with T nullable and U not, the result is FIRST(T) and FIRST(U) without NULL. null
        // is returned only when nothing at all was collected.
        boolean nullInAllXi = true;
        HashSet set = new HashSet();
        for( int i = startIndex; i < production.length; i++ )
        {
            if( production[i].isTerminal() )
            {
                set.add(production[i]);
                nullInAllXi = false;
                break;
            }
            else
            {
                Symbol[] firstXi = (Symbol[]) first[production[i].grammarIndex];
                boolean nullFound = false;
                for( int j = 0; j < firstXi.length; j++ )
                {
                    if( firstXi[j] == Symbol.NULL )
                        nullFound = true;
                    else
                        set.add(firstXi[j]);
                }
                nullInAllXi = nullInAllXi && nullFound;
                if( nullFound )
                {
                    continue;
                }
                else
                {
                    break;
                }
            }
        }
        if( nullInAllXi ) set.add(Symbol.NULL);
        return( set.size() > 0 ? set : null );
    }

    private static final Object[][] computeParsingTable(Vector productions, Hashtable terminals,
                                                        Vector wildCardTerminals, Object[] first, HashSet[] follow)
    {
        // Rows are indexed by grammar index and columns by parsingTableIndex, which is assigned
        // here. Terminals, end marker included, are numbered from 0 in the Hashtable's enumeration
        // order, then wildcards after them. validate and dumpOutputs depend on this numbering.
        int productionSize = productions.size();
        Object[][] parsingTable = new Object[productionSize][terminals.size()
                + ((wildCardTerminals != null) ? wildCardTerminals.size() : 0)];

        int index = 0;
        Enumeration enumeration = terminals.elements();
        while( enumeration.hasMoreElements() )
        {
            ((Symbol) enumeration.nextElement()).parsingTableIndex = index;
            index++;
        }
        if( wildCardTerminals != null )
        {
            enumeration = wildCardTerminals.elements();
            while( enumeration.hasMoreElements() )
            {
                ((Symbol) enumeration.nextElement()).parsingTableIndex = index;
                index++;
            }
        }

        for( int i = 0; i < productionSize; i++ )
        {
            Production production = (Production) productions.elementAt(i);
            // The row of a non-terminal is its grammar index, copied into the symbol so validate
            // can find the row from the symbol on top of the stack.
            production.nonTerminal.parsingTableIndex = production.nonTerminal.grammarIndex;

            for( int j = 0; j < production.alternatives.length; j++ )
            {
                // computeFirst(0, ...) adds a leading terminal on its own. A wildcard expanded by
                // pitch therefore reaches the concrete columns only through a non-terminal's
                // stored FIRST set, not when it leads this alternative directly.
                HashSet currentFirst = computeFirst(0, (Symbol[]) production.alternatives[j], first);
                Iterator itFirst = currentFirst.iterator();
                while( itFirst.hasNext() )
                {
                    Symbol terminalFirst = (Symbol) itFirst.next();
                    // For a nullable alternative, the alternative is placed under every terminal
                    // in FOLLOW of the nonterminal. This throws NullPointerException if that
                    // FOLLOW was never set. Such an entry may replace another one, since either
                    // alternative lets the parse go on; an entry for a terminal that starts the
                    // alternative must not (the model is then not LL(1)).
                    if( terminalFirst == Symbol.NULL )
                    {
                        HashSet currentFollow = follow[production.nonTerminal.grammarIndex];
                        Iterator itFollow = currentFollow.iterator();
                        while( itFollow.hasNext() )
                        {
                            Symbol terminalFollow = (Symbol) itFollow.next();
                            parsingTable[production.nonTerminal.parsingTableIndex][terminalFollow.parsingTableIndex]
                                    = production.alternatives[j];
                        }
                    }
                    else
                    {
                        putEntry(parsingTable[production.nonTerminal.parsingTableIndex],
                                 terminalFirst.parsingTableIndex, production.alternatives[j]);
                    }
                }
            }
        }
        return( parsingTable );
    }

    /**
     * Writing the same alternative object into a cell twice is allowed. A different alternative in
     * an occupied cell is a conflict and aborts the build.
     */
    private static final void putEntry(Object[] row, int column, Object alternative)
    {
        if( (row[column] != null) && (row[column] != alternative) )
            throw new RuntimeException("Ambiguous content model in schema - not LL(1)");
        row[column] = alternative;
    }

    /**
     * Non-public API that runs the LL(1) parser over the input and records any
     * content model errors in the workspace
     */
    void validate(QName[] input, NodeWorkspace workspace, String baseLocationPath)
    {
        validate(input, workspace, baseLocationPath, true);
    }

    void validate(QName[] input, NodeWorkspace workspace, String baseLocationPath, boolean reportErrors)
    {
        // The workspace stack is shared state. Anything left below the end marker on entry would
        // be parsed after it, and the stack is cleared on exit, so one workspace serves one
        // validation at a time.
        Stack stack = workspace.stack;
        Object[][] parsingTable = getParsingTable(workspace);

        QName[] inputBuffer = input;
        // A null input becomes a one-element buffer holding the same "$" name used for the end
        // symbol, that is, input with nothing before the end marker.
        if( null == inputBuffer )
        {
            QName[] dummyBuffer = {QName.create(null, "$")};
            inputBuffer = dummyBuffer;
        }

        // The end marker goes under the start symbol, so it is the last symbol left to match.
        stack.push(_endSymbol);
        stack.push(_startSymbol);

        Symbol stackSymbol = _startSymbol;
        int ip = 0;

        // The loop stops when the input is used up, the stack empties, or a step fails. Each
        // failure path breaks with ip still at the input name that could not be handled.
        for( ; (ip < inputBuffer.length) && (stackSymbol != null); )
        {
            QName inputSymbol = inputBuffer[ip];
            if( workspace.verbose )
                workspace.sb.append("ip=" + ip + " input symbol=" + inputSymbol + ", stack symbol="
                        + stackSymbol + '\n');

            // For a{1,2}, with S0 -> a S1 and S1 -> a | NULL, input a, $ runs as follows. S0 on a
            // is replaced by a S1, then a matches and ip becomes 1. S1 on $ takes the empty
            // alternative. $ matches, ip becomes 2 and the stack empties.
            if( !stackSymbol.isTerminal() )
            {
                // The concrete name is looked up first; a wildcard is tried, through
                // Vector.indexOf, only when the name is not a known terminal.
                Symbol terminal = (Symbol) _terminals.get(inputSymbol);
                if( (terminal == null) && (_wildCardTerminals != null) )
                {
                    int indexOf = _wildCardTerminals.indexOf(inputSymbol);
                    if( indexOf > -1 )
                        terminal = (Symbol) _wildCardTerminals.elementAt(indexOf);
                }

                if( terminal != null )
                {
                    Symbol[] production = (Symbol[]) parsingTable[stackSymbol.parsingTableIndex][terminal.parsingTableIndex];

                    if( production != null )
                    {
                        stack.pop();
                        // The alternative is pushed right to left so its first symbol ends on top.
                        // NULL entries are dropped, so the empty alternative only removes the
                        // non-terminal.
                        for( int i = (production.length - 1); i >= 0; i-- )
                        {
                            if( production[i] != Symbol.NULL )
                                stack.push(production[i]);
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                else
                {
                    break;
                }
            }
            else
            {
                // contribute receives each matched input name once, before its terminal is popped.
                if( stackSymbol.equals(inputSymbol) )
                {
                    stackSymbol.contribute(inputSymbol);
                    stack.pop();
                    ++ip;
                }
                else
                    break;
            }
            // An empty stack ends the loop with stackSymbol null, which the checks below read as a
            // complete match.
            if( stack.size() > 0 )
                stackSymbol = (Symbol) stack.peek();
            else
                stackSymbol = null;
        }

        // The error checks treat the last buffer position as the end marker. Stopping before it
        // reports the name at ip together with its position. Stopping on it with symbols still on
        // the stack means the model needed more content.
        if( reportErrors && ((ip != inputBuffer.length) || (stackSymbol != null)) )
        {
            if( ip < (inputBuffer.length - 1) )
            {
                reportError(baseLocationPath, ip, inputBuffer[ip], workspace);
            }
            if( ip == (inputBuffer.length - 1) && (stackSymbol != null) )
            {
                // the content model expects more symbols than the input provides
                workspace.addError(baseLocationPath, "",
                                   "NV-009",
                                   new LocalizedMessage( ValidationMessageBundle.class,
                                       ValidationMessageBundle.MESSAGE_INVALID_CONTENTMODEL2, null));
            }
        }
        if( workspace.verbose )
        {
            workspace.sb.append("Exit-on Stack Symbol is " + stackSymbol + " & ");
            workspace.sb.append("Exit-on input buffer pointer is " + ip + '\n');
        }
        // The stop position is left in workspace.ip for callers; the public validate overloads
        // return it.
        workspace.ip = ip;
        // Clearing here lets the next call reuse the workspace even after a failed parse.
        stack.removeAllElements();
    }

    public int validate(QName[] input)
    {
        return( validate(input, true) );
    }

    public int validate(QName[] input, boolean reportErrors)
    {
        // Uses a fresh workspace, so recorded errors stay in it and only the stop position reaches
        // the caller; "null" is passed as the location path.
        NodeWorkspace wkspace = new NodeWorkspace();
        validate(input, wkspace, "null", reportErrors);
        return( wkspace.ip );
    }

    private static final void reportError(String baseLocationPath, int ip, QName symbol, NodeWorkspace workspace)
    {
        // A null namespace prints as empty braces, so an unqualified name x appears as "x {}". The
        // position is the index into the input buffer.
        String ns = symbol.getNamespace();
        if( null == ns )
            ns = "";

        String sName = symbol.getNCName() + " {" + ns + "}";

        Object[] subs = new Object[2];
        subs[0] = sName;
        subs[1] = new Integer(ip);

        workspace.addError(baseLocationPath, "",
                           "NV-009",
                           new LocalizedMessage( ValidationMessageBundle.class,
                               ValidationMessageBundle.MESSAGE_INVALID_CONTENTMODEL, null, subs));
    }

    private static final void dumpOutputs(Vector productions, Object[] first,
                                          HashSet[] follow, Hashtable terms, Vector wildCardTerminals,
                                          Object[][] parsingTable, NodeWorkspace workspace)
    {
        // Writes the grammar, the FIRST and FOLLOW sets and every table cell to the workspace
        // buffer, showing empty cells as $ERROR.
        StringBuffer sb = workspace.sb;

        sb.append("Left factored grammar is \n");

        int size = productions.size();
        for( int i = 0; i < size; i++ )
        {
            sb.append(productions.elementAt(i).toString());
            sb.append('\n');
        }
        sb.append('\n');

        Symbol[] set;
        for( int i = 0; i < first.length; i++ )
        {
            set = (Symbol[]) first[i];
            sb.append("First (");
            sb.append(((Production) productions.elementAt(i)).nonTerminal);
            sb.append(") -> ");
            for( int j = 0; j < set.length; j++ )
            {
                sb.append(set[j]);
                if( (j + 1) < set.length )
                    sb.append(" | ");
            }
            sb.append('\n');
        }
        sb.append('\n');

        HashSet followI;
        for( int i = 0; i < follow.length; i++ )
        {
            followI = follow[i];
            sb.append("Follow (");
            sb.append(((Production) productions.elementAt(i)).nonTerminal);
            sb.append(") -> ");
            if( followI != null )
            {
                Iterator it = followI.iterator();
                while( it.hasNext() )
                {
                    sb.append(it.next());
                    if( it.hasNext() )
                        sb.append(" | ");
                }
            }
            sb.append('\n');
        }
        sb.append('\n');

        Symbol[] terminals;
        // Column labels are rebuilt in the order computeParsingTable numbered them, Hashtable
        // enumeration first and then wildcards, which holds while the terminal table is unchanged.
        if( wildCardTerminals != null )
        {
            terminals = new Symbol[terms.size() + wildCardTerminals.size()];
            Symbol[] temp1 = new Symbol[terms.size()];
            Symbol[] temp2 = new Symbol[wildCardTerminals.size()];
            toArray(terms, temp1);
            wildCardTerminals.copyInto(temp2);
            merge(temp1, temp2, terminals);
        }
        else
        {
            terminals = new Symbol[terms.size()];
            toArray(terms, terminals);
        }

        Symbol[] prod;
        for( int i = 0; i < parsingTable.length; i++ )
        {
            for( int j = 0; j < parsingTable[i].length; j++ )
            {
                sb.append('M');
                sb.append('[');
                sb.append(((Production) productions.elementAt(i)).nonTerminal);
                sb.append(',');
                sb.append(' ');
                sb.append(terminals[j]);
                sb.append(']');
                sb.append('\t');
                prod = (Symbol[]) parsingTable[i][j];
                if( prod != null )
                    for( int k = 0; k < prod.length; k++ )
                    {
                        sb.append(prod[k]);
                        sb.append(' ');
                    }
                else
                    sb.append("$ERROR");
                sb.append('\n');
            }
        }
        sb.append('\n');
    }

    public Object deepClone()
    {
        // The copy is built from getAsData through create(IData), so it holds only what that map
        // records and has the same owner. The parsing table is not part of the map and is built
        // again on first use.
        IData values = getAsData();
        return( create(values, getOwner()) );
    }

    private static final void toArray(Hashtable ht, Object[] oArray)
    {
        // Copies values, not keys, in enumeration order, and stops when either the table or the
        // array runs out.
        Enumeration enumeration = ht.elements();
        for( int i = 0; enumeration.hasMoreElements() && (i < oArray.length); i++ )
            oArray[i] = enumeration.nextElement();
    }

    private static final void merge(Object[] a1, Object[] a2, Object[] result)
    {
        // Leaves result untouched when any array is null or the lengths do not add up; otherwise
        // result holds a1 followed by a2.
        if( (a1 == null) || (a2 == null) || (result == null) ) return;
        if( (result.length != (a1.length + a2.length)) ) return;
        System.arraycopy(a1, 0, result, 0, a1.length);
        System.arraycopy(a2, 0, result, a1.length, a2.length);
    }

    abstract Flat[] getFlattenedModel();

    public void setExpanded(boolean isExpanded)
    {
        // Only stored, read back by isExpanded, and written by the Values and IData forms; grammar
        // building and validation do not use it.
        _isExpanded = isExpanded;
    }

    public boolean isExpanded()
    {
        return (_isExpanded);
    }

    public static void main(String[] args)
    {
        // Prints the flattened form of a 1..1 sequence built through create(int, int, int), with
        // no children added.
        Model model = Model.create(1, 1, MODEL_SEQUENCE);
        Flat[] flatArray = model.getFlattenedModel();
        System.out.println(flatArray.length);
        for (int i = 0; i < flatArray.length; i++)
        {
            Flat flat = flatArray[i];
            System.out.println(flat.toString());
        }
    }

}
