/*
 * Wraps the body already collected in context._wsdSrc in an XML prolog and a wsdl:definitions
 * element, then replaces the context buffer with the result. It must therefore run after every
 * component builder has written its source. The opening tag carries the name from makeNameNice if
 * there is one, a targetNamespace attribute, and one xmlns declaration for each entry in the
 * context's namespace table.
 */
package com.wm.lang.wsdl.generator;

import com.wm.lang.schema.W3CNamespaces;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.util.Name;
import com.wm.util.Strings;

import java.util.Enumeration;
import java.util.Hashtable;

public class DefinitionSrcBuilder
    extends SourceBuilders
{
    static final String XML_PROLOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    static final String DEF_OPEN = "<wsdl:definitions name=\"";
    static final String DEF_OPEN_NO_NAME = "<wsdl:definitions";
    static final String XMLNS_SOAP = "xmlns:soap=\"SOAP_NS\"";
    static final String XMLNS_HTTP = "xmlns:http=\"HTTP_NS\"";
    static final String XMLNS_MIME = "xmlns:mime=\"MIME_NS\"";
    static final String XMLNS_TNS_OPEN = "xmlns:tns=\"";
    static final String XMLNS_TARRGETNS_OPEN = "targetNamespace=\"";
    static final String XMLNS_OPEN = "xmlns:";

    static final String WSDL_NS = "xmlns:wsdl= \"http://schemas.xmlsoap.org/wsdl/\"";
    static final String MSG_CLOSE = "</wsdl:message>";

    static final String DEF_CLOSE = "</wsdl:definitions>";

    static void generate( WSD wsd,
            WSDContext context )
    {
        int padding = 0;
    
        StringBuffer sb = new StringBuffer( 100 );

        String src = Strings.cat( composePadding( padding, false ), XML_PROLOG );
        sb.append( src );

        String targetNS = wsd.getTargetNamespace();

        String name = makeNameNice( wsd.getName() );

        if( name != null )
        {
            src = Strings.cat( composePadding( padding ), DEF_OPEN, name, "\"" );
        }	
        else
        {
            src = Strings.cat( composePadding( padding ), DEF_OPEN_NO_NAME );
        }	

        sb.append( src );

        // A definition without a usable target namespace still gets one: both null and
        // WSDLKeys.NULLNS fall back to the default namespace string from W3CNamespaces.
        if( targetNS == null || targetNS.equals( WSDLKeys.NULLNS ) )		//If there is no target namespace, we need to add one (worst case scenario).
        {														
            src = Strings.cat( " ", XMLNS_TARRGETNS_OPEN, W3CNamespaces.WEBM_DEFAULT_NAMESPACE_STRING, "\"" );
            sb.append( src );
        }
        else
        {
            src = Strings.cat( " ", XMLNS_TARRGETNS_OPEN, targetNS, "\"" );
            sb.append( src );
        }
    	
        Hashtable decls = context.getNSDecls();

        if( decls != null )
        {
            // Each declaration is written on its own padded line at depth 3, continuing the start
            // tag that is still open.
            padding = 3;

            Name key = null;
            Name value  = null;

            Enumeration e = decls.keys();
            while( e.hasMoreElements() )
            {
                key =  ( Name )e.nextElement();
                value = ( Name ) decls.get( key );

                // Table keys are namespace names and values are prefixes, written as
                // xmlns:prefix="namespace". The null-namespace key is matched by identity and
                // replaced with the default namespace name.
                if( NULLNS_NAME == key )
                {
                    key = W3CNamespaces.WEBM_DEFAULT_NAMESPACE;
                }	

                src = Strings.cat( composePadding( padding ), XMLNS_OPEN, value.toString(), "=", "\"", key.toString(), "\"" );
                sb.append( src );
            }	
        }	

        // close the definitions tag
        sb.append( ">" );

        // The body is copied in after the start tag is closed, so the component elements end up as
        // children of definitions.
        StringBuffer body = context._wsdSrc;

        sb.append( body.toString() );

        padding = 0;

        src = Strings.cat( composePadding( padding ), DEF_CLOSE );

        sb.append( src );

        context.setWSDSrc( sb );
    }
}
