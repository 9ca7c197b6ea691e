/*
 * Stand-in for the canonicalizer type of the commercial IAIK S/MIME toolkit, which no package registry
 * serves: turns the line ends of data to be signed into CRLF.
 */
package iaik.security.smime;

import iaik.utils.LineInputStream;

import java.io.InputStream;
import java.io.OutputStream;

public interface Canonicalizer {

    OutputStream canonicalizeOutputStream(OutputStream os, String type, String encoding);

    InputStream canonicalizeInputStream(LineInputStream is, String boundary);
}
