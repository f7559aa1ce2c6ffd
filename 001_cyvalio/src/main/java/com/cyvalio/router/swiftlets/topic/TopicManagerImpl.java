/*
 * Keeps durable subscriber definitions on disk, one Java-serialized object per file in the
 * configured store directory, named after its key plus ".durable". Loading first looks for a
 * legacy single file holding a whole HashMap. If that file is present, each entry is rewritten as
 * its own file and the old file is renamed; otherwise every ".durable" file in the directory is
 * read. startup must store the config before any of these methods run, because each path lookup
 * reads it.
 */
package com.cyvalio.router.swiftlets.topic;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Property;
import com.cyvalio.swiftlet.SwiftletException;
import com.cyvalio.swiftlet.topic.TopicManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementation of the Topic Manager Swiftlet
 */
public class TopicManagerImpl extends TopicManager
{
  static final String PROP_FILE_DURABLE_STORE = "durablestore.file";
  static final String PROP_DIR_DURABLE_STORE = "durablestore.directory";
  static final String PROP_TOPIC_NAMES = "topics.names";
  static final String DURABLE_FILE_EXT = ".durable";

  Configuration config = null;

  public TopicManagerImpl()
  {
    super();
  }

  public Configuration getConfigurationTemplate()
  {
    return ConfigFactory.createTemplate();
  }

  private File getDurableStoreFile()
    throws IOException
  {
    // Read from the config on every call, so the current property value decides the path.
    Property prop = config.getProperty(PROP_FILE_DURABLE_STORE);
    return new File((String)prop.getValue());
  }

  private File getDurableStoreDir()
   throws IOException
  {
    Property prop = config.getProperty(PROP_DIR_DURABLE_STORE);
    return new File((String)prop.getValue());
  }

  private void convertOldDurables(HashMap durables)
    throws IOException
  {
    Iterator iter = durables.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry entry = (Map.Entry)iter.next();
      String topic = (String)entry.getKey();
      Serializable durable = (Serializable)entry.getValue();
      System.out.println("    Storing: "+topic+DURABLE_FILE_EXT);
      saveDurable(topic, durable);
    }
  }

  private HashMap loadDurableFiles()
    throws IOException
  {
    HashMap durables = new HashMap();
    // listFiles gives null when the path is not a directory or cannot be listed, which yields an
    // empty map.
    File[] files = getDurableStoreDir().listFiles();
    if (files != null)
    {
      for (int i=0; i<files.length; i++)
      {
        String name = files[i].getName();
        if (name.endsWith(DURABLE_FILE_EXT))
        {
          FileInputStream fin = new FileInputStream(files[i]);
          Serializable durable = null;
          try
          {
            ObjectInputStream in = new ObjectInputStream(fin);
            // A class that cannot be found leaves durable null, and the entry is still added with
            // a null value.
            durable = (Serializable)in.readObject();
          } catch (ClassNotFoundException ignored)
          {} finally
          {
            fin.close();
          }
          // The key is the name up to the first ".durable", so "sub1.durable" gives "sub1".
          durables.put(name.substring(0, name.indexOf(DURABLE_FILE_EXT)), durable);
        }
      }
    }
    return durables;
  }

  /**
    * Reads the file that stores the durables.
    * @return HashMap that contains the durable definitions
    * @exception IOException if something went wrong
    */
  protected HashMap loadDurables()
    throws IOException
  {
    HashMap durables = null;
    File storeFile = getDurableStoreFile();
    if (storeFile.exists())
    {
      FileInputStream fin = new FileInputStream(storeFile);
      try
      {
        ObjectInputStream in = new ObjectInputStream(fin);
        // The legacy store is a single serialized HashMap keyed by name.
        durables = (HashMap)in.readObject();
      } catch (ClassNotFoundException e)
      {
        throw new IOException("Old durable store "+storeFile+" not readable: "+e);
      } finally
      {
        fin.close();
      }

      System.out.println("*** Old version of durable store found: "+storeFile.getAbsoluteFile());
      System.out.println("*** Converting to new format ...");
      // The map read from the old file is also what this call returns.
      convertOldDurables(durables);
      File newFile = new File(storeFile.getPath()+"-old");
      System.out.println("*** Renaming old durable store to: "+newFile.getAbsoluteFile());
      // After renaming, the next load no longer finds the old file and reads the directory
      // instead, so conversion happens once.
      storeFile.renameTo(newFile);
      System.out.println("*** done.");
    } else
      durables = loadDurableFiles();

    return durables;
  }

  protected void saveDurable(String name, Serializable durable)
    throws IOException
  {
    File durableFile = new File(getDurableStoreDir(), name+DURABLE_FILE_EXT);
    // An existing file for the same name is overwritten.
    FileOutputStream fout = new FileOutputStream(durableFile);
    try
    {
      ObjectOutputStream out = new ObjectOutputStream(fout);
      out.writeObject(durable);
      // Closing the object stream also closes fout.
      out.close();
    } catch (IOException e)
    {
      fout.close();
      // A partly written file would stop the next start from reading the store.
      durableFile.delete();
      throw e;
    }
  }

  protected void deleteDurable(String name)
    throws IOException
  {
    // A missing file raises no error; the result of delete is not checked.
    new File(getDurableStoreDir(), name+DURABLE_FILE_EXT).delete();
  }

  protected void startup(Configuration config)
    throws SwiftletException
  {
    this.config = config;
    try
    {
      File storeDir = new File((String)config.getProperty(PROP_DIR_DURABLE_STORE).getValue());
      storeDir.mkdirs();
    } catch (Exception e)
    {
      // Only the message of the original exception is kept.
      throw new SwiftletException(e.getMessage());
    }
    // The base startup runs only after config is set and the directory exists.
    super.startup(config);
  }
}
