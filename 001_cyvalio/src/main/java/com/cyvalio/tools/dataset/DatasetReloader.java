package com.cyvalio.tools.dataset;

/**
 * DatasetReloaders are used when an event occurs in a GUI control that requires
 * a synchronous reloading of a dataset. An example of this is dropdown lists.
 */
public class DatasetReloader
{
  String columnName = null;
  AbstractDataset dataset = null;

  /**
   * Constructs a DatasetReloader
   * @param columnName column name to check
   * @param dataset dataset to reload
   */
  public DatasetReloader(String columnName, AbstractDataset dataset)
  {
    this.columnName = columnName;
    this.dataset = dataset;
  }

  public DatasetReloader(AbstractDataset dataset)
  {
    this (null, dataset);
  }

  /**
   * Get the column name
   * @return column name
   */
  public String getColumnName()
  {
    return columnName;
  }

  public String getDatasetName()
  {
    return dataset.getDatasetInfo().getDatasetName();
  }

  /**
   * Reload the dataset
   */
  public void reload()
  {
    dataset.loadDataset();
  }

  /**
   * Reload the dataset if any row in the current dataset has the given value in the column
   * @param value new column value
   * @return boolean true if the dataset was reloaded
   */
  public boolean reloadOnValueChange(Object value)
  {
    boolean changed = false;

    // Build a row containing the column name and the new value
    DatasetRow row = DatasetFactory.Singleton().createRow(new String[] { columnName });
    row.getDatasetRowColumn(columnName).setValue(value);

    // See if it is contained in the dataset
    if (dataset.findDatasetRowIndex(row) != -1)
    {
      // yes, changed, force the reload
      dataset.loadDataset();
      changed = true;
    }

    return changed;
  }
}
