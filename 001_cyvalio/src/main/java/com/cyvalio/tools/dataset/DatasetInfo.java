/*
 * Base for a dataset's description: init records its name, and subclasses supply the column names
 * and build the dataset.
 */
package com.cyvalio.tools.dataset;

import java.util.Hashtable;

public abstract class DatasetInfo
{
  String datasetName = null;

  public void init(String name)
  {
    this.datasetName = name;
  }

  public String getDatasetName()
  {
    return (datasetName);
  }

  public abstract AbstractDataset createDataset(Hashtable datasetProps);

  public abstract String [] getSelectColumns();
}
