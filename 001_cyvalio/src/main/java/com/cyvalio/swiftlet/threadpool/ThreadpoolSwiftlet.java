package com.cyvalio.swiftlet.threadpool;

import com.cyvalio.swiftlet.Swiftlet;

/**
 * Runs tasks in thread pools, chosen by the tasks' dispatch tokens.
 */
public abstract class ThreadpoolSwiftlet extends Swiftlet
{
  /**
   * @param name a dispatch token
   * @return the pool that runs the tasks with this token
   */
  public abstract ThreadPool getPool(String name);

  public abstract void dispatchTask(AsyncTask task);
}
