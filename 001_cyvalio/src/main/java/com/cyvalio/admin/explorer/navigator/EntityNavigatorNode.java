/*
 * Mirrors one management Entity as a Swing tree node: one leaf per property, labelled "name:
 * value", then one child node per sub-entity, built recursively through addChild. Each node
 * listens to its own entity and adds, removes or relabels tree nodes as changes arrive. While a
 * DefaultTreeModel is attached, edits go through it so the JTree repaints; otherwise they touch
 * the nodes directly. close() unregisters the listeners down the whole subtree.
 */
package com.cyvalio.admin.explorer.navigator;

import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.Property;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Shows an entity in the navigator tree: its property values, then its child entities. The tree
 * follows the entity's changes.
 */
public class EntityNavigatorNode implements Entity.ChangeListener
{
  Entity entity = null;
  DefaultMutableTreeNode treeNode = null;
  DefaultTreeModel model = null;
  /**
   * Child nodes by entity name, so removeChild can find the node to close and detach.
   */
  Map children = new HashMap();
  Map propertyNodes = new HashMap();

  EntityNavigatorNode(Entity entity, DefaultTreeModel model)
  {
    this.entity = entity;
    this.model = model;
    treeNode = new DefaultMutableTreeNode(entity.getName());
    Property[] props = entity.getProperties();
    for (int i = 0; i < props.length; i++)
    {
      DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(props[i].getName()+": "+props[i].getValue());
      propertyNodes.put(props[i].getName(), leaf);
      treeNode.add(leaf);
    }
    Entity[] entities = entity.getEntities();
    for (int i = 0; i < entities.length; i++)
      addChild(entities[i]);
    entity.addChangeListener(this);
  }

  public Entity getEntity()
  {
    return entity;
  }

  public DefaultMutableTreeNode getTreeNode()
  {
    return treeNode;
  }

  public void addChild(Entity child)
  {
    EntityNavigatorNode node = new EntityNavigatorNode(child, model);
    children.put(child.getName(), node);
    if (model != null)
      model.insertNodeInto(node.treeNode, treeNode, treeNode.getChildCount());
    else
      treeNode.add(node.treeNode);
  }

  public void removeChild(String name)
  {
    EntityNavigatorNode node = (EntityNavigatorNode)children.remove(name);
    if (node == null)
      return;
    node.close();
    if (model != null)
      model.removeNodeFromParent(node.treeNode);
    else
      treeNode.remove(node.treeNode);
  }

  public void entityChanged(Entity source, int type, String name, Object value)
  {
    // Entity also reports the changes of descendants to the listeners of their ancestors; each
    // node handles only its own entity's, and the descendant's node handles the rest.
    if (source != entity)
      return;
    if (type == Entity.ENTITY_ADDED)
      addChild(entity.getEntity(name));
    else if (type == Entity.ENTITY_REMOVED)
      removeChild(name);
    else
    {
      // Any other type is a property change; the leaf comes from the map filled in the
      // constructor.
      DefaultMutableTreeNode leaf = (DefaultMutableTreeNode)propertyNodes.get(name);
      leaf.setUserObject(name+": "+value);
      if (model != null)
        model.nodeChanged(leaf);
    }
  }

  public void close()
  {
    entity.removeChangeListener(this);
    for (Iterator iter = children.values().iterator(); iter.hasNext();)
      ((EntityNavigatorNode)iter.next()).close();
  }
}
