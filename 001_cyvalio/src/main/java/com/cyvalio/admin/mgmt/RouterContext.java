package com.cyvalio.admin.mgmt;

import com.cyvalio.mgmt.Lease;

import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;

/**
 * What the Explorer holds of one router it is connected to.
 */
public class RouterContext
{
  String routerName = null;
  Queue queue = null;
  QueueSender sender = null;
  QueueReceiver receiver = null;
  Lease lease = null;

  public RouterContext(String routerName, Queue queue, QueueSender sender, QueueReceiver receiver)
  {
    this.routerName = routerName;
    this.queue = queue;
    this.sender = sender;
    this.receiver = receiver;
  }

  public String getRouterName()
  {
    return routerName;
  }

  public void setLease(Lease lease)
  {
    this.lease = lease;
  }

  /**
   * Closes the sender to the router; the receiver is shared by all routers of the connection.
   */
  public void close()
  {
    try
    {
      sender.close();
    } catch (Exception ignored)
    {
    }
  }
}
