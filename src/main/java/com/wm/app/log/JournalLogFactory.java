/*
 * Picks a journal log manager implementation from a type property; only the "basic" type is built,
 * with the manager id property.
 */
package com.wm.app.log;

import com.wm.app.log.impl.basic.BasicLogManager;

import java.util.Properties;

/**
 * Creates the JournalLogManager named by the properties.
 */
public class JournalLogFactory
{
	public static final String MGR_TYPE = "JournalLog.managerType";
	public static final String MGR_TYPE_BASIC = "basic";
	public static final String MGR_ID = "JournalLog.managerId";

	public static JournalLogManager createManager(Properties props)
		throws JournalLogException
	{
		String type = props.getProperty(MGR_TYPE);
		if (MGR_TYPE_BASIC.equals(type))
			return new BasicLogManager(props.getProperty(MGR_ID));
		// Any other type, a missing one included, throws; the type property's name and value fill
		// the third and fourth message slots.
		throw new JournalLogException("BAL.0001.0001",
			new Object[] { null, null, MGR_TYPE, type });
	}
}
