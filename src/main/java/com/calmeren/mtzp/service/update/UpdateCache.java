/*
 * JSON-stored latest version code, force flag and retry count for UpdateManager.
 */
package com.calmeren.mtzp.service.update;

public class UpdateCache {
  public int versionCode;
  public boolean forceUpdate;
  public int retryCount;
}
