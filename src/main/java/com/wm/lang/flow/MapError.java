/*
 * Collects mapping error and warning text in a Logs holder. addLogs can park that holder in a
 * pipeline under the $mapError key, and removeLogs can take it back out. Messages are stored as
 * plain strings of the form name : message. getLogs returns them as a new array, or null when none
 * were logged.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.Vector;

/**
 * Mapping Error Manipulator
 */


public class MapError {

  Logs mapError;


  public MapError() {
    mapError = new Logs();
  }

  MapError(Logs mapError) {
      this.mapError = mapError;
  }


  public static final String MAP_ERROR = "$mapError";

  static public MapError create(IData inputData)
  {
    return null;

  }

  public void addLogs(IData pipeline)
  {
    if (pipeline == null)
      return;
    IDataCursor dc = pipeline.getCursor();

    // Only inserted when the key is absent, so an entry already in the pipeline, even one from
    // another MapError, is kept.
    if (!dc.first(MAP_ERROR)) {
      dc.last();
      dc.insertAfter(MAP_ERROR, mapError);
    }
    dc.destroy();
  }

  public Logs removeLogs(IData pipeline)
  {
    if (pipeline == null)
      return (null);
    IDataCursor dc = pipeline.getCursor();
    Logs errLogs = null;
    if (dc.first(MAP_ERROR)) {
      if (dc.getValue() instanceof Logs)
        errLogs = (Logs) dc.getValue();
      // The key is removed even when its value is not a Logs, in which case null is returned.
      dc.delete();
    }
    dc.destroy();
    return (errLogs);
  }

  public void logError(String name, String msg)
  {
    mapError.errLog.addElement(name + " : " + msg);
  }
  public String[] getLogs()
  {
     if (mapError.errLog.size() == 0){
     return null;
     }
    String []msg = new String[mapError.errLog.size()];
    mapError.errLog.copyInto(msg);
    return (msg);
  }

  public void logLastField(String field)
  {
    // Only the immediately previous field is compared: a then a warns, but a, b, a does not. After
    // a warning, lastField stays as it was.
    if (mapError.lastField != null && mapError.lastField.equals(field)) {
      mapError.errLog.addElement("[Warning] Map more than once for the field: " + field);
    } else {
      mapError.lastField = field;
    }
  }

  class Logs
  {
    Vector errLog = new Vector();
    String lastField;
  }
}
