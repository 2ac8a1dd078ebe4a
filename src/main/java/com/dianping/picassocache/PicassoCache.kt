/*
 * Keeps a per-name record of cached script bundles (key, hash, content digest, app version, save
 * time) in the "picasso" cache directory, and group membership lists in "picasso_group_new",
 * through CacheManager. Each lookup (getCacheItem, getGroupFiles) checks the stored record against
 * three bundled assets (hashtojs.txt, groupindex.txt, time_record.txt), and when the check fails
 * it rebuilds the record from those assets and writes it back. buildPicassoParams and
 * collectParams turn these records into request maps, and collectParams also saves fresh content
 * from server specs. init must run first, because reading assets and the app version both need the
 * stored application context. Raw file bytes go to a separate Gryphon store.
 */
package com.dianping.picassocache

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import com.dianping.archive.DPObject
import com.dianping.cache.CacheManager
import com.dianping.gryphon.BaseStore
import com.dianping.gryphon.CacheConfig
import com.dianping.gryphon.CacheFactory
import com.dianping.picassocache.model.CacheEntry
import com.dianping.picassocache.model.CacheGroup
import com.dianping.picassocache.model.JsBundle
import com.dianping.util.ParcelUtils
import java.io.IOException
import java.io.InputStream
import java.util.Arrays
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import org.json.JSONObject

/**
 * Only the application context is ever stored in appContext, so no Activity is kept alive by this
 * object.
 */
@SuppressLint("StaticFieldLeak")
object PicassoCache {

    /**
     * Gives Java callers a static PicassoCache.instance field that points at this singleton.
     */
    @JvmField
    val instance = this

    /**
     * Every saved CacheItem record is written to and read from this subdirectory, always with the
     * same expiry value.
     */
    private const val SUB_DIR = "picasso"
    private const val SUB_DIR_GROUP = "picasso_group_new"

    /**
     * Stays null until init runs; while it is null, readAsset returns null and getVersionCode
     * returns -1.
     */
    private var appContext: Context? = null
    /**
     * -1 means not yet resolved, so getVersionCode tries the package manager again on each call
     * while it stays -1.
     */
    private var versionCode: Int = -1
    /**
     * -1 means time_record.txt has not been read yet; after the first read it holds the parsed
     * value, or 0.
     */
    private var recordTime: Long = -1
    /**
     * Built lazily from hashtojs.txt and never reloaded, so if the first call happens before init,
     * an empty map is kept.
     */
    private var hashToJs: MutableMap<String, String>? = null
    private var groupIndex: MutableMap<String, MutableSet<String>>? = null

    /**
     * Call this before any other method, since the asset and version lookups use the context saved
     * here.
     */
    fun init(context: Context) {
        CacheManager.init(context)
        appContext = context.applicationContext
        CacheFactory.init(appContext)
    }

    /**
     * Builds one "picasso" value from cached hashes. For group "g" with files a (hash h1) and b
     * (not cached) the result is "a:h1|b:0;g". For names ["x","y"] with only x cached (hash h) it
     * is "x:h|y:0".
     */
    fun buildPicassoParams(params: ResourceParams): HashMap<String, String> {
        if (TextUtils.isEmpty(params.groupName).and(TextUtils.isEmpty(params.picassoName))
                .and(params.names.isNullOrEmpty())
        ) {
            Log.e("PicassoCache", "params error")
            return HashMap()
        }
        // With a group name, entries come from the group's file list; otherwise they come from
        // picassoName, or from names when picassoName is empty.
        val builder = StringBuilder()
        if (!TextUtils.isEmpty(params.groupName)) {
            val groupFiles = getGroupFiles(params.groupName)
            if (!groupFiles.isNullOrEmpty()) {
                groupFiles?.forEach { fileName ->
                    val item = getCacheItem(fileName)
                    builder.append(item?.key ?: fileName)
                        .append(":")
                        .append(item?.filePath ?: "0")
                        .append("|")
                }
                // Removes the trailing "|". It runs only when the group had files, so an empty
                // group gives just ";g".
                builder.deleteCharAt(builder.length - 1)
            }
            builder.append(";" + params.groupName)
        } else {
            (if (TextUtils.isEmpty(params.picassoName)) params.names!! else arrayOf(params.picassoName)).forEach {
                builder.append(it).append(":")
                val cacheItem = getCacheItem(it)
                if (cacheItem == null) {
                    builder.append("0")
                } else {
                    builder.append(cacheItem.filePath)
                }
                builder.append("|")
            }
            builder.deleteCharAt(builder.length - 1)
        }
        return HashMap<String, String>().apply { put("picasso", builder.toString()) }
    }

    /**
     * Returns a map from name to digest. When a spec brings new content, that content is saved and
     * returned; otherwise the cached digest is used. When specs is null, digests come from the
     * cache for the group or the names. With ignore set, the group's existing file list is not
     * loaded, so the group saved afterwards holds only the names from the specs.
     */
    fun collectParams(
        params: ResourceParams,
        specs: Array<ResourceSpec>?,
        ignore: Boolean
    ): HashMap<String, String> {
        if (TextUtils.isEmpty(params.groupName).and(TextUtils.isEmpty(params.picassoName))
                .and(params.names.isNullOrEmpty())
        ) {
            Log.e("PicassoCache", "params error")
            return HashMap()
        }
        val resultMap = HashMap<String, String>()
        val groupNames = mutableListOf<String>()
        val orphanNames = mutableListOf<String>()

        // Only one source is used: group name first, then picassoName, then names with duplicates
        // dropped.
        if (!TextUtils.isEmpty(params.groupName)) {
            if (!ignore) {
                getGroupFiles(params.groupName)?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    groupNames.addAll(it)
                }
            }
        } else if (!TextUtils.isEmpty(params.picassoName)) {
            orphanNames.add(params.picassoName!!)
        } else {
            params.names?.forEach {
                if (!orphanNames.contains(it)) {
                    orphanNames.add(it)
                }
            }
        }
        // With a group, any named spec is accepted; without one, only specs whose name was
        // requested are accepted. Only accepted spec names enter resultMap here, so group files
        // with no spec are never added to the map.
        specs?.forEach {
            if (!TextUtils.isEmpty(it.name) && (!TextUtils.isEmpty(params.groupName) || orphanNames.contains(
                    it.name
                ))
            ) {
                val name = it.name!!
                val hashCode = it.hashcode
                val md5 = joinNames(it.content, it.parts)
                if (!TextUtils.isEmpty(md5)) {
                    saveCacheItem(CacheItem().apply {
                        this.key = name
                        this.filePath = hashCode
                        this.md5 = md5
                    })
                    resultMap[name] = md5
                } else {
                    // An empty digest means the spec brought no new content, so the digest saved
                    // earlier for this name is used, if there is one.
                    getCacheItem(name)?.let { item ->
                        resultMap[name] = item.md5!!
                    }
                }
                // Each handled name is added to the group list so that saveGroup stores it. It is
                // also taken out of the orphan list so that the cache lookup below does not
                // replace the new digest.
                if (!groupNames.contains(name)) {
                    groupNames.add(name)
                }
                orphanNames.remove(name)
            }
        } ?: run {
            // Runs only when specs is null: every cached member of the group is reported with its
            // stored digest.
            if (!TextUtils.isEmpty(params.groupName)) {
                getGroupFiles(params.groupName)?.forEach {
                    getCacheItem(it)?.let { item ->
                        resultMap[item.key!!] = item.md5!!
                    }
                }
            }
        }
        // The group index is only rewritten when specs were supplied
        if (specs != null && !TextUtils.isEmpty(params.groupName)) {
            saveGroup(params.groupName, groupNames.toTypedArray())
        }
        // Requested names that no spec covered are filled from the cache. Names with no cached or
        // bundled record are left out.
        orphanNames.forEach {
            getCacheItem(it)?.let { item ->
                resultMap[item.key!!] = item.md5!!
            }
        }
        return resultMap
    }

    /**
     * Returns the cached item, falling back to the bundled asset when the cached record is outdated.
     */
    fun getCacheItem(name: String?): CacheItem? {
        var cacheItem: CacheItem? = null
        if (name != null) {
            // A stored record is accepted in three cases: it comes from the current app version
            // and was saved after the bundled time_record value; or the bundled hash table has no
            // entry for the name; or its hash equals the bundled hash. Otherwise the bundled copy
            // is used.
            var record = findPicassoRecord(name)
            var isValid = false
            if (record?.appVersion == getVersionCode() && record.time > getRecordTime()) {
                isValid = true
            } else if (!getHashToJs().containsKey(name)) {
                isValid = true
            } else {
                if (TextUtils.equals(record?.hashcode, getHashToJs()[name])) {
                    isValid = true
                }
            }
            if (isValid && record != null) {
                cacheItem = CacheItem().apply {
                    key = record.name
                    filePath = record.hashcode
                    md5 = record.content
                    url = record.jsUpdateVersion
                    valid = record.preLoadCache
                }
            } else {
                // Records built from assets carry the bundled time rather than the current time.
                // saveCacheItem, however, stamps the current time, so the saved copy passes the
                // time check on the next lookup.
                record = buildAssetRecord(name)
                if (record != null) {
                    cacheItem = CacheItem().apply {
                        key = record.name
                        filePath = record.hashcode
                        md5 = record.content
                        url = record.jsUpdateVersion
                        valid = record.preLoadCache
                    }
                    saveCacheItem(cacheItem)
                }
            }
        }
        return cacheItem
    }

    /**
     * Parses the leading "//key:value" lines into [headers] and returns the remaining content.
     */
    fun extractHeaders(jsContent: String, headers: MutableMap<String, String>?): String {
        // Example: "//a:1\n//b:2\nbody" puts a→1 and b→2 into headers and returns "body".
        var start = 0
        var end = jsContent.indexOf('\n')
        // The loop stops at the first line that does not start with "//", at an empty line (end
        // equals start), or when no newline is left. So a last header line with no newline after
        // it is returned as content.
        while (end > start) {
            val line = jsContent.substring(start, end)
            if (!line.startsWith("//")) {
                break
            } else if (headers != null) {
                // Trailing empty pieces are dropped, so "//a:" gives one piece and a value that
                // contains ":" gives more than two. Both cases are logged and skipped. replace
                // removes every "//" in the key, not only the leading one.
                val roots: Array<String> = line.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (roots.size == 2) {
                    headers[roots[0].replace("//", "")] = roots[1]
                } else {
                    Log.e("PicassoCache", "解析行错误:$line")
                }
            }
            start = end + 1
            end = jsContent.indexOf('\n', start)
        }

        return jsContent.substring(start)
    }

    /**
     * Nothing is written unless key, filePath and md5 are all non-empty. The record is a bundle
     * with one entry, stamped with the current time and version code.
     */
    fun saveCacheItem(cacheItem: CacheItem?) {
        if (cacheItem != null && !TextUtils.isEmpty(cacheItem.key) && !TextUtils.isEmpty(cacheItem.filePath) && !TextUtils.isEmpty(
                cacheItem.md5
            )
        ) {
            CacheManager.getInstance().saveParcelable(cacheItem.key, SUB_DIR,
                JsBundle(cacheItem.key!!,
                    arrayListOf(
                        CacheEntry(
                            cacheItem.key!!,
                            cacheItem.filePath!!,
                            System.currentTimeMillis(),
                            cacheItem.md5!!,
                            getVersionCode(),
                            cacheItem.url,
                            cacheItem.valid
                        )
                    )
                ).toDPObject() as Parcelable, 31539600000L)
        }
    }

    /**
     * Calls getCacheItem, which may first write a record rebuilt from assets. If its hash matches,
     * the whole record for that key is removed.
     */
    fun removeIfHashMatches(name: String?, hashcode: String?) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(
                hashcode
            )
        ) {
            val item = getCacheItem(name)
            if (item != null && TextUtils.equals(
                    hashcode,
                    item.filePath
                )
            ) {
                CacheManager.getInstance().removeFile(item.key, SUB_DIR, 31539600000L)
            }
        }
    }

    /**
     * Uses the same acceptance rules as getCacheItem, but matches against groupindex.txt.
     * Arrays.equals depends on order, so the stored list must match the bundled order exactly. A
     * missing record compares null with an array, which always fails, and leads to a rebuild.
     */
    fun getGroupFiles(name: String?): Array<String>? {
        var result: Array<String>? = null
        if (name != null) {
            var record = findGroupRecord(name)
            var isValid = false
            if (record?.appVersion == getVersionCode() && record.time > getRecordTime()) {
                isValid = true
            } else {
                if (!getGroupIndex().containsKey(name)) {
                    isValid = true
                } else {
                    isValid =
                        Arrays.equals(
                            record?.groupNames,
                            getGroupIndex()[name]?.toTypedArray() ?: emptySet<String>().toTypedArray()
                        )
                }
            }
            if (isValid && record != null) {
                result = record.groupNames
            } else {
                // The rebuilt list is returned even when it is empty, but saveGroup does not store
                // empty lists.
                record = buildGroupRecord(name)
                if (record != null) {
                    saveGroup(name, record.groupNames!!)
                    result = record.groupNames
                }
            }
        }
        return result
    }

    /**
     * Skips an empty name or an empty list. The stored group is stamped with the current time and
     * version code.
     */
    fun saveGroup(name: String?, groupNames: Array<String>?) {
        if (!TextUtils.isEmpty(name) && !groupNames.isNullOrEmpty()) {
            CacheManager.getInstance().saveParcelable(name!!, SUB_DIR_GROUP, CacheGroup(groupNames,
                    System.currentTimeMillis(), getVersionCode()
                ).toDPObject() as Parcelable, 31539600000L)
        }
    }

    fun removeGroup(groupName: String) {
        CacheManager.getInstance().removeFile(groupName, SUB_DIR_GROUP, 31539600000L)
    }

    fun getHashToJs(): MutableMap<String, String> {
        if (hashToJs == null) {
            hashToJs = LinkedHashMap()
            val json = readAsset("hashtojs.txt")
            if (json != null) {
                val obj = JSONObject(json)
                val keys = obj.keys()
                while (keys.hasNext()) {
                    val name = keys.next()
                    hashToJs!![name] = obj.optString(name)
                }
            }
        }
        return hashToJs!!
    }

    /**
     * Maps each group name in groupindex.txt to its file names. LinkedHashSet keeps the file
     * order, and getGroupFiles relies on that order.
     */
    fun getGroupIndex(): MutableMap<String, MutableSet<String>> {
        if (groupIndex == null) {
            groupIndex = LinkedHashMap()
            val json = readAsset("groupindex.txt")
            if (json != null) {
                val obj = JSONObject(json)
                val keys = obj.keys()
                while (keys.hasNext()) {
                    val name = keys.next()
                    val files = obj.optJSONArray(name)
                    val names = LinkedHashSet<String>()
                    for (i in 0 until files.length()) {
                        names.add(files.optString(i))
                    }
                    groupIndex!![name] = names
                }
            }
        }
        return groupIndex!!
    }

    fun getPicassoNames(): ArrayList<String> {
        return listNames(SUB_DIR, "name")
    }

    fun getGroupNames(): ArrayList<String> {
        return listNames(SUB_DIR_GROUP, "names")
    }

    /**
     * Reads every file in the directory as a DPObject and collects its string field named key.
     * Files that lack the field are skipped.
     */
    private fun listNames(dir: String, key: String): ArrayList<String> {
        val names = ArrayList<String>()
        CacheManager.getInstance().listFiles(dir, 31539600000L)?.forEach {
            ParcelUtils.readFromFile(it, DPObject.CREATOR).getString(key)?.let { name ->
                names.add(name)
            }
        }
        return names
    }

    /**
     * time_record.txt must hold only a number. If the file is missing, or holds text that toLong
     * rejects, recordTime becomes 0, and then any stored record passes the time check.
     */
    fun getRecordTime(): Long {
        if (recordTime < 0) {
            var timeStr: String?
            timeStr = readAsset("time_record.txt")
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = ""
            }
            recordTime = 0
            try {
                recordTime = timeStr!!.toLong()
            } catch (e: NumberFormatException) {
                //ignore
            }
        }
        return recordTime
    }

    /**
     * Returns -1 while there is no context or the lookup throws. Records saved in that state carry
     * -1 as their app version.
     */
    private fun getVersionCode(): Int {
        if (versionCode == -1) {
            try {
                versionCode = appContext?.packageManager?.getPackageInfo(
                    appContext!!.packageName
                    , 0
                )?.versionCode ?: -1
            } catch (e: Exception) {
                e.printStackTrace()
                versionCode = -1
            }

        }
        return versionCode
    }

    /**
     * Ignores a null or empty id and null bytes, and writes into the Gryphon JS_RESOURCE store
     * under fileId.
     */
    fun saveBytes(fileId: String?, fileBytes: ByteArray?) {
        if (fileId != null && fileId != "" && fileBytes != null) {
            getGryphonCache().write(fileBytes, fileId)
        }
    }

    /**
     * True only for a non-empty id whose read from the Gryphon store returns something.
     */
    fun existsInStore(fileId: String?): Boolean {
        return !(fileId == null || fileId == "") && getGryphonCache().read(fileId) != null
    }

    private fun getGryphonCache(): BaseStore {
        return CacheFactory.getCache(CacheConfig.JS_RESOURCE)
    }

    /**
     * Accepts only a valid object with a non-empty "name", and uses the first entry of the bundle.
     */
    private fun findPicassoRecord(name: String): CacheEntry? {
        val obj = CacheManager.getInstance().loadParcelable(name, SUB_DIR, 31539600000L, DPObject.CREATOR)
        obj?.takeIf {
            it.isValid() && !TextUtils.isEmpty(it.getString("name"))
        }?.let {
            val js = JsBundle(it)
            if (js.jsFiles.isNotEmpty()) {
                return js.jsFiles.first()
            }
        }
        return null
    }

    /**
     * Builds a record only when the name has a bundled hash and an asset file of the same name can
     * be read. The file's text becomes the record's content.
     */
    private fun buildAssetRecord(name: String): CacheEntry? {
        var cacheEntry: CacheEntry? = null
        val hashcode = getHashToJs()[name]
        if (hashcode != null) {
            val content = readAsset(name)
            if (content != null) {
                cacheEntry = CacheEntry(name, hashcode, getRecordTime(), content, getVersionCode())
            }
        }
        return cacheEntry

    }

    /**
     * Any stored object is wrapped without further checks; getGroupFiles then decides whether it
     * is still valid.
     */
    private fun findGroupRecord(name: String): CacheGroup? {
        return CacheManager.getInstance().loadParcelable(
            name,
            SUB_DIR_GROUP,
            31539600000L,
            DPObject.CREATOR
        )?.run {
            CacheGroup(this)
        }
    }

    /**
     * Returns null for groups that are not in groupindex.txt, so getGroupFiles returns null for
     * them.
     */
    private fun buildGroupRecord(name: String): CacheGroup? {
        val names = getGroupIndex()[name]
        return if (names != null) {
            CacheGroup(names.toTypedArray(), getRecordTime(), getVersionCode())
        } else null
    }

    /**
     * Returns null without an application context or when opening or reading the asset throws. The
     * stream is closed in either case.
     */
    fun readAsset(fileName: String): String? {
        var result: String? = null
        appContext?.apply {
            var inputStream: InputStream? = null
            try {
                inputStream = assets.open(fileName)
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                result = String(buffer)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * Clears both record directories; the Gryphon byte store is left as it is.
     */
    fun clearCache() {
        CacheManager.getInstance().clearAll(SUB_DIR)
        CacheManager.getInstance().clearAll(SUB_DIR_GROUP)
    }

    /**
     * Returns content when it is non-empty; otherwise it joins the parts with no separator, so
     * ["ab","cd"] gives "abcd" and a null part adds "null". The result is "" when both are empty.
     */
    fun joinNames(name: String?, names: Array<out String?>?) : String{
        if (!TextUtils.isEmpty(name)) {
            return name!!
        } else if (!names.isNullOrEmpty()) {
            return names.joinToString(separator = "")
        }
        return ""
    }
}
