/*
 * Receives the events a dataset fires when its rows change.
 */
package com.cyvalio.tools.dataset.event;

import java.util.EventListener;

public interface DatasetListener extends EventListener
{
  public void performDatasetAction(DatasetEvent event);
}
