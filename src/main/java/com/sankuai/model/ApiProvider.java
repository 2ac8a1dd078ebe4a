package com.sankuai.model;

/**
 * Base urls of the named APIs (for example "maoyan", "noapi", "rpc").
 */
public interface ApiProvider {
    String getBaseUrl(String name);
}
