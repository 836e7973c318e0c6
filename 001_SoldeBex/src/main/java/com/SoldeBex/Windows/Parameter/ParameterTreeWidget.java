/*
 * A bordered panel showing a ParameterTreeModelNode hierarchy in a scrollable JTree above a
 * one-line help label. Selecting a node puts that node's help message into the label. Each row is
 * drawn by PanelRenderer, which builds and caches one ParameterPanel per node. The tree model
 * wraps the given root directly, so edits to those nodes are what the tree displays.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class ParameterTreeWidget extends JPanel {
  public ParameterTreeWidget(ParameterTreeModelNode pRootNode) {
    try {
      rootNode = pRootNode;
      JLabel helpLabel = new JLabel();
      helpLabel.setHorizontalAlignment(SwingConstants.CENTER);
      Dimension dim = helpLabel.getPreferredSize();
      // A fixed 25-pixel height keeps the label row from collapsing while it is still empty before
      // any selection.
      dim.height = 25;
      helpLabel.setPreferredSize(dim);
      JTree tree = createTree(rootNode);
      tree.setCellRenderer(new PanelRenderer());
      tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
        public void valueChanged(TreeSelectionEvent e) {
          TreePath p = e.getNewLeadSelectionPath();
          if (p == null) {
            return;
          }
          Object c = p.getLastPathComponent();
          if (c != null) {
            // The casts assume every selected node is a ParameterTreeModelNode; any other node
            // class throws ClassCastException inside the listener.
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) c;
            ParameterTreeModelNode m = (ParameterTreeModelNode) n;
            String h = m.getHelpMessage();
            helpLabel.setText(h);
          }
        }
      });
      layout = new GridBagLayout();
      setBorder(BorderFactory.createRaisedBevelBorder());
      setLayout(layout);
      JScrollPane pane = new JScrollPane(tree);
      GridBagConstraints constraints = new GridBagConstraints();
      // REMAINDER puts each added component on its own row. The scroll pane takes all extra space
      // with weight 1, while the label, added with weighty 0 and horizontal fill, keeps its
      // height.
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.weightx = 1;
      constraints.weighty = 1;
      add(pane, constraints);
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.weighty = 0;
      add(helpLabel, constraints);
      setSize(400, 400);
      setLocation(200, 200);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Walks the first three levels below the root and casts each child to ParameterTreeModelNode. A
   * node of another class there throws ClassCastException, which is logged and rethrown to the
   * constructor's handler before any model is built.
   */
  private JTree createTree(ParameterTreeModelNode pRootNode) throws Exception {
    try {
      for (int i = 0; i < pRootNode.getChildCount(); i++) {
        ParameterTreeModelNode node = (ParameterTreeModelNode) pRootNode.getChildAt(i);
        for (int j = 0; j < node.getChildCount(); j++) {
          ParameterTreeModelNode node2 = (ParameterTreeModelNode) node.getChildAt(j);
          for (int k = 0; k < node2.getChildCount(); k++) {
            ParameterTreeModelNode node3 = (ParameterTreeModelNode) node2.getChildAt(k);
          }
        }
      }

      DefaultTreeModel model = new DefaultTreeModel(pRootNode);

      JTree tree = new JTree(model);
      return tree;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  
  /**
   * Caches one ParameterPanel per node in panels, keyed by node identity because
   * DefaultMutableTreeNode keeps Object equality; entries are never removed.
   */
  class PanelRenderer implements TreeCellRenderer {
    public PanelRenderer() {
      label = new JLabel();
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
        boolean hasFocus) {
      ParameterTreeModelNode node = (ParameterTreeModelNode) value;
      ParameterPanel panel = null;
      if (panels.containsKey(node)) {
        panel = panels.get(node);
      } else {
        panel = new ParameterPanel(node, new JPanel(new GridBagLayout()), 0);
        panels.put(node, panel);
      }
      // When the cached panel's label has no parent, the row falls back to the single shared
      // JLabel showing the node label; otherwise the label's container becomes the row component.
      if (panel.label.getParent() == null) {
        label.setText(node.label);
        return label;
      }
      return panel.label.getParent();
    }

    HashMap<ParameterTreeModelNode, ParameterPanel> panels = new HashMap<ParameterTreeModelNode, ParameterPanel>();
    JTextField textField;
    JLabel label;
  }

  ParameterTreeModelNode rootNode;

  GridBagLayout layout;
  Random random;
}
