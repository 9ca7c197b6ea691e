/*
 * Builds the top-level WSD from a WSDL definitions element. symbolize hands every child element of
 * that element to the shared WSDCompiler.WORK_HORSE. translate gathers the services, bindings,
 * messages and folders the workspace already holds into one WSD, together with the definition's
 * name, target namespace and documentation, and stores it as workspace._wsd. translate only reads
 * what earlier translations put in the workspace, so it has to run after them, as
 * WSDCompiler.runSecondPass does by calling it last.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.Folder;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

public class WSDExp
  extends Expression
{
  public void symbolize( ElementNode node, CompilerWorkspace workspace, String baseIdentifier )
                                                                                               throws WMDocumentException
  {
    Node unknown = null;

    for( unknown = node.getFirstChild(); unknown != null; unknown = unknown.getNextSibling() )
    {
      if( unknown.getNodeType() == Node.ELEMENT_NODE )
      {
        // A caller-supplied identifier is reused for every child; only when it is null does each
        // child get its own identifier derived from that child element.
        WSDCompiler.WORK_HORSE.symbolize( ( ElementNode )unknown,
            workspace,
            baseIdentifier != null ? baseIdentifier : WSDCompiler.WORK_HORSE.createIdentifier( ( ElementNode )unknown ) );
      }
    }
  }

  public static void translate( ElementNode node,
                                CompilerWorkspace workspace,
                                String baseIdentifier ) throws WMDocumentException
  {
    String defName = node.getAttributeValue( null, Expression.NAME );

    String targetNameSpace = workspace.getTargetNamespace();

    Service[] svc = workspace.getServices();

    Binding[] binding = workspace.getBindings();

    Message[] msg = workspace.getMessages();

    Folder[] folder = workspace.getFolders();

    Node unknown = null;
    
    String comment = null;
    Name temp = null;

    for( unknown = node.getFirstChild(); unknown != null; unknown = unknown.getNextSibling() )
    {
      // we need to get to the comment of the WSDL/definition here.
      if( unknown.getNodeType() == Node.ELEMENT_NODE )
      {
        temp = ( ( ElementNode )unknown ).getLocalName();

        if( temp.equals( Expression.DOCUMENTATION ) )
        {
          // we got a comment!!
          comment = ( ( ElementNode )unknown ).getText();
          // Only the first documentation child is used, and any later ones are ignored.
          break;
        }
      }
    }

    WSD wsd = WSD.create( svc, binding, msg, folder, null, defName, targetNameSpace );
    if( comment != null )
    {
      wsd.setComment(comment);
    }

    workspace._wsd = wsd;
  }
}
