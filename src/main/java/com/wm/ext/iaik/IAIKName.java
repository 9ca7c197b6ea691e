/*
 * Wraps an IAIK distinguished name behind the Name interface, forwarding every call to gName.
 * Singular getters return a single value for an attribute type such as common name or country, and
 * plural getters return all values of that type.
 */
package com.wm.ext.iaik;

import com.wm.cert.Name;

import iaik.asn1.ObjectID;

public class IAIKName implements Name {
  
  protected iaik.asn1.structures.Name gName;
  
  /**
   * gName stays null here and must be assigned before any getter is called.
   */
  public IAIKName() {
  }
  
  public IAIKName(iaik.asn1.structures.Name name) {
    gName = name;
  }

  public String getName() {
    return ( gName.getName() );
  }
  
  public String getCommonName() {
    return ( gName.getRDN( ObjectID.commonName ) );
  }

  public String[] getCommonNames() {
    return ( gName.getRDNs( ObjectID.commonName ) );
  }
  
  public String getOrgName() {
    return ( gName.getRDN( ObjectID.organization ) );
  }

  public String[] getOrgNames() {
    return ( gName.getRDNs( ObjectID.organization ) );
  }
  
  public String getOrgUnit() {
    return ( gName.getRDN( ObjectID.organizationalUnit ) );
  }

  public String[] getOrgUnits() {
    return ( gName.getRDNs( ObjectID.organizationalUnit ) );
  }
  
  public String getCountry() {
    return ( gName.getRDN( ObjectID.country ) );
  }

  public String[] getCountries() {
    return ( gName.getRDNs( ObjectID.country ) );
  }
  
  public String toString() {
    return ( gName.toString() );
  }

}
