package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.soap.coder.resources.SoapCoderRuntimeExceptionBundle;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;

import java.util.HashSet;
import java.util.Set;

/**
 * SoapCoderUtil contains basic functions used by the Soap Coder system.
 * 
 * This class is not intended for general use.
 */

class SoapCoderUtil {
  static final boolean debug = false;
  
  // Checks to see if the given IData can be used with the given NSRecord.

  // Matches when:
  //
  // 1) The Data doc has no duplicate names.
  // 2) All names in a Data doc are in the NSRecord.
  // 3) Each required NSRecord field can be associated with a field in the Data doc;
  //    optional fields may be missing.
  
  static final boolean match(IData iData, NSRecord rec) {
    if ( rec == null ) return true;

    Set data_keys = new HashSet();

    // Check for duplicate keys in the doc:
    //
    IDataCursor idc = iData.getCursor();

    while ( idc.next() ) {
      String data_key = idc.getKey();
      
      if ( data_keys.contains(data_key) ) {
          // The cursor is destroyed before throwing so it is released on the duplicate path as
          // well.
          idc.destroy();
          JournalLogger.log(13, Debug2.FAC_CODER, 1);
          throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, 
                                              SoapCoderRuntimeExceptionBundle.TYPE_MISMATCH_DUPLICATES, "", data_key);
      }
      else data_keys.add(data_key); 
    }
    
    idc.destroy();
    
    // match
    NSField[] flds = rec.getFields();

    for ( int i = 0; i < flds.length; i++ ) {
      String ns_key = flds[i].getName();
      
      // Each matched key is removed so whatever remains afterwards is the set of keys the record
      // does not declare.
      if ( data_keys.contains(ns_key) ) 
        data_keys.remove(ns_key);
      
      else if ( !flds[i].isOptional() ) {
        JournalLogger.log(13, Debug2.FAC_CODER, 1);
        throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, 
            SoapCoderRuntimeExceptionBundle.TYPE_MISMATCH_MISSING, "", flds[i].getName());
      }
    }
    
    // All extra keys are reported together, comma-separated, in hash-set order.
    if (data_keys.size() > 0) {
      StringBuffer sb = new StringBuffer();
      Object[] o = data_keys.toArray();
      
      for ( int i = 0; i < o.length; i++ ) {
        if ( i > 0 ) sb.append(", ");
        
        sb.append(o[i].toString());
      }
      
      JournalLogger.log(13, Debug2.FAC_CODER, 1);
      throw new SoapCoderRuntimeException(SoapCoderRuntimeExceptionBundle.class, 
                                          SoapCoderRuntimeExceptionBundle.TYPE_MISMATCH_EXTRAS, "", sb.toString());
    }
    return true;
  }

}
