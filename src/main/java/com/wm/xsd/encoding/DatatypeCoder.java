/*
 * Writes a legacy datatype as an opening xsd:simpleType and xsd:restriction pair, and
 * createEndTags closes both. When the previous component is an XSSimpleType flagged as coming from
 * simple content, neither method writes anything, so only nested facet tags appear. The type name
 * comes from that XSSimpleType wrapper when there is one, otherwise from the datatype itself. A
 * base attribute is written only for an anonymous type whose previous component is a legacy
 * Datatype. Both methods test the same flag, so opening and closing tags stay balanced.
 */
package com.wm.xsd.encoding;

import com.wm.lang.schema.datatype.Datatype;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSSimpleType;
import com.wm.xsd.util.BuiltInSimpleTypes;
import com.wm.xsd.util.SimpleTypeHelper;

public class DatatypeCoder extends BaseComponentCoder implements IComponentCoder
{
    
   
    public ITags createStartTags(Object component, IContext encodingContext)
    {
           
      ITags acc = this.getTags(encodingContext);
      Datatype dType = (Datatype)component;
      boolean isFromSimpleContent = false;
      
      Object preComp = encodingContext.previousComponent();
      QName typeQName = dType.getQName();
      // Matches the exact class through a cached Class object, not instanceof, so a subclass of
      // XSSimpleType does not take this branch.
      if(preComp.getClass() == (xsSimpleTypeClass!=null ? xsSimpleTypeClass : (xsSimpleTypeClass = loadClass("com.wm.xsd.component.XSSimpleType"))))
      {
          typeQName = ((XSSimpleType)preComp).getQName();
          isFromSimpleContent = ((XSSimpleType)preComp).isFromSimpleContent();
      }    
      
      // Set only when this datatype is encoded right after another legacy Datatype; it is the
      // source for the base type lookup below.
      Datatype parent = null;
      if(preComp instanceof Datatype){
          parent = (Datatype)preComp;
      }
      //Legacy base type; if the simpleType is not user defined
      //we find the corresponding v2 simpleType.
      if(!isFromSimpleContent)
      {
          StringBuffer buf = new StringBuffer();
          synchronized(buf){
              buf.append('<');
              buf.append("xsd:simpleType");
              // With no QName the simpleType has no name attribute and is written as an anonymous
              // type.
              if(typeQName!=null){
                  buf.append(composeAttribute("name", typeQName.getNCName()));
              }
              buf.append('>');
          }
          acc.add(buf.toString());
          
          String baseName = null;
          QName baseTypeQName = null;

          // A base is looked up only for an anonymous type nested under a Datatype parent; a named
          // type gets a restriction tag without a base.
          if(typeQName == null && parent != null)
          {
              
              baseTypeQName = SimpleTypeHelper.getBaseTypeQName(parent, dType);
          }

          if(baseTypeQName != null)
          {            
                // Built-in base types are translated through SimpleTypeHelper.map before they are
                // written.
                if(BuiltInSimpleTypes.isBuiltIn(baseTypeQName))
                {
                    baseTypeQName = SimpleTypeHelper.map(baseTypeQName);
                }
          }
          
          // Produces a prefixed name through composeQName, which uses the encoding context.
          baseName = (baseTypeQName != null) ? composeQName(baseTypeQName, encodingContext) : null;
          
          String rst = null;
          if(baseName != null)
          {
              rst = Strings.cat("<xsd:restriction", composeAttribute("base", baseName), ">");
          } else
          {
              rst = Strings.cat("<xsd:restriction", ">");
          }
          acc.add(rst);
      }
      return acc;
    }

    /**
     * This method is last method that is invoked during the creation of a XSD component.
     * 
     * @param component  - component to encode
     * @param encodingContext  - current encoding context
     * @returns ITags
     */
    public ITags createEndTags(Object component, IContext encodingContext)
    {
        ITags acc = this.getTags(encodingContext);
        boolean isFromSimpleContent = false;
        Object preComp = encodingContext.previousComponent();
        // Repeats the start-tag test so the end tags are skipped exactly when the start tags were.
        if(preComp.getClass() == (xsSimpleTypeClass!=null ? xsSimpleTypeClass : (xsSimpleTypeClass = loadClass("com.wm.xsd.component.XSSimpleType"))))
        {
            isFromSimpleContent = ((XSSimpleType)preComp).isFromSimpleContent();
        }

        //End Tags are not written for Datatype component if the Datatype is from SimpleContent
        if(!isFromSimpleContent)
        {
            acc.add(composeEndTag("xsd:restriction"));
            acc.add(composeEndTag("xsd:simpleType"));
        }

       return acc;
    }

    
    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, so a missing class fails as an
     * error rather than a checked exception.
     */
    static Class loadClass(String path)
    {
        Class retClass = null;
        try
        {
            retClass = Class.forName(path);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }

        return retClass;
    }

	    
	    /**
	     * Stays null until the first class check, which loads the class and stores it here for
	     * later calls.
	     */
	    static Class xsSimpleTypeClass;

   
}
