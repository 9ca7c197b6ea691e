package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.QName;

public class QNameCoder
        extends BaseTypeCoder
        implements ISimpleTypeCoder {

    /**
     * This type coder represents a <em>SOAP simple type</em>. This method
     * returns true.
     *
     * @return boolean  true
     */
    public boolean isSimpleTypeCoder() {
        return true;
    }

    /**
     * This type coder does not represent a <em>SOAP complex type</em>. This
     * method returns false.
     *
     * @return boolean  false
     */
    public boolean isComplexTypeCoder() {
        return false;
    }

    /**
     * Converts the specified Object (which should be a QName) into a String
     * representing a SOAP QName value.
     *
     * If the API is expecting the String type here, then it is passed through as is.
     *
     * @param data the data object to code, specified as an <code>Object</code>
     * @return the String value of the data parameter, formatted for SOAP
     */
    public String encode(Object data) {
        if (data instanceof QName) {
          QName q = (QName) data;
          // The namespace, not a prefix, is written before the colon.
          return q.getNamespace() + ":" + q.getNCName();
        }
        if (data instanceof String) {
          return (String) data;
        }
        return data.toString();
    }

    /**
     * Converts strings into instances of QName
     * @param data a string of the form namespace:name
     * @return QName instance
     */
    public Object decode(String data) {
        data = data.trim();
        QName q;
        int colon = data.lastIndexOf(":");
        // The split happens at the last colon. A name cannot contain ':', so a namespace that
        // itself contains ':', such as a URI, is kept whole.
        if (colon > 0) {
            q = QName.create(data.substring(0,colon),data.substring(colon+1));
        } else if (colon == 0) {
            // A leading colon means an empty namespace; the name is the text after it.
            q = QName.create("",data.substring(colon+1));
        } else {
            // With no colon at all, the whole trimmed string is the name and the namespace is
            // empty.
            q = QName.create("",data);
        }
        return q;
    }

    /**
     * <code>main</code> method; used for local testing of this class
     *
     * @param args the test values of Java Strings to transform via decode and encode
     */
    public static void main(String[] args) {

        QNameCoder coder = new QNameCoder();

        String[] tests = new String[] {
            "a",
            "b",
            "xxx",
            "yyy",
            "",
            "alone",
            "now is the time",
            "for all good men"
        };

        // Test entries are used in pairs, namespace then name; the loop bound stops before a last
        // unpaired entry.
        for (int i = 0; i < tests.length -1 ; i+=2) {
            try {
                QName q = QName.create(tests[i],tests[i+1]);
                String en = coder.encode(q);
                QName d = (QName) coder.decode(en);
                String equals = d.equals(q) ? "\t(yes, equals)" : "\t(NOT EQUALS!)";
                System.out.println(tests[i] + ":" + tests[i+1] + "\t encodes to:   " + en
                                    + "\t and dencodes to:  " + d.toString() + equals);
            } catch (Exception e) { e.printStackTrace(); }
        }

    }

    /**
     * Returns the Java class handled by this coder.
     */
    public Class getJavaClass() {
      return QName.class;
    }
}
