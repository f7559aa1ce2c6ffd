/*
 * Runs the dataset tools against an in-memory H2 table car holding ids 1–4 with names a–d, created
 * before and dropped after each test. DB_CLOSE_DELAY=-1 keeps the database alive across the test's
 * own connection and the dataset's. The factory singleton receives properties describing dataset
 * cars (table car, columns id and name, key id) and builds it from them. A listener appends each
 * event's type to events, and names reads the table directly, ordered by id, to show what reached
 * the database.
 */
package com.cyvalio.tools.dataset;

import static org.junit.Assert.*;

import com.cyvalio.tools.dataset.event.DatasetEvent;
import com.cyvalio.tools.log.Log;
import com.cyvalio.tools.log.LogValue;
import com.cyvalio.tools.prop.StructuredProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DatasetTest
{
  static final String URL = "jdbc:h2:mem:dataset;DB_CLOSE_DELAY=-1";
  Connection db;
  AbstractDataset dataset;
  StringBuilder events = new StringBuilder();

  @Before
  public void create() throws Exception
  {
    db = DriverManager.getConnection(URL, "sa", "");
    db.createStatement().execute("CREATE TABLE car (id INT PRIMARY KEY, name VARCHAR(20))");
    db.createStatement().execute("INSERT INTO car VALUES (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd')");
    StructuredProperties props = new StructuredProperties();
    props.setProperty("jdbc.url", URL);
    props.setProperty("jdbc.user", "sa");
    props.setProperty("jdbc.password", "");
    props.setProperty("dataset.cars.table", "car");
    props.setProperty("dataset.cars.columns", "id, name");
    props.setProperty("dataset.cars.keys", "id");
    DatasetFactory.Singleton().setStructuredProperties(props);
    // Cast to AbstractDataset for loadRows, loadRow, debug and the start and stop rows.
    dataset = (AbstractDataset)DatasetFactory.Singleton().createDataset("cars", new Hashtable());
    dataset.addDatasetListener(e -> events.append(e.getType()));
  }

  @After
  public void drop() throws Exception
  {
    // Clears the debug log so a log set by one test cannot receive lines from the next.
    DatasetFactory.Singleton().setDebugLog(null);
    db.createStatement().execute("DROP TABLE car");
    db.close();
  }

  /**
   * Builds a row that is not part of the dataset, used as input or as a search key.
   */
  DatasetRow row(int id, String name)
  {
    DatasetRow row = dataset.createRow();
    row.getDatasetRowColumn("id").setValue(id);
    row.getDatasetRowColumn("name").setValue(name);
    return row;
  }

  String names() throws Exception
  {
    ResultSet rs = db.createStatement().executeQuery("SELECT name FROM car ORDER BY id");
    StringBuilder b = new StringBuilder();
    while (rs.next())
      b.append(rs.getString(1));
    return b.toString();
  }

  @Test
  public void loadsRowsWithinBounds()
  {
    assertEquals("name", dataset.getDatasetColumn(1).getName());
    dataset.loadDataset();
    assertEquals(4, dataset.getNumberDatasetRows());
    assertEquals("d", dataset.getLastDatasetRow().getDatasetRowColumn("name").getValue());
    DatasetRow second = dataset.getDatasetRow(1);
    assertEquals(1, dataset.getDatasetRowIndex(second));
    // A new row with the same values does not count as held, yet findDatasetRowIndex matches it by
    // value at index 1.
    assertFalse(dataset.hasDatasetRow(row(2, "b")));
    assertEquals(1, dataset.findDatasetRowIndex(row(2, "b")));
    // Loads two rows starting at index 1, giving ids 2 and 3, so index 1 now holds id 3.
    dataset.loadRows(1, 2);
    assertEquals(2, dataset.getNumberDatasetRows());
    assertEquals(3, dataset.getDatasetRow(1).getDatasetRowColumn("id").getValue());
    // Loads only the row at index 3 (id 4, "d"), which becomes the dataset's only row.
    dataset.loadRow(3);
    assertEquals("d", dataset.getDatasetRow(0).getDatasetRowColumn("name").getValue());
    // The start row carries only the name column, set to "a", and the stop row is id 4. Loading
    // therefore yields just b and c.
    dataset.setStartAfterRow(DatasetFactory.Singleton().createRow(new String[] {"name"}));
    dataset.getStartAfterRow().getDatasetRowColumn("name").setValue("a");
    dataset.setStopBeforeRow(row(4, "d"));
    dataset.loadDataset();
    assertEquals(2, dataset.getNumberDatasetRows());
    assertEquals("b", dataset.getDatasetRow(0).getDatasetRowColumn("name").getValue());
  }

  @Test
  public void changesGoToTableAndDataset() throws Exception
  {
    dataset.loadDataset();
    // addRow reaches both the table and the dataset, while addRowDatabaseOnly reaches only the
    // table. The result is table abcdef with five dataset rows.
    dataset.addRow(row(5, "e"));
    dataset.addRowDatabaseOnly(row(6, "f"));
    assertEquals("abcdef", names());
    assertEquals(5, dataset.getNumberDatasetRows());
    try
    {
      // A duplicate key must throw and leave the dataset at five rows.
      dataset.addRow(row(1, "dup"));
      fail("duplicate key inserted");
    } catch (Exception expected)
    {
    }
    assertEquals(5, dataset.getNumberDatasetRows());
    DatasetRowColumn id = dataset.getDatasetRow(1).getDatasetRowColumn("id");
    // Changes the key of row 1 from 2 to 7 and marks it dirty. updateRow writes the change and
    // clears the flag, so in id order b moves to the end: acdefb.
    id.setValue(7);
    id.setDirty(true);
    dataset.updateRow(1);
    assertFalse(dataset.getDatasetRow(1).isDirty());
    assertEquals("acdefb", names());
    dataset.deleteRow(0);
    assertEquals("cdefb", names());
    Vector<DatasetRow> subset = new Vector<>();
    subset.add(row(3, "c"));
    // Removes the dataset row that matches id 3 by value. The expected event string lists five
    // event types in call order.
    dataset.subtractRows(subset);
    assertEquals(3, dataset.getNumberDatasetRows());
    assertEquals("01234", events.toString());
  }

  @Test
  public void reloadsOnlyForHeldValues()
  {
    dataset.loadDataset();
    // Registers a reloader for column "name". The value "x" is held by no row and triggers no
    // reload; "b" is held and causes a second load event.
    DatasetReloadRegistry.getInstance().addDatasetReloader("name", new DatasetReloader("name", dataset));
    DatasetReloadRegistry.getInstance().valueChanged("name", "x");
    assertEquals("0", events.toString());
    DatasetReloadRegistry.getInstance().valueChanged("name", "b");
    assertEquals("00", events.toString());
  }

  @Test
  public void debugLinesReachTheLogInOrder() throws Exception
  {
    List<String> first = new CopyOnWriteArrayList<>(), second = new CopyOnWriteArrayList<>();
    // Debug lines are collected as plain message strings.
    DatasetFactory.Singleton().setDebugLog(new Log() {
      public void logMessage(LogValue v) { first.add(v.getMessage()); }
    });
    dataset.loadDataset();
    dataset.close();
    // Debug lines travel through a queue to the log, so the test waits before reading them.
    Thread.sleep(200);
    // The old queue is kept after the log is swapped. A value put on it must reach neither log:
    // the first stays at two lines, the second gets only the later line.
    com.cyvalio.tools.queue.SimpleQueue old = DatasetFactory.Singleton().getDebugQueue();
    DatasetFactory.Singleton().setDebugLog(new Log() {
      public void logMessage(LogValue v) { second.add(v.getMessage()); }
    });
    old.putObject(new LogValue("old", 0, "dropped"));
    dataset.debug(0, "later");
    Thread.sleep(200);
    assertEquals("SELECT id, name FROM car ORDER BY id", first.get(0));
    assertEquals("Closing", first.get(1));
    assertEquals(2, first.size());
    assertEquals("[later]", second.toString());
  }
}
