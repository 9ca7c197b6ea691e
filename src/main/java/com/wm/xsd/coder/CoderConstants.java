package com.wm.xsd.coder;

import com.wm.util.Name;

/**
 * Package-private, so only classes of this package see the constant.
 */
interface CoderConstants
	{
	/** The prefix given to a namespace that has none yet (numbered when taken). */
	Name PREFIX_FOR_GENERATED_NAMESPACE_PREFIX = Name.create("ns");
	}
