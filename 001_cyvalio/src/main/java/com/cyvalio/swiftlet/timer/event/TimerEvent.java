/*
 * Event passed to timer listeners, holding the delay it was created with.
 */
package com.cyvalio.swiftlet.timer.event;

import java.util.EventObject;

public class TimerEvent extends EventObject
{
  long delay = 0;

  public TimerEvent(Object source, long delay)
  {
    super(source);
    this.delay = delay;
  }
}
