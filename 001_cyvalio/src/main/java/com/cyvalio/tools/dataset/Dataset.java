/*
 * Defines what a dataset offers: loading rows, reading rows and columns by position or name,
 * adding, deleting and updating rows, and removing a subset of rows. AbstractDataset implements
 * the column lookups, properties and close, and leaves the rest to subclasses.
 */
package com.cyvalio.tools.dataset;

import java.util.Hashtable;
import java.util.Vector;

public interface Dataset
{
  // Dataset commands
  public void loadDataset();
  public void loadRow(int startPos);
  public void loadRows(int startPos, int numRows);

  public Hashtable getDatasetProps();

  // Dataset rows
  public Vector getDatasetRows();
  public int getNumberDatasetRows();
  public DatasetRow getDatasetRow(int pos);
  public DatasetRow getLastDatasetRow();
  public int getDatasetRowIndex(DatasetRow row);
  public boolean hasDatasetRow(DatasetRow row);
  /**
   * DatasetReloader calls this with a one-column probe row and treats -1 as no match.
   */
  public int findDatasetRowIndex(DatasetRow row);

  // Dataset columns
  public Vector getDatasetColumns();
  public int getNumberDatasetColumns();
  public DatasetColumn getDatasetColumn(int pos);
  public DatasetColumn getDatasetColumn(String name);

  // Add, delete, update, etc. rows
  public DatasetRow createRow();
  public void addRow(DatasetRow row) throws Exception;
  public void addRowDatabaseOnly(DatasetRow row) throws Exception;
  public void deleteRow(int pos) throws Exception;
  public void updateRow(int pos) throws Exception;

  // Utilities
  public void subtractRows(Vector subset); // subtracts all rows in subset from dataset
  public void close();
}
