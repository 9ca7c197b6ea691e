/*
 * Holds the client's service-call error texts under facility 36. It has fourteen keys, "9101"
 * through "9114", each built with String.valueOf and paired with its text in contents. getContents
 * hands that table out as one shared static array.
 */
package com.wm.app.b2b.client.resources;

import com.wm.util.B2BListResourceBundle;

public class ServiceExceptionBundle extends B2BListResourceBundle {
    /**
     * Keys are numeric strings; "9101" also keys DeliveryExceptionBundle, so a lookup must name
     * the bundle as well as the key.
     */
    public static final String SVC_NOT_CON_TO_SERVER = String.valueOf(9101);
    public static final String SVC_NOT_IMPL = String.valueOf(9102);
    public static final String SVC_FAILED_INVOKE = String.valueOf(9103);
    public static final String SVC_FAILED_CLUSTER_INVOKE = String.valueOf(9104);
    public static final String SVC_ALREADY_CONED = String.valueOf(9105);
    public static final String SVC_INVALID_SVR_SETTING = String.valueOf(9106);
    public static final String SVC_TRANSPORT_ERROR = String.valueOf(9107);
    public static final String SVC_SVR_NOT_PARTNER = String.valueOf(9108);
    public static final String SVC_SVR_UNREACHABLE = String.valueOf(9109);
    public static final String SVC_SESSION_EXPIRED = String.valueOf(9110);
    public static final String SVC_CON_FIRST = String.valueOf(9111);
    public static final String SVC_UNABLE_RESET_JOBMGR_ENABLED = String.valueOf(9112);
    public static final String SVC_UNABLE_TO_CONNECT = String.valueOf(9113);
    public static final String SVC_HOST_UNKNOWN = String.valueOf(9114);

    public int getFacility() {
        return 36;
    }

    /**
     * Returns the same static array on every call, not a fresh one.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Only SVC_HOST_UNKNOWN has a placeholder: {0} is the host name, set inside escaped double
     * quotes, so a value of db1 reads Failed to find the host "db1".
     */
    static final Object[][] contents = {{SVC_NOT_CON_TO_SERVER, "Not connected to server"}, {SVC_NOT_IMPL, "Not implemented"}, {SVC_FAILED_INVOKE, "Failed to invoke service"}, {SVC_FAILED_CLUSTER_INVOKE, "Failed to invoke service on any server in cluster"}, {SVC_ALREADY_CONED, "Already connected to server. Use disconnect() first"}, {SVC_INVALID_SVR_SETTING, "Invalid server setting"}, {SVC_TRANSPORT_ERROR, "Transport error encountered"}, {SVC_SVR_NOT_PARTNER, "Specified server is not our partner"}, {SVC_SVR_UNREACHABLE, "Server Unreachable"}, {SVC_SESSION_EXPIRED, "Server Unreachable or Session Expired"}, {SVC_CON_FIRST, "Not connected to server. Use connect() first"}, {SVC_UNABLE_RESET_JOBMGR_ENABLED, "Unable to reset job manager - enabled"}, {SVC_UNABLE_TO_CONNECT, "Failed to connect to the server"}, {SVC_HOST_UNKNOWN, "Failed to find the host \"{0}\""}};
}
