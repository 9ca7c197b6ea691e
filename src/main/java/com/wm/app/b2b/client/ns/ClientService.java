/*
 * Acts as a client-side proxy for a namespace service. invoke(Values) sends the input as IData
 * under the service's full name to the ContextWrapper and wraps the reply as Values. invoke(IData)
 * goes through that same path. Specification services throw before anything is sent, and both
 * invokeAsUser variants always throw.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

class ClientService extends NSService {

 /**
  * Protected so that subclasses such as ClientPlugInService can use the wrapper set by the
  * constructors.
  */
 protected ContextWrapper context;
public static NSService create(Namespace ns, Values vals, ContextWrapper aContext) {
     return new ClientService(ns, vals, aContext);
}

public static NSService create(Namespace ns, NSPackage pkg, NSName name,
                        NSServiceType svcType, ContextWrapper aContext) {
     return new ClientService(ns, pkg, name, svcType, aContext);
}

private ClientService(Namespace ns, NSPackage pkg, NSName name,
                        NSServiceType svcType, ContextWrapper aContextWrapper) {
     super(ns, pkg, name, svcType);
     this.context = aContextWrapper;
} 
	
protected ClientService(Namespace ns, Values vals, ContextWrapper aContextWrapper) {
     super(ns, vals);
     this.context = aContextWrapper;
} 

public Values invoke(Values input) throws Exception {
     // Specification-type services are rejected with an Exception before the context is called.
     if (getServiceType().isSpecService()) {
     throw new Exception ("Service Specifications cannot be invoked");
     }
     try{
		return Values.use(context.invoke(getNSName().getFullName(), null, input.getIData()));
      } catch (NSRuntimeException e) {
    	  // Rethrows the exception carried in the NSRuntimeException's se field in place of the
    	  // wrapper.
    	  throw e.se;
 	}
}
	
public IData invoke(IData input) throws Exception {
   // Wraps the input as Values, so the specification check and the exception unwrapping apply here
   // too.
   return invoke(Values.use(input));
}
	
public Values invokeAsUser(Values input, String user) throws Exception {
     throw new Exception("invokeAsUser cannot be invoked");
}
	
public IData invokeAsUser(IData input, String user) throws Exception {
     throw new Exception("invokeAsUser cannot be invoked");
}

}
