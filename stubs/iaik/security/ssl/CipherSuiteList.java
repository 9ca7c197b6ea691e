/*
 * Stand-in for the cipher suite list of the commercial IAIK SSL toolkit, which no package registry serves.
 * A list of CipherSuite; the int constructor fills it with the suites the JDK's SSL engine supports.
 */
package iaik.security.ssl;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

public class CipherSuiteList {

    protected List<CipherSuite> suites = new ArrayList<>();

    public CipherSuiteList() {
    }

    /** The suites that the JDK supports; the argument (a suite group selector) is not used. */
    public CipherSuiteList(int group) {
        try {
            for (String s : SSLContext.getDefault().getSupportedSSLParameters().getCipherSuites())
                suites.add(new CipherSuite(s, keyLength(s)));
        } catch (Exception e) {
            // no SSL engine: empty list
        }
    }

    /** Key length in bytes, read from the suite's standard name. */
    static int keyLength(String s) {
        if (s.contains("_256_") || s.endsWith("_256")) return 32;
        if (s.contains("3DES")) return 24;
        if (s.contains("_128_") || s.endsWith("_128")) return 16;
        if (s.contains("_40_")) return 5;
        if (s.contains("DES")) return 8;
        if (s.contains("CHACHA20")) return 32;
        return 0;
    }

    public int size() {
        return suites.size();
    }

    public CipherSuite elementAt(int i) {
        return suites.get(i);
    }

    public void add(CipherSuite cs) {
        suites.add(cs);
    }

    public boolean remove(CipherSuite cs) {
        for (int i = 0; i < suites.size(); i++) {
            if (suites.get(i).getName().equals(cs.getName())) {
                suites.remove(i);
                return true;
            }
        }
        return false;
    }

    public CipherSuite[] toArray() {
        return suites.toArray(new CipherSuite[0]);
    }
}
