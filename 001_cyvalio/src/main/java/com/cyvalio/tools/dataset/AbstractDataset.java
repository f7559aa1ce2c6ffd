/*
 * Supplies the column bookkeeping, listener list, row-range markers and debug logging shared by
 * Dataset implementations, leaving loading and row storage abstract. The constructor asks its
 * DatasetInfo for the select column names and builds each column once, storing it both in order
 * and by name, so both lookups return the same DatasetColumn object. Events go synchronously to
 * listeners in registration order. Debug text goes to the factory's debug queue, tagged with the
 * dataset name.
 */
package com.cyvalio.tools.dataset;

import com.cyvalio.tools.dataset.event.DatasetEvent;
import com.cyvalio.tools.dataset.event.DatasetListener;
import com.cyvalio.tools.log.LogValue;
import com.cyvalio.tools.queue.SimpleQueue;

import java.util.Hashtable;
import java.util.Vector;

public abstract class AbstractDataset implements Dataset
{
  DatasetInfo datasetInfo = null;
  Hashtable datasetProps = null;
  Vector datasetColumnsByIndex = new Vector();
  /**
   * Keyed by column name. With duplicate names, the ordered list holds every column but this map
   * keeps only the last one, and a null name makes Hashtable.put throw.
   */
  Hashtable datasetColumnsByName = new Hashtable();
  Vector listeners = new Vector();
  DatasetRow startAfterRow = null;
  DatasetRow stopBeforeRow = null;

  public AbstractDataset(DatasetInfo datasetInfo, Hashtable datasetProps)
  {
    this.datasetInfo = datasetInfo;
    this.datasetProps = datasetProps;
    // Logging here already calls toString, which reads datasetInfo, so the field must be assigned
    // before this line.
    debug(0,"Creating");
    String [] selectColumns = datasetInfo.getSelectColumns();
    for (int i=0;i<selectColumns.length;i++)
    {
      DatasetColumn datasetColumn = new DatasetColumn(selectColumns[i]);
      datasetColumnsByIndex.addElement(datasetColumn);
      datasetColumnsByName.put(datasetColumn.getName(),datasetColumn);
    }
  }

  public DatasetInfo getDatasetInfo()
  {
    return (datasetInfo);
  }

  public Hashtable getDatasetProps() {
    return (datasetProps);
  }

  public abstract void loadDataset();
  public abstract void loadRow(int startPos);
  public abstract void loadRows(int startPos, int numRows);
  public abstract Vector getDatasetRows();
  public abstract int getNumberDatasetRows();
  public abstract DatasetRow getDatasetRow(int pos);
  public abstract DatasetRow getLastDatasetRow();
  public abstract int getDatasetRowIndex(DatasetRow row);
  public abstract boolean hasDatasetRow(DatasetRow row);
  public abstract int findDatasetRowIndex(DatasetRow row);

  public Vector getDatasetColumns()
  {
    return (datasetColumnsByIndex);
  }

  public int getNumberDatasetColumns()
  {
    return (datasetColumnsByIndex.size());
  }

  public Hashtable getDatasetColumnsByName() {
    return (datasetColumnsByName);
  }

  public DatasetColumn getDatasetColumn(int pos)
  {
    return ((DatasetColumn)datasetColumnsByIndex.elementAt(pos));
  }

  public DatasetColumn getDatasetColumn(String name)
  {
    return ((DatasetColumn)datasetColumnsByName.get(name));
  }

  public abstract DatasetRow createRow();
  public abstract void addRow(DatasetRow row) throws Exception;
  public abstract void addRowDatabaseOnly(DatasetRow row) throws Exception;

  public abstract void deleteRow(int pos) throws Exception;

  public abstract void updateRow(int pos) throws Exception;
  public abstract void subtractRows(Vector subset);

  /**
   * Only the column collections and properties are dropped; listeners and the start/stop rows stay
   * in place.
   */
  public void close()
  {
    datasetColumnsByIndex.clear();
    datasetColumnsByName.clear();
    datasetProps = null;
    debug(0,"Closing");
  }

  public void setStartAfterRow(DatasetRow row)
  {
    startAfterRow = row;
    debug(0,"setStartAfterRow: "+row);
  }

  public DatasetRow getStartAfterRow()
  {
    return startAfterRow;
  }

  public void setStopBeforeRow(DatasetRow row)
  {
    stopBeforeRow = row;
    debug(0,"setStopBeforeRow: "+row);
  }

  public DatasetRow getStopBeforeRow()
  {
    return stopBeforeRow;
  }

  public void addDatasetListener(DatasetListener listener)
  {
    listeners.addElement(listener);
  }

  public void removeDatasetListener(DatasetListener listener)
  {
    listeners.removeElement(listener);
  }

  public void removeAllDatasetListeners() {
    listeners.clear();
  }

  protected void fireDatasetEvent(DatasetEvent event)
  {
    // Each listener runs on the caller's thread. A listener registered twice is called twice,
    // because the Vector keeps duplicates and removeDatasetListener drops only the first match.
    for (int i=0;i<listeners.size();i++)
    {
      DatasetListener listener = (DatasetListener)listeners.elementAt(i);
      listener.performDatasetAction(event);
    }
  }

  public void debug(int level, String s)
  {
    // Nothing is logged until DatasetFactory.setDebugLog has created a queue.
    SimpleQueue debugQueue = DatasetFactory.Singleton().getDebugQueue();
    if (debugQueue != null)
      debugQueue.putObject(new LogValue(toString(),level,s));
  }

  public String toString()
  {
    return (datasetInfo.getDatasetName());
  }
}
