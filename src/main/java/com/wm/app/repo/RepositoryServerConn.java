/*
 * Holds one repository server's host name and port and converts them to and from a Values map
 * under the keys hostname and port, so an entry can be coded and rebuilt through the Values coder.
 * create builds an empty instance and fills it through setValues.
 */
package com.wm.app.repo;

import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * Wrapper class for handling information related to a repository server
 * hostname and port.
 */
public class RepositoryServerConn implements ValuesCodable
{
    private String _hostname = null;                // IP address or host name
    private int _port = 0;                          // Port number
    private static String REPOSITORY_SERVER_HOSTNAME = "hostname";
    private static String REPOSITORY_SERVER_PORT = "port";

    /**
     * Private, so code outside the class can get an empty instance only through create, which
     * fills it at once.
     */
    private RepositoryServerConn()
    {

    }

    public RepositoryServerConn(String hostname, int port)
    {
        _hostname = hostname;
        _port = port;
    }


    /**
     * Copy constructor; RepositoryServerConnections uses it so that stored entries are separate
     * objects from the ones callers pass in.
     */
    public RepositoryServerConn(RepositoryServerConn conn)
    {
        _hostname = conn.getHostname();
        _port = conn.getPort();
    }

    public void setValues(Values value)
    {
        _hostname = value.getString(REPOSITORY_SERVER_HOSTNAME);
        _port = value.getInt(REPOSITORY_SERVER_PORT);
    }

    public Values getValues()
    {
        Values value = new Values();

        value.put(REPOSITORY_SERVER_HOSTNAME, _hostname);
        value.put(REPOSITORY_SERVER_PORT, _port);

        return value;
    }

    public static RepositoryServerConn create(Values value)
    {
        RepositoryServerConn conn = new RepositoryServerConn();
        conn.setValues(value);
        return conn;
    }

    public String getHostname()
    {
        return _hostname;
    }

    public int getPort()
    {
        return _port;
    }

    public boolean equals(RepositoryServerConn conn)
    {
        // Entries match only when both fields agree, and the host name comparison is
        // case-sensitive, so "Repo" and "repo" differ.
        return ( _hostname.equals(conn.getHostname()) && _port == conn.getPort() );
    }



}
