/*
 * Stand-in for the algorithm identifier class of the commercial IAIK toolkit, which no package registry serves.
 * Records an OID with its names; the JDK's providers already know the algorithms the project names.
 */
package iaik.asn1.structures;

public class AlgorithmID {

    protected String oid, name, implementationName;

    public AlgorithmID(String oid, String name, String implementationName) {
        this.oid = oid;
        this.name = name;
        this.implementationName = implementationName;
    }

    public String toString() {
        return name;
    }
}
