package com.cyvalio.mgmt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of the management model: named properties and named child entities. Every change
 * (entity added or removed, property value set) is reported to the listeners of the entity where
 * it happened and of each entity above it.
 */
public class Entity implements Serializable, Cloneable
{
  public static final int ENTITY_ADDED = 0;
  public static final int ENTITY_REMOVED = 1;
  public static final int PROPERTY_CHANGED = 2;

  /**
   * Receives the changes of an entity and of all entities below it.
   */
  public interface ChangeListener
  {
    /**
     * @param entity the entity that changed: the parent of an added or removed entity, or the
     *               owner of a property
     * @param type ENTITY_ADDED, ENTITY_REMOVED or PROPERTY_CHANGED
     * @param name name of the entity or property
     * @param value the new property value, else null
     */
    void entityChanged(Entity entity, int type, String name, Object value);
  }

  String name = null;
  String displayName = null;
  String description = null;
  Object reserved = null;
  Map properties = Collections.synchronizedMap(new LinkedHashMap());
  Map entities = Collections.synchronizedMap(new LinkedHashMap());
  Entity parent = null;
  boolean dynamic = false;
  transient Object dynamicObject = null;
  transient List listeners = null;

  public Entity(String name, String displayName, String description, Object reserved)
  {
    this.name = name;
    this.displayName = displayName;
    this.description = description;
    this.reserved = reserved;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public Entity getParent()
  {
    return parent;
  }

  public void addProperty(String name, Property prop)
  {
    prop.owner = this;
    properties.put(name, prop);
  }

  public Property getProperty(String name)
  {
    return (Property)properties.get(name);
  }

  /**
   * @return a copy of the properties, in the order they were added
   */
  public Property[] getProperties()
  {
    synchronized (properties)
    {
      return (Property[])properties.values().toArray(new Property[0]);
    }
  }

  public void addEntity(Entity entity)
  {
    entity.parent = this;
    entities.put(entity.getName(), entity);
    fireChange(ENTITY_ADDED, entity.getName(), null);
  }

  public Entity getEntity(String name)
  {
    return (Entity)entities.get(name);
  }

  /**
   * @return a copy of the child entities, in the order they were added
   */
  public Entity[] getEntities()
  {
    synchronized (entities)
    {
      return (Entity[])entities.values().toArray(new Entity[0]);
    }
  }

  public void removeEntity(Entity entity)
  {
    if (entities.remove(entity.getName()) != null)
      fireChange(ENTITY_REMOVED, entity.getName(), null);
  }

  public void setDynamic(boolean dynamic)
  {
    this.dynamic = dynamic;
  }

  public Object getDynamicObject()
  {
    return dynamicObject;
  }

  public void setDynamicObject(Object dynamicObject)
  {
    this.dynamicObject = dynamicObject;
  }

  /**
   * This program defines no commands on its entities; callers ask for them all the same.
   */
  public void createCommands()
  {
  }

  public synchronized void addChangeListener(ChangeListener l)
  {
    if (listeners == null)
      listeners = new CopyOnWriteArrayList();
    listeners.add(l);
  }

  public synchronized void removeChangeListener(ChangeListener l)
  {
    if (listeners != null)
      listeners.remove(l);
  }

  void fireChange(int type, String name, Object value)
  {
    for (Entity e = this; e != null; e = e.parent)
    {
      List l = e.listeners;
      if (l != null)
        for (Iterator iter = l.iterator(); iter.hasNext();)
          ((ChangeListener)iter.next()).entityChanged(this, type, name, value);
    }
  }

  /**
   * @return a deep copy with its own properties and entities, without parent and listeners
   */
  Entity copy()
  {
    try
    {
      Entity e = (Entity)clone();
      e.parent = null;
      e.listeners = null;
      e.dynamicObject = null;
      e.properties = Collections.synchronizedMap(new LinkedHashMap());
      e.entities = Collections.synchronizedMap(new LinkedHashMap());
      Property[] props = getProperties();
      for (int i = 0; i < props.length; i++)
        e.properties.put(props[i].getName(), props[i].copy(e));
      Entity[] children = getEntities();
      for (int i = 0; i < children.length; i++)
      {
        Entity c = children[i].copy();
        c.parent = e;
        e.entities.put(c.getName(), c);
      }
      return e;
    } catch (CloneNotSupportedException ex)
    {
      throw new InternalError(ex.toString());
    }
  }
}
