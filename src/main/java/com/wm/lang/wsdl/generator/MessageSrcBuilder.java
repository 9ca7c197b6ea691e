/*
 * Writes one wsdl:message element into context._wsdSrc and hands the buffer back through
 * setWSDSrc. A message with neither parts nor a record becomes a single self-closing tag.
 * Otherwise each explicit part, or failing that each element/type pair derived from the record,
 * becomes a self-closing part element. Qualified names get a prefix from
 * context.createNamespacePrefix, and any schema URL pairs the message carries are queued in
 * context._xsdURLs.
 */
package com.wm.lang.wsdl.generator;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Part;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;

import java.util.ArrayList;
import java.util.Vector;

public class MessageSrcBuilder
    extends SourceBuilders
{
    private static final boolean debug = false;

    static final String MSG_OPEN = "<wsdl:message name=\"";
    static final String PART_OPEN = "<wsdl:part name=\"";
    static final String ELEMENT = "\" element=\"";
    static final String MSG_CLOSE = "</wsdl:message>";
    static final Name XSD_PREFIX = Name.create( "xsd" );

    static final String STRING_TYPE = "xsd:string";

    private static final String COLON = ":";
    private static final String COMPOSITE_ELEMENT = "parameters";


    // Empty messages are written without a parts section.
    static void generate( Message msg, WSDContext context )
    {

        String name = getComponentName( msg, context );

        boolean useRPC = msg.useSoapRpc();

        Part[] parts = msg.getParts();

        NSRecord record = msg.getNSRecord();


        int padding = 1;

        StringBuffer sb = context._wsdSrc;

        // can be null
        Vector urlPairs = msg.getXSDUrlPairs();

        // Only a non-null pair vector is queued, so each message adds at most one entry to
        // _xsdURLs.
        if( urlPairs != null )
        {
            context._xsdURLs.addElement( urlPairs );
        }

        sb.append( composePadding( padding ) );

        // Empty Messages
        if( parts == null && record == null )
        {
            sb.append( composePadding( padding ) );
            sb.append( MSG_OPEN ).append( name ).append( "\"" ).append( "/>" );

            context.setWSDSrc( sb );

            return;
        }

        sb.append( composePadding( padding ) );
        sb.append( MSG_OPEN ).append( name ).append( "\"" ).append( ">" );

        padding++;

        String src = null;

        QName qName = null;
        String localName = null;
        Name tempUri = null, tempPrefix = null;

        // Explicit parts take precedence: the record is consulted only when the message has no
        // part array.
        if( parts != null )
        {
            String partName = null;
            String kind = null;

            for( int i = 0; i < parts.length; i++ )
            {
                partName = parts[ i ].getName();

                qName = parts[ i ].getElement();

                // A part that names an element is written with an element attribute; otherwise its
                // type QName is written with a type attribute. A QName with no namespace is
                // written as its bare local name.
                if( qName != null )
                {
                    tempUri = qName.getNamespaceName();

                    localName = qName.getNCName();

                    name = ( tempUri == null ) ? localName : Strings.cat( context.createNamespacePrefix( tempUri ), COLON, localName );

                    kind = ELEMENT;
                }
                else
                {
                    qName = parts[ i ].getType();

                    tempUri = qName.getNamespaceName();

                    localName = qName.getNCName();

                    name = ( tempUri == null ) ? localName : Strings.cat( context.createNamespacePrefix( tempUri ), COLON, localName );

                    kind = "\" type=\"";
                }

                src = Strings.cat( composePadding( padding ), PART_OPEN, partName, kind, name, "\"/>" );
                sb.append( src );
            }
        }
        else if( record != null )
        {
            // Each list entry is a two-element QName array: index 0 holds the element name and
            // index 1 the type name.
            ArrayList list = msg.getPartInfoFromRecord();

            QName partQNames[];
            QName elementQName;
            QName typeQName;
            String kind = null;


            for( int i = 0; i < list.size(); i++ )
            {
                partQNames = ( QName[] ) list.get( i );
                elementQName = partQNames[ 0 ];
                typeQName = partQNames[ 1 ];

                // Part name comes from the element name.
                String partName = elementQName.getNCName();

                // Example: take element {urn:a}foo and type {urn:b}FooType. RPC style writes
                // name="foo" type="q:FooType", where q is the prefix createNamespacePrefix returns
                // for urn:b. Document style writes name="foo" element="p:foo", with p the prefix
                // for urn:a.
                if( useRPC )
                {
                    kind = "\" type=\"";

                    tempUri = typeQName.getNamespaceName();
                    localName = typeQName.getNCName();
                }
                else
                {
                    kind = ELEMENT;
                    tempUri = elementQName.getNamespaceName();
                    localName = partName;
                }

                // prefix taken from the namespace of the chosen QName
                name = ( tempUri == null ) ? localName : Strings.cat( context.createNamespacePrefix( tempUri ), COLON, localName );

                src = Strings.cat( composePadding( padding ), PART_OPEN, partName, kind, name, "\"/>" );

                sb.append( src );
            }
        }

        // Returns to padding 1 so the closing message tag matches the opening one.
        padding--;

        sb.append( composePadding( padding ) );
        sb.append( MSG_CLOSE );

        context.setWSDSrc( sb );
    }
}
