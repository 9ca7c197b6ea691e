/*
 * Holds the parameters for generating queries and turns them into one query string per node ID.
 * The parameters are the node IDs, query type, attribute, bind fields, namespace declarations and
 * a text flag, loaded from Values or IData through create. getQueryStrings takes the "node" from
 * the pipeline and puts the namespace declarations into the pipeline. It then binds fields through
 * QueryDocWithIdentity and uses the last entry of its identity list to choose a starting node for
 * each node ID. getCorrectNodes finds that node by collecting the path to each ID with getNodePath
 * and picking the first path node whose position is an identity. Each pair of start node and ID
 * then goes to GenerateQueryString.
 */
package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.LocalizedException;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Wrapper class to generate query strings when supplied
 * with query parameters.  
 */
public class GenerateQueryStrings  implements ValuesCodable {
  
  /**********************************************************************
   *
   * Constants
   * 
   *********************************************************************/
    
  public static final int CORSVC0001 = 1;
  /**
   * Message ids for debug logging. 4 is used for an unusable fields value, 5 for an unusable
   * identities value and 6 for a failed bind.
   */
  public static final int CORSVC0004 = 4;
  public static final int CORSVC0005 = 5;
  public static final int CORSVC0006 = 6;

  
  public static final boolean DEBUG = true;

  /**
   * Keys used in the pipeline and in the parameter record.
   */
  public static final String GQS_NODE       = "node";
  public static final String GQS_NODEIDS    = "identities";
  public static final String GQS_FIELDS     = "fields";
  public static final String GQS_NSDECLS    = "nsDecls";  
  public static final String GQS_ATTRIBUTE  = "attribute";
  public static final String GQS_QUERYTYPE  = "queryType";


  /**********************************************************************
   *
   * Constructors
   * 
   *********************************************************************/


  private GenerateQueryStrings(Values val ) {
    // The parameters must be set before getQueryStrings is called, and both create methods return
    // null rather than an empty object when given null.
    setValues(val);
  }

  public static GenerateQueryStrings create(Values val ){
    if( val == null)
      return null;
    return new GenerateQueryStrings(val);
  }
    
  private GenerateQueryStrings(IData val ) {
    setIData(val);
  }
  
  public static GenerateQueryStrings create(IData val ){
    if( val == null)
      return null;
    return new GenerateQueryStrings(val);
  }

  /**********************************************************************
   *
   * Instance variables.
   * 
   *********************************************************************/

  /*
   *  Input
   */
  Vector      fields;     // Vector<QueryBindField>
  Values      nsDecls;    // name space Declarations
  Vector      nodeIDs;    // positions of the nodes to query
  String      attribute;  // attribute to be found in the node
  String      queryType;  // type of query to generate
  boolean     textQuery;  // return text values? default is true.
                
  /**********************************************************************
   *
   * Methods
   * 
   *********************************************************************/

  public Values getValues() {
    // The text flag is written as the string "true" or "false" so that setValues can read it back.
    Object[][] o = { 
      { GQS_FIELDS, fields },
      { GQS_NSDECLS, nsDecls },
      { GQS_ATTRIBUTE, attribute }, 
      { GQS_QUERYTYPE, queryType },
      { GQS_NODEIDS, nodeIDs },
      { "textQuery", (textQuery) ? "true" : "false"}
    };
    return new Values(o);
  }
  

  public void setValues(Values val) {
    // A null record is ignored, so the previous settings stay.
    if( val==null )
      return ;

    attribute   = val.getString(GQS_ATTRIBUTE);
    queryType   = val.getString(GQS_QUERYTYPE);
    fields      = createFields( val.get(GQS_FIELDS));    
    createNodeIDs(val.get(GQS_NODEIDS));
    nsDecls     = QueryDocument.createNsDecls(val.get(GQS_NSDECLS),
                                              "GenerateQueryStrings");
    String textQueryStr  = val.getString("textQuery");
    // The flag is true unless the value is "false" in any case: null gives true, "FALSE" gives
    // false, "no" gives true.
    textQuery =   (textQueryStr == null) || ( !textQueryStr.equalsIgnoreCase("false"));
                                      
  }
  
  
  public void setIData(IData val) {
    if( val==null )
      return ;
    IDataCursor id = val.getCursor();
    attribute   = IDataUtil.getString(id,GQS_ATTRIBUTE);
    queryType   = IDataUtil.getString(id,GQS_QUERYTYPE);
    fields      = createFields( IDataUtil.get(id,GQS_FIELDS));
    createNodeIDs(IDataUtil.get(id,GQS_NODEIDS));
    nsDecls     = QueryDocument.createNsDecls(IDataUtil.get(id,GQS_NSDECLS),
                                              "GenerateQueryStrings");
    String nok  = IDataUtil.getString(id,"textQuery");
    textQuery   = (nok==null) || (!nok.equalsIgnoreCase("false"));
    // The cursor is released only after all reads are done.
    id.destroy();                              
  }
                                    
  
  /**
   * A Vector is converted in place, so the caller's Vector ends up holding QueryBindField objects
   * and each of its elements must be a Values. A Values or IData array instead produces a new
   * Vector. Null returns null without logging, and any other type is logged and also yields null.
   */
  static Vector createFields( Object o ){
    Vector fields = null;
    if( o instanceof Vector ){
      fields = (Vector) o;
      for ( int i=0, fSize=fields.size(); i < fSize; i++){
        Values v = (Values) fields.elementAt(i);
        fields.setElementAt(QueryBindField.create( v ), i);
      }    
      return fields;
    }
    
    if( o instanceof Values[] ){
      Values[] v = (Values[]) o;
      fields = new Vector();
      for( int i=0 ; i<v.length ; i++){
        fields.addElement(QueryBindField.create( v[i] ));
      }    
      return fields;
    }
    
    if( o instanceof IData[] ){
      IData[] v = (IData[]) o;
      fields = new Vector();
      for( int i=0 ; i<v.length ; i++){
        fields.addElement(QueryBindField.create( v[i] ));
      }        
      return fields;
    }
    
    if( o!=null)
      JournalLogger.logDebug(CORSVC0004,Debug2.FAC_CORSVC,o.toString());
    return fields;
  
  }
  
  /**
   * A Vector is adopted as is, an array is copied, and a single String becomes a one-element
   * Vector. Null or an unusable type leaves nodeIDs unchanged, and only an unusable type is
   * logged.
   */
  void createNodeIDs(Object o ){
    if( o instanceof Vector )
      nodeIDs = (Vector) o ;
    else if( o instanceof Object[] ){
      Object[] v = (Object[]) o;
      nodeIDs = new Vector();
      for( int i=0 ; i<v.length ; i++){
        nodeIDs.addElement(v[i]);
      }    
    } else if( o instanceof String ) {
      nodeIDs = new Vector();    
      nodeIDs.addElement(o);      
    } else if( o!=null)
      JournalLogger.logDebug(CORSVC0005,Debug2.FAC_CORSVC,o.toString());
  }
  
    /**
   * Generate the query strings and return them in a String Array.
   * @returns String[]         - queryStrings
   */
  public String[]
    getQueryStrings(IData pipe) throws Exception {
      Values results = new Values();
      
      // Both required parameters are checked before the pipeline is touched.
      if ( queryType == null)
        throw new LocalizedException ( ClientExceptionBundle.class, 
           ClientExceptionBundle.GEN_QUERY_TYPE_PARAM_NULL,"");
      
      if ( nodeIDs == null)
        throw new LocalizedException ( ClientExceptionBundle.class, 
           ClientExceptionBundle.GEN_QUERY_IDENTITY_PARAM_NULL,"");
      
      /*
       * get ready to process.
       */  
      IDataCursor ic = pipe.getCursor();
      Object data = IDataUtil.get( ic, GQS_NODE);
      if (data == null ) {
        ic.destroy();
        throw new LocalizedException ( ClientExceptionBundle.class, 
           ClientExceptionBundle.GEN_QUERY_NODE_NULL,"");
      }
  
      // The namespace declarations are written into the caller's pipeline before the binder is
      // created from that pipeline.
      IDataUtil.put(ic,GQS_NSDECLS,nsDecls );
      ic.destroy();
      
      QueryDocWithIdentity bind = QueryDocWithIdentity.create(pipe);
      Node node = null;
      if( data instanceof Node ) {
        node = (Node) data;
        if ( bind != null ){
          bind.bindFieldsFromPipe( pipe, results );
          List identList = bind.getIdentitiesInOrder();
          // Only the last identity entry is used. An empty list passes null, which sends every
          // node ID to the whole node.
          Node[] correctNodes = getCorrectNodes( node, 
             (identList.size() > 0)?(identList.lastElement()):null);
          
          
          // queries, correctNodes and nodeIDs share the same index, so the enumeration and the
          // array stay in step.
          int size = nodeIDs.size();
          String[] queries = new String[size];
          Enumeration enumNodeIDs = nodeIDs.elements();
          for ( int iCtr=0; iCtr<size; iCtr++) {
            // one GenerateQueryString per node ID, searched within
            // the node found for it
            Object nodeID    = enumNodeIDs.nextElement();
            GenerateQueryString gqs = new GenerateQueryString( 
               correctNodes[iCtr], queryType, 
               nodeID, attribute, textQuery, nsDecls );
            queries[iCtr] =  gqs.execute();
           JournalLogger.logDebug(9999,Debug2.FAC_CORSVC,"GenerateQueryStrings nodeID["+iCtr+
               "]:"+nodeID+ " parentNodeID:" + correctNodes[iCtr].getPosition() + 
               " queryType:" + queryType + " attribute:'" +attribute+"' query:'" +
               queries[iCtr] + "'");
          }      

          return queries;
        } else {
          JournalLogger.logDebug(CORSVC0006,Debug2.FAC_CORSVC);
          throw new LocalizedException ( ClientExceptionBundle.class, 
             ClientExceptionBundle.GEN_QUERY_BIND_FAILED,"");
        } 
      } else {
        throw new LocalizedException ( ClientExceptionBundle.class, 
           ClientExceptionBundle.GEN_QUERY_IDATA_NOT_SUP,"");
      }
  }

   private Node[] 
      getCorrectNodes( 
        Node node, 
        Object identObject ) throws Exception {
        Vector identities = new Vector();

                // A single identity or an array of them is accepted; null array entries are
                // skipped and any other type is rejected.
                if ( identObject instanceof String ) {
                   identities.addElement((String)identObject);
                JournalLogger.logDebug(9999,Debug2.FAC_CORSVC,"GenerateQueryStrings.getCorrectNodes identities:" +
                      identObject); 
                } else if ( identObject instanceof String[] ) {
                   String[] identArray = (String[]) identObject;
                   for ( int iCtr=0; iCtr<identArray.length; iCtr++ ) {
                      if ( identArray[iCtr] != null ) {
                         identities.addElement(identArray[iCtr]);
                         JournalLogger.logDebug(9999,Debug2.FAC_CORSVC,"GenerateQueryStrings.getCorrectNodes identities[" +
                            iCtr + "]:" + identArray[iCtr]);
                      } 
                   }
                } else if ( identObject != null ) {
                   throw new LocalizedException ( ClientExceptionBundle.class, 
                      ClientExceptionBundle.GEN_QUERY_IDENTITY_UNK_TYPE,"", identObject.toString());
                } 

                JournalLogger.logDebug(9999,Debug2.FAC_CORSVC,"GenerateQueryStrings.getCorrectNodes size:'" +
                    nodeIDs.size()+"'");

                Node [] nodes  = new Node[nodeIDs.size()]; 
                Enumeration enumNodeIDs = nodeIDs.elements();
                List nodePath  = new List();
                int nSize = nodeIDs.size();
                for ( int iCtr=0; iCtr<nSize; iCtr++) {
                   if ( identObject != null ) {
                      // With identities present, each node ID must be a String holding an integer
                      // position.
                      String pos = (String)enumNodeIDs.nextElement();
                      int nodeId = (Integer.parseInt(pos));
                      // each node ID gets its own ancestor path
                      nodePath = new List();
                      // A fresh path per ID keeps ancestors from earlier IDs out of the search.
                      Node childNode = getNodePath( node, nodeId, nodePath );
                      JournalLogger.logDebug(9999, Debug2.FAC_CORSVC,"GenerateQueryStrings.getCorrectNodes got childNode:'" + childNode + "'"); 

                      // nearest ancestor whose position is one of the identities
                      Enumeration parentIndex = nodePath.elements();
                      Node parentNode = null;
                      boolean found = false;
                      while(parentIndex.hasMoreElements()) {
                        parentNode = (Node)parentIndex.nextElement();

                        Integer iPos = new Integer(parentNode.getPosition());
                        if ( identities.contains(iPos.toString()) ){
                          found = true;
                          break;
                        }
                      }

                      // An ID that is not found in the tree leaves the path empty, so it also ends
                      // here.
                      if( !found ){
                         throw new ClientException ( ClientExceptionBundle.class, 
                            ClientExceptionBundle.GEN_QUERY_UNK_NODE_ID,"", nodeId);
                      }
                   
                      JournalLogger.log(9999, Debug2.FAC_CORSVC,"GenerateQueryStrings.getCorrectNodes found[" + iCtr + "] parent:" + parentNode.getPosition()); 
                      nodes[iCtr] = parentNode;
                   } else {
                      // Without identities every ID is searched from the top node.
                      nodes[iCtr] = node;
                   }
                }

                return nodes;
   } 
  
  /**
   * Returns the node whose position equals nodeId, or null. On the way back it adds each child on
   * the route to path, deepest first.
   */
  public static Node getNodePath(Node node, int nodeId, List path) throws WMDocumentException {
     if ( node == null )
        return null;

     if ( node.getPosition() == nodeId )
        return node;

     Node child = node.getFirstRealChild();
     while( child != null ) {
        Node lookAhead = node.getNextRealSiblingOfChild(child);
        // Advances to the last sibling whose position does not exceed nodeId, so only that
        // sibling's subtree is searched first; this treats positions as rising in sibling order.
        while((lookAhead != null) && (nodeId>=lookAhead.getPosition())) {
           child = lookAhead;
           lookAhead = node.getNextRealSiblingOfChild(lookAhead);
        }

        Node subTree = getNodePath( child, nodeId, path );
        if ( subTree != null ) {
           // Added only after the recursion succeeds, which puts deeper nodes ahead of their
           // ancestors.
           path.addElement(child); 
           return subTree;
        }
        // If that subtree lacked the node, the search carries on from the first sibling positioned
        // past nodeId.
        child = lookAhead;
     }
     return null;
  }  
}
