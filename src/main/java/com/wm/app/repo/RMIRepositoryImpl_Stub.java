/*
 * Implements RemoteRepository on the client by forwarding each call through the inherited
 * RemoteRef to the server, where RMIRepositoryImpl_Skel unpacks it. A static initializer chooses
 * once, at class load, between two wire protocols. If RemoteRef offers invoke(Remote, Method,
 * Object[], long), each method passes its cached reflective Method, its arguments and a per-method
 * hash. Otherwise each method opens a RemoteCall with an operation index and the interface hash,
 * writes arguments, invokes, reads the result and calls done. Every method then filters exceptions
 * the same way, so only declared exceptions or RuntimeException reach the caller.
 */
package com.wm.app.repo;

import com.wm.util.Values;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIRepositoryImpl_Stub extends RemoteStub implements RemoteRepository, Remote {
	/**
	 * Indexes here are the operation numbers passed to newCall. They must match the skeleton's
	 * operations table and switch cases.
	 */
	private static final Operation operations[] = { 
		new Operation("boolean contextExists(java.lang.String)")
		, new Operation("com.wm.app.repo.RemoteRepositoryContext createContext(java.lang.String)")
		, new Operation("void deleteContext(java.lang.String)")
		, new Operation("com.wm.app.repo.RemoteRepositoryContext getContext(java.lang.String)")
		, new Operation("com.wm.util.Values getRepoConfig()")
		, new Operation("int getServerState()")
		, new Operation("boolean isAlive()")
		, new Operation("boolean isPrimaryServer()")
		, new Operation("java.lang.String keys()[]")
		, new Operation("void setNewPrimaryRef(com.wm.app.repo.RemoteRepository)")
	};
	/**
	 * Sent with every indexed call. It must equal the skeleton's interfaceHash, or the server
	 * throws SkeletonMismatchException.
	 */
	private static final long interfaceHash = -8001953717180320898L;
	/**
	 * Fixes the serialized-form version of this stub class, which is serializable through
	 * RemoteStub.
	 */
	private static final long serialVersionUID = 2;
	/**
	 * Chosen once in the static initializer and read by every remote method; true selects the
	 * reflective invoke path.
	 */
	private static boolean useNewInvoke;
	/**
	 * Class caches filled lazily through classForName by the static initializer, so each name is
	 * resolved at most once.
	 */
	static java.lang.Class remoteRefClass;
	static java.lang.Class remoteClass;
	static java.lang.Class methodClass;
	static java.lang.Class objectArrayClass;
	static java.lang.Class remoteRepositoryClass;
	/**
	 * Reflective handles for the RemoteRepository methods. They are assigned only after the
	 * four-argument invoke is found, and are passed to ref.invoke on that path.
	 */
	private static java.lang.reflect.Method contextExistsMethod;
	private static java.lang.reflect.Method createContextMethod;
	private static java.lang.reflect.Method deleteContextMethod;
	private static java.lang.reflect.Method getContextMethod;
	private static java.lang.reflect.Method getRepoConfigMethod;
	private static java.lang.reflect.Method getServerStateMethod;
	private static java.lang.reflect.Method isAliveMethod;
	private static java.lang.reflect.Method isPrimaryServerMethod;
	private static java.lang.reflect.Method keysMethod;
	private static java.lang.reflect.Method setNewPrimaryRefMethod;
	static {
		try
		{
			// Probes for the four-argument RemoteRef.invoke. If RemoteRef lacks it, getMethod
			// throws NoSuchMethodException and the catch selects the indexed protocol.
			java.lang.Class cl = (remoteRefClass != null) ? remoteRefClass : (remoteRefClass = classForName("java.rmi.server.RemoteRef"));
			cl.getMethod("invoke",
				new java.lang.Class[] {
					(remoteClass != null) ? remoteClass : (remoteClass = classForName("java.rmi.Remote")),
					(methodClass != null) ? methodClass : (methodClass = classForName("java.lang.reflect.Method")),
					(objectArrayClass != null) ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;")),
					long.class
				});
			// Set before the Method lookups. Any NoSuchMethodException from those lookups also
			// lands in the catch and resets it to false, so the flag stays true only when all ten
			// handles were found.
			useNewInvoke = true;
			java.lang.Class cl2 = (remoteRepositoryClass != null) ? remoteRepositoryClass : (remoteRepositoryClass = classForName("com.wm.app.repo.RemoteRepository"));
			contextExistsMethod = cl2.getMethod("contextExists", new java.lang.Class[] {java.lang.String.class});
			java.lang.Class cl3 = (remoteRepositoryClass != null) ? remoteRepositoryClass : (remoteRepositoryClass = classForName("com.wm.app.repo.RemoteRepository"));
			createContextMethod = cl3.getMethod("createContext", new java.lang.Class[] {java.lang.String.class});
			java.lang.Class cl4 = (remoteRepositoryClass != null) ? remoteRepositoryClass : (remoteRepositoryClass = classForName("com.wm.app.repo.RemoteRepository"));
			deleteContextMethod = cl4.getMethod("deleteContext", new java.lang.Class[] {java.lang.String.class});
			java.lang.Class cl5 = (remoteRepositoryClass != null) ? remoteRepositoryClass : (remoteRepositoryClass = classForName("com.wm.app.repo.RemoteRepository"));
			getContextMethod = cl5.getMethod("getContext", new java.lang.Class[] {java.lang.String.class});
			java.lang.Class cl6 = (remoteRepositoryClass != null) ? remoteRepositoryClass : (remoteRepositoryClass = classForName("com.wm.app.repo.RemoteRepository"));
			getRepoConfigMethod = cl6.getMethod("getRepoConfig", new java.lang.Class[] {});
			java.lang.Class cl7 = (remoteRepositoryClass != null) ? remoteRepositoryClass : (remoteRepositoryClass = classForName("com.wm.app.repo.RemoteRepository"));
			getServerStateMethod = cl7.getMethod("getServerState", new java.lang.Class[] {});
			java.lang.Class cl8 = (remoteRepositoryClass != null) ? remoteRepositoryClass : (remoteRepositoryClass = classForName("com.wm.app.repo.RemoteRepository"));
			isAliveMethod = cl8.getMethod("isAlive", new java.lang.Class[] {});
			java.lang.Class cl9 = (remoteRepositoryClass != null) ? remoteRepositoryClass : (remoteRepositoryClass = classForName("com.wm.app.repo.RemoteRepository"));
			isPrimaryServerMethod = cl9.getMethod("isPrimaryServer", new java.lang.Class[] {});
			java.lang.Class cl10 = (remoteRepositoryClass != null) ? remoteRepositoryClass : (remoteRepositoryClass = classForName("com.wm.app.repo.RemoteRepository"));
			keysMethod = cl10.getMethod("keys", new java.lang.Class[] {});
			java.lang.Class cl11 = (remoteRepositoryClass != null) ? remoteRepositoryClass : (remoteRepositoryClass = classForName("com.wm.app.repo.RemoteRepository"));
			// setNewPrimaryRef takes a RemoteRepository, so the same cached interface class is
			// both the lookup target and the parameter type.
			setNewPrimaryRefMethod = cl11.getMethod("setNewPrimaryRef", new java.lang.Class[] {(remoteRepositoryClass != null) ? remoteRepositoryClass : (remoteRepositoryClass = classForName("com.wm.app.repo.RemoteRepository"))});
		}
		catch (java.lang.NoSuchMethodException e)
		{
			// With the flag false, every method uses newCall, operation numbers and the interface
			// hash instead.
			useNewInvoke = false;
		}
	}
	public RMIRepositoryImpl_Stub() {
		super();
	}
	/**
	 * Wraps the given RemoteRef, which every remote method below uses as ref to reach the server.
	 */
	public RMIRepositoryImpl_Stub(RemoteRef ref) {
		super(ref);
	}
	/**
	 * Turns a missing class into NoClassDefFoundError. Being an Error, it escapes the static
	 * initializer's NoSuchMethodException catch and fails class initialization.
	 */
	static java.lang.Class classForName(java.lang.String name) {
		try {
			return (java.lang.Class.forName(name));
		} catch (java.lang.ClassNotFoundException ex) {
			throw new java.lang.NoClassDefFoundError(ex.getMessage());
		}
	}
	public boolean contextExists(String contextName)
		throws com.wm.app.repo.RepositoryException, java.rmi.RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				// The hash identifies contextExists, and the skeleton maps this same constant to
				// opnum 0. The reply arrives boxed, so it is unboxed here.
				Boolean result = (Boolean) ref.invoke(this, contextExistsMethod, new java.lang.Object[] {contextName}, 7969984187620777666L);
				return result.booleanValue();
			}
			else
			{
				// Opnum 0 indexes operations. With an explicit opnum the skeleton checks
				// interfaceHash instead of a method hash.
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 0, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					out.writeObject(contextName);
				}
				catch (java.io.IOException ex)
				{
					throw new MarshalException("error marshalling arguments", ex);
				}
				// Sends the call and waits for the reply. Server-side exceptions are raised from
				// here rather than from the stream reads.
				ref.invoke(call);
				try
				{
					ObjectInput in = call.getInputStream();
					// Read as a primitive to mirror the skeleton's writeBoolean.
					return in.readBoolean();
				}
				catch (java.io.IOException ex)
				{
					throw new UnmarshalException("error unmarshalling return", ex);
				}
				finally
				{
					// done runs in finally, so the call is finished even when reading the result
					// fails.
					ref.done(call);
				}
			}
		}
		catch(java.lang.RuntimeException e)
		{
			// RuntimeException, RemoteException and RepositoryException are rethrown before the
			// generic catch, so they stay unwrapped. MarshalException and UnmarshalException are
			// RemoteExceptions and pass through here too.
			throw e;
		}
		catch(java.rmi.RemoteException e)
		{
			throw e;
		}
		catch(com.wm.app.repo.RepositoryException e)
		{
			throw e;
		}
		catch(java.lang.Exception e)
		{
			// Any other checked exception, which ref.invoke is declared to throw, is wrapped in
			// UnexpectedException. That is a RemoteException, so the method still throws only what
			// RemoteRepository declares.
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	public RemoteRepositoryContext createContext(String contextName)
		throws com.wm.app.repo.RepositoryException, java.rmi.RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				// The context comes back as the object the skeleton wrote with writeObject and is
				// returned as is.
				RemoteRepositoryContext result = (RemoteRepositoryContext) ref.invoke(this, createContextMethod, new java.lang.Object[] {contextName}, -774267780598342077L);
				return result;
			}
			else
			{
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 1, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					out.writeObject(contextName);
				}
				catch (java.io.IOException ex)
				{
					throw new MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				try
				{
					ObjectInput in = call.getInputStream();
					// ClassNotFoundException is possible here because the reply is a deserialized
					// object, unlike the primitive replies.
					return (RemoteRepositoryContext)in.readObject();
				}
				catch (java.io.IOException ex)
				{
					throw new UnmarshalException("error unmarshalling return", ex);
				}
				catch (java.lang.ClassNotFoundException ex)
				{
					throw new UnmarshalException("error unmarshalling return", ex);
				}
				finally
				{
					ref.done(call);
				}
			}
		}
		catch(java.lang.RuntimeException e)
		{
			throw e;
		}
		catch(java.rmi.RemoteException e)
		{
			throw e;
		}
		catch(com.wm.app.repo.RepositoryException e)
		{
			throw e;
		}
		catch(java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	public void deleteContext(String contextName)
		throws com.wm.app.repo.RepositoryException, java.rmi.RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				// Nothing is returned, so the value from invoke is ignored.
				ref.invoke(this, deleteContextMethod, new java.lang.Object[] {contextName}, -2278973835134807961L);
			}
			else
			{
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 2, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					out.writeObject(contextName);
				}
				catch (java.io.IOException ex)
				{
					throw new MarshalException("error marshalling arguments", ex);
				}
				// No result is read, so done directly follows invoke.
				ref.invoke(call);
				ref.done(call);
			}
		}
		catch(java.lang.RuntimeException e)
		{
			throw e;
		}
		catch(java.rmi.RemoteException e)
		{
			throw e;
		}
		catch(com.wm.app.repo.RepositoryException e)
		{
			throw e;
		}
		catch(java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	public RemoteRepositoryContext getContext(String contextName)
		throws com.wm.app.repo.RepositoryException, java.rmi.RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				RemoteRepositoryContext result = (RemoteRepositoryContext) ref.invoke(this, getContextMethod, new java.lang.Object[] {contextName}, 4061022531628782664L);
				return result;
			}
			else
			{
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 3, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					out.writeObject(contextName);
				}
				catch (java.io.IOException ex)
				{
					throw new MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				try
				{
					ObjectInput in = call.getInputStream();
					return (RemoteRepositoryContext)in.readObject();
				}
				catch (java.io.IOException ex)
				{
					throw new UnmarshalException("error unmarshalling return", ex);
				}
				catch (java.lang.ClassNotFoundException ex)
				{
					throw new UnmarshalException("error unmarshalling return", ex);
				}
				finally
				{
					ref.done(call);
				}
			}
		}
		catch(java.lang.RuntimeException e)
		{
			throw e;
		}
		catch(java.rmi.RemoteException e)
		{
			throw e;
		}
		catch(com.wm.app.repo.RepositoryException e)
		{
			throw e;
		}
		catch(java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	public Values getRepoConfig()
		throws com.wm.app.repo.RepositoryException, java.rmi.RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				// A null argument array is passed for methods with no parameters.
				Values result = (Values) ref.invoke(this, getRepoConfigMethod, null, -2677238166163693061L);
				return result;
			}
			else
			{
				// Without arguments the output stream is never requested, and the call is sent at
				// once.
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 4, interfaceHash);
				ref.invoke(call);
				try
				{
					ObjectInput in = call.getInputStream();
					return (Values)in.readObject();
				}
				catch (java.io.IOException ex)
				{
					throw new UnmarshalException("error unmarshalling return", ex);
				}
				catch (java.lang.ClassNotFoundException ex)
				{
					throw new UnmarshalException("error unmarshalling return", ex);
				}
				finally
				{
					ref.done(call);
				}
			}
		}
		catch(java.lang.RuntimeException e)
		{
			throw e;
		}
		catch(java.rmi.RemoteException e)
		{
			throw e;
		}
		catch(com.wm.app.repo.RepositoryException e)
		{
			throw e;
		}
		catch(java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	public int getServerState()
		throws com.wm.app.repo.RepositoryException, java.rmi.RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				// The int result arrives boxed as Integer on this path and as a primitive through
				// readInt on the other.
				Integer result = (Integer) ref.invoke(this, getServerStateMethod, null, -6819896343492695156L);
				return result.intValue();
			}
			else
			{
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 5, interfaceHash);
				ref.invoke(call);
				try
				{
					ObjectInput in = call.getInputStream();
					return in.readInt();
				}
				catch (java.io.IOException ex)
				{
					throw new UnmarshalException("error unmarshalling return", ex);
				}
				finally
				{
					ref.done(call);
				}
			}
		}
		catch(java.lang.RuntimeException e)
		{
			throw e;
		}
		catch(java.rmi.RemoteException e)
		{
			throw e;
		}
		catch(com.wm.app.repo.RepositoryException e)
		{
			throw e;
		}
		catch(java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	public boolean isAlive()
		throws com.wm.app.repo.RepositoryException, java.rmi.RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				// Same shape as contextExists, with the hash the skeleton maps to opnum 6.
				Boolean result = (Boolean) ref.invoke(this, isAliveMethod, null, -7806089699036536482L);
				return result.booleanValue();
			}
			else
			{
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 6, interfaceHash);
				ref.invoke(call);
				try
				{
					ObjectInput in = call.getInputStream();
					return in.readBoolean();
				}
				catch (java.io.IOException ex)
				{
					throw new UnmarshalException("error unmarshalling return", ex);
				}
				finally
				{
					ref.done(call);
				}
			}
		}
		catch(java.lang.RuntimeException e)
		{
			throw e;
		}
		catch(java.rmi.RemoteException e)
		{
			throw e;
		}
		catch(com.wm.app.repo.RepositoryException e)
		{
			throw e;
		}
		catch(java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	public boolean isPrimaryServer()
		throws com.wm.app.repo.RepositoryException, java.rmi.RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				// Same shape as contextExists, with the hash the skeleton maps to opnum 7.
				Boolean result = (Boolean) ref.invoke(this, isPrimaryServerMethod, null, -4473269658099639864L);
				return result.booleanValue();
			}
			else
			{
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 7, interfaceHash);
				ref.invoke(call);
				try
				{
					ObjectInput in = call.getInputStream();
					return in.readBoolean();
				}
				catch (java.io.IOException ex)
				{
					throw new UnmarshalException("error unmarshalling return", ex);
				}
				finally
				{
					ref.done(call);
				}
			}
		}
		catch(java.lang.RuntimeException e)
		{
			throw e;
		}
		catch(java.rmi.RemoteException e)
		{
			throw e;
		}
		catch(com.wm.app.repo.RepositoryException e)
		{
			throw e;
		}
		catch(java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	public String[] keys()
		throws com.wm.app.repo.RepositoryException, java.rmi.RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				// The String array comes back as one serialized object on both paths.
				String result[] = (String[]) ref.invoke(this, keysMethod, null, 563174456558742983L);
				return result;
			}
			else
			{
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 8, interfaceHash);
				ref.invoke(call);
				try
				{
					ObjectInput in = call.getInputStream();
					return (String[])in.readObject();
				}
				catch (java.io.IOException ex)
				{
					throw new UnmarshalException("error unmarshalling return", ex);
				}
				catch (java.lang.ClassNotFoundException ex)
				{
					throw new UnmarshalException("error unmarshalling return", ex);
				}
				finally
				{
					ref.done(call);
				}
			}
		}
		catch(java.lang.RuntimeException e)
		{
			throw e;
		}
		catch(java.rmi.RemoteException e)
		{
			throw e;
		}
		catch(com.wm.app.repo.RepositoryException e)
		{
			throw e;
		}
		catch(java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
	public void setNewPrimaryRef(RemoteRepository newPrimary)
		throws com.wm.app.repo.RepositoryException, java.rmi.RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				// The RemoteRepository argument is serialized with the call, matching the
				// skeleton's readObject and cast for opnum 9.
				ref.invoke(this, setNewPrimaryRefMethod, new java.lang.Object[] {newPrimary}, -3009240271606727390L);
			}
			else
			{
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 9, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					out.writeObject(newPrimary);
				}
				catch (java.io.IOException ex)
				{
					throw new MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				// Void method: no result is read, so done directly follows invoke.
				ref.done(call);
			}
		}
		catch(java.lang.RuntimeException e)
		{
			throw e;
		}
		catch(java.rmi.RemoteException e)
		{
			throw e;
		}
		catch(com.wm.app.repo.RepositoryException e)
		{
			throw e;
		}
		catch(java.lang.Exception e)
		{
			throw new java.rmi.UnexpectedException("undeclared checked exception", e);
		}
	}
}
