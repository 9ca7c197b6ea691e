package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCoder;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * This is an IData implementation which multiplexes
 * all changes back to a configured file.
 * A simple test method is included.
 * 
 */
public class IDataRegistry implements IData {

	/**
	 * There was some exception in the last file operation.
	 */
	Exception error;

	/**
	 * This is the file associated with this registry.
	 */
	File registryFile;

	/**
	 * This is the coder used to read/write files.
	 */
	IDataCoder coder;

	/**
	 * This is the IData contents which we are going to multiplex into a file
	 * using the configured coder.
	 */
	IData idata;

	/**
	 * Constructs an <code>IDataRegistry</code> which uses the specified file.
	 * If the file does not exist, <code>init</code> will attempt to create
	 * that file. A new file name must be specified for this registry.
	 * 
	 * @param fileName
	 *            name of the registry file
	 * @param coder
	 *            IDataCoder instance to be used to read/update this registry
	 */
	public IDataRegistry(String fileName, IDataCoder coder) {
		// A relative name resolves against the process working directory, so the same name can
		// point at different files from different launch locations.
		this(new File(fileName), coder);
	}

	/**
	 * Constructs an <code>IDataRegistry</code> which uses the specified
	 * file. If the file does not exist, <code>init</code> will attempt to
	 * create that file. A new file name must be specified for this registry.
	 * 
	 * @param file
	 *            name of the registry file
	 * @param coder
	 *            IDataCoder instance to be used to read/update this registry
	 */
	public IDataRegistry(File file, IDataCoder coder) {
		registryFile = file;
		// init reads or creates the file at construction time, so a failure here is only visible
		// afterwards through getError.
		init(coder);
	}

	/**
	 * Creates the registry values and reads the contents from the file.
	 * 
	 * @param coder
	 *            IDataCoder instance to be used to read/update this class
	 */
	private void init(IDataCoder coder) {
		// The contents start empty, so if the read below fails the registry stays empty rather
		// than partly filled.
		idata = IDataFactory.create();
		this.coder = coder;
		error = null;

		// if the file does not exist
		if (registryFile.exists() == false) {
			// try to create the parent directory if not already created
			String parentName = registryFile.getParent();
			if (parentName != null) {
				File parent = new File(parentName);
				if (parent.exists() == false) {
					// The mkdirs result is not checked; if the directory cannot be made, the write
					// below fails and records the IOException in error.
					parent.mkdirs();
				}
			}
			// write the configured file
			writeToFile();
		} else {
			// file exists, populate the registry from the file
			readFromFile();
		}
	}

	/**
	 * Removes the named key and its value from this registry and multiplexes
	 * these changes to the file. If the key was not present, no changes are
	 * made.
	 * 
	 * @param key
	 *            the key to be removed from this registry.
	 * @return the value to which the key had been mapped in this registry.
	 */
	public synchronized Object removeWithWrite(String key) {
		// Remove and write share one lock, so no other synchronized write can slip in between and
		// save a half-applied state.
		Object o = ValuesEmulator.remove(idata, key);
		// The file is rewritten even when the key was absent, and a write failure is only recorded
		// in error, not returned.
		writeToFile();
		return o;
	}

	/**
	 * Maps the specified key to the specified value in this registry. These
	 * changes are multiplexed to the file.
	 * 
	 * @param k
	 *            the key
	 * @param value
	 *            the value
	 * @return the previous value to which the key was mapped in this registry,
	 *         or <code>null</code> if the key did not have a previous
	 *         mapping.
	 */
	public synchronized Object putWithWrite(String k, Object value) {
		Object o = ValuesEmulator.put(idata, k, value);
		// The in-memory put stays in place even if this write fails, so memory and file can differ
		// until the next successful write.
		writeToFile();
		return o;
	}

	/**
	 * Sets the contents of this IData object to the contents read from the
	 * configured registry file.
	 * 
	 * @return true if the read was successful else returns false in which case
	 *         the registry is not updated. The last error can be found from
	 *         <code>getError</code>.
	 */
	public final synchronized boolean readFromFile() {
		try {
			// This local shadows the field; the file contents are copied into the existing field
			// object so cursors already handed out keep seeing the same IData.
			IData idata = coder.readFromFile(registryFile);
			// Keys held in memory but missing from the file are not removed by this copy.
			IDataUtil.copy(idata, this.idata);
			error = null;
			return true;
		} catch (IOException e) {
			error = e;
			return false;
		}
	}

	/**
	 * Writes the contents of this IData object to the configured registry file.
	 * 
	 * @return true if the write was successful else returns false. The last
	 *         error can be found from <code>getError</code>.
	 */
	public final synchronized boolean writeToFile() {
		try {
			coder.writeToFile(registryFile, idata);
			error = null;
			return true;
		} catch (IOException e) {
			error = e;
			return false;
		}
	}

	/**
	 * Returns the last exception which occurred in one of the file i/o methods
	 * <code>readFromFile</code>, or <code>writeToFile</code>.
	 * 
	 * @return the last exception that occurred.
	 */
	public final synchronized Exception getError() {
		return error;
	}

	/** @see IData#getCursor */
	public IDataCursor getCursor() {
		// The cursor and accessor methods below are not synchronized and do not write, so changes
		// made through them reach the file only on an explicit writeToFile.
		return idata.getCursor();
	}

	/** @see IData#getIndexCursor */
	public IDataIndexCursor getIndexCursor() {
		return idata.getIndexCursor();
	}

	/** @see IData#getHashCursor */
	public IDataHashCursor getHashCursor() {
		return idata.getHashCursor();
	}

	/** @see IData#getTreeCursor */
	public IDataTreeCursor getTreeCursor() {
		return idata.getTreeCursor();
	}

	/**
	 * Returns a shared cursor over the registry contents.
	 *
	 * @return a shared IDataCursor for this registry.
	 */
	public IDataSharedCursor getSharedCursor() {
		return idata.getSharedCursor();
	}

	/**
	 * Returns the value to which the specified key is mapped in this registry.
	 * 
	 * @param key
	 *            a key in the registry.
	 * @return the value to which the key is mapped in this registry; null if
	 *         the key is not mapped to any value in this registry.
	 */
	public Object get(String key) {
		return ValuesEmulator.get(idata, key);
	}

	/**
	 * Returns the value to which the specified key is mapped in this registry.
	 * 
	 * @param key
	 *            a key in the registry.
	 * @return the value to which the key is mapped in this registry; null if
	 *         the key is not mapped to any value in this registry.
	 */
	public String getString(String key) {
		return ValuesEmulator.getString(idata, key);
	}

	/**
	 * Maps the specified key to the specified value in this registry. The
	 * value can be retrieved by calling the <code>get</code> method with a
	 * key that is equal to the original key.
	 * 
	 * @param key
	 *            the key.
	 * @param value
	 *            the value.
	 * @return the previous value to which the key was mapped in this registry,
	 *         or <code>null</code> if the key did not have a previous
	 *         mapping.
	 */
	public Object put(String key, Object value) {
		// Unlike putWithWrite, this changes memory only.
		return ValuesEmulator.put(idata, key, value);
	}

	/**
	 * Removes the named key and its value from this registry. If the key was
	 * not present, no changes are made.
	 * 
	 * @param key
	 *            the key to be removed from this registry.
	 * @return the value to which the key had been mapped in this registry.
	 */
	public Object remove(String key) {
		return ValuesEmulator.remove(idata, key);
	}

	/**
	 * Returns an enumeration of the keys in this registry.
	 * 
	 * @return an enumeration of the keys in this registry.
	 */
	public Enumeration keys() {
		return ValuesEmulator.keys(idata);
	}

	/**
	 * Returns the number of keys in this registry.
	 * 
	 * @return the number of keys in this registry.
	 */
	public int size() {
		return ValuesEmulator.size(idata);
	}

	public static void main(String args[]) {
		// Writes into the current working directory and leaves the file behind afterwards.
		File regFile = new File(System.getProperty("user.dir") + File.separator
				+ "idata.reg");
		IDataRegistry reg = new IDataRegistry(regFile, new IDataBinCoder());
		// test put(), writeToFile()
		reg.put("1", "one");
		reg.put("2", "two");
		reg.put("3", "three");
		reg.writeToFile();
		// test removal with write, read back
		reg.removeWithWrite("3");
		// Reading back after removeWithWrite checks that the removal actually reached the file,
		// not just memory.
		reg.readFromFile();
		// test changes resulted
		System.out.println("1: " + reg.getString("1"));
		System.out.println("2: " + reg.getString("2"));
		String s = null;
		if ((s = reg.getString("3")) != null)
			System.out.println("removeWithWrite did not work: " + s);
		System.out.println("Dont forget to remove idata.reg");
	}
}
