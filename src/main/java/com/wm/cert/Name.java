package com.wm.cert;

import java.security.Principal;

/**
 * A distinguished name of a certificate, with its common name, organization, unit and country.
 * The single-value getters give the first value; the array getters give all, or null.
 */
public interface Name extends Principal {

    /**
     * A name may hold several values of one attribute; this getter hides all but the first.
     */
    String getCommonName();

    String[] getCommonNames();

    String getOrgName();

    String[] getOrgNames();

    String getOrgUnit();

    String[] getOrgUnits();

    String getCountry();

    String[] getCountries();
}
