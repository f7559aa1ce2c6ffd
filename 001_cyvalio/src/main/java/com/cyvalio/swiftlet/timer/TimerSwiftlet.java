/*
 * Abstract Swiftlet that registers timer listeners under a delay and removes them by that delay
 * and listener.
 */
package com.cyvalio.swiftlet.timer;

import com.cyvalio.swiftlet.Swiftlet;
import com.cyvalio.swiftlet.timer.event.TimerListener;

/**
 * Calls listeners every given delay.
 */
public abstract class TimerSwiftlet extends Swiftlet
{
  public abstract void addTimerListener(long delay, TimerListener listener, boolean singleDelay);

  public abstract void removeTimerListener(long delay, TimerListener listener);
}
