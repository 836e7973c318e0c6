/*
 * Shows a ParameterNode tree in a scroll pane, with a help label underneath that displays the help
 * text of the newly selected node. Each row is drawn by NodeRenderer, which builds one
 * ParameterEditor panel per node and reuses it on later repaints.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.log.ExceptionLog;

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
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

public class ParameterTreeWidget extends JPanel
{
	ParameterNode    root;
	GridBagLayout  layout;
	Random         random;
	
	public ParameterTreeWidget(ParameterNode root1)
	{	
		try {
			
			root      = root1;
	        JLabel label = new JLabel();
	        label.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
	        Dimension dim = label.getPreferredSize();
	        // Only the height is pinned, at 25. The layout stretches the width to the tree's.
	        dim.height = 25;
	        label.setPreferredSize(dim);
	        JTree   jtree  = createTree(root);
	        
	        jtree.setCellRenderer(new NodeRenderer());
	        // Every node reached through the tree is cast to ParameterNode. A null lead path, as
	        // when the selection is cleared, leaves the previous help text shown.
	        jtree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
				
				@Override
				public void valueChanged(TreeSelectionEvent arg0) {
			        if(arg0.getNewLeadSelectionPath() == null)
			            return;
			        Object o = arg0.getNewLeadSelectionPath().getLastPathComponent();
			        if(o != null)
			        {
			            ParameterNode node = (ParameterNode)o;
			            String helpText = node.getHelpText();
			            label.setText(helpText);
			        }
				}
			});
	        	
	        // The tree fills the panel and takes the extra space; the help label spans it below.
	        layout   = new GridBagLayout();
	        setBorder(BorderFactory.createRaisedBevelBorder());
	        setLayout(layout);
	        GridBagConstraints constraints = new GridBagConstraints();
	        constraints.gridwidth = GridBagConstraints.REMAINDER;
	        constraints.fill = GridBagConstraints.BOTH;
	        constraints.weightx = 1;
	        constraints.weighty = 1;
			add(new JScrollPane(jtree), constraints);
	        constraints.fill = GridBagConstraints.HORIZONTAL;
	        constraints.weighty = 0;
			add(label, constraints);
			this.setSize(400, 400);
			this.setLocation(200, 200);
		} catch (Exception ex) {
			ExceptionLog.report(ex);
		}
	}
	/**
	 * Walks three levels below the given node, casting each child to ParameterNode, so a child of
	 * another type fails here with ClassCastException. That exception is reported, rethrown and
	 * reported again by the constructor, which leaves the panel without its tree.
	 */
	private JTree createTree(ParameterNode node1) throws Exception
	{										
		try
		{
			int childCount1 = node1.getChildCount();

			for(int ii=0; ii<childCount1; ii++) 
			{
				ParameterNode node2 = (ParameterNode)node1.getChildAt(ii);
				int           childCount2 = node2.getChildCount();

				for(int jj=0; jj<childCount2; jj++)
				{
					ParameterNode node3  = (ParameterNode)node2.getChildAt(jj);
					int           childCount3 = node3.getChildCount();

					for(int kk=0; kk<childCount3; kk++)
					{
						ParameterNode node4  = (ParameterNode )node3.getChildAt(kk);

					}
				}
			}
			// The model wraps the given node itself, so the tree shows the caller's own node
			// objects.
			DefaultTreeModel            treeModel   = new DefaultTreeModel(node1);			
			JTree   tree = new JTree(treeModel);
			return tree;
		} catch (Exception ex) {
			ExceptionLog.report(ex);
			throw ex;
		}
	}
	class NodeRenderer implements TreeCellRenderer 
	{
		JLabel         label;
		JTextField     textField;
		/**
		 * Entries are looked up by node and never removed, so each node's editor lives as long as
		 * the renderer.
		 */
		HashMap<ParameterNode, ParameterEditor> cache = 
				new HashMap<ParameterNode, ParameterEditor>();

		public NodeRenderer()
		{
			label = new JLabel();
		}
		@Override
		public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected, 
				boolean expanded, boolean leaf,  int row, boolean focus) 
		{
	        ParameterNode node      = (ParameterNode)value;
	        Component     component = null;
	        // A cached node gets back the very panel built the first time; the selected, expanded
	        // and focus flags are not applied to it.
	        if(cache.containsKey(node))
	        {
	            ParameterEditor editor = cache.get(node);
	            component = editor.label.getParent();
	        }
	        else
	        {
	            // One editor per node, built once on its own row panel.
	            JPanel panel = new JPanel(new GridBagLayout());
	            // The panel is handed to the editor first; the renderer then returns whatever
	            // container the editor's label ended up in.
	            cache.put(node, new ParameterEditor(node, panel, 0));
	            component = cache.get(node).label.getParent();
	        }
	        // A Root node gets no controls from ParameterEditor; its label text is shown instead.
	        if(component == null)
	        {
	            // The one shared label is reused for every such node, with its text reset on each
	            // call.
	            label.setText(node.label);
	            component = label;
	        }
			return component;
		}
	}		
}
