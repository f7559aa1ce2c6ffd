/*
 * Splits strings into tokens and puts a string before an array.
 */
package com.cyvalio.util;

import java.util.StringTokenizer;

public class SwiftUtilities
{
  public static String[] tokenize(String s, String delimiters)
  {
    StringTokenizer t = new StringTokenizer(s, delimiters);
    // countTokens sizes the array, and runs of delimiters give no empty tokens, so "a,,b" with ","
    // gives {"a", "b"}.
    String[] tokens = new String[t.countTokens()];
    for (int i = 0; i < tokens.length; i++)
      tokens[i] = t.nextToken();
    return tokens;
  }

  /**
   * @return first, followed by the elements of rest
   */
  public static String[] concat(String first, String[] rest)
  {
    String[] result = new String[rest.length + 1];
    result[0] = first;
    System.arraycopy(rest, 0, result, 1, rest.length);
    return result;
  }
}
