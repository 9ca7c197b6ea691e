package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Signature;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;

// intermediate format <SignatureExp>
public class SignatureExp
  extends Expression
{
  /**
   * Translates a signature element (input, output or fault) into a Signature
   * and adds it to the workspace.
   */
  public static void translate( ElementNode node,
                                CompilerWorkspace workspace,
                                String baseIdentifier ) throws WMDocumentException
  {
    // Each local starts empty so a signature with no documentation, no message or an unknown tag
    // still reaches Signature.create with null or -1 values.
    Node extElement = null;
    String comment = null;
    Message msg = null;
    int sigType = -1;

    Name temp = node.getLocalName();
    
    String identifer = Expression.composeRelativeIdentifier( baseIdentifier, temp.toString(), null );
    

    // Only element children (node type 2) are examined; text and other node kinds are skipped.
    for( extElement = node.getFirstChild(); extElement != null; extElement = extElement.getNextSibling() )
    {
      if ( extElement.getNodeType() == Node.ELEMENT_NODE )
      {
        if ( extElement.getLocalName().equals( Expression.DOCUMENTATION ) )
        {
          // we got a comment!!
          comment = ( ( ElementNode )extElement ).getText();
          // Documentation is kept as the comment and not passed on as an extended element; if
          // several appear, the last one wins.
          continue;
        }
        
        
        // Extended elements are collected under kind SIGNATURE in the workspace and read back
        // just below with getExtendedElements(WSDLKeys.SIGNATURE).
        ExtendedElementExp.translate( ( ElementNode )extElement, workspace, identifer, WSDLKeys.SIGNATURE );
        
      }
    }
    
    ExtendedElement[] ea = workspace.getExtendedElements( WSDLKeys.SIGNATURE );

    // now parsed out expressions for input and output <wsdl:input> & <wsdl:output>

    if ( temp.equals( Expression.INPUT ) )
    {
      // Signature kinds: input is 0, output is 1, fault is 2; any other local name leaves -1 and
      // only prints a message.
      sigType = Signature.TYPE_INPUT;
    }
    else if ( temp.equals( Expression.OUTPUT ) )
    {
      sigType = Signature.TYPE_OUTPUT;
    }	    
    else if( temp.equals( Expression.FAULT ) )
    {
      sigType = Signature.TYPE_FAULT;
    }
    else
    {
      System.out.println( "error illegal signature type:" + temp + " in '" + workspace.getTargetNamespace() + "'" );
    }

    String msgName = node.getAttributeValue( null, Expression.MESSAGE );

    if( msgName != null )
    {
      // The message attribute is a prefixed name; it is resolved against this node's namespace
      // declarations before the lookup.
      QName msgQName = Expression.computeQName( msgName, node, workspace, identifer );

      try
      {
        // Messages must already be translated by this point; a missing one leaves msg null and the
        // signature is still created.
        msg = ( Message )workspace._messages.get( msgQName );

        if( msg == null )
        {
          System.out.println( "The required message '" + msgQName + "' is not available in '" + workspace.getTargetNamespace() + "'" );
        }
      }
      catch( Exception e )
      {
        System.out.println( "The required message '" + msgQName + "' is not available in '" + workspace.getTargetNamespace() + "' e:" + e );
      }
    }

    String name = node.getAttributeValue( null, Expression.NAME );

    Signature sig = Signature.create( msg, ea, sigType, name );


    // set the comment if any
    if ( comment != null )
    {
      sig.setComment( comment );
    }

    // add the signature to the container
    workspace._signatures.addElement( sig );

    // Clearing the shared kind 9 list stops this signature's extended elements from leaking into
    // the next signature translated.
    if ( workspace._sigExtendedElements != null )
    {
      workspace._sigExtendedElements.removeAllElements();
    }
  }
}
