package com.sankuai.xm.integration.map;

/**
 * Host map page ("Proxy_Map"); the SDK code calls none of its members yet.
 */
public interface IMap {
}
