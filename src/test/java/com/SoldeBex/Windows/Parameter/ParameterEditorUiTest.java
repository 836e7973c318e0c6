/*
 * Drives ParameterEditor rows for ParameterNode values on a shared GridBagLayout panel, inside edt
 * blocks from WindowsUiHarness and checked against the error count it keeps. The tests show that
 * each data type gets its own widget, and that typing or clicking updates the node at once and
 * fires a ParameterChangeEvent. They show that saveValue writes both the value and an activation
 * flag into the ParameterTree, how an inactive row with a stored value behaves when toggled, and
 * that Long defaults land among the tree's long keys.
 */
package com.SoldeBex.Windows.Parameter;

import static com.SoldeBex.Windows.Parameter.WindowsUiHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Parameter row editor (ParameterEditor with ParameterNode) shown under Xvfb. */
class ParameterEditorUiTest {

	@AfterEach
	void close() throws Exception { disposeAll(); }

	@Test
	void editedRowsReachTheNodeTheTreeAndTheListener() throws Exception {
		ParameterTree tree = new ParameterTree();
		List<PropertyChangeEvent> events = new ArrayList<>();
		PropertyChangeListener listener = events::add;
		// The error count is read first so the final check can show that the edits logged nothing.
		int before = errors();
		edt(() -> {
			JPanel panel = new JPanel(new GridBagLayout());
			ParameterNode rate = new ParameterNode(tree, ParameterKind.Parameter, "Rate", "Sample rate", DataType.Double, false, true, "2.0");
			ParameterNode flip = new ParameterNode(tree, ParameterKind.Parameter, "Flip", "Flip", DataType.Bool, false, true, "false");
			ParameterNode mode = new ParameterNode(tree, ParameterKind.Parameter, "Mode", "Mode", DataType.Text, true, true, List.of("lin", "log"), "log");
			ParameterEditor eRate = new ParameterEditor(rate, panel, 0);
			ParameterEditor eFlip = new ParameterEditor(flip, panel, 1);
			ParameterEditor eMode = new ParameterEditor(mode, panel, 2);
			eRate.addChangeListener(listener);
			eFlip.addChangeListener(listener);
			eMode.addChangeListener(listener);
			show(panel);
			assertTrue(panel.isShowing());

			// Text field, radio button and combo; only the optional non-Bool row has a toggle.
			assertSame(panel, eRate.textField.getParent());
			assertSame(panel, eRate.enableToggle.getParent());
			assertSame(panel, eFlip.radioButton.getParent());
			// The Bool row and the choice row still own an enableToggle, but it is never placed on
			// the panel.
			assertNull(eFlip.enableToggle.getParent());
			assertSame(panel, eMode.comboBox.getParent());
			assertNull(eMode.enableToggle.getParent());
			assertEquals("log", eMode.comboBox.getSelectedItem());

			eRate.textField.selectAll();
			// Typing alone, without Enter, changes the node value and fires an event named by the
			// node key, with the typed text as its new value.
			type(eRate.textField, "3.75");
			assertEquals("3.75", rate.getValue());
			PropertyChangeEvent last = events.get(events.size() - 1);
			assertInstanceOf(ParameterChangeEvent.class, last);
			assertEquals("Rate", last.getPropertyName());
			assertEquals("3.75", last.getNewValue());
			// saveValue puts the value into the tree, where getDouble reads 3.75, along with a
			// companion key Rate_Activated holding true.
			rate.saveValue(tree);
			assertEquals(3.75, tree.getDouble("Rate"));
			assertEquals("true", tree.getString("Rate_Activated"));

			eFlip.radioButton.doClick();
			assertEquals("true", flip.getValue());
			// Index 0 selects lin, the first of the listed choices, replacing the constructor
			// value log.
			eMode.comboBox.setSelectedIndex(0);
			assertEquals("lin", mode.getValue());
			assertEquals("lin", events.get(events.size() - 1).getNewValue());
			flip.saveValue(tree);
			mode.saveValue(tree);
			assertTrue(tree.getBoolean("Flip"));
			assertEquals("lin", tree.getString("Mode"));
		});
		assertEquals(before, errors());
	}

	@Test
	void inactiveRowToggleAndGroupHeading() throws Exception {
		ParameterTree tree = new ParameterTree();
		tree.setDouble("Gain", 9.5);
		List<PropertyChangeEvent> events = new ArrayList<>();
		PropertyChangeListener listener = events::add;
		edt(() -> {
			JPanel panel = new JPanel(new GridBagLayout());
			ParameterNode group = new ParameterNode(tree, ParameterKind.Group, "Amp", "Amplitude", DataType.Bool, false, true, "true");
			// The tree already holds 9.5 for Gain; 1.0 is the constructor value, and auto is the
			// text the field shows while the row is inactive.
			ParameterNode gain = new ParameterNode(tree, ParameterKind.Parameter, "Gain", "Gain", DataType.Double, false, false, "1.0", "auto");
			ParameterEditor eGroup = new ParameterEditor(group, panel, 0);
			ParameterEditor eGain = new ParameterEditor(gain, panel, 1);
			eGain.addChangeListener(listener);
			show(panel);

			// A Group row is a bold heading with its own radio button.
			assertTrue((eGroup.label.getFont().getStyle() & Font.BOLD) != 0);
			assertSame(panel, eGroup.radioButton.getParent());
			assertTrue(eGroup.radioButton.isSelected());

			// The stored value wins over the constructor value; the inactive row is greyed.
			assertEquals("9.5", gain.getValue());
			assertFalse(eGain.textField.isEnabled());
			assertFalse(eGain.label.isEnabled());
			assertEquals("auto", eGain.textField.getText());

			// Saving an inactive row stores its activation as false; a key that was never saved
			// reads as activated.
			gain.saveValue(tree);
			assertFalse(ParameterNode.isStoredActivated("Gain", tree));
			assertTrue(ParameterNode.isStoredActivated("Unknown", tree));

			// Switching the row on enables the field, shows the stored value instead of auto, and
			// fires a committed, activated event.
			eGain.enableToggle.doClick();
			assertTrue(gain.isActivated());
			assertTrue(eGain.textField.isEnabled());
			assertEquals("9.5", eGain.textField.getText());
			ParameterChangeEvent on = (ParameterChangeEvent) events.get(events.size() - 1);
			assertTrue(on.isCommitted());
			assertTrue(on.isActivated());

			// Switched off and on again, the row shows the default text and then the typed value.
			eGain.textField.selectAll();
			type(eGain.textField, "4");
			// Switching off again shows auto but keeps the typed 4 as the node value, and
			// switching back on restores it to the field.
			eGain.enableToggle.doClick();
			assertFalse(gain.isActivated());
			assertEquals("auto", eGain.textField.getText());
			assertEquals("4", gain.getValue());
			assertFalse(((ParameterChangeEvent) events.get(events.size() - 1)).isActivated());
			eGain.enableToggle.doClick();
			assertEquals("4", eGain.textField.getText());
			assertEquals("4", gain.getValue());
			gain.saveValue(tree);
			assertEquals(4.0, tree.getDouble("Gain"));
			assertTrue(ParameterNode.isStoredActivated("Gain", tree));
		});
	}

	@Test
	void longDefaultsAreStoredAsLong() throws Exception {
		ParameterTree tree = new ParameterTree();
		int before = errors();
		edt(() -> {
			ParameterNode big = new ParameterNode(tree, ParameterKind.Parameter, "Traces", "Traces", DataType.Long, false, true, "3000000000");
			// Even 42, which fits an int, is kept among the long keys, so the declared Long type
			// and not the size decides where it is stored.
			ParameterNode small = new ParameterNode(tree, ParameterKind.Parameter, "Samples", "Samples", DataType.Long, false, true, "42");
			assertEquals(3000000000L, tree.getLong("Traces"));
			assertTrue(tree.getLongKeys().contains("Samples"));
			assertFalse(tree.getIntKeys().contains("Samples"));
			assertEquals("3000000000", big.getValue());
			assertEquals("42", small.getValue());
		});
		assertEquals(before, errors());

		// A bad default is logged and leaves the key out of the tree.
		edt(() -> new ParameterNode(tree, ParameterKind.Parameter, "Bad", "Bad", DataType.Double, false, true, "abc"));
		// The unparsable Double default adds one logged error and writes no key.
		assertEquals(before + 1, errors());
		assertFalse(tree.hasKey("Bad"));
	}
}
