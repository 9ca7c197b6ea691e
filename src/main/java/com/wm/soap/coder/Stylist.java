package com.wm.soap.coder;

/**
 * Stylist is in place in order to facilitate several different styles of encoding
 * and decoding
 */

abstract class Stylist {
  /**
   * Passing this as position suppresses the position attribute, since any negative position is
   * ignored.
   */
  static final int IGNORE_POSITION = -1;
  // This object holds onto information about a specific session involving encoding
  // information.
  protected Context _context;
  /**
   * Standard constructor
   */
  protected Stylist(Context context) {
    _context = context;
  }

  
}
