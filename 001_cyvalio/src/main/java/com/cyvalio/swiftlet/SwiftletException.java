/*
 * Checked exception with a message, thrown by a Swiftlet's startup or shutdown.
 */
package com.cyvalio.swiftlet;

public class SwiftletException extends Exception
{
  public SwiftletException(String message)
  {
    super(message);
  }
}
