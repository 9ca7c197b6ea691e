/*
 * Models one schema element declaration and does three jobs with it: it moves its state to and
 * from Values and IData maps, it validates an XML element node against its declared type, and it
 * builds NSField/NSRecord field definitions for it. Validation runs through the public validate:
 * the nil check stores workspace.ignoreNilValue, and a simple type then goes through an xsi:type
 * resolution step before its character content is checked, while a complex type hands the node on.
 * The shared NodeWorkspace carries the collected child names, text chunks, the completed flag and
 * the verbose trace buffer between these steps. Record building recurses through the attributes
 * and the flattened content model of complex types, with a separate path for SOAP encoded arrays.
 * collectRepeatingQNames walks the same element tree to find repeated top level names and
 * recursive complex types.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.FieldBuilder;
import com.wm.lang.schema.conv.ObjectBuilder;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.conv.resources.ConverterMessageBundle;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.TextNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Destroyable;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;

public class WmElement extends WmTag implements ValuesCodable, Destroyable {

    // internal type = WmElementRef / WmElement.
    int _internalType;

    /**
     * Set through setAbstract or the data setters; validate rejects any node matched against an
     * abstract element before it looks at content.
     */
    boolean _isAbstract;

    /**
     * Holds the QNames rebuilt from the "equivClass" entries; null means none were given, and the
     * converters write null back in that case.
     */
    HashSet _substitutableFor;

    /**
     * Drives all xsi:nil handling in validateNillable and the nillable flag on generated fields.
     */
    boolean _nullable;

    // true if nillable value is specified as true.
    boolean _nillable;

    // Debugging..
    static final boolean DEBUG = false;

    /**
     * System property read in collectRepeatingQNames; unset counts as "true", which turns
     * recursion errors on.
     */
    private static final String PROPERTY_ENABLE_RECUR_DECT = "watt.core.schema.detectRecursive";

    /**
     * Cached by setType so validate can pick between the simple and complex path without
     * re-reading the type; it stays false if the type is set by any other route.
     */
    boolean _isSimpleType;

    /**
     * Codes for _internalType; create(Schema, IData) uses them to choose between WmElement and
     * WmElementRef.
     */
    static final int ELEMENT_INSTANCE = 1;
    static final int ELEMENT_REFERENCE = 2;
    static final int ELEMENT_UNKNOWN = 10;

    /**
     * Maps the strings "instance", "reference" and "unknown" to the codes above, for both reading
     * and writing the internalType key.
     */
    static final IntEnum _internalTypeEnum = new IntEnum(0);

    static
    {
        _internalTypeEnum.addInt("instance", ELEMENT_INSTANCE);
        _internalTypeEnum.addInt("reference", ELEMENT_REFERENCE);
        _internalTypeEnum.addInt("unknown", ELEMENT_UNKNOWN);
    }


    /**
     * Key under which getValues, getAsData, setValues, setFromData and create(Schema, IData) store
     * or read the element kind.
     */
    public final static String KEY_ELEMENT_INTERNALTYPE = "internalType";


    // anyType of the 2001 and 2000 schema namespaces, and the SOAP encoding array types.
    final static QName ANYTYPE_2001 = QName.create("http://www.w3.org/2001/XMLSchema", "anyType");
    final static QName ANYTYPE_2000 = QName.create("http://www.w3.org/2000/10/XMLSchema", "anyType");

    /**
     * Names checked by useSoapArray: SOAP_ARRAY against the type hierarchy, SOAP_ARRAY_TYPE as an
     * attribute name when there is no hierarchy.
     */
    final static QName SOAP_ARRAY = QName.create("http://schemas.xmlsoap.org/soap/encoding/", "Array");
    final static QName SOAP_ARRAY_TYPE = QName.create("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");


    /**
     * Builds an element from a data map through the superclass; this constructor does not set
     * _internalType itself.
     */
    public WmElement(Schema os,
                     IData id)
    {

        super(os, id);
    }


    /**
     * A plain instance; an element created this way has no name until one is set.
     */
    public WmElement()
    {

        _internalType = ELEMENT_INSTANCE;
    }


    /**
     * As it is the Element name LITERALLY (only will be used for indexing intenally), the tag should NOT be encoded.
     *
     * @param ncname
     */
    public WmElement(String ncname)
    {

        super(ncname);

        _internalType = ELEMENT_INSTANCE;
    }


    /**
     * For subclasses that need a kind other than ELEMENT_INSTANCE; the one-argument constructor
     * runs first, then iType overwrites its value.
     */
    protected WmElement(String ncname,
                        int iType)
    {

        this(ncname);
        _internalType = iType;
    }


    /* BEGIN: Instance Implementation. */
    public boolean isAbstract()
    {

        return _isAbstract;
    }


    public HashSet getSubstitutableFor()
    {

        return _substitutableFor;
    }


    public boolean isNullable()
    {

        return _nullable;
    }


    public void setAbstract(boolean isAbstract)
    {

        _isAbstract = isAbstract;
    }


    public void setSubstitutableFor(HashSet hs)
    {

        _substitutableFor = hs;
    }


    public void setNullable(boolean nullable)
    {

        _nullable = nullable;
    }


    public void setType(ContentType ct)
    {

        super.setType(ct);
        // The flag follows the type as stored after super.setType, so a null type counts as not
        // simple.
        if ((_type != null) && (_type.getType() == ContentType.SIMPLE_TYPE))
            _isSimpleType = true;
        else
            _isSimpleType = false;
    }


    /* END: Instance Implementation. */

    /* BEGIN: ValuesCodable implementation. */
    public Values getValues()
    {

        // False flags are written as null rather than "false". Note that the "nillable" entry is
        // taken from _nullable here.
        Object[][] o = {{KEY_ELEMENT_INTERNALTYPE, _internalTypeEnum.getString(_internalType, "unknown")},
                        {"abstract", _isAbstract ? "true" : null},
                        {"equivClass", toArray(_substitutableFor)},
                        {"nullable", _nullable ? "true" : null},
                        {"nillable", _nullable ? "true" : null}};

        // The element keys are merged into the superclass values, so one Values object holds both
        // the tag data and the element data.
        return super.getValues().copyFrom(new Values(o));
    }


    public void setValues(Values values)
    {

        super.setValues(values);

        // A missing or unrecognised string gives ELEMENT_UNKNOWN, not an exception.
        _internalType = _internalTypeEnum.getInt(values.getString(KEY_ELEMENT_INTERNALTYPE), ELEMENT_UNKNOWN);

        _isAbstract = values.getBoolean("abstract");
        _nullable = values.getBoolean("nullable");
        _nillable = values.getBoolean("nillable");
        // equivClass may be a single Values or an Object[] of them, matching the one-or-many
        // shapes toArray can produce.
        Object in = values.get("equivClass");
        if (in != null)
        {
            // An existing set is kept and added to rather than replaced; a fresh set is made only
            // when there is none.
            if (_substitutableFor == null)
                _substitutableFor = new HashSet();

            if (in instanceof Object[])
            {
                Object[] inArray = (Object[]) in;
                for (int i = 0; i < inArray.length; i++)
                    _substitutableFor.add(QName.create((Values) inArray[i]));
            }
            else
                _substitutableFor.add(QName.create((Values) in));
        }
        else
            _substitutableFor = null;

    }


    /* END: ValuesCodable implementation. */
    /* BEGIN: IData implementation. */
    /**
     * Retrieve the corresponding IData from this Element's instance.
     * Note that the populated IData might have a substructure inside depending on
     * the detailed type of this Element Instance.
     */
    public IData getAsData()
    {

        // Starts from the superclass map and adds the element keys through a cursor on that same
        // map.
        IData val = super.getAsData();

        IDataCursor ic = val.getCursor();

        // The kind is always written, as "unknown" when the code is not in the enum.
        ic.insertAfter(KEY_ELEMENT_INTERNALTYPE, _internalTypeEnum.getString(_internalType, "unknown"));

        if (_isAbstract)
            ic.insertAfter("abstract", "true");
        // equivClass is inserted even when the set is null, in which case the value is null; the
        // flags are added only when true.
        ic.insertAfter("equivClass", toIDataArray(_substitutableFor));
        if (_nullable)
            ic.insertAfter("nullable", "true");
        if (_nillable)
            ic.insertAfter("nillable", "true");

        ic.destroy();

        return val;
    }


    /**
     * Set the IData to this Element Instance.
     * Note that the given IData should have a structure appropriate
     * for the detailed type of this Element Instance.
     *
     * @param values
     */
    public void setFromData(IData values)
    {

        super.setFromData(values);

        IDataCursor ic = values.getCursor();

        // Unlike setValues, each flag is set to false explicitly when its key is absent.
        _internalType = _internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_ELEMENT_INTERNALTYPE), ELEMENT_UNKNOWN);
        if (ic.first("abstract"))
            _isAbstract = IDataUtil.getBoolean(ic);
        else
            _isAbstract = false;

        if (ic.first("nullable"))
            _nullable = IDataUtil.getBoolean(ic);
        else
            _nullable = false;

        if (ic.first("nillable"))
            _nillable = IDataUtil.getBoolean(ic);
        else
            _nillable = false;

        // Mirrors setValues, but each entry is an IData turned into a QName, either alone or
        // inside an Object[].
        Object in = IDataUtil.get(ic, "equivClass");
        if (in != null)
        {
            if (_substitutableFor == null)
                _substitutableFor = new HashSet();

            if (in instanceof Object[])
            {
                Object[] inArray = (Object[]) in;
                for (int i = 0; i < inArray.length; i++)
                    _substitutableFor.add(QName.create((IData) inArray[i]));
            }
            else
                _substitutableFor.add(QName.create((IData) in));
        }
        else
            _substitutableFor = null;

        ic.destroy();
    }


    /* END: IData implementation. */
    /* BEGIN: XML Handling implementations. */

    public void validate(ElementNode node,
                         NodeWorkspace workspace,
                         String baseLocationPath)
    {

        // If it is already completed due to errors in early stages, skip this process
        if (workspace.completed)
            return;

        // An abstract element fails at once and its content is not examined, so no nil or type
        // errors appear for that node.
        if (isAbstract())
        {

            // If so, just "fail"
            // You shouldn't place Abstract element in Instance anyhow..
            // This is why it's abstract.
            workspace.addError(baseLocationPath, _ncName, "NV-016", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ABSTRACT_ELEMENT, null, getName()));
            return;
        }

        // In verbose mode the trace for this node is opened here and later closed by
        // finishSpittingOut, which lists the errors read from the workspace snapshot.
        if (workspace.verbose)
        {
            workspace.bookmark();
            startSpittingOut(node, workspace);
        }

        // Runs before the content check because it sets workspace.ignoreNilValue, which the simple
        // type path reads to skip empty-content validation on a nil element.
        validateNillable(node, workspace, baseLocationPath);

        // Verbose mode writes a closing block here, after the nil check, and another after the
        // content check below.
        if (workspace.verbose)
            finishSpittingOut(workspace);


        // If it's SimpleType, just validate based on based type..
        if (_isSimpleType)
        {

            validateUsingSimpleType(node, workspace, baseLocationPath);
        }
        // if it's ComplexType, run ComplexType validate on the node.
        else
        {
            // Complex content is checked by the type itself with this element's name added to the
            // path; a null type skips content validation.
            if (_type != null)
                ((ComplexType) _type).validate(node, workspace, baseLocationPath + "/" + _ncName);
        }

        if (workspace.verbose)
            finishSpittingOut(workspace);
    }


    // Validates an element of simple type, honouring an xsi:type override if present.
    private void validateUsingSimpleType(ElementNode node,
                                         NodeWorkspace workspace,
                                         String baseLocationPath)
    {

        // Retrieve xsi:type if exists.
        String typeRef = Util.retrieveXSIType(node);

        // Stays null unless the node names a type through xsi:type that differs from the declared
        // type.
        TypeDef nominatedType = null;
        SimpleType declaredType = (SimpleType) getType();
        // With no xsi:type attribute the declared type is used directly in the final else.
        if (typeRef != null)
        {

            // if declared type isn't a proxy and the node has valid xsi:type,
            // then error! The declared type MUST be a proxy.
            if (!declaredType.isProxy())
            {
                workspace.addError(baseLocationPath, getName(), "NV-017", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INCORRECT_XSITYPE, null, typeRef));
                return;
            }

            QName typeName = null;
            try
            {
                // The xsi:type value is resolved against the node, so a prefixed name takes its
                // namespace from the node's context; if resolution fails, one error is recorded
                // and nothing else is checked.
                typeName = QName.computeQName(typeRef, node);
            }
            catch (Exception ex)
            {
                workspace.addError(baseLocationPath, getName(), "NV-013", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_UNABLE_TO_RESOLVE, null, typeRef));
                return;

            }

            // Compared by QName equality: if xsi:type names the declared type itself, there is no
            // override to check.
            QName declaredTypeName = declaredType.getQName();

            // 1. if the two are same, then we can just run on simpletype.
            if (declaredTypeName.equals(typeName))
            {

                validateUsingSimpleType(node, workspace, baseLocationPath, declaredType);
                return;
            }
            // 2. if not, validate based on the branch.
            // the branch is the valid xsi:type overriding stated type
            else
            {

                // create the nominated type
                Name nsuri = node.getNamespaceUri();
                // The lookup namespace is the node's own namespace URI, or the namespace of the
                // xsi:type name when the node has none.
                if (nsuri == null)
                    nsuri = typeName.getNamespaceName();

                // Create a reference and try it first as a simple type, then as a complex type.
                nominatedType = DatatypeFactory.createReference(nsuri, typeName);
                // The reference needs an owner before targetExists can look it up.
                nominatedType.setOwner(_owner);
                // A simple type reference is tried first; if it resolves to nothing, a complex
                // type reference with the same name is tried, and only when both fail is the type
                // reported as lost.
                if (!nominatedType.targetExists())
                {
                    // The result is used as a WmComplexTypeRef in the next check.
                    nominatedType = WmComplexType.create(typeName);
                    nominatedType.setOwner(getOwner());

                    if (!((WmComplexTypeRef) nominatedType).targetExists())
                    {
                        workspace.addError(baseLocationPath, getName(), "NV-011", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_LOST_TYPE_DEF, null));
                        return;
                    }
                }

                // if the two are not same but they are validly subderived from,
                // we can continue.
                if (nominatedType.isValidlyDerivedFrom(declaredTypeName))
                {

                    // call self.
                    if (nominatedType.getType() == ContentType.SIMPLE_TYPE)
                        validateUsingSimpleType(node, workspace, baseLocationPath, (SimpleType) nominatedType);
                    else
                        ((ComplexType) nominatedType).validate(node, workspace, baseLocationPath + "/" + _ncName);

                    return;
                }
                // if not, report error..
                else
                {
                    // The message shows each type as "localName {namespace}", with the xsi:type
                    // first and the declared type second.
                    String sub1 = typeName.getNCName() + " {" + typeName.getNamespace() + "}";
                    String sub2 = declaredTypeName.getNCName() + " {" + declaredTypeName.getNamespace() + "}";
                    Object[] subs = {sub1, sub2};

                    workspace.addError(baseLocationPath, getName(), "NV-014", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_TYPE_DERIVATION_NOK, null, subs));
                    return;
                }
            }
        }
        else
            validateUsingSimpleType(node, workspace, baseLocationPath, declaredType);
    }


    // Validates the character content of the element against the given simple type,
    // and reports child elements and unexpected attributes.
    private void validateUsingSimpleType(ElementNode node,
                                         NodeWorkspace workspace,
                                         String baseLocationPath,
                                         SimpleType type)
    {

        // FIRST, we need to check EII's count. childNames != null, it exists.
        if ((workspace.childNames != null) && (workspace.childNames.length > 1))
        {
            // Reported when childNames holds more than one entry; validation goes on so that the
            // content is checked as well.
            workspace.addError(baseLocationPath, getName(), "NV-005", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EIIS_FOUND, null));

        }

        // SECOND, we retrieve data which corres. to this CII
        TextNode[] tNodes = workspace.tNodes;
        // If no tNodes are collected, validate empty content unless nil or content are ignored.
        if (tNodes == null)
        {

            // A missing text list means empty content, which is validated as "" unless the element
            // was nil or content checks are off.
            if (!workspace.ignoreNilValue && !workspace.ignoreContent)
            {
                // type.validate gets no path argument, so the location used in its error reports
                // must be put on the workspace first.
                workspace.baseLocationPath = baseLocationPath;
                workspace.relativeLocationPath = getName();
                type.validate("", workspace);
            }
        }
        else
        {
            // then, invoke the validation!
            String data = Util.compose(tNodes);
            // but possibly, data is "" if there are no CIIs at all..
            if (data.length() > 0)
            {

                // in this context, data's leading and trailing spaces are also validated.

                if ((_fixed != null)
                    && !data.equals(_fixed))
                {

                    // A fixed value must match exactly, whitespace included: fixed "5" and content
                    // " 5" is an error, and the type check is then skipped.
                    workspace.addError(baseLocationPath, getName(), "NV-008", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_CII, null));
                }
                else
                {

                    // ignoreContent suppresses the type check but not the fixed-value check above.
                    if (!workspace.ignoreContent)
                    {
                        workspace.baseLocationPath = baseLocationPath;
                        workspace.relativeLocationPath = getName();
                        type.validate(data, workspace);
                    }
                }

            }
            // if data.length() == 0, this element is augmentable
            else
            {
                // Text nodes exist but join to "", so a default value can be written in through
                // augment when the element allows it.
                if (isAugmentable())
                    augment(node, workspace);
            }
        }

        // A completed workspace stops all later checks, including the child and attribute checks
        // below.
        if (workspace.completed)
            return;

        // Check EII's count again; this also applies to simple types with list.
        if ((workspace.childNames != null) && (workspace.childNames.length > 1))
        {
            workspace.addError(baseLocationPath, _ncName, "NV-005", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EIIS_FOUND, null));

        }

        if (workspace.completed)
            return;

        // Walks all attributes of the node, not only those collected in workspace.attrNames.
        Attribute attribute = node.getFirstAttribute();

        // Only reserved attributes are allowed on an element of simple type.
        while ((attribute != null) && !workspace.completed)
        {
            // Names are compared as namespace URI plus local name, so the prefix an attribute uses
            // does not matter.
            QName name = QName.create(attribute.getNamespaceUri(), attribute.getLocalName());

            // Any attribute outside the current reserved set is an error; only the first one is
            // reported and the loop ends.
            if (!Reserve.current().contains(name))
            {

                workspace.addError(baseLocationPath, _ncName, "NV-004", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_AIIS_FOUND, null));

                break;
            }

            attribute = attribute.getNext();
        }
    }


    // Writes the visited element, its children and its text chunks to the workspace's trace buffer.
    private static final void startSpittingOut(ElementNode node,
                                               NodeWorkspace workspace)
    {

        // Appends to the workspace buffer, so traces of nested elements come out one after another
        // in visiting order.
        StringBuffer sb = workspace.sb;
        sb.append("### -- EII Visit -- \n");
        sb.append("{" + node.getNamespaceUri() + "} " + node.getLocalName() + '\n');
        sb.append('\n');

        // Child names are listed only when there are at least two of them, the same threshold the
        // validation checks use.
        if ((workspace.childNames != null) && (workspace.childNames.length > 1))
        {
            sb.append("QNames of EIIs in [children]: ");
            for (int i = 0; i < workspace.childNames.length; i++)
                sb.append("[" + i + "] {" + workspace.childNames[i].getNamespace() + "} " + workspace.childNames[i].getNCName() + ' ');
            sb.append('\n');
            sb.append('\n');
        }

        // Each text chunk is printed as "[index]text" with no escaping.
        if (workspace.tNodes != null)
        {
            sb.append("Chunks of CII: ");
            for (int i = 0; i < workspace.tNodes.length; i++)
                sb.append("[" + i + "]" + workspace.tNodes[i].getText() + ' ');
            sb.append('\n');
            sb.append('\n');
        }
    }


    /**
     * Closes the trace block that startSpittingOut opened.
     */
    private static final void finishSpittingOut(NodeWorkspace workspace)
    {

        StringBuffer sb = workspace.sb;

        // Attribute names come from workspace.attrNames, which is filled outside this class.
        if (workspace.attrNames != null)
        {
            sb.append("QNames of AIIs in [attributes]: ");
            for (int i = 0; i < workspace.attrNames.length; i++)
                sb.append("[" + i + "] {" + workspace.attrNames[i].getNamespace() + "} " + workspace.attrNames[i].getNCName() + ' ');
            sb.append('\n');
            sb.append('\n');
        }

        // The node is marked INVALID when the error snapshot is non-null, even if the array is
        // empty.
        boolean valid = true;
        IData[] errors = workspace.retrieveErrorSnapshot();
        if (errors != null)
        {
            valid = false;
            sb.append("x-x-x-x-x-x-errors\n");
            for (int i = 0; i < errors.length; i++)
                sb.append(errors[i].toString() + '\n');
            sb.append('\n');
            sb.append('\n');
        }

        sb.append("=== " + (valid ? "VALID" : "INVALID") + '\n');
        sb.append("### -- END EII Visit -- \n\n\n");
    }



    // handle xsi:nil
    // 1. Its value is true -> should not have any children eiis && ciis
    // 2. Validate for "true", "1", "false", "0"
    // 3. Report xsi:nil on an element that isn't nillable.
    private void validateNillable(ElementNode node,
                                  NodeWorkspace workspace,
                                  String baseLocationPath)
    {

        // xsi:nil is looked up by the XML Schema instance namespace and the local name "nil", so
        // any prefix bound to that namespace works.
        String nil = node.getAttributeValue(Name.create("http://www.w3.org/2001/XMLSchema-instance"), Name.create("nil"));
        // Starts false so that a workspace value left by an earlier element is always overwritten
        // below.
        boolean ignoreNilValue = false;
        // Only a nullable element may carry xsi:nil; on any other element its presence is an error
        // whatever the value, "false" included.
        if (isNullable())
        {

            if (nil != null)
            {

                // "true" and "1" both mean nil; a nil element must have no text and no more than
                // one child name.
                if (nil.equals("true") || nil.equals("1"))
                {
                    String text = null;
                    // If the text cannot be read, text stays null and the element counts as having
                    // no text.
                    try
                    {
                        text = node.getText();
                    }
                    catch (WMDocumentException ignored)
                    {

                    }
                    if ((text != null) && !text.equals(""))
                    {
                        workspace.addError(baseLocationPath, _ncName, "NV-021", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NO_CHAR_OR_CHILD, null, getName()));
                    }
                    else if ((workspace.childNames != null) && (workspace.childNames.length > 1))
                    {
                        workspace.addError(baseLocationPath, _ncName, "NV-021", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NO_CHAR_OR_CHILD, null, getName()));
                    }
                    // Set even when an error was just reported, so the empty-content check is
                    // still skipped for a nil element.
                    ignoreNilValue = true;
                }
                else if (!nil.equals("false") && !nil.equals("0"))
                {
                    workspace.addError(baseLocationPath, _ncName, "NV-020", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INVALID_NIL_VALUE, null, getName()));
                }
            }
        }
        else if (nil != null)
        {
            // Reaches here only when the element is not nullable, so any xsi:nil value is
            // rejected.
            workspace.addError(baseLocationPath, _ncName, "NV-019", new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NIL_SHOULD_NOT_EXIST, null, getName()));
        }
        // Always written, so this flag reflects only the element being validated now.
        workspace.ignoreNilValue = ignoreNilValue;
    }


    // Attributes are not validated by an element.
    public void validate(Attribute attr,
                         NodeWorkspace workspace,
                         String baseLocationPath)
    {

    }


    // Replaces the first text chunk of the element with this element's content value.
    public void augment(ElementNode node,
                        NodeWorkspace workspace)
    {

        // Only the first collected text node is replaced; with no text nodes the node is left
        // unchanged.
        TextNode[] tNodes = workspace.tNodes;

        if ((tNodes != null) && (tNodes.length > 0))
        {
            TextNode tNode = tNodes[0];

            // The old chunk is removed and a new text node carrying _CII is added, so the
            // element's content becomes that value.
            node.removeChild(tNode);
            tNode = TextNode.create(node.getDocument(), _CII);

            node.addChild(tNode);
        }
    }


    /* END: XML Handling implementations. */

    /* BEGIN: Static Constructors. */
    public static final WmElement create(Schema os,
                                         IData id)
    {

        // The internalType key is read up front because it decides which class to construct.
        IDataCursor ic = id.getCursor();
        int iType = _internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_ELEMENT_INTERNALTYPE), ELEMENT_UNKNOWN);
        ic.destroy();

        // Returns null for "unknown", for a missing key and for any unrecognised string, so
        // callers must check the result.
        switch (iType)
        {
            case ELEMENT_INSTANCE:
                return new WmElement(os, id);
            case ELEMENT_REFERENCE:
                return new WmElementRef(os, id);
        }
        return null;
    }


    /**
     * Makes a plain element instance whose name is used as given.
     */
    public static final WmElement create(String ncname)
    {

        return new WmElement(ncname);
    }


    /**
     * Unlike the one-string form, this returns a reference to the element named by the namespace
     * and local name.
     */
    public static final WmElement create(String tns,
                                         String ncname)
    {

        return new WmElementRef(QName.create(tns, ncname));
    }


    /* END: Static Constructors. */

    /* BEGIN: Overriden java.lang.Object ->> java.lang.String. */
    public String toString()
    {

        // Appends the element kind to the superclass text, as "unknown" when the code is not in
        // the enum.
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" internalType = " + _internalTypeEnum.getString(_internalType, "unknown") + ';');
        return sb.toString();
    }


    /* END: Overriden java.lang.Object ->> java.lang.String. */

    // Builds the field for this element, including the attributes and child elements of a complex type.
    public NSField createRecord(Builder builder,
                                Context context)
    {

        // The context's schemas are attached first so that type lookups made while building see
        // them.
        setSchemas(context.getSchemas());

        // Elements whose type derives from the SOAP Array take the separate array path and skip
        // everything below.
        if (useSoapArray())
            return createSoapArrayRecord(builder, context);

        // The builder decides the kind of field; children are filled in only when it returns a
        // record.
        NSField nsf = builder.build(this, context);
        if ((nsf != null) && (nsf.getType() == NSField.FIELD_RECORD))
        {
            NSRecord nsr = (NSRecord) nsf;
            //Enumerate attributes if this is a complex type.
            ContentType type = getType();
            // Attribute fields come before element fields, so records always list attributes
            // first.
            if ((type != null) && (type.getType() == ContentType.COMPLEX_TYPE))
            {
                ComplexType complexType = (ComplexType) type;
                Enumeration attributes = complexType.attributes();
                while (attributes.hasMoreElements())
                {
                    WmAttribute oneAttr = (WmAttribute) attributes.nextElement();
                    nsr.addField(oneAttr.createRecord(builder, context));
                }

                //Enumerate all the elements if this is a complex type.
                Model model = complexType.getContentModel();
                // The flattened model gives one entry per element particle in order, with
                // occurrence data already worked out.
                if (model != null)
                {
                    Flat[] flatModel = model.getFlattenedModel();
                    if (flatModel != null)
                    {
                        for (int i = 0; i < flatModel.length; i++)
                        {
                            // Wildcard particles have no declared element, so they add no field.
                            if (flatModel[i].isAny())
                                continue;
                            // A symbol with no matching local element is skipped with no field and
                            // no error.
                            WmElement element = complexType.getElement(flatModel[i].getSymbol());

                            if (element != null)
                            {
                                // Set before each child so that the builder and nested calls see
                                // that particle's occurrence data.
                                context.setCurrentFlatModel(flatModel[i]);
                                ContentType ct = element.getType();
                                // With no type the child becomes a string field, one-dimensional
                                // when repeatable and optional when not required.
                                if (ct == null)
                                {
                                    // Element of unknown type ...  very strange indeed
                                    NSField fld = new NSField(nsr.getNamespace(), NSRecord.TYPE, element.getName(), NSField.FIELD_STRING, 0);
                                    if (flatModel[i].isRepeatable())//repeatable
                                        fld.setDimensions(1);
                                    if (!flatModel[i].isRequired()) //optional
                                        fld.setOptional(true);
                                    nsr.addField(fld);
                                }
                                else if (ct.getType() == ContentType.SIMPLE_TYPE)
                                {
                                    // Simple children are built inline instead of through the
                                    // builder, so the context's name decoding and prefixing are
                                    // applied here.
                                    String fn = element.getName();
                                    if (context.useNCNameDecoder())
                                        fn = NCName.decode(fn);

                                    // Prefix the field name when the element's namespace has a known prefix.
                                    Name tns_ = element.getQName().getNamespaceName();
                                    // If the context maps the element's namespace to a prefix, the
                                    // field is named "prefix:name": prefix "ns1" and name "id"
                                    // give "ns1:id", and the pair is recorded as used.
                                    if (tns_ != null)
                                    {
                                        String prefix = context.resolveURIReferenceToPrefix(tns_.toString());
                                        if (prefix != null)
                                        {
                                            fn = prefix + ":" + fn;
                                            context.addUsedPrefixURIPair(prefix, tns_.toString());
                                        }
                                    }

                                    // The numeric arguments of this constructor are passed as
                                    // literals; the field name is the decoded and prefixed one.
                                    NSField fld = new NSField(nsr.getNamespace(), NSRecord.TYPE, fn, 1, 0);
                                    SimpleType st = null;
                                    // A failed clone leaves st null, so the field is still added
                                    // but with no content type.
                                    try
                                    {
                                        st = SimpleTypeUtil.cloneSmartly(context.getNamespace(), (SimpleType) ct);
                                    }
                                    catch (Exception ex)
                                    {
                                        // never mind.
                                    }

                                    // Repeatable particles become one-dimensional fields; optional
                                    // and required are both set explicitly here.
                                    if (flatModel[i].isRepeatable())
                                        fld.setDimensions(1);
                                    if (!flatModel[i].isRequired()) // optional
                                        fld.setOptional(true);
                                    else
                                        fld.setOptional(false); // required
                                    // Nillable on the field mirrors _nullable of the child
                                    // element.
                                    fld.setNillable(element.isNullable());
                                    fld.setContentType(st);
                                    Util.setXmlNamespace(fld, tns_);
                                    nsr.addField(fld);
                                }
                                else
                                {
                                    // Complex children recurse, so nested complex types turn into
                                    // nested records.
                                    nsr.addField(element.createRecord(builder, context));
                                }
                            }
                        } // for i = 0 to flatModel.length-1
                    }
                } // model != null
            } // Complex Type
        }
        return nsf;
    }


    // Builds the field for an element whose type is a SOAP encoded array.
    public NSField createSoapArrayRecord(Builder builder,
                                         Context context)
    {

        // nsf is set only inside the branches below; if none applies, null is returned.
        NSField nsf = null;
        NSRecord nsr = null;
        ContentType type = null;
        ComplexType complexType = (ComplexType) getType();
        WmAttribute attr = null;
        // dim is the field dimension; count starts at 1 and grows with each comma, bracketCount
        // counts closing brackets.
        int dim = 1;
        int count = 1;
        int bracketCount = 0;
        Enumeration attributes = complexType.attributes();
        String defaultValue = null;

        // Count the dimensions given by the default value of the first proxy attribute that has one.
        while (attributes.hasMoreElements())
        {
            // Only the first proxy attribute with a default value is read, and the loop stops
            // there.
            attr = (WmAttribute) attributes.nextElement();
            if ((attr != null) && attr.isProxy())
            {
                defaultValue = attr.getDefaultValue();
                if (defaultValue != null)
                {
                    // Counts commas and closing brackets in the default: "x[]" gives count 1 and
                    // bracketCount 1, "x[,]" gives count 2, "x[][]" gives bracketCount 2.
                    char[] ca = defaultValue.toCharArray();
                    for (int i = 0; i < ca.length; i++)
                    {
                        if (ca[i] == ',')
                            count++;
                        else if (ca[i] == ']')
                            bracketCount++;
                    }
                    break;
                }
            }
        }

        // At most two dimensions are supported; "x[,]" or "x[][]" gives dim 2, "x[,,]" gives count
        // 3 and an overflow error, with dim left at 1.
        if ((count <= 2) && (bracketCount <= 2))
        {
            if ((count == 2) || (bracketCount == 2))
                dim = 2;
        }
        else
        {
            // The error is recorded on the context and building goes on with dim 1.
            context.addError(ConverterMessageBundle.DIMENSION_OVER_FLOW, new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.DIMENSION_OVER_FLOW, "", defaultValue));
        }

        WmElement element = null;
        Enumeration elements = complexType.elements();
        // With no default value and no element declarations the array becomes an object field with
        // the computed dimensions.
        if ((defaultValue == null) && !elements.hasMoreElements())
        {
            ObjectBuilder obuilder = new ObjectBuilder();
            nsf = obuilder.build(this, context);
            nsf.setDimensions(dim);
        }

        // Each element handled rebuilds nsf, so the returned field comes from the last element
        // processed, unless an anyType complex type stops the loop.
        while (elements.hasMoreElements())
        {
            element = (WmElement) elements.nextElement();
            type = element.getType();
            // Non-complex items produce a field only when their type is simple; any other kind is
            // passed over.
            if (type.getType() != ContentType.COMPLEX_TYPE)
            {
                if (type.getType() == ContentType.SIMPLE_TYPE)
                {
                    builder = new FieldBuilder();
                    nsf = builder.build(this, context);
                    QName qName = ((SimpleType) type).getQName();
                    // Compared by reference against the anyType constants of both schema
                    // namespaces.
                    if ((qName != ANYTYPE_2001) && (qName != ANYTYPE_2000))
                    {
                        nsf.setContentType(type);
                        nsf.setDimensions(dim);
                    }
                    else
                    {
                        // An array of anyType becomes an object field.
                        nsf.setType(NSField.FIELD_OBJECT);
                        // An array of anyType becomes an object field and is capped at one
                        // dimension: "x[,]" gives dim 2, which drops to 1 here.
                        if (dim == 2)
                            dim = 1;
                        nsf.setDimensions(dim);
                    }
                }
                // Simple items never reach the record-building code below.
                continue;
            }

            ComplexType cType = (ComplexType) type;
            String tagTypeName = null;
            if (cType.getQName() != null)
                tagTypeName = cType.getQName().getNCName();
            // A complex anyType item makes the whole array an object field and ends the loop.
            if ((tagTypeName != null) && tagTypeName.equals("anyType"))
            {
                ObjectBuilder obuilder = new ObjectBuilder();
                nsf = obuilder.build(this, context);
                nsf.setDimensions(dim);
                break;
            }

            // The record for the item type is built from this element, then filled with the item
            // type's attributes and child elements.
            nsf = builder.build(this, context);
            nsf.setDimensions(dim);
            nsr = (NSRecord) nsf;
            attributes = cType.attributes();
            while (attributes.hasMoreElements())
            {
                WmAttribute oneAttr = (WmAttribute) attributes.nextElement();
                nsr.addField(oneAttr.createRecord(builder, context));
            }

            // Unlike createRecord, children here are not name-prefixed and have no repeatable
            // handling; only optional and nillable are set.
            Model model = cType.getContentModel();
            if (model != null)
            {
                Flat[] flatModel = model.getFlattenedModel();
                if (flatModel != null)
                {
                    for (int i = 0; i < flatModel.length; i++)
                    {
                        if (flatModel[i].isAny())
                            continue;
                        // Symbols with no matching local element are skipped, as are wildcard
                        // particles above.
                        WmElement we = cType.getElement(flatModel[i].getSymbol());
                        if (we != null)
                        {
                            context.setCurrentFlatModel(flatModel[i]);
                            ContentType ct = we.getType();
                            if (ct.getType() == ContentType.SIMPLE_TYPE)
                            {
                                String fieldName = we.getName();
                                if (context.useNCNameDecoder())
                                    fieldName = NCName.decode(fieldName);
                                // The child name is decoded when the context asks for it, but
                                // never prefixed.
                                NSField fld = new NSField(nsr.getNamespace(), NSRecord.TYPE, fieldName, 1, 0);
                                SimpleType st = null;
                                try
                                {
                                    // A failed clone leaves the content type null while the field
                                    // is still added.
                                    st = SimpleTypeUtil.cloneSmartly(context.getNamespace(), (SimpleType) ct);
                                }
                                catch (Exception ex)
                                {
                                    // never mind.
                                }
                                Util.setXmlNamespace(fld, we.getQName().getNamespaceName());
                                fld.setContentType(st);
                                if (!flatModel[i].isRequired()) // optional
                                    fld.setOptional(true);
                                else
                                    fld.setOptional(false); // required
                                fld.setNillable(we.isNullable());
                                nsr.addField(fld);
                            }
                            else
                            {
                                nsr.addField(we.createRecord(builder, context));
                            }
                        }
                    }
                }
            }
        }
        return nsf;
    }


    /**
     * The id combines a simple type marker with the profile of a complex type; other types add
     * nothing.
     */
    public Integer createID()
    {

        Profiler profiler = Profiler.create();
        if (_isSimpleType)
            profiler.setHasSimpleType();

        ContentType type = getType();
        if ((type != null) && (type.getType() == ContentType.COMPLEX_TYPE))
        {
            WmComplexType complexType = (WmComplexType) type;
            // A null profile from the complex type leaves the id based on the simple type marker
            // alone.
            Profiler p = complexType.createProfile();
            if (p != null)
                profiler.combine(p);
        }
        return profiler.createID();
    }


    // Adds the fields for the attributes and child elements of a complex type to the record.
    protected void populate(NSRecord nsr,
                            Builder builder,
                            Context context)
    {

        // Only complex types contribute fields; for any other type the record is left as it is.
        ContentType type = getType();
        if ((type != null) && (type.getType() == ContentType.COMPLEX_TYPE))
        {
            ComplexType complexType = (ComplexType) type;
            Enumeration attributes = complexType.attributes();
            while (attributes.hasMoreElements())
            {
                WmAttribute oneAttr = (WmAttribute) attributes.nextElement();
                nsr.addField(oneAttr.createRecord(builder, context));
            }

            Model model = complexType.getContentModel();
            if (model != null)
            {
                Flat[] flatModel = model.getFlattenedModel();
                if (flatModel != null)
                {
                    for (int i = 0; i < flatModel.length; i++)
                    {
                        // Wildcards and symbols with no local element are skipped, as in
                        // createRecord.
                        if (flatModel[i].isAny())
                            continue;
                        WmElement element = complexType.getElement(flatModel[i].getSymbol());
                        if (element != null)
                        {
                            // Every child goes through createRecord, including simple ones, so the
                            // builder formats each child field.
                            context.setCurrentFlatModel(flatModel[i]);
                            nsr.addField(element.createRecord(builder, context));
                        }
                    }
                }
            }
        }
    }


    // Collects top level element names met more than once, and reports recursive complex types.
    public void collectRepeatingQNames(HashSet repeatableQNames,
                                       HashSet repeatingQNames,
                                       Schema[] schemas,
                                       HashSet repeatableCTypes) throws LocalizedException
    {

        // Only top level elements are tracked by name; local elements are always descended into.
        if (isInTopSymbolSpace())
        {
            QName name = getQName();
            // The first visit records the name; a second visit marks it as repeating and returns
            // without walking its type again, which also stops endless descent through element
            // references.
            if (repeatableQNames.contains(name))
            {
                repeatingQNames.add(name);
                return;
            }
            repeatableQNames.add(getQName());
        }

        ContentType type = getType();
        ComplexType complexType = null;
        if ((type != null) && (type.getType() == ContentType.COMPLEX_TYPE))
        {
            complexType = (ComplexType) type;
            // References are resolved through the given schemas so that the real type's name and
            // elements are seen.
            if (complexType instanceof WmComplexTypeRef)
                complexType = ((WmComplexTypeRef) complexType).getComplexType(schemas);

            QName name = complexType.getQName();
            // repeatableCTypes holds the complex types on the current descent path: type A
            // containing an element of type A finds A here on the inner visit.
            if ((name != null) && repeatableCTypes.contains(name))
            {
                // Boolean.valueOf gives true only for "true" in any case, so any other value
                // switches the exception off.
                boolean enable = Boolean.valueOf(System.getProperty(PROPERTY_ENABLE_RECUR_DECT, "true")).booleanValue();
                if (enable)
                    throw new LocalizedException(ConverterMessageBundle.class, ConverterMessageBundle.CONTENT_TYPE_RECURSION, "", name.toDisplayString());
            }
            else if (name != null)
            {
                repeatableCTypes.add(name);
            }

            // Every child element is visited depth first with the same sets.
            Enumeration elements = complexType.elements();
            if (elements != null)
            {
                while (elements.hasMoreElements())
                {
                    WmElement el = (WmElement) elements.nextElement();
                    el.collectRepeatingQNames(repeatableQNames, repeatingQNames, schemas, repeatableCTypes);
                }
            }
            // The type is removed on the way back up, so sibling elements sharing a type are not
            // taken for recursion.
            repeatableCTypes.remove(name);
        }
    }


    /**
     * Turns each set member into Values; every member must implement ValuesCodable, and the order
     * follows the set's iterator.
     */
    private static final Values[] toArray(HashSet set)
    {

        if (set == null)
            return null;

        // The array is sized from the set, so a set with no members gives an empty array rather
        // than null.
        Values[] valArray = new Values[set.size()];
        Iterator it = set.iterator();
        int i = 0;
        while (it.hasNext())
        {
            valArray[i] = ((ValuesCodable) it.next()).getValues();
            i++;
        }
        return valArray;
    }


    /**
     * Same as toArray but through getAsData, so every member must implement IDataPortable.
     */
    private static final IData[] toIDataArray(HashSet set)
    {

        if (set == null)
            return null;

        IData[] valArray = new IData[set.size()];
        Iterator it = set.iterator();
        int i = 0;
        while (it.hasNext())
        {
            valArray[i] = ((IDataPortable) it.next()).getAsData();
            i++;
        }
        return valArray;
    }


    // True if the element's complex type derives from the SOAP encoding Array,
    // or, without a type hierarchy, declares the SOAP arrayType attribute.
    public final boolean useSoapArray()
    {

        // Only complex types can be SOAP arrays; a simple or missing type returns false.
        ContentType type = getType();
        if ((type != null) && (type.getType() == ContentType.COMPLEX_TYPE))
        {
            ComplexType ct = (ComplexType) type;
            HashSet typeHeirarchy = ct.getTypeHeirarchy();
            // Without a type hierarchy the attribute declarations decide: a declared SOAP
            // arrayType attribute counts as an array.
            if (typeHeirarchy == null)
                return ct.getAttribute(SOAP_ARRAY_TYPE) != null;

            // The hierarchy is scanned from the last entry to the first, and the first match
            // returns true.
            Object[] heirarchy = typeHeirarchy.toArray();
            for (int i = heirarchy.length - 1; i > -1; i--)
            {
                QName baseType = (QName) heirarchy[i];
                // Compared by reference against the SOAP_ARRAY constant.
                if (baseType == SOAP_ARRAY)
                    return true;
            }
            return false;
        }
        return false;
    }

}
