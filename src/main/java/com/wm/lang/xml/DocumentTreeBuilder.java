package com.wm.lang.xml;

import com.wm.lang.xml.token.Token;
import com.wm.lang.xml.token.TokenException;
import com.wm.lang.xml.token.TokenProcessor;
import com.wm.lang.xml.token.TokenSource;
import com.wm.util.LocalizedExceptionInfo;

import java.io.IOException;

/**
 * <code>DocumentTreeBuilder</code> is an abstract class representing
 * a type of <code>TokenProcessor</code> which builds a document
 * node tree. Specialized tree nodes for particular XML dialects, such
 * as HTML, inherit tree builder construction from this class.
 */
public abstract class DocumentTreeBuilder
        implements TokenProcessor
{
    Document root;
    TokenSource tokenSource;

    /**
     * Constructs a DocumentTreeBuilder
     * @param doc		a Document object that root element node
     *				of tree will be attached to.
     */
    DocumentTreeBuilder( Document doc )
    {
        root = doc;
    }

    /**
     * Copy constructor
     * @param treeBuilder
     */
    DocumentTreeBuilder( DocumentTreeBuilder treeBuilder )
    {
        root = treeBuilder.root;
        tokenSource = treeBuilder.tokenSource;
    }

    /**
     * Returns the TokenSource associated with this tree builder.
     * @return TokenSource or null, if none set
     */
    public TokenSource getTokenSource()
    {
        return (tokenSource);
    }

    /**
     * Sets the tokensource associated with this tree builder.
     * @param tsource	the token source object
     */
    public void setTokenSource( TokenSource tsource )
    {
        tokenSource = tsource;
    }

    /**
     * @return the base url for this document.
     */
    public String getBaseURL()
    {
        return( root.getBaseURL() );
    }

    /**
     * Release any resources associated with this object.
     */
    public void terminate()
    {
        tokenSource.close();
    }

    /**
     * Builds the next node in the tree. Uses its TokenSource
     * associated with this tree builder to read and parse the
     * next token.
     * 
     * @return true if there were more nodes to read.
     */
    public boolean processNextToken()
            throws WMDocumentException
    {
        try
        {
            Token token = tokenSource.nextToken();

            // A null token marks end of input; the tree is completed once, then false tells the
            // caller to stop.
            if (token == null)
            {
                completeDocumentTree();
                return (false);
            }
            else
            {
                processNextToken( token );
                return (true);
            }
        }
        catch (IOException e)
        {
            throw new WMDocumentException(
                e.getClass().getName() + ": " + e.getMessage());
        }
        catch (TokenException e)
        {
            // Localized details are kept when the token exception carries them; otherwise only the
            // message text is passed on.
            LocalizedExceptionInfo info = e.getInfo();

            if (info != null)
                throw new WMDocumentException( info );
            else
                throw new WMDocumentException( e.getMessage() );
        }
    }

    /**
     * Constructs a document node from a token and
     * hooks up the element tree.
     *
     * @param token		a Token object representing new node.
     */
    public abstract void processNextToken( Token token )
            throws IOException, TokenException;

    /**
     * Completes the document tree by giving all container nodes
     * in the tree a chance to use information found later in
     * the document to fix up their child node indexes.
     */
    abstract void completeDocumentTree()
            throws TokenException;
}
