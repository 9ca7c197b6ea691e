/*
 * Holds a process-wide debug switch and level in static fields, and offers print helpers that
 * write to standard output only when the switch is on. Running a constructor, directly or through
 * getInstance, is the only way to change the statics, which default to off and level 5.
 */
package com.wm.g11n.ui;

/**
   * A singleton class holding the global debug flag and debug level.
   */
public class DEBUG {
        private static boolean debug = false;
        private static int debug_level = 5;
        protected static DEBUG Singleton = null;
	
        public static boolean VALUE(){
                return debug;
        }

        public static int LEVEL(){
                return debug_level;
        }

        protected DEBUG(boolean on, int level){
                // Accepted levels are 0 to 10 inclusive; anything else throws before the flags
                // change.
                if (level <= 10 && level >= 0){
                        debug = on;
                        debug_level = level;
                }else{
                        throw new IllegalArgumentException();
                }
        }

        protected DEBUG(){
                ;
        }
        
        public DEBUG getInstance(boolean on, int level){
                // Only the first call creates the instance, so later calls ignore their on and
                // level arguments.
                if (Singleton == null){
                        Singleton = new DEBUG(on, level);
                }
                return Singleton;
        }
        
       public static void println(String s){
                if (debug){
                        System.out.println(s);
                }
        }
      public static void print(String s){
                if (debug){
                        System.out.print(s);
                }
        }
        public static void println(String s, int matchLevel){
                // A message prints when its matchLevel is at most the current level: with level 5,
                // matchLevel 3 prints and 7 does not.
                if (debug_level >= matchLevel && debug){
                        System.out.println(s);
                }
        }
      public static void print(String s, int matchLevel){
                if (debug_level >= matchLevel && debug){
                        System.out.print(s);
                }
        }
}
