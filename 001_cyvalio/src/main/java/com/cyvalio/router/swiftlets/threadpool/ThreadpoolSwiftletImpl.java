/*
 * Builds one executor-backed Pool per entity of the configuration's "pools" list and maps every
 * name in a pool's "threads" list to it. It adds a "default" pool from the list's template when
 * none is configured. getPool routes tasks by dispatch token, with "default" as the fallback, so
 * startup must run before any dispatch. A daemon timer then writes each pool's running and idling
 * thread counts into one "usage" entity per pool every collect.interval milliseconds. shutdown
 * cancels the timer, stops the executors and empties both maps.
 */
package com.cyvalio.router.swiftlets.threadpool;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.Property;
import com.cyvalio.swiftlet.SwiftletException;
import com.cyvalio.swiftlet.threadpool.AsyncTask;
import com.cyvalio.swiftlet.threadpool.ThreadPool;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks in the pools of its configuration. A task goes to the pool whose "threads" list
 * names its dispatch token, else to the pool "default".
 */
public class ThreadpoolSwiftletImpl extends ThreadpoolSwiftlet
{
  static final String DEFAULT_POOL = "default";

  Map pools = new LinkedHashMap();
  /**
   * A token listed under two pools maps to the pool read last.
   */
  Map poolByToken = new HashMap();
  EntityList usageList = null;
  Timer collector = null;

  public Configuration getConfigurationTemplate()
  {
    return ConfigFactory.createTemplate();
  }

  public ThreadPool getPool(String name)
  {
    ThreadPool pool = (ThreadPool)poolByToken.get(name);
    // An unlisted token, such as "jms" when only "routing" is listed, gets the default pool.
    return pool != null ? pool : (ThreadPool)pools.get(DEFAULT_POOL);
  }

  public void dispatchTask(AsyncTask task)
  {
    getPool(task.getDispatchToken()).dispatchTask(task);
  }

  protected void startup(Configuration config) throws SwiftletException
  {
    Entity[] poolEntities = config.getEntity("pools").getEntities();
    for (int i = 0; i < poolEntities.length; i++)
    {
      Pool pool = new Pool(poolEntities[i]);
      pools.put(pool.name, pool);
      Entity[] threads = poolEntities[i].getEntity("threads").getEntities();
      for (int j = 0; j < threads.length; j++)
        poolByToken.put(threads[j].getName(), pool);
    }
    if (!pools.containsKey(DEFAULT_POOL))
    {
      // The template copy brings along the template's property values, which the default pool then
      // uses.
      Entity entity = ((EntityList)config.getEntity("pools")).createEntity();
      entity.setName(DEFAULT_POOL);
      pools.put(DEFAULT_POOL, new Pool(entity));
    }
    usageList = (EntityList)config.getEntity("usage");
    try
    {
      for (Iterator iter = pools.values().iterator(); iter.hasNext();)
      {
        Pool pool = (Pool)iter.next();
        Entity usage = usageList.createEntity();
        usage.setName(pool.name);
        usageList.addEntity(usage);
      }
    } catch (Exception e)
    {
      throw new SwiftletException(e.toString());
    }
    // The first run comes after one interval, then one every interval; the daemon timer thread
    // does not keep the JVM alive.
    long interval = ((Long)config.getProperty("collect.interval").getValue()).longValue();
    collector = new Timer("sys$threadpool/collector", true);
    collector.schedule(new TimerTask() {
      public void run() { collect(); }
    }, interval, interval);
  }

  /**
   * Sets the running and idling thread counts of each pool in its usage entity.
   */
  void collect()
  {
    try
    {
      for (Iterator iter = pools.values().iterator(); iter.hasNext();)
      {
        Pool pool = (Pool)iter.next();
        Entity usage = usageList.getEntity(pool.name);
        // E.g. 5 pool threads, 3 active and 2 long runners: running is 3+2=5 and idling is 5-3=2.
        int active = pool.executor.getActiveCount();
        setCount(usage.getProperty("threads.running"), active + pool.longRunners.get());
        setCount(usage.getProperty("threads.idling"), pool.executor.getPoolSize() - active);
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void setCount(Property prop, int count) throws Exception
  {
    // Unchanged counts are skipped, so listeners hear only real changes.
    if (((Integer)prop.getValue()).intValue() == count)
      return;
    prop.setReadOnly(false);
    prop.setValue(Integer.valueOf(count));
    prop.setReadOnly(true);
  }

  protected void shutdown()
  {
    collector.cancel();
    for (Iterator iter = pools.values().iterator(); iter.hasNext();)
      ((Pool)iter.next()).executor.shutdownNow();
    pools.clear();
    poolByToken.clear();
  }

  private class Pool implements ThreadPool
  {
    String name = null;
    int priority = Thread.NORM_PRIORITY;
    ThreadPoolExecutor executor = null;
    /**
     * Long runners now running on their own threads, counted as running by collect.
     */
    AtomicInteger longRunners = new AtomicInteger();
    AtomicInteger threadNo = new AtomicInteger();

    Pool(Entity entity)
    {
      name = entity.getName();
      int min = ((Integer)entity.getProperty("threads.min").getValue()).intValue();
      int max = ((Integer)entity.getProperty("threads.max").getValue()).intValue();
      priority = ((Integer)entity.getProperty("priority").getValue()).intValue();
      long idle = ((Long)entity.getProperty("idletimeout").getValue()).longValue();
      // Without a maximum every task that finds no idling thread gets a new one; with a maximum
      // the tasks beyond it wait in the queue.
      if (max < 0)
        executor = new ThreadPoolExecutor(min, Integer.MAX_VALUE, idle, TimeUnit.MILLISECONDS, new SynchronousQueue(), this::newThread);
      else
      {
        // Core size equals max and the queue is unbounded, so the pool holds at most max threads.
        // min only decides timeouts: 0 lets every idle thread end after idletimeout, which must
        // then be positive, while any other min keeps the threads.
        executor = new ThreadPoolExecutor(max, max, idle, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), this::newThread);
        executor.allowCoreThreadTimeOut(min == 0);
      }
    }

    Thread newThread(Runnable r)
    {
      // Names are the pool name plus a counter, e.g. default-1 and default-2; long runners share
      // the counter.
      Thread t = new Thread(r, name+"-"+threadNo.incrementAndGet());
      t.setDaemon(true);
      t.setPriority(priority);
      return t;
    }

    public void dispatchTask(final AsyncTask task)
    {
      if (task.isLongRunner())
      {
        // A thread of its own, so that it never holds up the pool's other tasks.
        longRunners.incrementAndGet();
        newThread(() -> {
          try
          {
            if (task.isValid())
              task.run();
          } finally
          {
            longRunners.decrementAndGet();
          }
        }).start();
      } else
        executor.execute(() -> {
          // Validity is checked when the task starts, so a task invalidated while queued is
          // skipped.
          if (task.isValid())
            task.run();
        });
    }
  }
}
