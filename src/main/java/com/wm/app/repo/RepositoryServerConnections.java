/*
 * Keeps an ordered list of repository server host/port entries and codes it as a Values map whose
 * connections key holds one Values per entry, in list order. create builds the list from such a
 * map. Callers then insert entries at chosen positions, remove them by host and port, look them
 * up, and read them one index at a time. verifyConnections drops every entry whose RMI Repository
 * binding cannot be looked up.
 */
package com.wm.app.repo;

import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.rmi.Naming;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class for handling an ordered list of repository server connection entries.
 * Connections can be added/deleted dynamically.  Only information for a single
 * connection entry is ever returned at one time.
 */
public class RepositoryServerConnections implements ValuesCodable
{
    /**
     * Holds RepositoryServerConn objects, and position matters because add inserts at an index the
     * caller gives.
     */
    private Vector _connections = null;
    private static String REPOSITORY_SERVER_CONN = "connections";

    private RepositoryServerConnections()
    {
        _connections = new Vector();
    }

    public void setValues(Values value)
    {
        // A missing connections key leaves the list as it is; setValues only appends and never
        // clears existing entries.
        Values[] v = value.getValuesArray(REPOSITORY_SERVER_CONN);
        if (v != null)
        {
        for (int i=0; i<v.length; i++)
        {
            RepositoryServerConn conn = RepositoryServerConn.create(v[i]);
            _connections.addElement(conn);
        }
    }
    }


    public Values getValues()
    {
        Values value = new Values();
        // The array is sized from the list, so each entry fills exactly one slot, in list order.
        Values v[] = new Values[_connections.size()];
        Enumeration enumeration = _connections.elements();
        int idx = 0;
        while (enumeration.hasMoreElements())
        {
            RepositoryServerConn conn = (RepositoryServerConn)enumeration.nextElement();
            v[idx++] = conn.getValues();
        }

        value.put(REPOSITORY_SERVER_CONN, v);

        return value;
    }

    public static RepositoryServerConnections create(Values value)
    {
        RepositoryServerConnections conns = new RepositoryServerConnections();
        conns.setValues(value);
        return conns;
    }

    public void remove(String hostname, int port)
    {
        RepositoryServerConn conn = find(hostname, port);
        // Removing a host/port pair that is not in the list does nothing, and only the first match
        // is removed.
        if (conn != null)
            _connections.removeElement(conn);
    }

    public void remove(RepositoryServerConn conn)
    {
        remove(conn.getHostname(), conn.getPort());
    }

    public void add(String hostname, int port, int index)
    {
        // insertElementAt shifts later entries up by one, and an index above size() throws.
        _connections.insertElementAt(new RepositoryServerConn(hostname, port), index);
    }

    public void removeAll()
    {
        _connections.removeAllElements();
    }

    public void add(RepositoryServerConn conn, int index)
    {
        // Stores a copy, so the list never holds the caller's own object.
        _connections.insertElementAt(new RepositoryServerConn(conn), index);
    }

    // find a connection in our list based upon the arguments
    public RepositoryServerConn find(String hostname, int port)
    {
        RepositoryServerConn conn = null;

        Enumeration enumeration = _connections.elements();
        while (enumeration.hasMoreElements())
        {
            conn = (RepositoryServerConn)enumeration.nextElement();
            // Only the first entry with an equal host name and port is returned; when nothing
            // matches, the loop resets conn each time and null comes back.
            if (conn.getHostname().equals(hostname) && conn.getPort() == port)
            {
                return conn;
            }
            conn = null;
        }
        return conn;
    }

    public RepositoryServerConn find(RepositoryServerConn conn)
    {
        return find(conn.getHostname(), conn.getPort());
    }

    // go through the connections and remove any that do not verify
    public void verifyConnections()
    {
        RepositoryServerConn conn = null;

        // a copy is walked, so removing an entry skips none
        Enumeration enumeration = ((Vector) _connections.clone()).elements();
        while (enumeration.hasMoreElements())
        {
            try
            {
                conn = (RepositoryServerConn)enumeration.nextElement();
                String url = "rmi://";
                String hostname = conn.getHostname();
                if (hostname != null && hostname.length() > 0)
                {
                    url = new String(url + hostname);
                }
                int port = conn.getPort();
                if (port > 0)
                {
                    url = new String(url + ":" + port);
                }

                // get a remote repository handle
                RemoteRepository remote = (RemoteRepository)Naming.lookup(url + "/Repository");
                // to here worked so we are ok
            }
            catch(Exception e)
            {
                // Any failure during that lookup removes the entry from the live list; only
                // success matters, and the looked-up handle is not used.
                _connections.removeElement(conn);
            }

        }
    }

    public RepositoryServerConn getConnInfo(int index)
    {
        RepositoryServerConn conn = null;

        // An index at or past size() returns null instead of throwing.
        if (index < _connections.size())
        {
            conn = (RepositoryServerConn)_connections.elementAt(index);
        }
        return conn;
    }

    public int size()
    {
        return _connections.size();
    }

    public int indexOf(RepositoryServerConn conn)
    {
        return _connections.indexOf(conn);
    }


}
