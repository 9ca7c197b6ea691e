/*
 * Wraps one tree query (a constant, a WQL/ORN reference, a variable name or an XQL query) behind a
 * common type, and picks the concrete class from a case-insensitive type string. The static create
 * overloads build an expression from either text or an already parsed tree, and the
 * generateQueryString overloads hand a tree and a position to a query-string generator. Callers
 * then ask the instance for results as strings, Values, nodes, IData or plain objects. Every
 * result method here throws WattEvaluationException, so a result shape works only where a subclass
 * overrides its method.
 */
package com.wm.lang.xql;

import com.wm.data.IData;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.GenerateORNQueryString;
import com.wm.lang.widl.ORNReference;
import com.wm.lang.widl.WattException;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.LocalizedRuntimeException;
import com.wm.util.Values;
import com.wm.xml.CharDefs;

/**
 * The TreeExpression class encapsulates a single query (constant, WQL, variable name or XQL) for processing on a tree.
 * It stores the query itself, reports the query type, gets results from the query in various data types, and
 * optionally substitutes values for variables.
 */
public abstract class TreeExpression {
    /**
     * create matches these names with equalsIgnoreCase, so "xql" or "Constant" select the same
     * branch as the upper-case form.
     */
    public static final String TYPE_CONSTANT = "CONSTANT";
    /**
     * TYPE_ORN and TYPE_WQL hold the same string "WQL", so either constant selects ORNReference in
     * create, and getType reports ORN expressions as "WQL".
     */
    public static final String TYPE_ORN = "WQL";
    public static final String TYPE_WQL = "WQL";
    public static final String TYPE_VARNAME = "VARNAME";
    public static final String TYPE_XQL = "XQL";
    /**
     * Integer codes for the shape of a result: -1 for unknown, then 0 to 3 for string, values,
     * element and count.
     */
    public static final int RESULT_UNKNOWN = -1;
    public static final int RESULT_STRING = 0;
    public static final int RESULT_VALUES = 1;
    public static final int RESULT_ELEMENT = 2;
    public static final int RESULT_COUNT = 3;
    /**
     * Plain-text messages; MSG_TYPE_UNAVAILABLE is the text thrown by the two conversion methods
     * that do not go through XqlExceptionBundle.
     */
    public static final String MSG_TYPE_UNAVAILABLE = "Requested type not available";
    public static final String MSG_TREE_UNSUPPORTED = "Tree type not supported";
    public static final String MSG_EMPTY_EXPRESSION = "Expression is empty";
    /**
     * Creates a TreeExpression of the given type from the expression text.
     *
     * @param type one of CONSTANT, WQL, VARNAME or XQL
     * @param expression the expression text
     * @param defaults supplies the namespace mapping used for XQL expressions
     */
    static public TreeExpression create(String type, String expression, ExpressionDefaults defaults) throws WattException {
        // Types are tested in order, and a null type fails with NullPointerException on the first
        // equalsIgnoreCase before any branch is chosen.
        if (type.equalsIgnoreCase(TYPE_CONSTANT)) return new ConstantExpression(expression);
        if (type.equalsIgnoreCase(TYPE_ORN)) return new ORNReference(expression);
        if (type.equalsIgnoreCase(TYPE_VARNAME)) return new VarNameExpression(expression);
        // Only this branch reads defaults, so a null defaults fails only when the type is XQL,
        // where the XQL query takes its namespace mapping from getNamespaceHash.
        if (type.equalsIgnoreCase(TYPE_XQL)) return new XqlQuery(expression, defaults.getNamespaceHash());
        // Any other type string, including an empty one, ends here with the unrecognized-type
        // error carrying the rejected type.
        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNRECOGNIZED_TYPE, "", type);
    }
    /**
     * Same dispatch as the overload above, but the XQL namespace values are passed in directly
     * instead of being read from ExpressionDefaults.
     */
    static public TreeExpression create(String type, String expression, Values defaultNS) throws WattException {
        if (type.equalsIgnoreCase(TYPE_CONSTANT)) return new ConstantExpression(expression);
        if (type.equalsIgnoreCase(TYPE_ORN)) return new ORNReference(expression);
        if (type.equalsIgnoreCase(TYPE_VARNAME)) return new VarNameExpression(expression);
        if (type.equalsIgnoreCase(TYPE_XQL)) return new XqlQuery(expression, defaultNS);
        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNRECOGNIZED_TYPE, "", type);
    }
    /**
     * Builds from an already parsed tree instead of text, so only WQL and XQL apply; CONSTANT and
     * VARNAME fall through to the unrecognized-type error.
     */
    static public TreeExpression create(String type, Object dom, ExpressionDefaults defaults) throws WattException, WMDocumentException {
        // dom is cast to Node for WQL, so any other object type fails with ClassCastException,
        // while the XQL branch passes dom on uncast.
        if (type.equalsIgnoreCase(TYPE_ORN)) return new ORNReference((Node)dom);
        if (type.equalsIgnoreCase(TYPE_XQL)) return new XqlQuery(dom, defaults.getNamespaceHash());
        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNRECOGNIZED_TYPE, "", type);
    }
    static public TreeExpression create(String type, Object dom, Values defaultNS) throws WattException, WMDocumentException {
        if (type.equalsIgnoreCase(TYPE_ORN)) return new ORNReference((Node)dom);
        if (type.equalsIgnoreCase(TYPE_XQL)) return new XqlQuery(dom, defaultNS);
        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNRECOGNIZED_TYPE, "", type);
    }
    /**
     * Indentation helper that only delegates to VariableUtils.tab for the given depth.
     */
    static public String tab(int tabDepth) {
        return VariableUtils.tab(tabDepth);
    }
    /**
     * Builds the query text that selects a node within dom, given nodeToDo, name and isStartNode,
     * and hands that work to a generator class for the type.
     */
    static public String generateQueryString(String type, Object dom, int nodeToDo, String name, boolean isStartNode, Values defaultNS) throws WattException {
        // dom is checked before type, so a call with both null reports the null-node error.
        if (dom == null) throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_NULL_NODE_PARA, "");
        if (type == null) throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_NULL_STRING_PARA, "");
        // WQL needs dom to be a Node for the cast below, while XQL passes dom and the namespace
        // values on unchanged.
        if (type.equalsIgnoreCase(TYPE_ORN)) {
            GenerateORNQueryString gr = new GenerateORNQueryString((Node)dom, nodeToDo, name, isStartNode);
            return gr.getQuery();
        }
        if (type.equalsIgnoreCase(TYPE_XQL)) {
            GenerateXQLQueryString gr = new GenerateXQLQueryString(dom, nodeToDo, name, isStartNode, defaultNS);
            return gr.getQuery();
        }
        // A type other than WQL or XQL reaches this line and is reported as unsupported rather
        // than unrecognized.
        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNSUPPORTED_TYPE, "", type);
    }
    /**
     * This overload, which takes a start object, an attribute name and a datanode flag, serves XQL
     * only, so "WQL" is rejected here as unsupported.
     */
    static public String generateQueryString(String type, Object dom, Object start, String attr, boolean datanode, Values defaultNS) throws WattException {
        if (dom == null) throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_NULL_NODE_PARA, "");
        if (type == null) throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_NULL_STRING_PARA, "");
        if (type.equalsIgnoreCase(TYPE_XQL)) {
            GenerateXQLQueryString gr = new GenerateXQLQueryString(dom, start, attr, datanode, defaultNS);
            return gr.getQuery();
        }
        throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNSUPPORTED_TYPE, "", type);
    }
    /**
     * Maps the runtime class back to a type name through instanceof tests; a subclass of one of
     * these four classes gets its parent's name, and any other subclass throws
     * LocalizedRuntimeException.
     */
    public String getType() {
        if (this instanceof ConstantExpression) return TYPE_CONSTANT;
        if (this instanceof ORNReference) return TYPE_ORN;
        if (this instanceof VarNameExpression) return TYPE_VARNAME;
        if (this instanceof XqlQuery) return TYPE_XQL;
        throw new LocalizedRuntimeException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNKNOWN_TYPE, "");
    }
    abstract public String getExpression();
    /**
     * Appends the expression text after passing it through CharDefs.getXmlContent; indentCount is
     * not used here, and this base version always returns false.
     */
    public boolean appendXmlExpression(StringBuffer buffer, int indentCount) {
        buffer.append(CharDefs.getXmlContent(getExpression()));
        return false;
    }
    // Namespace functions
    public void setNamespace(String defaultNS) {
    }
    /**
     * The base class keeps no namespace: setNamespace ignores its argument and this getter always
     * returns null.
     */
    public String getNamespace() {
        return null;
    }
    // Variable substitution functions
    public TreeExpression getSubstitution(Values bindings) throws WattException {
        // The base class has no variables to replace, so bindings is ignored and the same instance
        // is returned.
        return this;
    }
    // Conversion functions (base class methods throw WattEvaluationException)
    public String toString() {
        // For a ConstantExpression holding abc this gives <TreeExpression: type='CONSTANT',
        // expression='abc'>; through getType it throws for a subclass that getType cannot name.
        return "<TreeExpression: type='" + getType() + "', expression='" + getExpression() + "'>";
    }
    public String getString(Object dom) throws WattException, WMDocumentException {
        // Each conversion method below fails with WattEvaluationException until a subclass
        // overrides it, so callers must handle that exception for result shapes a query type does
        // not offer.
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public String[] getStringArray(Object dom) throws WattException, WMDocumentException {
        // Unlike its neighbours, this one builds the exception from the plain MSG_TYPE_UNAVAILABLE
        // text rather than from the XqlExceptionBundle key.
        throw new WattEvaluationException(MSG_TYPE_UNAVAILABLE);
    }
    public String[][] getStringTable(Object dom) throws WattException, WMDocumentException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public String getStringWithIdentities(Object dom) throws WattException, WMDocumentException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public String[] getStringArrayWithIdentities(Object dom) throws WattException, WMDocumentException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public String[][] getStringTableWithIdentities(Object dom) throws WattException, WMDocumentException {
        // This is the other method that uses the plain MSG_TYPE_UNAVAILABLE text instead of the
        // bundle key.
        throw new WattEvaluationException(MSG_TYPE_UNAVAILABLE);
    }
    public Values getValues(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public Values[] getValuesArray(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public Values[][] getValuesTable(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    /**
     * The Node, IData and Object forms below follow the same pattern: one item, an array, or (for
     * String, Values and Node) a two-dimensional table.
     */
    public Node getNode(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public Node[] getNodeArray(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public Node[][] getNodeTable(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public Node getNodeWithIdentities(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public Node[] getNodeArrayWithIdentities(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public Node[][] getNodeTableWithIdentities(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public IData getIData(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }    
    public IData[] getIDataArray(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public IData getIDataWithIdentities(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }    
    public IData[] getIDataArrayWithIdentities(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public Object getObject(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public Object getObjectWithIdentities(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public Object[] getObjectArray(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public Object[] getObjectArrayWithIdentities(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    /**
     * Declares WattException only, so with getBestResultType and getIdentities below it throws the
     * same evaluation error unless a subclass overrides it.
     */
    public Object getBestResultsWithIdentities(Object dom) throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public String getBestResultType() throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
    public Object getIdentities() throws WattException {
        throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
    }
}
