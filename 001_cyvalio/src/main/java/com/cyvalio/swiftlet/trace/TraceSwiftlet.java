/*
 * Hands out one TraceSpace per name: getTraceSpace returns the stored space or creates and stores
 * it on the first request, so callers asking for the same name share one enabled flag.
 * getTraceSpace and shutdown lock the same swiftlet, and shutdown empties the map, so later
 * requests get new spaces.
 */
package com.cyvalio.swiftlet.trace;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.swiftlet.Swiftlet;

import java.util.HashMap;

/**
 * Hands out the trace spaces of the router, one per name.
 */
public class TraceSwiftlet extends Swiftlet
{
  HashMap spaces = new HashMap();

  public Configuration getConfigurationTemplate()
  {
    MetaData meta = new MetaData("Trace Swiftlet", "IIT GmbH, Bremen/Germany", "2.1.3 Production", "Manages Trace Spaces");
    meta.setName("sys$trace");
    meta.setClassName(getClass().getName());
    return new Configuration(meta);
  }

  public synchronized TraceSpace getTraceSpace(String name)
  {
    TraceSpace space = (TraceSpace)spaces.get(name);
    if (space == null)
    {
      space = new TraceSpace(name);
      spaces.put(name, space);
    }
    return space;
  }

  protected void startup(Configuration config)
  {
  }

  protected synchronized void shutdown()
  {
    spaces.clear();
  }
}
