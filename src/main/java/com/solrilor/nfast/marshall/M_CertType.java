/*
 * Maps the certificate-type codes 0 to 3 to their names and back. toString gives "???" for any
 * other code, and toInt gives -1 for any unknown name.
 */
package com.solrilor.nfast.marshall;

public class M_CertType
{
  public  static final int Invalid = 0;
  public  static final int SigningKey = 1;
  public  static final int SingleCert = 2;
  public  static final int SEECert = 3;

  int value;

    public static String toString(long code)
      {
        // The long code is cast to int first, so only its low 32 bits choose the case.
        switch (((int)code))
            {
            case    0: return "Invalid";
 case    1: return "SigningKey";
 case    2: return "SingleCert";
 case    3: return "SEECert";
            default: return  "???";
            }
     }
    public static int toInt(String code)
      {
        // Names must match exactly, including case, since compareTo is used here as an equality
        // test.
        if (code.compareTo(    "Invalid" ) == 0) return 0;
 if (code.compareTo(    "SigningKey" ) == 0) return 1;
 if (code.compareTo(    "SingleCert" ) == 0) return 2;
 if (code.compareTo(    "SEECert" ) == 0) return 3;
            return(-1);
     }


}
