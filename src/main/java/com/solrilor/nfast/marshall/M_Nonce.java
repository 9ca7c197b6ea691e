/*
 * A distinct type for nonces. Every behaviour is inherited unchanged from M_Hash.
 */
package com.solrilor.nfast.marshall;

public
class M_Nonce
  extends M_Hash
  implements Marshallable

{


  public M_Nonce() {
  }

  public M_Nonce(UnmarshallContext context)
    throws UnmarshallNoDataLeft,MarshallTypeError
  {
    // Unmarshalling is handed entirely to M_Hash.
    super(context);
  }
}
