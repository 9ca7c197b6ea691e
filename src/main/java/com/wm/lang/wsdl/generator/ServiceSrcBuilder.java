/*
 * Appends one wsdl:service element for a Service to the context's WSDL buffer. Each port becomes a
 * wsdl:port that refers to its binding with the tns: prefix and contains the port's extended
 * element. After all ports, the service's own extended elements are added, and the buffer is
 * stored in the context.
 */
package com.wm.lang.wsdl.generator;

import com.wm.lang.wsdl.ExtendedAttribute;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Port;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.Strings;

public class ServiceSrcBuilder extends SourceBuilders
{

    final static String SERVICE_OPEN = "<wsdl:service name=\"";
    final static String PORT_OPEN    = "<wsdl:port name=\"";
    final static String BINDING      = "\" binding=\"";
    final static String SERVICE_CLOSE= "</wsdl:service>";
    final static String PORT_CLOSE   = "</wsdl:port>";
    
    static void generate(Service svc, WSDContext c) {
        
        // variable definitions
	    String src   = null;
	    int padding  = 1;
        StringBuffer sb = c._wsdSrc;
        String name = getComponentName(svc, c);
        
	    src=Strings.cat(composePadding(padding),SERVICE_OPEN, name , "\">");
        sb.append(src);
        padding++;
		
	    ExtendedElement ee=null, es[]=null;
	    ExtendedAttribute eas[]=null;
        Port ports[] = svc.getPorts();
	    String bindingname=null;
	    String value=null;
	    for(int i=0;i<ports.length;i++) {
	        // Port names go through makeNameNice, while the service and binding names come from
	        // getComponentName.
	        name = makeNameNice(ports[i].getName());
            bindingname = getComponentName(ports[i].getBinding(), c);
		    src=Strings.cat(composePadding(padding),PORT_OPEN,name,BINDING,"tns:", bindingname,"\">");
		    sb.append(src);
		    
            // get the extened element info and output it
            ee = ports[i].getExtendedElement();
            // A port with no extended element adds an error to the context, but the empty port is
            // still closed and the remaining ports are still written.
            if(ee==null) {
                c.addError(new LocalizedMessage(WSDMessageBundle.class,
                	WSDMessageBundle.PORT_NULL_EXTENTED_ELEMENT,null,name)
                );    
            }
            else {
                padding++;
                // writeExtentedElement returns the buffer to keep using, so sb is reassigned; that
                // returned buffer is the one setWSDSrc stores at the end.
                sb = writeExtentedElement(ee, c, sb, padding);
                padding--;
            }
    	    
		    src=Strings.cat(composePadding(padding),PORT_CLOSE);
		    sb.append(src);
	    }
	    
	    es = svc.getExtendElements();
	    if(es!=null) {
	        for(int i=0;i<es.length;i++) {
		        ee = es[i];
                // Service-level extended elements are written at padding 2, the same depth as the
                // port tags.
                sb = writeExtentedElement(ee, c, sb, padding);
	        }
	    }
	    
	    padding--;
	    sb.append(composePadding(padding));
        sb.append(SERVICE_CLOSE);
        c.setWSDSrc(sb);
    }

}
