/*
 * Keeps, for each column name, the set of DatasetReloaders to notify. valueChanged passes the new
 * value to each reloader for that column, and each one reloads its dataset only if a row holds
 * that value. The sets are HashSets, so the call order is unspecified.
 */
package com.cyvalio.tools.dataset;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class DatasetReloadRegistry
{
  private static DatasetReloadRegistry instance = null;
  HashMap columnMap = new HashMap();

  private DatasetReloadRegistry()
  {
  }

  public static DatasetReloadRegistry getInstance()
  {
    if (instance == null)
      instance = new DatasetReloadRegistry();
    return instance;
  }

  public void addDatasetReloader(String columnName, DatasetReloader reloader)
  {
    HashSet loaderList = (HashSet)columnMap.get(columnName);
    if (loaderList == null)
      loaderList = new HashSet();
    // DatasetReloader keeps Object equality, so the same instance added twice is stored once.
    loaderList.add(reloader);
    columnMap.put(columnName,loaderList);
  }

  public void removeDatasetReloader(String columnName, DatasetReloader reloader)
  {
    HashSet loaderList = (HashSet)columnMap.get(columnName);
    if (loaderList != null)
    {
      loaderList.remove(reloader);
      // Empty sets are dropped, so a column with no reloaders has no map entry.
      if (loaderList.size() == 0)
        columnMap.remove(columnName);
    }
  }

  public void valueChanged(String columnName, Object value)
  {
    HashSet loaderList = (HashSet)columnMap.get(columnName);
    if (loaderList != null)
    {
      Iterator iter = loaderList.iterator();
      while (iter.hasNext())
      {
        DatasetReloader loader = (DatasetReloader)iter.next();
        loader.reloadOnValueChange(value);
      }
    }
  }
}
