/*
 * Collects a declaration's traits as bits in one int, which createID hands out as an Integer for
 * Contractor to test with has. Bits are only ever added, by setters or combine, except the
 * empty-model bit, which unsetEmptyModelFlag can clear.
 */
package com.wm.lang.schema.conv;

/**
 * A profile of a declaration: flags for what its type holds, combined into one ID from which
 * the builder is chosen.
 */
public class Profiler
{
	/**
	 * Each flag is its own bit, so any set of them ORs into one value: a complex type with
	 * attributes gives 0x009.
	 */
	static final int HAS_COMPLEX_TYPE   = 0x001;
	static final int HAS_SIMPLE_TYPE    = 0x002;
	static final int HAS_MODEL          = 0x004;
	static final int HAS_ATTRIBUTES     = 0x008;
	static final int HAS_CHILD_ELEMENTS = 0x010;
	static final int ANY_MODEL          = 0x020;
	static final int EMPTY_MODEL        = 0x040;
	static final int MIXED_MODEL        = 0x080;
	static final int OTHER_MODEL        = 0x100;
	static final int ATTRIBUTE          = 0x200;
	static final int REFERENCE          = 0x400;

	private int _flags;

	Profiler() {
	}

	public static Profiler create() {
		return new Profiler();
	}

	/**
	 * A snapshot: later setters change _flags, not an ID already returned.
	 */
	public Integer createID() {
		return new Integer(_flags);
	}

	public void combine(Profiler other) {
		if (other != null)
			_flags |= other._flags;
	}

	public void combine(Integer id) {
		if (id != null)
			_flags |= id.intValue();
	}

	public void setHasComplexType() { _flags |= HAS_COMPLEX_TYPE; }
	public void setHasSimpleType() { _flags |= HAS_SIMPLE_TYPE; }
	public void setHasModel() { _flags |= HAS_MODEL; }
	public void setHasAttributes() { _flags |= HAS_ATTRIBUTES; }
	public void setHasChildElements() { _flags |= HAS_CHILD_ELEMENTS; }
	public void setAnyModelFlag() { _flags |= ANY_MODEL; }
	public boolean getAnyModelFlag() { return (_flags & ANY_MODEL) != 0; }
	public void setEmptyModelFlag() { _flags |= EMPTY_MODEL; }
	public void unsetEmptyModelFlag() { _flags &= ~EMPTY_MODEL; }
	public void setMixedModelFlag() { _flags |= MIXED_MODEL; }
	public void setOtherModelFlag() { _flags |= OTHER_MODEL; }
	public void setAttributeFlag() { _flags |= ATTRIBUTE; }
	public void setReferenceFlag() { _flags |= REFERENCE; }

	/**
	 * A null ID has no flags; for 0x201, ATTRIBUTE and HAS_COMPLEX_TYPE both test true.
	 */
	static boolean has(Integer id, int flag) {
		return id != null && (id.intValue() & flag) != 0;
	}
}
