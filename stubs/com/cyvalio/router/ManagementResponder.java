/*
 * Stand-in for the router's management responder (the router's own management protocol is not
 * part of this program). On the queue "swiftmqmgmt" it answers each Explorer's route-info request
 * with "available <router>" and the router's configurations (type-3 updates), then sends it every
 * change of those configurations; at close the configurations (type 4) and the router
 * ("unavailable") leave.
 */
package com.cyvalio.router;

import com.cyvalio.admin.protocol.MgmtUpdate;
import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.Property;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

public class ManagementResponder implements MessageListener, Entity.ChangeListener
{
  String routerName = null;
  List configurations = null;
  QueueConnection connection = null;
  QueueSession sendSession = null;
  QueueSender sender = null;
  List clients = new ArrayList();

  public ManagementResponder(String brokerURL, String routerName, List configurations) throws JMSException
  {
    this.routerName = routerName;
    this.configurations = configurations;
    connection = new ActiveMQConnectionFactory(brokerURL).createQueueConnection();
    QueueSession receiveSession = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
    receiveSession.createReceiver(receiveSession.createQueue("swiftmqmgmt")).setMessageListener(this);
    sendSession = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
    sender = sendSession.createSender(null);
    sender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
    for (Iterator iter = configurations.iterator(); iter.hasNext();)
      ((Configuration)iter.next()).addChangeListener(this);
    connection.start();
  }

  public synchronized void onMessage(Message msg)
  {
    try
    {
      if (!"routeinforeq".equals(msg.getStringProperty("msgtype")))
        return;
      Queue client = (Queue)((ObjectMessage)msg).getObject();
      sendText(client, "available");
      List updates = new ArrayList();
      for (Iterator iter = configurations.iterator(); iter.hasNext();)
      {
        Configuration config = (Configuration)iter.next();
        updates.add(new MgmtUpdate(3, null, config.getName(), config));
      }
      sendUpdates(client, updates);
      clients.add(client);
    } catch (JMSException e)
    {
      e.printStackTrace();
    }
  }

  private void sendText(Queue client, String type) throws JMSException
  {
    TextMessage reply = sendSession.createTextMessage(type+" "+routerName);
    reply.setStringProperty("msgtype", "routeinforep");
    sender.send(client, reply);
  }

  private void sendUpdates(Queue client, List updates) throws JMSException
  {
    ObjectMessage msg = sendSession.createObjectMessage((MgmtUpdate[])updates.toArray(new MgmtUpdate[0]));
    msg.setStringProperty("msgtype", "mgmt_update");
    msg.setStringProperty("MGMT_ROUTERNAME", routerName);
    sender.send(client, msg);
  }

  public synchronized void entityChanged(Entity entity, int type, String name, Object value)
  {
    LinkedList path = new LinkedList();
    for (Entity e = entity; e != null; e = e.getParent())
      path.addFirst(e.getName());
    String[] treePath = (String[])path.toArray(new String[0]);
    List updates = new ArrayList();
    updates.add(new MgmtUpdate(type, treePath, name, value));
    if (type == Entity.ENTITY_ADDED)
    {
      // The Explorer makes the new entity from its template; the values follow.
      path.add(name);
      String[] childPath = (String[])path.toArray(new String[0]);
      Property[] props = entity.getEntity(name).getProperties();
      for (int i = 0; i < props.length; i++)
        if (props[i].getValue() != null)
          updates.add(new MgmtUpdate(Entity.PROPERTY_CHANGED, childPath, props[i].getName(), props[i].getValue()));
    }
    for (Iterator iter = clients.iterator(); iter.hasNext();)
    {
      try
      {
        sendUpdates((Queue)iter.next(), updates);
      } catch (JMSException e)
      {
        // The Explorer has gone and its queue with it.
        iter.remove();
      }
    }
  }

  public synchronized void close()
  {
    List updates = new ArrayList();
    for (Iterator iter = configurations.iterator(); iter.hasNext();)
    {
      Configuration config = (Configuration)iter.next();
      config.removeChangeListener(this);
      updates.add(new MgmtUpdate(4, null, config.getName(), null));
    }
    for (Iterator iter = clients.iterator(); iter.hasNext();)
    {
      Queue client = (Queue)iter.next();
      try
      {
        sendUpdates(client, updates);
        sendText(client, "unavailable");
      } catch (JMSException ignored)
      {
      }
    }
    clients.clear();
    try
    {
      connection.close();
    } catch (JMSException ignored)
    {
    }
  }
}
