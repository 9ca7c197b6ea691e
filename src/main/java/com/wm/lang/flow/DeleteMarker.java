/*
 * Holds no state; its only own behaviour is a fixed toString label.
 */
package com.wm.lang.flow;

class DeleteMarker
{
	public String toString()
	{
		return "@Delete Marker";
	}
}
