package com.cyvalio.mgmt;

import java.io.Serializable;

import javax.jms.Queue;

/**
 * The destination a router sends its management updates to.
 */
public class Lease implements Serializable
{
  Queue queue = null;
  boolean active = false;

  public Lease(Queue queue, boolean active)
  {
    this.queue = queue;
    this.active = active;
  }
}
