/*
 * Appends one wsdl:portType element for a Folder to the context's shared WSDL buffer, c._wsdSrc,
 * and stores the buffer back with setWSDSrc when done. Each operation becomes a wsdl:operation
 * holding optional input and output entries and any fault entries, each pointing to a message by
 * its component name with the tns: prefix. Nesting depth is tracked in a local padding counter, so
 * the output's indentation depends only on the order in which these steps run. setName separately
 * passes each operation's name to the context.
 */
package com.wm.lang.wsdl.generator;

import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Operation;
import com.wm.lang.wsdl.Signature;
import com.wm.util.Strings;

public class PortTypeSrcBuilder extends SourceBuilders
{

    final static String PORTTYPE_OPEN  = "<wsdl:portType name=\"";
    final static String PARA_ORDER     = "\" parameterOrder=\"";
    final static String PORTTYPE_CLOSE = "</wsdl:portType>";
    
    static void setName(Folder f, WSDContext c) {
        String name = getComponentName(f, c);
        Operation opers[] = f.getOperations();
        // Names are passed to c.setName in the order getOperations returns them.
        for(int i=0;i<opers.length;i++) {
            name = opers[i].getName();
            c.setName(name);
        }
        return;
    }

    static void generate(Folder f, WSDContext c) {
	     
	    // variable definitions
	    String src = null;
	    // Level 1 is the portType tag, level 2 its operations, and level 3 their input, output and
	    // fault children.
	    int padding = 1;
        StringBuffer sb = c._wsdSrc;
        String name = getComponentName(f, c);
        
        src = Strings.cat(composePadding(padding), PORTTYPE_OPEN, name , "\">");
        sb.append(src);
        padding++;
        Operation opers[] = f.getOperations();

		String paraOrder[]=null;
        Signature sig = null;
	    String signame = null;
	    String msgname = null;
	    Signature faults[] = null;
	    for(int i=0;i<opers.length;i++) {
	        
	        // From here, name holds the current operation's name, because the portType tag has
	        // already been written.
	        name = opers[i].getName();
	        
	        paraOrder=opers[i].getParaOrder();
	        if(paraOrder!=null && paraOrder.length>0){
	        	src = Strings.cat(composePadding(padding), 
	        			"<wsdl:operation name=\"" , name ,PARA_ORDER);
	        	sb.append(src);
	        	// Parameter names are space-separated, and the quote and '>' are written after the
	        	// last one. An empty array is written like a missing one, without parameterOrder.
	        	for(int j=0;j<paraOrder.length;j++){
	        		sb.append(paraOrder[j]);
	        		if(j!=paraOrder.length-1){
		        		sb.append(" ");
	        		}else{
		        		sb.append("\">");
	        		}
	        	}
	        }else{	        	
	        	src = Strings.cat(composePadding(padding), 
	        			"<wsdl:operation name=\"" , name ,"\">");
	        	sb.append(src);
	        }
	        // Raised so that input, output and fault lines nest one level inside the operation.
	        padding++;

    	    sig = opers[i].getInput();
	        if(sig!=null) {
	            signame = sig.getName();
	            msgname = getComponentName(sig.getMessage(), c);
	            src=Strings.cat(composePadding(padding),"<wsdl:input message=\"","tns:", msgname, "\"/>");
	            sb.append(src);
	        }
	        
            sig = opers[i].getOutput();
	        if(sig!=null) {
	            signame = sig.getName();
	            msgname = getComponentName(sig.getMessage(), c);
	            src=Strings.cat(composePadding(padding),"<wsdl:output message=\"","tns:", msgname, "\"/>");
	            sb.append(src);
	        }
	        
            faults = opers[i].getFault();
	        // A null fault array and null entries within it are skipped, so an operation can have
	        // no faults at all.
	        if(faults!=null) {
	            for(int k=0;k<faults.length;k++) {
		            sig=faults[k];
		            if(sig!=null) {
		                // check to make there's a name for the fault signature
		                name = sig.getName();
		                msgname = getComponentName(sig.getMessage(), c);

			            // A fault signature without a name gets only a message attribute, for
			            // example <wsdl:fault message="tns:M"/>.
			            if(name==null) {
			                src=Strings.cat(composePadding(padding),"<wsdl:fault message=\"","tns:", msgname, "\"/>");
			            }
			            else {
	            	    	src=Strings.cat(composePadding(padding),"<wsdl:fault name=\"",name,"\" message=\"","tns:", msgname, "\"/>");
	            	    }
	            	    sb.append(src);
	            	}
	            }
	        }
	        // Back to the operation's level before its closing tag, so the next operation starts
	        // at the same depth.
	        padding--;
	        src=Strings.cat(composePadding(padding),"</wsdl:operation>");
	        sb.append(src);
	    }

	    // Back to level 1 so the closing portType tag lines up with its opening tag.
	    padding--;
	    sb.append(composePadding(padding));
	    sb.append(PORTTYPE_CLOSE);
        c.setWSDSrc(sb);
    }

}
