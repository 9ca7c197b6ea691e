/*
 * Holds a query request against a node: the node identifier, query text, query type, result type,
 * a null-allowed flag and namespace declarations. Instances come either from the public
 * constructor with explicit values or from create, which decodes a Values through setValues. In
 * that case nsDecls is built as a prefix-to-Name map from the supplied prefix and uri entries.
 */
package com.wm.app.b2b.util;

import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Vector;

/**
 *Class to help marshall query information into a NodeQuery structure. 
 */
public class NodeQuery implements ValuesCodable {

    Object nodeID;
    String query;
    String qtype;
    String resultType;
    /**
     * Whether a null result is acceptable. It is true for directly constructed queries and, from
     * Values, only when nullok is true.
     */
    boolean nullOK;
    Values nsDecls;

    // Values key/Values description
    static final String KEY_NODE_ID = "node"; // Object
    static final String KEY_QUERY = "query"; // String
    static final String KEY_QUERY_TYPE = "queryType"; // String
    static final String KEY_NSDECLS = "nsDecls"; // Values[] or Vector of Values with "prefix" and "uri"
    static final String KEY_RESULT_TYPE = "resultType"; // String
    static final String KEY_NULL_OK = "nullok"; // String ("true", "false")

    /**
     * Returns null for null input rather than an empty query.
     */
    public static NodeQuery create(Values vals) {
        if (vals == null) {
            return null;
        }
        return new NodeQuery(vals);
    }


    private NodeQuery(Values vals) {
        setValues(vals);
    }

    public NodeQuery(Object nodeID, String query, String qtype, String resultType) {
        this.nodeID = nodeID;
        this.query = query;
        this.qtype = qtype;
        this.resultType = resultType;
        nullOK = true;
        nsDecls = null;
    }

    public Object getNodeID() {
        return nodeID;
    }

    public String getQuery() {
        return query;
    }

    public String getQueryType() {
        return qtype;
    }

    public boolean getNullok() {
        return nullOK;
    }

    public String getResultType() {
        return resultType;
    }


    public Values getNsDecls() {
        return nsDecls;
    }

    /******************************************
     * ValuesCodable implementation
     ******************************************/
    public Values getValues() {
		Object[][] o = {
					{KEY_NODE_ID, nodeID}, 
					{KEY_NSDECLS, null}, 
					{KEY_RESULT_TYPE, resultType}, 
					{KEY_QUERY_TYPE, qtype}, 
					{KEY_QUERY, query}, 
					{KEY_NULL_OK, (nullOK) ? "true" : "false"}
        };
		return new Values(o);
	}

    public void setValues(Values vals) {
        if (vals == null) {
            return;
        }
        nodeID = vals.get(KEY_NODE_ID);
        query = vals.getString(KEY_QUERY);
		qtype = vals.getString(KEY_QUERY_TYPE);
		resultType = vals.getString(KEY_RESULT_TYPE);
		System.out.println( 
			   "NodeQuery queryType:" + qtype + 
					" query:"+ query + " resultType:"+ resultType 
		);
		String nok = vals.getString(KEY_NULL_OK);
		// A missing or non-true nullok gives false, unlike the public constructor's default of
		// true.
		nullOK = (nok != null && nok.equalsIgnoreCase("true"));
        createNsDecls(vals.get(KEY_NSDECLS));
    }

    /**
     * Create a Values to describe the namespace declarations in either an array
     * of Values or a vector of Values.
     */
    private void createNsDecls(Object o) {
        // Each entry must be a Values with prefix and uri strings; for example, prefix ns maps to
        // Name.create of its uri. A Vector or Values array replaces nsDecls with a new map. Any
        // other non-null value is printed to standard output and leaves nsDecls as it was.
        if (o instanceof Vector) {
            Vector vec = (Vector)o;
            int vSize = vec.size();
            nsDecls = new Values();
            for (int i = 0; i < vSize; i++) {
                Values val = (Values)vec.elementAt(i);
                nsDecls.put((String)val.get("prefix"), Name.create((String)val.get("uri")));
            }
		} else if (o instanceof Values[]) {
            Values[] v = (Values[])o;
            nsDecls = new Values();
            for (int i = 0; i < v.length; i++) {
                nsDecls.put((String)v[i].get("prefix"), Name.create((String)v[i].get("uri")));
           }
        } else if (o != null) {
            System.out.println("createNsDecls type not supported:" + o);
        }
    }
}
