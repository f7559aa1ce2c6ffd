/*
 * Builds the management template for the topic manager. It holds global settings for the durable
 * store, flow control and multicast, plus a "topics" list. It also holds a dynamic "usage" entity
 * with two dynamic lists describing active durable and non-durable subscribers through read-only
 * fields. The two store property names come from TopicManagerImpl's constants, which it reads back
 * when locating durable files. Any exception is printed and the config built so far is returned,
 * which is null if it failed before the Configuration existed.
 */
package com.cyvalio.router.swiftlets.topic;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.mgmt.Property;

/**
 * Configuration factory for the Topic Manager Swiftlet
 */
public class ConfigFactory
{
  public static Configuration createTemplate()
  {
    Configuration config = null;
    try
    {
      MetaData meta = new MetaData("Topic Manager Swiftlet", "IIT GmbH, Bremen/Germany", "2.1.3 Production", "Manages Topics");
      meta.setName("sys$topicmanager");
      meta.setClassName("com.cyvalio.router.swiftlets.topic.TopicManagerImpl");

      config = new Configuration(meta);
      // Still read when durables are loaded: if a file exists at this path, its contents are
      // rewritten into the directory set below.
      Property prop = new Property(TopicManagerImpl.PROP_FILE_DURABLE_STORE);
      prop.setType(String.class);
      prop.setDisplayName("[Deprecated] Filename Durable Subscribers");
      prop.setDescription("[Deprecated] Filename for storing Durable Subscriber Definitions");
      prop.setDefaultValue("./durables.store");
      prop.setRebootRequired(true);
      config.addProperty(prop.getName(), prop);
      prop = new Property(TopicManagerImpl.PROP_DIR_DURABLE_STORE);
      prop.setType(String.class);
      prop.setDisplayName("Durable Subscriber Store Directory");
      prop.setDescription("Directory for storing Durable Subscriber Definitions");
      prop.setDefaultValue("./");
      // Flagged reboot-required; TopicManagerImpl creates this directory only during startup.
      prop.setRebootRequired(true);
      config.addProperty(prop.getName(), prop);
      prop = new Property("flowcontrol.enabled");
      prop.setType(Boolean.class);
      prop.setDisplayName("Publish/Subscribe Flow Control");
      prop.setDescription("Enable/Disable Publish/Subscribe Flow Control");
      prop.setDefaultValue(new Boolean(true));
      config.addProperty(prop.getName(), prop);

      // No default is given for the address or the interface, unlike the port.
      prop = new Property("multicast.address");
      prop.setType(String.class);
      prop.setDisplayName("Multicast Address");
      prop.setDescription("Multicast Address");
      config.addProperty(prop.getName(), prop);

      // Only a lower bound of 1 is declared; the port has no upper bound here.
      prop = new Property("multicast.port");
      prop.setType(Integer.class);
      prop.setDisplayName("Multicast Port");
      prop.setDescription("Multicast Port");
      prop.setMinValue(new Integer(1));
      prop.setDefaultValue(new Integer(5302));
      config.addProperty(prop.getName(), prop);

      prop = new Property("multicast.interface");
      prop.setType(String.class);
      prop.setDisplayName("Multicast Interface");
      prop.setDescription("Multicast Interface");
      config.addProperty(prop.getName(), prop);


      // The topics entity carries no properties of its own; the list is built from it and added at
      // top level.
      Entity entity = new Entity("topics", "Topic Properties", "Properties for each Topic", null);
      EntityList topicsList = new EntityList("topics", "Topics", "Topic definitions", null, entity);
      config.addEntity(topicsList);

      // Holds the two subscriber lists and is marked dynamic at the end, once both are added.
      Entity usageEntity = new Entity("usage", "Usage", "Active Resources", null);

      entity = new Entity("durables", "Active Durable Topic Subscriber", "An active Durable Topic Subscriber", null);
      prop = new Property("clientid");
      prop.setType(String.class);
      prop.setDisplayName("Client Id");
      prop.setDescription("Owner of this Durable Topic Subscriber");
      // Every field of both subscriber entities is read-only.
      prop.setReadOnly(true);
      entity.addProperty(prop.getName(), prop);
      prop = new Property("durablename");
      prop.setType(String.class);
      prop.setDisplayName("Durable Name");
      prop.setDescription("Name of the Durable Topic Subscriber");
      prop.setReadOnly(true);
      entity.addProperty(prop.getName(), prop);
      prop = new Property("topic");
      prop.setType(String.class);
      prop.setDisplayName("Topic Name");
      prop.setDescription("Topic Name");
      prop.setReadOnly(true);
      entity.addProperty(prop.getName(), prop);
      prop = new Property("selector");
      prop.setType(String.class);
      prop.setDisplayName("Message Selector");
      prop.setDescription("Message Selector");
      prop.setReadOnly(true);
      entity.addProperty(prop.getName(), prop);
      prop = new Property("nolocal");
      prop.setType(Boolean.class);
      prop.setDisplayName("No Local");
      prop.setDescription("Receives no local published Messages");
      // nolocal defaults to false in both subscriber entities.
      prop.setDefaultValue(new Boolean(false));
      prop.setReadOnly(true);
      entity.addProperty(prop.getName(), prop);
      prop = new Property("boundto");
      prop.setType(String.class);
      prop.setDisplayName("Bound To");
      prop.setDescription("Is bound to Queue");
      prop.setReadOnly(true);
      entity.addProperty(prop.getName(), prop);
      // entity is reused: the filled-in durable subscriber entity is wrapped in an EntityList of
      // the same name, and that list is what goes into usage.
      entity = new EntityList("durables", "Active Durable Topic Subscribers", "List of all active Durable Topic Subscriber", null, entity);
      entity.setDynamic(true);
      usageEntity.addEntity(entity);

      // Same fields as the durable entity without durablename, and boundto here describes a
      // temporary queue.
      entity = new Entity("subscriber", "Active Topic Subscriber", "An active Topic Subscriber", null);
      prop = new Property("clientid");
      prop.setType(String.class);
      prop.setDisplayName("Client Id");
      prop.setDescription("Owner of this Topic Subscriber");
      prop.setReadOnly(true);
      entity.addProperty(prop.getName(), prop);
      prop = new Property("topic");
      prop.setType(String.class);
      prop.setDisplayName("Topic Name");
      prop.setDescription("Topic Name");
      prop.setReadOnly(true);
      entity.addProperty(prop.getName(), prop);
      prop = new Property("selector");
      prop.setType(String.class);
      prop.setDisplayName("Message Selector");
      prop.setDescription("Message Selector");
      prop.setReadOnly(true);
      entity.addProperty(prop.getName(), prop);
      prop = new Property("nolocal");
      prop.setType(Boolean.class);
      prop.setDisplayName("No Local");
      prop.setDescription("Receives no local published Messages");
      prop.setDefaultValue(new Boolean(false));
      prop.setReadOnly(true);
      entity.addProperty(prop.getName(), prop);
      prop = new Property("boundto");
      prop.setType(String.class);
      prop.setDisplayName("Bound To");
      prop.setDescription("Is bound to temp. Queue");
      prop.setReadOnly(true);
      entity.addProperty(prop.getName(), prop);
      entity = new EntityList("subscriber", "Active Topic Subscribers", "List of all active Topic Subscriber", null, entity);
      entity.setDynamic(true);
      usageEntity.addEntity(entity);

      usageEntity.setDynamic(true);
      config.addEntity(usageEntity);
    } catch (Exception e)
    {
      // Only printed; the caller gets the partly built or null config and no exception.
      e.printStackTrace();
    }
    return config;
  }
}
