/*
 * Creates an in-memory H2 table car with two rows and describes it to the DatasetFactory singleton
 * as dataset cars, with columns id and name and key id. It then loads the dataset, adds row 3
 * through it and prints each row's id and name. The setup connection is closed before the dataset
 * opens its own; this works because DB_CLOSE_DELAY=-1 keeps an H2 in-memory database after its
 * last connection closes.
 */
import com.cyvalio.tools.dataset.Dataset;
import com.cyvalio.tools.dataset.DatasetFactory;
import com.cyvalio.tools.dataset.DatasetRow;
import com.cyvalio.tools.prop.StructuredProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;

/**
 * Creates a dataset over an H2 table through DatasetFactory, adds a row and prints the rows.
 */
public class DatasetExample
{
  public static void main(String[] args) throws Exception
  {
    String url = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";
    try (Connection db = DriverManager.getConnection(url, "sa", ""))
    {
      db.createStatement().execute("CREATE TABLE car (id INT PRIMARY KEY, name VARCHAR(20))");
      db.createStatement().execute("INSERT INTO car VALUES (1, 'Beetle'), (2, 'Mini')");
    }
    StructuredProperties props = new StructuredProperties();
    props.setProperty("jdbc.url", url);
    props.setProperty("jdbc.user", "sa");
    props.setProperty("jdbc.password", "");
    props.setProperty("dataset.cars.table", "car");
    props.setProperty("dataset.cars.columns", "id, name");
    props.setProperty("dataset.cars.keys", "id");
    DatasetFactory.Singleton().setStructuredProperties(props);

    Dataset cars = DatasetFactory.Singleton().createDataset("cars", new Hashtable());
    cars.loadDataset();
    DatasetRow row = cars.createRow();
    row.getDatasetRowColumn("id").setValue(3);
    row.getDatasetRowColumn("name").setValue("2CV");
    // addRow inserts into the table and appends to the loaded rows, so the loop prints three rows
    // without reloading.
    cars.addRow(row);
    for (int i = 0; i < cars.getNumberDatasetRows(); i++)
      System.out.println(cars.getDatasetRow(i).getDatasetRowColumn("id").getValue()+" "+cars.getDatasetRow(i).getDatasetRowColumn("name").getValue());
    cars.close();
  }
}
