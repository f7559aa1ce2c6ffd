package com.cyvalio.mgmt;

import java.io.Serializable;

/**
 * A typed configuration value of an Entity. The value is checked against type and min/max when
 * it is set; a changed value is reported to the listeners of the owning Entity.
 */
public class Property implements Serializable, Cloneable
{
  String name = null;
  Class type = null;
  String displayName = null;
  String description = null;
  Object defaultValue = null;
  Comparable minValue = null;
  Comparable maxValue = null;
  boolean rebootRequired = false;
  /**
   * Guards the router's own model. It does not travel: the copy a management client receives
   * takes every value the router sends.
   */
  transient boolean readOnly = false;
  Object value = null;
  Entity owner = null;

  public Property(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public void setType(Class type)
  {
    this.type = type;
  }

  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setMinValue(Comparable minValue)
  {
    this.minValue = minValue;
  }

  public void setMaxValue(Comparable maxValue)
  {
    this.maxValue = maxValue;
  }

  public void setRebootRequired(boolean rebootRequired)
  {
    this.rebootRequired = rebootRequired;
  }

  public void setReadOnly(boolean readOnly)
  {
    this.readOnly = readOnly;
  }

  public void setDefaultValue(Object defaultValue) throws Exception
  {
    verify(defaultValue);
    this.defaultValue = defaultValue;
  }

  /**
   * @return the value, or the default value until a value is set
   */
  public Object getValue()
  {
    return value != null ? value : defaultValue;
  }

  public void setValue(Object value) throws Exception
  {
    if (readOnly)
      throw new Exception("Property '"+name+"' is read-only!");
    verify(value);
    this.value = value;
    if (owner != null)
      owner.fireChange(Entity.PROPERTY_CHANGED, name, value);
  }

  private void verify(Object v) throws Exception
  {
    if (v == null)
      return;
    if (type != null && !type.isInstance(v))
      throw new Exception("Property '"+name+"': value '"+v+"' is not of type "+type.getName());
    if (minValue != null && minValue.compareTo(v) > 0)
      throw new Exception("Property '"+name+"': value "+v+" is less than the minimum "+minValue);
    if (maxValue != null && maxValue.compareTo(v) < 0)
      throw new Exception("Property '"+name+"': value "+v+" is greater than the maximum "+maxValue);
  }

  Property copy(Entity newOwner)
  {
    try
    {
      Property p = (Property)clone();
      p.owner = newOwner;
      return p;
    } catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.toString());
    }
  }
}
