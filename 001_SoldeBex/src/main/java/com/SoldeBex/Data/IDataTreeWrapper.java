/*
 * Contract for objects that expose a Swing tree's root node and can reload that tree.
 */
package com.SoldeBex.Data;

import javax.swing.tree.DefaultMutableTreeNode;

public interface IDataTreeWrapper
{
   public void reloadTree();

   public DefaultMutableTreeNode getTopNode();
}
