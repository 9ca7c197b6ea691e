/*
 * Dispatches incoming RemoteRepository calls on the server side. dispatch resolves each call to
 * one of ten operation numbers, reads any argument from the call's input stream, calls the
 * matching method on an RMIRepositoryImpl, and writes the result to the call's result stream. The
 * operation order and every hash constant must stay in step with RMIRepositoryImpl_Stub. The stub
 * sends either an operation index with the interface hash or a per-method hash. Argument and
 * result encodings mirror what the stub writes and reads.
 */
package com.wm.app.repo;

import com.wm.util.Values;

import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class RMIRepositoryImpl_Skel implements Skeleton {
	/**
	 * Identifies the remote interface. It must equal the stub's interfaceHash, or dispatch rejects
	 * indexed calls.
	 */
	private static final long interfaceHash = -8001953717180320898L;
	/**
	 * The index in this array is the operation number used by dispatch's switch and by the stub's
	 * newCall, so reordering entries breaks both sides.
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
	 * A RepositoryException or runtime error from the server methods leaves dispatch unchanged.
	 * Stream IOExceptions are turned into UnmarshalException for arguments and MarshalException
	 * for results.
	 */
	public void dispatch(Remote remoteObject, RemoteCall call, int opnum, long hash)
		throws Exception
	{
		// A negative opnum means the caller named the method by its per-method hash instead of by
		// index. Each hash here is the constant the stub passes for that method; for example, the
		// stub's contextExists sends 7969984187620777666L, which becomes opnum 0.
		if (opnum < 0)
		{
			if (hash == 7969984187620777666L)
				opnum = 0;
			else if (hash == -774267780598342077L)
				opnum = 1;
			else if (hash == -2278973835134807961L)
				opnum = 2;
			else if (hash == 4061022531628782664L)
				opnum = 3;
			else if (hash == -2677238166163693061L)
				opnum = 4;
			else if (hash == -6819896343492695156L)
				opnum = 5;
			else if (hash == -7806089699036536482L)
				opnum = 6;
			else if (hash == -4473269658099639864L)
				opnum = 7;
			else if (hash == 563174456558742983L)
				opnum = 8;
			else if (hash == -3009240271606727390L)
				opnum = 9;
			else
				throw new UnmarshalException("invalid method hash");
		}
		else
		{
			// With an explicit opnum the hash carries the interface hash, so a client built
			// against a different operation table is refused before any argument is read.
			if (hash != interfaceHash)
				throw new SkeletonMismatchException("interface hash mismatch");
		}
		// The cast throws ClassCastException if this skeleton is dispatched for any other remote
		// object type.
		RMIRepositoryImpl server = (RMIRepositoryImpl) remoteObject;
		switch (opnum)
		{
		case 0: // contextExists(String)
		{
			String contextName;
			try {				
				// The argument is read as a plain object, so a non-String value fails here with
				// ClassCastException rather than UnmarshalException, and the finally block still
				// releases the stream.
				contextName = (String) call.getInputStream().readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);	
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);	
			} finally {
				// Releasing in finally runs even when unmarshalling fails, and always before the
				// server method is called.
				call.releaseInputStream();
			}
			boolean result = server.contextExists(contextName);
			try {
				// getResultStream(true) marks the reply as a normal return. The boolean is written
				// as a primitive, matching the stub's readBoolean.
				call.getResultStream(true).writeBoolean(result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);	
			}
			break;
		}
		case 1: // createContext(String)
		{
			String contextName;
			try {				
				contextName = (String) call.getInputStream().readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);	
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);	
			} finally {
				call.releaseInputStream();
			}
			RemoteRepositoryContext result = server.createContext(contextName);
			try {
				call.getResultStream(true).writeObject(result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);	
			}
			break;
		}
		case 2: // deleteContext(String)
		{
			String contextName;
			try {				
				contextName = (String) call.getInputStream().readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);	
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);	
			} finally {
				call.releaseInputStream();
			}
			server.deleteContext(contextName);
			try {
				// No value is written, but the result stream is still obtained so the caller
				// receives a normal-return reply for this void method.
				call.getResultStream(true);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);	
			}
			break;
		}
		case 3: // getContext(String)
		{
			String contextName;
			try {				
				contextName = (String) call.getInputStream().readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);	
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);	
			} finally {
				call.releaseInputStream();
			}
			RemoteRepositoryContext result = server.getContext(contextName);
			try {
				call.getResultStream(true).writeObject(result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);	
			}
			break;
		}
		case 4: // getRepoConfig()
		{
			// There are no arguments to read, so the input stream is released at once.
			call.releaseInputStream();
			Values result = server.getRepoConfig();
			try {
				call.getResultStream(true).writeObject(result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);	
			}
			break;
		}
		case 5: // getServerState()
		{
			call.releaseInputStream();
			int result = server.getServerState();
			try {
				// Written as a primitive int, matching the stub's readInt.
				call.getResultStream(true).writeInt(result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);	
			}
			break;
		}
		case 6: // isAlive()
		{
			call.releaseInputStream();
			boolean result = server.isAlive();
			try {
				call.getResultStream(true).writeBoolean(result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);	
			}
			break;
		}
		case 7: // isPrimaryServer()
		{
			call.releaseInputStream();
			boolean result = server.isPrimaryServer();
			try {
				call.getResultStream(true).writeBoolean(result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);	
			}
			break;
		}
		case 8: // keys()
		{
			call.releaseInputStream();
			String result[] = server.keys();
			try {
				call.getResultStream(true).writeObject(result);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);	
			}
			break;
		}
		case 9: // setNewPrimaryRef(RemoteRepository)
		{
			RemoteRepository newPrimary;
			try {				
				// The argument is deserialized and cast to RemoteRepository before it is handed to
				// the server.
				newPrimary = (RemoteRepository) call.getInputStream().readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);	
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);	
			} finally {
				call.releaseInputStream();
			}
			server.setNewPrimaryRef(newPrimary);
			try {
				call.getResultStream(true);
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);	
			}
			break;
		}
		default: 
			// Reached only when an explicit opnum is outside 0 to 9, because hash-resolved numbers
			// always fall in that range.
			throw new UnmarshalException("invalid method number");
		}
	}
	public Operation[] getOperations() {
		// A copy is returned so callers cannot alter the shared table that dispatch indexes.
		return operations.clone();
	}

}
