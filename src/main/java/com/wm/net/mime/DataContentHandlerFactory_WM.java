/*
 * Installs the program's MIME content handling into the JavaBeans Activation Framework: init
 * registers this class as the global content handler factory and adds mailcap entries that route
 * most MIME types to DataContentHandler_WM and the signed and PKCS#7/PKCS#10 types to separate
 * S/MIME handler classes. DataHandler asks the factory first, which answers only for
 * multipart/mixed; for every other type it returns null and the command map's entries decide. main
 * runs init and prints the handlers found for multipart/signed to standard error.
 */
package com.wm.net.mime;

import javax.activation.CommandInfo;
import javax.activation.CommandMap;
import javax.activation.DataContentHandler;
import javax.activation.DataContentHandlerFactory;
import javax.activation.DataHandler;
import javax.activation.MailcapCommandMap;

public class DataContentHandlerFactory_WM implements DataContentHandlerFactory {

    /**
     * Must run once, before any DataHandler needs a handler; the Activation Framework lets the
     * factory be set only once per JVM, so a second call throws an Error.
     */
    public static void init() {
	DataHandler.setDataContentHandlerFactory(new DataContentHandlerFactory_WM()); 
	MailcapCommandMap mccm = (MailcapCommandMap) 
				  CommandMap.getDefaultCommandMap();
	mccm.addMailcap("text/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
	mccm.addMailcap("text/plain;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
	mccm.addMailcap("application/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
	mccm.addMailcap("audio/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
	mccm.addMailcap("chemical/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
	mccm.addMailcap("image/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
	mccm.addMailcap("video/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
	mccm.addMailcap("x-conference/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
	mccm.addMailcap("x-world/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
	mccm.addMailcap("message/*;;   x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
	mccm.addMailcap("multipart/*;; x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
	mccm.addMailcap("Multipart/*;; x-java-content-handler=com.wm.net.mime.DataContentHandler_WM");
	mccm.addMailcap("multipart/signed;;               x-java-content-handler=iaik.security.smime.signed_content");
	mccm.addMailcap("application/x-pkcs7-signature;;  x-java-content-handler=iaik.security.smime.signed_content");
	mccm.addMailcap("application/x-pkcs7-mime;;       x-java-content-handler=iaik.security.smime.encrypted_content");
	mccm.addMailcap("application/x-pkcs10;;           x-java-content-handler=iaik.security.smime.pkcs10_content");
	mccm.addMailcap("application/pkcs7-signature;;    x-java-content-handler=iaik.security.smime.signed_content");
	mccm.addMailcap("application/pkcs7-mime;;         x-java-content-handler=iaik.security.smime.encrypted_content");
	mccm.addMailcap("application/pkcs10;;             x-java-content-handler=iaik.security.smime.pkcs10_content");
	// Stores the modified map back as the default so later lookups of the default map see the
	// added entries.
	CommandMap.setDefaultCommandMap(mccm);
    }

    public DataContentHandler createDataContentHandler(String mimeType) {
	// Case is ignored, so MULTIPART/MIXED also matches; the whole string is compared, so a value
	// that still carries parameters such as a boundary does not.
	if (mimeType.equalsIgnoreCase("multipart/mixed")) {
	    return new DataContentHandler_WM();
	}
	return null;
    }

    public static void main(String argv[]) {
	DataContentHandlerFactory_WM.init();
	MailcapCommandMap mccm = (MailcapCommandMap) 
				  CommandMap.getDefaultCommandMap();

        CommandInfo[] ci = mccm.getAllCommands("multipart/signed");
	for(int i = 0; i < ci.length; i++) {
	    System.err.println("class for text is "+ci[i].getCommandClass());
	    System.err.println("name  for text is "+ci[i].getCommandName());
	}
	System.err.println("Preferred is ");
        ci = mccm.getPreferredCommands("multipart/signed");
	for(int i = 0; i < ci.length; i++) {
	    System.err.println("class for text is "+ci[i].getCommandClass());
	    System.err.println("name  for text is "+ci[i].getCommandName());
	}

    }
}
