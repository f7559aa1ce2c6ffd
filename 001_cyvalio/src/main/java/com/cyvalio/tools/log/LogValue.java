package com.cyvalio.tools.log;

/**
 * One log line: who wrote it, its level and its text.
 */
public class LogValue
{
  String source = null;
  int level = 0;
  String message = null;

  public LogValue(String source, int level, String message)
  {
    this.source = source;
    this.level = level;
    this.message = message;
  }

  public String getMessage()
  {
    return message;
  }

  public String toString()
  {
    return "["+source+"] "+level+": "+message;
  }
}
