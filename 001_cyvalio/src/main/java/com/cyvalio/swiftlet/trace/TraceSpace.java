package com.cyvalio.swiftlet.trace;

/**
 * A named trace output; callers check enabled before they build a trace text.
 */
public class TraceSpace
{
  public boolean enabled = false;
  String name = null;

  TraceSpace(String name)
  {
    this.name = name;
  }

  public void trace(String subEntity, String message)
  {
    System.out.println(name+"/"+subEntity+": "+message);
  }
}
