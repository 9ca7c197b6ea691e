/*
 * Keeps one shared table, reached through current(), that maps a broker event type name to the
 * namespace name of the record that publishes it. register and unregister read both names from an
 * NSRecord's event description. resolve looks a type name up again.
 */
package com.wm.lang.ns;

import com.wm.util.Name;

import java.util.Enumeration;
import java.util.Hashtable;

public final class EventTypeRegistry
{
  private static final EventTypeRegistry _etr = new EventTypeRegistry();
  /**
   * Keys are broker event type Names and values are NSNames; a later register for the same type
   * name replaces the earlier entry.
   */
  private Hashtable _registry;

  public static final EventTypeRegistry current()
  {
    return _etr;
  }

  private EventTypeRegistry()
  {
    _registry = new Hashtable();
  }

  public final void register(NSRecord publishableRecord)
  {
    // Locks on the record while its event description and name are read and stored.
    synchronized(publishableRecord)
    {
      _registry.put(publishableRecord.getEventDescription().getBrokerEventTypeName(), 
                      publishableRecord.getNSName());
    }
  }

  public final void unregister(NSRecord publishableRecord)
  {
    synchronized(publishableRecord)
    {
      // Removes the event type name only while it still maps to this record.
      _registry.remove(publishableRecord.getEventDescription().getBrokerEventTypeName(),
                       publishableRecord.getNSName());
    }
  }

  public final NSName resolve(Name brokerEventTypeName)
  {
    // Returns null when no record has registered this type name.
    return (NSName) _registry.get(brokerEventTypeName);
  }

  public final String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("List of registered Publishable Records\n\n");
    // Entries are listed in Hashtable order and numbered from 1.
    Enumeration keys = current()._registry.keys();
    int index = 1;
    while(keys.hasMoreElements())
    {
      Name key = (Name) keys.nextElement();
      sb.append("("+index+")"+" brokerEventTypeName=" + key +" resolves to {");
      NSName nsName = (NSName) current()._registry.get(key);
      sb.append(nsName);
      sb.append('}');
      sb.append('\n');
      index++;
    }
    return sb.toString();
  }
  public final Enumeration getEventTypeNames()
  {
      // Hands out the table's own key enumeration rather than a snapshot.
      return _registry.keys();
  }

}
