/*
 * Server-side RMI skeleton that turns an incoming remote call into a call on an
 * RMIRepositoryContextImpl and sends the result back to the client. dispatch first settles a
 * method number. If the caller sends a number, dispatch checks the interface hash; if not, it
 * translates a per-method hash into a number. It then installs a deserialization filter on the
 * call's input stream. Each switch case reads its arguments in signature order, releases the input
 * stream, invokes the matching server method and opens the result stream to write any return
 * value. The order of the operations table matches the case numbers in the switch, so the two must
 * change together.
 */
package com.wm.app.repo;

import java.io.ObjectInput;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Holds no instance state: every field is static and final, and dispatch works only on locals, so
 * one instance can serve concurrent calls.
 */
public final class RMIRepositoryContextImpl_Skel implements Skeleton {

	// Constructor
	public RMIRepositoryContextImpl_Skel() {
	}

	/**
	 * Index i here describes the method handled by case i in dispatch; for example index 3 is get,
	 * and case 3 reads a long, a String and two ints, matching that signature.
	 */
	private static final Operation[] operations = { new Operation("boolean add(long, java.lang.String, byte[])"),
			new Operation("boolean containsKey(long, java.lang.String)"), new Operation("byte elements(long)[][]"),
			new Operation("byte get(long, java.lang.String, int, int)[]"), new Operation("int getContextState(long)"),
			new Operation("java.lang.String getKey(long)"), new Operation("boolean isContextLocked(long)"),
			new Operation("boolean isEntryLocked(long, java.lang.String)"),
			new Operation("java.lang.String keys(long)[]"), new Operation("boolean lockContext(long)"),
			new Operation("boolean lockEntry(long, java.lang.String, int, int)"),
			new Operation("void put(long, java.lang.String, byte[])"),
			new Operation("boolean remove(long, java.lang.String)"), new Operation("void setContextState(long, int)"),
			new Operation("void unlockContext(long)"), new Operation("void unlockEntry(long, java.lang.String)"),
			new Operation("void update(long, java.lang.String, byte[])") };

	/**
	 * A caller that sends an explicit method number must also send exactly this value, otherwise
	 * dispatch refuses the call before reading any argument.
	 */
	private static final long interfaceHash = -667635935942840229L;

	// object arguments of the remote methods are only strings and byte arrays
	private static final ObjectInputFilter ARGUMENT_FILTER = info -> {
		// serialClass is null when the filter is consulted only for limits such as depth or
		// reference counts, not for a new class.
		final Class<?> c = info.serialClass();
		if (c == null) {
			// UNDECIDED leaves those limit checks to any process-wide filter or to the default
			// behaviour instead of rejecting them.
			return ObjectInputFilter.Status.UNDECIDED;
		}
		// Exact class identity is tested, so a byte[][] or any other type sent as an argument
		// makes readObject throw InvalidClassException, an IOException that the cases turn into an
		// UnmarshalException.
		return (c == String.class || c == byte[].class) ? ObjectInputFilter.Status.ALLOWED
				: ObjectInputFilter.Status.REJECTED;
	};

	/**
	 * Filtering depends on the runtime type: an ObjectInput that is not an ObjectInputStream is
	 * left without this filter.
	 */
	private static void restrictArguments(final ObjectInput in) {
		if (in instanceof ObjectInputStream) {
			// ObjectInputStream also refuses a new filter once reading has begun, and that
			// exception is swallowed here as well.
			try {
				((ObjectInputStream) in).setObjectInputFilter(ARGUMENT_FILTER);
			} catch (final IllegalStateException ex) {
				// a filter has already been installed on this stream; it stays in effect
			}
		}
	}

	public Operation[] getOperations() {
		// A copy is returned so callers cannot replace or reorder entries in the shared table
		// whose indexes are the method numbers.
		return operations.clone();
	}

	/**
	 * methodnum is non-negative when the client names the method by index and negative when it
	 * names it by a per-method value passed in hash.
	 */
	public void dispatch(final Remote remote, final RemoteCall call, int methodnum, final long hash) throws Exception {
		// Shared by all cases; each case assigns them from the call as needed.
		ObjectInput in = null;
		ObjectOutput out = null;

		if (methodnum >= 0) {
			// With an explicit number, only the whole-interface value is checked here; an
			// out-of-range number is caught later by the switch default.
			if (hash != interfaceHash) {
				throw new SkeletonMismatchException("interface hash mismatch");
			}
		} else {
			// no method number given: map the method hash to one
			if (hash == -4505098217024350031L) {
				methodnum = 0;
			} else if (hash == -2278894739582746415L) {
				methodnum = 1;
			} else if (hash == 569444218699550849L) {
				methodnum = 2;
			} else if (hash == -595509173191772078L) {
				methodnum = 3;
			} else if (hash == -6204675722215672503L) {
				methodnum = 4;
			} else if (hash == -74702824103739201L) {
				methodnum = 5;
			} else if (hash == -7111357993865736584L) {
				methodnum = 6;
			} else if (hash == -6628791095666543415L) {
				methodnum = 7;
			} else if (hash == 1093938298850529145L) {
				methodnum = 8;
			} else if (hash == 8883260006819260129L) {
				methodnum = 9;
			} else if (hash == 8250658202346772426L) {
				methodnum = 10;
			} else if (hash == -7571907166514549776L) {
				methodnum = 11;
			} else if (hash == -1815599813430757661L) {
				methodnum = 12;
			} else if (hash == -9100733693346508918L) {
				methodnum = 13;
			} else if (hash == 2346241384131604250L) {
				methodnum = 14;
			} else if (hash == -9214832605463369460L) {
				methodnum = 15;
			} else if (hash == 5657687557150029084L) {
				methodnum = 16;
			} else {
				// An unrecognised value aborts the call before any argument is read.
				throw new UnmarshalException("invalid method hash");
			}
		}

		try {
			// The filter is installed before any case calls readObject, so every object argument
			// passes through it; an IOException here is reported like any other unmarshalling
			// failure.
			restrictArguments(call.getInputStream());
		} catch (final java.io.IOException ioex) {
			throw new UnmarshalException("error unmarshalling arguments", ioex);
		}

		// The remote object must be an RMIRepositoryContextImpl; any other type fails this cast
		// with ClassCastException.
		final RMIRepositoryContextImpl server = (RMIRepositoryContextImpl) remote;
		switch (methodnum) {
		// add(long, java.lang.String, byte[])
		case 0: {
			// Declared as Object, so the primitives read below are boxed and then unboxed by the
			// casts at the server call.
			Object id;
			Object key;
			Object value;
			boolean result;
			try {
				in = call.getInputStream();
				// Arguments are read in signature order, the long first and then the key and value
				// objects; this must match the order in which the client wrote them.
				id = in.readLong();
				key = in.readObject();
				value = in.readObject();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} catch (final java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling arguments", ex);
			} finally {
				// Releasing in finally frees the input stream whether reading succeeded or not,
				// and always before the server method runs.
				call.releaseInputStream();
			}
			// An exception from the server method leaves dispatch unchanged; the result stream is
			// opened only after a normal return.
			result = server.add((long) id, (java.lang.String) key, (byte[]) value);
			try {
				// true marks a normal return; the boolean is then written with the primitive
				// writer that matches the declared return type.
				out = call.getResultStream(true);
				out.writeBoolean(result);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// containsKey(long, java.lang.String)
		case 1: {
			Object id;
			Object key;
			boolean result;
			try {
				in = call.getInputStream();
				id = in.readLong();
				key = in.readObject();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} catch (final java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling arguments", ex);
			} finally {
				call.releaseInputStream();
			}
			// Same read, release, call and reply sequence as add, without the value argument.
			result = server.containsKey((long) id, (java.lang.String) key);
			try {
				out = call.getResultStream(true);
				out.writeBoolean(result);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// elements(long)[][]
		case 2: {
			Object id;
			byte result[][];
			try {
				in = call.getInputStream();
				// Only a primitive is read here, so ClassNotFoundException cannot arise and no
				// handler for it is needed.
				id = in.readLong();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} finally {
				call.releaseInputStream();
			}
			result = server.elements((long) id);
			try {
				out = call.getResultStream(true);
				// The byte[][] result goes through writeObject because arrays are objects; the
				// input filter does not apply to what is written back.
				out.writeObject(result);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// get(long, java.lang.String, int, int)[]
		case 3: {
			Object id;
			Object key;
			Object mode;
			Object wait;
			byte result[];

			try {
				in = call.getInputStream();
				id = in.readLong();
				key = in.readObject();
				// mode and wait follow the key as two readInt calls, matching the two int
				// parameters of get.
				mode = in.readInt();
				wait = in.readInt();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} catch (final java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling arguments", ex);
			} finally {
				call.releaseInputStream();
			}
			result = server.get((long) id, (java.lang.String) key, (int) mode, (int) wait);
			try {
				out = call.getResultStream(true);
				// A byte[] return is an object and is written with writeObject.
				out.writeObject(result);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// getContextState(long)
		case 4: {
			Object id;
			int result;

			try {
				in = call.getInputStream();
				id = in.readLong();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} finally {
				call.releaseInputStream();
			}
			result = server.getContextState((long) id);
			try {
				out = call.getResultStream(true);
				// An int return is written with writeInt, so the client must read it with readInt.
				out.writeInt(result);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// getKey(long)
		case 5: {
			Object id;
			String result;
			try {
				in = call.getInputStream();
				id = in.readLong();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} finally {
				call.releaseInputStream();
			}
			result = server.getKey((long) id);
			try {
				out = call.getResultStream(true);
				// The String result is written as an object, so a null key reaches the client as a
				// null reference.
				out.writeObject(result);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// isContextLocked(long)
		case 6: {
			Object id;
			boolean result;
			try {
				in = call.getInputStream();
				id = in.readLong();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} finally {
				call.releaseInputStream();
			}
			result = server.isContextLocked((long) id);
			try {
				out = call.getResultStream(true);
				out.writeBoolean(result);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// isEntryLocked(long, java.lang.String)
		case 7: {
			Object id;
			Object key;
			boolean result;

			try {
				in = call.getInputStream();
				id = in.readLong();
				key = in.readObject();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} catch (final java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling arguments", ex);
			} finally {
				call.releaseInputStream();
			}
			result = server.isEntryLocked((long) id, (java.lang.String) key);
			try {
				out = call.getResultStream(true);
				out.writeBoolean(result);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// keys(long)[]
		case 8: {
			Object id;
			String result[];

			try {
				in = call.getInputStream();
				id = in.readLong();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} finally {
				call.releaseInputStream();
			}
			result = server.keys((long) id);
			try {
				out = call.getResultStream(true);
				// The String[] result is written as a single object, array included.
				out.writeObject(result);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// lockContext(long)
		case 9: {

			Object id;
			boolean result;

			try {
				in = call.getInputStream();
				id = in.readLong();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} finally {
				call.releaseInputStream();
			}
			result = server.lockContext((long) id);
			try {
				out = call.getResultStream(true);
				out.writeBoolean(result);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// lockEntry(long, java.lang.String, int, int)
		case 10: {
			Object id;
			Object key;
			Object mode;
			Object wait;
			boolean result;

			try {
				in = call.getInputStream();
				id = in.readLong();
				key = in.readObject();
				// Same argument order as get: long, key, then the two ints.
				mode = in.readInt();
				wait = in.readInt();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} catch (final java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling arguments", ex);
			} finally {
				call.releaseInputStream();
			}
			result = server.lockEntry((long) id, (java.lang.String) key, (int) mode, (int) wait);
			try {
				out = call.getResultStream(true);
				out.writeBoolean(result);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// put(long, java.lang.String, byte[])
		case 11: {
			Object id;
			Object key;
			Object value;

			try {
				in = call.getInputStream();
				id = in.readLong();
				key = in.readObject();
				value = in.readObject();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} catch (final java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling arguments", ex);
			} finally {
				call.releaseInputStream();
			}
			// put returns nothing, so no value follows the result header.
			server.put((long) id, (java.lang.String) key, (byte[]) value);

			try {
				// The result stream is still requested for a void method, because this writes the
				// normal-return header that the client waits for.
				call.getResultStream(true);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// remove(long, java.lang.String)
		case 12: {
			Object id;
			Object key;
			boolean result;

			try {
				in = call.getInputStream();
				id = in.readLong();
				key = in.readObject();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} catch (final java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling arguments", ex);
			} finally {
				call.releaseInputStream();
			}

			result = server.remove((long) id, (java.lang.String) key);
			try {
				out = call.getResultStream(true);
				out.writeBoolean(result);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// setContextState(long, int)
		case 13: {
			Object id;
			Object state;

			try {
				in = call.getInputStream();
				id = in.readLong();
				// state is the second argument and, being an int, is read with readInt rather than
				// readObject.
				state = in.readInt();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} finally {
				call.releaseInputStream();
			}

			server.setContextState((long) id, (int) state);

			try {
				call.getResultStream(true);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// unlockContext(long)
		case 14: {
			Object id;

			try {
				in = call.getInputStream();
				id = in.readLong();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} finally {
				call.releaseInputStream();
			}
			server.unlockContext((long) id);

			try {
				call.getResultStream(true);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// unlockEntry(long, java.lang.String)
		case 15: {
			Object id;
			Object key;

			try {
				in = call.getInputStream();
				id = in.readLong();
				key = in.readObject();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} catch (final java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling arguments", ex);
			} finally {
				call.releaseInputStream();
			}
			// Like unlockContext, this returns only the normal-return header.
			server.unlockEntry((long) id, (java.lang.String) key);

			try {
				call.getResultStream(true);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}
		// update(long, java.lang.String, byte[])
		case 16: {

			Object id;
			Object key;
			Object value;

			try {
				in = call.getInputStream();
				id = in.readLong();
				key = in.readObject();
				value = in.readObject();
			} catch (final java.io.IOException ioex) {
				throw new UnmarshalException("error unmarshalling arguments", ioex);
			} catch (final java.lang.ClassNotFoundException ex) {
				throw new UnmarshalException("error unmarshalling arguments", ex);
			} finally {
				call.releaseInputStream();
			}

			// update follows the same three-argument read as add and put, but sends no value back.
			server.update((long) id, (java.lang.String) key, (byte[]) value);

			try {
				call.getResultStream(true);
			} catch (final java.io.IOException ex) {
				throw new MarshalException("error marshalling return", ex);
			}
			break;
		}

		// the method number was not valid
		default:
			// Reached only with a caller-supplied number outside 0 to 16, since the hash mapping
			// above always yields a number in that range.
			throw new UnmarshalException("invalid method number");
		}
	}
}
