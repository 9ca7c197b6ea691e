package com.wm.util;

/**
 * Archive job rotates the trace log, either by renaming it with a timestamp
 * or by moving it to a dated subdirectory, depending on the Server property
 * watt.server.logRotate.
 */
class ArchiveJob implements Runnable
{
    Trace trace;

    public ArchiveJob(Trace t) 
    {
        trace = t;
    }

    /**
     * Pads only to two digits, for month, day, hour and minute values, all below 100.
     */
    private String getPadNum(int num){
        if(num < 10) {
            return "0"+num;
        } else {
            return ""+num;
        }            
    }

    /**
    * create the archive directory next to the log file based on timestamp
    * i.e  daily/<yyyy>/<mm>/<dd>/hh_mm
    */
    public java.io.File moveLog(){
        // Each call reads the current time, so two runs in the same minute yield the same
        // directory.
        java.util.Calendar cal           = java.util.Calendar.getInstance();
        java.io.File f                   = new java.io.File(trace.getLogFile());
        String parentDir                 = f.getParent();
        // MONTH is zero-based in Calendar, hence the +1. Example: month index 0, day 7, hour 9,
        // minute 5 gives daily/<year>/01/07/09_05.
        java.io.File dest                = new java.io.File(parentDir,
            "daily"+java.io.File.separator + cal.get(java.util.Calendar.YEAR)
                    +java.io.File.separator + getPadNum(cal.get(java.util.Calendar.MONTH)+1)
                    +java.io.File.separator + getPadNum(cal.get(java.util.Calendar.DATE))
                    +java.io.File.separator + getPadNum(cal.get(java.util.Calendar.HOUR_OF_DAY))
                         + "_" + getPadNum(cal.get(java.util.Calendar.MINUTE)));
        // Creates every missing level; an already existing directory is not an error and the
        // result is ignored.
        dest.mkdirs();
        return dest;
    }

    /**
    * create a rotation id based on timestamp
    * i.e  YYYYMMDDHHmm
    */
    public String renameLog(){
        java.util.Calendar cal           = java.util.Calendar.getInstance();
        // The leading int makes the whole expression string concatenation. Example: month index
        // 11, day 31, hour 23, minute 59 gives <year>12312359.
        String dtstamp                   = cal.get(java.util.Calendar.YEAR)+  
                                            getPadNum(cal.get(java.util.Calendar.MONTH)+1)+
                                            getPadNum(cal.get(java.util.Calendar.DATE)) +
                                            getPadNum(cal.get(java.util.Calendar.HOUR_OF_DAY)) +
                                            getPadNum(cal.get(java.util.Calendar.MINUTE));
        return dtstamp;
    }    
 
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        try {            
            // Defaults to "rename" when the property is unset; any value other than rename or move
            // leaves the log untouched.
            String logrotate = Config.getProperty("rename", "watt.server.logRotate");
            if(logrotate.equalsIgnoreCase("rename")) {
                String rotationid = renameLog();
                trace.rotate(rotationid);
            } else if(logrotate.equalsIgnoreCase("move")) {
                java.io.File archiveLoc = moveLog();
                trace.rotate(archiveLoc);
            }
        } catch (Exception e){
            
        }
    }
}
