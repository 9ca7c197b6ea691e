/*
 * Stand-in for the object identifier class of the commercial IAIK toolkit, which no package registry serves.
 * An OID with its short name; only the name attributes that the project reads are defined.
 */
package iaik.asn1;

import java.util.Collections;
import java.util.Map;

public class ObjectID {

    public static final ObjectID commonName = new ObjectID("2.5.4.3", "CN");
    public static final ObjectID organization = new ObjectID("2.5.4.10", "O");
    public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11", "OU");
    public static final ObjectID country = new ObjectID("2.5.4.6", "C");

    protected String id, shortName;

    public ObjectID(String id, String shortName) {
        this.id = id;
        this.shortName = shortName;
    }

    public String getID() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }

    /** OID to short name, for X500Principal.getName(String, Map). */
    public Map<String, String> oidMap() {
        return Collections.singletonMap(id, shortName);
    }

    public String toString() {
        return shortName;
    }
}
