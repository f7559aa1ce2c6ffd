package com.cyvalio.tools.dataset.jdbc;

import com.cyvalio.tools.dataset.AbstractDataset;
import com.cyvalio.tools.dataset.DatasetFactory;
import com.cyvalio.tools.dataset.DatasetInfo;
import com.cyvalio.tools.prop.StructuredProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * A dataset over one database table. Its settings come from the factory's StructuredProperties:
 * section "jdbc" holds url, user and password; section "dataset.&lt;name&gt;" holds table,
 * columns (the select columns) and keys (the key columns), the lists separated by commas.
 */
public class JDBCDatasetInfo extends DatasetInfo
{
  String table = null;
  String[] selectColumns = null;
  String[] keyColumns = null;

  public void init(String name)
  {
    super.init(name);
    StructuredProperties props = DatasetFactory.Singleton().getStructuredProperties();
    String section = "dataset."+name;
    table = props.getSectionProperty(section, "table");
    selectColumns = props.getSectionProperty(section, "columns").split("\\s*,\\s*");
    keyColumns = props.getSectionProperty(section, "keys").split("\\s*,\\s*");
  }

  public String[] getSelectColumns()
  {
    return selectColumns;
  }

  public AbstractDataset createDataset(Hashtable datasetProps)
  {
    return new JDBCDataset(this, datasetProps);
  }

  Connection getConnection() throws SQLException
  {
    StructuredProperties props = DatasetFactory.Singleton().getStructuredProperties();
    return DriverManager.getConnection(props.getSectionProperty("jdbc", "url"), props.getSectionProperty("jdbc", "user"), props.getSectionProperty("jdbc", "password"));
  }
}
