/*
 * Turns one datatypev2 Constraint into self-closing XSD facet tags; the previous component in the
 * context must be the owning v2 Datatype, whose base type decides how enumeration values are
 * written. Enumeration and pattern facets give one tag per value, whiteSpace turns its numeric
 * code into a keyword, and any other facet writes its first value. The tags are always flagged as
 * empty, and createEndTags adds nothing.
 */
package com.wm.xsd.encoding;

import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.coder.XSDKeys;
import com.wm.xsd.util.SimpleTypeHelper;

public class ConstraintCoder extends BaseComponentCoder implements IComponentCoder
{
    public ConstraintCoder()
    {

    }

    public ITags createStartTags(Object component, IContext encodingContext)
    {
        ITags acc = this.getTags(encodingContext);
        Constraint cont = (Constraint)component;
        String facetName = cont.getName();
        String[] value = cont.getValue();
        boolean isFixed = cont.getFixed();
        Object preComp = encodingContext.previousComponent();
        // The cast requires the previous component to be a datatypev2 Datatype; any other type
        // throws ClassCastException.
        QName baseQName = SimpleTypeHelper.getBaseTypeQName((Datatype)preComp);
        String enumString = null;
        String xmlns =  null;
        String localName = null;
        String tempString = null;
        String whiteSpace = "collapse";
        Name namespace = null;
        // An empty string means no namespace declaration is pending for the current tag; it is
        // reset after each value.
        String nsDeclaration = "";

        if(value != null)
        {
            if(facetName.equals("enumeration") || facetName.equals("pattern"))
            {
                for(int j = 0; j < value.length; j++)
                {
                    enumString = value[j];
                    //for QName type and Notation type we write namespace declaration
                    //on every facet and its value.
                    if(facetName.equals("enumeration") && ((baseQName == XSDKeys.TYPE_QNAME) || (baseQName == XSDKeys.TYPE_NOTATION)))
                    {
                        // Drops the character just before '{' along with everything after it. For
                        // example, "foo {urn:x}" gives localName "foo" and xmlns "urn:x".
                        localName = enumString.substring(0, enumString.indexOf('{') - 1);
                        xmlns = enumString.substring(enumString.indexOf('{') + 1, enumString.indexOf('}'));
                        QName qName = QName.create(xmlns, localName);
                        namespace = qName.getNamespaceName();
                        // A namespace declaration is added to the tag only when the namespace has
                        // no prefix in scope yet.
                        if(encodingContext.getXMLPrefixFromInScope(namespace) == null){
                            nsDeclaration = composeNSDeclaration(namespace, encodingContext);
                        }
                        enumString = composeQName(qName, encodingContext);

                    }
                    // Only enumeration and pattern tags can carry fixed="true"; the whiteSpace and
                    // other facet tags written below never do.
                    tempString = Strings.cat("<xsd:", facetName,
                                             composeAttribute("value", enumString),
                                             (isFixed) ? composeAttribute("fixed", "true") : "",
                                             nsDeclaration,
                                             "/>");
                    acc.add(tempString);
                    // Takes the declaration back out of scope, because it lives only on this one
                    // facet tag; the next value that needs it declares it again.
                    if(nsDeclaration != ""){
                        encodingContext.removeNamespaceDeclFromInScope(namespace);
                    }
                    nsDeclaration = "";

                }
            } else
            {
                if(facetName.equals("whiteSpace"))
                {
                    // Only the first value is read, and Integer.parseInt throws
                    // NumberFormatException if it is not numeric.
                    int val = Integer.parseInt(value[0]);
                    // Code 1 gives collapse, 3 gives preserve and 2 gives replace; any other
                    // number keeps the default "collapse".
                    if(val == 1)
                    {
                        whiteSpace = "collapse";
                    } else
                    {
                        if(val == 3)
                        {
                            whiteSpace = "preserve";
                        } else
                        {
                            if(val == 2)
                            {
                                whiteSpace = "replace";
                            }
                        }
                    }
                    tempString = Strings.cat("<xsd:", facetName, composeAttribute("value", whiteSpace), "/>");
                    acc.add(tempString);
                } else
                {
                    // Facets other than enumeration, pattern and whiteSpace use value[0] only; any
                    // further values are ignored.
                    tempString = Strings.cat("<xsd:", facetName, composeAttribute("value", value[0]), "/>");
                    acc.add(tempString);
                }
            }
        }
        // Set even when value is null and no tag was added.
        acc.setEmptyTag(true);
        return acc;
    }

    public ITags createEndTags(Object component, IContext encodingContext)
    {
        return this.getTags(encodingContext);
    }
}
