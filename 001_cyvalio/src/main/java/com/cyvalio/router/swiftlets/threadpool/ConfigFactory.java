/*
 * Builds the configuration template for the thread pool swiftlet. The root holds a collect
 * interval and a "pools" list whose entries carry minimum and maximum threads, priority, idle
 * timeout and a nested "threads" list. It also holds a dynamic "usage" list with read-only running
 * and idling counts for each active pool. An exception during building is printed, and the method
 * then returns whatever root holds: null if the failure came before the Configuration was created,
 * otherwise a partly filled template.
 */
package com.cyvalio.router.swiftlets.threadpool;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.mgmt.Property;

/**
 * Config Object Factory for the Threadpool Swiftlet.
 */
public class ConfigFactory
{
  public static Configuration createTemplate()
  {
    Configuration root = null;
    try
    {
      MetaData meta = new MetaData("Threadpool Swiftlet", "Sample Vendor Ltd., Sampletown", "2.1.3 Production", "Manages Threadpools");
      meta.setName("sys$threadpool");
      meta.setClassName("com.cyvalio.router.swiftlets.threadpool.ThreadpoolSwiftletImpl");

      root = new Configuration(meta);
      Property prop = new Property("collect.interval");
      prop.setType(Long.class);
      prop.setDisplayName("Collect Interval");
      prop.setDescription("Interval for collecting the Thread Counts per Pool");
      // Only a default is set, with no minimum or maximum.
      prop.setDefaultValue(new Long(10000L));
      root.addProperty(prop.getName(),prop);

      Entity poolEntity = new Entity("pools","Pool Properties","Properties for each Pool",null);
      prop = new Property("threads.min");
      prop.setType(Integer.class);
      prop.setDisplayName("Minimum Threads");
      prop.setDescription("Minimum Threads in Pool");
      // A lower bound of 0 is enforced, and no upper bound is set.
      prop.setMinValue(new Integer(0));
      prop.setDefaultValue(new Integer(0));
      prop.setRebootRequired(true);
      poolEntity.addProperty(prop.getName(),prop);
      prop = new Property("threads.max");
      prop.setType(Integer.class);
      prop.setDisplayName("Maximum Threads");
      prop.setDescription("Maximum Threads in Pool");
      // Unlike threads.min, this has no minimum value, so the default of -1 passes.
      prop.setDefaultValue(new Integer(-1));
      prop.setRebootRequired(true);
      poolEntity.addProperty(prop.getName(),prop);
      prop = new Property("priority");
      prop.setType(Integer.class);
      prop.setDisplayName("Priority");
      prop.setDescription("Priority for Threads in this Pool");
      // The range comes from java.lang.Thread, which gives 1 to 10 with a default of 5.
      prop.setMinValue(new Integer(Thread.MIN_PRIORITY));
      prop.setMaxValue(new Integer(Thread.MAX_PRIORITY));
      prop.setDefaultValue(new Integer(Thread.NORM_PRIORITY));
      prop.setRebootRequired(true);
      poolEntity.addProperty(prop.getName(),prop);
      prop = new Property("idletimeout");
      prop.setType(Long.class);
      prop.setDisplayName("Idle Timeout");
      prop.setDescription("Timeout for idling Threads in this Pool");
      prop.setDefaultValue(new Long(120000L));
      prop.setRebootRequired(true);
      poolEntity.addProperty(prop.getName(),prop);
      // Both boolean flags are passed as true to this EntityList constructor. The usage list below
      // uses a constructor without them.
      root.addEntity(new EntityList("pools","Pools","Pool definitions",null,poolEntity,true,true));

      Entity threadEntity = new Entity("threads","Thread Assignment","Thread Assignment for each Pool",null);
      // Each pool entry gets its own nested list of thread assignments.
      poolEntity.addEntity(new EntityList("threads","Threads","List of Threads for this Pool",null,threadEntity,true,true));

      Entity threadpoolEntity = new Entity("usage","Thread Pool","Active Thread Pool",null);
      prop = new Property("threads.running");
      prop.setType(Integer.class);
      prop.setDisplayName("Running Threads");
      prop.setDescription("Number of running Threads in this Pool");
      prop.setDefaultValue(new Integer(0));
      prop.setReadOnly(true);
      threadpoolEntity.addProperty(prop.getName(),prop);
      prop = new Property("threads.idling");
      prop.setType(Integer.class);
      prop.setDisplayName("Idling Threads");
      prop.setDescription("Number of idling Threads in this Pool");
      prop.setDefaultValue(new Integer(0));
      prop.setReadOnly(true);
      threadpoolEntity.addProperty(prop.getName(),prop);
      // The usage list is marked dynamic, and its dynamic property names are the two counters
      // defined just above.
      EntityList threadpoolList = new EntityList("usage","Usage","List of all active Thread Pools",null,threadpoolEntity);
      threadpoolList.setDynamic(true);
      threadpoolList.setDynamicPropNames(new String[] {"threads.idling","threads.running"});
      root.addEntity(threadpoolList);
    }
    catch (Exception e)
    {
      // The exception is printed and not rethrown, so callers get back a null or incomplete
      // configuration.
      e.printStackTrace();
    }

    return root;
  }
}
