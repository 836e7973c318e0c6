/*
 * Declares a refresh step and a builder that returns a Swing DefaultMutableTreeNode root.
 */
package com.SoldeBex.Data;

import javax.swing.tree.DefaultMutableTreeNode;

public interface TreeProvider {
   void refresh();
   DefaultMutableTreeNode buildTree();
}
