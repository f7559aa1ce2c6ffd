/*
 * Keeps in memory the rows read from one table and writes changes back with SQL built from the
 * table, select and key columns of JDBCDatasetInfo, opening and closing a connection for each
 * statement. Add, delete and update run the statement first, and only once it returns do they
 * change the row list and fire a DatasetEvent, so a failing statement leaves the list as it was.
 */
package com.cyvalio.tools.dataset.jdbc;

import com.cyvalio.tools.dataset.AbstractDataset;
import com.cyvalio.tools.dataset.DatasetRow;
import com.cyvalio.tools.dataset.DatasetRowColumn;
import com.cyvalio.tools.dataset.event.DatasetEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The rows of one table, ordered by its key columns. Changes go to the table first and to the
 * dataset only when the statement succeeded.
 */
public class JDBCDataset extends AbstractDataset
{
  JDBCDatasetInfo info = null;
  Vector rows = new Vector();

  public JDBCDataset(JDBCDatasetInfo info, Hashtable datasetProps)
  {
    super(info, datasetProps);
    this.info = info;
  }

  /**
   * Joins each column plus suffix, with the separator between them: join({"a","b"}, " = ?", " AND
   * ") gives "a = ? AND b = ?".
   */
  private static String join(String[] columns, String suffix, String separator)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < columns.length; i++)
      b.append(i > 0 ? separator : "").append(columns[i]).append(suffix);
    return b.toString();
  }

  public void loadDataset()
  {
    loadRows(0, Integer.MAX_VALUE);
  }

  public void loadRow(int startPos)
  {
    // Leaves the dataset holding just that one row, or none, because loadRows replaces the whole
    // list.
    loadRows(startPos, 1);
  }

  /**
   * Loads numRows rows from position startPos of the rows after the start-after row and before
   * the stop-before row.
   */
  public void loadRows(int startPos, int numRows)
  {
    String sql = "SELECT "+join(info.selectColumns, "", ", ")+" FROM "+info.table+" ORDER BY "+join(info.keyColumns, "", ", ");
    debug(1, sql);
    Vector loaded = new Vector();
    try (Connection c = info.getConnection(); PreparedStatement ps = c.prepareStatement(sql); ResultSet rs = ps.executeQuery())
    {
      // Until the start-after row turns up, rows are skipped, and that row itself is not kept.
      boolean started = getStartAfterRow() == null;
      // pos counts the rows after the start-after row, skipped ones included: with startPos 2 and
      // numRows 1, the rows at pos 0 and 1 are passed over, the one at pos 2 is kept and the loop
      // ends.
      for (int pos = 0; loaded.size() < numRows && rs.next();)
      {
        Vector columns = new Vector();
        for (int i = 0; i < getNumberDatasetColumns(); i++)
          columns.addElement(new DatasetRowColumn(getDatasetColumn(i), rs.getObject(i+1)));
        DatasetRow row = new DatasetRow(columns);
        if (!started)
          started = getStartAfterRow().equals(row);
        else if (getStopBeforeRow() != null && getStopBeforeRow().equals(row))
          break;
        else if (pos++ >= startPos)
          loaded.addElement(row);
      }
    } catch (SQLException e)
    {
      // On failure the old rows stay and no LOADED event is fired.
      throw new IllegalStateException(e.getMessage(), e);
    }
    rows = loaded;
    fireDatasetEvent(new DatasetEvent(this, DatasetEvent.LOADED));
  }

  public Vector getDatasetRows()
  {
    return rows;
  }

  public int getNumberDatasetRows()
  {
    return rows.size();
  }

  public DatasetRow getDatasetRow(int pos)
  {
    return (DatasetRow)rows.elementAt(pos);
  }

  public DatasetRow getLastDatasetRow()
  {
    return rows.isEmpty() ? null : (DatasetRow)rows.lastElement();
  }

  public int getDatasetRowIndex(DatasetRow row)
  {
    return rows.indexOf(row);
  }

  public boolean hasDatasetRow(DatasetRow row)
  {
    return rows.contains(row);
  }

  /**
   * @return the index of the first row that has the values of the columns of row, else -1
   */
  public int findDatasetRowIndex(DatasetRow row)
  {
    for (int i = 0; i < rows.size(); i++)
      if (row.equals(getDatasetRow(i)))
        return i;
    return -1;
  }

  public DatasetRow createRow()
  {
    Vector columns = new Vector();
    for (int i = 0; i < getNumberDatasetColumns(); i++)
      columns.addElement(new DatasetRowColumn(getDatasetColumn(i)));
    return new DatasetRow(columns);
  }

  private void execute(String sql, Vector values) throws SQLException
  {
    debug(1, sql+" "+values);
    try (Connection c = info.getConnection(); PreparedStatement ps = c.prepareStatement(sql))
    {
      for (int i = 0; i < values.size(); i++)
        ps.setObject(i+1, values.elementAt(i));
      ps.executeUpdate();
    }
  }

  private Vector keyValues(DatasetRow row, Vector values)
  {
    for (int i = 0; i < info.keyColumns.length; i++)
      values.addElement(row.getDatasetRowColumn(info.keyColumns[i]).getOriginalValue());
    return values;
  }

  public void addRow(DatasetRow row) throws Exception
  {
    addRowDatabaseOnly(row);
    // Runs only if the insert returned, so a failed insert leaves the row dirty and out of the
    // list.
    row.clearDirty();
    rows.addElement(row);
    fireDatasetEvent(new DatasetEvent(this, DatasetEvent.ROW_ADDED));
  }

  public void addRowDatabaseOnly(DatasetRow row) throws Exception
  {
    Vector values = new Vector();
    for (int i = 0; i < info.selectColumns.length; i++)
      values.addElement(row.getDatasetRowColumn(info.selectColumns[i]).getValue());
    // One placeholder per select column: three columns give "?, ?, ?".
    execute("INSERT INTO "+info.table+" ("+join(info.selectColumns, "", ", ")+") VALUES ("+"?, ".repeat(values.size() - 1)+"?)", values);
  }

  public void deleteRow(int pos) throws Exception
  {
    DatasetRow row = getDatasetRow(pos);
    // An invalid pos fails here before any statement runs; the row leaves the list only after the
    // delete returns.
    execute("DELETE FROM "+info.table+" WHERE "+join(info.keyColumns, " = ?", " AND "), keyValues(row, new Vector()));
    rows.removeElementAt(pos);
    fireDatasetEvent(new DatasetEvent(this, DatasetEvent.ROW_DELETED));
  }

  /**
   * Writes the dirty columns of the row, found by the original values of its key columns.
   */
  public void updateRow(int pos) throws Exception
  {
    DatasetRow row = getDatasetRow(pos);
    Vector names = new Vector();
    Vector values = new Vector();
    for (int i = 0; i < row.getNumberColumns(); i++)
    {
      DatasetRowColumn column = row.getDatasetRowColumn(i);
      if (column.isDirty())
      {
        names.addElement(column.getDatasetColumn().getName());
        values.addElement(column.getValue());
      }
    }
    // Nothing changed, so there is no statement and no event.
    if (names.isEmpty())
      return;
    // SET values come first and key values after, matching placeholder order: dirty name and price
    // with key id give "UPDATE t SET name = ?, price = ? WHERE id = ?" with the new name, the new
    // price and the original id.
    execute("UPDATE "+info.table+" SET "+join((String[])names.toArray(new String[0]), " = ?", ", ")+" WHERE "+join(info.keyColumns, " = ?", " AND "), keyValues(row, values));
    row.clearDirty();
    fireDatasetEvent(new DatasetEvent(this, DatasetEvent.ROW_UPDATED));
  }

  public void subtractRows(Vector subset)
  {
    for (int i = 0; i < subset.size(); i++)
      for (int j = rows.size() - 1; j >= 0; j--)
        if (((DatasetRow)subset.elementAt(i)).equals(getDatasetRow(j)))
          rows.removeElementAt(j);
    fireDatasetEvent(new DatasetEvent(this, DatasetEvent.ROWS_SUBTRACTED));
  }

  public void close()
  {
    super.close();
    rows.clear();
  }
}
