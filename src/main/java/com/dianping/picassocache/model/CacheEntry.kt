/*
 * Holds one cached item: its name, internal hash, cache time, content, JS update version, app
 * version and whether it was preloaded. It converts to and from a DPObject archive. The DPObject
 * constructor reads the same keys that toDPObject writes. Setters are private, so only the
 * constructors assign these values.
 */
package com.dianping.picassocache.model

import com.dianping.archive.DPObject

/**
 * 缓存内容体
 */
class CacheEntry {

    /**
     * cache 内部标识符
     */
    var hashcode: String? = null
        private set
    /**
     * cache 唯一标识
     */
    var name: String? = null
        private set
    /**
     * 缓存时间
     */
    var time: Long = 0
        private set
    /**
     * 缓存内容
     */
    var content: String?
        private set
    /**
     * js 更新版本
     */
    var jsUpdateVersion: String? = ""
        private set
    /**
     * APP 版本号
     */
    var appVersion: Int = 0
        private set
    /**
     * 是否为预加载的缓存
     */
    var preLoadCache: Boolean = false
        private set


    constructor(dpObject: DPObject) {
        this.name = dpObject.getString("name")
        this.time = dpObject.getLong("time")
        this.content = dpObject.getString("content")
        this.hashcode = dpObject.getString("hashcode")
        this.appVersion = dpObject.getInt("appVersion")
        this.jsUpdateVersion = dpObject.getString("jsUpdateVersion")
        // The stored key is "isPreLoadCache", not the property name, and it must match the key
        // written in toDPObject.
        this.preLoadCache = dpObject.getBoolean("isPreLoadCache")
    }

    /**
     * This constructor leaves jsUpdateVersion at its default "" and preLoadCache at false.
     */
    constructor(name: String, hashcode: String, time: Long, content: String?, appVersion: Int) {
        this.name = name
        this.time = time
        this.content = content
        this.hashcode = hashcode
        this.appVersion = appVersion
    }

    /**
     * Unlike the default "", jsUpdateVersion can be set to null here.
     */
    constructor(name: String, hashcode: String, time: Long, content: String?, appVersion: Int, jsUpdateVersion: String?, isPreLoadCache: Boolean) {
        this.name = name
        this.time = time
        this.content = content
        this.hashcode = hashcode
        this.appVersion = appVersion
        this.jsUpdateVersion = jsUpdateVersion
        this.preLoadCache = isPreLoadCache
    }

    fun toDPObject(): DPObject {

        // These keys must stay identical to those read by the DPObject constructor, or stored
        // entries will no longer read back into the same fields.
        val builder: DPObject.Builder = DPObject().edit()
                .putString("name", this.name)
                .putLong("time", this.time)
                .putString("hashcode", this.hashcode)
                .putString("content", this.content)
                .putInt("appVersion", this.appVersion)
                .putString("jsUpdateVersion", this.jsUpdateVersion)
                .putBoolean("isPreLoadCache", this.preLoadCache)


        return builder.build()
    }

}
