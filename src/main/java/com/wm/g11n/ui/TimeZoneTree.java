package com.wm.g11n.ui;

import com.wm.g11n.util.wmResourceBundleLoader;

import java.awt.Component;
import java.awt.Font;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *
 * TimeZoneTree displays a tree of available timezones to a user,
 * and gives a the user the ability to select one particular TimeZone.
 * The tree is created read only, and the default TimeZone is
 * selected initially.
 *
 */

public class TimeZoneTree extends JTree {
	private DefaultMutableTreeNode top = new DefaultMutableTreeNode("");
	private DefaultTreeModel model;
	private static ImageIcon myLeaf, myOpen, myClosed;
	private static final TimeZoneInfo otherKey;
	private TimeZoneInfo selected;
	private static ResourceBundle bundle;
	private Locale locale;
	private boolean initialized = false;
	
	static {
		try {
			bundle = wmResourceBundleLoader.getBundle(
				"com.wm.g11n.resources.CalendarPanelMessages");
		} catch (MissingResourceException mre) {
			mre.fillInStackTrace();
			throw mre;
		}
		// Catch-all group for IDs without a slash; with no TimeZone it sorts among the other
		// groups by its localized name.
		otherKey = new TimeZoneInfo(bundle.getString("timeZoneTree.OtherKey"),
			null);

		// Icons are optional; a missing resource leaves the icon null and cells render without
		// one.
		URL url = ClassLoader.getSystemResource(
			bundle.getString("std_timezone_group_icon"));
		if (url != null) {
			myOpen = new ImageIcon(url);
			myClosed = myOpen;
		} else {
			myOpen = null;
			myClosed = null;
		}
		url = ClassLoader.getSystemResource(
			bundle.getString("std_datetime_icon"));
		if (url != null) {
			myLeaf = new ImageIcon(url);
		} else {
			myLeaf = null;
		}
	}

	/**
	 * An implementation of a DefaultTreeCellRenderer object
	 * that has been designed to work with TimeZoneTree objects
	 *
	 */

	public static class TimeZoneCellRenderer extends DefaultTreeCellRenderer {
		final TimeZoneTree owner;

		/** 
		 * Constructor
		 *
		 * @tree the TimeZoneTree object that will use this
		 * cell renderer
		 */

		public TimeZoneCellRenderer(TimeZoneTree tree) {
			owner = tree;
			setLeafIcon(myLeaf);
			setClosedIcon(myClosed);
			setOpenIcon(myOpen);
		}
		
		/** 
		 * Cell Render for a TimeZoneTree object
		 *
		 * @tree the TimeZoneTree object that called this method
		 * @value the Object to be rendered
		 * @sel set to true if this node is currently selected
		 * @expanded set to true if this node is currently expanded
		 * @leaf set to true if this node is a leaf node
		 * @row row in the tree that this node occupies
		 * @hasFocus set to true if this node is focused
		 *
		 * Standard calling and rendering conventions for the superclass
		 * DefaultTreeCellRenderer.
		 * 
		 * @return the Component to render
		 */

		public Component getTreeCellRendererComponent(
			JTree tree, Object value, boolean sel, 
			boolean expanded, boolean leaf, int row, boolean hasFocus) {

			// The superclass sets the text from the node's toString, which for a group is its
			// TimeZoneInfo name.
			super.getTreeCellRendererComponent(tree, value, sel, 
				expanded, leaf, row, hasFocus);
			// Leaves are assumed to hold a TimeZoneInfo with a TimeZone; the text and tooltip
			// follow the tree's current locale.
			if (leaf) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
				TimeZoneInfo tzi = (TimeZoneInfo)node.getUserObject();
				setText(tzi.getDisplayString(owner.getLocale()));
				setToolTipText(tzi.getDisplayName(owner.getLocale()));
				setIcon(myLeaf);
			} else {
				setToolTipText(null);
				if (expanded) {
					setIcon(myOpen);
				} else {
					setIcon(myClosed);
				}
			}
			return this;
		}
	}

	/** 
	 * Constructor
	 *
	 * @style SORT_BY_ID or SORT_BY_OFFSET (sort this timezone by it's id,
	 * i.e., by Continent or sort by it's GMTOffset)
	 *
	 * Remember to add this component to a coniner (e.g., JPanel; register
	 * it as a MouseListener, or hook it to a JButton) or this object will
	 * never be displayed. Uses the current default locale.
	 */

	public TimeZoneTree(int style) {
		this(style, Locale.getDefault());
	}

	/** 
	 * Construct an object
	 *
	 * @style SORT_BY_ID or SORT_BY_OFFSET (sort this timezone by it's id,
	 * i.e., by Continent or sort by it's GMTOffset)
	 *
	 * @l locale the locale to use when displaying this component
	 */

	public TimeZoneTree(int style, Locale l) {
		// A JTree shows the renderer's tooltips only after it is registered with the
		// ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(this);
		// sort must be set before createNodes, which reads it to pick the map builder.
		switch (style) {
			case SORT_BY_ID :
			case SORT_BY_OFFSET :
				sort = style;
				break;
			default :
				throw new IllegalArgumentException();
		}

		addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				TimeZoneTree tzt = (TimeZoneTree)e.getSource();
				TreePath path = e.getNewLeadSelectionPath();
				if (path == null) return;
				DefaultMutableTreeNode node = 
					(DefaultMutableTreeNode)path.getLastPathComponent();
				if (node == null) return;
				TimeZoneInfo tzi = (TimeZoneInfo)node.getUserObject();
				// Selecting a group node leaves the previous zone selected.
				if (tzi.getTimeZone() != null) tzt.selected = tzi;
			}
		});
		// model is still null here, so no reload happens during construction.
		setLocale(l);
		createNodes(top);
		model = new DefaultTreeModel(top);
		setModel(model);
		setEditable(false);
		setRootVisible(false);
		setShowsRootHandles(true);
		getSelectionModel().setSelectionMode(
			TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new TimeZoneCellRenderer(this));
		// This runs after setModel because it walks the model's root; the selection listener then
		// records the zone.
		setSelected(TimeZone.getDefault()); 
		revalidate();
	}

	/**
	 * Override of set locale method
	 *
	 * @locale the locale to set to
	 */

	public void setLocale(Locale l) {
		super.setLocale(l);
		locale = l;
		// Reloading makes the renderer redraw every cell with the new locale.
		if (model != null) model.reload();
	}


	/**
	 * Override of get locale method
	 *
	 * @return the locale of this object
	 */

	public Locale getLocale() { return locale; }

	/**
	 * @return the TimeZone object that is associated
	 * with the TimeZone that is currently selected
	 */

	public TimeZone getSelected() {
		TreePath path = getSelectionPath();
		// With no current selection, the last zone recorded by the listener or a previous call is
		// returned.
		if (path == null) return selected.getTimeZone();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		if (node == null) return selected.getTimeZone();
		TimeZoneInfo tzi = (TimeZoneInfo)node.getUserObject();
		if (tzi.getTimeZone() != null) selected = tzi;
		return selected.getTimeZone();
	}

	/**
	 * Attempt to set the selected TimeZone
	 *
	 * @return true if successful, false if the specified
	 * TimeZone does not appear in the tree
	 */

	public boolean setSelected(TimeZone t) {
		if (t == null) return false;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
		DefaultMutableTreeNode node;
		for (Enumeration enumeration = root.breadthFirstEnumeration();
		enumeration.hasMoreElements(); ) {
			node = (DefaultMutableTreeNode)enumeration.nextElement();
			// Only leaves are built with setAllowsChildren(false), and only they carry a TimeZone.
			if (node.getAllowsChildren()) continue;
			TimeZoneInfo tzi = (TimeZoneInfo)node.getUserObject();
			if (tzi.getTimeZone().getID().equals(t.getID())) {
				TreePath path = new TreePath(node.getPath());
				makeVisible(path);
				scrollPathToVisible(path);
				revalidate();
				getSelectionModel().setSelectionPath(path);
				return true;
			}
		}
		return false;
	}

	private Map createMapByID() {
		// Groups by the first ID segment, with one more level for three-segment IDs:
		// "America/Argentina/Buenos_Aires" becomes America > Argentina > Buenos_Aires. Segments
		// beyond the third are dropped. The stored value is the ID string, which createNodes uses
		// to tell a leaf from a subgroup.
		String[] tz = TimeZone.getAvailableIDs();
		TreeMap hm = new TreeMap();
		for (int x=0; x<tz.length; x++) {
			StringTokenizer st = new StringTokenizer(tz[x], "/");
			TimeZoneInfo key;
			if (st.countTokens() < 2) {
				if (!hm.containsKey(otherKey)) 
					hm.put(otherKey, new TreeMap());
				TreeMap tmp = (TreeMap)hm.get(otherKey);
				tmp.put(new TimeZoneInfo(st.nextToken(), TimeZone.getTimeZone(tz[x])), tz[x]);
			} else
			if (st.countTokens() == 2) {
				key = new TimeZoneInfo(st.nextToken(), null);
				if (!hm.containsKey(key)) 
					hm.put(key, new TreeMap());
				TreeMap tmp = (TreeMap)hm.get(key);
				tmp.put(new TimeZoneInfo(st.nextToken(), TimeZone.getTimeZone(tz[x])), tz[x]);
			} else {
				key = new TimeZoneInfo(st.nextToken(), null);
				if (!hm.containsKey(key)) 
					hm.put(key, new TreeMap());
				TreeMap tmp = (TreeMap)hm.get(key);
				TimeZoneInfo midkey = new TimeZoneInfo(st.nextToken(), null);
				if (!tmp.containsKey(midkey)) 
					tmp.put(midkey, new TreeMap());
				TreeMap tmp2 = (TreeMap)tmp.get(midkey);
				tmp2.put(new TimeZoneInfo(st.nextToken(), TimeZone.getTimeZone(tz[x])), tz[x]);
			}
		}

		return hm;
	}

	private Map createMapByOffset() {
		String[] tz = TimeZone.getAvailableIDs();
		// One group per whole hour from GMT-12:00 to GMT+14:00 is stored at index 12 + hours,
		// using 27 of the 28 slots.
		TimeZoneInfo[] keys = new TimeZoneInfo[28];
		Set tzSet = new HashSet();
		Map hm = new TreeMap();
		for (int x=-12; x<15; x++) {
			String key = "GMT";
			Object[] args = { new Integer(x) };
			key = MessageFormat.format("GMT{0,number,+00;-00}:00", args);
			// Group keys have no TimeZone, so the TreeMap orders them by name string, putting all
			// "GMT+" names before "GMT-" ones.
			keys[12 + x] = new TimeZoneInfo(key, null);
			TreeMap tmp = new TreeMap();
			hm.put(keys[12+x], tmp);
		}

		for (int y=0; y<tz.length; y++) {
			TimeZone t = TimeZone.getTimeZone(tz[y]);
			int offset = t.getRawOffset();
			TreeMap tmp;
			// Fractional offsets land in the group of their truncated hour: +5:30 gives 5, index
			// 17, group "GMT+05:00". Raw offsets are expected to fall within -12 to +14 hours.
			if ((tmp = (TreeMap)hm.get(keys[12+offset/(60*60*1000)])) != null) 
				tmp.put(new TimeZoneInfo(tz[y], TimeZone.getTimeZone(tz[y])), tz[y]);
		}

		return hm;
	}

	private void createNodes(DefaultMutableTreeNode first) {
		Map hm;

		switch (sort) {
			case SORT_BY_ID :
				hm = createMapByID();
				break;
			case SORT_BY_OFFSET :
				hm = createMapByOffset();
				break;
			default:
				throw new IllegalArgumentException();
		}

		DefaultMutableTreeNode continent, middle, city;
		for (Iterator iter = hm.keySet().iterator(); iter.hasNext(); ) {
			Object key = iter.next();
			continent = new DefaultMutableTreeNode((TimeZoneInfo)key);
			first.add(continent);
			Object o;
			if ((o =hm.get(key)) instanceof TreeMap) {
				TreeMap h = (TreeMap)hm.get(key); 
				for (Iterator midIter = h.keySet().iterator(); midIter.hasNext(); ) {
					Object midkey = midIter.next();
					Object value = h.get(midkey);
						// should be either a Map or a string
					if (value instanceof TreeMap) {
						middle = new DefaultMutableTreeNode((TimeZoneInfo)midkey);
						continent.add(middle);
						TreeMap g = (TreeMap)h.get(midkey);
						TimeZoneInfo zoneinf;
						for (Iterator zoneIter = g.keySet().iterator(); zoneIter.hasNext(); ) {
							zoneinf = (TimeZoneInfo)zoneIter.next();
							city = new DefaultMutableTreeNode(zoneinf);
							middle.add(city);
							city.setAllowsChildren(false);
						}
					} else {
						middle = new DefaultMutableTreeNode((TimeZoneInfo)midkey);
						continent.add(middle);
						middle.setAllowsChildren(false);
					}
				}
			} else {
				TimeZoneInfo value = (TimeZoneInfo) hm.get(key);
				continent.add(new DefaultMutableTreeNode(value));
			}
		}
	}

		// test drive code

	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {	}
		TimeZoneTree tzt = new TimeZoneTree(TimeZoneTree.SORT_BY_OFFSET);
		tzt.setVisibleRowCount(10);
		JScrollPane jsp = new JScrollPane(tzt);
		tzt.setSelected(TimeZone.getTimeZone("America/Los_Angeles"));
		tzt.setLocale(new Locale("en", "US"));
        tzt.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
		JOptionPane.showMessageDialog(null, jsp, "TimeZoneTree", JOptionPane.ERROR_MESSAGE);
		System.out.println(tzt.getSelected().getID());
		tzt = new TimeZoneTree(TimeZoneTree.SORT_BY_ID);
		tzt.setVisibleRowCount(15);
		jsp = new JScrollPane(tzt);
		JOptionPane.showMessageDialog(null, jsp, "TimeZoneTree", JOptionPane.ERROR_MESSAGE);
		System.out.println(tzt.getSelected().getID());
		System.exit(0);
	}

	public static final int SORT_BY_ID = 1;
	public static final int SORT_BY_OFFSET = 2;

	private int sort;
}
