/*
 * Checks that three configuration templates build without writing to System.err, that a Property
 * enforces its type, range, read-only flag and default, and that an EntityList copies its template
 * and reports changes to its listeners.
 */
package com.cyvalio.mgmt;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TemplatesTest
{
  static void fails(Property p, Object value)
  {
    try
    {
      p.setValue(value);
      // fail throws an AssertionError, which is an Error, so the catch below for Exception does
      // not swallow it.
      fail("accepted " + value);
    } catch (Exception expected)
    {
    }
  }

  @Test
  public void templatesBuildWhole()
  {
    PrintStream err = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Captures System.err; it is restored in finally before the emptiness check, so later output
    // goes to the real stream.
    System.setErr(new PrintStream(buf));
    try
    {
      Configuration tp = com.cyvalio.router.swiftlets.threadpool.ConfigFactory.createTemplate();
      Configuration tm = com.cyvalio.router.swiftlets.topic.ConfigFactory.createTemplate();
      Configuration ti = new com.cyvalio.router.swiftlets.timer.TimerSwiftletImpl().getConfigurationTemplate();
      assertEquals("sys$timer", ti.getName());
      // the pool template got its threads list after it was wrapped
      assertNotNull(((EntityList)tp.getEntity("pools")).createEntity().getEntity("threads"));
      assertNotNull(tm.getEntity("usage").getEntity("durables"));
      assertEquals(Integer.valueOf(5302), tm.getProperty("multicast.port").getValue());
    } finally
    {
      System.setErr(err);
    }
    assertEquals("", buf.toString());
  }

  @Test
  public void propertyRules() throws Exception
  {
    Property p = new Property("priority");
    p.setType(Integer.class);
    p.setMinValue(Integer.valueOf(1));
    p.setMaxValue(Integer.valueOf(10));
    p.setDefaultValue(Integer.valueOf(5));
    assertEquals(Integer.valueOf(5), p.getValue());
    fails(p, Integer.valueOf(0));
    fails(p, Integer.valueOf(11));
    fails(p, "7");
    // The maximum is inclusive: 10 is accepted while 11 was not.
    p.setValue(Integer.valueOf(10));
    assertEquals(Integer.valueOf(10), p.getValue());
    p.setReadOnly(true);
    fails(p, Integer.valueOf(6));
    try
    {
      p.setDefaultValue(Integer.valueOf(-1));
      fail("default out of range");
    } catch (Exception expected)
    {
    }
  }

  @Test
  public void listCopiesTemplateAndReportsChanges() throws Exception
  {
    Entity template = new Entity("t", "T", "T", null);
    Property p = new Property("v");
    p.setType(String.class);
    template.addProperty("v", p);
    EntityList list = new EntityList("l", "L", "L", null, template);
    Entity a = list.createEntity();
    a.setName("a");
    a.setDynamicObject(this);
    final StringBuilder log = new StringBuilder();
    list.addChangeListener((e, type, name, value) -> log.append(e.getName()).append(type).append(name).append(value).append(';'));
    list.addEntity(a);
    a.getProperty("v").setValue("x");
    // Setting the value on the created entity leaves the template's property unset, so
    // createEntity gives the entity its own property.
    assertNull(template.getProperty("v").getValue());
    // The entity is found by the dynamic object set on it.
    list.removeDynamicEntity(this);
    assertNull(list.getEntity("a"));
    // Each entry is entity name, change type, name and value: a added to l as type 0, v set to x
    // on a as type 2, then a removed from l as type 1.
    assertEquals("l0anull;a2vx;l1anull;", log.toString());
  }
}
