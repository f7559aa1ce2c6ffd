package com.cyvalio.tools.prop;

import java.util.Properties;

/**
 * Settings in sections: the key "name" of the section "jdbc" is stored as "jdbc.name".
 */
public class StructuredProperties extends Properties
{
  public String getSectionProperty(String section, String key)
  {
    return getProperty(section+"."+key);
  }
}
