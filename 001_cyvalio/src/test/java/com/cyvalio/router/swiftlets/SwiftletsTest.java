/*
 * Starts swiftlets directly on the SwiftletManager singleton, with no router, and checks the
 * threadpool, the timer and the topic manager; after each test, shutdown stops whatever the test
 * started. startKernel brings up trace and a threadpool that has a 50 ms collect interval and an
 * extra one-thread pool "fast" serving token tok$fast, which the timer tests also need. Temporary
 * files come from the TemporaryFolder rule, which JUnit removes after each test.
 */
package com.cyvalio.router.swiftlets;

import static org.junit.Assert.*;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.router.swiftlets.threadpool.ThreadpoolSwiftletImpl;
import com.cyvalio.router.swiftlets.timer.TimerSwiftletImpl;
import com.cyvalio.router.swiftlets.topic.TopicManagerImpl;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.threadpool.AsyncTask;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;
import com.cyvalio.swiftlet.timer.event.TimerListener;
import com.cyvalio.swiftlet.trace.TraceSwiftlet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SwiftletsTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  SwiftletManager mgr = SwiftletManager.getInstance();

  /** Starts trace and threadpool; the pool "fast" (one thread) serves the token "tok$fast". */
  Configuration startKernel() throws Exception
  {
    mgr.setRouterName("router1");
    TraceSwiftlet trace = new TraceSwiftlet();
    mgr.startSwiftlet(trace, trace.getConfigurationTemplate());
    ThreadpoolSwiftletImpl tp = new ThreadpoolSwiftletImpl();
    Configuration config = tp.getConfigurationTemplate();
    // A 50 ms collect interval keeps the usage figures current by the time the test reads them
    // after sleeping 300 ms.
    config.getProperty("collect.interval").setValue(Long.valueOf(50));
    EntityList pools = (EntityList)config.getEntity("pools");
    // Entities are made from the list templates and named before being added; the token entity is
    // added to the pool before the pool is added to the configuration.
    Entity fast = pools.createEntity();
    fast.setName("fast");
    fast.getProperty("threads.max").setValue(Integer.valueOf(1));
    EntityList threads = (EntityList)fast.getEntity("threads");
    Entity token = threads.createEntity();
    token.setName("tok$fast");
    threads.addEntity(token);
    pools.addEntity(fast);
    mgr.startSwiftlet(tp, config);
    return config;
  }

  @After
  public void stop()
  {
    mgr.shutdown();
  }

  /**
   * Builds a task that always reports itself valid, uses its token as its description and ignores
   * stop.
   */
  static AsyncTask task(String token, boolean longRunner, Runnable r)
  {
    return new AsyncTask() {
      public boolean isValid() { return true; }
      public boolean isLongRunner() { return longRunner; }
      public String getDispatchToken() { return token; }
      public String getDescription() { return token; }
      public void stop() { }
      public void run() { r.run(); }
    };
  }

  @Test
  public void threadpoolDispatchesByToken() throws Exception
  {
    Configuration config = startKernel();
    ThreadpoolSwiftlet tp = (ThreadpoolSwiftlet)mgr.getSwiftlet("sys$threadpool");
    Map<String, String> ran = new ConcurrentHashMap<>();
    CountDownLatch release = new CountDownLatch(1);
    CountDownLatch done = new CountDownLatch(2);
    // The long runner holds the single thread of "fast" until release. The next fast task must
    // still run, on a thread whose name starts with "fast-", while a task with an unknown token
    // goes to the default pool.
    tp.dispatchTask(task("tok$fast", true, () -> { try { release.await(); } catch (InterruptedException e) { } }));
    tp.dispatchTask(task("tok$fast", false, () -> { ran.put("fast", Thread.currentThread().getName()); done.countDown(); }));
    tp.dispatchTask(task("other", false, () -> { ran.put("other", Thread.currentThread().getName()); done.countDown(); }));
    assertTrue("a long runner blocked the pool", done.await(5, TimeUnit.SECONDS));
    assertTrue(ran.get("fast").startsWith("fast-"));
    assertTrue(ran.get("other").startsWith("default-"));
    // Waits several collect cycles so usage shows one running and one idling thread for "fast".
    Thread.sleep(300);
    Entity usage = config.getEntity("usage").getEntity("fast");
    assertEquals(Integer.valueOf(1), usage.getProperty("threads.running").getValue());
    assertEquals(Integer.valueOf(1), usage.getProperty("threads.idling").getValue());
    assertNotNull(config.getEntity("usage").getEntity("default"));
    // Frees the long runner so the teardown's shutdown does not leave it blocked.
    release.countDown();
  }

  @Test
  public void timerCallsListenersUntilRemoved() throws Exception
  {
    startKernel();
    TimerSwiftletImpl timer = new TimerSwiftletImpl();
    mgr.startSwiftlet(timer, timer.getConfigurationTemplate());
    AtomicInteger shared = new AtomicInteger(), own = new AtomicInteger();
    TimerListener ownListener = evt -> own.incrementAndGet();
    // Listeners are added with the flag true and false at 40 ms, and the same own listener is also
    // added at 100000 ms. Removing that one at the long delay must leave its 40 ms registration
    // firing.
    timer.addTimerListener(40, evt -> shared.incrementAndGet(), true);
    timer.addTimerListener(40, ownListener, false);
    timer.addTimerListener(100000, ownListener, false);
    Thread.sleep(400);
    // 400 ms at a 40 ms delay allows about ten ticks; requiring only three leaves room for
    // scheduling lag.
    assertTrue(shared.get() >= 3 && own.get() >= 3);
    timer.removeTimerListener(100000, ownListener);
    int before = own.get();
    Thread.sleep(200);
    assertTrue("the timer of the other delay was stopped", own.get() > before);
    timer.removeTimerListener(40, ownListener);
    int ownCount = own.get();
    // After the own listener is removed and the manager shuts down, neither counter may move
    // during the next 200 ms.
    mgr.shutdown();
    int sharedCount = shared.get();
    Thread.sleep(200);
    assertEquals(ownCount, own.get());
    assertEquals(sharedCount, shared.get());
  }

  @Test
  public void timerWithoutThreadpoolFailsAndRecovers() throws Exception
  {
    TimerSwiftletImpl timer = new TimerSwiftletImpl();
    mgr.startSwiftlet(timer, timer.getConfigurationTemplate());
    // With no threadpool started, adding a listener must throw a RuntimeException for both values
    // of the flag.
    for (boolean singleDelay : new boolean[] {true, false})
      try
      {
        timer.addTimerListener(40, evt -> { }, singleDelay);
        fail("no threadpool, no error");
      } catch (RuntimeException expected)
      {
      }
    // Once the kernel is running, the same timer instance is started again and must fire within
    // two seconds at the 40 ms delay it was first given.
    startKernel();
    mgr.startSwiftlet(timer, timer.getConfigurationTemplate());
    CountDownLatch fired = new CountDownLatch(1);
    timer.addTimerListener(40, evt -> fired.countDown(), true);
    assertTrue("the failed timer kept its delay", fired.await(2, TimeUnit.SECONDS));
  }

  /**
   * Points the topic manager at a directory for per-topic files and at the path of a single-file
   * store in the older layout.
   */
  Configuration startTopicManager(File dir, File oldStore) throws Exception
  {
    TopicManagerImpl tm = new TopicManagerImpl();
    Configuration config = tm.getConfigurationTemplate();
    config.getProperty("durablestore.directory").setValue(dir.getPath());
    config.getProperty("durablestore.file").setValue(oldStore.getPath());
    mgr.startSwiftlet(tm, config);
    return config;
  }

  @Test
  public void topicManagerStoresDurables() throws Exception
  {
    File dir = new File(tmp.getRoot(), "store"), oldStore = new File(tmp.getRoot(), "durables.store");
    // Builds the older store layout: a map from topic to a map from "clientid$durablename" to the
    // subscriber's properties.
    HashMap<String, Object> def = new HashMap<>(), subs = new HashMap<>(), old = new HashMap<>();
    def.put("clientid", "c");
    def.put("durablename", "d");
    def.put("topic", "t1");
    subs.put("c$d", def);
    old.put("t1", subs);
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(oldStore)))
    {
      out.writeObject(old);
    }
    Configuration config = startTopicManager(dir, oldStore);
    Entity durables = config.getEntity("usage").getEntity("durables");
    // Startup must convert the old store into t1.durable, leave a file with the "-old" suffix and
    // expose the subscriber as entity c$d.
    assertTrue(new File(dir, "t1.durable").exists());
    assertTrue(new File(oldStore.getPath() + "-old").exists());
    assertEquals("t1", durables.getEntity("c$d").getProperty("topic").getValue());

    TopicManagerImpl tm = (TopicManagerImpl)mgr.getSwiftlet("sys$topicmanager");
    // Adding a durable on t2 writes t2.durable. removeDurable must return true and delete that
    // file and the entity.
    tm.addDurable("c", "e", "t2", null, false);
    assertTrue(new File(dir, "t2.durable").exists());
    assertNotNull(durables.getEntity("c$e"));
    assertTrue(tm.removeDurable("c", "e"));
    assertFalse(new File(dir, "t2.durable").exists());
    assertNull(durables.getEntity("c$e"));

    mgr.shutdown();
    // Starting again against the same directory must restore c$d with its durable name.
    config = startTopicManager(dir, oldStore);
    assertEquals("d", config.getEntity("usage").getEntity("durables").getEntity("c$d").getProperty("durablename").getValue());
  }
}
