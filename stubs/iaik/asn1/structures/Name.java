/*
 * Stand-in for the distinguished-name class of the commercial IAIK toolkit, which no package registry serves.
 * Built on the JDK's X500Principal; RDN values are read through javax.naming.ldap.LdapName.
 */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

public class Name implements Principal {

    protected X500Principal principal;

    public Name(X500Principal principal) {
        this.principal = principal;
    }

    /** The name in RFC 2253 form. */
    public String getName() {
        return principal.getName(X500Principal.RFC2253);
    }

    /** The first value of the given attribute, or null. */
    public String getRDN(ObjectID type) {
        String[] all = getRDNs(type);
        return all == null ? null : all[0];
    }

    /** All values of the given attribute, most significant first, or null when there is none. */
    public String[] getRDNs(ObjectID type) {
        List<String> found = new ArrayList<>();
        try {
            for (Rdn rdn : new LdapName(principal.getName(X500Principal.RFC2253, type.oidMap())).getRdns()) {
                if (rdn.getType().equalsIgnoreCase(type.getShortName()) || rdn.getType().equals(type.getID()))
                    found.add(0, String.valueOf(rdn.getValue()));
            }
        } catch (Exception e) {
            return null;
        }
        return found.isEmpty() ? null : found.toArray(new String[0]);
    }

    public boolean equals(Object o) {
        return o instanceof Name && principal.equals(((Name) o).principal);
    }

    public int hashCode() {
        return principal.hashCode();
    }

    public String toString() {
        return getName();
    }
}
