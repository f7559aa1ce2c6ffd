/*
 * Holds a column name plus an optional combo box and its model, both set from outside.
 * AbstractDataset shares one instance per column between its index and name lookups.
 */
package com.cyvalio.tools.dataset;

import com.cyvalio.tools.dataset.model.DatasetComboBoxModel;

import javax.swing.JComboBox;

public class DatasetColumn
{
  String name = null;
  JComboBox comboBox = null;
  DatasetComboBoxModel comboBoxModel = null;

  public DatasetColumn(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return (name);
  }

  /**
   * Renaming does not rekey any map that already stores this column under its old name.
   */
  public void setName(String name)
  {
    this.name = name;
  }

  public JComboBox getComboBox() {
    return (comboBox);
  }

  public void setComboBox(JComboBox comboBox) {
    this.comboBox = comboBox;
  }

  public DatasetComboBoxModel getComboBoxModel() {
    return (comboBoxModel);
  }

  public void setComboBoxModel(DatasetComboBoxModel comboBoxModel) {
    this.comboBoxModel = comboBoxModel;
  }

  public String toString()
  {
    return ("[ DatasetColumn Name="+name+" comboBoxModel="+comboBoxModel+" ]");
  }
}
