/*
 * Translates an XSD simpleType element by switching the workspace into simple-type state,
 * translating its children into a fresh Space, and registering the resulting type through addType.
 * It then resets the workspace. Inside model groups and attribute groups it translates already at
 * prepare time.
 */
package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.State;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

public class SimpleTypeExp
    extends TypeExp
{
  public SimpleTypeExp()
  {
    // The base identifier is passed through the translate calls and used when errors are reported.
    setBaseIdentifier("simpleType");
  }

  public void prepare(ElementNode node, XSDWorkspace workspace, Space space, String baseIdentifier) throws WMDocumentException
  {
    if (workspace.isCreatingModelGroup() || workspace.isCreatingAttributeGroup())
      translate(node, workspace, space, baseIdentifier);
  }

  public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
  {
    spitOut(node, workspace);

    workspace.setState(State.CREATING_SIMPLETYPE);

    // process declarations
    Space localSpace = new Space();
    super.translate(node, workspace, localSpace, baseIdentifier);
    SimpleType type = (SimpleType)localSpace.getType();

    // When the children produce no type, nothing is registered, although the workspace is still
    // reset.
    if (type != null)
      addType(type, node, workspace, localSpace, parentSpace, baseIdentifier);

    workspace.reset();
  }

  /**
   * Abstraction type 1 is the value processBaseDefinition checks to treat a workspace type as a
   * simple base.
   */
  void customize(Type type)
  {
    type.setAbstractionType(1);
  }
}
