/*
 * Builds a synthetic region node spanning the source from one node to another whose ends may sit
 * at different depths of the tree. The main constructor takes a root-first ancestor chain for each
 * end, finds the deepest ancestor they share and makes it referenceNode. It then fills children
 * with a head sub-region, the whole siblings between the two branches and a tail sub-region. The
 * second constructor builds those sub-regions one ancestor level at a time, recursing toward the
 * anchor. The copy constructor defers to DerivedRegionNode.
 */
package com.wm.lang.xml;

import com.wm.util.List;

class StructuredRegionNode extends DerivedRegionNode {

    StructuredRegionNode(List ancestors, Node from, List tailAncestors, Node to) throws WMDocumentException {
        super (from.getDocument());
        
        Node headAnchor, tailAnchor;

        startSourceIndex = from.getStartSourceIndex();
        endSourceIndex = to.getEndSourceIndex();
        
        int nHead=ancestors.size()-1;
        headAnchor = null;
        // When the head list is empty, headAnchor stays null.
        if(nHead>=0){headAnchor = (Node)ancestors.elementAt(nHead);}
        int nTail = tailAncestors.size()-1;
        // The tail chain is read without a size check, so it must hold at least the parent of to.
        tailAnchor = (Node)tailAncestors.elementAt(nTail);

        // both ends share the same parent: just collect the siblings
        if(headAnchor == tailAnchor) {
            // Relies on to being reachable from from through getNextSiblingOfChild under the
            // shared parent.
            referenceNode = headAnchor;
            Node n = from;
            while(n != to) {
                children.addElement(n);
                n = headAnchor.getNextSiblingOfChild(n);
            }
            children.addElement(to);
            return;
        }

        // from is appended for a moment so the common-prefix walk can also match it when from lies
        // on to's own ancestor path. Example: head [root, a], from b, tail [root, a, b, c] matches
        // root, a, b, giving k = 3 and referenceNode b.
        int firstInstance = ancestors.size(),k=0,l=0;
        
        ancestors.addElement(from); // now ancestors.size() = firstInstance + 1
        
        while(k<=firstInstance && ancestors.elementAt(k) == tailAncestors.elementAt(l)){
            k++;l++;            
        }
        
        // the loop has ended just past the deepest common ancestor
        
        referenceNode=(Node)ancestors.elementAt(k-1);

        // Drops from again so sub-regions see only true ancestors.
        ancestors.removeLastElement(); // so that ancestors.size() <= firstInstance

        Node firstHeadNode=null,headAddTo=from,tailAddTo=to,lastTailNode=null;
        
        // from is itself the shared ancestor, so the region starts at its first child.
        if(from==referenceNode){
            headAddTo=from.getFirstChild();
            headAnchor=from;
            from=headAddTo;
        }        
        else if(headAnchor!=referenceNode)
        {
            // The head sub-region starts at the branch below referenceNode. headAddTo is the next
            // sibling after that branch, and it is cleared when that sibling is already to or the
            // tail branch.
            firstHeadNode=new StructuredRegionNode(ancestors,k,from,true);
            headAddTo=referenceNode.getNextSiblingOfChild((Node)ancestors.elementAt(k));
            if(headAddTo==to || tailAnchor!=referenceNode && headAddTo==(Node)tailAncestors.elementAt(l))headAddTo=null;
        }

        if(tailAnchor!=referenceNode)
        {
            // Mirrors the head case: tailAddTo is the sibling just before the tail branch, cleared
            // when it coincides with from or the head branch.
            lastTailNode=new StructuredRegionNode(tailAncestors,l,to,false);
            tailAddTo=referenceNode.getPreviousSiblingOfChild((Node)tailAncestors.elementAt(l));
            if(tailAddTo==from || headAnchor!=referenceNode && tailAddTo==(Node)ancestors.elementAt(k))tailAddTo=null;
        }
        // add the head region, the siblings in between and the tail region
        if(firstHeadNode!=null)children.addElement( firstHeadNode );
        // Adds the in-between siblings from headAddTo through tailAddTo inclusive. It adds only
        // headAddTo when no tail bound exists.
        if(headAddTo!=null){
            children.addElement( headAddTo );

            if(tailAddTo!=null)
                for(Node n=headAddTo;n!=tailAddTo;)
                {
                    n = referenceNode.getNextSiblingOfChild( n );
                    children.addElement( n );
                }
        }
        
        if(lastTailNode!=null)children.addElement( lastTailNode );
    }

    /**
     * With bAttributes true, the region runs from anchor to the end of referenceNode: the deeper
     * level first, then each later sibling of that branch. At the last level, n is anchor itself,
     * so anchor and all its following siblings are taken.
     */
    StructuredRegionNode(List ancestors, int nAnchor, Node anchor, boolean bAttributes) throws WMDocumentException {
        super(anchor.getDocument());
        referenceNode = (Node)ancestors.elementAt(nAnchor);
        if(bAttributes){
            startSourceIndex = anchor.getStartSourceIndex();
            endSourceIndex = referenceNode.getEndSourceIndex();

            Node n = anchor;
            if(nAnchor + 1 < ancestors.size())
            {
                children.addElement(new StructuredRegionNode(ancestors,nAnchor + 1,anchor,true));
                n = referenceNode.getNextSiblingOfChild((Node)ancestors.elementAt(nAnchor + 1));
            }

            while ( n != null )
            {
                children.addElement(n);
                n = referenceNode.getNextSiblingOfChild( n );
            }

        } else {
            // With bAttributes false, the region runs from referenceNode's start to anchor's end:
            // the children up to the branch's previous sibling, then the deeper tail level.
            startSourceIndex = referenceNode.getStartSourceIndex();
            endSourceIndex = anchor.getEndSourceIndex();

            Node n = anchor;

            if ( nAnchor+1 < ancestors.size() )
                n = referenceNode.getPreviousSiblingOfChild( (Node)ancestors.elementAt(nAnchor+1) );

            // n is null when the branch is referenceNode's first child, so no earlier children are
            // added.
            if ( n != null )
            {
                Node cn = referenceNode.getFirstChild();
                while ( cn != n )
                {
                    children.addElement( cn );
                    cn = referenceNode.getNextSiblingOfChild( cn );
                }

                // add the last child
                children.addElement( n );
            }

            if ( nAnchor+1 < ancestors.size() )
            {
                children.addElement( new StructuredRegionNode(ancestors, nAnchor + 1, anchor, false) );
            }

        }
    }

    StructuredRegionNode(StructuredRegionNode srn){
        super(srn);
    }

    public Node getClone()
    {
        return new StructuredRegionNode(this);
    }

}
