/*
 * Loads the stored durable subscribers at startup and shows each one as an entity in the
 * usage/durables list, named by its key. addDurable and removeDurable keep three things in step:
 * the stored per-topic maps, the in-memory durables map and that entity list. Both are
 * synchronized on the manager. Subclasses supply the storage through the three abstract methods,
 * and shutdown only drops the in-memory map.
 */
package com.cyvalio.swiftlet.topic;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.Property;
import com.cyvalio.swiftlet.Swiftlet;
import com.cyvalio.swiftlet.SwiftletException;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the durable subscriber definitions of the router. They are stored one Serializable per
 * topic: a HashMap from "clientid$durablename" to the definition, itself a HashMap from the
 * property names of the usage/durables entity to their values.
 */
public abstract class TopicManager extends Swiftlet
{
  /**
   * Maps each topic to its map of subscriber key to definition, as loaded; null after shutdown.
   */
  HashMap durables = null;
  EntityList durableList = null;

  protected abstract HashMap loadDurables() throws IOException;

  protected abstract void saveDurable(String name, Serializable durable) throws IOException;

  protected abstract void deleteDurable(String name) throws IOException;

  protected void startup(Configuration config) throws SwiftletException
  {
    durableList = (EntityList)config.getEntity("usage").getEntity("durables");
    try
    {
      durables = loadDurables();
      for (Iterator iter = durables.values().iterator(); iter.hasNext();)
      {
        Map subscribers = (Map)iter.next();
        // A topic stored with no map is skipped.
        if (subscribers != null)
          for (Iterator subs = subscribers.entrySet().iterator(); subs.hasNext();)
          {
            Map.Entry entry = (Map.Entry)subs.next();
            show((String)entry.getKey(), (Map)entry.getValue());
          }
      }
    } catch (Exception e)
    {
      throw new SwiftletException(e.getMessage());
    }
  }

  private void show(String key, Map definition) throws Exception
  {
    // Each definition entry sets the template property of the same name; a key with no such
    // property throws, which startup turns into a SwiftletException.
    Entity entity = durableList.createEntity();
    entity.setName(key);
    for (Iterator iter = definition.entrySet().iterator(); iter.hasNext();)
    {
      Map.Entry entry = (Map.Entry)iter.next();
      Property prop = entity.getProperty((String)entry.getKey());
      // The flag is lifted only for this write, so the entity stays read-only.
      prop.setReadOnly(false);
      prop.setValue(entry.getValue());
      prop.setReadOnly(true);
    }
    durableList.addEntity(entity);
  }

  /**
   * Saves a durable subscriber created on the router and lists it in usage/durables.
   */
  public synchronized void addDurable(String clientId, String durableName, String topic, String selector, boolean noLocal) throws Exception
  {
    // E.g. client "app1" with durable "orders" gives the key "app1$orders".
    String key = clientId+"$"+durableName;
    HashMap definition = new HashMap();
    definition.put("clientid", clientId);
    definition.put("durablename", durableName);
    definition.put("topic", topic);
    definition.put("selector", selector);
    definition.put("nolocal", Boolean.valueOf(noLocal));
    HashMap subscribers = (HashMap)durables.get(topic);
    // The first subscriber on a topic starts a new map, which is put into durables after saving.
    if (subscribers == null)
      subscribers = new HashMap();
    subscribers.put(key, definition);
    saveDurable(topic, subscribers);
    durables.put(topic, subscribers);
    // When the same key comes again, the old entity is removed first, so listeners see a remove
    // and then an add rather than a second add under one name.
    Entity old = durableList.getEntity(key);
    if (old != null)
      durableList.removeEntity(old);
    show(key, definition);
  }

  /**
   * Deletes an unsubscribed durable subscriber and drops it from usage/durables.
   *
   * @return false if the router holds no such durable subscriber
   */
  public synchronized boolean removeDurable(String clientId, String durableName) throws IOException
  {
    Entity entity = durableList.getEntity(clientId+"$"+durableName);
    if (entity == null)
      return false;
    // The topic is read back from the entity, which holds the stored definition's values.
    String topic = (String)entity.getProperty("topic").getValue();
    HashMap subscribers = (HashMap)durables.get(topic);
    subscribers.remove(entity.getName());
    // Removing the last subscriber of a topic deletes its stored entry instead of saving an empty
    // map.
    if (subscribers.isEmpty())
    {
      deleteDurable(topic);
      durables.remove(topic);
    } else
      saveDurable(topic, subscribers);
    durableList.removeEntity(entity);
    return true;
  }

  protected synchronized void shutdown() throws SwiftletException
  {
    durables = null;
  }
}
