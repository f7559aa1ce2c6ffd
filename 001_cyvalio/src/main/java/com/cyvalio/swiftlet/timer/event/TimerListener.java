/*
 * Callback that receives each TimerEvent a timer fires.
 */
package com.cyvalio.swiftlet.timer.event;

import java.util.EventListener;

public interface TimerListener extends EventListener
{
  public void performTimeAction(TimerEvent evt);
}
