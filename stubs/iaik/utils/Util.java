/*
 * Stand-in for the utility class of the commercial IAIK toolkit, which no package registry serves.
 * Only the members that the project calls.
 */
package iaik.utils;

public class Util {

    private static String encoding = "ISO8859_1";

    /** Sets the character encoding the toolkit uses to turn strings into bytes. */
    public static void setEncoding(String enc) {
        encoding = enc;
    }
}
