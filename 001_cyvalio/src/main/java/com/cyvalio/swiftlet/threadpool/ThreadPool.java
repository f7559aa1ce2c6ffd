/*
 * Accepts tasks for one pool to run, as ThreadpoolSwiftlet hands them out.
 */
package com.cyvalio.swiftlet.threadpool;

public interface ThreadPool
{
  public void dispatchTask(AsyncTask task);
}
