package com.wm.soap.coder;

public class SoapCoderFactory {
  
  public static final int VERSION_1_1 = 0;
  
  /**
   * Returns a SoapCoder object capable of encoding and
   * decoding according to the SOAP 1.1 specification.
   * @return an implementation of ISoapCoder for version 1.1, or null for any other version
   */
  public static final ISoapCoder create(int soapVersion) {
    ISoapCoder coder = null;
    
    if ( soapVersion == VERSION_1_1 ) {
      coder = new SoapCoder();
    }
    
    return coder;
  }

}
