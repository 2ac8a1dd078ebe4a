/*
 * Decides whether the app may recover after a crash by keeping three values in the
 * crash_recovery_info preferences group: an MD5 hex digest of the latest crash text, the time it
 * was recorded and a should_recovery flag. saveCrashInfo compares the new digest and time with the
 * stored ones, then writes all three values. shouldRecover reads the flag back and yields true
 * when nothing has been saved yet.
 */
package com.dianping.utils;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;

public class CrashRecovery
{
  public static void saveCrashInfo(Context context, String crashInfo)
  {
    String crashMd5 = "";
    String lastCrashMd5;
    long crashTime;
    try
    {
      lastCrashMd5 = readRecoveryInfo(context, "crash_info_md5", "");
      // A missing stored time reads as "0", which the check below treats as no earlier crash.
      crashTime = Long.parseLong(readRecoveryInfo(context, "crash_time", String.valueOf(0L)));
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(crashInfo.getBytes());
      // Signum 1 makes the digest a positive number; toString(16) drops leading zeros, so the hex
      // string can be shorter than 32 characters.
      crashMd5 = new BigInteger(1, digest.digest()).toString(16);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Here crashMd5 is still empty, so both digests match and the time becomes now, which takes
      // the no-recovery branch below.
      lastCrashMd5 = "";
      crashTime = 0L;
    }
    // A zero or negative stored time is replaced by now, giving an elapsed time of about 0.
    if (Math.max(crashTime, 0L) == 0L)
      crashTime = System.currentTimeMillis();
    long elapsed = System.currentTimeMillis() - crashTime;
    boolean shouldRecover;
    // the same crash again within 10 seconds disables recovery
    if ((lastCrashMd5.equals(crashMd5)) && (elapsed <= 10000L))
    {
      shouldRecover = false;
    }
    else
    {
      // Only this branch moves the window start. With a stored crash at time t, the same crash at
      // t+4s keeps crash_time at t and disables recovery; a repeat at t+12s gives elapsed 12000 >
      // 10000 and re-enables it.
      crashTime = System.currentTimeMillis();
      shouldRecover = true;
    }
    PreferencesUtils.putString(context, "crash_recovery_info", "crash_time", String.valueOf(crashTime));
    PreferencesUtils.putString(context, "crash_recovery_info", "crash_info_md5", crashMd5);
    PreferencesUtils.putString(context, "crash_recovery_info", "should_recovery", String.valueOf(shouldRecover));
  }

  public static boolean shouldRecover(Context context)
  {
    return Boolean.valueOf(readRecoveryInfo(context, "should_recovery", String.valueOf(true))).booleanValue();
  }

  private static String readRecoveryInfo(Context context, String key, String defaultValue)
  {
    return PreferencesUtils.getString(context, "crash_recovery_info", key, defaultValue);
  }
}
