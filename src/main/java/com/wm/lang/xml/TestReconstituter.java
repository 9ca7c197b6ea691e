package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.util.Name;

class TestReconstituter extends Reconstituter {
	
	TestReconstituter(Document doc) throws WMDocumentException{
		super(doc);
	}
	
	int realNodeCount=0,realElementCount=0;
	
	public boolean updateNode(Node n) throws WMDocumentException
	{
		
		// Counts every real node visited, whether or not it changes.
		realNodeCount++;
		// element node
		if(n.getNodeType() == Node.ELEMENT_NODE)
		{
			realElementCount++;
			HtmlType ht = n.getHtmlType();

			if(ht != null)
			{
				Name name=ht.urlAttribute;
				if(name!=null)
				{
					// Null namespace, so only an unqualified attribute matches.
					String url= n.getAttributeValue(null, name);
					if(url != null)
					{
						//qualify attributes, not elements
						n.assignAttribute(null, name,url+"#TesterWasHere");
						// Returning true makes the element's start tag regenerated with the
						// changed attribute value.
						return true;
					}// end if(url != null)
			
				}// end if(name!=null)
			}// end if(ht != null)
		}// end if(n.getNodeType() == Node.ELEMENT_NODE)
		return false;
	}//end updateNode
	
	
	
}
