package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Node;
import com.wm.lang.xql.TreeExpression;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.LocalizedException;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Vector;

/**
* Acquires raw data from an XML document and formats return value
* to an IS document, recording the identities of the queried nodes.
* <p>This object is configurable through the
* "fields" and "nsDecls" objects available through the getValues
* and setValues methods.
* </p>
*/
public class QueryDocWithIdentity implements ValuesCodable{
  /** 
   * logging indicator constant "corsvc0014"
   */
  public final static int CORSVC0014 = 14;
  /** 
   * logging indicator constant "corsvc0015"
   */
  public final static int CORSVC0015 = 15;

  /** 
   * A Vector of known identities 
   */
  Vector       identities;
  /** 
   * A Vector of QueryBindField 
   */
  Vector       fields;
  /** 
   * an Record defining name space declarations used 
   */
  Values     nsDecls;
  /** 
   * A List of known identities in the order they were retrieved
   */
  List	       identitiesInOrder;

  /**
  * Create an QueryDocWithIdentity instance using IData.
  * @param val
  */
  private QueryDocWithIdentity(IData val) {
    setIData(val);
  }

  /**
  * Create an QueryDocWithIdentity instance using Values.
  * QueryDocWithIdentity(Values idoc)
  * @param val
  */
  public static QueryDocWithIdentity create(Values val) {
      if (val == null)
      return null;
      else
      return new QueryDocWithIdentity(val);
  }

  /**
  * Create an QueryDocWithIdentity instance using IData.
  * QueryDocWithIdentity(IData idata)
  * @param val
  */
  public static QueryDocWithIdentity create(IData val) {
      if (val == null)
      return null;
      else
      return new QueryDocWithIdentity(val);
  }

  /**
  * This method returns the class instance elements as Values.
  *
  * @return Values
  */
  public Values getValues() {
      // Only the configuration is encoded. Identities are run state and are not part of the
      // encoded values.
      Object[][] o = {{"fields", fields},
                      {"nsDecls",nsDecls}};
      return new Values(o);
  }

  /**
  * This method sets the class instance elements using Values.
  *
  * @param val
  */
  public void setValues(Values val) {
      if (val == null)
          return;
      // createFields converts a Vector argument in place, replacing its IData elements with
      // QueryBindField objects. The caller's Vector is altered and shared.
      fields = createFields(val.get("fields"));
      nsDecls = QueryDocument.createNsDecls(val.get("nsDecls"),"QueryDocWithIdentity");
  }

  /**
  * This method sets the class instance elements using IData.
  *
  * @param val
  */
  private void setIData(IData val) {
      if (val == null)
          return;
      IDataCursor id = val.getCursor();
      // Fields and nsDecls are cleared first, so a key that is absent leaves them null instead of
      // keeping stale values.
      fields = null;
      if(id.first("fields"))
          fields = createFields(id.getValue());
      nsDecls = null;
      if(id.first("nsDecls"))
        nsDecls = QueryDocument.createNsDecls(id.getValue(), "QueryDocWithIdentity");
      // The cursor is released once both keys have been read.
      id.destroy();
  }

  /**
  * This method recursively updates the query fields Values hierarchically
  * for output. It will apply the configurable setting
  * fieldType to reformat the resultType of each field as specified.
  *
  * @param  pipeFields
  * @return    Values[]
  */
  public Values[] updateFields(Values[] pipeFields) {

      if (pipeFields == null)
          return null;
      for(int iCtr=0; iCtr<pipeFields.length; iCtr++){
          updateField(pipeFields[iCtr]);
      }
      return pipeFields;
  }

  /**
  * This recursive private method updates the resultType in each Values.
  *
  * @param  pipeFields
  * @return    IData[]
  */
  private IData[] updateFields(IData[] pipeFields) {

      if (pipeFields == null)
          return null;
      for(int iCtr=0; iCtr<pipeFields.length; iCtr++){
          updateField(pipeFields[iCtr]);
      }
      return pipeFields;
  }

  /**
  * This recursive private method updates the resultType in each Values.
  *
  * @param  pipeField
  */
  private void updateField(IData pipeField) {
      // Lookup is by the "name" entry and ignores case. Fields with no matching configuration are
      // left unchanged, and so are their children.
      QueryBindField qbf = findField(fields, ValuesEmulator.getString(pipeField, "name"));
      if(qbf == null)
          return;

      // Only a non-empty configured fieldType overrides resultType. Without it, the value reported
      // by the query is kept.
      if (qbf.fieldType != null && qbf.fieldType.length() > 0)
          ValuesEmulator.put(pipeField,"resultType", qbf.fieldType);

      IData[] children
        = (IData[])ValuesEmulator.get(pipeField, "fields");
        
      if(children != null){
          updateFields(children);
      }
  }

  /**
  * This is a private utility method used to find a query fields by name.
  * It is used primarily in resetting the query fieldType after the query
  * executes.
  *
  * @param    fieldVec
  * @param    fieldName
  */
  private QueryBindField findField(Vector fieldVec, String fieldName) {
      QueryBindField qbf = null;
      int fSize = fieldVec.size();
      for (int iCtr = 0; iCtr < fSize; iCtr++) {
      qbf = (QueryBindField)fieldVec.elementAt(iCtr);
      if (qbf.fieldName.equalsIgnoreCase(fieldName))
          return qbf;
      }
      // Not at this level: search the children of each field in turn.
      for (int iCtr = 0; iCtr < fSize; iCtr++) {
      qbf = (QueryBindField)fieldVec.elementAt(iCtr);
      if (qbf.fields != null && qbf.children != null) {
          QueryBindField found = findField(qbf.children, fieldName);
          if (found != null)
              return found;
      }
      }
      return null;
  }

  /**
  * This utility method converts a Vector or IData[] to a Vector of QueryBindFields.
  *
  * @param    o
  * @return    Vector
  */
  static Vector createFields(Object o) {
      Vector fields = null;
      if (o instanceof Vector) {
          // This assumes every element is still an IData. Passing a Vector that was already
          // converted would fail on the cast.
          fields = (Vector)o;
          int fSize = fields.size();
          for (int i=0; i<fSize; i++)
              fields.setElementAt(QueryBindField.create(((IData)fields.elementAt(i))),i);
      }
      else if (o instanceof IData[]) {
          IData[] v = (IData[])o;
          fields = new Vector();
          for (int i=0; i<v.length; i++)
              fields.addElement(QueryBindField.create(v[i]));
      }
      else if (o != null)
          JournalLogger.logDebug(CORSVC0014, Debug2.FAC_CORSVC, o.toString());
      return fields;
  }

  /**
  * This is a utility method used to bind XML node results to field.
  * In addition to returning the query results, the identities will
  * be retrieved and can later be retrieved using the getIdentities
  * call.
  *
  * @param        pipe
  * @param        target
  * @exception Exception
  */
  public void bindFieldsFromPipe(Values pipe, Values target) throws Exception {
      bindFieldsFromPipe((IData)pipe,(IData)target);
  }

  /**
  * This is a utility method used to bind XML node results to field.
  * In addition to returning the query results, the identities will
  * be retrieved and can later be retrieved using the getIdentities
  * call.
  *
  * @param        pipe
  * @param        target
  * @exception Exception
  */
  public void bindFieldsFromPipe(IData pipe, IData target)
    throws Exception {

      QueryBindField f;
      if (pipe == null)
      throw new LocalizedException(
            ClientExceptionBundle.class,
            ClientExceptionBundle.QUERYDOC_PIPE_NULL, "");

      // Both identity collections are reset on every call. getIdentities and getIdentitiesInOrder
      // therefore reflect only the most recent bind. Before the first bind, identities is null and
      // getIdentities throws.
      identities = new Vector();
      identitiesInOrder = new List();
      // With no configured fields, the collections stay empty and target is left untouched.
      if (fields == null)
      return;
      int fSize = fields.size();
      for(int i=0; i<fSize;i++) {
      f = (QueryBindField)fields.elementAt(i);
      Object[] args;
      if (f == null) {
          args = new Object[] {new Integer(i), new Integer(fSize)};
          throw new LocalizedException(
                ClientExceptionBundle.class,
                            ClientExceptionBundle.QUERYDOC_FIELD_NULL, "", args);
      }
      if (f.fieldName == null)
          throw new ClientException(
            ClientExceptionBundle.class,
            ClientExceptionBundle.QUERYDOC_FIELD_NULL,"", i);
      // The target key is the field's name as configured. The bound value, which may be null, is
      // written for every field.
      ValuesEmulator.put(target, f.fieldName,
        bindFieldFromPipe(pipe, target, f, nsDecls));
      }
  }

  /**
  * This is a utility method used to place identities into a give array.
  * After performing bindFieldsFromPipe, this method will return the
  * piped in Node identities.
  *
  * @return        String[]
  */
  public String[] getIdentities() {
      // This copies the elements in the order the queries ran. Duplicates are kept.
      String[] identArray = new String[identities.size()];
          int iCtr;
          for (iCtr = 0; iCtr < identArray.length; iCtr++) {
          identArray[iCtr] = (String)identities.elementAt(iCtr);
      }
      return identArray;
  }

  /**
  * After performing bindFieldsFromPipe, this method will return the
  * identities of Record and Object queries in the order they are retrieved.
  *
  * @return        List
  */
  public List getIdentitiesInOrder() {
      // This returns the live List rather than a copy. A later bind replaces it with a new List.
      return identitiesInOrder;
  }

  /**
  * This is a utility method used to bind XML node results to field.
  * In addition to returning the query results, the identities will
  * be retrieved and can later be retrieved using the getIdentities
  * call.
  *
  * @param        pipe
  * @param        target
  * @param        field
  * @param        nsDecls
  * @return        Object
  * @exception Exception
  */
  private Object bindFieldFromPipe(IData pipe,
                 IData target,
                 QueryBindField field, Values nsDecls)
      throws Exception {

      //default value to the entire node
      Object result    = null;
      // The source document is always read from the "node" key of the pipe. It must be a Node or
      // an IData.
      Object pipeVal = ValuesEmulator.get(pipe,"node");
      if (pipeVal == null)
          throw new ClientException(
            ClientExceptionBundle.class,
            ClientExceptionBundle.QUERYDOC_REF_NODE_NULL,
            "", field.fieldName);
      else if (!(pipeVal instanceof Node) && !(pipeVal instanceof IData))
          throw new ClientException(
            ClientExceptionBundle.class,
            ClientExceptionBundle.QUERYDOC_NODE_PARAM_BAD, "");
      else
          result = pipeVal;

      return bindField(pipeVal, field, nsDecls, result);

  }

  /**
  * This is a utility method used to bind XML node results to field.
  * In addition to returning the query results, the identities will
  * be retrieved and can later be retrieved using the getIdentities
  * call.
  *
  * @param        node
  * @param        field
  * @param        nsDecls
  * @param        result
  * @return        Object
  * @exception Exception
  */
  private Object bindField(Object node, QueryBindField field,
           Values nsDecls, Object result)
      throws Exception {

      if (field.queryType == null)
          throw new ClientException(
            ClientExceptionBundle.class,
            ClientExceptionBundle.QUERYDOC_TYPE_NULL, "", field.fieldName);

      // A field with no query of its own reuses the current result, which is the parent's node or
      // IData. Its child fields are bound against that result. If the field has neither a query
      // nor child fields, null is returned.
      if ((field.query == null) || (field.query.length()==0)) {
          if (field.fields == null)
            return null; //no-op : does not assign null to outputs
          else {
              // no query of its own: bind the child fields against the result
          field.children = createFields(field.fields);
          if (field.children == null)
              return null; //also non-op
          result = executeChildren(field.children, result);
      }
      }
      else {
          TreeExpression query
              = TreeExpression.create(field.queryType, field.query,
                                      nsDecls);
          if (field.fieldType != null && field.fieldType.length() > 0) {
          int dim=0;
          // The dimension is derived from the suffix of the type name. For example, "Record[][]"
          // gives 2, "String[]" gives 1 and "Object" gives 0. The "[][]" test must run first
          // because "[]" also matches a two-dimensional type. indexOf > 0 ignores a suffix at
          // position 0.
          if (field.fieldType.indexOf("[][]") > 0)
              dim=2;
          else
              if (field.fieldType.indexOf("[]") > 0)
              dim=1;
          if (field.fieldType.startsWith("Record")) {
                switch (dim) {
                case 0:
                    if (node instanceof Node)
                        result = query.getNodeWithIdentities(node);
                    else
                        result = query.getIDataWithIdentities(node);
                    break;
                case 1:
                    if (node instanceof Node)
                        result = query.getNodeArrayWithIdentities(node);
                    else
                        result = query.getIDataArrayWithIdentities(node);
                    break;
                case 2:
                    // A two-dimensional Record query always goes through the Node variant, even
                    // when node is an IData.
                    result = query.getNodeTableWithIdentities(node);
                    break;
          }
          // Record and Object queries push their raw identity result onto identitiesInOrder before
          // child fields are bound. A parent's entry therefore precedes the entries its children
          // add during executeChildren.
          identitiesInOrder.addElement(query.getIdentities());
          // do nothing if result is null : field remains IData or IData[] type
          if (result != null && field.fields != null) {
                  field.children = createFields(field.fields);
                  if (field.children == null)
                      return null;

                  result = executeChildren(field.children, result);
          }
          }
          else if (field.fieldType.startsWith("Object")) { 
          switch (dim) {
                case 0:
                    result = query.getObjectWithIdentities(node);
                    break;
                case 1:
                case 2:
                    result = query.getObjectArrayWithIdentities(node);
                    break;
            }
          identitiesInOrder.addElement(query.getIdentities());
          }
          else {
          switch (dim) {
                case 0:
                    result = query.getStringWithIdentities(node);
                    break;
                case 1:
                    result = query.getStringArrayWithIdentities(node);
                    break;
                case 2:
                    result = query.getStringTableWithIdentities(node);
                    break;
            }
          }
          }
          else {
          // Without a declared fieldType, the query picks its own result shape. The chosen type is
          // written back into the field, so later calls on the same field take the declared-type
          // branch.
          result = query.getBestResultsWithIdentities(node);
          field.fieldType = query.getBestResultType();
          }
      // Every query flattens its identities into the shared identities Vector, String queries
      // included. Null entries in arrays and tables are skipped, so the flat list can be shorter
      // than the result it came from.
      Object ident = query.getIdentities();
      if (ident instanceof String)
          identities.addElement(ident);
      else if (ident instanceof String[]) {
          String[] identArray = (String[])ident;
          for (int iCtr = 0; iCtr < identArray.length; iCtr++)
          if (identArray[iCtr] != null)
              identities.addElement(identArray[iCtr]);
      }
      else if (ident instanceof String[][]) {
          String[][] identTable = (String[][])ident;
          for (int iCtr = 0; iCtr < identTable.length; iCtr++)
          for (int jCtr = 0; jCtr < identTable[0].length; jCtr++)
              if (identTable[iCtr][jCtr] != null)
              identities.addElement(identTable[iCtr][jCtr]);
      }
      else if (ident != null)
          throw new ClientException(
            ClientExceptionBundle.class,
            ClientExceptionBundle.QUERYDOC_IDENT_UNK_TYPE, "");
      }

      return result;

  }

  /**
  * This is a utility method used to convert to an IData based on
  * query string results from an XML node.
  *
  * @param        v
  * @param        result
  * @return        Object
  * @exception Exception
  */
  private Object executeChildren(Vector v, Object result) throws Exception{
      //rebuild from child elements
      if (result instanceof Node[]) {
         // Each array element becomes a Values keyed by child field name. A null element yields an
         // empty Values, so the output array keeps the same length and indexes as the input.
         Node[] n = (Node[])result;
         Values[] newres = new Values[n.length];
         for (int j=0; j <newres.length; j++) {
             newres[j] = new Values();  // node may be null
             if (n[j]==null)
                 continue;
             int vSize = v.size();
             for (int i=0; i < vSize; i++){
                 QueryBindField qb = (QueryBindField)v.elementAt(i);

             // The whole array is passed as result. It only matters when a child has no query, in
             // which case that child binds against the whole array rather than the element.
             newres[j].put(qb.fieldName,
                  bindField(n[j], qb, nsDecls, result));
             }
         }
         result = newres;
      }
      else if (result instanceof Node) {
         Values newres = new Values();
         int vSize = v.size();
         for (int i=0; i < vSize; i++){
         QueryBindField qb = (QueryBindField)v.elementAt(i);
         newres.put(qb.fieldName, bindField((Node)result, qb, nsDecls, result));
         }
         result = newres;
      }
      else if (result instanceof IData[]) {
         IData[] n = (IData[])result;
         Values[] newres = new Values[n.length];
         for (int j=0; j <newres.length; j++) {
             newres[j] = new Values();  // node may be null
             if (n[j]==null)
                 continue;
             int vSize = v.size();
             for (int i=0; i < vSize; i++){
                 QueryBindField qb = (QueryBindField)v.elementAt(i);

             newres[j].put(qb.fieldName,
                  bindField(n[j], qb, nsDecls, result));
             }
         }
         result = newres;
      }
      else if (result instanceof IData) {
         Values newres = new Values();
         int vSize = v.size();
         for (int i=0; i < vSize; i++){
         QueryBindField qb = (QueryBindField)v.elementAt(i);
         newres.put(qb.fieldName, bindField(result, qb, nsDecls, result));
         }
         result = newres;
      }
      // A result of any other type, for example a String or null, is returned unchanged and the
      // child fields are not bound.
      return result;
  }

  /**
  * This is a utility method used to print a field and its query result.
  * @param    qbf
  * @param    node
  * @param    result
  */
  private static void dumpResult(QueryBindField qbf, Object node, Object result) {
      System.out.println("QueryDocWithIdentity field:'" + qbf.fieldName
             +"' query:'"+qbf.query
             + "' node:"+node+" resultType:"+qbf.fieldType);
      if (result instanceof String) {
          String strResult = (String)result;
          System.out.println("  QueryDocWithIdentity String result:'"
                + strResult + "'");
      }
      else if (result instanceof String[]) {
          String[] strArray = (String[])result;
          for (int iCtr = 0; iCtr<strArray.length; iCtr++)
          System.out.println("  QueryDocWithIdentity String[] result[" + iCtr
                + "]:'" + strArray[iCtr] + "'");
      }
      else if (result instanceof String[][]) {
          String[][] strTable = (String[][])result;
          for (int iCtr = 0; iCtr < strTable.length; iCtr++) {
          for (int jCtr = 0; jCtr < strTable[0].length; jCtr++) {
              System.out.println("  QueryDocWithIdentity String[][] result[" + iCtr
                + "][" +jCtr +"]:'" + strTable[iCtr][jCtr] + "'");
          }
          }
      }
      else if (result instanceof Node) {
          Node nodeResult = (Node)result;
          System.out.println("  QueryDocWithIdentity Node result:"
                + nodeResult.getPosition());
      }
      else if (result instanceof Node[]) {
          Node[] nodeArray = (Node[])result;
          // This assumes no null elements. A null Node here would throw when its position is read.
          for (int jCtr = 0; jCtr < nodeArray.length; jCtr++)
          System.out.println("  QueryDocWithIdentity Node[] result:"
                + nodeArray[jCtr].getPosition());
      }
      else if (result instanceof IData) {
          IData nodeResult = (IData)result;
          System.out.println("  QueryDocWithIdentity IData result:"
                + nodeResult);
      }
      else if (result instanceof IData[]) {
          IData[] nodeArray = (IData[])result;
          for (int jCtr = 0; jCtr < nodeArray.length; jCtr++)
          System.out.println("  QueryDocWithIdentity IData[] result:"
                + nodeArray[jCtr]);
      }
      else if (result == null)
      System.out.println("  QueryDocWithIdentity result: null");
      else if (result instanceof IData) {
      System.out.println("  QueryDocWithIdentity IData type result:"
                + result);
      }
      else if (result instanceof IData[]) {
      IData[] resValArray = (IData[])result;
      for (int jCtr = 0; jCtr < resValArray.length; jCtr++)
          System.out.println("  QueryDocWithIdentity IData["
            + jCtr + "] type result:"
            + resValArray[jCtr]);
      }
      else {
      System.out.println("  QueryDocWithIdentity other type result:"
                + result);
      }
  }
}
