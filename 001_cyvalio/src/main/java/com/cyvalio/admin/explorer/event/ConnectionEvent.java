package com.cyvalio.admin.explorer.event;

import java.util.EventObject;

import javax.jms.QueueConnection;

/**
 * The Explorer's connection has changed; null once it is closed.
 */
public class ConnectionEvent extends EventObject
{
  QueueConnection connection = null;

  public ConnectionEvent(Object source, QueueConnection connection)
  {
    super(source);
    this.connection = connection;
  }

  public QueueConnection getConnection()
  {
    return connection;
  }
}
