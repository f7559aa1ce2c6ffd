/*
 * Holds one cell's value along with its previous and baseline values, plus a dirty flag that
 * callers set; setValue never changes the flag.
 */
package com.cyvalio.tools.dataset;

public class DatasetRowColumn
{
  DatasetColumn datasetColumn;
  Object previousValue = null;
  Object originalValue = null;
  Object value = null;
  boolean dirty = false;

  public DatasetRowColumn(DatasetColumn datasetColumn, Object value)
  {
    this.datasetColumn = datasetColumn;
    setValue(value);
  }

  public DatasetRowColumn(DatasetColumn datasetColumn)
  {
    this.datasetColumn = datasetColumn;
  }

  public DatasetColumn getDatasetColumn()
  {
    return (datasetColumn);
  }

  /**
   * The first change records the prior value as the baseline. Built with "a", then set to "b" and
   * then "c", originalValue stays "a" and previousValue is "b".
   */
  public void setValue(Object value)
  {
    if (originalValue == null)
      originalValue = this.value;
    previousValue = this.value;
    this.value = value;
  }

  public Object getValue()
  {
    return (value);
  }

  public Object getOriginalValue()
  {
    return (originalValue == null ? value : originalValue);
  }

  public Object getPreviousValue()
  {
    return (previousValue);
  }

  public void setDirty(boolean b)
  {
    dirty = b;
    if (!dirty)
      originalValue = value;
  }

  public boolean isDirty()
  {
    return (dirty);
  }

  /**
   * Values are compared by toString, so Integer 5 equals String "5". Two null values match without
   * comparing column names.
   */
  public boolean equals(DatasetRowColumn columnCompare)
  {
    return ((getDatasetColumn().getName().equals(columnCompare.getDatasetColumn().getName()) && getValue() != null &&
            columnCompare.getValue() != null && getValue().toString().equals(columnCompare.getValue().toString())) ||
            getValue() == null && columnCompare.getValue() == null);
  }

  public DatasetRowColumn createCopy()
  {
    return (new DatasetRowColumn(datasetColumn, value));
  }

  public String toString()
  {
    return ("[ DatasetRowColumn Column="+datasetColumn+" Value="+value+" dirty="+dirty+" ]");
  }
}
