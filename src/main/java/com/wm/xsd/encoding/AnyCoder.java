package com.wm.xsd.encoding;

import com.wm.xsd.coder.BaseComponentCoder;
import com.wm.xsd.coder.IComponentCoder;
import com.wm.xsd.coder.IContext;
import com.wm.xsd.coder.ITags;
import com.wm.xsd.component.XSAny;
import com.wm.xsd.component.XSElementParticle;

/**
 * This class is responsible for generating the encoded XSD elements for XSAny.
 */

public class AnyCoder extends BaseComponentCoder implements IComponentCoder
{
    public AnyCoder()
    {

    }
    
   /**
    * This is first method that is invoked during the encoding of a XSD component.
    * 
    * @param component  - component to encode
    * @param encodingContext  - current encoding context
    * @returns ITags
    */
   public ITags createStartTags(Object component, IContext encodingContext)
   {
      ITags acc = this.getTags(encodingContext);
      XSAny anyComp = (XSAny)component;
      Object preComp = encodingContext.previousComponent();
      StringBuffer buf = new StringBuffer();
      
      synchronized(buf){
          buf.append('<');
          buf.append("xsd:any");
          buf.append(composeAttribute("processContents", "lax"));
          // Occurrence attributes are written only when the previous component is exactly
          // XSElementParticle; a subclass does not match. The class is loaded lazily and cached.
          if(preComp.getClass() == (xsElementParticleClass!=null ? xsElementParticleClass : (xsElementParticleClass = loadClass("com.wm.xsd.component.XSElementParticle")))){
              int minOccurs = ((XSElementParticle)preComp).getMinOccurs();
              int maxOccurs = ((XSElementParticle)preComp).getMaxOccurs();
              // Values equal to 1 are left out because 1 is the XSD default for minOccurs and
              // maxOccurs.
              if(minOccurs != 1){
                  buf.append(composeAttribute("minOccurs", String.valueOf(minOccurs)));
              }
              if(maxOccurs != 1){
                  // A maxOccurs of -1 stands for no upper limit and is written as "unbounded"; for
                  // example 5 is written as "5".
                  buf.append(composeAttribute("maxOccurs", maxOccurs == -1 ? "unbounded" : String.valueOf(maxOccurs)));
              }
          }
          buf.append("/>");
      }

      acc.add(buf.toString());
      // The any tag is closed inline, which is why the tag is marked as empty.
      acc.setEmptyTag(true);
      return acc;
   }
   
   /**
    * This is last method that is invoked during the encoding of a XSD component.
    * 
    * @param component  - component to encode
    * @param encodingContext  - current encoding context
    * @returns ITags
    */
   public ITags createEndTags(Object component, IContext encodingContext)
   {
       ITags acc = getTags(encodingContext);
       acc.add(composeEndTag("xsd:any"));
       
       return acc;
   }
   
   
    static Class loadClass(String path)
      {
          Class retClass = null;
          try
          {
              retClass = Class.forName(path);
          }
          catch (ClassNotFoundException e)
          {
              // Turns a missing class into an error, since the lookup only ever uses class names
              // from this package.
              throw new NoClassDefFoundError(e.getMessage());
          }

          return retClass;
      }
   
		static Class xsElementParticleClass;
    
}
