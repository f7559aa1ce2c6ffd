package com.cyvalio.tools.dataset.event;

import com.cyvalio.tools.dataset.Dataset;

import java.util.EventObject;

/**
 * A dataset has changed: its rows were loaded, a row added, updated or deleted, or rows
 * subtracted.
 */
public class DatasetEvent extends EventObject
{
  public static final int LOADED = 0;
  public static final int ROW_ADDED = 1;
  public static final int ROW_UPDATED = 2;
  public static final int ROW_DELETED = 3;
  public static final int ROWS_SUBTRACTED = 4;

  int type = 0;

  public DatasetEvent(Dataset source, int type)
  {
    super(source);
    this.type = type;
  }

  public int getType()
  {
    return type;
  }
}
