/*
 * Maps each XQL error code, a decimal string, to its English message template, and reports
 * facility 42 for all of them. The public constants are the keys that callers use. getContents
 * returns the static table that pairs each key with its text, and getFacility gives the facility
 * those codes belong to. A template holds numbered placeholders such as {0} and {1}, which the
 * caller fills with that many arguments in that order. A template without placeholders takes no
 * argument.
 */
package com.wm.lang.xql.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Every row of contents must pair one of the constants below with its template, and a row's key
 * must equal its constant's string exactly. A constant without a row has no text in this table.
 */
public class XqlExceptionBundle extends B2BListResourceBundle
{
    /**
     * Codes run from 9401 upward, apart from the other ranges that share facility 42.
     */
    public final static String ALLOW_ONLY_RELATIVE_QUERY = String.valueOf(9401);
    /**
     * Each key holds its code as a decimal string, so String.valueOf(9402) yields "9402". Numbers
     * go up by exactly one per constant, in the order listed, from 9401 to 9498 with no gaps or
     * repeats.
     */
    public final static String BOOLEAN_EXPECTED = String.valueOf(9402);
    public final static String BRACET_NOT_MATCH = String.valueOf(9403);
    public final static String COUNT_QUERY_PARA = String.valueOf(9404);
    /**
     * Its template takes two arguments: {0} is the date text and {1} the offset within it where
     * the error was found.
     */
    public final static String DATE_ERROR_OFFSET = String.valueOf(9405);
    /**
     * Like FLOAT_INVALID_TYPE and INTEGER_INVALID_TYPE, its template takes one argument, {0}, the
     * name of the parameter type the function refuses.
     */
    public final static String DATE_INVALID_TYPE = String.valueOf(9406);
    /**
     * Takes two arguments: {0} is the rejected value and {1} the text shown after the colon.
     */
    public final static String DATE_INVALID_VALUE = String.valueOf(9407);
    /**
     * ELEMENT_INCORRECT_NAME and ELEMENT_INVALID_NAME each take the name as {0}.
     * ELEMENT_INVALID_OR_MISSING_NAME takes no argument, since the name may be absent.
     */
    public final static String ELEMENT_INCORRECT_NAME = String.valueOf(9408);
    public final static String ELEMENT_INVALID_NAME = String.valueOf(9409);
    public final static String ELEMENT_INVALID_OR_MISSING_NAME = String.valueOf(9410);
    /**
     * This key and the other QUOTED_STRING keys have fixed texts naming the function whose
     * argument must be a quoted string, and they take no arguments.
     */
    public final static String ELEMENT_QUOTED_STRING = String.valueOf(9411);
    public final static String FLOAT_INVALID_TYPE = String.valueOf(9412);
    public final static String FUNCTION_NAME_NOT_RECOGNIZED = String.valueOf(9413);
    public final static String FUNC_ATTR_QUOTED_STRING = String.valueOf(9414);
    /**
     * Takes one argument, {0}, the place in the IData where it contains itself.
     */
    public final static String IDATA_HAS_RECURSION = String.valueOf(9415);
    public final static String IDATA_ILLEGAL_CAST = String.valueOf(9416);
    public final static String IDATA_REGION_UNSUPPORTED = String.valueOf(9417);
    public final static String IDATA_SOURCE_UNAVAILABLE = String.valueOf(9418);
    public final static String ID_QUOTED_STRING = String.valueOf(9419);
    public final static String INCORRECT_ATTRIBUTE_NAME = String.valueOf(9420);
    public final static String INTEGER_INVALID_TYPE = String.valueOf(9421);
    public final static String INVALID_ATTRIBUTE_NAME = String.valueOf(9422);
    public final static String INVALID_BOOLEAN_METHOD = String.valueOf(9423);
    /**
     * Unlike INCORRECT_ATTRIBUTE_NAME and INVALID_ATTRIBUTE_NAME above, this template has no {0},
     * so no name is shown.
     */
    public final static String INVALID_OR_MISSING_ATTRI_NAME = String.valueOf(9424);
    /**
     * The four INVOKE keys cover call syntax; only INVOKE_WRONG_PARA_NUMBER takes an argument, the
     * name in {0}.
     */
    public final static String INVOKE_MISSING_PARAMETER = String.valueOf(9425);
    public final static String INVOKE_PARATHE_MISSING = String.valueOf(9426);
    public final static String INVOKE_TRUNCATED_INVOKE = String.valueOf(9427);
    public final static String INVOKE_WRONG_PARA_NUMBER = String.valueOf(9428);
    /**
     * Its text writes each single quote twice, as do RIGHT_PARATHE_EXPECTED,
     * PARATHE_TERMINATE_LIST and RCPATH_ONLY_RELATIVE; keep that doubling when editing these
     * templates.
     */
    public final static String LEFT_PARATHE_EXPECTED = String.valueOf(9429);
    public final static String METHOD_APPLY_TO_NODE_ATTR = String.valueOf(9430);
    public final static String METHOD_NAME_NOT_RECOGNIZED = String.valueOf(9431);
    public final static String METHOD_REGEX_QUOTED_STRING = String.valueOf(9432);
    /**
     * Takes no argument; its text names both $any$ and $all$, so it serves either quantifier.
     */
    public final static String MISSING_COMPARE_OPERATOR = String.valueOf(9433);
    public final static String MSG_EMPTY_EXPRESSION = String.valueOf(9434);
    public final static String MSG_FLOAT_DOT_ERROR = String.valueOf(9435);
    /**
     * MSG_MISSING_RVALUE and MSG_TOO_MANY_RVALUES are fixed texts for a comparison whose right
     * side yields no value or more than one.
     */
    public final static String MSG_MISSING_RVALUE = String.valueOf(9436);
    public final static String MSG_PATH_MISSING = String.valueOf(9437);
    public final static String MSG_TOO_MANY_RVALUES = String.valueOf(9438);
    public final static String MSG_TREE_UNSUPPORTED = String.valueOf(9439);
    public final static String MSG_TYPE_UNAVAILABLE = String.valueOf(9440);
    public final static String NAME_EXPECTED = String.valueOf(9441);
    public final static String NAME_NON_EMPTY_STRING = String.valueOf(9442);
    public final static String NAME_NOT_RECOGNIZED = String.valueOf(9443);
    public final static String NAME_QUOTED_STRING = String.valueOf(9444);
    /**
     * Has the same text as TE_NULL_NODE_PARA, code 9481. The two stay separate keys with separate
     * rows, so changing one text leaves the other as it is.
     */
    public final static String NODE_PARA_NULL = String.valueOf(9445);
    public final static String NODE_RELATIVE_TO_NODE = String.valueOf(9446);
    public final static String OBJ_TYPE_UNSUPPORTED = String.valueOf(9447);
    public final static String ONLY_NODE_HAS_ATTRIBUTE = String.valueOf(9448);
    public final static String ONLY_NODE_HAS_CHILD = String.valueOf(9449);
    /**
     * Takes the place of the mismatch as {0}. PARATHE_NOT_MATCH_TOKEN_END, next, has no argument
     * because its place is always the end of the expression.
     */
    public final static String PARATHE_NOT_MATCH_TOKEN = String.valueOf(9450);
    public final static String PARATHE_NOT_MATCH_TOKEN_END = String.valueOf(9451);
    public final static String PARATHE_TERMINATE_LIST = String.valueOf(9452);
    public final static String PQ_CONTAIN_EX_TERMS = String.valueOf(9453);
    public final static String PQ_INVALID_TYPE = String.valueOf(9454);
    public final static String RCPATH_NODE_ATTRI = String.valueOf(9455);
    public final static String RCPATH_ONLY_RELATIVE = String.valueOf(9456);
    public final static String RDPATH_NODE = String.valueOf(9457);
    public final static String REGEXINSENSITIVEMATCH_QUOTED_STRING = String.valueOf(9458);
    public final static String REGEXINSENSITIVE_QUOTED_STRING = String.valueOf(9459);
    public final static String REGEXMATCH_QUOTED_STRING = String.valueOf(9460);
    public final static String REGION_MUST_RETURN_NODE = String.valueOf(9461);
    /**
     * Start and end have separate codes, 9462 and 9463, so a caller picks the key by which
     * boundary repeats.
     */
    public final static String REGION_NO_MUPTIPLE_END = String.valueOf(9462);
    public final static String REGION_NO_MUPTIPLE_START = String.valueOf(9463);
    public final static String REGION_RELATIVE_TO_NODE = String.valueOf(9464);
    public final static String RIGHT_PARATHE_EXPECTED = String.valueOf(9465);
    /**
     * Takes two arguments in this order: {0} is the relation and {1} the type it is not defined
     * for. RSPEC_TYPE_NOT_COMPARABLE, next, takes the two type names as {0} and {1}.
     */
    public final static String RSPEC_RELATION_NOT_DEFINED = String.valueOf(9466);
    public final static String RSPEC_TYPE_NOT_COMPARABLE = String.valueOf(9467);
    public final static String SELECT_NODE_OR_ATTRIBUTE = String.valueOf(9468);
    public final static String STRINGMATCH_QUOTED_STRING = String.valueOf(9469);
    public final static String SUBSCRIPT_INVALID_ARGUMENT = String.valueOf(9470);
    /**
     * Takes the text that failed to read as a number, as {0}.
     */
    public final static String TB_INVALID_NUMBER = String.valueOf(9471);
    /**
     * Takes two arguments: {0} is the quote character expected and {1} the text in which it is
     * missing.
     */
    public final static String TB_MISSING_TERMINAL_QUOTE = String.valueOf(9472);
    public final static String TB_UNRECOGNIZED_OPERATOR = String.valueOf(9473);
    /**
     * Each TC_NOT_CAST_TO key takes one argument, {0}, the value that could not be brought to the
     * type in its name.
     */
    public final static String TC_NOT_CAST_TO_BOOL = String.valueOf(9474);
    public final static String TC_NOT_CAST_TO_FLOAT = String.valueOf(9475);
    public final static String TC_NOT_CAST_TO_INTEGER = String.valueOf(9476);
    public final static String TC_NOT_CAST_TO_LONG = String.valueOf(9477);
    public final static String TERM_MISSING_OR_INVALID = String.valueOf(9478);
    /**
     * Takes the misplaced term as {0}, while TERM_MISSING_OR_INVALID above takes none.
     */
    public final static String TERM_MISSPLACE_OR_INVALID = String.valueOf(9479);
    public final static String TEXTNODE_RELATIVE_TO_NODE = String.valueOf(9480);
    public final static String TE_NULL_NODE_PARA = String.valueOf(9481);
    public final static String TE_NULL_STRING_PARA = String.valueOf(9482);
    /**
     * TE_UNKNOWN_TYPE has no argument, while TE_UNRECOGNIZED_TYPE and TE_UNSUPPORTED_TYPE take the
     * type as {0}.
     */
    public final static String TE_UNKNOWN_TYPE = String.valueOf(9483);
    public final static String TE_UNRECOGNIZED_TYPE = String.valueOf(9484);
    public final static String TE_UNSUPPORTED_TYPE = String.valueOf(9485);
    public final static String UNION_SAME_TYPE = String.valueOf(9486);
    /**
     * From here most XQ keys take the query as {0}; XQ_NO_IDATA_INSTANCE and XQ_UNKOWN_TYPE take
     * none.
     */
    public final static String XQ_IDATAARRAY_NO_NODE = String.valueOf(9487);
    public final static String XQ_IDATA_NO_NODE = String.valueOf(9488);
    /**
     * Shares its text with XQ_NODEARRAY_NO_NODE, and XQ_NODE_IDEN_NO_NODE likewise matches
     * XQ_NODE_NO_NODE. From the message alone, a reader can't tell which of each pair was raised.
     */
    public final static String XQ_NODEARRAY_IDEN_NO_NODE = String.valueOf(9489);
    public final static String XQ_NODEARRAY_NO_NODE = String.valueOf(9490);
    public final static String XQ_NODE_IDEN_NO_NODE = String.valueOf(9491);
    public final static String XQ_NODE_NO_NODE = String.valueOf(9492);
    public final static String XQ_NODE_TREE = String.valueOf(9493);
    public final static String XQ_NO_IDATA_INSTANCE = String.valueOf(9494);
    public final static String XQ_ONLY_IDATA = String.valueOf(9495);
    /**
     * This key and XQ_STRING_NO_STRING share one text with two arguments: {0} is the query and {1}
     * its result type.
     */
    public final static String XQ_STRING_IDEN_NO_STRING = String.valueOf(9496);
    public final static String XQ_STRING_NO_STRING = String.valueOf(9497);
    /**
     * This is the last assigned code. A new key goes after it with the next number and needs its
     * own row in contents.
     */
    public final static String XQ_UNKOWN_TYPE = String.valueOf(9498);

    /**
     * Returns a fixed value whatever the key, so all 98 codes here report the same facility.
     */
    public int getFacility()
    {
        return 42;
    }

    /**
     * Returns the rows as pairs of key and template, with the key column holding the constants
     * above. A constant and its row must therefore change together.
     */
    public Object[][] getContents() {
        return contents;
    }

    // next available unique error number: 9499
    static final Object[][] contents = {
        { ALLOW_ONLY_RELATIVE_QUERY, "Only a relative query is allowed here" },
        { BOOLEAN_EXPECTED, "A boolean expression is expected" },
        { BRACET_NOT_MATCH, "Brackets do not match" },
        { COUNT_QUERY_PARA, "count() takes a query as its parameter" },
        { DATE_ERROR_OFFSET, "Error in date {0} at offset {1}" },
        { DATE_INVALID_TYPE, "date() cannot take a parameter of type {0}" },
        { DATE_INVALID_VALUE, "Invalid date value {0}: {1}" },
        { ELEMENT_INCORRECT_NAME, "Incorrect element name: {0}" },
        { ELEMENT_INVALID_NAME, "Invalid element name: {0}" },
        { ELEMENT_INVALID_OR_MISSING_NAME, "element() has an invalid or missing name" },
        { ELEMENT_QUOTED_STRING, "element() takes a quoted string" },
        { FLOAT_INVALID_TYPE, "float() cannot take a parameter of type {0}" },
        { FUNCTION_NAME_NOT_RECOGNIZED, "Function name not recognized: {0}" },
        { FUNC_ATTR_QUOTED_STRING, "attribute() takes a quoted string" },
        { IDATA_HAS_RECURSION, "The IData contains itself at {0}" },
        { IDATA_ILLEGAL_CAST, "Illegal cast of an IData value" },
        { IDATA_REGION_UNSUPPORTED, "Regions are not supported on IData" },
        { IDATA_SOURCE_UNAVAILABLE, "Source is not available for IData" },
        { ID_QUOTED_STRING, "id() takes a quoted string" },
        { INCORRECT_ATTRIBUTE_NAME, "Incorrect attribute name: {0}" },
        { INTEGER_INVALID_TYPE, "integer() cannot take a parameter of type {0}" },
        { INVALID_ATTRIBUTE_NAME, "Invalid attribute name: {0}" },
        { INVALID_BOOLEAN_METHOD, "Invalid boolean method: {0}" },
        { INVALID_OR_MISSING_ATTRI_NAME, "Invalid or missing attribute name" },
        { INVOKE_MISSING_PARAMETER, "Missing parameter" },
        { INVOKE_PARATHE_MISSING, "Missing parenthesis in invocation" },
        { INVOKE_TRUNCATED_INVOKE, "Truncated invocation" },
        { INVOKE_WRONG_PARA_NUMBER, "Wrong number of parameters for {0}" },
        { LEFT_PARATHE_EXPECTED, "''('' expected" },
        { METHOD_APPLY_TO_NODE_ATTR, "The method applies only to nodes and attributes" },
        { METHOD_NAME_NOT_RECOGNIZED, "Method name not recognized: {0}" },
        { METHOD_REGEX_QUOTED_STRING, "regex() takes a quoted string" },
        { MISSING_COMPARE_OPERATOR, "A comparison operator is missing after $any$ or $all$" },
        { MSG_EMPTY_EXPRESSION, "Expression is empty" },
        { MSG_FLOAT_DOT_ERROR, "Floating point numbers must begin with a digit" },
        { MSG_MISSING_RVALUE, "Comparison requires an rvalue" },
        { MSG_PATH_MISSING, "A path is missing" },
        { MSG_TOO_MANY_RVALUES, "Comparison righthand operand evaluates to more than one value" },
        { MSG_TREE_UNSUPPORTED, "Tree type not supported" },
        { MSG_TYPE_UNAVAILABLE, "Requested type not available" },
        { NAME_EXPECTED, "A name is expected" },
        { NAME_NON_EMPTY_STRING, "The name must be a non-empty string" },
        { NAME_NOT_RECOGNIZED, "Name not recognized: {0}" },
        { NAME_QUOTED_STRING, "name() takes a quoted string" },
        { NODE_PARA_NULL, "The node parameter is null" },
        { NODE_RELATIVE_TO_NODE, "node() is only relative to a node" },
        { OBJ_TYPE_UNSUPPORTED, "Object type not supported: {0}" },
        { ONLY_NODE_HAS_ATTRIBUTE, "Only nodes have attributes" },
        { ONLY_NODE_HAS_CHILD, "Only nodes have children" },
        { PARATHE_NOT_MATCH_TOKEN, "Parentheses do not match at {0}" },
        { PARATHE_NOT_MATCH_TOKEN_END, "Parentheses do not match at the end of the expression" },
        { PARATHE_TERMINATE_LIST, "'')'' must end the parameter list" },
        { PQ_CONTAIN_EX_TERMS, "The query contains extra terms" },
        { PQ_INVALID_TYPE, "Invalid query type: {0}" },
        { RCPATH_NODE_ATTRI, "A child path must select nodes or attributes" },
        { RCPATH_ONLY_RELATIVE, "Only a relative path may follow ''/''" },
        { RDPATH_NODE, "A descendant path must select nodes" },
        { REGEXINSENSITIVEMATCH_QUOTED_STRING, "regexInsensitiveMatch() takes a quoted string" },
        { REGEXINSENSITIVE_QUOTED_STRING, "regexInsensitive() takes a quoted string" },
        { REGEXMATCH_QUOTED_STRING, "regexMatch() takes a quoted string" },
        { REGION_MUST_RETURN_NODE, "The region boundaries must select nodes" },
        { REGION_NO_MUPTIPLE_END, "A region cannot have more than one end" },
        { REGION_NO_MUPTIPLE_START, "A region cannot have more than one start" },
        { REGION_RELATIVE_TO_NODE, "region() is only relative to a node" },
        { RIGHT_PARATHE_EXPECTED, "'')'' expected" },
        { RSPEC_RELATION_NOT_DEFINED, "Relation {0} is not defined for type {1}" },
        { RSPEC_TYPE_NOT_COMPARABLE, "Types {0} and {1} cannot be compared" },
        { SELECT_NODE_OR_ATTRIBUTE, "The expression must select nodes or attributes" },
        { STRINGMATCH_QUOTED_STRING, "stringMatch() takes a quoted string" },
        { SUBSCRIPT_INVALID_ARGUMENT, "Invalid subscript argument" },
        { TB_INVALID_NUMBER, "Invalid number: {0}" },
        { TB_MISSING_TERMINAL_QUOTE, "Missing terminal quote {0} in {1}" },
        { TB_UNRECOGNIZED_OPERATOR, "Unrecognized operator: {0}" },
        { TC_NOT_CAST_TO_BOOL, "Cannot cast {0} to boolean" },
        { TC_NOT_CAST_TO_FLOAT, "Cannot cast {0} to float" },
        { TC_NOT_CAST_TO_INTEGER, "Cannot cast {0} to integer" },
        { TC_NOT_CAST_TO_LONG, "Cannot cast {0} to long" },
        { TERM_MISSING_OR_INVALID, "A term is missing or invalid" },
        { TERM_MISSPLACE_OR_INVALID, "Misplaced or invalid term: {0}" },
        { TEXTNODE_RELATIVE_TO_NODE, "textNode() is only relative to a node" },
        { TE_NULL_NODE_PARA, "The node parameter is null" },
        { TE_NULL_STRING_PARA, "The string parameter is null" },
        { TE_UNKNOWN_TYPE, "Unknown expression type" },
        { TE_UNRECOGNIZED_TYPE, "Unrecognized expression type: {0}" },
        { TE_UNSUPPORTED_TYPE, "Unsupported expression type: {0}" },
        { UNION_SAME_TYPE, "The operands of a union must be of the same type" },
        { XQ_IDATAARRAY_NO_NODE, "Query {0} does not select IData" },
        { XQ_IDATA_NO_NODE, "Query {0} does not select an IData" },
        { XQ_NODEARRAY_IDEN_NO_NODE, "Query {0} does not select nodes" },
        { XQ_NODEARRAY_NO_NODE, "Query {0} does not select nodes" },
        { XQ_NODE_IDEN_NO_NODE, "Query {0} does not select a node" },
        { XQ_NODE_NO_NODE, "Query {0} does not select a node" },
        { XQ_NODE_TREE, "Query {0} can only select nodes from a node tree" },
        { XQ_NO_IDATA_INSTANCE, "The value is not an IData instance" },
        { XQ_ONLY_IDATA, "Query {0} can only select IData from an IData tree" },
        { XQ_STRING_IDEN_NO_STRING, "Query {0} of result type {1} gives no string" },
        { XQ_STRING_NO_STRING, "Query {0} of result type {1} gives no string" },
        { XQ_UNKOWN_TYPE, "Unknown result type" },
    };
}
