/*
 * Records a set of group names together with a cache time and app version, and converts them to
 * and from a DPObject. The names array is stored under the singular key "groupName".
 */
package com.dianping.picassocache.model

import com.dianping.archive.DPObject

/**
 * 缓存分组
 */
class CacheGroup {
    /***
     * 分组名称
     */
    var groupNames: Array<String>?
        private set
    /***
     * 缓存时间
     */
    var time: Long = 0
        private set
    /***
     * APP版本号
     */
    var appVersion: Int = 0
        private set

    /**
     * Reads the same three keys that toDPObject writes.
     */
    constructor(dpObject: DPObject) {
        this.groupNames = dpObject.getStringArray("groupName")
        this.time = dpObject.getLong("time")
        this.appVersion = dpObject.getInt("appVersion")
    }

    constructor(names: Array<String>, time: Long, appVersion: Int) {
        this.groupNames = names
        this.time = time
        this.appVersion = appVersion
    }

    fun toDPObject(): DPObject {

        // The keys here must match the ones the DPObject constructor reads.
        val builder = DPObject().edit()
                .putStringArray("groupName", this.groupNames)
                .putLong("time", this.time)
                .putInt("appVersion", this.appVersion)

        return builder.build()
    }


}
