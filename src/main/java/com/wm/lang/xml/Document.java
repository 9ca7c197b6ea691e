package com.wm.lang.xml;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.resources.WMDocumentExceptionBundle;
import com.wm.lang.xml.resources.XmlInterruptedIOExceptionBundle;
import com.wm.lang.xml.token.HtmlType;
import com.wm.lang.xml.token.SourceBuffer;
import com.wm.lang.xml.token.SunSaxTokenSourceFactory;
import com.wm.lang.xml.token.TokenException;
import com.wm.lang.xml.token.TokenSource;
import com.wm.lang.xml.token.TokenSourceFactory;
import com.wm.lang.xml.token.WMTokenSourceFactory;
import com.wm.lang.xml.token.WmDocReader;
import com.wm.util.EncUtil;
import com.wm.util.List;
import com.wm.util.LocalizedInterruptedIOException;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.crimson.parser.XmlReaderGetter;

/**
 * Represents a parsed XML or HTML document. When constructed from
 * {@link InputStream streams} or Strings, the data is parsed on demand
 * as the accessor methods on this class require it.
 */
public final class Document extends ElementNode
{
    public static final String XML_DECLARATION = "<?xml version=\"1.0\"?>";

    public static Name xmlName = Name.create("xml");
    public static Name XMLName = Name.create("XML");
    public static Name xmlnsName = Name.create("xmlns");
    public static Name dtName = Name.create("dt");

    static TokenSourceFactory xmlFactory = null;
    static TokenSourceFactory wmFactory = new WMTokenSourceFactory();

    String URLString;
    String baseURL;
    String systemId;
    String publicId;
    Hashtable headerInfo;
    Vector cookies;
    Values misc;

    /** The document's DTD, if any. */
    DTD dtd;

    /** One of the constants below. */
    int documentType;

    public static final int DOCTYPE_UNKNOWN = 0;
    public static final int DOCTYPE_WIDL    = 1;
    public static final int DOCTYPE_MAPPING = 2;
    public static final int DOCTYPE_FLOW    = 3;
    public static final int DOCTYPE_XML     = 4;
    public static final int DOCTYPE_HTML    = 5;

    public static Name DOCUMENT_NAME = Name.create("_DOCUMENT_");

    public static final String[] docTypeString = {"Unknown","WIDL","Mapping","Flow","XML","Text"};

    /** Used as an interval in brute-force interrupt checking loops */
    static final int INTERRUPT_TEST_INTERVAL = 20;

    /** Maximum length of the lookahead buffer. */
    static final int MAX_LOOKAHEAD_BUFFER = 256;

    /** Maximum length of a lookahead word. */
    static final int MAX_LOOKAHEAD_WORD = 6;

    boolean firstElementVerified;

    /** Token source factory used to parse this document. */
    TokenSourceFactory tsFactory;

    DocumentTreeBuilder treeBuilder;
    SourceBuffer sourceBuffer;

    String assignedEncoding;

    List idAttributeDecls;
    int idAttributeDeclCount;

    /** Set of the local names of attributes declared as id-type. */
    List idAttrLocalNames;
    int idAttrLocalNameCount;

    /** Index of nodes that used ID as identifier. */
    IData nodesById;

    /** Generate node positions from this. Initial value is zero. */
    int lastPosition;
    /** Source index up to which the source buffer was last purged. */
    int lastPurgeSourceIndex;

    /** XML declaration text. */
    String xmlDecl;

    public static boolean trace = false;
    public static boolean canonicalize = false;
    
    // Global host services for the WebTap XML parser.
    static XmlHostServices host = new DefaultXmlHostServices();
    
    static final String PROPERTY_READER = "watt.core.xmlreader";
    static final int UXR_UNKNOWN = 0;
    static final int UXR_WM = 1;
    static final int UXR_SUN = 2;
    
    static int useXmlReader = UXR_UNKNOWN;
        /**
         * The reader choice is read from the system property once and cached for the life of the
         * class; only the exact value "sun" selects the other reader, and later changes to the
         * property have no effect.
         */
        static boolean useSunReader() {
            if (useXmlReader == UXR_UNKNOWN) {
                String propertyValue = System.getProperty(PROPERTY_READER);
                if (propertyValue != null && propertyValue.equals("sun")) {
                    useXmlReader = UXR_SUN;
                }
                else {
                    useXmlReader = UXR_WM;
                }
            }
            return useXmlReader == UXR_SUN;
        }
    static Class wmDocumentExceptionBundleClass;
    static Class xmlInterruptedIOExceptionBundleClass;

    /**
     * Sets the host services implementation for the WebTap XML parser. When
     * not otherwise called, a default implementation is used.
     *
     * @param services  the host services implementation
     */
    public static void setHostServices(XmlHostServices services)
    {
        host = services;
    }

    /** Returns the host services implemenation. */
    public static XmlHostServices getHostServices()
    {
        return host;
    }

    /**
    * Constructs an empty document
    */
    public Document()
    {
        super(null, null, DOCUMENT_NAME);
        // A document is its own owning document.
        document = this;
    }

    Document(Document docnode)
    {
         // A clone shares the tree builder with the source document, so parsing through either
         // advances the same token stream; header info, cookies and misc are shallow-copied
         // tables.
         super(docnode, null, DOCUMENT_NAME);

         // document level stuff shared by all
        URLString = docnode.getURL();
        systemId = docnode.systemId;
        publicId = docnode.publicId;

         // document level info not shared by copy
        if (docnode.getHeaderInfo() != null)
            headerInfo = (Hashtable) docnode.getHeaderInfo().clone();
        if (docnode.getCookies() != null)
            cookies = (Vector) docnode.getCookies().clone();
        if (docnode.getMisc() != null)
            misc = (Values) docnode.getMisc().clone();

        documentType = docnode.getDocumentType();

        treeBuilder = docnode.getTreeBuilder();
    }    // Document( Document obj )

    /**
    * Constructs a new document from stream, url, and encoding.
    */
    public Document(
        InputStream instream,
        String url,
        String enc, 
        boolean expandDTD)
        throws IOException, WMDocumentException
    {
        Reader rdr;
        if (useSunReader()) {
            if (enc == null) {
                rdr = XmlReaderGetter.createReader(instream);
            }
            else {
                rdr = XmlReaderGetter.createReader(instream, enc);
            }
        }
        else {
            WmDocReader wmRdr;
            if (enc == null) {
                wmRdr = WmDocReader.create(instream, url);
            }
            else {
                wmRdr = WmDocReader.create(instream, url, enc);
            }
            // Streams may be transcoded, unlike the in-memory text in initFromText, whose encoding
            // is fixed.
            wmRdr.allowTranscoding( true );
            rdr = wmRdr;
        }
        // Records the caller's encoding, which may be null; it is not the encoding detected from
        // the document.
        assignedEncoding = enc;
        initFromReader(rdr,
            url, 
            expandDTD,
            inferSyntax(url),
            true);        
    }

    

    /**
     * Constructor from InputStream, URL, encoding, and tells if it is HTML or XML.
     * 
     */
    public Document(
        InputStream instream,
        String url,
        String enc, 
        boolean expandDTD,
        boolean isXmlElseHtml)
        throws IOException, WMDocumentException
    {
        Reader rdr;
        if (useSunReader()) {
            if (enc == null) {
                rdr = XmlReaderGetter.createReader(instream);
            }
            else {
                rdr = XmlReaderGetter.createReader(instream, enc);
            }
        }
        else {
            WmDocReader wmRdr;
            if (enc == null) {
                wmRdr = WmDocReader.create(instream, url, isXmlElseHtml);
            }
            else {
                wmRdr = WmDocReader.create(instream, url, enc, isXmlElseHtml);
            }
            wmRdr.allowTranscoding(true);
            rdr = wmRdr;
        }
        assignedEncoding = enc;
        initFromReader(
            rdr,
            url,
            expandDTD,
            isXmlElseHtml ? 1 : 2,
            true);
    }

    /**
     * Constructs a Document that gets its data from the given String.
     */
    public Document(
        String text,
        String url,
        String enc,
        boolean expandDTD)
        throws IOException, WMDocumentException
    {
        initFromText(text, enc, url, expandDTD, DOCTYPE_UNKNOWN, false);
    }

    /**
     * Constructs a Document that gets its data from the given String.
     */
    public Document(
        String text,
        String url,
        String enc, // MARK: null ok
        boolean expandDTD,
        boolean isXmlElseHtml)
        throws IOException, WMDocumentException
    {
        initFromText(
            text,
            enc,
            url,
            expandDTD,
            isXmlElseHtml ? 1 : 2,
            false);
    }

    // doctype is the syntax: 0 = undecided, 1 = XML, 2 = HTML
    void initFromReader(
        Reader rdr,
        String url, // MARK: null ok
        boolean expandDTD,
        int doctype,
        boolean doOnDemand)
        throws IOException, WMDocumentException
    {
        setBaseURL(url);
        setURL(url);

        switch (doctype) {
            // Undecided syntax defers the choice of XML or HTML builder until the first start
            // element is seen.
            case DOCTYPE_UNKNOWN:
                // the docType is not resolved, HTML or XML,
                // put off the decision until the treeBuild get
                // the first starting element.
                treeBuilder = new UndecidedTreeBuilder(this);
                break;
            case 2:
                treeBuilder = new HTMLTreeBuilder(this);
                break;
            default:
                treeBuilder = new XMLTreeBuilder(this);
                break;
        }

        try {
            // pick a tokensource factory
            if (xmlFactory != null && doctype == 1 && !expandDTD)
                tsFactory = xmlFactory;
            else
                tsFactory = wmFactory;

            TokenSource tsource =
                tsFactory.create(
                    treeBuilder,
                    rdr,
                    expandDTD,
                    doctype,
                    doOnDemand);
            treeBuilder.setTokenSource(tsource);
            sourceBuffer = tsource.getSourceBuffer();
        } catch (TokenException e) {
            throw new WMDocumentException(e.getMessage());
        }
        document = this;
        setLocalName(DOCUMENT_NAME);

        // in case of XML, completeLoad can't be called here because
        // we need to wait in order to get the document until
        // the client calls it when the client needs the document

        // this call is needed in case of HTML in order for nodes to be
        // created;
        // Otherwise, this could be done on demand
        if (doctype == 2)
            completeLoad();
    }

    void initFromText(
        String text,
        String enc, // MARK: null ok
        String url, // MARK: null ok
        boolean expandDTD,
        int doctype,
        boolean doinOnDemand)
        throws IOException, WMDocumentException
    {
        InputStream instream;
        // With no encoding, the text is converted to bytes as "Unicode" and read back with the
        // same charset, so the characters round-trip exactly; transcoding is then turned off.
        if (enc == null)
            instream = new ByteArrayInputStream(text.getBytes("Unicode"));
        else
            instream = new ByteArrayInputStream(text.getBytes(enc));
        Reader rdr;
        if (useSunReader()) {
            if (enc == null) {
                rdr = XmlReaderGetter.createReader(instream, "Unicode");
            }
            else {
                rdr = XmlReaderGetter.createReader(instream, enc);
            }
        }
        else {
            WmDocReader wmRdr;
            if (enc == null) {
                wmRdr = WmDocReader.create(instream, url, "Unicode");
            }
            else {
                wmRdr = WmDocReader.create(instream, url, enc);
            }
            wmRdr.allowTranscoding( false );
            rdr = wmRdr;
        }
        assignedEncoding = enc;    
        // With no syntax given, it is guessed from the url's extension.
        if (doctype == DOCTYPE_UNKNOWN)
            initFromReader(
                rdr,
                url,
                expandDTD,
                inferSyntax(url),
                doinOnDemand);
        else
            initFromReader(rdr, url, expandDTD, doctype, doinOnDemand);
    }

    /**
     * Globally set the TokenSourceFactory to use for constructing WebTap
     * document trees. Note that an explicit instance of an XML token source
     * factory will be used only for XML whose DTD has not been requested.
     * When the DTD is requested, the built-in token source factory will be
     * used instead.
     */
    public static void setXmlTokenSourceFactory(TokenSourceFactory fac)
    {
        xmlFactory = fac;
    }

    public String getDocumentTypeString() {
        int type = getDocumentType();
        // Indexes the array directly; a type outside 0..5 throws ArrayIndexOutOfBoundsException.
        return docTypeString[type];
    }

    /**
     * Internal method. Registers an ID attribute declaration the form
     * of the attribute of the element within a namespace specified by
     * its prefix. All names are represented in internal form.
     */
    public void declareIdAttribute(
        Name eltNsPrefix, 
        Name eltLocalName,
        Name attrNsPrefix, 
        Name attrLocalName)
    {
        // Both lists are created together on the first declaration; idAttrLocalNames being null
        // therefore means no ID attributes were declared, which the lookup methods use to return
        // null without parsing.
        if (idAttrLocalNames == null) {
            idAttributeDecls = new List();
            idAttributeDeclCount = 0;
            idAttrLocalNames = new List();
            idAttrLocalNameCount = 0;
        }

        // VERY brute force.
        IdAttributeDecl decl =
            new IdAttributeDecl(eltNsPrefix, eltLocalName, attrNsPrefix, attrLocalName);
        idAttributeDecls.addElement(decl);
        idAttributeDeclCount++;

        // Keeps idAttrLocalNames free of duplicates by identity, so each local name is listed once
        // however many elements declare it.
        int idx = idAttrLocalNameCount;
        while (--idx >= 0) {
            if (idAttrLocalNames.elementAt(idx) == attrLocalName) {
                return;
            }
        }
        idAttrLocalNames.addElement(attrLocalName);
        idAttrLocalNameCount++;
    }

    /**
     * For a document containing ID attributes, a Node can be retrieved
     * by providing the value of the ID attribute of the desired element.
     */
    public Node getNodeById(String id)
        throws IOException, WMDocumentException
    {
        // the ID declarations of the DTD precede the first element
        getFirstElement();
        if (idAttrLocalNames == null) {
            return null;
        }

        // The whole document is parsed first so that every ID attribute has been cached before the
        // lookup.
        completeLoad();

        if (nodesById == null) {
            return null;
        }
        return (Node) ValuesEmulator.get(nodesById, id);
    }

    public Node[] getNodeArrayById(String id)
        throws IOException, WMDocumentException
    {
        // the ID declarations of the DTD precede the first element
        getFirstElement();
        if (idAttrLocalNames == null) {
            return null;
        }

        completeLoad();

        if (nodesById == null) {
            return null;
        }

        Vector holder = new Vector();
        IDataCursor cursor = nodesById.getCursor();
        // next(id) walks every entry stored under this key, collecting all nodes sharing the
        // value; returns null rather than an empty array when there are none.
        while (cursor.next(id)) {
            holder.addElement(cursor.getValue());
        }

        if (holder.isEmpty()) {
            return null;
        }

        Node [] nodeArray = new Node[holder.size()];
        for (int i = 0; i < nodeArray.length; i++) {
            nodeArray[i] = (Node) holder.elementAt(i);
        }

        return nodeArray;
    }

    /**
     * Internal method. Caches the node under the attribute value if the
     * attribute is a declared ID attribute of the element.
     */
    boolean cacheIfUnique(
        Node eltNode, 
        Name eltNsPrefix, 
        Name eltLocalName,
        Name attrNsPrefix, 
        Name attrLocalName, 
        String attrValue)
    {
        // check whether it's an id attribute
        int idx = idAttributeDeclCount;
        IdAttributeDecl decl;
        // Scans the declarations from last to first, returning false when none matches; all four
        // names are compared by identity, so they must be the same interned Name instances passed
        // to declareIdAttribute.
        do {
            if (--idx < 0) {
                return false;
            }
            decl = (IdAttributeDecl) idAttributeDecls.elementAt(idx);
        } while ((decl.attributeLocalName != attrLocalName)
            || (decl.elementLocalName != eltLocalName)
            || (decl.attributeNSPrefix != attrNsPrefix)
            || (decl.elementNSPrefix != eltNsPrefix));

        // create the id values table on demand
        if (nodesById == null) {
            nodesById = IDataFactory.create();
        }

        // Assume it's valid, per XML spec.
        ValuesEmulator.put(nodesById, attrValue, eltNode);
        return true;
    }

    /**
     * Appends generated XML markup to the argument buffer, containing the
     * entire document hierarchy excluding the pseudo-node which is the
     * document root node.
     */
    public void appendGeneratedMarkup(StringBuffer buf) throws WMDocumentException
    {
        if (isXML())
        {
            if (!canonicalize)
            {
                Node childNode;
                for (childNode = getFirstChild(); childNode != null; childNode = childNode.getNextSibling())
                {
                    childNode.appendGeneratedMarkup(buf);
                }
            }
            else
            {
                Node childNode;
                for (childNode = getFirstChild(); childNode != null; childNode = childNode.getNextSibling())
                {
                    // In canonical form, top-level text and the XML declaration PI are omitted.
                    if (!childNode.isTextNode()
                     && childNode.getPITarget() != xmlName)
                    {
                        childNode.appendGeneratedMarkup(buf);
                    }
                }
            }
        }
        else
        {
            Node childNode;
            for (childNode = getFirstChild(); childNode != null; childNode = childNode.getNextSibling())
            {
                if (!childNode.isFalseNode())
                    childNode.appendGeneratedMarkup(buf);
            }
        }
    }

    /**
     * Returns the text value of the root element portion of this document, which
     * is the text value of its first child element node, if any, and otherwise
     * the empty string.
     * 
     * @return the text of the first element node child, or the empty
     *     String if this document has no element children
     * @see Node#getText()
     */
    public String getText() throws WMDocumentException
    {
        if (isXML())
        {      
            Node node = getFirstElement();
            if (node != null)
                return node.getText();
            else
                return "";
        }
        else
            return super.getText();
    }

    /**
     * Returns the text values of the children of the root element portion of this
     * document, which are the concatenation of the text values of its child
     * element nodes.
     */
    public String getTextOfChildren() throws WMDocumentException {
        if (isXML()) {      
            Node node = getFirstElement();
            if (node != null)
                return node.getTextOfChildren();
            else
                return "";
        }
        else
            return super.getTextOfChildren();
    }

    public int getNodeType()
    {
        return DOCUMENT_NODE;
    }

    public void setSystemId(String val) { systemId = val; }

    /**
    * @return the system ID from the document type declaration, or null
    */
    public String getSystemId() throws WMDocumentException
    {
        if (systemId != null)
        {
            return systemId;
        }

        if (treeBuilder == null)
        {
            return null;
        }

        // parsing is on demand, need to get the first element here
        if (getFirstElement() == null) return null;

        systemId = treeBuilder.getTokenSource().getSystemID();
        return systemId;
    }


    public void setPublicId(String val) { publicId = val; }

    /**
    * @return the public ID from the document type declaration, or null
    */
    public String getPublicId() throws WMDocumentException
    {
        if (publicId != null)
        {
            return publicId;
        }

        if (treeBuilder == null)
        {
            return null;
        }

        // on demand, need to get the first element here
        if (getFirstElement() == null) return null;

        publicId = treeBuilder.getTokenSource().getPublicID();
        return publicId;
    }    // getPublicId

    /**
     * Returns the doc type. Currently supports:
     * DOCTYPE_WIDL, DOCTYPE_MAPPING, DOCTYPE_FLOW,
     * DOCTYPE_XML, DOCTYPE_HTML.
     */
    public int getDocumentType()
    {
        return documentType;
    }

    /** Returns the DTD, or null if no DTD. */
    public DTD getDTD() throws WMDocumentException
    {
        if (isXML())
        {
            if (tsFactory != null) {
                if (tsFactory instanceof WMTokenSourceFactory)
                    getFirstElement();  // increment on demand parsing
                else
                    throw new WMDocumentException(
                        wmDocumentExceptionBundleClass != null ? wmDocumentExceptionBundleClass : (wmDocumentExceptionBundleClass = classForName("com.wm.lang.xml.resources.WMDocumentExceptionBundle")),
                        WMDocumentExceptionBundle.SAX_NO_ENOUGH_DTD_INFO,
                        "");
            }
        }
        return dtd;
    }

    /**
     * by default, parsing is on demand, need to parse to the first
     * element node before returning it
     * @return first element node of the document, or null
     * @exception WMDocumentException when there is a parsing error
     */
    public Node getFirstElement()
        throws WMDocumentException
    {
        Node firstChild = getFirstChild();

        // 2 = element node
        while (firstChild != null
            && firstChild.getNodeType() != ELEMENT_NODE)
        {
            firstChild = firstChild.getNextSibling();
        }

        // Records that the prolog has been parsed, so isXML need not parse again.
        firstElementVerified = true;

        return firstChild;
    }


    public String getFirstPIData()
        throws WMDocumentException
    {
        Node firstChild = getFirstChild();

        // 5 = processing instruction node
        while (firstChild != null
            && firstChild.getNodeType() != PI_NODE)
        {
            firstChild = firstChild.getNextSibling();
        }

        String data = null;
        if (firstChild != null && firstChild.getNodeType() == PI_NODE)
        {
            data = firstChild.getPIData();
        }

        return data;
    }


    /**
     * Returns the encoding named in the data of the first processing
     * instruction, or null if there is none.
     * @return String
     */
    public String getDocumentEncoding()
    throws WMDocumentException
    {
        String pidata = getFirstPIData();

        String xmlEncName = null;
        if(pidata != null && pidata.length() != 0)
        {
            pidata = pidata.trim();

            // Normalises quotes and '=' to separators so that encoding="X", encoding='X' and
            // encoding = X all split into the tokens "encoding" and "X".
            pidata = pidata.replace('\"','\'');
            pidata = pidata.replace('=',' ');

            //Use Tokenizer to find xml encoding name.
            StringTokenizer st = new StringTokenizer(pidata,"\' ");
            int numOfTokens = st.countTokens();
            String aryStr[] = new String[numOfTokens];
            try{
                for (int i=0; i< aryStr.length;)
                {
                    aryStr[i++] = st.nextToken();
                }
            } catch(NoSuchElementException e ) {
             }

            for(int j = 0; j < aryStr.length; j++) {
                if(aryStr[j].toString().equalsIgnoreCase("encoding")) {
                    // If "encoding" is the last token, null is returned.
                    if (j + 1 < aryStr.length) {
                        xmlEncName = aryStr[j+1];
                    }
                    return xmlEncName;
                }
            }
        }
        return xmlEncName;
    }

    public boolean usesWMParser()
    {
        return (tsFactory instanceof WMTokenSourceFactory);
    }

    public boolean isXML()
        throws WMDocumentException
    {

        // The HTML flag is known only after parsing reaches the first element, so that is forced
        // on first use.
        if (!firstElementVerified)
            getFirstElement();

        // flag 2 marks an HTML document
        return (multiflags & FLAG_IS_HTML) == 0;
    }


    public boolean isCompletelyLoaded()
    {
        return isComplete();
    }

    public Vector getCookies() { return cookies; }

    /**
     * Non DOM. Returns the cookies for this document.
     */
    public String[] getCookieList()
    {
        // Throws NullPointerException when no cookies were set.
        String[] sret = new String[cookies.size()]; 
        for (int i = 0; i < sret.length; ++ i) {
            sret[i] = (String) cookies.elementAt(i); 
        }
        return sret;
    }

    public void setCookies(Vector val) { cookies = val; }

    public Hashtable getHeaderInfo() { return headerInfo; }

    public void setHeaderInfo(Hashtable val) { headerInfo = val; }

    public String getURL() { return URLString; }

    public void setURL(String val) { URLString = val; }

    /** Returns the base URL of this Document. */
    public String getBaseURL() { return baseURL; }

    /** Sets the base URL of this Document: the given URL without its
     * query string.
     */
    public void setBaseURL(String baseURL) {
        if (baseURL == null) {
            this.baseURL = null;
            return;
        }
        int pos = 0;
        // The query string is dropped only when '?' is past position 0; "page?a=1" becomes "page",
        // but "?a=1" is kept whole.
        if ((pos = baseURL.indexOf('?')) > 0) {
            this.baseURL = baseURL.substring(0, pos);
        }
        else this.baseURL = baseURL;
    }

    void setXmlDecl(String val) { xmlDecl = val; }

    /**
     * Non-DOM method. Completely parses this document, if it is
     * not already completely parsed.
     */
    public void completeLoad()
        throws IOException, WMDocumentException
    {
        // do the remaining load
        if (!isComplete())
        {
            // The interrupt flag is polled every INTERRUPT_TEST_INTERVAL (20) tokens, not on each
            // one, to keep the check cheap; on interrupt the parse stops with an
            // InterruptedIOException and the document stays partly loaded.
            int timeUp = INTERRUPT_TEST_INTERVAL;
            // Requires a tree builder; a Document built with the no-argument constructor has none,
            // so this throws unless isComplete() already holds.
            while (treeBuilder.processNextToken()) {
                if (--timeUp == 0) {
                    Thread me = Thread.currentThread();
                    if (me.isInterrupted()) {
                        throw new LocalizedInterruptedIOException(
                            xmlInterruptedIOExceptionBundleClass != null ? xmlInterruptedIOExceptionBundleClass : (xmlInterruptedIOExceptionBundleClass = classForName("com.wm.lang.xml.resources.XmlInterruptedIOExceptionBundle")),
                            XmlInterruptedIOExceptionBundle.PARSER_INTERRUPTED,
                            "");
                    }

                    timeUp = INTERRUPT_TEST_INTERVAL;
                }
            }
        }
    }    // completeLoad


    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException x) {
            // If the class cannot be found locally, it's a fatal error.
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

    /* package */ void purgeUpTo(Node top)
    {
        int topSourcePos = top.getStartSourceIndex();
        if (topSourcePos > lastPurgeSourceIndex) {
            Node child = top;
            Node parent = top.getParent();
            // Walks upward from top, cutting each node's previous-sibling link and making it its
            // parent's first child, so nodes that start before the last purge point become
            // unreachable; it stops at the first ancestor already at or before that point.
            while (parent != null && child.getStartSourceIndex() > lastPurgeSourceIndex)
            {
                child.prev = null;
                parent.setFirstChild(child);
                child = parent;
                parent = child.getParent();
            }
            // The source buffer is purged only after the tree no longer links to the earlier
            // nodes, and lastPurgeSourceIndex only grows, so a top at or before the previous purge
            // point does nothing.
            sourceBuffer.purge(topSourcePos);
            lastPurgeSourceIndex = topSourcePos;
        }
    }


    /**
     * Non SAX-1.0. Terminates the interaction between the event
     * source (the tree builder) and this client (the Document).
     */
    public void terminate()
    {
        treeBuilder.terminate();
    }

    /**
     * Returns the HTML type of this node.
     */
    public HtmlType getHtmlType()
    {
        return HtmlType.docTAG;
    }

    /**
     * Returns a clone of this node.
     */
    public Node getClone()
    {
        return new Document(this);
    }

    /**
     * Package access only. Sets the DTD.
     */
    void setDTD(DTD dtd) { this.dtd = dtd; }

    /**
     * Package access only. Sets the tree builder.
     */
    void setTreeBuilder(DocumentTreeBuilder tb) { treeBuilder = tb; }


    /**
     * Package access only. Returns the tree builder.
     */
    DocumentTreeBuilder getTreeBuilder()
    {
        return treeBuilder;
    }

    /**
     * Returns miscellaneous name value pairs as a Values. This is
     * non-DOM functionality. Will be null if no name value pairs
     * have been added.
     */
    public Values getMisc()
    {
        return misc;
    }

    // Returns 1 (XML) for .xml, .widl and .flow URLs, otherwise 0 (undecided).
    static int inferSyntax(String url)
    {
        if (url == null)
            return DOCTYPE_UNKNOWN;

        // Only the text after the last dot counts; "a.xml" and "b.WIDL" give 1, "c.html" or no dot
        // gives 0 (undecided).
        int dot = url.lastIndexOf('.');
        if (dot < 0)
            return DOCTYPE_UNKNOWN;
        else {
            if (url.substring(dot + 1).equalsIgnoreCase("xml")
                || url.substring(dot + 1).equalsIgnoreCase("widl") // map WIDL to XML
                || url.substring(dot + 1).equalsIgnoreCase("flow") // map Flow to XML
                )
                return 1;
            else
                return DOCTYPE_UNKNOWN;
        }

    }

    /**
     * Non-SAX-1.0. Returns a table containing all namespaces in this
     * document and its elements. The table is keyed by namespace prefix
     * and contains Names representing the uri corresponding to that key.
     * A prefix bound to different uris gets a numeric suffix (1, 2, ...)
     * for each further uri; default namespaces are keyed "prefix0",
     * "prefix1", and so on.
     *
     * @return Values this documents namespaces, or null if this is an
     * HTML document.
     */
    public Values getNamespaces()
    throws WMDocumentException
    {
        if (! isXML())
            return null;

        Values namespaces = new Values();
        int defaultid = 0;
        ElementNode enode = this;
        defaultid = addNamespacesToValues(enode, namespaces, defaultid);

        return namespaces;
    }

    /**
     * Internal recursive routine for filling a values with namespace
     * definitions, in order from its own declared namespaces down
     * to its children.
     */
    int addNamespacesToValues(ElementNode enode, Values namespaces, int defaultid)
    throws WMDocumentException
    {
         NamespaceDecl nsdecl;
         Name prf , uri;

         // Only declarations owned by this element are taken; the chain goes on into inherited
         // declarations, which were added when the ancestor was visited.
         for (nsdecl = enode.getFirstNamespaceDecl(); nsdecl !=null && nsdecl.owner == enode; nsdecl = nsdecl.next)
         {
            uri = nsdecl.getUri();
            prf = nsdecl.getPrefix();
            if (prf != null)
            {
              //check if prefixes in two different namespaces(uri) are same.
              //if this is true then the function returns different prefix binded
              //to the same uri
              Name val;
              if ((val = (Name)namespaces.get(prf.toString()))== null)
              {
                   namespaces.put(prf.toString(), uri);
              }
              else
              {
                  if (val != uri)
                  {
                     String prfstr = null;
                     int i = 0;
                     // Tries suffixes 1, 2, 3, ... until a free key is found. Example: if "a" and
                     // "a1" are taken, the new uri is stored under "a2". A uri already stored under
                     // a suffixed key is not added again.
                     while (val !=null && val != uri)
                     {
                        prfstr = Strings.cat(prf.toString(), Integer.toString(++i));
                        val = (Name)namespaces.get(prfstr);
                     }
                     if (val == null)
                        namespaces.put(prfstr, uri);
                  }
                  else continue;
              }

            }
            else
            {
              // Default namespaces are keyed "prefix0", "prefix1", ...; the counter advances only
              // when the key was free, and it is returned and threaded through the recursion so
              // numbering continues across the whole tree.
              String temp = Strings.cat("prefix", Integer.toString(defaultid));
              if (namespaces.get(temp) == null)
              {
                  namespaces.put(temp,uri);
                  defaultid = defaultid + 1;
              }

            }
         }//end for

         for (Node n=enode.getFirstChild(); n !=null; n = enode.getNextSiblingOfChild(n))
         {
            // 2 = element node
            if (n.getNodeType() == ELEMENT_NODE && !n.isFalseNode())
              defaultid = (addNamespacesToValues((ElementNode)n, namespaces,defaultid));
         }
         return defaultid;
    }//addNamespacesToValues

    /**
     * Returns the local name of this document followed by its
     * system and public IDs.
     */
    public String toString()
    {
        return new StringBuffer()
            .append("")
            .append(getLocalName())
            .append(" System ID: ")
            .append(systemId)
            .append(" Public ID: ")
            .append(publicId)
            .toString();
    } 

    /** Returns the encoding assigned when this document was created. 
     */
    public String getAssignedEncoding()
    {
        return assignedEncoding;
    }

    /**
     * Non-DOM. Creates and returns a region node spanning from firstNode
     * to lastNode. When a boundary node is not to be included, the region
     * starts at the next (or ends at the previous) sibling of that node or
     * of its nearest ancestor that has one.
     *
     * @param firstNode if null, return null
     * @param lastNode if null, return null
     * @return  The region node, or null if the region is an empty region
     */
    public Node getRegionNode(
        Node firstNode, 
        boolean includeFirstNode, 
        Node lastNode, 
        boolean includeLastNode)
        throws WMDocumentException
    {
        if (firstNode == null || lastNode == null)
          return null;

        Node newFirst = null;
        Node prnt;

        List firstNodeAncestorPath = new List();

        // get first's ancesor path
        if (getNodePath(firstNode.getPosition(), firstNodeAncestorPath) == null) {
            throw new WMDocumentException(
                wmDocumentExceptionBundleClass != null ? wmDocumentExceptionBundleClass : (wmDocumentExceptionBundleClass = classForName("com.wm.lang.xml.resources.WMDocumentExceptionBundle")),
                WMDocumentExceptionBundle.FIRST_NODE_OF_REGION_NOT_FOUND,
                "");
        }
          
        //see if we have to go down/up from the firstNode
        if (!includeFirstNode)
        { //then we have to start with the next sibling in one of
          //the first nodes ancestor
          int idx = firstNodeAncestorPath.size();

          while (--idx >= 0 && newFirst == null)
          {
            prnt = (Node) firstNodeAncestorPath.elementAt(idx);
            if ((newFirst = prnt.getNextSiblingOfChild(firstNode)) == null) {
                //remove the parent node and check its parents
                firstNodeAncestorPath.removeLastElement();
                firstNode = prnt;
            }
          }
          if (newFirst == null)
            //couldnt find any next sibling on the parents
             return null;
          else
             firstNode = newFirst;
        }


        //lastNode is tested according to the inclusion criteria
        Node newLast = null;

        List lastNodeAncestorPath = new List();

        // get last node's ancesor path
        if (getNodePath(lastNode.getPosition(), lastNodeAncestorPath) == null) {
            throw new WMDocumentException(
                wmDocumentExceptionBundleClass != null ? wmDocumentExceptionBundleClass : (wmDocumentExceptionBundleClass = classForName("com.wm.lang.xml.resources.WMDocumentExceptionBundle")),
                WMDocumentExceptionBundle.LAST_NODE_OF_REGION_NOT_FOUND,
                "");
        }

        if (!includeLastNode) {
            //then we have to start with the previous sibling in one of
            //the last nodes ancestor
            int idx = lastNodeAncestorPath.size();

            while (--idx >= 0 && newLast == null) {
                prnt = (Node) lastNodeAncestorPath.elementAt(idx);
                if ((newLast = prnt.getPreviousSiblingOfChild(lastNode)) == null) {
                    //remove the parent node and check its parents
                    lastNodeAncestorPath.removeLastElement();
                    lastNode = prnt;
                }
            }// end while
            if (newLast == null)  
                //couldnt find any previous sibling on the parents
                return null;
            else
                lastNode = newLast;
        }


        // Regions whose end precedes their start, after the adjustments, are empty and give null.
        if (lastNode.getPosition() < firstNode.getPosition())
        {
            return null;
        }
        else if (firstNode == lastNode)
            return firstNode;
        else
        {
            Node gen = new StructuredRegionNode(firstNodeAncestorPath, firstNode, lastNodeAncestorPath, lastNode);
            // Each region node gets a fresh position past any given out so far.
            gen.setPosition(++lastPosition);
            return gen;
        }
    }//getRegionNode

    /**
     * Returns canonical form of the input text: cr's are converted to
     * &#13;, newlines to &#10;, tabs to &#9;, and '"' and '>' are escaped.
     */
    static String canonicalizeText(String inputText)
    {
        StringBuffer sb = new StringBuffer();
        boolean prevWas0x0D = false;
        for (int i = 0; i < inputText.length(); i++) {
            char c = inputText.charAt(i);

            // A lone '\r' is held back until the next character is seen; "\r\n" collapses to
            // "&#10;" alone, while "\r" followed by anything else emits "&#13;" before that
            // character. Example: "a\rb" becomes "a&#13;b", "a\r\nb" becomes "a&#10;b".
            if (prevWas0x0D && c != '\n') {
                sb.append("&#13;");
            }

            switch (c) {
                case '>' :
                    sb.append("&gt;");
                    break;
                case '"' :
                    sb.append("&quot;");
                    break;
                case '\t' :
                    sb.append("&#9;");
                    break;
                // Carriage returns emit nothing here; they are written on the next iteration or
                // after the loop, depending on what follows.
                case '\r' :
                    break;
                case '\n' :
                    sb.append("&#10;");
                    break;
                default :
                    sb.append(c);
            }
            prevWas0x0D = (c == '\r');
        }

        // A '\r' at the very end has no following character to flush it, so it is emitted here;
        // "x\r" becomes "x&#13;".
        if (prevWas0x0D) {
            sb.append("&#13;");
        }

        return sb.toString();
    }
    public static void main(String[] args)
    throws IOException, WMDocumentException
    {
        Runtime dRT = null;
        boolean isXml = false;
        boolean isHtml = false;
        boolean genSource = false;
        int iterations = 0;
        boolean fromMemory = false;
        boolean getText =false;  
        boolean displaySource = false;
        boolean displayDTD = false;
        String inputEncoding = null;
        String outputEncoding = null;
        String outputFile = null;
        boolean testReconstitution = false;
        boolean expandDTD = false;
        boolean runTempTestCode = false;
        boolean verifyProperties = false;
        boolean iterateOverNodes = false;
        boolean movingWindow = false;
        boolean monitorMemory = false;
        boolean flattenContentspecs = false;
        boolean getDocumetEncoding = false;
        NodeCriterion[] criteria = null;
        boolean showMemoryConsumed = false;
        long initialFreeMemory = 0;

        dRT = Runtime.getRuntime();

        if (args.length < 1) {
            usage();
            return;
        }

        String inputDoc = args[0];

        // Options are matched by prefix in this order, so a longer option must be tested before
        // any shorter one it starts with.
        for (int ai = 1; ai < args.length; ++ai) {
            String arg = args[ai];
            if (arg.startsWith("-x")) {
                isXml = true;
            }
            else if (arg.startsWith("-h")) {
                isHtml = true;
            }
            else if (arg.startsWith("-ts")) {
                genSource = true;
            }
            else if (arg.startsWith("-tt")) {
                getText = true;
            }
            else if (arg.startsWith("-m")) {
                fromMemory = true;
            }
            else if (arg.startsWith("-sm")) {
                showMemoryConsumed = true;
            }
            else if (arg.startsWith("-d")) {
                displaySource = true;
            }
            else if (arg.startsWith("-c")) {
                displaySource = true;
                canonicalize = true;
            }
            else if (arg.startsWith("-o")) {
                int colon = arg.indexOf(':');
                if (colon == -1) {
                    usage();
                    return;
                }
                if (colon > 2) {
                    outputEncoding = arg.substring(2, colon);
                }
                if (arg.length() == colon) {
                    usage();
                    return;
                }
                if (arg.length() > colon + 1) {
                    outputFile = arg.substring(colon + 1);
                }
            }
            else if (arg.startsWith("-qf")) {
                displayDTD = true;
                expandDTD = false;
            }
            else if (arg.startsWith("-qs")) {
                displayDTD = true;
                expandDTD = true;
            }
            else if (arg.startsWith("-qc")) {
                expandDTD = true;
                displayDTD = true;
                flattenContentspecs = true;
            }
            else if (arg.startsWith("-r")) {
                testReconstitution = true;
            }
            else if (arg.startsWith("-n")) {
                try {
                    iterations = Integer.parseInt(arg.substring(2));
                }
                catch (NumberFormatException x) {
                    usage();
                    return;
                }
            }
            else if (arg.startsWith("-e")) {
                inputEncoding = arg.substring(2);
            }
            else if (arg.startsWith("-p")) {
                String parsername = arg.substring(2);
                if (parsername.equalsIgnoreCase("SunSAX")) {
                    setXmlTokenSourceFactory(new SunSaxTokenSourceFactory(false));
                }
                else {
                    setXmlTokenSourceFactory(new WMTokenSourceFactory());
                }
            }
            else if (arg.startsWith("-!")) {
                runTempTestCode = true;
            }
            else if (arg.startsWith("-v")) {
                verifyProperties = true;
            }
            else if (arg.startsWith("-i")) {
                String patternFile = null;
                iterateOverNodes = true;
                if (arg.length() >= 3) {
                    if ((arg.charAt(2) == 'w')) {
                        movingWindow = true;
                        if (arg.length() >= 4) {
                            if (arg.charAt(3) == 'k') {
                                monitorMemory = true;
                            }
                        }
                    }
                }
                int colon = arg.indexOf(':');
                if (colon >= 0 && arg.length() > colon + 1) {
                    patternFile = arg.substring(colon + 1);
                }
                criteria = getNodeIteratorCriteria(patternFile);
            }
            else if (arg.startsWith("-fde")) {
                getDocumetEncoding = true;
            }
            else {
                usage();
                return;
            }
        }   // endfor

        // -m specified. read input into memory
        byte[] inputArray = null;
        // The input is read twice: first to count bytes to size the array, then to fill it, so the
        // host must be able to reopen the same input.
        if (fromMemory) {
            InputStream fromInputStream = host.getInputStream(inputDoc);
            int count = 0;
            int i;
            while ((i = fromInputStream.read()) != -1) {
                count++;
            }
           fromInputStream.close();
           inputArray = new byte[count];
           fromInputStream = host.getInputStream(inputDoc);
           int j=0;
           while ((i = fromInputStream.read()) != -1) {
               inputArray[j++] = (byte) i;
           }
           fromInputStream.close();
        }   // -m option

		if (showMemoryConsumed) {
			dRT.gc();
			initialFreeMemory = dRT.freeMemory();
        }

        Document doc =
            oneIteration(
                inputDoc,
                fromMemory,
                inputArray,
                isXml || isHtml,
                isXml,
                genSource,
                getText,
                inputEncoding,
                expandDTD,
                iterateOverNodes,
                criteria,
                movingWindow,
                displaySource,
                monitorMemory);

        if (showMemoryConsumed) {
            dRT.gc();
            long memoryConsumed = initialFreeMemory - dRT.freeMemory();
            System.out.println("Document consumes " + toKBytes(memoryConsumed) + "K");
        }

        // caller-specified iterations
        long startTime = System.currentTimeMillis();
        // The first parse above is not timed; only these extra iterations are averaged.
        for (int iter = 0; iter < iterations; iter++) {
            doc = oneIteration(
                inputDoc,
                fromMemory, inputArray,
                isXml || isHtml,
                isXml,
                genSource,
                getText,
                inputEncoding,
                expandDTD,
                iterateOverNodes,
                criteria,
                movingWindow,
                displaySource,
                monitorMemory);
        }
        long endTime = System.currentTimeMillis();

		if (getDocumetEncoding) {
			String enc = doc.getDocumentEncoding();
			System.out.println("Document Encoding is: " + enc);
		}

		if (verifyProperties) {
			verifyDocument(doc);
		}

        if (displayDTD) {
            DTD dtd = doc.getDTD();
            if (dtd == null) {
                System.out.println("No DTD found.");
            }
            else if (flattenContentspecs) {
                Enumeration elemDefs = dtd.getElementDefs();
                if (elemDefs != null) {
                    StringBuffer sb = new StringBuffer();
                    while (elemDefs.hasMoreElements()) {
                        ElementDef elemDef = (ElementDef) elemDefs.nextElement();
                        elemDef.appendFlattened(sb);
                    }
                    System.out.println(sb.toString());
                }
                else {
                    System.out.println("No elements declared.");
                }
            }
            else {
                System.out.println(dtd.getString(false));
            }
        }

		if (!iterateOverNodes) {
			if (testReconstitution) {
				TestReconstituter recon = new TestReconstituter(doc);
				StringBuffer sb = new StringBuffer();
				recon.reconstitute(sb);

				if (displaySource) {
					System.out.print(sb.toString());
				}
				else {
					System.out.println("Reconstituter enumerated:");
					System.out.println("  " + recon.realNodeCount
						+ " real nodes");
					System.out.println("  " + recon.realElementCount
						+ " real elements");
				}
            }
            else if (displaySource || outputFile != null) {
				StringBuffer sb = new StringBuffer();
				doc.appendGeneratedMarkup(sb);
				String src = sb.toString();
				if (displaySource) {
					System.out.println(src);
				}
				else {
					FileOutputStream fs =
						new FileOutputStream(new File(outputFile));
					DataOutputStream ds = new DataOutputStream(fs);
                    // the encoding is optional in -o[<encoding>]:<file>
                    byte[] byteAry = outputEncoding != null ? src.getBytes(outputEncoding) : src.getBytes();
                    ds.write(byteAry, 0, byteAry.length);
					ds.close();
				}
			}
		}

        if (iterations > 0) {
            System.out.println("Averaged " + ((endTime - startTime) / iterations) + " millis");
        }
      
    }   // main

	static Document oneIteration(
		String inputDoc,
		boolean fromMemory,
		byte[] inputArray,
		boolean force,
		boolean isXml, // or HTML
		boolean genSource,
		boolean getText,
		String inputEncoding,
		boolean expandDTD,
		boolean iterateOverNodes,
		NodeCriterion[] criteria,
		boolean movingWindow,
		boolean displaySource,
		boolean monitorMemory)
		throws IOException, WMDocumentException {

		InputStream fromInputStream;
		if (fromMemory) {
			fromInputStream = new ByteArrayInputStream(inputArray);
        }
        else {
            fromInputStream = host.getInputStream(inputDoc);
        }

        Document doc;
        if (force) {
            doc = new Document(fromInputStream, inputDoc, inputEncoding, expandDTD, isXml);
        }
        else {
            doc = new Document(fromInputStream, inputDoc, inputEncoding, expandDTD);
        }

        if (iterateOverNodes) {
            Runtime dRT = Runtime.getRuntime();
            NodeIterator iterator = new NodeIterator(doc, criteria, movingWindow);
            long freeMemoryBefore = 0;
            long totalMemoryConsumed = 0;
            // Starts at Integer.MAX_VALUE so the first measured value becomes the minimum.
            long minMemoryConsumed = Integer.MAX_VALUE;
            long maxMemoryConsumed = 0;
            int iterations = 0;
			if (monitorMemory) {
				dRT.gc();
				freeMemoryBefore = dRT.freeMemory();
            }
            Node node;
            while ((node = iterator.getNextNode()) != null) {
                if (monitorMemory) {
                    dRT.gc();
                    long memoryConsumed = freeMemoryBefore - dRT.freeMemory();
                    iterations++;
                    totalMemoryConsumed += memoryConsumed;
                    if (memoryConsumed < minMemoryConsumed) {
                        minMemoryConsumed = memoryConsumed;
                    }
                    if (memoryConsumed > maxMemoryConsumed) {
                        maxMemoryConsumed = memoryConsumed;
                    }
                }
                if (displaySource) {
					StringBuffer sb = new StringBuffer();
					node.appendGeneratedMarkup(sb);
					System.out.println(sb.toString());
				}
			}
            if (monitorMemory) {
				if (iterations == 0) {
					System.out.println("No nodes meet iteration criteria.");
				}
				else {
                    System.out.println("Iterated through " + iterations + " nodes:");
                    System.out.println(
						"  Memory consumed: average "
                            + toKBytes(totalMemoryConsumed / iterations)
                            + "K, min "
                            + toKBytes(minMemoryConsumed)
                            + "K, max "
                            + toKBytes(maxMemoryConsumed)
                            + "K");
				}
			}
        }
        else if (genSource) {
            StringBuffer buf = new StringBuffer();
            doc.appendGeneratedMarkup(buf);
            buf.toString();
        }
        else if (getText) {
            doc.getText();
        }

        doc.completeLoad();
        fromInputStream.close();
        return doc;
    }
    
    static long toKBytes(long bytes) {
        // Rounds up to whole kilobytes: 1 byte gives 1, 1024 gives 1, 1025 gives 2.
        return (bytes + 1023) / 1024;
    }
    
    static NodeCriterion[] getNodeIteratorCriteria(String patternFile)
        throws IOException, WMDocumentException {

        Values nsDecls = new Values();
        NodeCriterion criteria[] = null;
        if (patternFile != null) {
            LineNumberReader reader;
            reader =
                new LineNumberReader(
                    new InputStreamReader(
                        new FileInputStream(patternFile),
                        EncUtil.getFileEncoding()));
            List criteriaList = new List();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("namespace")) {
                    // Both keywords are nine characters long, so substring(9) leaves the rest of
                    // the line; a namespace line without a space after the prefix throws.
                    String trimmed = line.substring(9).trim();
                    int space = trimmed.indexOf(' ');
                    String prefix = trimmed.substring(0, space);
                    String uri = trimmed.substring(space).trim();
                    // Namespaces are taken as each criterion line is read, so they must precede
                    // the criteria that use them.
                    nsDecls.put(prefix, Name.create(uri));
                }
                else if (line.startsWith("criterion")) {
                    String trimmed = line.substring(9).trim();
                    criteriaList.addElement(new NodeCriterion(trimmed, nsDecls));
                }
                else {
                    System.out.println("Pattern file must consist of lines of the form:");
                    System.out.println("  namespace <prefix> <uri>");
                    System.out.println("  criterion <pattern>");
                    System.out.println("Furthermore, all namespaces must precede all criteria.");
                    // Any other line rejects the whole file and null is returned, so iteration
                    // runs with no criteria.
                    return null;
                }
            }   // while
            criteria = new NodeCriterion[criteriaList.size()];
            criteriaList.copyInto(criteria);
        }   // if (patternFile specified)

        return criteria;
    }
    
    /**
     * Verifies the document, hard-coded to verify changes in node positioning.
     */
    static void verifyDocument(Document doc)
        throws WMDocumentException {

        VerificationState state = new VerificationState();
        if (verifyNode(doc, state)) {
            System.out.println("Document is verified to have expected properties.");
        }   // if
    }
    
    static boolean verifyNode(Node parent, VerificationState state)
        throws WMDocumentException {

        boolean success = true;
        Node node = parent.getFirstChild();
        while (node != null) {
            // Proxy nodes are not position-checked but still become the previous node for the next
            // comparison.
            if (!(node instanceof ProxyNode) && state.previousNode != null) {
                int nodeId = node.getPosition();
                int previousNodeId = state.previousNode.getPosition();
                if (nodeId <= previousNodeId) {
                    System.out.println("Node positions not monotonically increasing:");
                    showNodeId("  1st: ", state.previousNode);
                    System.out.println("  precedes");
                    showNodeId("  2nd: ", node);
                    System.out.println();
                    success = false;
                }   // if (out of order)
            }   // if (not a proxy node)
            state.previousNode = node;
            // Region nodes are not descended into.
            if (!(node instanceof SiblingRegionNode)
                && !(node instanceof GeneralRegionNode)) {

                if (!verifyNode(node, state)) {
                    success = false;
                }
            }   // if not siblingRegionNode)
            node = parent.getNextSiblingOfChild(node);
        }   // while
        return success;
    }
    
    static void showNodeId(String indent, Node node) {
        System.out.print(indent);
        System.out.print(node.getClass().getName());
        // 2 = element node
        if (node.getNodeType() == ELEMENT_NODE) {
            System.out.print(", name ");
            System.out.print(
                new XmlName(node.getNamespacePrefix(), node.getLocalName()).toString());
        }   // if (element)
        System.out.print(", position ");
        System.out.println(node.getPosition());
    }
    
	static void usage() {
        System.out.println("java Document <input-file> [<options>]");
        System.out.println();
        System.out.println("<options>:");
        System.out.println("  -x  = force parsing as XML");
        System.out.println("  -h  = force parsing as HTML");
        System.out.println("  -ts = time source generation");
        System.out.println("  -tt = time text generation");
        System.out.println("  -sm = show memory consumed");
        System.out.println("  -d  = display generated source");
        System.out.println("  -o[<encoding>]:< file> = output to file");
        System.out.println("  -qf = show DTD without expanding it (fast)");
        System.out.println("  -qs = show DTD after expanding it (slow)");
        System.out.println("  -qc = show flattened element contentspecs");
        System.out.println("  -r  = test webtap reconstitution");
        System.out.println("  -n# = number of iterations");
        System.out.println("  -m  = parse from memory");
		System.out.println("  -e<encoding> = input document encoding");
		System.out.println("  -p<parser> = select parser (only \"SunSAX\")");
        System.out.println("  -!  = run temporary testing code");
        System.out.println("  -c  = display cannonical source");
        System.out.println("  -v  = verify expected properties");
		
        System.out.println(
            "  -i[w[k]][:<pattern-file>] = iterate over nodes");
        System.out.println("         using patterns (w = moving window,");
        System.out.println("         k = monitor memory consumption)");
    }
    
}
