package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.ExpressionEvaluatorExceptionBundle;
import com.wm.util.SimpleDateFormatPool;
import com.wm.util.Trace;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * ExpressionEvaluator evaluates text expressions based on data
 * stored in an IData instance.
 * <p>
 * Data is referenced by field names that are converted to text values
 * using the toString() method of java.lang.Object.
 * If the data represents a number, it can also be used in expressions.
 * <p>
 * The supported syntax is:
 * <ol>
 * <li>Comparators:
 *        <blockquote>=, !=, <>, >, >=, <, <=</blockquote>
 * <li>String literals: any text surrounded by
 *       <ul>
 *       <li><blockquote><tt>"</tt> matches a field exactly</blockquote>
 *       <li><blockquote><tt>'</tt> matches a field exactly</blockquote>
 *       <li><blockquote><tt>%</tt> references the value of a field</blockquote>
 *       <li><blockquote><tt>/</tt> is treated as a Perl5 regular expression</blockquote>
 *       </ul>
 *     Delimiters can be escaped to match themselves in the string.
 * <li> Unquoted strings are treated as field names, unless they are
 *      numeric constants that do not name a field.
 * <li> Operators within quoted strings are treated as part of the string.
 * <li> Field, function, and value identifiers are case sensitive by default.
 * <li> Expressions are evaluated as EXACT STRING comparisons between fields
 *      by default
 * <li> $null is the null value.
 * <li> Supports precedence and association through parentheses as well.
 * <li> Properly handles comparing strings that contain dates.
 * </ol>
 * The expression evaluator looks up field names in a Map, so
 * field names should be unique.
 * <p>
 * <b>Typical use:</b>
 * <p>
 * <pre>
 *    public boolean test( IData data ) {
 *       return ExpressionEvaluator.evalToBoolean("abc%def", data, true, true);
 *    }
 * </pre>
 */
public class ExpressionEvaluator {




    //---------------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------------

    /**
     * This passed to the evalToBoolean method indicates to evaluate the
     * case of the expression.
     */
    public static final boolean CASE_SENSITIVE = true;

    /**
     * This passed to the evalToBoolean method indicates not to evaluate the
     * case of the expression.
     */
    public static final boolean CASE_INSENSITIVE = false;

    /**
     * Default date format.
     */
    static final String DefaultDateFormat = Trace.DEFAULT_DATE_FORMAT;

    // Shared pool of date formatters for the default date format.
    static final SimpleDateFormatPool sdfPool = new SimpleDateFormatPool(DefaultDateFormat);

    //---------------------------------------------------------------------------
    // External API
    //---------------------------------------------------------------------------

    /**
     * Evaluates the expression on a data set to find a boolean value.
     *
     * @param expression        The expression to evaluate.
     * @param data              The data set to evaluate the expression against.
     * @param caseSensitive     Evaluates the case of the expression
     *                          only if set to CASE_SENSITIVE.
     * @param useNumbers        Not used; whether values are compared as numbers
     *                          is decided for each comparison.
     * @return                  The Boolean value resulting from
     *                          evaluating the expression against the data set.
     */
    public static boolean
    evalToBoolean( String expression, IData data, boolean caseSensitive, boolean useNumbers )
            throws com.wm.lang.flow.MalformedExpressionException
    {
        return evalToBoolean( expression, data, caseSensitive, useNumbers, null );
    }

    /**
     * Evaluates the expression on a data set to find a boolean value.
     *
     * @param expression        The expression to evaluate.
     * @param data              The data set to evaluate the expression against.
     * @param caseSensitive     Evaluates the case of the expression
     *                          only if set to CASE_SENSITIVE.
     * @param useNumbers        Not used; whether values are compared as numbers
     *                          is decided for each comparison.
     * @param locale            Locale used to do compares
     * @return                  The Boolean value resulting from
     *                          evaluating the expression against the data set.
     */
    public static boolean
    evalToBoolean( String expression, IData data, boolean caseSensitive, boolean useNumbers, Locale locale )
            throws com.wm.lang.flow.MalformedExpressionException
    {
        // A new evaluator for each call, so the static helpers share no parse stack between
        // callers.
        ExpressionEvaluator eval = new ExpressionEvaluator( data, caseSensitive, useNumbers, locale );
        return getBoolean(eval.evaluate( expression ));
    }

    //
    // Case sensitive evaluation using the locale for locale-based compares
    //
    public static boolean
    evalToBoolean( String expression, IData data, Locale locale )
            throws com.wm.lang.flow.MalformedExpressionException
    {
        return evalToBoolean( expression, data, CASE_SENSITIVE, true, locale );
    }

    /**
     * Evaluates the expression on a data set to find a boolean value.
     * @param expression        The expression to evaluate.
     * @param data              The data set to evaluate the expression against.
     * @return                  The Boolean value resulting from
     *                          evaluating the expression against the data set.
     */
    public static boolean
    evalToBoolean( String expression, IData data )
            throws com.wm.lang.flow.MalformedExpressionException
    {
        return evalToBoolean( expression, data, CASE_SENSITIVE, true );
    }



    //
    // Registered expression functions, by name
    //
    static private Hashtable gFunctions = new Hashtable();

    //
    // Register a handler for a new expression function
    //
    static public void
    registerFunction(String fName, ExpressionFunctionIf fif)
    {
        // Registration is global for all evaluators. Hashtable rejects a null name or handler.
        gFunctions.put(fName, fif);
    }

    static public void
    unregisterFunction(String fName)
    {
        gFunctions.remove(fName);
    }

    static public ExpressionFunctionIf
    getFunction(String fName)
    {
        return (ExpressionFunctionIf)gFunctions.get(fName);
    }

    //---------------------------------------------------------------------------
    // Internal API
    //---------------------------------------------------------------------------

    //
    // Characters that are part of expression syntax:
    //
    private static final String DELIMITERS = "=!><&|()\"'\\/% \t\n\r,";
    private static final String QUOTE_DELIMITERS = "\"'%/";
    private static final String QUOTE_FIELD      = "%";
    private static final String QUOTE_REGEXP     = "/";
    private static final String ESCAPE = "\\";
    private static final int    MAX_NUMBER_LENGTH = 20;
    private static final String NUMBER_CHARS = "0123456789.eE+-";

    //
    // Token types:
    //
    protected static final int TYPE_STRING     = 0;
    protected static final int TYPE_FIELD      = 1;
    protected static final int TYPE_REGEXP     = 2;
    protected static final int TYPE_UNQUOTED   = 3;
    protected static final int TYPE_COMPARATOR = 4;
    protected static final int TYPE_BUILTIN    = 5;

    /**
     * Tokens are compared by identity. TYPE_COMPARATOR is what lets comparator() take an operator,
     * so a new comparison must use that type.
     */
    protected static final Token
            TOKEN_AND          = new Token(TYPE_BUILTIN, null),
            TOKEN_OR           = new Token(TYPE_BUILTIN, null),
            TOKEN_EQUALS       = new Token(TYPE_COMPARATOR, null),
            TOKEN_NOT_EQUALS   = new Token(TYPE_COMPARATOR, null),
            TOKEN_GREATER_THAN = new Token(TYPE_COMPARATOR, null),
            TOKEN_GREATER_OR_EQUAL = new Token(TYPE_COMPARATOR, null),
            TOKEN_LESS_THAN    = new Token(TYPE_COMPARATOR, null),
            TOKEN_LESS_OR_EQUAL= new Token(TYPE_COMPARATOR, null),
            TOKEN_NOT          = new Token(TYPE_BUILTIN, null),
            TOKEN_NULL         = new Token(TYPE_BUILTIN, null),
            TOKEN_OPEN_PAREN   = new Token(TYPE_BUILTIN, null),
            TOKEN_CLOSE_PAREN  = new Token(TYPE_BUILTIN, null),
            TOKEN_COMMA        = new Token(TYPE_BUILTIN, null),
            //
            // Locale-based string comparisons
            //
            TOKEN_L_EQUALS       = new Token(TYPE_COMPARATOR, null),
            TOKEN_L_NOT_EQUALS   = new Token(TYPE_COMPARATOR, null),
            TOKEN_L_GREATER_THAN = new Token(TYPE_COMPARATOR, null),
            TOKEN_L_GREATER_OR_EQUAL = new Token(TYPE_COMPARATOR, null),
            TOKEN_L_LESS_THAN    = new Token(TYPE_COMPARATOR, null),
            TOKEN_L_LESS_OR_EQUAL= new Token(TYPE_COMPARATOR, null);

    //
    // Text of each built-in token and the token it maps to.
    //
    private static final Object TOKEN_TABLE[][] = {
            { "=",  TOKEN_EQUALS },
            { "==", TOKEN_EQUALS },
            { "!=", TOKEN_NOT_EQUALS },
            { "<>", TOKEN_NOT_EQUALS },
            { ">",  TOKEN_GREATER_THAN },
            { ">=", TOKEN_GREATER_OR_EQUAL },
            { "<",  TOKEN_LESS_THAN },
            { "<=", TOKEN_LESS_OR_EQUAL },
            { "&",  TOKEN_AND },
            { "&&", TOKEN_AND },
            { "and",TOKEN_AND },
            { "|",  TOKEN_OR },
            { "||", TOKEN_OR },
            { "or", TOKEN_OR },
            { "!",  TOKEN_NOT },
            { "not",TOKEN_NOT },
            { "(",  TOKEN_OPEN_PAREN },
            { ")",  TOKEN_CLOSE_PAREN },
            { "$null",TOKEN_NULL },
            { ",",  TOKEN_COMMA },
            //
            // Locale-based string comparisons
            //
            { "L_EQUALS",       TOKEN_L_EQUALS },
            { "L_NOT_EQUALS",   TOKEN_L_NOT_EQUALS },
            { "L_GREATER_THAN", TOKEN_L_GREATER_THAN },
            { "L_GREATER_OR_EQUAL", TOKEN_L_GREATER_OR_EQUAL },
            { "L_LESS_THAN",    TOKEN_L_LESS_THAN },
            { "L_LESS_OR_EQUAL",TOKEN_L_LESS_OR_EQUAL }
    };
    private static final int TABLE_LENGTH = TOKEN_TABLE.length;
    /**
     * Private sentinels compared by identity, so no value from the data can be mistaken for them.
     */
    private static final Object
            NULL_OBJECT = new Object(),
            TRUE_OBJECT = new Object(),
            FALSE_OBJECT = new Object();

    //
    // Internal state values for parsing:
    //
    private static final int
            STATE_NORMAL = 0,
            STATE_QUOTE = 1,
            STATE_ESCAPE = 2;

    private int      gState = STATE_NORMAL;
    /**
     * State to return to after an escape, always STATE_QUOTE.
     */
    private int      gNextState;
    /**
     * The opening delimiter. Only the same character closes the literal.
     */
    private String   gQuoteStr;

    //
    // Variables needed for evaluation:
    //
    protected Stack  gStack = new Stack();
    private IData    gData;
    private IDataCursor gDataCursor;
    private boolean  gCaseSensitive = CASE_SENSITIVE;
    private Locale   gLocale = null;    // Used to do Locale based compares
    protected static Collator gCollator = null;       // Shared collator for locale-based compares

    // Coordinated synchronization variables
    private static Object gLock = new Object();
    private static boolean gColInitialized = false;
    private static Locale gColLocale = null;     // the locale gCollator was made for
    private static int gCount = 0;

    /**
     * Creates an instance of evaluation
     * to check the expression against data.
     * @param data          The data set to evaluate the expression against.
     * @param caseSensitive Evaluates the case of the expression if true.
     * @param useNumbers    Not used.
     */
    public ExpressionEvaluator( IData data, boolean caseSensitive, boolean useNumbers )
    {
        this( data, caseSensitive, useNumbers, null );
    }


    /**
     * Creates an instance of evaluation
     * to check the expression against data using a locale for comparisons.
     * @param data          The data set to evaluate the expression against.
     * @param caseSensitive Evaluates the case of the expression if true.
     * @param useNumbers    Not used.
     * @param locale        Locale used for the locale-based comparisons.
     */
    public ExpressionEvaluator( IData data, boolean caseSensitive, boolean useNumbers, Locale locale )
    {
        // data must not be null because its cursor is taken here.
        gData = data;
        gDataCursor = data.getCursor();
        gCaseSensitive = caseSensitive;
        gLocale = locale;
    }

    /**
     * Lexer translates an arbitrary string into tokens for parsing.
     * @param expression        The expression to tokenize.
     */
    public Object evaluate( String expression ) throws com.wm.lang.flow.MalformedExpressionException {
        if ( expression == null )
            return null;

        Token[] tokens = getTokens( expression );
        return parse( tokens );
    }

    //
    // This call checks to see if the expression is syntactically valid
    //
    static public void
    syntaxCheck(String expression) throws com.wm.lang.flow.MalformedExpressionException
    {
        ExpressionEvaluator e = new ExpressionEvaluator(IDataFactory.create(), true, false);
        e.parse(expression);
    }


    /**
     * Lexer translates an arbitrary string into tokens for parsing,
     * then parses the tokens to evaluate the expression.
     * @param expression        The expression to tokenize.
     */
    public Object parse( String expression ) throws com.wm.lang.flow.MalformedExpressionException {
        if (expression == null) {
            return(null);
        }

        Token[]  tokens = getTokens(expression);
        return( parse(tokens) );
    }


    //-------------------------------------------------------------------------
    // Internal error reporting
    //-------------------------------------------------------------------------

    private static void throwException(String key) throws com.wm.lang.flow.MalformedExpressionException {
        // The message is looked up in the bundle by key.
        throw new com.wm.lang.flow.MalformedExpressionException(
                ExpressionEvaluatorExceptionBundle.class,
                key, "");
    }

    //-------------------------------------------------------------------------
    // Lex -- transform expression into tokens for parsing.
    //-------------------------------------------------------------------------

    private boolean collectibleTokenType(int type) {
        return type == TYPE_STRING || type == TYPE_FIELD || type == TYPE_REGEXP;
    }

    private int stringToTokenType(String text) {
        if (text.equals(QUOTE_FIELD)) {
            return TYPE_FIELD;
        }
        if (text.equals(QUOTE_REGEXP)) {
            return TYPE_REGEXP;
        }
        return TYPE_STRING;
    }

    private Token matchToken(String text) {
        int i;

        for (i = 0; i < TABLE_LENGTH; i++) {
            if (TOKEN_TABLE[i][0].equals(text)) {
                return( (Token) TOKEN_TABLE[i][1]);
            }
        }

        return( null );
    }

    /**
     * Strings of MAX_NUMBER_LENGTH characters or more are never numbers. NaN and Infinity are
     * rejected by the character filter before valueOf is tried.
     */
    private Double getDouble(Object obj) {
        if (obj instanceof String) {
            String text = (String)obj;
            int    i, len = text.length();

            if (len < MAX_NUMBER_LENGTH) {
                //
                // Check for any chars that aren't part of a number before
                // wasting time trying Double.valueOf()
                //
                for (i = 0; i < len; i++) {
                    if (NUMBER_CHARS.indexOf(text.charAt(i)) < 0) {
                        return null;
                    }
                }

                try {
                    return Double.valueOf(text);
                }
                catch (NumberFormatException x) { } // fall through
            }
        }

        if (obj instanceof Double) {
            return ((Double) obj);
        }
        if (obj instanceof Float) {
            // Going through the Float's decimal text keeps the value the user sees: 0.1f becomes
            // 0.1 rather than 0.10000000149011612.
            return new Double(((Float)obj).toString());
        }
        if (obj instanceof Number) {
            return new Double(((Number)obj).doubleValue());
        }
        return null;
    }

    private Long getDate(Object obj) {
        if (obj instanceof Date) {
            return new Long(((Date)obj).getTime());
        }
        if (obj instanceof String) {
            return( string2Date( (String) obj ));
        }
        return null;
    }

    /**
     * SimpleDateFormat cannot be shared between threads, so each parse borrows one from the pool
     * and returns it on both paths. Any failure means the string is not a date and yields null.
     */
    Long string2Date(String dtstr) {
        SimpleDateFormat  sdf = sdfPool.getInstance();
        Date              dt;

        try {
            dt = sdf.parse(dtstr);
            sdfPool.returnInstance(sdf);
            return( new Long(dt.getTime()) );
        }
        catch (Throwable t) {
            sdfPool.returnInstance(sdf);
            return null;
        }
    }

    private void addTokenToVector(Vector tokens, Token token) {
        int  size = tokens.size();

        // Consecutive literal pieces of the same type are joined into one token. Quoted text split
        // on spaces or operators is rebuilt this way: 'a b' arrives as "a", " ", "b" and becomes
        // "a b".
        if (collectibleTokenType(token.type) && size > 0) {
            Token last = (Token)tokens.elementAt(size - 1);
            if (last.type == token.type) {
                last.value = (String)last.value + (String)token.value;
                return;
            }
        }

        tokens.addElement(token);
    }

    /**
     * Returns true when nextToken was consumed as well, so the caller must fetch a fresh token
     * instead of reusing nextToken.
     */
    private boolean addToken(Vector tokens, String token, String nextToken) throws com.wm.lang.flow.MalformedExpressionException {
        Token  builtIn;
        int    type;
        char   tokenChar;

        switch (gState) {
            case STATE_NORMAL:
                //
                // Check for a two character built-in token:
                //
                if ((token.length() == 1) && (nextToken != null) && (nextToken.length() == 1)) {
                    builtIn = matchToken(token + nextToken);
                    if (builtIn != null) {
                        addTokenToVector(tokens, builtIn);
                        return( true );
                    }
                }

                //
                // Check for a quote literal:
                //
                if ((token.length() == 1)) {
                    tokenChar = token.charAt(0);
                    if (QUOTE_DELIMITERS.indexOf(tokenChar) >= 0) {
                        gState = STATE_QUOTE;
                        gQuoteStr = token;
                        break;            // do rest of work in QUOTE state
                    } else if (Character.isWhitespace(tokenChar)) {
                        break;
                    }
                }

                //
                // Else check for an arbitrary token:
                //
                builtIn = matchToken(token);
                if (builtIn != null) {
                    addTokenToVector(tokens, builtIn);
                } else {
                    //
                    // Not quoted, so it must be a field name:
                    //
                    addTokenToVector(tokens, new Token(TYPE_UNQUOTED, token));
                }
                break;

            case STATE_QUOTE:
                type = stringToTokenType(gQuoteStr);
                // Inside /.../ the backslash is kept for the regular expression engine. A slash
                // therefore cannot be escaped there and always ends the literal.
                if (type != TYPE_REGEXP && token.equals(ESCAPE)) {
                    gNextState = gState;
                    gState = STATE_ESCAPE;
                    break;
                }

                // The closing delimiter is consumed together with the last piece of text, which is
                // why this returns true.
                if ((nextToken != null) && nextToken.equals(gQuoteStr)) {
                    addTokenToVector(tokens, new Token(type, token));
                    gState = STATE_NORMAL;
                    return true;
                }
                // Reached only for an empty literal such as '' whose closing delimiter comes right
                // after the opening one. It adds an empty token so the literal still occupies an
                // operand position.
                if (token.equals(gQuoteStr)) {
                    addTokenToVector(tokens, new Token(type, ""));
                    gState = STATE_NORMAL;
                    break;
                }
                addTokenToVector(tokens, new Token(type, token));
                break;

            // Whatever token follows the backslash is taken literally, whole, even if it is longer
            // than one character. Example: '\'' yields a single quote character and "\\" yields
            // one backslash.
            case STATE_ESCAPE:
                gState = gNextState;
                addTokenToVector(tokens, new Token(stringToTokenType(gQuoteStr), token));
                break;
        }

        return false;
    }

    protected Token[]
    getTokens(String str) throws com.wm.lang.flow.MalformedExpressionException {
        StringTokenizer  tokenizer;
        Vector           tokens;
        Token[]          tokenArray;
        String           token = null, nextToken = null;
        boolean          skip = false;

        //
        // NOTE: Must return delimiters as tokens so that we can
        //       track quoted strings which contain spaces:
        //       But we then lose track of other delimiters so
        //       we need a better tokenizer routine.
        //
        //       This StringTokenizer may not be fast enough:
        //
        tokenizer = new StringTokenizer(str, DELIMITERS, true);

        tokens = new Vector();

        //
        // Lexical Analyzer: receives input of data characters
        // and outputs tokens based on those characters,
        // such as constant words, quoted strings, values in fields,
        // or built-in expression keywords such as AND or EQUALS.
        //
        gState = STATE_NORMAL;

        if (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
        }

        while (tokenizer.hasMoreTokens()) {
            nextToken = tokenizer.nextToken();
            skip = addToken(tokens, token, nextToken);
            if (skip) {
                if (tokenizer.hasMoreTokens()) {
                    token = tokenizer.nextToken();
                } else {
                    token = null;
                }
            }
            else {
                token = nextToken;
            }
        }

        // The last token has no lookahead, so it can neither start a two-character operator nor be
        // followed by a closing delimiter.
        if (token != null) {
            addToken(tokens, token, null);
        }

        // An unclosed literal, or one ending in a lone backslash, leaves the lexer outside
        // STATE_NORMAL.
        if (gState != STATE_NORMAL) {
            throwException(ExpressionEvaluatorExceptionBundle.NO_CLOSING_DELIMITER);
        }

        tokenArray = new Token[tokens.size()];
        tokens.copyInto(tokenArray);

        return tokenArray;
    }


    //-------------------------------------------------------------------------
    // Parse tokens and evaluate the resulting parse tree.
    //
    // NOT THREAD SAFE - does not handle two threads
    // running the same expression simultaneously.
    //-------------------------------------------------------------------------

    static class Position {
        /**
         * Mutable index shared by the recursive calls so each level sees what the others consumed.
         */
        private int pos;

        public Position(int pos) { this.pos = pos; }
        public void incr() { pos++; }
        public int get() { return pos; }
    }

    /**
     * Called after consuming an operator, so "a =" or "a and" fails with UNEXPECTED_END instead of
     * indexing past the array.
     */
    private void checkPosition(Token[] tokens, Position p) throws com.wm.lang.flow.MalformedExpressionException {
        if (p.get() >= tokens.length) {
            throwException(ExpressionEvaluatorExceptionBundle.UNEXPECTED_END);
        }
    }

    /**
     * Recursive descent with evaluation during the parse. Operands are pushed as Tokens and
     * resolved only when popped, so comparators can still see their token types. OR binds loosest,
     * then AND, then a single comparator. Thus "a = b = c" leaves tokens unread and fails with
     * TOO_MANY_PARTS.
     */
    protected Object
    parse(Token[] tokens) throws com.wm.lang.flow.MalformedExpressionException
    {
        Position  pos = new Position( 0 );
        Object    savedResult = null;

        try {
            // An empty or all-whitespace expression yields null, which getBoolean treats as false.
            if ((tokens != null) && (tokens.length > 0)) {
                expression(tokens, pos);

                if (pos.get() != tokens.length) {
                    throwException(ExpressionEvaluatorExceptionBundle.TOO_MANY_PARTS);
                }
                if (gStack.isEmpty()) {
                    throwException(ExpressionEvaluatorExceptionBundle.NOT_EXPRESSION);
                }

                savedResult = popValue();

                if (!gStack.isEmpty()) {
                    throwException(ExpressionEvaluatorExceptionBundle.TOO_MANY_PARTS);
                }

                // A lone regular expression, or a lone $null or missing field, yields null. Any
                // other lone operand, such as the value of field s1, is returned as is.
                if (savedResult == NULL_OBJECT || savedResult instanceof Pattern) {
                    savedResult = null;
                }
            }
        } finally {
            // Clearing in finally lets the instance be reused after a malformed expression. The
            // stack is per instance, so one instance must not evaluate on two threads at once.
            gStack.removeAllElements();
        }

        return savedResult;
    }



    private void expression(Token[] tokens, Position p) throws com.wm.lang.flow.MalformedExpressionException {
        //
        // <expression> ::= <logical_and> |
        //                  <logical_and> <symbolic_or> <expression>
        //
        logicalAnd(tokens, p);
        while (p.get() < tokens.length && tokens[p.get()] == TOKEN_OR) {
            p.incr();
            checkPosition( tokens, p );
            logicalAnd(tokens, p);
            evalSymOr();
        }
    }

    private void logicalAnd(Token[] tokens, Position p) throws com.wm.lang.flow.MalformedExpressionException {
        //
        // <logical_and> ::= <element> |
        //                   <element> <symbolic_and> <logical_and>
        //
        comparator(tokens, p);
        while (p.get() < tokens.length && tokens[p.get()] == TOKEN_AND) {
            p.incr();
            checkPosition(tokens, p);
            comparator(tokens, p);
            evalSymAnd();
        }
    }

    private void comparator(Token[] tokens, Position p) throws com.wm.lang.flow.MalformedExpressionException {
        //
        // <comparator> ::= <element> |
        //                  <element> <comparator> <element>
        //
        element(tokens, p);
        if (p.get() < tokens.length && tokens[p.get()].type == TYPE_COMPARATOR) {
            int  savePos = p.get();
            p.incr();
            checkPosition(tokens, p);
            element(tokens, p);
            evalSymComparator(tokens[ savePos ]);
        }
    }

    private void element(Token[] tokens, Position p) throws com.wm.lang.flow.MalformedExpressionException {
        //
        // <element> ::= <value> | '(' <logical_expression> ')' | '!' <element>
        //
        // <value> ::= quoted field name | <function> '(' <list> ')'
        //
        Token token = tokens[p.get()];

        if ((token.type == TYPE_UNQUOTED) && (p.get() + 1 < tokens.length) && (tokens[p.get() + 1] == TOKEN_OPEN_PAREN)) {
            // The function token marks where its arguments start on the stack.
            gStack.push(token);
            p.incr();
            p.incr();
            checkPosition(tokens, p);
            list(tokens, p);
            if (p.get() < tokens.length && tokens[p.get()] == TOKEN_CLOSE_PAREN) {
                p.incr();
            } else {
                throwException(ExpressionEvaluatorExceptionBundle.UNMATCHED_PARENS);
            }
            evalSymFunction(token);
        } else if ((token.type == TYPE_UNQUOTED) || (token.type == TYPE_FIELD) || (token.type == TYPE_STRING) || (token.type == TYPE_REGEXP) || (token == TOKEN_NULL)) {
            gStack.push(token);
            p.incr();
            evalSymElement(token);
        } else if (token == TOKEN_OPEN_PAREN) {
            p.incr();
            checkPosition(tokens, p);
            expression(tokens, p);
            if (p.get() < tokens.length && tokens[p.get()] == TOKEN_CLOSE_PAREN) {
                p.incr();
            } else {
                throwException(ExpressionEvaluatorExceptionBundle.UNMATCHED_PARENS);
            }
        } else if (token == TOKEN_NOT) {
            p.incr();
            checkPosition(tokens, p);
            element(tokens, p);
            evalSymNot();
        } else {
            throwException(ExpressionEvaluatorExceptionBundle.EXPECTED_EXPR);
        }
    }

    private void list(Token[] tokens, Position p) throws com.wm.lang.flow.MalformedExpressionException {
        if (p.get() < tokens.length && tokens[p.get()] == TOKEN_CLOSE_PAREN) {
            return;
        }

        listElement(tokens, p);

        while (p.get() < tokens.length && tokens[p.get()] != TOKEN_CLOSE_PAREN) {
            if (tokens[p.get()] != TOKEN_COMMA) {
                throwException(ExpressionEvaluatorExceptionBundle.UNMATCHED_PARENS);
            }
            p.incr();
            checkPosition(tokens, p);

            listElement(tokens, p);
        }
    }

    private void listElement(Token[] tokens, Position p) throws com.wm.lang.flow.MalformedExpressionException {
        Token token = tokens[p.get()];

        if ((token.type == TYPE_UNQUOTED) || (token.type == TYPE_FIELD) || (token.type == TYPE_STRING)) {
            gStack.push(token);
            p.incr();
            evalSymElement(token);
        } else {
            throwException(ExpressionEvaluatorExceptionBundle.EXPECTED_EXPR);
        }
    }

    //-------------------------------------------------------------------------
    // expression() evaluation
    //-------------------------------------------------------------------------

    protected Object popValue() {
        Object obj = gStack.pop();

        if (obj instanceof Token) {
            return getValue((Token) obj);
        }

        return obj;
    }

    /**
     * An unquoted word that names a field always yields the field's value, even if it looks like a
     * number. Only an unquoted number that names no field is kept as expression text, for example
     * 5 or 1e3.
     */
    protected Object getValue(Token token) {
        String text = (String)token.value;

        //
        // If is an unquoted string that is not a field name,
        // and it is a number, check if can convert to a number.
        //
        if ((token.type == TYPE_UNQUOTED)
                && !gDataCursor.first(text)
                && getDouble(text) != null)
        {
            //
            // Use the string from the expression for a number comparison,
            // rather than the value from the data
            // (which may mistakenly be a different string).
            //
            return text;
        }
        else if ((token.type == TYPE_UNQUOTED) || (token.type == TYPE_FIELD)) {
            return( getField((String)token.value) );
        }
        else if (token.type == TYPE_STRING) {
            return text;
        }
        else if (token.type == TYPE_REGEXP) {
            return( getRegExp( text ));
        }
        else if (token == TOKEN_NULL) {
            return NULL_OBJECT;
        }

        return text;
    }


    private Object getField(String field) {
        Object  result=NULL_OBJECT;

        //
        // An IData is a Map so check the key fields:
        //
        MapWmPathInfo  pathInfo = MapWmPathInfo.create( field );
        if( gData != null && pathInfo != null )
            result = IDataWmPathProcessor.getNode( gData, pathInfo.getPathItems());

        return result!=null ? result : NULL_OBJECT;
    }

    /**
     * A pattern that does not compile is returned as plain text, so the comparison falls back to
     * exact string equality with the pattern source.
     */
    protected Object getRegExp( String regExp ) {
        try {
            PatternCompiler  compiler = new Perl5Compiler();
            return( compiler.compile( regExp ) );
        }
        catch( MalformedPatternException x ) {
        }

        return regExp;
    }

    /**
     * contains() matches anywhere in the text, so /b/ matches "abc". Anchors are needed to match
     * the whole value.
     */
    private boolean regExpMatch( String text, Pattern pattern ) {
        PatternMatcher  matcher = new Perl5Matcher();

        return( matcher.contains( text, pattern ));
    }

    protected boolean
    evalEquals(Object lhs, Object rhs, Double lhsDouble, Double rhsDouble, Long lhsLong, Long rhsLong) {
        // Dates win over numbers, which win over a regular expression. Only a String on the left
        // is matched against a Pattern on the right, so the regular expression must be the right
        // operand. Case folding applies here, in not-equals and in the ordering comparators.
        if ((lhsLong != null) && (rhsLong != null)) {
            return( lhsLong.longValue() == rhsLong.longValue() );
        }
        else if ((lhsDouble != null) && (rhsDouble != null)) {
            return( lhsDouble.doubleValue() == rhsDouble.doubleValue() );
        }
        else if (lhs instanceof String && rhs instanceof Pattern) {
            return regExpMatch((String)lhs, (Pattern)rhs);
        }
        else if ((lhs instanceof String) && (rhs instanceof String) && !gCaseSensitive ) {
            return( ((String)lhs).equalsIgnoreCase( (String)rhs ));
        }
        else if (lhs instanceof IData && rhs instanceof IData) {
            return IDataUtil.equals((IData)lhs, (IData)rhs);
        }

        // A missing field and $null both resolve to the same NULL_OBJECT, so "x = $null" is true
        // when x is absent or null.
        return lhs.toString().equals(rhs.toString());
    }

    protected void evalAnd() {
        boolean  rhs = getBoolean( popValue() );
        boolean  lhs = getBoolean( popValue() );

        gStack.push((lhs && rhs) ? TRUE_OBJECT : FALSE_OBJECT);
    }

    protected void evalSymAnd() throws com.wm.lang.flow.MalformedExpressionException {
        evalAnd();
    }

    protected void evalOr() {
        boolean  rhs = getBoolean( popValue() );
        boolean  lhs = getBoolean( popValue() );

        gStack.push((lhs || rhs) ? TRUE_OBJECT : FALSE_OBJECT);
    }

    protected void evalSymOr() throws com.wm.lang.flow.MalformedExpressionException {
        evalOr();
    }

    protected void evalNot() {
        gStack.push(getBoolean(popValue()) ? FALSE_OBJECT : TRUE_OBJECT);
    }

    protected void evalSymNot() throws com.wm.lang.flow.MalformedExpressionException {
        evalNot();
    }

    protected void evalElement(Token tok) {
    }

    protected void evalSymElement(Token tok) throws com.wm.lang.flow.MalformedExpressionException {
        evalElement(tok);
    }

    /**
     * Every stack entry above the function token is an argument. They are popped in reverse so
     * args[0] is the first argument. An IllegalArgumentException from the handler is reported as
     * malformed; any other exception becomes false.
     */
    protected void evalFunction(Token tok) throws com.wm.lang.flow.MalformedExpressionException {
        int i = gStack.size(), numArgs = 0;

        while (--i >= 0 && gStack.elementAt(i) != tok) {
            numArgs++;
        }

        Object[] args = new Object[numArgs];
        for (i = numArgs - 1; i >= 0; i--) {
            args[i] = popValue();
        }
        gStack.pop(); // The token itself

        String function = (String)tok.value;

        ExpressionFunctionIf func = (ExpressionFunctionIf)gFunctions.get(function);

        if (func == null) {
            throw new MalformedExpressionException("No such function " + function);
        }

        try {
            gStack.push(func.function(args));
        } catch (IllegalArgumentException e){
            throw new MalformedExpressionException("Illegal arguments to function " + function);
        } catch (Exception e){
            gStack.push(FALSE_OBJECT);
        }
    }

    protected void evalSymFunction(Token tok) throws com.wm.lang.flow.MalformedExpressionException {
        evalFunction(tok);
    }

    private boolean isConstantNumber(Token token) {
        String text = (String)token.value;

        return ((token.type == TYPE_UNQUOTED)
                && !gDataCursor.first(text)
                && getDouble(text) != null);
    }

    /**
     * Compare numerically when either side is an unquoted numeric constant that names no field, or
     * when both sides are field references. Example: with fields a = "10" and b = "9", "a > b"
     * compares 10.0 > 9.0 and is true. The literals '10' > '9' are not compared as numbers, so
     * unless they parse as dates they compare as text and give false.
     */
    private boolean useNumbers(Token lhs, Token rhs) {
        if (isConstantNumber(lhs) || isConstantNumber(rhs)) {
            return true;
        } else if ((lhs.type == TYPE_UNQUOTED || lhs.type == TYPE_FIELD) &&
                (rhs.type == TYPE_UNQUOTED || rhs.type == TYPE_FIELD)) {
            return true;
        }

        return false;
    }

    protected void evalComparator(Token comp) {
        Object      rhs = gStack.pop(), lhs = gStack.pop();
        Double      lhsDouble = null, rhsDouble = null;
        Long        lhsLong = null, rhsLong = null;
        boolean     result = false, useNumbers = false;

        // Decide numeric comparison from the tokens before resolving them, because a resolved
        // value no longer shows whether it came from a field name or a numeric constant. When one
        // side is already a value, such as a TRUE_OBJECT from a nested comparison, only the token
        // side is resolved below.
        if ((lhs instanceof Token) && (rhs instanceof Token)) {
            useNumbers = useNumbers((Token)lhs, (Token)rhs);
            lhs = getValue((Token)lhs);
            rhs = getValue((Token)rhs);
        }

        if (lhs instanceof Token) {
            lhs = getValue((Token)lhs);
        }
        if (rhs instanceof Token) {
            rhs = getValue((Token)rhs);
        }

        // If one of the items is an object of type "Number",
        // compare as numbers.
        if ((lhs instanceof Number) || (rhs instanceof Number)) {
            useNumbers = true;
        }

        if (useNumbers) {
            //
            // Assume that if any of the fields is a number, all are numbers:
            //
            lhsDouble = getDouble(lhs);
            rhsDouble = getDouble(rhs);
        }

        // Only comparisons that did not resolve to numbers try dates. A side that is one of the
        // boolean sentinels resolves to neither and falls through to the string rules.
        if((lhsDouble==null) && (rhsDouble==null)) {
            // Can't be Double's, Lets see if they are Date's or string dates
            lhsLong = getDate(lhs);
            rhsLong = getDate(rhs);
        }

        //We need to make sure that we can compare same objects  (Strings)
        if (lhs instanceof Character) {
            lhs = lhs.toString();
        }

        if (rhs instanceof Character) {
            rhs = rhs.toString();
        }

        // Make the objetcs uppercased if they are different
        // objects and one of them is a Boolean (from the data)
        if ((lhs instanceof Boolean) && (rhs instanceof String) ||
                (rhs instanceof Boolean) && (lhs instanceof String))
        {
            lhs = lhs.toString().toUpperCase();
            rhs = rhs.toString().toUpperCase();
        }

        if (comp == TOKEN_EQUALS) {
            result = evalEquals(lhs, rhs, lhsDouble, rhsDouble, lhsLong, rhsLong);
        } else if (comp == TOKEN_NOT_EQUALS) {
            result = ! evalEquals(lhs, rhs, lhsDouble, rhsDouble, lhsLong, rhsLong);
        } else if (comp == TOKEN_GREATER_THAN) {
            if ((lhsLong != null) && (rhsLong != null)) {
                result = lhsLong > rhsLong;
            }
            else if ((lhsDouble != null) && (rhsDouble != null)) {
                result = (lhsDouble > rhsDouble);
            }
            else if (lhs instanceof String && rhs instanceof String) {
                result = order((String)lhs, (String)rhs) > 0;
            }
        } else if (comp == TOKEN_GREATER_OR_EQUAL) {
            if ((lhsLong != null) && (rhsLong != null)) {
                result = lhsLong >= rhsLong;
            }
            else if ((lhsDouble != null) && (rhsDouble != null)) {
                result = lhsDouble >= rhsDouble;
            }
            else if (lhs instanceof String && rhs instanceof String) {
                result = order((String)lhs, (String)rhs) >= 0;
            }
        } else if (comp == TOKEN_LESS_THAN) {
            if ((lhsLong != null) && (rhsLong != null)) {
                result = lhsLong < rhsLong;
            }
            else if ((lhsDouble != null) && (rhsDouble != null)) {
                result = lhsDouble < rhsDouble;
            }
            else if (lhs instanceof String && rhs instanceof String) {
                result = order((String)lhs, (String)rhs) < 0;
            }
        } else if (comp == TOKEN_LESS_OR_EQUAL) {
            if ((lhsLong != null) && (rhsLong != null)) {
                result = lhsLong <= rhsLong;
            }
            else if ((lhsDouble != null) && (rhsDouble != null)) {
                result = lhsDouble <= rhsDouble;
            }
            else if (lhs instanceof String && rhs instanceof String) {
                result = order((String)lhs, (String)rhs) <= 0;
            }
        } else {
            // If this is not String, make it so
            if (!(lhs instanceof String))
                lhs = "";
            if (!(rhs instanceof String))
                rhs = "";

            // Do Compares using Locale based Collator.
            if (comp == TOKEN_L_EQUALS) {
                result = (compare((String) lhs, (String) rhs) == 0);
            } else if (comp == TOKEN_L_NOT_EQUALS) {
                result = (compare((String) lhs, (String) rhs) != 0);
            } else if (comp == TOKEN_L_GREATER_THAN) {
                result = (compare((String) lhs, (String) rhs) > 0);
            } else if (comp == TOKEN_L_GREATER_OR_EQUAL) {
                result = (compare((String) lhs, (String) rhs) >= 0);
            } else if (comp == TOKEN_L_LESS_THAN) {
                result = (compare((String) lhs, (String) rhs) < 0);
            } else if (comp == TOKEN_L_LESS_OR_EQUAL) {
                result = (compare((String) lhs, (String) rhs) <= 0);
            }
        }

        gStack.push(result ? TRUE_OBJECT : FALSE_OBJECT);
    }

    /**
     * The shared collator is made, under gLock, for the locale of the evaluator, and made again
     * when an evaluator with another locale compares. IDENTICAL strength
     * with canonical decomposition makes a precomposed accented letter equal to the same letter
     * followed by a combining accent, while case and accent differences still count. With no
     * locale or an empty language, plain String.compareTo is used.
     */
    protected int
    compare(String lhs, String rhs) {
        Collator col;
        synchronized (gLock) {
            if (!gColInitialized || (gLocale == null ? gColLocale != null : !gLocale.equals(gColLocale))) {
                if (gLocale != null && !gLocale.getLanguage().equals("")) {
                    gCollator = Collator.getInstance(gLocale);
                    gCollator.setStrength(Collator.IDENTICAL);
                    gCollator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
                } else {
                    gCollator = null;
                }
                gColLocale = gLocale;
                gColInitialized = true;
            }
            col = gCollator;
        }

        if (col == null)
            return lhs.compareTo(rhs);

        return col.compare(lhs, rhs);
    }

    /** Orders two strings, ignoring case unless the evaluator is case-sensitive. */
    private int order(String lhs, String rhs) {
        return gCaseSensitive ? lhs.compareTo(rhs) : lhs.compareToIgnoreCase(rhs);
    }

    protected void evalSymComparator(Token tok) throws com.wm.lang.flow.MalformedExpressionException {
        evalComparator(tok);
    }

    /**
     * The FALSE_OBJECT and NULL_OBJECT sentinels, null, Boolean.FALSE and the string "false" are
     * false.
     */
    public static boolean getBoolean( Object obj ) {
        return (obj != FALSE_OBJECT && obj != NULL_OBJECT && obj != null
                && !Boolean.FALSE.equals(obj) && !"false".equalsIgnoreCase(obj.toString()));
    }

    public static class Token {
        protected int    type;
        protected Object value;

        public Token(int type, Object value) {
            this.type = type;
            this.value = value;
        }

        public int getType() {
            return(type);
        }

        public Object getValue() {
            return(value);
        }

        public String toString() {
            return("type: " + type + ", value: " + value);
        }

        /**
         * Built-in tokens all carry a null value, so they are told apart by identity only.
         */
        public boolean equals( Token t ) {
            if ( type != t.type ) return( false );
            if ( type == TYPE_BUILTIN ) return( this == t );
            if ( value == null || t.value == null ) return( value == t.value );
            return( value.equals( t.value ));
        }
    }

    /**
     * Command-line check: evaluates args[0] against sample data with strings, numbers, booleans, a
     * null, a character and a nested IData named d.
     */
    public static void main(String[] args) throws Exception {

        registerFunction("strcmp", new ExpressionFunctionIf() {
            public Object function(Object[] params) {
                return(new Integer(((Comparable) (String) params[0]).compareTo(params[1])));
            }
        });

        registerFunction("strcat", new ExpressionFunctionIf() {
            public Object function(Object[] params) {
                return(((String) params[0]) + ((String) params[1]));
            }
        });

        String    expression = args[0];
        IData     data = IDataFactory.create();
        IDataCursor c = data.getCursor();
        c.insertAfter("s1", "string1");
        c.insertAfter("s2", "String2");
        c.insertAfter("s3", "string3");
        c.insertAfter("n1", new Integer(123));
        c.insertAfter("n2", new Float(123));
        c.insertAfter("b1", Boolean.TRUE);
        c.insertAfter("b2", Boolean.FALSE);
        c.insertAfter("b3", null);
        c.insertAfter("b4", new Boolean(true));
        c.insertAfter("b5", new Boolean(false));
        c.insertAfter("c1", new Character('A'));

        IData sd = IDataFactory.create();
        IDataCursor sdc = sd.getCursor();
        sdc.insertAfter("s", "abc");
        sdc.insertAfter("n", new Integer(5555));
        sdc.destroy();
        c.insertAfter("d", sd);
        c.destroy();

        ExpressionEvaluator e = new ExpressionEvaluator( data, CASE_SENSITIVE, false );
        Token[]             tokens = e.getTokens( expression );
        Object              foo = e.parse( tokens );

        System.out.println(foo);
        System.out.println(getBoolean(foo));
        System.out.println( evalToBoolean( expression, data ));
        System.out.println(Boolean.TRUE.getClass().getName());
    }
}
