/*
 * Takes the decoding events of a StyleDecoder and discards them, since every handler has an empty
 * body and no state is kept between calls.
 */
package com.wm.soap.coder;

import com.wm.lang.xml.ElementNode;

/**
 * A StyleDecoder that ignores all decoding events.
 * 
 */
class BogusDecoder extends StyleDecoder {


  ///////////////////////////////////////////////////////////////////////////
  // Constructors
  ///////////////////////////////////////////////////////////////////////////

  BogusDecoder(Context context, EncodingRegistry encodingRegistry) {
     // Context and registry go straight to the base class, as this class has no fields of its own.
     super(context, encodingRegistry);
   }


  ///////////////////////////////////////////////////////////////////////////
  // Decoding events
  ///////////////////////////////////////////////////////////////////////////

  void startDecoding () {}
  void startElement(ElementNode node) {};
  /**
   * Character data is dropped along with the element events.
   */
  void characters (String chars) {};
  void endElement () {};
  void endDecoding () {};
}
