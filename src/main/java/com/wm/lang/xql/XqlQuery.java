package com.wm.lang.xql;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.WattException;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.EncUtil;
import com.wm.util.Name;
import com.wm.util.Values;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class XqlQuery extends TreeExpression {

    static final String STRING_TRUE = "true";
    static final String STRING_FALSE = "false";
    private static final boolean DEBUG = false;

    String expression; /* The text of the expression, maybe with ${variables} */
    boolean hasVariables;
    ParsedQuery parse; /* A programmatic representation of expression. */
         
    Object identities; // Identity of the last traversed object(s)
    String bestResultType; // Type of the last best result(s)
    QueryContext cx;

    public XqlQuery(String text, Values namespaceHash) throws WattException {
        if (text == null) {
            throw new WattExpressionException (
                XqlExceptionBundle.class,
                XqlExceptionBundle.MSG_EMPTY_EXPRESSION,
                ""
            );
        }
        // The expression is trimmed before it is stored and parsed, so getExpression returns the
        // trimmed text. An all-whitespace expression is rejected the same way as null.
        text = text.trim();
        if (text.length() == 0) {
            throw new WattExpressionException (
                XqlExceptionBundle.class,
                XqlExceptionBundle.MSG_EMPTY_EXPRESSION,
                ""
            );
        }

        // Variable detection runs on the trimmed text, and the result is cached so that
        // getSubstitution can skip the substitution scan.
        hasVariables = VariableUtils.hasVariables(text);
        this.expression = text;

        //  if the expression was not OK, this will throw an exception of its own
        parse = new ParsedQuery("XQL", text, namespaceHash);
    }

    public XqlQuery(Node xml, Values namespaceHash) throws WattException, WMDocumentException {
        // The XQL text is taken from the node's text content. Any exception from ParsedQuery
        // propagates out of these constructors.
        this(xml.getText(), namespaceHash);
    }
    
    /**
     * Any object is accepted through its toString(). A null argument fails here, before the null
     * check in the main constructor is reached.
     */
    public XqlQuery(Object xqlObject, Values namespaceHash) throws WattException, WMDocumentException {
        this(xqlObject.toString(), namespaceHash);
    }

    /**
    *   Get the type of the Query's result (<i>not</i> the type of each object in the result).
    *   @return One of the following integers:
    *       <ul><li> 0 - boolean
    *           <li> 1 - int
    *           <li> 2 - float
    *           <li> 3 - text
    *           <li> 5 - element
    *           <li> 6 - attribute
    *       </ul>
    */
    public int getResultType () {
        return parse.getResultType();
    }

    /** Return the XQL expression being traversed.
     *  no validation involved in the return value
     */
    public String getExpression () {
        return expression;
    }

    /**
    *   Return a TreeExpression where the substitution variables have
    *   been substituted, or this one if there are no variables.
    *   <p>
    *   @param   variables    table of substitutions for substitution variables
    *   @return  Ready-to-execute expression, or "this" if no variables
    */
    public TreeExpression getSubstitution (Values variables, Values namespaceHash)
        throws WattException {

        // When there are no ${variables}, this instance is shared as is. Callers must not rely on
        // receiving a fresh object.
        if (!hasVariables)
            return this;

        String newText = VariableUtils.substitute(expression, variables);
        // This is a reference comparison. It assumes substitute hands back the same String object
        // when nothing was replaced; any other outcome causes a reparse.
        if (newText == expression)
            return this;

        return new XqlQuery(newText, namespaceHash);
    }


    /**
    *   Get the identities (position in root object) of the objects
    *   found by the last call to any <tt>getXxxWithIdentities()</tt> method. The
    *   value returned is a <tt>String</tt> or a <tt>String[]</tt> array.
    *   @return identities of objects found by last <tt>getXxxWithIdentities()</tt>.
    */
    public Object getIdentities () {
        return identities;
    }

    /**
    *   Get the string representation of the first object
    *   found by this XqlQuery. The results are converted to a
    *   String even if they are numbers or nodes.
    *   <p>
    *   A WattEvaluationException is thrown if an error occurs while
    *   processing the given object. For example the exception is
    *   thrown if you pass a non-XML tree to search elements of an XML node.
    *   <p>
    *   @param   tree            The object to be traversed ({@link Node} or {@link IData} object).
    *   @return                  The first match of the expression as a String.
    *   @exception WattException  Any error found during evaluation.
    */
    public String getStringWithIdentities (Object tree)
        throws WattException {

        try {
            String result = null;

            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0) {
                int type;
                type = parse.getResultType();
                // Type 5 (element) results are labelled as Object; every other type is labelled as
                // String. A single match gets the scalar label and more than one gets the array
                // label, for example 3 matches give "String[]".
                if (type == 5) {
                    if (arraySize > 1) {
                        bestResultType = "Object[]";
                    } else {
                        bestResultType = "Object";
                    }
                } else {
                   if (arraySize > 1) {
                     bestResultType = "String[]";
                   } else {
                     bestResultType = "String";
                   } 
                }

                // Only the first match is converted. The others are counted only for
                // bestResultType.
                Object value = results.getValue(0);

                switch (type) {
                    case 1:
                        // This cast assumes the parser's result type matches the runtime class. A
                        // null value for type 1 or 2 would throw here, unlike types 0, 5 and 6,
                        // which tolerate null.
                        result = ((Integer) value).toString();
                        break;
                    case 2:
                        result = ((Float) value).toString();
                        break;
                    case 3:
                        result = (String) value;
                        break;
                    case 0:
                        if (value != null) {
                            if (((Boolean)value).booleanValue()) {
                                result = STRING_TRUE;
                            } else {
                                result = STRING_FALSE;
                            }
                        }
                        break;
                    case 5:
                        if (value != null) {
                            // Element and attribute text is obtained through the object model of
                            // the last evaluation, so cx must come from the getResults call above.
                            result = cx.getModel().getNodeText(value);
                        }
                        break;
                    case 6:
                        if (value != null) {
                            result = cx.getModel().getAttributeText(value);
                        }
                        break;
                    default:
                        // Any result type outside 0–6 as listed, including 4, is reported with the
                        // expression and its numeric type.
                        String[] args = {this.expression, Integer.toString(this.getResultType())};
                        throw new WattEvaluationException(
                            XqlExceptionBundle.class,
                            XqlExceptionBundle.XQ_STRING_IDEN_NO_STRING,
                            "",
                            args);
                }
            }
           // The identity is the ResultSet position of the first match, kept as a String. For
           // example, position 7 gives "7".
           String pos = new String(Integer.toString(results.getPosition(0)));
           identities = pos;
            return result;

        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        } 
    }

    /**
    *   Get the string representation of the first object
    *   found by this XqlQuery. The results are converted to a
    *   String even if they are numbers or nodes.
    *   <p>
    *   A WattEvaluationException is thrown if an error occurs while
    *   processing the given object. For example the exception is
    *   thrown if you pass a non-XML tree to search elements of an XML node.
    *   <p>
    *   @param   tree            The object to be traversed ({@link Node} or {@link IData} object).
    *   @return                  The first match of the expression as a String.
    *   @exception WattException  Any error found during evaluation.
    */
    public String getString (Object tree)
        throws WattException {

        try {
            String result = null;

            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            // This is the same conversion as getStringWithIdentities, but it leaves identities
            // untouched.
            if (results.getSize() > 0) {
                int type;
                type = parse.getResultType();
                if (type == 5) {
                    if (arraySize > 1) {
                        bestResultType = "Object[]";
                    } else {
                        bestResultType = "Object";
                    }
                } else {
                   if (arraySize > 1) {
                       bestResultType = "String[]";
                     } else {
                       bestResultType = "String";
                 } 
                }

                Object value = results.getValue(0);

                switch (type) {
                    case 1:
                        result = ((Integer) value).toString();
                        break;
                    case 2:
                        result = ((Float) value).toString();
                        break;
                    case 3:
                        result = (String) value;
                        break;
                    case 0:
                        if (value != null) {
                            if (((Boolean)value).booleanValue()) {
                                result = STRING_TRUE;
                            } else {
                                result = STRING_FALSE;
                            }
                        }
                        break;
                    case 5:
                        if (value != null) {
                            result = cx.getModel().getNodeText(value);
                        }
                        break;
                    case 6:
                        if (value != null) {
                            result = cx.getModel().getAttributeText(value);
                        }
                        break;
                    default:
                        String[] args = {this.expression, Integer.toString(this.getResultType())};
                        throw new WattEvaluationException(
                            XqlExceptionBundle.class,
                            XqlExceptionBundle.XQ_STRING_NO_STRING,
                            "",
                            args);
                }
            }
             // The result is null when nothing matched, and also when the first value of a type 0,
             // 5 or 6 result was null.
             return result;


        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        }
    }


    /**
    *   Get the string representation of all objects
    *   found by this XqlQuery. The results are converted to Strings
    *   even if they are numbers or nodes. The first element of
    *   the returned array is the first result.
    *   <p>
    *   A WattEvaluationException is thrown if an error occurs while
    *   processing the given object. For example the exception is
    *   thrown if you pass a non-XML tree to search elements of an XML node.
    *   <p>
    *   @param   tree            The object to be traversed ({@link Node} or {@link IData} object).
    *   @return                  All matches of the expression
    *                            as an array of String or <tt>null</tt> if
    *                            no matches are found.
    *   @exception WattException  Any error found during evaluation.
    */
    public String[] getStringArrayWithIdentities (Object tree)
        throws WattException {

        try {
            String[] result = null;
            Object tmpObj;

            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0) {
                // The array always has one slot per match. Null values leave their slot null
                // instead of shrinking the array.
                result = new String[arraySize];

                int type;
                type = parse.getResultType();

                if (type == 5) {
                    if (arraySize > 1) {
                        bestResultType = "Object[]";
                    } else {
                        bestResultType = "Object";
                    }
                } else {
                   if (arraySize > 1)
                       bestResultType = "String[]";
                   else
                       bestResultType = "String"; 
                }

                switch (type) {
                    case 1:
                        for (int i=0; i<arraySize; i++) {
                            tmpObj = results.getValue(i);
                            if (tmpObj != null) {
                                result[i] = ((Integer) tmpObj).toString();
                            }
                        }
                        break;
                    case 2:
                        for (int i=0; i<arraySize; i++) {
                            tmpObj = results.getValue(i);
                            if (tmpObj != null) {    
                                result[i] = ((Float) tmpObj).toString();
                            }
                        }    
                        break;
                    case 3:
                        for (int i=0; i<arraySize; i++) {
                            // Strings are copied without a null check; a null match simply stays
                            // null in its slot.
                            result[i] = (String) results.getValue(i);
                        }    
                        break;
                    case 0:
                        for (int i=0; i<arraySize; i++) {
                            tmpObj = results.getValue(i);
                            if (tmpObj != null) {    
                                // This reads the value a second time instead of using tmpObj. The
                                // cast is reached only after the null test on the first read.
                                if (((Boolean)results.getValue(i)).booleanValue()) { 
                                    result[i] = STRING_TRUE;
                                } else {
                                    result[i] = STRING_FALSE;
                                }
                            }
                        }
                        break;
                    case 5:
                        for (int i=0; i<arraySize; i++) {
                            tmpObj = results.getValue(i);
                            if (tmpObj != null) {    
                                result[i] = cx.getModel().getNodeText(tmpObj);
                            }
                        }    
                        break;
                    case 6:
                        for (int i=0; i<arraySize; i++) {
                            tmpObj = results.getValue(i);
                            if (tmpObj != null) {    
                                result[i] = cx.getModel().getAttributeText(tmpObj);
                            }
                        }    
                        break;
                    default:
                        throw new WattEvaluationException(
                            XqlExceptionBundle.class,
                            XqlExceptionBundle.XQ_UNKOWN_TYPE,
                            "");
                }
            }    
            // Identities line up with the result array by index, so pos[i] is the position of
            // result[i].
            String[] pos = new String[arraySize];
            for (int i=0; i<arraySize; i++) {
                pos[i] = new String(Integer.toString(results.getPosition(i)));
            }
            identities = pos;
            return result;

        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        } 
    }

    /**
    *   Get the string representation of all objects
    *   found by this XqlQuery. The results are converted to Strings
    *   even if they are numbers or nodes. The first element of
    *   the returned array is the first result.
    *   <p>
    *   A WattEvaluationException is thrown if an error occurs while
    *   processing the given object. For example the exception is
    *   thrown if you pass a non-XML tree to search elements of an XML node.
    *   <p>
    *   @param   tree            The object to be traversed ({@link Node} or {@link IData} object).
    *   @return                  All matches of the expression
    *                            as an array of String or <tt>null</tt> if
    *                            no matches are found.
    *   @exception WattException  Any error found during evaluation.
    */
    public String[] getStringArray (Object tree)
        throws WattException {

        try {
            String[] result = null;
            Object tmpObj;

            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0) {
                result = new String[arraySize];

                int type;
                type = parse.getResultType();
                if (type == 5) {
                    if (arraySize > 1) {
                        bestResultType = "Object[]";
                    } else {
                        bestResultType = "Object";
                    }
                } else {
                   if (arraySize > 1)
                       bestResultType = "String[]";
                   else
                       bestResultType = "String"; 
                }

                switch (type) {
                    case 1:
                        for (int i=0; i<arraySize; i++) {
                            tmpObj = results.getValue(i);
                            if (tmpObj != null) {
                                result[i] = ((Integer) tmpObj).toString();
                            }
                        }
                        break;
                    case 2:
                        for (int i=0; i<arraySize; i++) {
                            tmpObj = results.getValue(i);
                            if (tmpObj != null) {    
                                result[i] = ((Float) tmpObj).toString();
                            }
                        }    
                        break;
                    case 3:
                        for (int i=0; i<arraySize; i++) {
                            result[i] = (String) results.getValue(i);
                        }    
                        break;
                    case 0:
                        for (int i=0; i<arraySize; i++) {
                            tmpObj = results.getValue(i);
                            if (tmpObj != null) {    
                                if (((Boolean)tmpObj).booleanValue()) { 
                                    result[i] = STRING_TRUE;
                                } else {
                                    result[i] = STRING_FALSE;
                                }
                            }
                        }
                        break;
                    case 5:
                        for (int i=0; i<arraySize; i++) {
                            tmpObj = results.getValue(i);
                            if (tmpObj != null) {    
                                result[i] = cx.getModel().getNodeText(tmpObj);
                            }
                        }    
                        break;
                    case 6:
                        for (int i=0; i<arraySize; i++) {
                            tmpObj = results.getValue(i);
                            if (tmpObj != null) {    
                                result[i] = cx.getModel().getAttributeText(tmpObj);
                            }
                        }    
                        break;
                    default:
                        throw new WattEvaluationException(
                            XqlExceptionBundle.class,
                            XqlExceptionBundle.XQ_UNKOWN_TYPE,
                            "");
                }
            }    
            // The result is null, not an empty array, when there are no matches. The test driver
            // below relies on this to print <xql:null/>.
            return result;

        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        }
    }

    /**
    *   Get a {@link Node} representation of the first object
    *   found by this XqlQuery. This method assumes that the result is an element
    *   and the provided object is an XML node object (such as {@link Document}).
    *   <p>
    *   A WattEvaluationException is thrown if an error occurs while
    *   processing the given object. For example this exception is
    *   thrown if the result is not an element (type ELEMENT) or if
    *   you passed an IData object.
    *   <p>
    *   @param   tree            The object to be traversed ({@link Node} or {@link IData} object).
    *   @return                  The first match of the expression as a Node
    *                            or <tt>null</tt> if no matches are found.
    *   @exception WattException  Any error found during evaluation.
    */
    
    public Node getNodeWithIdentities (Object tree)
        throws WattException {

        try {
            Node nodeRef = null;
            Node tmp = null;

            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0) {

                // The type check comes before the tree check, so a non-element query on an IData
                // tree reports the type error first.
                if (parse.getResultType() != 5) {
                     throw new WattEvaluationException(
                        XqlExceptionBundle.class,
                        XqlExceptionBundle.XQ_NODE_IDEN_NO_NODE,
                        "",
                        this.expression
                    );
                }

                // Node results make sense only for XML trees. IData trees must use the IData
                // getters.
                if (!(tree instanceof Node)) {
                     throw new WattEvaluationException(
                        XqlExceptionBundle.class,
                        XqlExceptionBundle.XQ_NODE_TREE,
                        "",
                        this.expression
                    );
                }    
                if (arraySize > 1) {
                    bestResultType = "Object[]";
                } else {
                    bestResultType = "Object";
                }
                // This cast assumes an element result on a Node tree always yields Node values.
                tmp = (Node) results.getValue(0); // we take only the first element of the result
                if (tmp != null) {
                    // Payload nodes are not handed out directly. A reference node into the payload
                    // is returned in their place.
                    if (tmp.isXML()) {
                        nodeRef = tmp;
                    } else {
                        // payload: get a reference node to the node inside the payload
                        nodeRef = tmp.getReferenceNode();
                    }
                }
            }    
            // The identity is set even when there was no match. Callers should check for a null
            // return before using the identities.
            String pos = new String(Integer.toString(results.getPosition(0)));
            identities = pos;
            return nodeRef;

        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        }
    }

    /**
    *   Get a IData refrence of the first object
    *   found by this XqlQuery. This method assumes that the result is an IData object
    *   (such as {@link IData}).
    *   <p>
    *   A WattEvaluationException is thrown if an error occurs while
    *   processing the given object. For example this exception is
    *   thrown if the result is not an element (type ELEMENT).
    *   <p>
    *   @param   tree            The object to be traversed ({@link Node} or {@link IData} object).
    *   @return                  The first match of the expression as an IData
    *                            or <tt>null</tt> if no IData match is found.
    *   @exception WattException  Any error found during evaluation.
    */
    public IData getIDataWithIdentities (Object tree)
        throws WattException {

        try {
            IData nodeRef = null;
            Object tmp = null;

            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0) {

                // Only element queries (type 5) can yield IData. No tree-type check is made here,
                // so a Node tree passes this point.
                if (parse.getResultType() != 5) {
                     throw new WattEvaluationException(
                        XqlExceptionBundle.class,
                        XqlExceptionBundle.XQ_NODE_IDEN_NO_NODE,
                        "",
                        this.expression
                    );
                }
                if (arraySize > 1) {
                    bestResultType = "IData[]";
                } else {
                    bestResultType = "IData";
                }
                tmp = results.getValue(0); // we take only the first element of the result
                if (tmp != null) {
                    // When the first match is an IData[], only its element 0 is returned. Any
                    // other non-IData value leaves the result null instead of throwing.
                    if (tmp instanceof IData[]) {
                        nodeRef = ((IData[])tmp)[0];
                    } else if (tmp instanceof IData) {
                        nodeRef = (IData)tmp;
                    }
                }
            }    
            // The identity is the position of the first match, even when that match was an IData[]
            // and its first element was returned.
            String pos = new String(Integer.toString(results.getPosition(0)));
            identities = pos;
            return nodeRef;

        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        }
    }


    /**
    *   Get a {@link Node} representation of the first object
    *   found by this XqlQuery. This method assumes that the result is an element
    *   and the provided object is an XML node object (such as {@link Document}).
    *   <p>
    *   A WattEvaluationException is thrown if an error occurs while
    *   processing the given object. For example this exception is
    *   thrown if the result is not an element (type ELEMENT) or if
    *   you passed an IData object.
    *   <p>
    *   @param   tree            The object to be traversed ({@link Node} or {@link IData} object).
    *   @return                  The first match of the expression as a Node
    *                            or <tt>null</tt> if no matches are found.
    *   @exception WattException  Any error found during evaluation.
    */
    public Node getNode (Object tree)
        throws WattException {

        try {
            Node nodeRef = null;
            Node tmp = null;

            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0) {

                if (parse.getResultType() != 5) {
                     throw new WattEvaluationException(
                        XqlExceptionBundle.class,
                        XqlExceptionBundle.XQ_NODE_NO_NODE,
                        "",
                        this.expression
                    );
                }

                if (!(tree instanceof Node)) {
                     throw new WattEvaluationException(
                        XqlExceptionBundle.class,
                        XqlExceptionBundle.XQ_NODE_TREE,
                        "",
                        this.expression
                    );
                }    
                if (arraySize > 1) {
                    bestResultType = "Object[]";
                } else {
                    bestResultType = "Object";
                }
                tmp = (Node) results.getValue(0); // we take only the first element of the result
                if (tmp != null) {
                    if (tmp.isXML()) {
                        nodeRef = tmp;
                    } else {
                        // payload: get a reference node to the node inside the payload
                        nodeRef = tmp.getReferenceNode();
                    }
                }
            }    
            // This matches getNodeWithIdentities except that identities are not updated.
            return nodeRef;

        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        }
    }


    /**
    *   Get a {@link Node} representation of all objects 
    *   found by this XqlQuery. This method assumes that the result is an element
    *   and the provided object is an XML node object (such as {@link Document}). The result
    *   is a stable list of Node object in the same order as the xql query ordered the results.
    *   .
    *   <p>
    *   A WattEvaluationException is thrown if an error occurs while
    *   processing the given object. For example this exception is
    *   thrown if the result is not an element (type ELEMENT) or if
    *   you passed an IData object.
    *   <p>
    *   @param   tree            The object to be traversed ({@link Node} or {@link IData} object).
    *   @return                  All matches of the expression
    *                            as an array of Node or <tt>null</tt> if
    *                            no matches are found.
    *   @exception WattException  Any error found during evaluation.
    */    
    public Node[] getNodeArrayWithIdentities (Object tree)
        throws WattException {

        try {
            Node[] nodeArray = null;
            
            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0) {
                if (parse.getResultType() != 5) {
                    throw new WattEvaluationException(
                        XqlExceptionBundle.class,
                        XqlExceptionBundle.XQ_NODEARRAY_IDEN_NO_NODE,
                        "",
                        this.expression
                    );
                }

                if (!(tree instanceof Node)) {
                    throw new WattEvaluationException(
                        XqlExceptionBundle.class,
                        XqlExceptionBundle.XQ_NODE_TREE,
                        "",
                        this.expression
                    );
                }
                
                if (arraySize > 1) {
                    bestResultType = "Object[]";
                } else {
                    bestResultType = "Object";
                }

                nodeArray = new Node[arraySize];
                // The payload check is done once, on the tree passed in, not on each result. This
                // differs from getNodeWithIdentities, which checks isXML on the matched node
                // itself.
                boolean isXML = ((Node)tree).isXML();  // true: normal XML; false: payload XML
                Node tmp;
                for (int i=0; i<arraySize; i++) {
                    tmp = (Node) results.getValue(i);
                    // With normal XML the node is stored as is, including null. With payload XML a
                    // null match stays null and any other match is replaced by its reference node.
                    if (isXML) {
                        nodeArray[i] = tmp;
                    } else {
                        // payload: get a reference node to the node inside the payload
                        if (tmp != null) {
                            nodeArray[i] = tmp.getReferenceNode();
                        }
                    }
                }
            }
            // Identities here come from each returned Node's own getPosition(), not from the
            // ResultSet positions used by the other *WithIdentities getters. A null entry leaves a
            // null identity at that index.
            String[] pos = new String[arraySize];
            for (int i=0; i<arraySize; i++) {
                if (nodeArray[i] != null)
                  pos[i] = new String(Integer.toString(nodeArray[i].getPosition()));
            }
            identities = pos;
            return nodeArray;

        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        }
    }

    /**
    *   Get a array of {@link IData} representation of all objects 
    *   found by this XqlQuery. This method assumes that the result
    *   corrosponds to IData node object (such as {@link IData}). The result
    *   is a stable list of IData objects in the same order as the xql query ordered the results.
    *   .
    *   <p>
    *   A WattEvaluationException is thrown if an error occurs while
    *   processing the given object. For example this exception is
    *   thrown if the result is not an IData (type OBJECT).
    *   <p>
    *   @param   tree            The object to be traversed ({@link Node} or {@link IData} object).
    *   @return                  All matches of the expression
    *                            as an array of IData or <tt>null</tt> if
    *                            no matches are found.
    *   @exception WattException  Any error found during evaluation.
    */
    
    public IData[] getIDataArrayWithIdentities (Object tree)
        throws WattException {

        try {
            IData[] dataArray = null;
            Object tmp;

            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0) {
                // Every match must be an IData. The first non-IData value, including null, aborts
                // the whole call with XQ_ONLY_IDATA, and no partial array is returned.
                if (this.getResultType() != 5) {
                   throw new WattEvaluationException(
                      XqlExceptionBundle.class,
                      XqlExceptionBundle.XQ_NODEARRAY_IDEN_NO_NODE,
                      "",
                      this.expression
                  );
              }
              if (arraySize > 1) {
                  bestResultType = "IData[]";
              } else {
                  bestResultType = "IData";
              }

              dataArray = new IData[arraySize];
              for (int i=0; i<arraySize; i++) {
                  tmp = results.getValue(i);
                  if (tmp instanceof IData) {
                   dataArray[i] = (IData) tmp;
                  } else {
                   throw new WattEvaluationException(
                      XqlExceptionBundle.class,
                      XqlExceptionBundle.XQ_ONLY_IDATA,
                      "",
                      this.expression
                  );
                 }
              }
          }    
          // Identities are set only if every element passed the IData check, because a failure
          // throws before this point.
          String[] pos = new String[arraySize];
          for (int i=0; i<arraySize; i++) {
              pos[i] = new String(Integer.toString(results.getPosition(i)));
          }
          identities = pos;
          return dataArray;

        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        }
    }
        
    
    /**
    *   Get a {@link Node} representation of all objects 
    *   found by this XqlQuery. This method assumes that the result is an element
    *   and the provided object is an XML node object (such as {@link Document}). The result
    *   is a stable list of Node object in the same order as the xql query ordered the results.
    *   .
    *   <p>
    *   A WattEvaluationException is thrown if an error occurs while
    *   processing the given object. For example this exception is
    *   thrown if the result is not an element (type ELEMENT) or if
    *   you passed an IData object.
    *   <p>
    *   @param   tree            The object to be traversed ({@link Node} or {@link IData} object).
    *   @return                  All matches of the expression
    *                            as an array of Node or <tt>null</tt> if
    *                            no matches are found.
    *   @exception WattException  Any error found during evaluation.
    */
    
    public Node[] getNodeArray (Object tree)
        throws WattException {

        try {
            Node[] nodeArray = null;
            
            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0) {
                if (parse.getResultType() != 5) {
                    throw new WattEvaluationException(
                        XqlExceptionBundle.class,
                        XqlExceptionBundle.XQ_NODEARRAY_NO_NODE,
                        "",
                        this.expression
                    );
                }

                if (!(tree instanceof Node)) {
                    throw new WattEvaluationException(
                        XqlExceptionBundle.class,
                        XqlExceptionBundle.XQ_NODE_TREE,
                        "",
                        this.expression
                    );
                }
                
                if (arraySize > 1) {
                    bestResultType = "Object[]";
                } else {
                    bestResultType = "Object";
                }
                
                nodeArray = new Node[arraySize];

                // The payload handling is the same as getNodeArrayWithIdentities: one isXML check
                // on the input tree covers all results.
                boolean isXML = ((Node)tree).isXML();  // true: normal XML; false: payload XML

                Node tmp;
                for (int i=0; i<arraySize; i++) {
                    tmp = (Node) results.getValue(i);
                    if (isXML) {
                        nodeArray[i] = tmp;
                    } else {
                        // payload: get a reference node to the node inside the payload
                        if (tmp != null) {
                            nodeArray[i] = tmp.getReferenceNode();
                        }
                    }
                }
            }
            // The result is null when nothing matched, otherwise an array of exactly one entry per
            // match.
            return nodeArray;

        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        }
    }


    /**
    *   Get a  {@link IData} representation of the first object
    *   found by this XqlQuery. This method assumes that the result is an element
    *   and the provided object is an IData node object (such as {@link IData}).
    *   .
    *   <p>
    *   A WattEvaluationException is thrown if an error occurs while
    *   processing the given object. For example this exception is
    *   thrown if the result is not an element (type ELEMENT) or if the
    *   first match is not an instance of {@link IData}.
    *   <p>
    *   @param   tree            The object to be traversed ({@link Node} or {@link IData} object).
    *   @return                  The first match of the expression as an IData
    *                            or <tt>null</tt> if no matches are found.
    *   @exception WattException  Any error found during evaluation.
    */
    public IData getIData (Object tree)
        throws WattException {

        try {
            Object tmp;

            ResultSet results = getResults(tree);

            if (results.getSize() > 0) {
                if (this.getResultType() != 5 ) {
				   throw new WattEvaluationException(
					  XqlExceptionBundle.class,
					  XqlExceptionBundle.XQ_IDATA_NO_NODE,
					  "",
					  this.expression
				  );
			   }
			   tmp = results.getValue(0);
			   if (results.getSize() > 1) {
			       bestResultType = "IData[]";
            } else {
                bestResultType = "IData";
             }
			   // A first match that is an IData[] is reduced to its first element, and the label
			   // is forced to "IData[]" even when there was only one match.
			   if (tmp instanceof IData[]) {
			       bestResultType = "IData[]";
				tmp = ((IData[])tmp)[0];
			   } 
			   // Anything other than IData after the unwrap raises XQ_NO_IDATA_INSTANCE instead of
			   // returning null. Null is returned only when there are no matches at all.
			   if (tmp instanceof IData) {
				 return (IData) tmp;
		   } else {
			  throw new WattEvaluationException(
				   XqlExceptionBundle.class,
				   XqlExceptionBundle.XQ_NO_IDATA_INSTANCE,
				   ""
				 );
		}
		} else {
		    return null;
		}
        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        }

    }    
    

    public IData[] getIDataArray(Object tree)
        throws WattException {

        try {
            IData[] dataArray = null;

            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0) {
                if (this.getResultType() != 5) {
                   throw new WattEvaluationException(
                      XqlExceptionBundle.class,
                      XqlExceptionBundle.XQ_IDATAARRAY_NO_NODE,
                      "",
                      this.expression
                  );
              }
              if (arraySize > 1) {
                  bestResultType = "IData[]";
              } else {
                  bestResultType = "IData";
              }
            
              dataArray = new IData[arraySize];
              for (int i=0; i<arraySize; i++) {
                  Object obj = results.getValue(i);
                  // An IData[] match is not flattened here, unlike getIData. It fails the
                  // instanceof test and aborts the call.
                  if (obj instanceof IData) {
                     dataArray[i]=(IData) obj;
                 } else {
                   throw new WattEvaluationException(
                    XqlExceptionBundle.class,
                    XqlExceptionBundle.XQ_ONLY_IDATA,
                    "",
                    this.expression
                  );
                }
              }
          }    
          return dataArray;

        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        }
    }   
    
    /**
     * The first raw match is returned with no type conversion. The type returned depends on the
     * object model.
     */
    public Object getObject (Object tree)
        throws WattException {

        try {
            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0) {
                if (arraySize > 1) {
                    bestResultType = "Object[]";
                } else {
                    bestResultType = "Object";
                }
                // The value is returned by reference, not converted, so changes to it reach the
                // queried tree.
                return results.getValue(0); // Return the first element of the result
            }
            return null;

        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        }
    }    


    /**
    *   Get all objects found by this XqlQuery.
    *   @param   tree   object to be traversed
    *   @return         traversal results
    *   @exception WattException         most errors
    */
    public Object[] getObjectArray (Object tree)
        throws WattException {

        try {
            Object[] objArray = null;

            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0) {
                if (arraySize > 1) {
                    bestResultType = "Object[]";
                } else {
                    bestResultType = "Object";
                }
                // The raw values are copied into a new array. The objects themselves are shared
                // with the tree.
                objArray = new Object[arraySize];
                for (int i=0; i<arraySize; i++) {
                    objArray[i] = results.getValue(i);
                }
            }

            return objArray;

        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        }
    }       

    /**
    *   Get the first object found by this XqlQuery. Returns a object
    *  reference. Use with extreme caution. The best option is not to use this at all.
    *   @param   tree   object to be traversed
    *   @return         traversal results
    *   @exception WattException         most errors
    */
    public Object getObjectWithIdentities (Object tree)
        throws WattException {

        try {

            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0) {
                if (arraySize > 1) {
                    bestResultType = "Object[]";
                } else {
                    bestResultType = "Object";
                }
                // The identity is set only on a match. With no match, any identities from an
                // earlier call are left in place.
                String pos = new String(Integer.toString(results.getPosition(0)));
                identities = pos;
                return results.getValue(0); // Return the first element of the result
            }
           return null;

        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        }
    } 


    /**
    *   Get a result array of objects found by this XqlQuery. Returns a object array
    *  reference. Use with extreme caution. The best option is not to use this at all.
    *   @param   tree   object to be traversed
    *   @return         traversal results
    *   @exception WattException         most errors
    */

    public Object[] getObjectArrayWithIdentities (Object tree)
        throws WattException {

        try {

            Object[] objArray = null;

            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0) {
                if (arraySize > 1) {
                    bestResultType = "Object[]";
                } else {
                    bestResultType = "Object";
                }
                objArray = new Object[arraySize];
                for (int i=0; i<arraySize; i++) {
                    objArray[i] = results.getValue(i);
                }
            }

            // Identities are always replaced, even with an empty array when nothing matched.
            String[] pos = new String[arraySize];
            for (int i=0; i<arraySize; i++) {
                pos[i] = new String(Integer.toString(results.getPosition(i)));
            }
            identities = pos;

            return objArray;

        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        }
    } 

    /**
    *   Get an object returning the result in the most
    *   logical format. For example, we would return a <strong>String</strong>
    *   instead of a <strong>String[]</strong> when the <strong>ResultSet</strong>
    *   for a String contains only one element. The RETURN TYPE MUST BE CHECKED SO
    *   THAT PROPER CASTING CAN BE DONE.
    *   <p>
    *   Return types are the following:
    *   <ul>
    *   <li><strong>String</strong>, <strong>String[]</strong><br>
    *     for primitive types BOOL, INT, FLOAT, STRING and ATTRIBUTE
    *   </li>
    *   <li><strong>Node</strong>, <strong>Node[]</strong><br>
    *     for elements of an XML node object such as {@link Node}
    *   </li>
    *   <li><strong>IData</strong>, <strong>IData[]</strong><br>
    *     for elements of an {@link IData} object
    *   </li>
    *   <li><strong>Object</strong>, <strong>Object[]</strong><br>
    *     as a fallback
    *   </li>
    *   </ul>
    *   <p>
    *   This method attempts to find the best result to return. If for example
    *   the result is of type ELEMENT but we fail to find the result
    *   as an IData object, a standard string is returned instead.
    *   
    *   @param   tree   object to be traversed
    *   @return         result of the XQL expression
    *   @exception WattException         most errors
    */
    public Object getBestResultsWithIdentities (Object tree)
        throws WattException {

        try {
            Object bestResults;
            bestResults = null;

            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0) {
                // The shape of the result is chosen from the parsed type and the first result's
                // runtime class. The typed getter is then called, which evaluates the query a
                // second time.
                switch (parse.getResultType()) {
                    // These getString methods will set the ID and values
                    case 1 :
                    case 2 :
                    case 3 :
                    case 6 :
                    case 0 :
                            // A single match that is itself a String[] is still routed to the
                            // array getter, so callers see String[] whenever the one value already
                            // holds several strings.
                            if (arraySize <= 1 && !(results.getValue(0) instanceof String[])) {
                                bestResults = getStringWithIdentities(tree);
                                // This overwrites the "String[]" that the getter itself may have
                                // set when more than one match came back. The label here follows
                                // the branch taken, not the result count.
                                bestResultType = "String";
                            } else {
                                bestResults = getStringArrayWithIdentities(tree);
                                bestResultType = "String[]";
                            }
                            break;
                    // For element results, a Node tree yields Node or Node[]. Any other tree,
                    // which in practice is IData, goes through the IData fallback chain.
                    case 5 :
                             if (tree instanceof Node) {
                                // We get a {@link Node} object
                                if (arraySize > 1) {
                                    bestResults = getNodeArrayWithIdentities(tree);
                                    // For Node results the label stays "Object[]"/"Object", the
                                    // same as the node getters set, even though the value returned
                                    // is a Node[] or Node.
                                    bestResultType = "Object[]";
                                } else {
                                    bestResults = getNodeWithIdentities(tree);
                                    bestResultType = "Object";
                                }
                            } else {
                                // We get a {@link IData} object
                                if (arraySize <= 1 && !(results.getValue(0) instanceof IData[])) {
                                      // This falls back from IData to String to plain Object. Each
                                      // getter runs the query again and overwrites identities, so
                                      // the identities left behind belong to the last attempt that
                                      // succeeded.
                                      try {
                                        bestResults = getIDataWithIdentities(tree);
                                        bestResultType = "IData";
                                       } catch(WattEvaluationException wmde) {
                                        try {
                                            bestResults = getStringWithIdentities(tree);
                                            bestResultType = "String";
                                          } catch (WattEvaluationException wee) {
                                            bestResults = getObjectWithIdentities(tree);
                                            bestResultType = "Object";
                                           }
                                        }
                                } else {
                                      // This is the array version of the same fallback chain:
                                      // IData[], then String[], then Object[]. A single non-IData
                                      // element makes the IData[] getter throw, and that moves the
                                      // query on to the String[] attempt.
                                      try {
                                        bestResults = getIDataArrayWithIdentities(tree);
                                        bestResultType = "IData[]";
                                      } catch (WattEvaluationException wmde) {
                                        try {
                                            bestResults = getStringArrayWithIdentities(tree);
                                            bestResultType = "String[]";
                                         } catch (WattEvaluationException wee) {
                                            bestResults = getObjectArrayWithIdentities(tree);
                                            bestResultType = "Object[]";
                                         }
                                       }
                                }
                            }
                            break;
                    default:
                        // We have an unknown type
                        throw new WattEvaluationException(
                          XqlExceptionBundle.class,
                          XqlExceptionBundle.XQ_UNKOWN_TYPE,
                          "");
                }
            }
            // The result is null when nothing matched. In that case bestResultType keeps the value
            // from an earlier call.
            return bestResults;

        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        }
    }

    /**
    *   Get the real type for the previous query results
    *   getBestResultsWithIdentities() queries.
    *   
    *   @return  result of the best result query expression
    */
    public String getBestResultType() {
        // This reflects whichever getter ran last, not only getBestResultsWithIdentities, because
        // every getter updates it on a match.
        return bestResultType;
    }

    /**
     * Every public getter funnels through here. It rebuilds cx on each call, so cx always belongs
     * to the most recent evaluation. The node and attribute text conversions in the getters depend
     * on cx having been set by this call.
     */
    ResultSet getResults (Object tree)
        throws WattException, WMDocumentException {

        try {
            Object target = tree;
 
            ObjectModel objectModel = null;
 
            // Only Node and IData trees have an object model. Any other type, including null,
            // fails with MSG_TREE_UNSUPPORTED before evaluation starts.
            if (tree instanceof Node) {
                objectModel = ElementModel.getObjectModel((Node)tree);
            } else if (tree instanceof IData) {
                objectModel = IDataModel.getObjectModel((IData)tree);
            } else {
                throw new WattEvaluationException(
                    XqlExceptionBundle.class,
                    XqlExceptionBundle.MSG_TREE_UNSUPPORTED,
                    ""
                );
            }
 
            cx = new QueryContext(objectModel, parse, target);
 
            // Evaluation starts from a one-element result set that holds the tree itself at
            // position 0, so the query is resolved relative to the root object.
            ResultSet querySet = new ResultSet();
            querySet.addValue(target, 0);
 
            return parse.getResults(cx, new ReferenceNode(querySet, 0));
        } catch (WMDocumentException e) {
            throw new WattEvaluationException(e.toString());
        } 
    }

    // (DEBUG) Return the normalized XQL of the query stored in parse

    String parseToXql() {
        // The parsed form is written back as normalized XQL, which the -p mode prints next to the
        // source line.
        return parse.toXqlString();
    }


    /*  TEST PROGRAM FOR XQL PATTERN MATCHING
     *
     *  To parse queries from stdin or a query file:
     *      java com.wm.lang.xql.XqlQuery -p [<query-file>]
     *  To execute queries on an XML file:
     *      java com.wm.lang.xql.XqlQuery -e <xmlfile> [<query-file>]
     *  To execute queries on an IData object holding the XML file:
     *      java com.wm.lang.xql.XqlQuery -i <xmlfile> [<query-file>]
     */

    static void usage() {
       System.out.println("To parse queries from stdin:");
       System.out.println("  -p [<query-file>]");
       System.out.println("To execute queries from stdin:");
       System.out.println("  -e <xmlfile> [<query-file>]");
       System.out.println("To execute queries on IData object:");
       System.out.println("  -i <xmlfile> [<query-file>]");
   }

    public static void main(String[] argv)
    throws IOException, FileNotFoundException, WattException, WMDocumentException {

        // The first argument picks the mode, and the case of the letter is ignored. Anything
        // unrecognised prints usage.
        if (argv.length < 1) {
            usage();
        } else if (argv[0].equalsIgnoreCase("-p")) {
            parseStream(argv);
        } else if (argv[0].equalsIgnoreCase("-e")) {
            queryStream(argv);
        } else if (argv[0].equalsIgnoreCase("-i")) {
            queryIData(argv);
        } else {
            usage();
        }
    }

    // Read a sequence of newline-delimited XQL expressions and
    // parse them, printing out the normalized XQL found in
    // the ParsedQuery structure.

    static void parseStream(String[] argv)
    throws IOException, FileNotFoundException, WattException {

        Reader r;

        // Exactly two arguments means queries come from a file. Otherwise they come from standard
        // input, and extra arguments are ignored.
        if (argv.length == 2) {
           r = new InputStreamReader(
               new FileInputStream(argv[1]), EncUtil.getFileEncoding());
        } else {
           r = new InputStreamReader(System.in, EncUtil.getFileEncoding());
        }

        LineIterator iter = new LineIterator(r);

        String s;

        while ((s = iter.getNextLine()) != null) {
            // Each line is parsed without namespaces. A line that fails to parse throws and ends
            // the whole run.
            XqlQuery xql = new XqlQuery(s, null);

            System.out.println ("--");

            System.out.println ("Source: "+s);
            System.out.println (" Parse: "+xql.parseToXql());
        }

        System.out.println ("--");
    }

    // Read a sequence of newline-delimited XQL expressions from
    // standard input or argv[2] and execute them on the xml file argv[1].

    static void queryStream(String[] argv)
    throws IOException, FileNotFoundException, WattException, WMDocumentException {
      if (argv.length < 2)
      {
          usage();
          return;
      }

      Reader r;

      // Exactly three arguments means queries come from argv[2]. Otherwise they come from standard
      // input.
      if (argv.length == 3) {
         r = new InputStreamReader(new FileInputStream(argv[2]), EncUtil.getFileEncoding());
      } else {
         r = new InputStreamReader(System.in, EncUtil.getFileEncoding());
      }

        // The XML file is read with the platform file encoding. The same encoding is used for the
        // query reader.
        Document doc = new Document(new FileInputStream(argv[1]), "", EncUtil.getFileEncoding(), false);

        LineIterator iter = new LineIterator(r);
        Values namespaceHash = null;
        String querystString;

        System.out.println("<xql:batchtest>");
        System.out.println();

        while ((querystString = iter.getNextLine()) != null) {
            // A namespace section resets the prefix table. It is read as alternating prefix and
            // URI lines until the iterator leaves the declaration section.
            if (iter.isNamespaceDecl()) {
                namespaceHash = new Values();
                while (iter.isNamespaceDecl()) {
                    String nsPrefix = iter.getNextLine();
                    // This checks again after reading the prefix line, because that read may have
                    // left the namespace section.
                    if (iter.isNamespaceDecl() == false)
                        break;
                    // The line following the prefix is the namespace uri
                    if (nsPrefix == null) {
                        System.out.println(
                            tab(1) + "<xql:exception>Badly formed namespace section in XQL file</xql:exception>");
                        break;
                    }
                    String uri = iter.getNextLine();
                    if (uri == null) {
                        System.out.println(
                            tab(1) + "<xql:exception>Badly formed namespace section in XQL file</xql:exception>");
                        break;
                    }
                    // convert the uri string to a name and add the pair to the hashtable
                    Name uriName = Name.create(uri.trim());
                    namespaceHash.put(nsPrefix.trim(), uriName);
                }
            } else {
                // Export the query to XML test file format
                System.out.println(tab(1) + "<xql:query>" + querystString + "</xql:query>");
                System.out.println(tab(1) + "<xql:result>");
                try {
                 // A query that fails to parse or evaluate prints an exception entry and still
                 // closes the result element, so the output stays well formed.
                 XqlQuery xql = new XqlQuery(querystString, namespaceHash);
                 // Element queries are printed as markup fragments. Every other type is printed as
                 // strings.
                 if (xql.getResultType() == 5) {
                     
                     Node[] nodearray = xql.getNodeArray(doc);
                     if (nodearray == null) {
                         System.out.println(tab(2) + "<xql:null/>");
                         // null is equivalent to an empty result set
                     } else if (nodearray.length != 0) {
                         // Export non empty results as an XML document fragment
                         for (int res = 0; res < nodearray.length; res++) {
                             printNode(nodearray[res]);
                         }
                     } else {
                         // Export an empty result set as an XML document fragment
                         //  with the xql:result tag
                         System.out.println(tab(2) + "<xql:empty-set/>");
                     }

                 } else {
                       String[] strarray = xql.getStringArray(doc);
                       if (strarray == null) {
                         System.out.println(tab(2) + "<xql:null/>");
                         // null is equivalent to an empty result set
                       } else if (strarray.length != 0) {
                         // Export non empty results as an XML document fragment
                         for (int res = 0; res < strarray.length; res++) {
                           printString(strarray[res]);
                         }
                       } else {
                         // Export an empty result set as an XML document fragment
                         //  with the xql:result tag
                         System.out.println(tab(2) + "<xql:empty-set/>");
                       }
                 }

                System.out.println(tab(1) + "</xql:result>");

                } catch (WattException we) {
                  System.out.println(tab(2) + "<xql:exception>" + we + "</xql:exception>");
                  System.out.println(tab(1) + "</xql:result>");
                }
            }
            System.out.println();
        }
      System.out.println("</xql:batchtest>");
    }

    // Read a sequence of newline-delimited XQL expressions from
    // standard input or argv[2] and execute them on an IData object
    // holding the xml file argv[1].

    static void queryIData(String[] argv)
            throws IOException, FileNotFoundException, WattException,
                   WMDocumentException {
        if (argv.length < 2) {
            usage();
            return;
        }

        Reader r;

        if (argv.length == 3) {
            r = new InputStreamReader(new FileInputStream(argv[2]), EncUtil.getFileEncoding());
        } else {
            r = new InputStreamReader(System.in, EncUtil.getFileEncoding());
        }

        // Unlike -e, no encoding is passed here.
        Document doc = new Document(new FileInputStream(argv[1]),"", null, false);
 
        // Create a IData object
        IData idata = IDataFactory.create();
        IDataCursor ic = idata.getCursor();
        // The document is stored under the key "node", so queries in this mode address it through
        // that name.
        ic.insertAfter("node", doc);
 
        // Find lastValue Node
        Object val = null;
 
        if (ic.first("node")) {
                val = ic.getValue();
        }
 
        Object ret = null;
 
        // Insert boundNode in the IData
        if (ret != null && ret instanceof IData) {
 
            if (ic.first("boundNode")) {
                ic.setValue(ret);
            } else {
                ic.last();  /* append after last */
                ic.insertAfter("boundNode", ret);
            }
        }
        // The cursor is released before any query runs. Queries are evaluated against idata
        // itself.
        ic.destroy();
        // End of IData object creation.
 
        LineIterator iter = new LineIterator(r);
        Values namespaceHash = null;
 
        String querystString;
 
 
        System.out.println("<xql:batchtest>");
        System.out.println();
 
        while ((querystString = iter.getNextLine()) != null) {
            /*
                * If namespace declaration is present we ignore it
            */
 
            if (iter.isNamespaceDecl()) {
 
                System.out.println("All IData nodes belong to empty/default namespace ");
            } else {
                // Export the query to XML test file format
                System.out.println(tab(1) + "<xql:query>" + querystString + "</xql:query>");
                System.out.println(tab(1) + "<xql:result>");
                try {
                 XqlQuery xql = new XqlQuery(querystString, null); //do not want to use namespace here
                 if (xql.getResultType() == 5) { // As it is IData object
 
                     // getIDataArray throws as soon as a match is not an IData, and that is
                     // reported as an exception entry.
                     IData[] idataArray = xql.getIDataArray(idata);
                     if (idataArray == null) {
                         System.out.println(tab(2) + "<xql:null/>");
                         // null is equivalent to an empty result set
                     } else if (idataArray.length != 0) {
                         // Export non empty results as an XML document fragment
                         for (int res = 0; res < idataArray.length; res++) {
                             // IData results are printed through toString, not as XML markup.
                             System.out.println( idataArray[res].toString());
                         }
                     } else {
                         // Export an empty result set as an XML document fragment
                         //  with the xql:result tag
                         System.out.println(tab(2) + "<xql:empty-set/>");
                      }
 
                 } else {
                       String[] strarray = xql.getStringArray(idata);
                       if (strarray == null) {
                         System.out.println(tab(2) + "<xql:null/>");
                         // null is equivalent to an empty result set
                       } else if (strarray.length != 0) {
                         // Export non empty results as an XML document fragment
                         for (int res = 0; res < strarray.length; res++) {
                           printString(strarray[res]);
                         }
                       } else {
                         // Export an empty result set as an XML document fragment
                         //  with the xql:result tag
                         System.out.println(tab(2) + "<xql:empty-set/>");
                       }
                 }

                System.out.println(tab(1) + "</xql:result>");
 
                } catch (WattException we) {
                  System.out.println(tab(2) + "<xql:exception>" + we + "</xql:exception>");
                  System.out.println(tab(1) + "</xql:result>");
                }
            }
            System.out.println();
        }
        System.out.println("</xql:batchtest>");
    }


    static void printString(String s) {
        // Strings are written with no escaping, so markup characters in a result appear literally
        // inside <xql:str>.
        System.out.println (tab(2)+"<xql:str>"+s+"</xql:str>");
    }

    static void printNode(Node n) throws WMDocumentException {
          // A null node in a result array is printed as <xql:null/> instead of markup.
          if (n == null) {
            System.out.println (tab(2)+"<xql:null/>");
          } else {
            // Here we must print an XML document fragment
            StringBuffer sb = new StringBuffer();
            // The node is serialized into a buffer, so the fragment is printed in a single line of
            // output.
            n.appendGeneratedMarkup(sb);
            System.out.println(sb);
          }
    }

} /* End of XqlQuery */
