/*
 * Runs the rentanix Consumer's main on a daemon thread against a started Router, with System.out
 * redirected into a buffer. It then sends one text message and one message without text through
 * Send and checks the printed lines. waitFor polls the buffer every 100 ms for up to 10 s and
 * returns its contents even when the text never appears.
 */
package rentanix;

import static org.junit.Assert.*;

import com.cyvalio.router.Router;
import com.cyvalio.router.Send;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ConsumerTest
{
  static String waitFor(ByteArrayOutputStream out, String text) throws InterruptedException
  {
    for (int i = 0; i < 100 && !out.toString().contains(text); i++)
      Thread.sleep(100);
    return out.toString();
  }

  @Test
  public void printsTheMessagesOfTheQueue() throws Exception
  {
    Router router = new Router();
    router.start();
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Autoflush makes each println visible in the buffer at once.
    System.setOut(new PrintStream(out, true));
    try
    {
      Thread consumer = new Thread(() -> {
        try
        {
          Consumer.main(new String[0]);
        } catch (Exception e)
        {
          e.printStackTrace();
        }
      });
      // Daemon, because the consumer keeps waiting for messages and must not keep the JVM alive.
      consumer.setDaemon(true);
      consumer.start();
      waitFor(out, "waiting for messages...");
      Send.main(new String[] {"rentanix", "hello"});
      // With no text argument, the consumer receives a bytes message.
      Send.main(new String[] {"rentanix"});
      String printed = waitFor(out, "ActiveMQBytesMessage");
      assertTrue(printed, printed.contains("message: class org.apache.activemq.command.ActiveMQTextMessage\n         hello\n"
          + "message: class org.apache.activemq.command.ActiveMQBytesMessage\n"));
      assertTrue(printed.endsWith("ActiveMQBytesMessage\n"));
      // The consumer must still be waiting after printing both messages.
      assertTrue(consumer.isAlive());
    } finally
    {
      // Restores stdout and stops the router even when an assertion fails.
      System.setOut(stdout);
      router.stop();
    }
  }
}
