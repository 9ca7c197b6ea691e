package com.wm.xsd.coder;

/**
 * Writes the start and end tags of one kind of component.
 */
public interface IComponentCoder
	{
	/**
	 * Null means no tags; tags marked empty mean createEndTags is not called.
	 */
	ITags createStartTags(Object component, IContext context);

	ITags createEndTags(Object component, IContext context);
	}
