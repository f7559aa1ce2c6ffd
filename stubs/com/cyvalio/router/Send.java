/*
 * Stand-in for a JMS client of the router: puts one message on a queue of the running Router,
 * through the router's JNDI. With a text it sends a text message, without one a bytes message.
 * Usage: Send <queue> [text]
 */
package com.cyvalio.router;

import java.util.Hashtable;

import javax.jms.Message;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.naming.InitialContext;

public class Send
{
  public static void main(String[] args) throws Exception
  {
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.cyvalio.jndi.InitialContextFactoryImpl");
    env.put(Context.PROVIDER_URL, System.getProperty("cyvalio.url", "smqp://localhost:4001/timeout=10000"));
    QueueConnectionFactory factory = (QueueConnectionFactory)new InitialContext(env).lookup("QueueConnectionFactory");
    QueueConnection connection = factory.createQueueConnection();
    try
    {
      QueueSession session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
      Message message = args.length > 1 ? session.createTextMessage(args[1]) : session.createBytesMessage();
      session.createSender(session.createQueue(args[0])).send(message);
    } finally
    {
      connection.close();
    }
  }
}
