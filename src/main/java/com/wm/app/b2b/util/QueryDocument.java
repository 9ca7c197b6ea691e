package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Node;
import com.wm.lang.xql.TreeExpression;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is the Java object representation of -
 * a 'region query' hierarchy for query against
 * XML documents.
 */
public class QueryDocument implements ValuesCodable {

	//fields
	Vector fields;			// Collection of QueryBindField instances
	Values nsDecls;			// Document level xmlns (namespace) definitions
	static Class clientExceptionBundleClass;

	public static final int CORSVC0016	= 16;
	public static final int CORSVC0017	= 17;

	/**
	 * Only created through the static factories
	 */
	private QueryDocument(IData val) {
		setIData(val);
	}

	//static factories

	/**
	 * Create a QueryDocument instance from a Values object
	 * @param val a Values object
	 * @returns an instance of a QueryDocument object
	 */
	public static QueryDocument create(Values val) {
		if(val==null)
			return null;
		return new QueryDocument(val);
	}

	/**
	 * Create a QueryDocument instance from a IData object
	 * @param val a IData object
	 * @returns an instance of a QueryDocument object
	 */
	public static QueryDocument create(IData val) {
		if(val==null)
			return null;
		return new QueryDocument(val);
	}

	/**
	 * @see ValuesCodable#getValues()
	 */
	public Values getValues() {
		Object o[][] = {
			{"fields", fields},
			{"nsDecls", nsDecls}
		};
		return new Values(o);
	}

	/**
	 * set the values from the Values object passed in
	 * @see ValuesCodable#setValues(Values)
	 */
	public void setValues(Values val) {
		if(val==null)
			return;

		// Unlike setIData, a missing key here still overwrites the field, with null for fields and
		// an empty Values for nsDecls.
		this.fields = createFields(val.get("fields"));
		this.nsDecls = createNsDecls(val.get("nsDecls"), "queryXMLNode");
	}

	/**
	 * @see ValuesCodable#setIData(IData)
	 */
	public void setIData(IData val) {

		if(val==null)
			return;

		IDataCursor id = val.getCursor();

		// Both fields are reset first so that a key absent from val clears the previous state
		// instead of keeping stale data.
		this.fields = null;
		if(id.first("fields")) {
			fields = createFields(id.getValue());
		}

		this.nsDecls = null;
		if(id.first("nsDecls")) {
			nsDecls = createNsDecls(id.getValue(), "queryXMLNode");
		}

		// The cursor is released once both keys have been read.
		id.destroy();
	}

	/**
	 *
	 * @return Vector of QueryBindField instances
	 */
	static Vector createFields(Object o) {
		Vector fields = null;
		// A Vector is reused as given, while an IData[] gets a fresh Vector; any other non-null
		// type is only logged and yields null, so fields stays unset.
		if (o instanceof Vector){
			fields = (Vector)o;
			int fSize = fields.size();
			for (int i=0; i<fSize; i++) {
				// Each element is replaced in place, so the caller's Vector is mutated; its
				// elements must be Values, and after this they are QueryBindField instances.
				fields.setElementAt(QueryBindField.create((Values)fields.elementAt(i)), i);
			}
		}
		else if(o instanceof IData[]) {
			IData v[] = (IData[])o;
			fields = new Vector();

			for(int i=0; i<v.length; i++) {
				fields.addElement(QueryBindField.create(v[i]));
			}
		}
		else if(o != null) {
			JournalLogger.logDebug(CORSVC0016, Debug2.FAC_CORSVC, o.toString());
		}
		return fields;
	}

	/**
	 * Utility method that creates a new Values instance from 'o'.
	 *
	 * @param  o  Object to create as Values instance from.
	 * @param  caller  Name of the client method exception occurred within.
	 * @return Values object created from 'o' (which could be an empty Values object).
	 */
	public static Values createNsDecls(Object o, String caller) {
		// Always returns a non-null Values: unknown or null input yields an empty one, never null.
		Values nsDecls = new Values();

		if (o instanceof Vector) {
			Vector vec = (Vector)o;
			int vSize = vec.size();

			// consolidate "nsDecls" with the info in Vector
			for (int i=0; i<vSize; i++) {
				Values val = (Values)vec.elementAt(i);
				// Later entries with the same prefix overwrite earlier ones, so the last
				// declaration for a prefix wins.
				nsDecls.put((String)val.get("prefix"), Name.create((String)val.get("uri")));
			}
			return nsDecls;

		} else if (o instanceof Values) {
			Values nsdeclList = (Values) o;
			String nextkey = null;
			Name nextval = null;

			// consolidate "nsDecls"
			Enumeration keys = nsdeclList.keys();
			while (keys.hasMoreElements()) {
				nextkey = (String) keys.nextElement();

				// check for the datatype before cast Name.create().
				// if type is Name, then just get as it is,
				// otherwise, cast with Name.create().
				// Values may be stored either as strings or as Name objects.
				final Object value = nsdeclList.get(nextkey);
				// Entries whose value is neither a Name nor a String are logged under the caller's
				// name and skipped rather than failing the whole set.
				if(value instanceof Name) {
					nextval = (Name) nsdeclList.get(nextkey);
				}
				else if(value instanceof String) {
					nextval = Name.create((String) nsdeclList.get(nextkey));
				}
				else {
					JournalLogger.logDebug(CORSVC0017, Debug2.FAC_CORSVC, caller, "" + nsdeclList.get(nextkey));
					continue;
				}

				nsDecls.put(nextkey, nextval);
			}

		} else if (o instanceof Values[]) {
			Values v[] = (Values[])o;

			// consolidate "nsDecls"
			for (int i=0; i<v.length; i++) {
				nsDecls.put((String)v[i].get("prefix"), Name.create((String)v[i].get("uri")));
			}
			return nsDecls;

		} else if (o instanceof String[][]) {
			String sa[][] = (String[][]) o;

			// consolidate "nsDecls"
			for (int i=0; i<sa.length; i++) {
				// Rows shorter than two cells or with a null prefix or uri are dropped silently.
				if ((sa[i].length > 1) && (sa[i][0] != null) && (sa[i][1] != null)) {
					nsDecls.put(sa[i][0], Name.create(sa[i][1]));
				}
			}
			return nsDecls;

		} else if (o instanceof IData) {
			IData nsdeclList = (IData) o;
			IDataCursor idc = nsdeclList.getCursor();
			String nextkey = null;
			Name nextval = null;

			// consolidate "nsDecls"
			while (idc.next()) {
				nextkey = idc.getKey();

				// check for the datatype before cast Name.create().
				// if type is Name, then just get as it is,
				// otherwise, cast with Name.create().
				// Values may be stored either as strings or as Name objects.
				final Object value = idc.getValue();
				if(value instanceof Name) {
					nextval = (Name) idc.getValue();
				}
				else if(value instanceof String) {
					nextval = Name.create((String) idc.getValue());
				}
				else {
					JournalLogger.logDebug(CORSVC0017, Debug2.FAC_CORSVC, caller, "" + idc.getValue());
					continue;
				}

				nsDecls.put(nextkey, nextval);
			}

		} else if (o instanceof IData[]) {
			IData v[] = (IData[])o;

			// consolidate "nsDecls"
			for (int i=0; i<v.length; i++) {
				nsDecls.put((String)ValuesEmulator.get(v[i], "prefix"), Name.create((String)ValuesEmulator.get(v[i], "uri")));
			}
			return nsDecls;
		} else if (o instanceof String[][]) {
			String sa[][] = (String[][]) o;

			// consolidate "nsDecls"
			for (int i=0; i<sa.length; i++) {
				if ((sa[i].length > 1) && (sa[i][0] != null) && (sa[i][1] != null)) {
					nsDecls.put(sa[i][0], Name.create(sa[i][1]));
				}
			}
			return nsDecls;

		} else if (o != null) {
			JournalLogger.logDebug(CORSVC0017, Debug2.FAC_CORSVC, caller, o.toString());
		}

		return nsDecls;
	}

	/**
	   Bind the fields defined in this query document from the
	   pipeline data given.

	   @param pipe The pipeline to get the data for the binder from.
	   @exception Exception If some part of the binding process
	   fails, then an Exception is thrown.  The Exception is
	   countered with one of two possible causes.  Either a binder
	   was missing a required field to create the document, or it
	   had a problem with binder processing.
	*/
	public void bindFieldsFromPipe(Values pipe) throws Exception {
		bindFieldsFromPipe((IData) pipe);

	}

	/**
	 * Each bound result is written back into the same pipeline under the field's name, so a field
	 * can overwrite an existing pipeline entry, including "node".
	 */
	public void bindFieldsFromPipe(IData pipe) throws Exception {
		// The bound field results are written back into the pipeline
		if (pipe == null) {
			// The bundle class is looked up once and cached in the static field; a race only
			// repeats the same lookup.
			throw new ClientException(clientExceptionBundleClass != null ? clientExceptionBundleClass : (clientExceptionBundleClass = QueryDocument.classForName("com.wm.app.b2b.util.resources.ClientExceptionBundle")),
											 ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_1, "");
		}

		// Iterate through the field elements binding each one
		if(this.fields == null)
			return;

		int fSize = this.fields.size();
		IDataCursor id = pipe.getCursor();
		for (int i=0; i<fSize; i++){

			QueryBindField f = (QueryBindField)fields.elementAt(i);
			if (f == null) {
				Object[] args = new Object[]{new Integer(i), new Integer(fields.size())};
				throw new ClientException(clientExceptionBundleClass != null ? clientExceptionBundleClass : (clientExceptionBundleClass = QueryDocument.classForName("com.wm.app.b2b.util.resources.ClientExceptionBundle")),
												 ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_2, "", args);
			}
			else if (f.fieldName == null) {
				throw new ClientException(clientExceptionBundleClass != null ? clientExceptionBundleClass : (clientExceptionBundleClass = QueryDocument.classForName("com.wm.app.b2b.util.resources.ClientExceptionBundle")),
												 ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_3, "", i);
			}

			// Every field queries the pipeline's current "node" entry, read again for each field.
			Object result = bindFieldFromPipe(pipe, f, this.nsDecls);

			IDataUtil.put(id, f.fieldName, result);
		}
		id.destroy();
	}

	/**
	   Bind the field from the pipeline's "node" entry to the field
	   parameter named for this instance.

	   @param pipe The pipeline holding the "node" entry the query
	   runs against.
	   @param field QueryBindField holding information for the query.
	   @return The bound result for the field.
	   @exception Exception If any part of the binders query
	   operation fails, an exception is thrown.
	*/
	private static Object bindFieldFromPipe(IData pipe, QueryBindField field, Values nsDecls)
		throws Exception {
		// The query input must be an XML Node or an IData; null and other types are rejected with
		// distinct messages.
		Object pipeVal = ValuesEmulator.get(pipe, "node");
		if(pipeVal == null) {
			throw new ClientException(clientExceptionBundleClass != null ? clientExceptionBundleClass : (clientExceptionBundleClass = QueryDocument.classForName("com.wm.app.b2b.util.resources.ClientExceptionBundle")), ClientExceptionBundle.NODE_PARAM_NULL, "", field.fieldName);
		} else if(!(pipeVal instanceof Node) && !(pipeVal instanceof IData)) {
			throw new ClientException(clientExceptionBundleClass != null ? clientExceptionBundleClass : (clientExceptionBundleClass = QueryDocument.classForName("com.wm.app.b2b.util.resources.ClientExceptionBundle")), ClientExceptionBundle.NODE_PARAM_WRONG_TYPE, "");
		}

		// 'node' is either an XML Node or an IData document.
		Object node = pipeVal;

		// the node also serves as the parent result for child fields
		Object result = node;

		return bindField(node, field, nsDecls, result);
	}

	private static Object bindField(Object node, QueryBindField field, Values nsDecls, Object parentResult)
		throws Exception {

		// check the params from pipe....
		if (field.fieldType == null) {
			throw new ClientException(clientExceptionBundleClass != null ? clientExceptionBundleClass : (clientExceptionBundleClass = QueryDocument.classForName("com.wm.app.b2b.util.resources.ClientExceptionBundle")),
											 ClientExceptionBundle.RESULT_FIELD_NULL, "", field.fieldName);
		} else if (field.queryType == null) {
			throw new ClientException(clientExceptionBundleClass != null ? clientExceptionBundleClass : (clientExceptionBundleClass = QueryDocument.classForName("com.wm.app.b2b.util.resources.ClientExceptionBundle")),
											 ClientExceptionBundle.QUERY_FIELD_NULL, "", field.fieldName);
		}

		// if query value has no char, then bind the child fields against the parent result.
		if ((field.query == null) || ((field.query != null) && (field.query.length() == 0))) {
			if (field.fields != null) { //make some data if this is an output structure or table field
				return QueryDocument.executeChildren(field.fields, nsDecls, parentResult);
			}
			else {
				throw new ClientException(clientExceptionBundleClass != null ? clientExceptionBundleClass : (clientExceptionBundleClass = QueryDocument.classForName("com.wm.app.b2b.util.resources.ClientExceptionBundle")),
												 ClientExceptionBundle.QUERY_FIELD_NULL, "", field.fieldName);
			}

		} else {
			// querying with field properties
			TreeExpression query =
				TreeExpression.create(field.queryType, field.query, nsDecls);

			int dim = 0;
			// The array rank comes from the type suffix, e.g. "Record[][]" gives 2 and "String[]"
			// gives 1; a suffix at index 0 is not counted.
			if (field.fieldType.indexOf("[][]") > 0) {
				dim = 2;
			} else if (field.fieldType.indexOf("[]") > 0) {
				dim = 1;
			}

			Object result = null;

			if (field.fieldType.startsWith("Record")) {
				switch(dim) {
				case 0:
					if (node instanceof Node) {
						result = query.getNode(node);
					} else {
						result = query.getIData(node);
					}
					break;
				case 1:
					if (node instanceof Node) {
						result = query.getNodeArray(node);
					} else {
						result = query.getIDataArray(node);
					}
					break;
				case 2:
					// Two-dimensional records are always queried as a node table, whether the
					// input is a Node or an IData.
					result = query.getNodeTable(node);
					break;
				}

				// Children are bound only when the record query found something, so a missing
				// record stays null for the onnull check below.
				if ((result != null) && (field.fields != null)) {
					// Bind the child fields against the record result
					result = QueryDocument.executeChildren(field.fields, nsDecls, result);
				}
			} else if (field.fieldType.startsWith("Object")) {
				switch(dim) {
				case 0:
					result = query.getNode(node);
					break;
				case 1:
				// Object fields of rank 2 fall back to a flat node array.
				case 2:
					result = query.getNodeArray(node);
					break;
				}
			} else {
				switch(dim) {
				case 0:
					result = query.getString(node);
					break;
				case 1:
					result = query.getStringArray(node);
					break;
				case 2:
					result = query.getStringTable(node);
					break;
				}
			}

			// Now apply onnull logic:
			//     -1 fail on null result
			//      0 use value even if null
			//      1 fail on non-null result
			if ((field.onnull == -1) && (result == null)) {
				throw new ClientException(clientExceptionBundleClass != null ? clientExceptionBundleClass : (clientExceptionBundleClass = QueryDocument.classForName("com.wm.app.b2b.util.resources.ClientExceptionBundle")),
												 ClientExceptionBundle.CREATE_REGION_BIND_REGION_8, "", field.fieldName);
			} else if ((field.onnull  == 1) && (result != null)) {
				throw new ClientException(clientExceptionBundleClass != null ? clientExceptionBundleClass : (clientExceptionBundleClass = QueryDocument.classForName("com.wm.app.b2b.util.resources.ClientExceptionBundle")),
												 ClientExceptionBundle.CREATE_REGION_BIND_REGION_9, "", field.fieldName);
			}

			return result;
		}
	}

	/**
	 * Children are bound per element of the result: each Node or IData yields a new IData keyed by
	 * child field name, and arrays keep their length.
	 */
	private static Object executeChildren(IData children[], Values nsDecls, Object result)
		throws Exception {

            Vector v = QueryDocument.createFields(children);
		if(result instanceof Node[]) {
			Node n[] = (Node[])result;
			IData newres[] = new IData[n.length];
			for(int j=0; j<newres.length; j++) {
				newres[j] = IDataFactory.create();

				// A null element still gets an empty IData so positions stay aligned with the
				// query result.
				if(n[j] == null)
					continue;

				int vSize = v.size();
				for (int i=0; i<vSize; i++) {

					QueryBindField qb = (QueryBindField)v.elementAt(i);
					ValuesEmulator.put(newres[j], qb.fieldName,
								QueryDocument.bindField(n[j],
											qb, nsDecls, result));
				}
			}
			return newres;
		}
		else if(result instanceof Node) {

			IData newres = IDataFactory.create();
			int vSize = v.size();
			for (int i=0; i<vSize; i++) {
				QueryBindField qb = (QueryBindField)v.elementAt(i);
				ValuesEmulator.put(newres, qb.fieldName,
					QueryDocument.bindField((Node)result, qb, nsDecls, result));
			}

			return newres;
		}

		else if(result instanceof IData[]) {
			IData id[] = (IData[])result;
			IData newres[] = new IData[id.length];
			for(int j=0; j<newres.length; j++) {
				newres[j] = IDataFactory.create();

				if(id[j] == null)
					continue;

				int vSize = v.size();
				for (int i=0; i<vSize; i++) {

					QueryBindField qb = (QueryBindField)v.elementAt(i);
					ValuesEmulator.put(newres[j], qb.fieldName,
								QueryDocument.bindField(id[j],
											qb, nsDecls, result));
				}
			}
			return newres;
		}
		else if(result instanceof IData) {

			IData newres = IDataFactory.create();
			int vSize = v.size();
			for (int i=0; i<vSize; i++) {
				QueryBindField qb = (QueryBindField)v.elementAt(i);
				ValuesEmulator.put(newres, qb.fieldName,
					QueryDocument.bindField(result, qb, nsDecls, result));
			}

			return newres;
		}


		// A result of any other type, such as a String, is returned unchanged with no children
		// bound.
		return result;
	}

	/**
	   Utility method to debug the QueryDocument Process
	   pull query result values set during debugging, dump to
	   stdout.

	   @param node XML node the query run against
	*/
	private static void dumpResult(QueryBindField qbf, Object node,	Object result) {
		System.out.println("QueryDocument field:'"+qbf.fieldName+"' query:'"+qbf.query+"' node:'"+node+"'");
		if (result instanceof String) {
			System.out.println("  QueryDocument String result:'"+(String)result+"'");
		}
		else if (result instanceof String[]) {
			String[] strArray = (String[]) result;
			for (int iCtr = 0; iCtr < strArray.length; iCtr++) {
				System.out.println("  QueryDocument String[] result["+iCtr+"]:'"+strArray[iCtr]+"'");
			}
		}
		else if (result instanceof Node) {
			Node nodeResult = (Node)result;
			System.out.println("  QueryDocument Node result:" +
							   nodeResult.getPosition());
		}
		else if (result instanceof Node[]) {
			Node[] nodeArray = (Node[])result;
			for (int jCtr = 0; jCtr < nodeArray.length; jCtr++) {
				System.out.println("  QueryDocument Node[] result:" +
									nodeArray[jCtr].getPosition());
			}
		}
		else {
			if (result == null) {
				System.out.println("  QueryDocument result: null");
			} else {
				System.out.println("  QueryDocument other type result:'"+result+"'");
			}
		}

	}
	

static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException ex) {
			// A missing class is rethrown as an Error because the bundle class is expected to be
			// present.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}//class QueryDocument
