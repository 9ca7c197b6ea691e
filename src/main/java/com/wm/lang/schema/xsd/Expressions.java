/*
 * Routes XML Schema elements to per-element handler objects and dispatches the four schema
 * processing steps to them. create() builds the only usable instance: it loads four tables that
 * pair a schema element's qualified name with a handler class name, one table per schema namespace
 * URI. Each handler class is instantiated once by reflection and cached, so every row naming the
 * same class shares one handler object. symbolize, prepare, translate and createIdentifier each
 * compute the lookup key from the element with computeQName and call the matching handler. An
 * element without a registered handler is skipped without error.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.Hashtable;

/**
 * The <code>Expressions</code> class contains translation logic for the
 * different XML schema document versions.
 *
 * @see Expression
 */
public class Expressions
{
    /**
     * Hashtable for qualified element name vs Expression.
     */
    Hashtable _expressions = new Hashtable(TOTAL_EXPRESSIONS);

    /**
     * Cache for Expression classes.
     */
    Hashtable _handlers = new Hashtable(TOTAL_HANDLERS);

    /**
     * Total number of expressions initially planned.
     */
    private static final int TOTAL_EXPRESSIONS = 30;


    /**
     * Initial capacity of the handler cache. Hashtable grows past it, so the count of distinct
     * handler classes is not limited to this number.
     */
    private static final int TOTAL_HANDLERS = 30;

    /**
     * Prefix for expression handlers.
     */
    final static String PREFIX = "com.wm.lang.schema.xsd.";

    /**
     * Mapping for W3C "last call" namespace.
     */
    final static Object[][] LC_EXPS =
    {
        {QName.create("http://www.w3.org/1999/XMLSchema", "schema"), "lc.SchemaExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "attribute"), "lc.AttributeDeclExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "attribute#ref"), "lc.AttributeRefExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "element"), "lc.ElementDeclExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "element#ref"), "lc.ElementRefExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "simpleType"), "lc.SimpleTypeExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "complexType"), "lc.ComplexTypeExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "attributeGroup"), "lc.AttributeGroupExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "attributeGroup#ref"), "lc.AttributeGroupRefExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "group"), "lc.ModelGroupExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "group#ref"), "lc.ModelGroupRefExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "choice"), "lc.ChoiceExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "sequence"), "lc.SequenceExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "all"), "lc.AllExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "any"), "lc.AnyExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "anyAttribute"), "lc.AnyAttributeExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "length"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "minLength"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "maxLength"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "pattern"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "enumeration"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "maxInclusive"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "maxExclusive"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "minExclusive"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "minInclusive"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "precision"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "scale"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "encoding"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "duration"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/1999/XMLSchema", "period"), "lc.FacetExp"},
    };
    
    /**
     * Mapping for W3C "candidate recommendation" namespace. The legacy version
     */
    final static Object[][] CR_LEGACY_EXPS =
    {
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "schema"), "lc.SchemaExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "attribute"), "lc.AttributeDeclExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "attribute#ref"), "lc.AttributeRefExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "element"), "cr.ElementDeclExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "element#ref"), "lc.ElementRefExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "simpleType"), "cr.SimpleTypeExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "complexType"), "cr.ComplexTypeExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "attributeGroup"), "lc.AttributeGroupExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "attributeGroup#ref"), "lc.AttributeGroupRefExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "group"), "lc.ModelGroupExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "group#ref"), "lc.ModelGroupRefExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "choice"), "lc.ChoiceExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "sequence"), "lc.SequenceExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "all"), "lc.AllExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "any"), "lc.AnyExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "anyAttribute"), "lc.AnyAttributeExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "length"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "minLength"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "maxLength"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "pattern"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "enumeration"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "maxInclusive"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "maxExclusive"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "minExclusive"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "minInclusive"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "precision"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "scale"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "encoding"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "duration"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "period"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "whiteSpace"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "simpleContent"), "cr.ContentExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "complexContent"), "cr.ContentExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "list"), "cr.ListExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "union"), "cr.UnionExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "restriction"), "cr.RestrictionExp"},
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "extension"), "cr.ExtensionExp"},
    };
    /**
     * Mapping for W3C "candidate recommendation" namespace. The newer version
     */
    final static Object[][] CR_EXPS =
    {
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "schema"), "lc.SchemaExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "attribute"), "lc.AttributeDeclExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "attribute#ref"), "lc.AttributeRefExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "element"), "cr.ElementDeclExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "element#ref"), "lc.ElementRefExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "simpleType"), "cr.SimpleTypeExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "complexType"), "cr.ComplexTypeExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "attributeGroup"), "lc.AttributeGroupExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "attributeGroup#ref"), "lc.AttributeGroupRefExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "group"), "lc.ModelGroupExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "group#ref"), "lc.ModelGroupRefExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "choice"), "lc.ChoiceExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "sequence"), "lc.SequenceExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "all"), "lc.AllExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "any"), "lc.AnyExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "anyAttribute"), "lc.AnyAttributeExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "length"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "minLength"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "maxLength"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "pattern"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "enumeration"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "maxInclusive"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "maxExclusive"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "minExclusive"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "minInclusive"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "precision"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "scale"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "encoding"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "duration"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "period"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "whiteSpace"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "simpleContent"), "cr.ContentExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "complexContent"), "cr.ContentExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "list"), "cr.ListExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "union"), "cr.UnionExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "restriction"), "cr.RestrictionExp"},
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "extension"), "cr.ExtensionExp"},
    };
    /**
     * Mapping for W3C "recommendation" namespace.
     */
     final static Object[][] REC_EXPS =
    {
        {QName.create("http://www.w3.org/2001/XMLSchema", "schema"), "lc.SchemaExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "attribute"), "rec.AttributeDeclExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "attribute#ref"), "rec.AttributeRefExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "element"), "rec.ElementDeclExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "element#ref"), "lc.ElementRefExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "simpleType"), "cr.SimpleTypeExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "complexType"), "cr.ComplexTypeExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "attributeGroup"), "lc.AttributeGroupExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "attributeGroup#ref"), "lc.AttributeGroupRefExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "group"), "lc.ModelGroupExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "group#ref"), "rec.ModelGroupRefExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "choice"), "lc.ChoiceExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "sequence"), "lc.SequenceExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "all"), "lc.AllExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "any"), "lc.AnyExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "anyAttribute"), "lc.AnyAttributeExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "length"), "rec.FacetExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "minLength"), "rec.FacetExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "maxLength"), "rec.FacetExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "pattern"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "enumeration"), "lc.FacetExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "maxInclusive"), "rec.FacetExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "maxExclusive"), "rec.FacetExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "minExclusive"), "rec.FacetExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "minInclusive"), "rec.FacetExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "totalDigits"), "rec.FacetExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "fractionDigits"), "rec.FacetExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "whiteSpace"), "rec.FacetExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "simpleContent"), "cr.ContentExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "complexContent"), "cr.ContentExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "list"), "rec.ListExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "union"), "rec.UnionExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "restriction"), "rec.RestrictionExp"},
        {QName.create("http://www.w3.org/2001/XMLSchema", "extension"), "cr.ExtensionExp"},
    };

    /**
     * Name for ref attribute.
     */
    final static Name REF = Name.create("ref");


    /**
     * Default Constructor
     */
    private Expressions()
    {
    }

    /**
     * Symbolize the given element node.
     *
     * @param node           Node to be symbolized.
     * @param workspace      Is the model populated with schema components.
     * @param ns             Namespace identification for defintions.
     * @throws WMDocumentException Thrown on any symbolize error.
     */
    public void symbolize(ElementNode node, XSDWorkspace workspace, String ns)
        throws WMDocumentException
    {
        // The key is the element's namespace and local name, with "#ref" added when it has a ref
        // attribute. A null lookup result covers both an element name absent from every table and
        // a handler class that failed to load; in either case symbolize does nothing and throws
        // nothing.
        Expression exp = (Expression) _expressions.get(computeQName(node));
        // Only a handler's own WMDocumentException reaches the caller; the lookup itself never
        // throws one.
        if (exp != null)
            exp.symbolize(node, workspace, ns);
    }

    /**
     * Prepare the given node for the given namespace.
     *
     * @param node           Is the node to handle.
     * @param workspace      Is the model populated with schema components.
     * @param namespace      Is the parent space of the node.
     * @param ns             Namespace identification for defintions.
     * @throws WMDocumentException Thrown on any translation error.
     */
    public void prepare(ElementNode node, XSDWorkspace workspace, Space namespace, String ns)
        throws WMDocumentException
    {
        // Same lookup as symbolize. With the same element, prepare reaches the same handler
        // instance, so any state that handler keeps between calls carries across the steps.
        Expression exp = (Expression) _expressions.get(computeQName(node));
        // A missing handler makes prepare a silent no-op, so an unmapped child element is skipped
        // and not reported.
        if (exp != null)
            exp.prepare(node, workspace, namespace, ns);
    }

    /**
     * Translate the given node for the given namespace.
     *
     * @param node           Is the node to handle.
     * @param workspace      Is the model populated with schema components.
     * @param namespace      Is the parent space of the node.
     * @param ns             Namespace identification for defintions.
     * @throws WMDocumentException Thrown on any translation error.
     */
    public void translate(ElementNode node, XSDWorkspace workspace, Space namespace, String ns)
        throws WMDocumentException
    {
        // Same key computation and lookup as symbolize and prepare. The handler receives the
        // parent Space and the definitions namespace unchanged.
        Expression exp = (Expression) _expressions.get(computeQName(node));
        // Skipped silently when no handler is registered for this element's computed name.
        if (exp != null)
            exp.translate(node, workspace, namespace, ns);
    }

    /**
     * Creates an identifier for the given element node. Whenever an identifier
     * can not be calculated for a node, <code>null</code> will be returned.
     *
     * @param node           Node whose identifier will be used for the new identifier.
     * @return String Is an identifier for this node or <code>null</code>.
     */
    public String createIdentifier(ElementNode node)
    {
        // The key depends on the ref attribute. A referencing element such as element with ref
        // therefore gets its identifier from the reference handler, not the declaration handler.
        Expression exp = (Expression) _expressions.get(computeQName(node));
        // Delegates only when a handler is registered; what the handler returns, including null,
        // is passed back unchanged.
        if (exp != null)
            return exp.createIdentifier(node);
        // Reached for any element whose computed name has no entry, for example an annotation
        // element in the 2001 namespace.
        return null;
    }

    /**
     * Creates a <b>XSD</b> specific qualified name for the given node.
     *
     * @param node           Node whose <code>QName</code> has to be constructed.
     * @return QName The constructed <code>QName</code>.
     */
    private QName computeQName(ElementNode node)
    {
        // Reads the unqualified "ref" attribute. Only the presence of a value matters here; the
        // value itself is never looked at.
        String refValue = node.getAttributeValue(null, REF);
        // May be null for an element with no namespace. That yields a key no table contains, so
        // such elements fall through to the no-handler paths.
        Name ns = node.getNamespaceUri();
        // Plain declarations use the namespace Name and local name as they stand. For example, an
        // element named complexType in the 2001 namespace gets key (2001 namespace, "complexType")
        // and maps to cr.ComplexTypeExp.
        if (refValue == null)
            return QName.create(ns, node.getLocalName());
        // With ref present, the local name gets the "#ref" suffix. An element named group carrying
        // a ref attribute in the 2001 namespace becomes (2001 namespace, "group#ref") and reaches
        // rec.ModelGroupRefExp. This happens for any element with ref, so a ref on an element such
        // as sequence gives "sequence#ref", which no table contains, and the element is ignored.
        return QName.create(
              (ns != null ? ns.toString() : null)
            , node.getLocalName().toString() + '#' + "ref");
    }

    /**
     * Loads expression handlers from the given mapping structure.
     *
     * @param exps <code>Object</code> array with <code>QName</code> and
     * <code>String</code> pairs.
     */
    private void loadExpressions(Object[][] exps)
    {
        // A null table is ignored, so create() always finishes with whatever tables are present.
        if (exps == null)
            return;
        // Column 0 of each row is the lookup key and column 1 the class name relative to PREFIX.
        Expression exp;
        Class clazz;
        String className;
        // Rows are processed in table order. Within one table each key appears once, so no row
        // replaces another's entry.
        for (int i=0; i < exps.length; i++)
        {
            // For example, "lc.FacetExp" becomes "com.wm.lang.schema.xsd.lc.FacetExp". The full
            // name is both the class to load and the cache key.
            className = PREFIX + exps[i][1];
            // Looking up the cache first means a class such as lc.FacetExp, named by many facet
            // rows in several tables, is loaded and instantiated only once. All those element
            // names then share that single instance.
            exp = (Expression) _handlers.get(className);
            // Only a cache miss triggers reflection; later rows naming a cached class reuse the
            // stored object.
            if (exp == null)
            {
                // Every failure in loading, instantiating or casting is caught here, so one bad
                // row never stops the other rows or the other tables from loading.
                try
                {
                    // Loads the class by its full name; a class that cannot be found ends in the
                    // ClassNotFoundException branch with exp still null.
                    clazz = Class.forName(className);
                    // Needs a public no-argument constructor. A class that is not an Expression
                    // fails the cast with a ClassCastException, which the final catch absorbs.
                    exp = (Expression) clazz.newInstance();
                    // The cache is written only after a successful instantiation. A class that
                    // failed is tried again for each later row that names it.
                    _handlers.put(className, exp);
                }
                catch(ClassNotFoundException ex)
                {
                    // Only a missing class is reported, as a printed stack trace. The other
                    // failure branches leave no trace, and in every case exp stays null for this
                    // row.
                    ex.printStackTrace();
                }
                catch(SecurityException ex)
                {
                }
                catch(IllegalAccessException ex)
                {
                }
                catch(InstantiationException ex)
                {
                }
                catch(Exception ex)
                {
                }
            }
            // A row whose handler could not be created gets no entry, so the dispatch methods
            // later treat that element as unknown instead of failing.
            if (exp != null)
                _expressions.put(exps[i][0], exp);
        }
    }

    /**
     * Create factory method for expression instances.
     *
     * @return Expressions Is a complete collection of <code>Expression</code>
     * instances.
     */
    final static Expressions create()
    {
        // The constructor is private, so this factory is the only way to get an instance with its
        // maps filled.
        Expressions exps = new Expressions();
        // Each table holds a different namespace URI in its keys, so loading one table never
        // replaces entries from another. The order of these calls decides only which table first
        // instantiates a shared handler class.
        exps.loadExpressions(LC_EXPS);
        // Reuses handlers already cached by the previous load. lc.SchemaExp, for example, stays
        // the single instance used for the schema element of both namespaces.
        exps.loadExpressions(CR_LEGACY_EXPS);
        // Adds keys for its own namespace. Most classes it names are already in the cache from the
        // previous table, so little new reflection happens here.
        exps.loadExpressions(CR_EXPS);
        // Loaded last. Classes that only this table names, such as rec.AttributeDeclExp and
        // rec.FacetExp, are instantiated here for the first time.
        exps.loadExpressions(REC_EXPS);
        // The returned object may cover fewer element names than the tables list if some handler
        // classes failed to load.
        return exps;
    }

}
