package com.cyvalio.tools.queue;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands the objects put into it, in order, to processObject on a thread of its own.
 */
public abstract class SimpleQueue
{
  private static final Object STOP = new Object();
  LinkedBlockingQueue queue = new LinkedBlockingQueue();

  public SimpleQueue()
  {
    Thread thread = new Thread(this::run, "SimpleQueue");
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * @return false to end the queue
   */
  public abstract boolean processObject(Object o);

  public void putObject(Object o)
  {
    queue.add(o);
  }

  /**
   * Ends the queue once the objects put before are processed.
   */
  public void stop()
  {
    queue.add(STOP);
  }

  private void run()
  {
    try
    {
      for (Object o = queue.take(); o != STOP && processObject(o); o = queue.take())
        ;
    } catch (InterruptedException ignored)
    {
    }
  }
}
