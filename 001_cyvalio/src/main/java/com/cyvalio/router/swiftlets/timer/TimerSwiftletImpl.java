/*
 * Delivers periodic timer callbacks by running one long-lived task per timer on the thread pool.
 * Listeners added with singleDelay share one task per delay, kept in timers under the delay as
 * text. All other listeners each get a private task appended to listeners. Each task waits out its
 * delay and calls its listeners, then ends once its listener list is empty, which removal and
 * shutdown bring about through stopTimer. startup must run before any listener is added, since
 * dispatching uses the pool it looks up.
 */
package com.cyvalio.router.swiftlets.timer;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.swiftlet.SwiftletException;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.threadpool.AsyncTask;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;
import com.cyvalio.swiftlet.timer.TimerSwiftlet;
import com.cyvalio.swiftlet.timer.event.TimerEvent;
import com.cyvalio.swiftlet.timer.event.TimerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Time event mechanism  
 */
public class TimerSwiftletImpl extends TimerSwiftlet
{
  static final String TP_TIMER  = "sys$timer/timer";

  ThreadpoolSwiftlet threadpoolSwiftlet = null;
  HashMap timers = new HashMap();
  ArrayList listeners = new ArrayList();

  public TimerSwiftletImpl()
  {
    super();
  }

  public Configuration getConfigurationTemplate()
  {
    MetaData meta = new MetaData("Timer Swiftlet", "IIT GmbH, Bremen/Germany", "2.1.3 Production", "Manages Timers");
    meta.setName("sys$timer");
    meta.setClassName("com.cyvalio.router.swiftlets.timer.TimerSwiftletImpl");

    return new Configuration(meta);
  }

  public synchronized void addTimerListener(long delay, TimerListener listener, boolean singleDelay)
  {
    if (singleDelay)
    {
      // The key is the delay as decimal text, so a delay of 500 is stored under "500"; removal
      // looks it up the same way.
      DelayTimer dt = (DelayTimer)timers.get(String.valueOf(delay));

      if (dt == null)
      {
        dt = new DelayTimer(delay, listener);
        timers.put(String.valueOf(delay), dt);
        try
        {
          threadpoolSwiftlet.dispatchTask(dt);
        } catch (Exception ee)
        {
          // A timer that never runs must not take the later listeners of its delay.
          timers.remove(String.valueOf(delay));
          throw ee;
        }
      } else
        dt.addTimerListener(listener);
    } else
    {
      // Each call makes its own task even for a delay already in use, so a listener added twice
      // this way is called twice per period.
      DelayTimer dt = new DelayTimer(delay, listener);
      listeners.add(dt);
      try
      {
        threadpoolSwiftlet.dispatchTask(dt);
      } catch (Exception ee)
      {
        // The method holds the lock, so the entry just appended is still the last one and is the
        // one dropped.
        listeners.remove(listeners.size() - 1);
        throw ee;
      }
    }
  }

  /**
   * Each private timer of that delay is asked to drop the listener. The method returns at the first
   * one that becomes empty, and the shared timer for delay is then not examined.
   */
  public synchronized void removeTimerListener(long delay, TimerListener listener)
  {
    for (int i = 0; i < listeners.size(); i++)
    {
      DelayTimer dt = (DelayTimer)listeners.get(i);
      if (dt.delay != delay)
        continue;
      // Only the first entry holding this exact listener object is removed; a private timer
      // without it is left unchanged.
      dt.removeTimerListener(listener);
      if (dt.isEmpty())
      {
        dt.stopTimer();
        listeners.remove(i);
        return;
      }
    }

    if (timers == null) return;

    String key = String.valueOf(delay);
    DelayTimer dt = (DelayTimer)timers.get(key);
    if (dt != null)
    {
      dt.removeTimerListener(listener);
      if (dt.isEmpty())
      {
        dt.stopTimer();
        timers.remove(key);
      }
    }
  }

  /**
   * Starts the Swiftlet.
   * <br>
   *
   * @exception SwiftletException
   */
  protected void startup(Configuration config) throws SwiftletException
  {
    listeners = new ArrayList();
    // addTimerListener dispatches to this pool; before startup the field is null and dispatching
    // throws NullPointerException.
    threadpoolSwiftlet = (ThreadpoolSwiftlet)SwiftletManager.getInstance().getSwiftlet("sys$threadpool");
  }

  /**
   * Called by SwiftletManager to stop this Swiftlet.
   * <br>
   *
   * @exception SwiftletException
   *
   */
  protected synchronized void shutdown() throws SwiftletException
  {
    for (int i = 0; i < listeners.size(); i++)
    {
      DelayTimer dt = (DelayTimer)listeners.get(i);
      dt.stopTimer();
    }
    listeners.clear();
    Iterator iter = timers.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry entry = (Map.Entry)iter.next();
      DelayTimer dt = (DelayTimer)entry.getValue();
      dt.stopTimer();
    }
    timers.clear();
  }

  /**
    * Timer Thread details.
    */
  private class DelayTimer implements AsyncTask
  {
    long delay;
    /**
     * Shadows the outer listeners field and holds this task's own entries, guarded by
     * synchronizing on the list itself.
     */
    ArrayList listeners;
    long lastRun;

    DelayTimer(long delay, TimerListener listener)
    {
      listeners = new ArrayList();
      lastRun = 0;
      this.delay = delay;
      addTimerListener(listener);
    }

    void addTimerListener(TimerListener listener)
    {
      synchronized (listeners)
      {
        ListenerEntry listenerEntry = new ListenerEntry();
        listenerEntry.regTime = System.currentTimeMillis();
        listenerEntry.listener = listener;
        listeners.add(listenerEntry);
      }
    }

    void removeTimerListener(TimerListener listener)
    {
      synchronized (listeners)
      {
        for (Iterator iter = listeners.iterator(); iter.hasNext();)
        {
          if (((ListenerEntry)iter.next()).listener == listener)
          {
            iter.remove();
            break;
          }
        }
      }
    }

    boolean isEmpty()
    {
      return listeners.size() == 0;
    }

    void stopTimer()
    {
      // The list is cleared before notify, so the woken loop finds it empty and returns.
      synchronized (listeners)
      {
        listeners.clear();
      }
      synchronized (this)
      {
        notify();
      }
    }

    public boolean equals(Object obj)
    {
      if (obj instanceof String)
        return Long.valueOf(((String)obj)).longValue() == delay;
      else
        return ((DelayTimer)obj).delay == delay;
    }

    public boolean isValid()
    {
      return true;
    }

    public boolean isLongRunner()
    {
      return true;
    }

    public String getDispatchToken()
    {
      return TP_TIMER;
    }

    public String getDescription()
    {
      return "Timer, delay=" + delay;
    }

    public void stop()
    {
      stopTimer();
    }

    public void run()
    {
      for (;;)
      {
        try
        {
          synchronized (this)
          {
            // Returns after delay milliseconds, or earlier when stopTimer notifies; a delay of 0
            // waits until notified.
            wait(delay);
          }
        } catch (Exception ignored)
        {}

        ArrayList cloned = null;
        synchronized (listeners)
        {
          if (listeners.size() == 0) return;
          // Listeners are called from this copy outside the lock, so a callback can add or remove
          // listeners without altering the list being walked.
          cloned = (ArrayList)listeners.clone();
        }

        if (cloned == null)
          return;
        for (int i = 0; i < cloned.size(); i++)
        {
          ListenerEntry listenerEntry = (ListenerEntry)cloned.get(i);
          // Example with delay 1000: a round ends at 5000 and a listener registers at 5400. At
          // 6000, lastRun 5000 is not after 5400, so it is skipped, and it fires at 7000. In the
          // first round lastRun is 0 and every listener fires.
          if (lastRun == 0 ||
              lastRun > listenerEntry.regTime)
            listenerEntry.listener.performTimeAction(new TimerEvent(TimerSwiftletImpl.this, delay));
        }
        // Taken after all callbacks, so a listener registered during a callback is called from the
        // next round on.
        lastRun = System.currentTimeMillis();
      }
    }

    /**
      * Timer listener entry.
      */
    private class ListenerEntry
    {
      long regTime = 0;
      TimerListener listener = null;

      ListenerEntry()
      {
      }
    }

  }
}
