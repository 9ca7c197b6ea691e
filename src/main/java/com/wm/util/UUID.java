/*
 * Builds an identifier string from 64 random bits and the current time XOR-mixed with a
 * host-derived value. The static initializer computes hwid once from the local address, and each
 * generate call then reads hwid and the shared Random.
 */
package com.wm.util;

import java.net.InetAddress;
import java.util.Random;

/**
	 * A UUID Generator.
	 */
public class UUID {
  static long hwid = 0;
  static Random rand = new Random();
  
  static {
    // seed with the address of the localhost
    try {
      byte[] addr = InetAddress.getLocalHost().getAddress();
      for(int a=0;a<addr.length;a++) {
        // Packs each address byte into its own byte position, lowest first, so an IPv4 address
        // fills only the low 32 bits; if the lookup fails, hwid stays 0.
        hwid = hwid | ((long)(addr[a] & 0xFF)<<(a*8));
      }
    } catch(Exception e) {
      // no hwid
    }
  }
  
  public static String generate()
  {
    long timerbits = System.currentTimeMillis();
    
    // mix the time with hwid
    timerbits = timerbits ^ hwid;
    
    // random bytes for lowerrand
    byte[] uridata = new byte[8];
    rand.nextBytes(uridata);
    
    // put them in longs
    long lowerrand = 0;
    
    for(int a=0;a<8;a++) {
      // Assembles the 8 random bytes little-endian into one long.
      lowerrand = lowerrand | ((long)(uridata[a] & 0xFF)<<(a*8));
    }

    StringBuffer buf = new StringBuffer();
    // Long.toHexString drops leading zeros, so each half can be shorter than 16 digits and the
    // total length varies.
    buf.append(Long.toHexString(lowerrand));
    buf.append(Long.toHexString(timerbits));

    return buf.toString();
  }

  public static void main(String[] args)
  {
    System.out.println("sample1: " + generate());
    System.out.println("sample2: " + generate());
    System.out.println("sample3: " + generate());

    long time = System.currentTimeMillis();
    
    for(int a=0;a<10000;a++) {
      generate();
    }
    time = System.currentTimeMillis() - time;
    
    System.out.println("generated 10000 uuid's in " + time + " ms");
  }
}
