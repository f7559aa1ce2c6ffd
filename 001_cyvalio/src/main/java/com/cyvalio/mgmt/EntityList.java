package com.cyvalio.mgmt;

/**
 * An entity whose children are all made from one template entity.
 */
public class EntityList extends Entity
{
  Entity template = null;
  boolean addable = false;
  boolean removable = false;
  String[] dynamicPropNames = null;

  public EntityList(String name, String displayName, String description, Object reserved, Entity template)
  {
    this(name, displayName, description, reserved, template, false, false);
  }

  public EntityList(String name, String displayName, String description, Object reserved, Entity template, boolean addable, boolean removable)
  {
    super(name, displayName, description, reserved);
    // Kept by reference: entities added to the template later are part of every new child.
    this.template = template;
    this.addable = addable;
    this.removable = removable;
  }

  /**
   * @return a fresh deep copy of the template
   */
  public Entity createEntity()
  {
    return template.copy();
  }

  public void setDynamicPropNames(String[] dynamicPropNames)
  {
    this.dynamicPropNames = dynamicPropNames;
  }

  /**
   * Removes the child entity whose dynamic object is the one given.
   */
  public void removeDynamicEntity(Object dynamicObject)
  {
    Entity[] children = getEntities();
    for (int i = 0; i < children.length; i++)
    {
      if (children[i].getDynamicObject() == dynamicObject)
      {
        removeEntity(children[i]);
        return;
      }
    }
  }
}
