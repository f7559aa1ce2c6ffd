/*
 * A lazily created single instance that turns a dataset name into a Dataset. It loads a
 * DatasetInfo class by name, creates one per call, names it, and lets it build the dataset. It
 * also owns the optional debug queue that AbstractDataset.debug writes to, and builds standalone
 * probe rows from column names.
 */
package com.cyvalio.tools.dataset;

import com.cyvalio.tools.log.Log;
import com.cyvalio.tools.log.LogValue;
import com.cyvalio.tools.prop.StructuredProperties;
import com.cyvalio.tools.queue.SimpleQueue;

import java.util.Hashtable;
import java.util.Vector;

public class DatasetFactory
{
  private static DatasetFactory instance = null;
  StructuredProperties structProp = null;
  String infoClassname = "com.cyvalio.tools.dataset.jdbc.JDBCDatasetInfo";
  Class datasetInfoClass = null;
  Log debugLog = null;
  SimpleQueue debugQueue = null;

  private DatasetFactory()
  {

  }

  public static DatasetFactory Singleton()
  {
    if (instance == null)
      instance = new DatasetFactory();

    return (instance);
  }

  public void setStructuredProperties(StructuredProperties structProp)
  {
    this.structProp = structProp;
  }

  public StructuredProperties getStructuredProperties() {
    return (structProp);
  }

  /**
   * Takes effect only before the first createDataset call, because the loaded class is cached
   * afterwards.
   */
  public void setInfoClassname(String classname)
  {
    this.infoClassname = classname;
  }

  public void setDebugLog(Log debugLog)
  {
    // The old queue is stopped before a new one is made. Passing null leaves no queue, which turns
    // debug output off.
    if (debugQueue != null)
    {
      debugQueue.stop();
      debugQueue = null;
    }
    this.debugLog = debugLog;
    if (this.debugLog != null && debugQueue == null)
    {
      debugQueue = new SimpleQueue()
      {
        public boolean processObject(Object o)
        {
          DatasetFactory.this.debugLog.logMessage((LogValue)o);
          return true;
        }
      };
    }
  }

  public SimpleQueue getDebugQueue()
  {
    return debugQueue;
  }

  public DatasetRow createRow(String [] columns)
  {
    // Each name gets a fresh DatasetColumn that is not shared with any dataset, so such rows match
    // others by column name only.
    Vector datasetRowColumns = new Vector();
    for (int i=0;i<columns.length;i++)
      datasetRowColumns.addElement(new DatasetRowColumn(new DatasetColumn(columns[i])));
    return (new DatasetRow(datasetRowColumns));
  }

  public Dataset createDataset(String datasetName, Hashtable datasetProps)
  {
    // Get the info class
    if (datasetInfoClass == null)
    {
      try
      {
        datasetInfoClass = Class.forName(infoClassname);
      }
      catch (Exception classNotFound)
      {
        classNotFound.printStackTrace();
        // A missing class or a failed instance creation prints the trace and ends the whole JVM
        // with status -1 instead of returning.
        System.exit(-1);
      }
    }

    // Create the instance
    DatasetInfo datasetInfo = null;
    try
    {
      datasetInfo = (DatasetInfo) datasetInfoClass.newInstance();
      datasetInfo.init(datasetName); // set the dataset name
    }
    catch (Exception classNotCreated)
    {
      classNotCreated.printStackTrace();
      System.exit(-1);
    }

    return (datasetInfo.createDataset(datasetProps));
  }

}
