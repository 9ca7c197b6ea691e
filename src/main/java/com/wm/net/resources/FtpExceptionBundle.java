package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * This class contains messages used by the FTP classes.
 */

public class FtpExceptionBundle extends B2BListResourceBundle {
  //
  // The following constants are designed for use as keys into the contents
  // array.  Each data element is a single string message suitable for use
  // with java.text.MessageFormat.

   /**
    *  unable to connect to the ftp server
    */
   public static final String FTP_CONNECT_ERROR                  = String.valueOf(9001);

   /**
    *  host name or port number not specified
    */
   public static final String FTP_INVALID_HOST_PORT                 = String.valueOf(9002);

   /**
    * cannot establish connection to proxy
    */
   public static final String FTP_PROXY_ERR                      = String.valueOf(9003);

   /**
    * cannot establish connection to server
    */
   public static final String FTP_SERVER_CONNECT_ERR             = String.valueOf(9004);

   /**
    * cannot establish connection to server due to login failure
    */
   public static final String FTP_LOGIN_FAILED                   = String.valueOf(9005);

   /**
    * SITE command failed
    */
   public static final String FTP_SITE_FAILED                    = String.valueOf(9006);

   /**
    * Port open Failed for server
    */
   public static final String FTP_OPEN_FAILED                    = String.valueOf(9007);

   /**
    * Failure in establishing connection via port
    */
   public static final String FTP_PORT_FAILED                    = String.valueOf(9008);

   /**
    * Invalid data channel
    */
   public static final String FTP_INVALID_DATA_CH                = String.valueOf(9009);

   /**
    * Error during accept
    */
   public static final String FTP_ACCEPT_ERR                     = String.valueOf(9010);

   /**
    * Command failed
    */
   public static final String FTP_CMD_ERR                        = String.valueOf(9011);

   /**
    * Error closing socket
    */
   public static final String FTP_SOCKET_CLOSE_ERR               = String.valueOf(9012);

   /**
    * Error in welcome message
    */
   public static final String FTP_WELCOME_MSG_ERR                = String.valueOf(9013);

   /**
    * Invalid data type in FTP send
    */
   public static final String FTP_FTP_SEND_ERR                   = String.valueOf(9014);

    /**
     * Fehlermeldungen
     */
    static final Object[][] contents = {
        {FTP_CONNECT_ERROR,               "Could not connect to ftp server: {0}"},

        {FTP_INVALID_HOST_PORT,           "FTP host name or port number is not specified"},

        {FTP_PROXY_ERR,                   "Fail to connect to FTP proxy: {0}+ port: {1}"},

        {FTP_SERVER_CONNECT_ERR,          "Fail to connect to FTP server: {0}  port: {1}"},

        {FTP_WELCOME_MSG_ERR,             "{0}"},

        {FTP_LOGIN_FAILED,                "{0}"},

        {FTP_SITE_FAILED,                 "{0}"},

        {FTP_OPEN_FAILED,                 "{0}"},

        {FTP_PORT_FAILED,                 "FTP PORT command failed"},

        {FTP_INVALID_DATA_CH,             "Invalid Data Channel"},

        {FTP_ACCEPT_ERR,                  "{0}"},

        {FTP_CMD_ERR,                     "Command {0} failed"},

        {FTP_SOCKET_CLOSE_ERR,            "Socket close err. {0}"},

        {FTP_FTP_SEND_ERR,                "Content must be of type byte[], String or InputStream"}

    };

    //
    // B2BListResourceBundle interface
    //
    public int getFacility() {return 64;}

    /**
     * Each row pairs a key with its MessageFormat pattern. Rows need not follow key order: the
     * welcome-message row for 9013 sits before 9005. Patterns of just "{0}" show the caller's
     * first argument unchanged, so those callers must pass the whole text.
     */
    protected Object[][] getContents() { return contents; }
}
