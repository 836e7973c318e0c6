/*
 * Builds ParameterSet panels whose Parameter_Grid rows keep their text in per-grid sub-trees of a
 * ParameterTree. One group gives a LinearLayoutWidget and several give a JTabbedPane. The getSub
 * readers parse field text, clamp it or fall back to a default, and write the result back to the
 * field and the tree. Names match regardless of case, and rows cannot be added once the panel
 * exists.
 */
package com.SoldeBex.Windows.Parameter;

import static com.SoldeBex.Windows.Parameter.WindowsUiHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Parameter panel (ParameterSet with Parameter_Grid) shown under Xvfb. */
class ParameterPanelUiTest {

	@AfterEach
	void close() throws Exception { disposeAll(); }

	@Test
	void typedGridValuesAreReadBackThroughTheTree() throws Exception {
		ParameterTree tree = new ParameterTree();
		int before = errors();
		edt(() -> {
			ParameterSet set = new ParameterSet(tree);
			Parameter_Grid grid = set.addGrid("Filter", "Main");
			grid.addRow("low", "Low cut", "5");
			grid.addRow("high", "High cut", "80");
			// addRow writes its default into the grid's sub-tree straight away, before any panel
			// is made.
			assertEquals("80", tree.getTree("Filter").getString("high"));

			JComponent panel = set.createPanel();
			assertTrue(panel instanceof LinearLayoutWidget);
			show(panel);
			assertTrue(panel.isShowing());

			JTextField low = grid.fields.get(0);
			assertEquals("5", low.getText());
			low.selectAll();
			type(low, "12.5");
			// The typed text is already in the tree; the reader takes default 1 and range 0 to
			// 1000.
			assertEquals(12.5, set.getSubDouble("Filter", "low", 1, 0, 1000));
			assertEquals("12.5", tree.getTree("Filter").getString("low"));

			JTextField high = grid.fields.get(1);
			high.selectAll();
			type(high, "250");
			// 250 is above the range 0 to 100, so the reader returns 100 and writes it back to
			// both the field and the tree; the later key HIGH shows that lookups ignore case.
			assertEquals(100, set.getSubInt("Filter", "high", 1, 0, 100));
			assertEquals("100", high.getText());
			assertEquals("100", tree.getTree("Filter").getString("high"));
			assertEquals("100", set.getSubString("Filter", "HIGH"));
		});
		assertEquals(before, errors());
	}

	@Test
	void groupsTabsStoredValuesAndRejectedEdits() throws Exception {
		ParameterTree tree = new ParameterTree();
		tree.getTree("Gain").putString("scale", "7");
		List<String> changed = new ArrayList<>();
		ParameterSet.ParameterSetListener listener = (name, value) -> changed.add(name + "=" + value);
		edt(() -> {
			ParameterSet set = new ParameterSet(tree);
			set.addListener(listener);
			Parameter_Grid gain = set.addGrid("Gain", "Amplitude");
			gain.addRow("scale", "Scale", "1");
			assertThrows(Exception.class, () -> gain.addRow("SCALE", "again", "2"));
			// Grid and row names clash regardless of case, so these second adds throw.
			assertThrows(Exception.class, () -> set.addGrid("gain", "Other"));
			Parameter_Grid mute = set.addGrid("Mute", "Timing");
			mute.addRow("start", "Start", "0");
			// The group amplitude joins the existing Amplitude tab, which is why only two tabs are
			// counted.
			Parameter_Grid taper = set.addGrid("Taper", "amplitude");
			taper.addRow("len", "Length", "3");

			JComponent panel = set.createPanel();
			JTabbedPane tabs = assertInstanceOf(JTabbedPane.class, panel);
			show(panel);
			assertEquals(2, tabs.getTabCount());
			assertEquals("Amplitude", tabs.getTitleAt(0));
			assertEquals("Timing", tabs.getTitleAt(1));

			// The value stored in the tree wins over the row default.
			assertEquals("7", gain.fields.get(0).getText());
			assertThrows(Exception.class, () -> gain.addRow("extra", "Extra", "0"));
			assertThrows(Exception.class, () -> set.getSubString("Gain", "missing"));
			assertThrows(Exception.class, () -> set.getSubString("Nothing", "scale"));

			// Text that is no number gives the default and the field is reset to it.
			JTextField start = mute.fields.get(0);
			Rectangle tab = tabs.getBoundsAt(1);
			// Clicking the second tab makes the Mute field show before it is typed into.
			click(tabs, tab.x + tab.width / 2, tab.y + tab.height / 2);
			assertTrue(start.isShowing());
			start.selectAll();
			type(start, "soon");
			// soon does not parse, so the default 4 is returned and the field text becomes 4.0.
			assertEquals(4.0, set.getSubDouble("Mute", "start", 4, 0, 10));
			assertEquals("4.0", start.getText());

			// An action from a grid field tells the set listener the grid name with a null value.
			gain.actionPerformed(new ActionEvent(gain.fields.get(0), ActionEvent.ACTION_PERFORMED, ""));
			assertEquals(List.of("Gain=null"), changed);
		});
	}
}
