/*
 * Builds an HTML document tree one token at a time. openAtoms is a stack of open elements with the
 * root at the bottom, and its top is kept as parent and current. Text and new elements are added
 * under current. HtmlType.willEndTag decides when a token implicitly closes open elements, and
 * unmatched end tags close the nearest open element of that name. Each close stamps an end offset,
 * may rebuild the element's text as false LINE children and adds a LINE after the last BR.
 * completeDocumentTree runs after the last token: it adds LINK proxies and closes everything still
 * open.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.lang.xml.token.Token;
import com.wm.lang.xml.token.TokenException;
import com.wm.util.BooleanList;
import com.wm.util.List;
import com.wm.util.Name;

import java.io.IOException;

/**
 * Builds a DOM tree from the tokens of an HTML token stream.
 * This builder tracks open elements and does automatically close 
 * elements as per the HTML parsing rules.
 *
 * It also builds false LINE elements from the text of closed elements.
 */
class HTMLTreeBuilder  extends DocumentTreeBuilder {

    Node parent;
    /**
     * The token being processed. It is set to null in completeDocumentTree, which makes
     * closeParent use lastEndSourceIndex and skip LINE rebuilding.
     */
    Token next;
    HtmlType nextHtmlType;
    /**
     * The end offset of the previous token. It becomes the end index of elements closed without
     * their own end tag.
     */
    int lastEndSourceIndex;
    Node current;
    /**
     * The stack of open elements. Index 0 is the root, and the last entry is the current parent.
     */
    List openAtoms;
    int depth;
    /**
     * Saves the isLastSibling flags of the chain of last children while closeParent gathers text,
     * so they can be restored afterwards.
     */
    BooleanList lastSiblingStack = new BooleanList();
    /**
     * Gap between consecutive positions. For example, a lastPosition of 512 yields 768 as the next
     * position.
     */
    static final int POSITION_DELTA = 256;

    HTMLTreeBuilder( Document document ) {
        super(document);
        init();
    }

    HTMLTreeBuilder(DocumentTreeBuilder db) {
        super(db);
        init();
    }

    void init() {
        // The root is pushed first so it stays at the bottom of the stack. depth starts at 1 to
        // count it. The static types are looked up only while pID is still null.
        root.isXML(false);
        root.position = getNextPosition();

        openAtoms = new List();
        openAtoms.addElement(root);
        setParent(root); 
        depth = 1;

        if (pID == null) {
            pID = HtmlType.getType("P");
            bID = HtmlType.getType("BR");
            dID = HtmlType.getType("_DOCUMENT_");
            bsID = HtmlType.getType("BASE");
            lineID = HtmlType.getType("LINE");
        }
    }

    /**
    * Sets the current parent node context during processing.
    * Sets parent and current to the supplied node; for null,
    * sets current to root and leaves parent unchanged.
    * @param n the node to set parent (and default current context) to
    */
    void setParent(Node n) {
        // A null node only resets current to the root, and parent keeps its old value.
        if (n == null) {
            current = root;
        } else {
            parent = n;
            current = n;
        }
    }

    /**
    * Recieves and processes next token from the token stream.
    */
    public void processNextToken(Token tok) throws IOException, TokenException {
        next = tok;
        int type = tok.type;

        if (type == Token.TEXT) {
            // Text is attached to current and is complete at once, so it never enters the open
            // stack.
            Node content = new TextNode(root, tok);
            content.position = getNextPosition();
            content.isComplete(true);
            current.addChild(content);
        } else if (type == Token.STARTELEMENT || type == Token.ENDELEMENT || type == Token.EMPTYELEMENT) {
            nextHtmlType = HtmlType.getType(tok.localName);

            boolean isEnd = (type == Token.ENDELEMENT); 
            boolean willEndTag = false;
            boolean close = false;

            if (parent != null) {
                // Local names are compared by reference. close is true when the token names the
                // current top element.
                close = (parent.getLocalName() == tok.localName);
                willEndTag = parent.getHtmlType().willEndTag(tok, nextHtmlType);
            }

            // When an end tag, or a start tag that the top's type says ends it, names the top
            // element, only that top element is closed.
            if (isEnd && close || !isEnd && willEndTag && close) {
                closeParent(openAtoms.size()-1);
            } else if (willEndTag) {
                // Otherwise, elements are popped from the top while each new top's type still
                // reports that the token ends it. Popping stops after an element bearing the
                // token's name is closed, or when the stack runs out.
                int i = openAtoms.size();
                while (willEndTag && i > 0 && !close) {
                    close = (parent.getLocalName() == tok.localName);
                    closeParent(i-1);
                    --i;

                    if (parent == null) continue;
                    willEndTag = parent.getHtmlType().willEndTag(tok, nextHtmlType);
                }
            } else if (isEnd) {
                // An end tag matching no implied close closes the nearest open element of that
                // name and everything above it. If no element of that name is open, the tag is
                // ignored.
                Node n = findOpenTag(tok.localName);

                if (n != null) {
                    closeSpecific(n);
                }
            }

            if ( !isEnd ) {
                Node content;

                content = new HtmlElementNode(root, tok, nextHtmlType);

                // If the type names a wanted parent that is open but is not the current parent,
                // that element also gets a ProxyNode for the new element. The element itself is
                // still added to current below.
                if (nextHtmlType.wantsParent != null && 
                        nextHtmlType.wantsParent != parent.getLocalName()) {
                    Node wantedParent = findOpenTag(nextHtmlType.wantsParent);
                    if (wantedParent != null) {
                        ProxyNode prox = new ProxyNode(content);
                        wantedParent.addChild(prox);
                    }
                }

                if (parent != null) {
                    // A P or BR start wraps the parent's existing children in a paragraph, or adds
                    // a LINE, before the new element is added.
                    if (nextHtmlType == pID) {
                        processParagraph(parent);
                    }
                    if (nextHtmlType == bID) {
                        processBreak(parent, false);
                    }
                    content.position = getNextPosition();
                    current.addChild(content);
                    // When the tag has an additional name, a NamedProxyNode under that name is
                    // added to current. It is also added to the root when current is not the root.
                    Name alsoAsLocal = HtmlType.getAlsoAddAs(tok.localName);
                    if (alsoAsLocal != null) {
                        current.addChild(new NamedProxyNode(alsoAsLocal, content));
                        if (current != root) {
                            root.addChild(new NamedProxyNode(alsoAsLocal, content));
                        }
                    }
                }

                // Unknown and empty types are completed at once and never pushed. So is a P whose
                // parent disallows paragraphs. Any other element becomes the new parent on top of
                // the stack.
                if (nextHtmlType == null || nextHtmlType.isEmpty) {
                    content.isComplete(true);
                } else if (nextHtmlType == pID && !parent.getHtmlType().allowPara) {
                    content.isComplete(true);
                } else {
                    ++depth;
                    setParent(content);
                    openAtoms.addElement(content);
                }
            }
        }

        lastEndSourceIndex = tok.endSourceOffset;
    }

    void completeDocumentTree() throws TokenException {
        // Clearing next first makes every closeParent below use lastEndSourceIndex and skip LINE
        // rebuilding.
        next = null;
        tokenSource.close();
        root.isComplete(true);

        // add LINK proxies for the A elements whose href contains '#'

        current = root;
        // Only the root's direct children are examined, because current is the root.
        processLinks();

        // Close whatever I was in when I finished.

        for (int i = openAtoms.size()-1; i >= 0; --i) {
            closeParent(i);
        }

        Node lastChild;
        // Walks back from the root's last loaded child past false nodes. If a real child ends at a
        // known offset (>= 0), the root spans from offset 0 to that offset.
        for (lastChild = root.getLastLoadedChild(); lastChild != null && lastChild.isFalseNode(); lastChild = root.getPreviousSiblingOfChild(lastChild));
        if (lastChild != null) {
            if (lastChild.getEndSourceIndex() >= 0) {
                root.startSourceIndex = 0;
                root.endSourceIndex = lastChild.getEndSourceIndex();
            }
        }
    }

    /**
     * Whenever a P element is added to the document,
     * this method is called to attempt to wrap the parent's
     * existing children in a p/ element.
     */
    void processParagraph(Node parent) throws TokenException {
        // Returns without change if the parent disallows paragraphs, has no real child, or already
        // holds a P at or after its first real child. Otherwise every real child is moved into a
        // new P, with a LINE added before each BR and after the last one.
        if (!parent.getHtmlType().allowPara)
            return;

        Node child;
        for (child = parent.getFirstLoadedChild(); child != null && child.isFalseNode(); child = child.next);
        if (child == null) return;

        // make sure don't already have one

        do {
            if (child.getLocalName() == pName)
                return;
            child = child.next;
        } while (child != null);

        // create the new one

        Node para = new CustomRegionNode(root, pName, pID);
        para.position = getNextPosition();

        // move the real children into it, adding a line at each br/

        Node nextChild;
        for (child = parent.getFirstLoadedChild(); child != null; child = nextChild) {
            // next is read before the child is moved under para.
            nextChild = child.next;
            if (child.isFalseNode()) continue;

            if (child.getHtmlType() == bID) {
                processBreak(para, false);
            }

            para.addChild(child);
        }
        // Adds a LINE for the children after the paragraph's last BR, if any.
        processBreak(para, true);

        // add the paragraph to the parent

        parent.addChild(para);
    }

    private void processLinks() throws TokenException {
        // The last child is captured before the loop, so LINK proxies appended during the loop are
        // not visited.
        Node child = current.getFirstLoadedChild();
        if (child == null) return;
        try {
            Node lastChild = current.getLastLoadedChild();
            while (child != null) {
                if (child.getLocalName() == aName) {
                    String url = child.getAttributeValue(null, hrefName);
                    // Only A elements whose HREF contains '#' get a LINK proxy.
                    if (url != null && url.indexOf('#') >= 0) {
                        current.addChild(new NamedProxyNode(linkName, child));
                    }
                }
                if (child == lastChild)
                    child = null;
                else
                    child = current.getNextSiblingOfChild(child);
            }
        } catch(WMDocumentException x) {
            throw new TokenException(x.getMessage());
        }
    }

    /**
     * Adds one LINE spanning the loaded children after the last real BR up to the last loaded
     * child. The span starts from the first child when there is no BR. An empty, complete LINE is
     * added when the BR is the last child. With forward set, nothing is added unless a BR exists
     * and it is not the last child. For example, [text1, BR, text2] forward gets a LINE over
     * text2.
     */
    void processBreak(Node parent, boolean forward) throws TokenException {
        Node child;
        
        for (child = parent.getFirstLoadedChild(); child != null && child.isFalseNode(); child = child.next);
        if (child == null)
            return;

        // find out where last child is

        Node lastChild = parent.getLastLoadedChild();

        if (forward) {
            // return unless there is a br/

            try {
                // BR is found here by local name. The backward search below matches by HtmlType
                // instead.
                while ( child.getLocalName() != brName ) {
                    if (child == lastChild) {
                        return;
                    }
                    child = parent.getNextSiblingOfChild(child);
                }
            } catch (WMDocumentException x) {
                throw new TokenException(x.getMessage());
            }
        }

        // find the last real br/

        for (child = lastChild; child != null; child = 
              parent.getPreviousSiblingOfChild(child)) {
            if (!child.isFalseNode() && child.getHtmlType() == bID)
                break;
        }
        // In forward mode, a trailing BR leaves nothing after it, so no LINE is added.
        if (forward && child == lastChild) {
            return;
        }
        if (child == null) {
            child = parent.getFirstLoadedChild();
        } else {
            child = parent.getNextLoadedChild(child);
        }

        Node line2Add;
        if (child == null) {
            line2Add = new FalseElementNode(root, lineName, lineID);
            line2Add.isComplete(true);
        } else {
            line2Add = new SiblingRegionNode(root, child, lastChild, lineName, lineID);
        }
        line2Add.position = getNextPosition();
        parent.addFosterChild(line2Add);



    }

    /**
     * Returns if n is not open. Elements above n are marked complete and popped without
     * closeParent, so they get no end index and no LINE processing. Then n becomes parent and is
     * closed.
     */
    void closeSpecific( Node n ) throws  TokenException {
        int i = openAtoms.indexOf(n);
        if (i < 0) { 
            return;
        }

        int s = openAtoms.size();
        // Every element opened inside n is marked complete without its own close step, and is no
        // longer open.
        while (--s > i) {
            Node node = (Node)openAtoms.elementAt(s);
            node.isComplete(true);
            openAtoms.removeElementAt(s);
        }

        setParent(n);
        closeParent(i);
    }

    /**
     * num is expected to be parent's index in openAtoms, which callers pass as the current top.
     * The end index is the end tag's own offset when next is parent's end tag, otherwise the
     * previous token's end.
     */
    void closeParent( int num ) throws TokenException {
        if (next != null &&
            parent.getLocalName() == next.localName && next.type == Token.ENDELEMENT)
            ((ElementNode)parent).endSourceIndex = next.endSourceOffset;
        else
            ((ElementNode)parent).endSourceIndex = lastEndSourceIndex;
        openAtoms.removeElementAt(num);

        // Text is rebuilt only while a start or end tag is being processed and its type is not a
        // squeeze type.
        if (next != null && (next.type == Token.STARTELEMENT || next.type == Token.ENDELEMENT) &&
            !nextHtmlType.squeeze) {

            // rebuild text as a sequence of false LINE elements
            // detect what the last child is

            Node lastChild = parent.getLastLoadedChild();
            String text = "";
            if (lastChild != null) {
                // jam in the last sibling flags

                lastSiblingStack.reset();
                Node l = lastChild;
                do {
                    lastSiblingStack.addBoolean(l.isLastSibling());
                    l.isLastSibling(true);
                    l = l.getLastLoadedChild();
                } while (l != null);

                // grab the text

                try {
                    // CR is turned into LF so that both end a line.
                    text = parent.getText().replace('\r', '\n');
                } catch (WMDocumentException x) {
                    throw new TokenException(x.getMessage());
                }
            }

            // reset the last sibling flags

            if (lastChild != null) {
                Node l = lastChild;
                for (int i = 0; i < lastSiblingStack.size(); ++i) {
                    l.isLastSibling(lastSiblingStack.booleanAt(i));
                    l = l.getLastLoadedChild();
                }
            }

            // whisk through text and create the new nodes

            String line = null;
            int pos;
            int lastPos = 0;
            boolean lastTime = false;

            // Each '\n' ends a line, and a second '\n' right after it is skipped unless it is one
            // of the last two characters. For example, "a\n\nb" gives the lines "a" and "b". A
            // final '\n' adds no empty line, because lastPos then reaches the text length.
            while (!lastTime && lastPos < text.length()) {
                if ((pos = text.indexOf('\n', lastPos)) >= 0) {
                    line = text.substring(lastPos, pos);
                    lastPos = pos + 1;
                    if (pos+1 < text.length()-1) {
                        if (text.charAt(pos+1) == '\n')
                            ++lastPos;
                    }
                } else {
                    if (lastPos < text.length()) {
                        line = text.substring(lastPos);
                        lastTime = true;
                        lastPos = pos+1;
                    }
                }
                if (line != null) {
                    Node newLine = new FalseTextElementNode(root, line, lineName, lineID);
                    newLine.position = getNextPosition();
                    parent.addChild(newLine);
                }
            }
        }
        // Adds a LINE for any content after the element's last BR.
        processBreak(parent, true);

        parent.isComplete(true);
        // The new top becomes parent. Once the root is popped, the stack is empty and current
        // falls back to the root.
        if (openAtoms.size() > 0)
            setParent( (Node)openAtoms.lastElement());
        else
            setParent( null );
        --depth;
    }

    /**
     * Searches from the top down, so the nearest open element with a reference-equal name wins.
     */
    Node findOpenTag(Name str) {
        int s = openAtoms.size();

        while (s > 0) {
            Node n = (Node)openAtoms.elementAt(s-1);
            if (str == n.getLocalName())
                return n;
            --s;
        }
        return null;
    }

    /**
     * Lists the open element names from the bottom up, then the current token's name, so next must
     * be non-null.
     */
    String listOpen() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < openAtoms.size(); ++i) {
            sb.append("<"+ ((Node)openAtoms.elementAt(i)).getLocalName() + "> ");
        }
        sb.append(" -- <" + next.localName + ">");

        return sb.toString();
    }

    int getNextPosition() {
        root.lastPosition += POSITION_DELTA;
        return root.lastPosition;
    }

    /**
     * Filled in by the first init and shared by all builders.
     */
    static HtmlType pID;
    static HtmlType bID;
    static HtmlType dID;
    static HtmlType bsID;
    static HtmlType lineID;
    static Name pName = Name.create("P");
    static Name aName = Name.create("A");
    static Name brName= Name.create("BR");
    static Name linkName = Name.create("LINK");
    static Name lineName = Name.create("LINE");
    static Name hrefName = Name.create("HREF");

}
