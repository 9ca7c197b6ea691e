package com.wm.xsd.component;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

public class XSSimpleType extends XSTypeDefinition
{
    /**
     * The type's QName is taken from the wrapped SimpleType, so the argument must not be null.
     */
    XSSimpleType(SimpleType simpleType)
    {
        super(simpleType.getQName());
        _simpleType = simpleType;
    }

    /**
     * Lets the caller give a QName different from the wrapped type's own name.
     */
    XSSimpleType(QName qName, SimpleType simpleType) {
    	super(qName);
    	_simpleType = simpleType;
	}

	public boolean isReference()
    {
        return false;
    }
	
	/**
	   * <P> Summary:
	   *     Tells whether the simple type wraps a simple content.
	 * @param value - is fromSimpleContent
	   */
	   public void setFromSimpleContent(boolean value)
	   {

	       _fromSimpleContent = value;
	   }
	   
	   public boolean isFromSimpleContent(){
		   return _fromSimpleContent;
	   }
	   

    public SimpleType getSimpleType()
    {
        return _simpleType;
    }

    /**
     * Always returns exactly one edge, the wrapped type. The version string picks which Datatype
     * class it is cast to.
     */
    public XSNode[] edges()
    {	
        XSNode[] edges = new XSNode[1];
        String ver = _simpleType.getVersion();
        // Any version other than "dtVersion2" is treated as the legacy datatype; a null version
        // throws here.
        if(ver.equals("dtVersion2"))
        {
            edges[0] = (Datatype)_simpleType;
        } else {
            edges[0] = (com.wm.lang.schema.datatype.Datatype)_simpleType;
        }
        return edges;
    }

    /**
	   * if the value is true; the datatype coders write no simpleType and restriction tags
	   */
	  private boolean _fromSimpleContent;

    private SimpleType _simpleType;
}
