package com.wm.lang.xml;

import com.wm.lang.xml.resources.WMDocumentExceptionBundle;

/**
 *  Iterates over the nodes of an XML document, returning
 *  <b>Node</b> references that satisfy the given criteria.
 */
public class NodeIterator {

   Document doc;
   Node top;
   NodeCriterion[] criteria;
   boolean movingWindow;
   Node result;
   int lastPurgePosition;


   public NodeIterator(Node top, NodeCriterion[] criteria, boolean movingWindow) throws WMDocumentException {

      if (top == null) {
         // The iterator needs a non-null XML top node; HTML trees are refused.
         throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.NODE_REFERENCE_NULL, "");
      }

      if (!top.isXML()) {
         throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.NODE_IS_NOT_XML, "");
      }

      if (movingWindow) {
         // A moving window purges parsed content, so it needs a whole Document built by the WM
         // parser.
         if (top.getNodeType() != Node.DOCUMENT_NODE) {
            throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.MOVING_WINDOW_NOT_AVAILABLE, "");
         }

         doc = (Document) top;
         if (!doc.usesWMParser()) {
            throw new WMDocumentException(WMDocumentExceptionBundle.class, WMDocumentExceptionBundle.MOVING_WINDOW_NOT_FOR_SAX, "");
         }
      }

      this.top = top;
      this.criteria = criteria;
      this.movingWindow = movingWindow;
      // Starting with result set to top makes the first call descend into top's children instead
      // of skipping them.
      this.result = top;
   }


   /**
    *  Returns the next node in the document's tree with respect to the top-node
    *  from which the iterator was created and the criteria specifications.
    *
    *  <p>The children of a previously returned node are skipped.</p>
    *
    *  <p>If the end of tree has been reached, <b>null</b> is returned.</p>
    */
   public Node getNextNode() throws WMDocumentException {

      if (result == null) {
         return null;
      }

      Node lastNode = result;
      Node testNode;
      int n;

      while (true) {
         // The children of the node returned last time are skipped, except when that node is top
         // itself, as on the first call.
         if (lastNode == result && lastNode != top) {
            testNode = null;
         } else {
            testNode = lastNode.getFirstChild();
         }

         if (testNode == null) {
            if (lastNode == top) {
               return (result = null);
            }
            testNode = lastNode.getNextSibling();

            if (testNode == null) {
               testNode = lastNode;
               while (true) {
                  testNode = testNode.getParent();
                  // The climb toward the root ends at top, so siblings of top and its ancestors
                  // are never visited; the iterator then stays at the end.
                  if (testNode == top) {
                     return (result = null);
                  } else if (testNode.getNextSibling() != null) {
                     testNode = testNode.getNextSibling();
                     break;
                  }
               }
            }
         }

         lastNode = testNode;

         if (criteria != null) {
            n = criteria.length;
            while (--n >= 0 && !criteria[n].isSatisfiedBy(testNode));
            if (n < 0) {
               // A rejected node still becomes lastNode, so its children are searched next.
               continue;
            }
         }

         if (movingWindow) {
            // Content before the returned node is purged, so earlier nodes must not be used after
            // this call in moving-window mode.
            doc.purgeUpTo(testNode);
         }

         result = testNode;
         return result;
      }
   }

}
