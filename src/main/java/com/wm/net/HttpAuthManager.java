package com.wm.net;

import java.util.Enumeration;
import java.util.Vector;

/**
* The HttpAuthManager is a singleton class to manage authentication request processing.
*/
public class HttpAuthManager {
        // List of registered authentication listeners
        static Vector gListeners;
        
        static {
                init();
        }

        /**
         * Initializes the list of registered listeners.
         */
        static void init() {
                if (gListeners == null) {
                        gListeners = new Vector();
                }
        }
        
        /**
         * Registers an Authentication listener.  This gives an opportunity for the
         * listener to get the authentication headers intercepted for additional
         * processing i.e. Kerberos tickets.
         * Listeners are kept ordered by descending weight.
         * Note: All registration and de-registration operations are synchronized
         * for thread safety.
         * @param fac AuthenticationHandlerFactory instance to register
         */
        public static boolean registerHandlerFactory(AuthenticationHandlerFactory fac) {
                if(fac==null) {
                    return false;
                }
                
                // The weight is read outside the lock; the list stays sorted heaviest first.
                int wt = fac.getWeight();
                
                synchronized(gListeners) {     
                    int size = gListeners.size();
                    int index = 0;
                    if(size!=0) {
                        index = size;
                        
                        AuthenticationHandlerFactory listener;
                        for(int i=0;i<size;i++) {
                            listener=(AuthenticationHandlerFactory) gListeners.elementAt(i);
                            
                            // An entry already registered under the same name and weight is not
                            // added twice. The same name at a different weight is still added.
                            if(wt == listener.getWeight()) {
                                //authentication handler is already registered
                                if(fac.getName().equals(listener.getName())) {
                                    return true;
                                }
                            } else if (wt > listener.getWeight()) {
                                index = i;
                                break;
                            }
                        }                                                        
                    }                    
                    gListeners.insertElementAt(fac,index);
                }
                
                return true;
        }

        /**
         * Removes the registered Authentication listener.
         * Note: All registration and de-registration operations are synchronized
         * for thread safety.
         * @param name String name of the Authentication listener
         */
        public static boolean unregisterHandlerFactory(String name) {
                if(name==null) {
                    // A null name counts as success even though nothing is removed.
                    return true;
                }

                synchronized(gListeners) {
                    int size = gListeners.size();
                    
                    AuthenticationHandlerFactory listener;      
                    for(int i=0;i<size;i++) {
                        listener=(AuthenticationHandlerFactory) gListeners.elementAt(i);
                        if(name.equals(listener.getName())) {
                            gListeners.removeElementAt(i);
                            return true;
                        }
                    }                                                        
                    
                    return false;
                }
        }

        /**
         * Returns a list of Authentication listeners currently attached
         * @return String[] String array of listens active.
         */
        static String[] listListeners() {
                String names[]=null;

                synchronized(gListeners) {
                        int size = gListeners.size();

                        names = new String[size];

                        AuthenticationHandlerFactory fac;

                        for(int i=0;i<size;i++) {
                            fac=(AuthenticationHandlerFactory)gListeners.elementAt(i);
                            names[i] = fac.getName();
                        }
                        
                        return names;
                }
        }
        
        /**
         * Returns a new handler from the first registered factory that can
         * process the given authentication header.
         * @return the handler, or null if no factory can process the header.
         */
        static AuthenticationHandler getAuthHandler(String authHdr) {
            if(authHdr==null) {
                return null;
            }
            
            String newAuth = null;
            
            AuthenticationHandler ret = null;
            
            // The list is scanned without the lock, so concurrent registration can interleave. The
            // first factory in weight order that accepts the header wins.
            for(Enumeration e=gListeners.elements();e.hasMoreElements();) {
                AuthenticationHandlerFactory hal = (AuthenticationHandlerFactory)e.nextElement();
                if(hal.canProcess(authHdr)) {
                    // If the handler can process it, then we'll return a valid authentication handler
                    ret = hal.create(); 
                    break;
                }
            }

            return ret;
        }
        
}
