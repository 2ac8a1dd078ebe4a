/*
 * Groups a named list of JS file entries and stores it as a DPObject. The "jsFiles" array in that
 * DPObject holds each entry's own DPObject. Reading rebuilds each CacheEntry through its DPObject
 * constructor. Writing calls each entry's toDPObject, so the nested keys come from CacheEntry.
 */
package com.dianping.picassocache.model

import com.dianping.archive.DPObject

/**
 * js 文件缓存的集合
 */
class JsBundle {
    /**
     * bundle 名称
     */
    private var name: String? = null
    /**
     * 由 CacheEntry 组成的 js 文件列表
     */
    var jsFiles: ArrayList<CacheEntry>
        private set

    constructor(dpObject: DPObject) {
        this.name = dpObject.getString("name")
        this.jsFiles = ArrayList()
        val jsFilesDpObject = dpObject.getArray("jsFiles")
        // A missing or empty array leaves jsFiles as an empty list rather than failing.
        if (jsFilesDpObject != null && jsFilesDpObject.isNotEmpty()) {
            for (file in jsFilesDpObject) {
                this.jsFiles.add(CacheEntry(file))
            }
        }
    }

    constructor(name: String, jsFiles: ArrayList<CacheEntry>) {
        this.name = name
        // The list is kept as given, not copied, so later changes the caller makes to it show up
        // here.
        this.jsFiles = jsFiles
    }

    fun toDPObject(): DPObject {
        // Entries are converted in list order, so the stored array keeps the file order.
        val cacheFileDPObjects: ArrayList<DPObject> = ArrayList()
        for (cacheEntry: CacheEntry in this.jsFiles) {
            cacheFileDPObjects.add(cacheEntry.toDPObject())
        }

        val builder: DPObject.Builder = DPObject().edit()
                .putString("name", this.name)
                .putArray("jsFiles", cacheFileDPObjects.toTypedArray())

        return builder.build()


    }
}
