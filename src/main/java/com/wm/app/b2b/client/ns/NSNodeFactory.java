/*
 * Keeps one shared registry that maps node-type values to class names and builds client namespace
 * nodes from them by reflection. getInstance creates the single instance under a lock and fills in
 * the default mappings before any caller can see it. The public create picks a class name: first
 * an exact registered type value, then the default service class for service types, then the
 * general default class. The private create loads that class through the current class loader and
 * calls its static create method. Every checked reflection failure prints a stack trace and yields
 * null instead of a node.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class NSNodeFactory {
    
    private static volatile NSNodeFactory  instance = null;
    /**
     * Keyed by NSType.getValue(), so registering a type with the same value replaces the earlier
     * class name; the three flow service types, for example, all map to LazyClientFlowService.
     */
    private Map nsTypesAndNSNodes = new HashMap();
    private String defaultNSNode = null;
    private String defaultNSService = null;
    /**
     * Starts as this class's own loader; registerClassLoader swaps it, which affects only create
     * calls made afterwards.
     */
    private ClassLoader classLoader = getClass().getClassLoader();

    public static NSNodeFactory getInstance() {
        // Double-checked locking; the field is volatile and assigned only once fully built, so the
        // unsynchronized first read sees either null or a complete instance.
        if (instance == null) {
            // The lock object is the NSNodeFactory Class itself, looked up once by name and cached
            // in nsNodeFactoryClass.
            synchronized (nsNodeFactoryClass==null ? 
                            nsNodeFactoryClass=
                                classForName("com.wm.app."+
                                             "b2b.client.ns.NSNodeFactory") 
                            : nsNodeFactoryClass) {
                if (instance == null) {
                    NSNodeFactory newInstance = new NSNodeFactory();
                    // Defaults are registered inside the lock, before any caller can reach the
                    // instance through either path.
                    newInstance.registerDefaultNSNodes();
                    instance = newInstance;
                }
            }
        }
        return instance;
    }
    
    /**
     * Service types not listed here fall back to ClientService, and any other unlisted type falls
     * back to ClientPlugInNode.
     */
    private void registerDefaultNSNodes() {
        register(NSInterface.TYPE,
                 "com.wm.app.b2b.client.ns.ClientInterface");
        register(
                 NSServiceType.create("AdapterService", 
                        "unknown"),
                 "com.wm.app.b2b.client.ns.ClientPlugInService");
        register(NSServiceType.create(
                       "AdapterService", "default"),
                 "com.wm.app.b2b.client.ns.ClientPlugInService");
        register(NSServiceType.create(
                       "flow", "default"),
                 "com.wm.app.b2b.client.ns.LazyClientFlowService");
        register(NSServiceType.create(
                       "flow", 
                       "webservice"),
                 "com.wm.app.b2b.client.ns.LazyClientFlowService");
        register(NSServiceType.create(
                       "flow", "unknown"),
                 "com.wm.app.b2b.client.ns.LazyClientFlowService");
        registerDefaultService(
                "com.wm.app.b2b.client.ns.ClientService");
        register(NSRecord.TYPE,
                 "com.wm.app.b2b.client.ns.ClientRecord");
        register(NSSchema.TYPE,
                 "com.wm.app.b2b.client.ns.ClientSchema");
        register(NSTrigger.TYPE,
                 "com.wm.app.b2b.client.ns.ClientTrigger");
        registerDefault("com.wm.app.b2b.client.ns.ClientPlugInNode");
    }

    private NSNodeFactory(){
        // hide constructor for singleton pattern
    }

    public void registerClassLoader(ClassLoader aClassLoader) {
        classLoader = aClassLoader;
    }
        
    /**
     * Always reports true; a null nodeType fails with NullPointerException at getValue().
     */
    public boolean register(NSType nodeType, String nsNodeClassName) {
        nsTypesAndNSNodes.put(nodeType.getValue(), nsNodeClassName);
        return true;
    }
        
    public void registerDefault(String anNSNodeClassName) {
        defaultNSNode = anNSNodeClassName;
    }

    public void registerDefaultService(String anNSNodeClassName) {
        defaultNSService = anNSNodeClassName;
    }

    public NSNode create(NSType nsType, Namespace aNamespace, 
                         Values aValues,ContextWrapper aContextWrapper) { 
        if(nsType==null){
            System.out.println("ASSERT " +
                    "in NSNodeFactory.create(): NSType is null.");
            return null;
        }
        String className = null;
        // Example: AdapterService/"unknown" is found in the map and gives ClientPlugInService,
        // while an unregistered service type skips to defaultNSService.
        if (nsTypesAndNSNodes.containsKey(nsType.getValue())) {
            className = (String)nsTypesAndNSNodes.get(nsType.getValue());
        } else if (nsType instanceof NSServiceType) {
            className = defaultNSService;
        } else {
            className = defaultNSNode;
        }
        // className is still null if no matching default was registered, and the private create
        // then returns null.
        return create(className, aNamespace, aValues, aContextWrapper);
    }

    // Instantiates the node through the class's static create(Namespace, Values, ContextWrapper)
    private NSNode create(String nsNodeClassName, Namespace aNamespace, 
                         Values aValues,ContextWrapper aContextWrapper) { 
        if(nsNodeClassName==null){
            System.out.println("ASSERT " +
                    "in NSNodeFactory.create(): nsNodeClassName is null.");
            return null;
        }  
        Class nsNodeClass = null;
        try{
            nsNodeClass = classLoader.loadClass(nsNodeClassName);
            // The signature must match exactly, and getDeclaredMethod finds only methods declared
            // on that class, so a create inherited from a superclass ends in
            // NoSuchMethodException.
            Class[] parameterTypes = {
                    Namespace.class
                    ,Values.class
                    ,contextWrapperClass==null? 
                         contextWrapperClass=
                             classForName("com.wm.app.b2b."+
                                          "client.ns.ContextWrapper")
                         :contextWrapperClass
            };
            Method factoryMethod = 
                nsNodeClass
                  .getDeclaredMethod("create", parameterTypes);
            Object[] parameters = {
                aNamespace,
                aValues,
                aContextWrapper
            };
            
            // Invoked with a null receiver because the method is expected to be static; a result
            // that is not an NSNode throws ClassCastException, which none of the catches below
            // handle.
            return (NSNode)factoryMethod.invoke(null, parameters);
        }catch(ClassNotFoundException e){
            e.printStackTrace();
            return null;
        }catch(NoSuchMethodException e){
            e.printStackTrace();
            return null;
        }catch(InvocationTargetException e){
            e.printStackTrace();
            return null;
        }catch(IllegalAccessException e){
            e.printStackTrace();
            return null;
        }
    }
    
    
    
       /**
        * Lazily filled caches for Class objects that the code looks up by name.
        */
       static Class nsNodeFactoryClass;
       static Class contextWrapperClass;
       
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so the expressions that
     * use it need no try block.
     */
    static Class classForName(String className){
        try{
            return Class.forName(className);
        } catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
}
