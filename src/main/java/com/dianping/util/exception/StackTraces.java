/*
 * Renders a throwable's printed stack trace into a String, returning null when the throwable is
 * null.
 */
package com.dianping.util.exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class StackTraces
{
  public static String getStackTraceString(Throwable throwable)
  {
    if (throwable == null)
      return null;
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    try
    {
      // The PrintStream writes into the in-memory buffer, so toString below returns the captured
      // text, or whatever part was written before a print failure.
      throwable.printStackTrace(new PrintStream(outputStream));
    }
    catch (Throwable printError)
    {
      printError.printStackTrace();
    }
    finally
    {
      try
      {
        outputStream.close();
      }
      catch (Throwable closeError)
      {
        closeError.printStackTrace();
      }
    }
    return outputStream.toString();
  }
}
