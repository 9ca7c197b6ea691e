/*
 * Builds the g11n Swing components and inspects them through their component trees and accessors.
 * The components are the iContext editor, CollatorPanel, TimeZoneTree, JTimeZoneChooser,
 * JTimeChooser and ValidatingTextDocument. find is the shared helper: it walks a container depth
 * first and collects every descendant of a given type. Tests can therefore count combo boxes or
 * locate tab panes and text fields without knowing the layout.
 */
package com.wm.g11n.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.g11n.util.JTimeChooser;
import com.wm.g11n.util.JTimeZoneChooser;
import com.wm.g11n.util.ValidatingTextDocument;
import com.wm.g11n.util.iContext;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Builds the panels the Swing tools show (no window is opened, so this runs headless too). */
class SwingToolsTest {

    private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
        // A child is tested before its own children are searched, so results come in depth-first
        // pre-order. found is filled in place and returned for chaining.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                find((Container) child, type, found);
        }
        return found;
    }

    @Test
    void toolsFillTheirTabsAndLists() {
        // The URN carries lang, region, encoding and calendar parts. The editor must take them up,
        // so getIContext returns region CA and calendar Hebrew.
        iContextEditPanel editor = new iContextEditPanel(true, Locale.ENGLISH,
            new iContext("urn:icontext:lang=fr:region=CA:encoding=UTF-8:calendar=Hebrew"));
        JTabbedPane tabs = find(editor, JTabbedPane.class, new ArrayList<>()).get(0);
        assertEquals(2, tabs.getTabCount());
        List<JComboBox> combos = find(editor, JComboBox.class, new ArrayList<>());
        // Six combo boxes, each with more than one entry, show that every list was filled.
        assertEquals(6, combos.size());
        for (JComboBox combo : combos)
            assertTrue(combo.getItemCount() > 1);
        iContext chosen = editor.getIContext();
        assertEquals("CA", chosen.getRegion());
        assertEquals("Hebrew", chosen.getCalendarID());

        CollatorPanel collators = new CollatorPanel(Locale.ENGLISH, false);
        // The full collator id, options included, must come back from getSelectedCollator
        // unchanged.
        collators.setSelectedCollator("java;fr_CA;1;decomposition=full;strength=primary");
        assertEquals("java;fr_CA;1;decomposition=full;strength=primary", collators.getSelectedCollator());
        assertTrue(find(collators, JComboBox.class, new ArrayList<>()).get(0).getItemCount() >= 3);

        TimeZoneTree zones = new TimeZoneTree(TimeZoneTree.SORT_BY_OFFSET, Locale.US);
        assertTrue(zones.setSelected(TimeZone.getTimeZone("America/Los_Angeles")));
        assertEquals("America/Los_Angeles", zones.getSelected().getID());
        // Sorted by offset, the tree's root must have more than 20 child groups.
        assertTrue(zones.getModel().getChildCount(zones.getModel().getRoot()) > 20);
    }

    @Test
    void zoneTreeKeepsTheZoneWhenAGroupIsSelected() {
        TimeZoneTree zones = new TimeZoneTree(TimeZoneTree.SORT_BY_ID, Locale.US);
        assertTrue(zones.setSelected(TimeZone.getTimeZone("Europe/Paris")));
        // Moving the selection to the parent node of Europe/Paris must not lose the chosen zone.
        zones.setSelectionPath(zones.getSelectionPath().getParentPath());
        assertEquals("Europe/Paris", zones.getSelected().getID());
    }

    @Test
    void zoneChooserShowsTheZone() {
        JTimeZoneChooser chooser = new JTimeZoneChooser(Locale.US, TimeZone.getTimeZone("Asia/Tokyo"), false, false);
        assertTrue(find(chooser, JTextField.class, new ArrayList<>()).stream()
            .anyMatch(f -> f.getText().equals("Asia/Tokyo")));
    }

    @Test
    void timeChooserRedrawsItsControlsOnce() {
        // 15 * 3600000 ms is 15:00. After setLocale and setUse24Hour the chooser must still have
        // six components and the same time.
        JTimeChooser chooser = new JTimeChooser(15 * 3600000L, Locale.US);
        chooser.setLocale(Locale.US);
        chooser.setUse24Hour(true);
        assertEquals(6, chooser.getComponentCount());
        assertEquals(15 * 3600000L, chooser.getTime());
    }

    @Test
    void timeChooserKeepsAnAfternoonSetIn12hModeWhenSwitchedTo24h() {
        JTimeChooser byHour = new JTimeChooser(0, Locale.US);
        // Hour 15 is set while the US default 12-hour clock is active. It must still read 15:00
        // after the switch to 24 hours, whether set by setHour or by setTime.
        byHour.setHour(15);
        byHour.setUse24Hour(true);
        assertEquals(15 * 3600000L, byHour.getTime());
        JTimeChooser byTime = new JTimeChooser(0, Locale.US);
        byTime.setTime(15 * 3600000L);
        byTime.setUse24Hour(true);
        assertEquals(15 * 3600000L, byTime.getTime());
    }

    @Test
    void timeChooserTakesTheClockFromTheLocale() {
        // The GERMANY locale defaults to a 24-hour clock and US to a 12-hour one.
        assertTrue(new JTimeChooser(0, Locale.GERMANY).getUse24Hour());
        assertFalse(new JTimeChooser(0, Locale.US).getUse24Hour());
    }

    @Test
    void textDocumentPutsNormalizedFormsInPlace() throws Exception {
        ValidatingTextDocument doc = new ValidatingTextDocument();
        // U+FB01 is the fi ligature and is marked NORMALIZE_CHAR. Each occurrence is replaced in
        // place by f and i, so the ligature, f, space, ligature becomes "fif fi".
        doc.addChar('\ufb01', ValidatingTextDocument.NORMALIZE_CHAR);
        doc.insertString(0, "\ufb01f \ufb01", null);
        assertEquals("fif fi", doc.getText(0, doc.getLength()));
    }
}
