/*
 * Drives a started Router end to end through JNDI and JMS. Each test gets a fresh router, started
 * before the test and stopped after it; the teardown also closes whatever connection a test left
 * in the shared field and deletes the t1.durable file. requestRouteInfo acts as the Explorer: it
 * sends a route-info request carrying a temporary reply queue and collects the answers in a
 * blocking queue, which next and updates read with a five-second limit. A test that stops the
 * router itself sets the field to null so the teardown skips a second stop.
 */
package com.cyvalio.router;

import static org.junit.Assert.*;

import com.cyvalio.admin.protocol.MgmtUpdate;
import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.swiftlet.SwiftletManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.*;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RouterTest
{
  Router router = new Router();
  /**
   * Filled in by tests and helpers so the teardown can close it. When a test opened nothing it
   * stays null, and the resulting exception is swallowed by the empty catch in stop.
   */
  QueueConnection connection = null;

  /**
   * Each call builds a new InitialContext from the router's context factory and the given provider
   * URL, so every lookup starts from a fresh context.
   */
  static Object lookup(String url, String name) throws NamingException
  {
    Hashtable<String, String> env = new Hashtable<>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.cyvalio.jndi.InitialContextFactoryImpl");
    env.put(Context.PROVIDER_URL, url);
    return new InitialContext(env).lookup(name);
  }

  static Object lookup(String name) throws NamingException
  {
    // Default provider: the router's client port 4001 on this host, with a timeout option carried
    // in the URL path.
    return lookup("smqp://localhost:4001/timeout=10000", name);
  }

  /** Sends the route-info request as ConnectionRegistry does; the answers come to the receiver. */
  BlockingQueue<Message> requestRouteInfo() throws Exception
  {
    connection = ((QueueConnectionFactory)lookup("QueueConnectionFactory")).createQueueConnection();
    QueueSession session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
    Queue reply = session.createTemporaryQueue();
    BlockingQueue<Message> receiver = new LinkedBlockingQueue<>();
    // The listener is attached before the request is sent, but delivery only begins once the
    // connection starts, so answers that arrive early still reach the receiver.
    session.createReceiver(reply).setMessageListener(receiver::add);
    // The reply queue itself is the payload; the responder reads it to learn where to send its
    // answers.
    ObjectMessage request = session.createObjectMessage((java.io.Serializable)reply);
    request.setStringProperty("msgtype", "routeinforeq");
    session.createSender(session.createQueue("swiftmqmgmt")).send(request);
    connection.start();
    return receiver;
  }

  static Message next(BlockingQueue<Message> receiver) throws InterruptedException
  {
    // Returns null after five seconds, so a missing answer fails the test instead of hanging it.
    return receiver.poll(5, TimeUnit.SECONDS);
  }

  static MgmtUpdate[] updates(BlockingQueue<Message> receiver) throws Exception
  {
    Message m = next(receiver);
    // Confirms the message is an update batch from router1 before the payload is cast to
    // MgmtUpdate[].
    assertEquals("mgmt_update", m.getStringProperty("msgtype"));
    assertEquals("router1", m.getStringProperty("MGMT_ROUTERNAME"));
    return (MgmtUpdate[])((ObjectMessage)m).getObject();
  }

  static Configuration config(String name)
  {
    // Returns the first configuration whose name matches, or null when none does.
    for (Iterator iter = SwiftletManager.getInstance().getConfigurations().iterator(); iter.hasNext();)
    {
      Configuration c = (Configuration)iter.next();
      if (c.getName().equals(name))
        return c;
    }
    return null;
  }

  @Before
  public void start() throws Exception
  {
    router.start();
  }

  @After
  public void stop() throws Exception
  {
    try
    {
      connection.close();
    } catch (Exception closedWithTheRouter)
    {
    }
    // Already null when the test stopped the router itself.
    if (router != null)
      router.stop();
    // The durable store is written in the working directory, so the file is removed here to keep
    // it from leaking into later tests.
    new File("t1.durable").delete();
  }

  @Test
  public void handsConfigurationsToTheExplorerUntilStopped() throws Exception
  {
    BlockingQueue<Message> receiver = requestRouteInfo();
    // The first answer is the text reply. Then comes one batch holding all five configurations,
    // where index 1 is sys$threadpool with type 3 and index 3 already carries usage/durables.
    assertEquals("available router1", ((TextMessage)next(receiver)).getText());
    MgmtUpdate[] configs = updates(receiver);
    assertEquals(5, configs.length);
    assertEquals(3, configs[1].getType());
    assertEquals("sys$threadpool", ((Configuration)configs[1].getValue()).getName());
    assertNotNull(((Configuration)configs[3].getValue()).getEntity("usage").getEntity("durables"));
    // Stopping the router must still reach the Explorer: first a batch of removals (index 4 is
    // sys$routing with type 4), then the "unavailable" text.
    router.stop();
    router = null;
    MgmtUpdate[] removed = updates(receiver);
    assertEquals(4, removed[4].getType());
    assertEquals("sys$routing", removed[4].getName());
    assertEquals("unavailable router1", ((TextMessage)next(receiver)).getText());
  }

  @Test
  public void jndiHandsOnToTheRouter() throws Exception
  {
    // An unbound name yields null, not an exception.
    assertNull(lookup("NoSuchFactory"));
    try
    {
      // A provider URL that does not use the smqp scheme is refused with a NamingException.
      lookup("http://localhost:4001", "QueueConnectionFactory");
      fail("malformed URL accepted");
    } catch (NamingException expected)
    {
    }
    QueueConnectionFactory qcf = (QueueConnectionFactory)lookup("QueueConnectionFactory");
    connection = qcf.createQueueConnection();
    connection.close();
    router.stop();
    router = null;
    // The factory outlives the router, but connecting through it afterwards must fail with a
    // JMSException. The field is cleared so the teardown has nothing to close.
    try
    {
      connection = qcf.createQueueConnection();
      fail("connected without a router");
    } catch (JMSException expected)
    {
      connection = null;
    }
  }

  /**
   * Opens a plain socket to the routing port 4002, writes the name as one line and returns the
   * router's first reply line, or null if the router closes the socket without answering.
   */
  static String rejected(String name) throws Exception
  {
    try (Socket peer = new Socket("localhost", 4002))
    {
      new PrintWriter(peer.getOutputStream(), true).println(name);
      return new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine();
    }
  }

  @Test
  public void routingPeersComeAndGo() throws Exception
  {
    BlockingQueue<Message> receiver = requestRouteInfo();
    // Skips the "available" text and the initial configuration batch so the next batch read is the
    // one the peer causes.
    next(receiver);
    updates(receiver);
    Socket peer = new Socket("localhost", 4002);
    // The socket is kept open so router2 stays registered; that registration must appear as a type
    // 0 update under sys$routing/usage.
    new PrintWriter(peer.getOutputStream(), true).println("router2");
    MgmtUpdate[] added = updates(receiver);
    assertEquals(0, added[0].getType());
    assertEquals("router2", added[0].getName());
    assertArrayEquals(new String[] {"sys$routing", "usage"}, added[0].getTreePath());
    assertNotNull(config("sys$routing").getEntity("usage").getEntity("router2"));
    // Registering router2 a second time, or registering the router's own name, must both be
    // refused.
    assertTrue(rejected("router2").contains("REJECTED"));
    assertTrue(rejected("router1").contains("REJECTED"));
    // Closing the socket must remove router2, reported as a type 1 update.
    peer.close();
    MgmtUpdate[] removed = updates(receiver);
    assertEquals(1, removed[0].getType());
    assertNull(config("sys$routing").getEntity("usage").getEntity("router2"));
  }

  TopicSession durableSession() throws Exception
  {
    TopicConnection tc = ((TopicConnectionFactory)lookup("TopicConnectionFactory")).createTopicConnection();
    // The client ID and the subscription name together form the entity key c1$d1 checked below.
    tc.setClientID("c1");
    // Stored in the queue-typed field so the teardown closes it; this works only because the
    // connection object implements both interfaces, otherwise the cast throws.
    connection = (QueueConnection)tc;
    return tc.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
  }

  @Test
  public void durableSubscribersAreStored() throws Exception
  {
    TopicSession session = durableSession();
    // Creating the durable subscriber on topic t1 must write one store file named after that
    // topic.
    session.createDurableSubscriber(session.createTopic("t1"), "d1").close();
    assertTrue(new File("t1.durable").exists());
    connection.close();
    router.stop();
    // After the restart the subscriber is known again only through the stored file, read back into
    // the topic manager's usage.
    router.start();
    Entity durables = config("sys$topicmanager").getEntity("usage").getEntity("durables");
    assertEquals("t1", durables.getEntity("c1$d1").getProperty("topic").getValue());
    // A new session with the same client ID unsubscribes d1. Both the file and the entity must go,
    // the latter seen on the same durables entity fetched after the restart.
    durableSession().unsubscribe("d1");
    assertFalse(new File("t1.durable").exists());
    assertNull(durables.getEntity("c1$d1"));
  }
}
