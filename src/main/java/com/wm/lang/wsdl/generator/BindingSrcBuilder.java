/*
 * Writes one WSDL binding element into the shared buffer context._wsdSrc and hands the buffer back
 * through setWSDSrc. The binding is written with its name and a tns-prefixed port type, followed
 * by its own extended elements. After those comes one operation element per operation info,
 * holding that operation's extended elements, a SOAP action line for SOAP bindings, and input,
 * output and fault elements that wrap their signatures' extended elements. A padding counter
 * tracks nesting depth, so every increment is paired with a decrement before the matching close
 * tag.
 */
package com.wm.lang.wsdl.generator;

import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.OperationBindingInfo;
import com.wm.lang.wsdl.Signature;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.util.Strings;

//<wsdl:binding type= "qname"
//              name = "nmtoken" >
//              extension_attributes
// <wsdl:operation name = "nmtoken" >
//  <wsdl:input message = "qname">? extension_elements </wsdl:input>?
//  <wsdl:output message = "qname"> extension_elements    </wsdl:output>?
// extension_elements...
//  <wsdl:fault? name="nmtoken" message="qname"> ... </wsdl:fault></wsdl:operation>

public class BindingSrcBuilder
  extends SourceBuilders
{
  static final String BINDING_OPEN = "<wsdl:binding name=\"";
  static final String INPUT_OPEN = "<wsdl:input>";
  static final String OUTPUT_OPEN = "<wsdl:output>";
  static final String BINDING_CLOSE = "</wsdl:binding>";
  static final String INPUT_CLOSE = "</wsdl:input>";
  static final String OUTPUT_CLOSE = "</wsdl:output>";
  static final String FAULT_CLOSE = "</wsdl:fault>";
  static final String SOAP_ACTION_OPERATION = "<soap:operation soapAction=\"\"/>";

  static void generate( Binding binding, WSDContext context )
  {
    String name = getComponentName( binding, context );

    String type = getComponentName( binding.getPortType(), context );

    int padding = 1;		

    StringBuffer sb = context._wsdSrc;

    // The port type is always referenced with the tns prefix, whatever namespace the port type
    // itself came from.
    String src = Strings.cat( composePadding( padding ), BINDING_OPEN, name, "\" type=\"", "tns:", type, "\">" );
    sb.append( src );

    padding++;

    ExtendedElement[] ees = binding.getExtendElements(); 

    if( ees != null )
    {
      for( int i=0; i<ees.length; i++ )
      {
        // writeExtentedElement returns the buffer to keep appending to, so its result is
        // reassigned rather than assuming sb stays the same object.
        sb = writeExtentedElement( ees[ i ], context, sb, padding );
      }	    
    }

    OperationBindingInfo[] opers = binding.getOperationInfos();

    Signature sig = null, faults[] = null;

    // Nesting example: the binding tag sits at padding 1 and each operation at 2. The operation's
    // extended elements, soap:operation and input/output/fault tags sit at 3, and the extended
    // elements inside those sit at 4.
    for( int i=0; i<opers.length; i++ )
    {
      name = getComponentName( opers[ i ], context );

      src = Strings.cat( composePadding( padding ), "<wsdl:operation name=\"", name, "\">" );
      sb.append( src );

      padding++;

      ees = opers[ i ].getExtendElements();

      if( ees != null )
      {
        for( int j=0; j<ees.length; j++ )
        {
          sb = writeExtentedElement( ees[ j ], context, sb, padding );
        }  
      }	   

      // SOAP protocol
      if( binding.getProtocol() == WSDLKeys.PROTOCOL_TYPE_SOAP )
      {
        // SOAP bindings get an empty soapAction on every operation, while other protocols get no
        // such line.
        src = Strings.cat( composePadding( padding ), SOAP_ACTION_OPERATION );
        sb.append( src );
      }

      sig = opers[ i ].getInput();

      if( sig != null )
      {
        src = Strings.cat( composePadding( padding ), INPUT_OPEN );
        sb.append( src );

        ees = sig.getExtendedElements();

        padding++;

        if( ees != null )
        {
          for( int j=0; j<ees.length; j++ )
          {
            sb = writeExtentedElement( ees[ j ], context, sb, padding );
          }	
        }	

        padding--;

        src = Strings.cat( composePadding( padding ), INPUT_CLOSE );
        sb.append( src );
      }	    

      sig = opers[ i ].getOutput();

      if( sig != null )
      {
        src = Strings.cat( composePadding( padding ), OUTPUT_OPEN );
        sb.append( src );

        ees = sig.getExtendedElements();

        padding++;

        if( ees != null )
        {
          for( int j=0; j<ees.length; j++ )
          {
            sb = writeExtentedElement( ees[ j ], context, sb, padding );
          }	
        }	

        padding--;

        src = Strings.cat( composePadding( padding ), OUTPUT_CLOSE );
        sb.append( src );    
      }

      faults = opers[ i ].getFault();

      if( faults != null )
      {
        for( int k=0; k<faults.length; k++ )
        {
          // Null entries in the fault array are skipped, so only present faults produce elements,
          // each named from its signature.
          if( faults[ k ] != null )
          {
            name = faults[ k ].getName();

            src = Strings.cat( composePadding( padding ), "<wsdl:fault name=\"", name, "\">" );
            sb.append( src );

            ees = faults[ k ].getExtendedElements();

            padding++;

            if( ees != null )
            {
              for( int j=0; j<ees.length; j++ )
              {
                sb = writeExtentedElement( ees[ j ], context, sb, padding );
              }	
            }	

            padding--;

            src = Strings.cat( composePadding( padding ), FAULT_CLOSE );
            sb.append( src );    
          }  
        }  
      }

      padding--;

      src = Strings.cat( composePadding( padding ), "</wsdl:operation>" );
      sb.append( src );
    }	

    // Brings padding back to 1 so the closing binding tag lines up with the opening one.
    padding--;

    sb.append( composePadding( padding ) );
    sb.append( BINDING_CLOSE );

    // The buffer is handed back even though it was appended in place, because writeExtentedElement
    // may have returned a different buffer.
    context.setWSDSrc( sb );
  }
}
