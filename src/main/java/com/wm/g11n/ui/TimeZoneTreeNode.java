package com.wm.g11n.ui;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.TimeZone;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 *
 *  A TimeZoneTreeNode contains information about a Timezone, and
 * may be a TimeZoneTreeNode that represents the root of the tree,
 * a node that represents a top level leaf (a.k.a., Continent) or
 * a node that represents a leaf (a.k.a., City). A node is for information
 * storage only; it can be traversed by Swing methods (as it extends
 * DefaultMutableTreeNode) and it be compared to other nodes (its identity
 * is derived from the equals() and toString() methods), but essentially
 * serves as a storage location for information.
 *
 */

public class TimeZoneTreeNode extends DefaultMutableTreeNode implements
	Comparable, Comparator {
	private TimeZone tz;
	private String city;
	private int offset;
	private boolean useDaylightTime;
	/**
	 * The constructor always replaces this with TYPE_NODE or TYPE_ZONE.
	 */
	private int type = TYPE_ROOT;
	public static final int TYPE_ROOT = 0;
	public static final int TYPE_NODE = 1;
	public static final int TYPE_ZONE = 2;

	/**
	 * Constructor
	 *
	 * @name the name of the continent that this node represents,
	 * or the name of the city of others that this node represents
	 * @t the TimeZone to use for this node; if null, this node is
	 * presumed to represent a list of leaf nodes
	 */

	public TimeZoneTreeNode(String name, TimeZone t) {
		city = name;
		if (t != null) {
			tz = t;
			// Offset and daylight use are copied at construction; later changes to the TimeZone
			// are not reflected.
			offset = tz.getRawOffset();
			useDaylightTime = tz.useDaylightTime();
			type = TYPE_ZONE;
		} else {
			tz = null;
			offset = 0;
			useDaylightTime = false;
			type = TYPE_NODE;
		}
	}

	/**
	 * @return basic info 
	 */

	public boolean getUseDaylightTime() { return useDaylightTime; }

	public int getOffset() { return offset; }

	/**
	 * @return the TimeZone object associated with this node, 
	 * or null it this node represents a parent of other leaf nodes
	 */

	public TimeZone getTimeZone() { return tz; }

	/**
	 * @return the name associated with this node 
	 * (city, country or continent)
	 */

	public String getName() { return city; }

	/**
	 * @return the type of node (root, intermediate, or leaf)
	 */

	public int getType() { return type; }

	/**
	 * @return a string representation of the node
	 */

	public String toString() {
		String pattern = "{0} (GMT{1,number,-00;+00}:{2,number,00})";
		switch (type) {
			case (TYPE_ZONE) : 
				int hours = offset/ (60 * 60 * 1000);
				// The remainder carries the offset's sign, e.g. -210 % 60 = -30, so it is negated
				// to 30 for the minutes field.
				int mins = offset / (60 * 1000) % 60;
				mins = (mins < 0) ? -mins : mins;
				Object[] arguments = new Object[] { city,
					new Integer(hours), new Integer(mins) };
				return MessageFormat.format(pattern, arguments);
			default :
				return city;
		}
	}

	/**
	 * @return standard -1, 0, 1 comparison of two objects; intermediate
	 * nodes compare by name, zone nodes by offset, anything else is equal
	 */

	public int compareTo(Object obj) {
		if (obj instanceof TimeZoneTreeNode) {
			TimeZoneTreeNode tn = (TimeZoneTreeNode)obj;
			// The argument's type alone decides the rule. Intermediate nodes order by name
			// descending, zone nodes by higher offset first, and anything else compares equal.
			switch (tn.getType()) {
				case (TYPE_NODE) : 
					return (tn.getName().compareTo(city));
				case (TYPE_ZONE) : 
					if (tn.getOffset() < offset) return -1;
					if (tn.getOffset() > offset) return 1;
					return 0;
				case (TYPE_ROOT) :
				default :
					return 0;
			}
		} else return 0;
	}

	/**
	 * @return standard -1, 0, 1 comparison of two objects, by offset
	 * (higher offset first), then by name
	 */

	public int compare(Object obj, Object obj1) { 
		if (obj instanceof TimeZoneTreeNode && obj1 instanceof TimeZoneTreeNode) {
			TimeZoneTreeNode t = (TimeZoneTreeNode)obj;
			TimeZoneTreeNode t1 = (TimeZoneTreeNode)obj1;
			int c = t.getName().compareTo(t1.getName());
			int c1 = t.getOffset() - t1.getOffset();
			// Higher offsets come first, and equal offsets fall back to the name comparison c.
			if (t.getOffset() > t1.getOffset()) return -1;
			if (t.getOffset() < t1.getOffset()) return 1;
			return c;
		} else return (obj.toString().compareTo(obj1.toString()));
	}

	/**
	 * Shortcut method based on compareTo
	 *
	 * @return true if obj is a node of the same type and name that
	 * compareTo reports as equal
	 */
	public boolean equals(Object obj) {
		// compareTo alone can report 0 for different zones with the same offset, so type and name
		// must also match.
		if (!(obj instanceof TimeZoneTreeNode)) return false;
		if (compareTo(obj) != 0) return false;
		TimeZoneTreeNode tn = (TimeZoneTreeNode)obj;
		return tn.getType() == type
			&& (city == null ? tn.getName() == null : city.equals(tn.getName()));
	}
}
