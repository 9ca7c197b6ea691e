/*
 * Carries a choice made in one property combo over to a collator. Each listener knows its property
 * name, the raw values in combo order, and the container holding the collator.
 */
package com.wm.g11n.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;

/**
   * A package-private helper class which listens to the comboBox and update the wmCollator
   * properties/attributes accordingly.
   */
    class ComboHelper implements ItemListener{

                String m_prop;
                Vector m_vect;
                CollatorContainer m_Cc;

                public ComboHelper(String p_prop, Vector p_vect, CollatorContainer p_Cc){
                        m_prop = p_prop;
                        m_vect = p_vect;
                        m_Cc = p_Cc;
                }
                public void itemStateChanged(ItemEvent itemEvent){
                        if (itemEvent.getStateChange() == ItemEvent.SELECTED){
                                // The selected index picks the raw value, so index 1 of [a, b]
                                // sets the property to b. Reading m_Cc.m_Value on each event
                                // follows any collator that setSelectedCollator stored later.
                                m_Cc.m_Value.setProperty(m_prop, (String)(m_vect.get(((JComboBox)(itemEvent.getSource())).getSelectedIndex())));
                        }
                }
        }
