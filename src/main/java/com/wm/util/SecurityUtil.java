package com.wm.util;

public class SecurityUtil {
    
  static String DEFAULT_PROVIDER = "Entrust";
  
  /*
    This method return a provider to be used to obtain FIPS compliance.
    The caller can choose to hard code it.
    
    @return the FIPS compliant string provider name. Default is Entrust.
  */
  public static String getFipsProvider(){
    
    // The property is only read when FIPS mode is on; otherwise, or when it is unset, the default
    // is returned.
    if (Boolean.getBoolean("watt.security.fips.mode")) {
      // get the provider name
      String provider = System.getProperty("watt.security.fips.provider");
      if (provider != null) {
	String prov = provider.trim();
	if (prov != null)
	  return prov;
      }
    }
    return DEFAULT_PROVIDER;
  }
    
}
