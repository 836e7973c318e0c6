package com.SoldeBex.Windows.Parameter;

import static com.SoldeBex.Windows.Parameter.WindowsUiHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Parameter tree with help text (ParameterTreeWidget) shown under Xvfb. */
class ParameterTreeWidgetUiTest {

	@AfterEach
	void close() throws Exception { disposeAll(); }

	@Test
	void clickedNodeShowsItsHelpAndRowsRenderTheirControls() throws Exception {
		ParameterTree tree = new ParameterTree();
		int before = errors();
		edt(() -> {
			ParameterNode root = new ParameterNode(tree, ParameterKind.Root, "Root", "Settings", DataType.Text, true, true, "");
			ParameterNode amp = new ParameterNode(tree, ParameterKind.Group, "Amp", "Amplitude", DataType.Bool, true, true, "true");
			ParameterNode gain = new ParameterNode(tree, ParameterKind.Parameter, "Gain", "Gain", DataType.Double, false, true, "1.5");
			amp.setHelpText("Amplitude settings");
			gain.setHelpText("Multiplies every sample");
			root.add(amp);
			amp.add(gain);

			ParameterTreeWidget widget = new ParameterTreeWidget(root);
			show(widget);
			assertTrue(widget.isShowing());
			// Without a renderer result the widget stays empty (renderer returned null).
			assertEquals(2, widget.getComponentCount());
			JTree jtree = (JTree) ((JScrollPane) widget.getComponent(0)).getViewport().getView();
			JLabel help = (JLabel) widget.getComponent(1);

			// Each node row is drawn from its cached editor: label, value field and toggle.
			Component row = jtree.getCellRenderer().getTreeCellRendererComponent(jtree, gain, false, false, true, 2, false);
			JPanel panel = assertInstanceOf(JPanel.class, row);
			assertEquals(3, panel.getComponentCount());
			assertEquals("1.5", ((JTextField) panel.getComponent(1)).getText());
			assertSame(row, jtree.getCellRenderer().getTreeCellRendererComponent(jtree, gain, true, false, true, 2, false));
			Component top = jtree.getCellRenderer().getTreeCellRendererComponent(jtree, root, false, true, false, 0, false);
			assertEquals("Settings", ((JLabel) top).getText());

			jtree.expandRow(1);
			Rectangle r = jtree.getRowBounds(2);
			click(jtree, r.x + r.width / 2, r.y + r.height / 2);
			assertEquals(2, jtree.getLeadSelectionRow());
			assertEquals("Multiplies every sample", help.getText());
			// The help label lies under the tree, as wide as the widget.
			assertTrue(help.isShowing() && help.getWidth() > 0, help.getBounds().toString());
			assertTrue(help.getY() > widget.getComponent(0).getY());
			jtree.setSelectionRow(1);
			assertEquals("Amplitude settings", help.getText());

			// Clearing the selection leaves the help text and throws nothing on the event thread.
			jtree.clearSelection();
			assertEquals("Amplitude settings", help.getText());
		});
		assertEquals(before, errors());
	}
}
