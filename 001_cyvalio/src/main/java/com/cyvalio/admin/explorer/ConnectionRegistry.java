/*
 * Shared single holder of the one JMS queue connection and of the router nodes shown in the
 * navigator tree. setConnection builds two sessions on a new connection: one owns a temporary
 * queue that receives router availability replies and management updates, and the other provides
 * per-router command senders and one shared result receiver. It then sends a route info request,
 * starts the connection and notifies the connection listeners. Incoming messages are moved to the
 * Swing event thread, where they add or remove router nodes or apply updates to a router's entity
 * tree. closeConnection removes every router node, closes the connection and notifies listeners
 * with a null connection.
 */
package com.cyvalio.admin.explorer;

import com.cyvalio.admin.explorer.event.ConnectionEvent;
import com.cyvalio.admin.explorer.event.ConnectionListener;
import com.cyvalio.admin.explorer.navigator.EntityNavigatorNode;
import com.cyvalio.admin.explorer.navigator.RouterNavigatorFrame;
import com.cyvalio.admin.explorer.navigator.RouterNavigatorNode;
import com.cyvalio.admin.mgmt.RouterContext;
import com.cyvalio.admin.protocol.MgmtUpdate;
import com.cyvalio.admin.util.Util;
import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.Lease;
import com.cyvalio.mgmt.Property;
import com.cyvalio.mgmt.RouterConfigInstance;
import com.cyvalio.tools.multiframe.MainFrame;
import com.cyvalio.util.SwiftUtilities;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.jms.DeliveryMode;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.swing.SwingUtilities;

/**
 * Holds the connection and the routers reachable through it
 *
 */
public class ConnectionRegistry implements MessageListener
{
  /**
   * Created lazily on the first getInstance call and shared after that.
   */
  private static ConnectionRegistry instance = null;
  
  QueueConnection connection = null;
  QueueSession routeInfoSession = null;
  Queue routeInfoQueue = null;
  QueueReceiver routeInfoReceiver = null;
  QueueSession commandSession = null;
  Queue resultQueue = null;
  QueueReceiver resultReceiver = null;  
  /**
   * Listeners are kept in registration order; routerNodes maps each router name to its navigator
   * node and is the lookup used by management updates and unavailability reports.
   */
  Vector listeners = new Vector();
  Hashtable routerNodes = new Hashtable();
  
  private ConnectionRegistry()
  {
  }
  
  public static ConnectionRegistry getInstance()
  {
    if (instance == null)
      instance = new ConnectionRegistry();
    return instance;
  }
  
  private void removeRouter(String routerName)
  {
    // Taking the node out of the map first makes a second unavailability report for the same
    // router do nothing.
    RouterNavigatorNode node = (RouterNavigatorNode) routerNodes.remove(routerName);
    if (node != null)
    {
      ((RouterNavigatorFrame)MainFrame.getInstance().getNavigator()).removeRouter(node.getTreeNode());
      node.close();
    }
  }  
  
  private void removeAllRouters()
  {
    RouterNavigatorFrame r = (RouterNavigatorFrame)MainFrame.getInstance().getNavigator();
    for (Enumeration e=routerNodes.elements();e.hasMoreElements();)
    {
      RouterNavigatorNode node = (RouterNavigatorNode)e.nextElement();
      r.removeRouter(node.getTreeNode());
      node.close();
    }
    // The map is cleared once, after every node has been taken out of the tree and closed.
    routerNodes.clear();
  }
  
  /**
   * Walks down the entity tree one path token per level: the entity at depth ofs must be named
   * token[ofs]; at the last token it is returned, otherwise its child named by the next token is
   * checked. For example, tokens {"r1","sys","queues"} starting at an entity named "r1" return
   * r1's child "sys"'s child "queues"; any missing or misnamed level yields null.
   */
  private Entity getContextEntity(Entity child, String []token, int ofs)
  {
    if (child == null)
      return null;
    
    if (child.getName().equals(token[ofs]))
    {
      if (ofs == token.length - 1)
        return child;
      else
        return getContextEntity(child.getEntity(token[ofs+1]),token,++ofs);
    }
    return null;
  }
  
  private Entity getParentFromPath(String route, Entity root)
  {
    String []token = SwiftUtilities.tokenize(route,"/");
    return getContextEntity(root,token,0);
  }
  
  /**
   * Applies a batch of updates, carried as an array in one object message, to the router named by
   * the MGMT_ROUTERNAME property; messages for routers not in the map are dropped.
   */
  private void processMgmtMessage(ObjectMessage mgmtMsg)
  {
    try
    {
      String routerName = mgmtMsg.getStringProperty("MGMT_ROUTERNAME");
      EntityNavigatorNode routerNode = (RouterNavigatorNode)routerNodes.get(routerName);
      if (routerNode == null)
        return;
      RouterConfigInstance configInstance = (RouterConfigInstance)routerNode.getEntity();      
      MgmtUpdate []updates = (MgmtUpdate [])mgmtMsg.getObject();
      for (int i=0;i<updates.length;i++)
      {
        // type 3: add configuration
        if (updates[i].getType() == 3)
        {
          Entity configRoot = (Configuration)updates[i].getValue();
          // An added configuration goes both into the instance's configuration map under its own
          // name and into the navigator node as a new child.
          configInstance.getConfigurations().put(configRoot.getName(),configRoot);
          routerNode.addChild(configRoot);
        } else
          // type 4: remove configuration
          if (updates[i].getType() == 4)
          {
            configInstance.getConfigurations().remove(updates[i].getName());
            routerNode.removeChild(updates[i].getName());
          }
        else
          {
            // For other update types, the router name and the update's tree path are combined into
            // the token path, and the walk starts at the router's config instance; updates whose
            // path no longer resolves are skipped.
            Entity root = getContextEntity(configInstance, SwiftUtilities.concat(routerName,updates[i].getTreePath()), 0); 
            if (root == null)
              continue;
            switch (updates[i].getType())
            {
              case Entity.ENTITY_ADDED:
            	    // A child is added only when none of that name exists, so a repeated add
            	    // creates no duplicate; the new entity comes from the parent list's own
            	    // factory and gets its commands before it is attached.
            	    if (root.getEntity(updates[i].getName()) == null)
		            {
		              Entity newEntity = ((EntityList)root).createEntity();
		              newEntity.setName(updates[i].getName());
		              newEntity.createCommands();  
            		  root.addEntity(newEntity);
	              }
	              break;
              case Entity.ENTITY_REMOVED:
            	    // Removals and property changes whose name is not present are ignored.
            	    Entity childEntity = root.getEntity(updates[i].getName());
            	    if (childEntity != null)
		              root.removeEntity(childEntity);
                break;
              case Entity.PROPERTY_CHANGED:
                Property prop = root.getProperty(updates[i].getName());
                if(prop != null)
                  prop.setValue(updates[i].getValue());
                break;
            }
          }
      }
    } catch (Exception e)
    {
      // Any failure stops the rest of this message's batch, and the failure is only printed.
      e.printStackTrace();
    }
  }
  
  /**
   * Handles one received message on the event thread. The msgtype property selects either a
   * management update or a route info reply, and any other type is ignored. A route info reply is
   * text whose first space-separated token is "available" or "unavailable", followed by router
   * names.
   */
  private class MessageProcessor implements Runnable
  {
    Message msg = null;
    
    MessageProcessor(Message msg)
    {
      this.msg = msg;
    }
    
    public void run()
    {
      // Declared outside the try, so the error dialog can name the router being handled when the
      // failure happened; it is still null if the failure came before any name was read.
      String routerName = null;
      try
      {
        String msgType = msg.getStringProperty("msgtype");
        if (msgType.equals("mgmt_update"))
          processMgmtMessage((ObjectMessage)msg);
        else
          if (msgType.equals("routeinforep"))
          {
            String s = ((TextMessage)msg).getText();
            StringTokenizer t = new StringTokenizer(s," ");
            String type = t.nextToken();
            if (type.equals("available"))
            {
              while (t.hasMoreTokens())
              {
                routerName = t.nextToken();
                // Each available router gets its own sender to a management queue named after it,
                // plus the shared result receiver and a lease on the route info queue, all wrapped
                // in the RouterContext of its new node.
                Queue destQueue = commandSession.createQueue("swiftmqmgmt@"+routerName);
                QueueSender sender = commandSession.createSender(destQueue);
                sender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
                RouterContext context = new RouterContext(routerName,destQueue,sender,resultReceiver);
                context.setLease(new Lease(routeInfoQueue,true));
                RouterNavigatorFrame r = (RouterNavigatorFrame)MainFrame.getInstance().getNavigator();
                RouterNavigatorNode node = new RouterNavigatorNode(context);
                routerNodes.put(routerName,node);
                r.addRouter(node);
              }
            } else
              if (type.equals("unavailable"))
              {
                while (t.hasMoreTokens())
                {
                  routerName = t.nextToken();
                  removeRouter(routerName);
                }
              }
          }
      } catch (Exception e)
      {
        e.printStackTrace();
        Util.showError("Exception for Router '"+routerName+"'",e.getMessage());
      }
    }
  }
  
  public void onMessage(final Message msg)
  {
    // onMessage is called on a JMS delivery thread; invokeLater hands each message to the Swing
    // event thread, so the tree and the router map are touched only there, in arrival order.
    SwingUtilities.invokeLater(new MessageProcessor(msg));
  }
  
  /**
   * The receiver and its listener exist before the request is sent, so replies land on the route
   * info queue; start comes last, so no delivery begins until the whole setup is done.
   */
  private void setupConnection()
    throws Exception
  {
    connection.setExceptionListener(new ExceptionListener() {
      public void onException(JMSException jmsE) 
      {
        // The connection, the router nodes and the tree are used on the event thread only.
        SwingUtilities.invokeLater(new Runnable() {
          public void run()
          {
            // A JMS exception without a message is shown as a lost connection; in both cases
            // closeConnection then removes the routers and notifies the listeners.
            if (jmsE.getMessage() == null)
              Util.showError("Exception Occured","Connection lost.");
            else
              Util.showError("Exception Occured",jmsE.getMessage());
            closeConnection();
          }
        });
      }
    });
    routeInfoSession = connection.createQueueSession(false,QueueSession.AUTO_ACKNOWLEDGE);
    routeInfoQueue = routeInfoSession.createTemporaryQueue();
    routeInfoReceiver = routeInfoSession.createReceiver(routeInfoQueue);
    routeInfoReceiver.setMessageListener(this);  
    commandSession = connection.createQueueSession(false,QueueSession.AUTO_ACKNOWLEDGE);
    resultQueue = commandSession.createTemporaryQueue();
    resultReceiver = commandSession.createReceiver(resultQueue);
    Queue inputQueue = routeInfoSession.createQueue("swiftmqmgmt");
    QueueSender sender = routeInfoSession.createSender(inputQueue);
    sender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
    ObjectMessage request = routeInfoSession.createObjectMessage();
    request.setBooleanProperty("JMS_CYVALIO_BC",false);
    request.setStringProperty("msgtype","routeinforeq");
    // The temporary route info queue travels as the request's object body; availability replies
    // arrive on that queue.
    request.setObject((Serializable)routeInfoQueue);
    sender.send(request);
    sender.close();                 
    connection.start();
  }
  
  /**
   * Listeners get exactly one event per call: a null argument is stored and announced as is, while
   * a failing setup shows an error and closes the connection, which fires the null-connection
   * event before returning.
   */
  public void setConnection(QueueConnection connection)
  {
    this.connection = connection;
    if (connection != null)
    {
      try
      {
        setupConnection();
      } catch (Exception e)
      {
        Util.showError("Error during Setup",e.getMessage());
        closeConnection();
        return;
      }
    }
    fireConnectionEvent(new ConnectionEvent(this,connection));
  }
  
  public QueueConnection getConnection()
  {
    return connection;
  }

  /**
   * Nothing happens when there is no connection, so a second close fires no second event. Each
   * step is wrapped on its own, so a failure in one still lets the next run; closing a JMS
   * connection also closes its sessions.
   */
  public void closeConnection()
  {
    if (connection == null)
      return;
    try { connection.setExceptionListener(null); } catch (Exception ignored) {}
    try { 
      removeAllRouters();
    } catch (Exception ignored) {}
    try { connection.close(); } catch (Exception ignored) {}
    connection = null;
    fireConnectionEvent(new ConnectionEvent(this,null));
  }
  
  public boolean isConnected()
  {
    return connection != null;
  }
  
  public void addConnectionListener(ConnectionListener l)
  {
    listeners.addElement(l);
  }
  
  public void removeConnectionListener(ConnectionListener l)
  {
    listeners.removeElement(l);
  }
  
  private void fireConnectionEvent(ConnectionEvent evt)
  {
    // Listeners are called in registration order, on the caller's thread.
    for (int i=0;i<listeners.size();i++)
      ((ConnectionListener)listeners.elementAt(i)).performConnectionAction(evt);
  }
}
