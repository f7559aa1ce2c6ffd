package com.cyvalio.tools.log;

/**
 * Writes log lines to standard output; subclasses write them elsewhere.
 */
public class Log
{
  public void logMessage(LogValue value)
  {
    System.out.println(value);
  }
}
