package com.cyvalio.swiftlet.threadpool;

/**
 * A task that a thread pool runs.
 */
public interface AsyncTask extends Runnable
{
  /**
   * @return false if the task is no longer to be run
   */
  public boolean isValid();

  /**
   * @return true if the task runs for long and needs a thread of its own
   */
  public boolean isLongRunner();

  /**
   * @return the token that selects the pool the task runs in
   */
  public String getDispatchToken();

  public String getDescription();

  public void stop();
}
