/*
 * Holds one row as DatasetRowColumn cells, kept both in order and by column name. It provides
 * helpers to add or drop cells, check and reset their dirty flags, compare rows and copy them. The
 * two collections must stay in step, so every change goes through both.
 */
package com.cyvalio.tools.dataset;

import java.util.Hashtable;
import java.util.Vector;

public class DatasetRow
{
  Vector datasetRowColumnsByIndex = new Vector();
  Hashtable datasetRowColumnsByName = new Hashtable();

  public DatasetRow(Vector datasetRowColumns)
  {
    for (int i=0;i<datasetRowColumns.size();i++)
    {
      DatasetRowColumn drc = (DatasetRowColumn)datasetRowColumns.elementAt(i);
      datasetRowColumnsByIndex.addElement(drc);
      // Cells whose columns share a name all stay in the ordered list, but the name lookup keeps
      // only the last one.
      datasetRowColumnsByName.put(drc.getDatasetColumn().getName() ,drc);
    }
  }

  public int getNumberColumns() {
    return (datasetRowColumnsByIndex.size());
  }

  public DatasetRowColumn getDatasetRowColumn(int pos) {
    return ((DatasetRowColumn)datasetRowColumnsByIndex.elementAt(pos));
  }

  public DatasetRowColumn getDatasetRowColumn(String name)
  {
    return ((DatasetRowColumn)datasetRowColumnsByName.get(name));
  }

  public void addDatasetRowColumn(DatasetRowColumn drc) {
    datasetRowColumnsByIndex.addElement(drc);
    datasetRowColumnsByName.put(drc.getDatasetColumn().getName(),drc);
  }

  public void removeDatasetRowColumn(String columnName) {
    DatasetRowColumn drc = getDatasetRowColumn(columnName);
    datasetRowColumnsByIndex.removeElement(drc);
    datasetRowColumnsByName.remove(drc.getDatasetColumn().getName());
  }

  public boolean isDirty()
  {
    boolean dirty = false;

    for (int i=0;i<datasetRowColumnsByIndex.size();i++)
    {
      DatasetRowColumn drc = (DatasetRowColumn)datasetRowColumnsByIndex.elementAt(i);
      if (drc.isDirty())
      {
        dirty = true;
        break;
      }
    }

    return (dirty);
  }

  /**
   * Clearing also makes each cell's current value its new original value, through setDirty(false).
   */
  public void clearDirty()
  {
    for (int i=0;i<datasetRowColumnsByIndex.size();i++)
    {
      DatasetRowColumn drc = (DatasetRowColumn)datasetRowColumnsByIndex.elementAt(i);
      drc.setDirty(false);
    }
  }

  /**
   * Only this row's columns are checked, each against the other row's cell of the same name. So a
   * row {id=5} equals {id="5", name=x}, but not the reverse, because the wider row's name column
   * has no partner.
   */
  public boolean equals(DatasetRow row)
  {
    // Weak implementation: only the columns of this row are compared
    for (int i=0;i<datasetRowColumnsByIndex.size();i++)
    {
      DatasetRowColumn drc = (DatasetRowColumn)datasetRowColumnsByIndex.elementAt(i);
      DatasetRowColumn drcCompare = row.getDatasetRowColumn(drc.getDatasetColumn().getName());
      if (drcCompare != null && drc.equals(drcCompare))
        continue;
      else
        return false;
    }
    return (true);
  }

  /**
   * Cells are copied with their current value only, so copies share the DatasetColumn objects but
   * start with no original or previous value and are not dirty.
   */
  public DatasetRow createCopy()
  {
    Vector rowColumns = new Vector();

    for (int i=0;i<datasetRowColumnsByIndex.size();i++)
      rowColumns.addElement(((DatasetRowColumn)datasetRowColumnsByIndex.elementAt(i)).createCopy());

    return (new DatasetRow(rowColumns));
  }

  public String toString()
  {
    return ("[ DatasetRow columns="+datasetRowColumnsByIndex+" ]");
  }

  public void finalize()
  {
    datasetRowColumnsByIndex.clear();
    datasetRowColumnsByName.clear();
  }
}
