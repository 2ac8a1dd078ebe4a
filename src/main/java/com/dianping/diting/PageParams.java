/*
 * Mutable holder for page-event parameters: standard attributes, custom attributes and A/B test
 * values in separate string maps, plus channel, page id and tag, and an enabled flag. putAttr and
 * putCustomAttr update contentHash incrementally, so it follows the content of attrs and
 * customAttrs. fillMap flattens everything into a report map, and merge and clone combine or copy
 * instances.
 */
package com.dianping.diting;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面事件的参数Model
 */
public final class PageParams implements Cloneable {

  private String pageId;
  private String pageTag;
  private HashMap<String, String> attrs = new HashMap<>();
  private HashMap<String, String> customAttrs = new HashMap<>();
  private HashMap<String, String> abTests = new HashMap<>();
  private String channel = null;
  private boolean enabled = false;
  /**
   * XOR of key.hashCode() ^ value.hashCode() over each entry in attrs and customAttrs. XORing the
   * same term a second time removes it, so an update only has to touch the changed entry.
   */
  private int contentHash;

  /**
   * The maps are copied, so changing the clone leaves this instance untouched, and their String
   * values are immutable. The class implements Cloneable, so super.clone does not throw here.
   */
  @Override
  public Object clone() {
    PageParams params = null;
    try {
      params = (PageParams) super.clone();
      params.channel = channel;
      params.enabled = enabled;
      params.contentHash = contentHash;
      params.pageId = pageId;
      params.pageTag = pageTag;
      params.attrs = new HashMap<>(attrs);
      params.customAttrs = new HashMap<>(customAttrs);
      params.abTests = new HashMap<>(abTests);
      return params;
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return params;
  }

  public void putAttr(ParamKey key, String value) {
    // Flagged keys go to customAttrs instead, but every ParamKey constant is constructed with flag
    // false.
    if (key.isFlagged()) {
      putCustomAttr(key.toString(), value);
      return;
    }

    // Skips the update when the key already maps to an equal non-null value, so putting the same
    // pair again leaves contentHash unchanged.
    if (!attrs.containsKey(key.toString()) || attrs.get(key.toString()) == null || !attrs.get(key.toString()).equals(value)) {
      // A null value removes the key, and the old entry's term is XORed out only if it had a
      // value.
      if (value == null) {
        if (attrs.containsKey(key.toString())) {
          String val = attrs.remove(key.toString());
          if (val != null) {
            contentHash = key.toString().hashCode() ^ val.hashCode() ^ contentHash;
          }
        }
      } else {
        String val = attrs.get(key.toString());
        attrs.put(key.toString(), value);
        // Example: with "index"->"1" stored, putting "2" XORs out h(index)^h(1) and XORs in
        // h(index)^h(2). The hash ends up as if only the new pair had been put.
        if (val != null) {
          contentHash = key.toString().hashCode() ^ val.hashCode() ^ contentHash;
        }
        contentHash = key.toString().hashCode() ^ value.hashCode() ^ contentHash;
      }
    }
  }

  /**
   * Same update and hash rules as putAttr, applied to customAttrs with a raw string key.
   */
  public void putCustomAttr(String key, String value) {
    if (!customAttrs.containsKey(key) || customAttrs.get(key) == null || !customAttrs.get(key).equals(value)) {
      if (value == null) {
        if (customAttrs.containsKey(key)) {
          String val = customAttrs.remove(key);
          if (val != null) {
            contentHash = key.hashCode() ^ val.hashCode() ^ contentHash;
          }
        }
      } else {
        String val = customAttrs.get(key);
        customAttrs.put(key, value);
        if (val != null) {
          contentHash = key.hashCode() ^ val.hashCode() ^ contentHash;
        }
        contentHash = key.hashCode() ^ value.hashCode() ^ contentHash;
      }
    }
  }

  public String getChannel() {
    return channel;
  }

  public String getIndex() {
    return attrs.get(ParamKey.INDEX.toString());
  }

  /**
   * Standard attributes become top-level entries. Custom attributes and A/B tests are nested as
   * JSON objects under "custom" and "abtest", and empty maps add no entry.
   */
  public void fillMap(@NonNull Map<String, Object> params) {
    params.putAll(attrs);
    if (!customAttrs.isEmpty()) {
      params.put("custom", toJson(customAttrs));
    }
    if (!abTests.isEmpty()) {
      params.put("abtest", toJson(abTests));
    }
  }

  /**
   * Entries from params win on key collisions. Channel and pageTag are taken only when non-empty,
   * while enabled and contentHash are copied unconditionally. pageId is not merged, and a null
   * params does nothing.
   */
  public void merge(PageParams params) {
    if (params != null) {
      if (!TextUtils.isEmpty(params.channel)) {
        this.channel = params.channel;
      }
      this.attrs.putAll(params.attrs);
      this.customAttrs.putAll(params.customAttrs);
      this.abTests.putAll(params.abTests);
      this.enabled = params.enabled;
      this.contentHash = params.contentHash;
      if (!TextUtils.isEmpty(params.pageTag)) {
        this.pageTag = params.pageTag;
      }
    }
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public int getContentHash() {
    return contentHash;
  }

  /**
   * An entry whose put fails is logged and skipped, and a null map gives an empty object.
   */
  private static JSONObject toJson(Map<String, String> map) {
    JSONObject json = new JSONObject();
    if (map != null) {
      for (Map.Entry<String, String> entry : map.entrySet()) {
        try {
          json.put(entry.getKey(), entry.getValue());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    return json;
  }

  public String getPageId() {
    return pageId;
  }

  public void setPageId(String pageId) {
    this.pageId = pageId;
  }

  public String getPageTag() {
    return pageTag;
  }

  public void setPageTag(String pageTag) {
    this.pageTag = pageTag;
  }
}
