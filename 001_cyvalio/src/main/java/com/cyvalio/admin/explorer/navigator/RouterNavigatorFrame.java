/*
 * Panel holding a JTree over a DefaultTreeModel rooted at "Routers"; router nodes are inserted and
 * removed through the model so the view updates.
 */
package com.cyvalio.admin.explorer.navigator;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The navigator: a tree of the connected routers.
 */
public class RouterNavigatorFrame extends JPanel
{
  DefaultMutableTreeNode root = new DefaultMutableTreeNode("Routers");
  DefaultTreeModel model = new DefaultTreeModel(root);
  JTree tree = new JTree(model);

  public RouterNavigatorFrame()
  {
    super(new BorderLayout());
    tree.setShowsRootHandles(true);
    add(new JScrollPane(tree), BorderLayout.CENTER);
  }

  public void addRouter(RouterNavigatorNode node)
  {
    // A router node is built without a model; attaching it here sends the router node's own later
    // edits through the model.
    node.model = model;
    model.insertNodeInto(node.getTreeNode(), root, root.getChildCount());
    tree.expandPath(new TreePath(root));
  }

  public void removeRouter(MutableTreeNode treeNode)
  {
    model.removeNodeFromParent(treeNode);
  }
}
