/*
 * Builds a QName from an element tag in one of two styles. RPC style encodes the whole tag, prefix
 * included, with NCName.encode and never assigns a namespace. Literal style splits off any prefix,
 * drops it in favour of the caller's namespaceName, and checks the local part with
 * NCName.validate.
 */
package com.wm.util;

import com.wm.util.resources.UtilExceptionBundle;

public class QNameComposer {
  static final char COLON = ':';

  public static final QName compose(final String tag, final String namespaceName, final boolean useSoapRPCStyle) 
    throws LocalizedException {
    if (useSoapRPCStyle) {
      // soap/rpc style uses escaped names
      return QName.create(null, NCName.encode(tag));
    }
    else {  //literal
      String localName = tag;
      final int indexOfColon = tag.indexOf(COLON);
      String prefix = null; 
      // "oag:po" yields prefix "oag" and local name "po". A trailing colon, as in "oag:", leaves
      // an empty local name for NCName.validate to judge.
      if (indexOfColon > -1) {
	prefix = tag.substring(0, indexOfColon);
	if ((indexOfColon + 1) < (tag.length())) {
	  localName = tag.substring(indexOfColon + 1);
	}
	else {
	  localName = "";
	}
      }
      /*
	literal, and...
	
	if no xmlns and has prefix OR not exactly NCName, raise
	fault.
      */
      if (namespaceName == null && prefix != null) {
		throw new LocalizedException( UtilExceptionBundle.class ,UtilExceptionBundle.PREFIX_WO_NAMESPACE,null,tag);
      }
      else if (! NCName.validate(localName)) {
	throw new LocalizedException( UtilExceptionBundle.class ,UtilExceptionBundle.INVALID_NC_NAME,null,tag);
      }
      return QName.create(namespaceName, localName);
    }
  }

  /**
   * Prints the composed QName, or the stack trace of the failure, so main can try both styles on
   * the same tags.
   */
  private static void test(String tag, 
			   String namespaceName, 
			   boolean useSoapRPCStyle) {
    try {
      QName q = compose(tag, namespaceName, useSoapRPCStyle);
      System.out.println(new StringBuffer().append("tag=")
			 .append(tag)
			 .append("; namespaceName=")
			 .append(namespaceName)
			 .append("; useSoapRPCStyle=")
			 .append(useSoapRPCStyle)
			 .append("; QName=")
			 .append(q.toDisplayString()).toString());
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void main(String[] args) {

    /* soapRpc */
    test("oag:po", "http://www.oag.org/", true);

    /* literal */
    test("oag:po", "http://www.oag.org/", false);

    /* literal-empty-local-name */

    test("oag:", "http://www.oag.org/", true);

    test("oag:", "http://www.oag.org/", false);

    /* no-namespace-tag should raise fault */

    test("oag:po", null, true);

    test("oag:po", null, false);

    /* invalid */

    test("oag:59", "http://www.oag.org/", true);

    test("oag:59", "http://www.oag.org/", false);

    test("oag:5<", "http://www.oag.org/", true);

    test("oag:5<", "http://www.oag.org/", false);

  }
}
