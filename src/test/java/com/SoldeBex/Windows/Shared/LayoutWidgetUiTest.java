/*
 * Builds nested LinearLayoutWidget and GridLayoutWidget panels, shows them in a sized frame, and
 * checks several things: the on-screen order of their slots, how spare width is shared by weight,
 * that user steps reach the given listeners, and how margins and borders follow the constructor
 * arguments. Margins are read back from each child's GridBagLayout constraints, so both tests
 * depend on these panels laying out with GridBagLayout.
 */
package com.SoldeBex.Windows.Shared;

import static com.SoldeBex.Windows.Parameter.WindowsUiHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Layout panels (LinearLayoutWidget, GridLayoutWidget) nested and shown under Xvfb. */
class LayoutWidgetUiTest {

	@AfterEach
	void close() throws Exception { disposeAll(); }

	@Test
	void nestedPanelsTakeOneSlotPerAddAndPassUserActionsOn() throws Exception {
		List<String> actions = new ArrayList<>();
		ActionListener al = e -> actions.add(e.getActionCommand());
		// Only selections are recorded, so the deselect event that comes with a change adds
		// nothing.
		ItemListener il = e -> { if (e.getStateChange() == ItemEvent.SELECTED) actions.add("item " + e.getItem()); };
		int before = errors();
		edt(() -> {
			LinearLayoutWidget outer = LinearLayoutWidget.newVertical(2, "Survey");
			JLabel title = outer.addLabel("Geometry", SwingConstants.LEFT, 0);
			assertEquals(1, outer.getComponentCount());
			// The labeled field shares one slot with its label, which is why the positions below
			// are taken from name.getParent().
			JTextField name = outer.addLabeledTextField("Name", "line", al);
			assertEquals(2, outer.getComponentCount());
			JComboBox<String> kind = outer.addLabeledComboBox("Kind", il);
			assertEquals(3, outer.getComponentCount());
			GridLayoutWidget grid = outer.addGridPanel(1, "Spacing", 0);
			assertEquals(4, outer.getComponentCount());
			LinearLayoutWidget row = outer.addHorizontalPanel(0, null, 0);
			assertEquals(5, outer.getComponentCount());
			outer.addPanel(10);
			assertEquals(6, outer.getComponentCount());

			JButton apply = row.addButton("Apply", al, 1);
			JButton reset = row.addButton("Reset", al, 3);
			// The labeled field adds a label and a field to the grid and the button adds a third
			// component, giving the count of 3 checked below.
			JTextField dx = grid.addLabeledTextField(0, "dx", "12.5", al, null);
			grid.addButton("Compute", al, 1, 1);
			assertEquals(3, grid.getComponentCount());
			kind.addItem("2D");
			kind.addItem("3D");

			JFrame frame = show(outer);
			// A frame larger than the packed size leaves spare width for the weights to share.
			frame.setSize(600, 500);
			frame.validate();
			assertTrue(outer.isShowing());

			// Vertical slots stack downwards; horizontal ones run left to right and share spare
			// width by weight, here 1 : 3.
			assertTrue(title.getY() < name.getParent().getY());
			assertTrue(name.getParent().getY() < kind.getParent().getY());
			assertTrue(kind.getParent().getY() < grid.getY());
			assertTrue(grid.getY() < row.getY());
			assertTrue(apply.getX() < reset.getX());
			int extraApply = apply.getWidth() - apply.getPreferredSize().width;
			int extraReset = reset.getWidth() - reset.getPreferredSize().width;
			assertTrue(extraApply > 0);
			// Weights 1 and 3 split the spare width, so Reset's extra width should be about three
			// times Apply's, within 0.1.
			assertEquals(3.0, (double) extraReset / extraApply, 0.1);
			// In the grid the field column takes the spare width.
			assertTrue(dx.getWidth() > grid.getComponent(0).getWidth());

			// Adding the first item selected it; only the user's steps count from here.
			assertEquals(List.of("item 2D"), actions);
			actions.clear();
			name.selectAll();
			type(name, "A1");
			// A JTextField with no action command set sends its text as the command, so Enter here
			// is heard as "A1" and later as "25".
			enter(name);
			apply.doClick();
			// Typing '3' selects the item that starts with that character, "3D".
			press(kind, KeyEvent.VK_3, '3');
			dx.selectAll();
			type(dx, "25");
			enter(dx);
			assertEquals(List.of("A1", "Apply", "item 3D", "25"), actions);
		});
		assertEquals(before, errors());
	}

	@Test
	void marginsAreKeptBetweenZeroAndNineAndBordersFollowTheTitle() throws Exception {
		edt(() -> {
			LinearLayoutWidget wide = LinearLayoutWidget.newHorizontal(20, null);
			LinearLayoutWidget negative = LinearLayoutWidget.newVertical(-4, null);
			JLabel a = wide.addLabel("a", SwingConstants.CENTER, 1);
			JLabel b = negative.addLabel("b", SwingConstants.CENTER, 1);
			// A margin of 20 is cut down to 9, and -4 (and -2 below) is raised to 0.
			assertEquals(9, insetOf(wide, a));
			assertEquals(0, insetOf(negative, b));
			assertNull(wide.getBorder());

			GridLayoutWidget titled = new GridLayoutWidget(-2, "Offsets");
			GridLayoutWidget bevel = new GridLayoutWidget(3, null);
			GridLayoutWidget bare = new GridLayoutWidget(3);
			JLabel c = titled.addLabel("c", 0, 0);
			assertEquals(0, insetOf(titled, c));
			// The two-argument grid constructor gives a border even with a null title, while the
			// one-argument one gives none.
			assertNotNull(bevel.getBorder());
			assertNull(bare.getBorder());
			wide.addComponent(titled, 1);
			wide.addComponent(bevel, 1);
			negative.addComponent(wide, 1);
			show(negative);
			assertTrue(c.isShowing());
		});
	}

	private static int insetOf(JComponent panel, JComponent child) {
		// The child's top inset stands for the panel's margin; the cast fails if the panel does
		// not use GridBagLayout.
		return ((GridBagLayout) panel.getLayout()).getConstraints(child).insets.top;
	}
}
