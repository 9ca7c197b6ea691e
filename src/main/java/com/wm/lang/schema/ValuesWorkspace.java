package com.wm.lang.schema;

import com.wm.data.IData;

/**
 * The workspace of a pipeline (IData) validation.
 */
public class ValuesWorkspace extends ValidationWorkspace
{
	/** The document being validated. */
	IData top;

	public ValuesWorkspace(IData top) {
		super();
		this.top = top;
		// 1 marks a values workspace for getWorkspaceType.
		_workspaceType = 1;
	}
}
