package com.wm.g11n.ui;

import com.wm.g11n.text.wmCollator;

import java.util.Hashtable;

import javax.swing.JPanel;

/**
 * The property panel of one collator type in CollatorPanel: the panel, the collator it edits,
 * its property combos by property name and its locale combo.
 */
class CollatorContainer {
	JPanel m_Janel;
	wmCollator m_Value;
	/**
	 * Keys are property names, and values are their combo boxes.
	 */
	Hashtable m_Combos;
	LocaleCombo m_LocaleCombo;
}
