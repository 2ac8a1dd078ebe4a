/*
 * Describes one update-check call. Callers fill in the optional public fields, and buildUrl picks
 * the response decoder and then turns each non-null field into a query parameter on the
 * host-resolved endpoint. Unset fields are left out of the URL entirely.
 */
package com.calmeren.mtzp.service.update;

import android.net.Uri;

import com.dianping.model.Picasso;

/**
 * 升级检测接口请求类。
 */
public class CheckUpdateRequest extends com.dianping.apimodel.BaseApiRequest {

  /**
   * 城市id。
   */
  public String cityId;

  /**
   * 应用版本号。
   */
  public Integer versionCode;


  /**
   * 运营商信息。
   */
  public String isp;

  public String mapId;

  public String brand;

  public String appId;

  private final String URL = "https://mapi.example/mapi/framework/checkupdate.bin";
  private final Integer apiVersion = 1;
  private final Integer sourceType = 1;

  public CheckUpdateRequest() {
    this.httpMethod = 1;
    this.d = true;
    this.e = false;
    this.f = true;
  }

  /**
   * The response decoder is chosen before the URL is built: Picasso.g when isPicassoResponse() holds, otherwise
   * this model's archive creator.
   */
  @Override
  protected String buildUrl() {
    if (isPicassoResponse()) {
      this.decoder = Picasso.g;
    } else {
      this.decoder = UpdateApkInfo.ARCHIVE_CREATOR;
    }
    // Host resolution is applied to the fixed endpoint before any parameters are added, so only
    // the base address goes through ApiHostConfig.
    Uri.Builder builder = Uri.parse(com.dianping.ApiHostConfig.getInstance().resolveUrl(URL)).buildUpon();
    // Each parameter is added only when its field is non-null. For example, with only versionCode
    // 22 and appId "220" set, as UpdateManager does, the URL gains just versioncode=22 and
    // appid=220.
    if (cityId != null) {
      builder.appendQueryParameter("cityid", cityId);
    }
    if (versionCode != null) {
      builder.appendQueryParameter("versioncode", versionCode.toString());
    }
    if (isp != null) {
      builder.appendQueryParameter("isp", isp);
    }
    if (mapId != null) {
      builder.appendQueryParameter("mapid", mapId);
    }
    if (brand != null) {
      builder.appendQueryParameter("brand", brand);
    }
    if (appId != null) {
      builder.appendQueryParameter("appid", appId);
    }
    return builder.toString();
  }
}
