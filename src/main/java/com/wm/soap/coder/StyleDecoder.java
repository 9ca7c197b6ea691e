package com.wm.soap.coder;

import com.wm.lang.xml.ElementNode;

/**
 * StyleDecoder is in place in order to facilitate several different styles of decoding.
 */
abstract class StyleDecoder extends Stylist {

  protected EncodingRegistry _er;

  /**
   * Standard constructor
   */
  StyleDecoder(Context context, EncodingRegistry er) {
    super(context);
    _er = er;
  }

  /**
   * Method is called at the beginning of a decoding operation
   */
  abstract void startDecoding();
  
  /**
   * Decoding is event-driven; startElement and endElement calls are expected to nest in matched
   * pairs between startDecoding and endDecoding.
   */
  abstract void startElement(ElementNode node);
  abstract void characters(String txt);
  abstract void endElement();
  /**
   * Method is called at the end of a decoding operation
   */
  abstract void endDecoding();

}
