package com.wm.util;

/**
 *
 * Holds the description of a logging facility.
 */
class FacilityInfo {
   public String facilityStr;
   public String facilityDesc;
   public String facilityComp;
   public String facilityGroup;

   /**
    * Constructor for the FacilityInfo class
    *
    * @param     facStr                   -  string representation of
    *                                        facility, for example "LOCAL0"
    * @param     facDesc                  -  description of facility
    */
   FacilityInfo (String facStr, String facDesc) {
      facilityStr   = facStr;
      facilityDesc  = facDesc;
      // The two-argument form leaves component and group null, so readers of facilityComp and
      // facilityGroup must allow for null.
      facilityComp  = null;
      facilityGroup = null;
   }

   /**
    * Constructor for the FacilityInfo class
    *
    * @param     facStr                   -  string representation of
    *                                        facility, for example "LOCAL0"
    * @param     facDesc                  -  description of facility
    * @param     facGroup                 -  logging facility group
    * @param     facComp                  -  component that
    *                                        generated message
    */
   FacilityInfo (String facStr, String facDesc, String facGroup, String facComp) {
      facilityStr   = facStr;
      facilityDesc  = facDesc;
      facilityComp  = facComp;
      facilityGroup = facGroup;
   }
}
