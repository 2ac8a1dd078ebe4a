/*
 * Describes one preloadable zip bundle as sent by the server and kept on disk. Hashing uses only
 * the project name, but equality also needs either the same scene list or the same version. The
 * storage manager serializes lists of it, and toString joins name, version and raw scene text with
 * underscores.
 */
package com.dianping.picasso.preload.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 预下载Model
 */
@Keep
public class PicassoZipBundleModel implements Serializable {
    public String projectName;
    public String version;
    public String md5;
    public String url;
    //下发的scene，会分割为集合
    public String scene;
    /**
     * Holds the server's integer size as decimal text, so 2048 is stored as "2048".
     */
    public String bundleSize;
    //scene list
    public List<String> scenes;

    /**
     * Hashes projectName only, since equal models may differ in version or in scenes.
     */
    @Override
    public int hashCode() {
        int result = projectName != null ? projectName.hashCode() : 0;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PicassoZipBundleModel) {
            PicassoZipBundleModel model = (PicassoZipBundleModel) obj;
            // This is a null-safe project comparison: two null project names count as equal.
            boolean b = projectName != null ? projectName.equals(model.projectName) : model.projectName == null;
            if (b) {
                // The scene check comes first, so a matching scene list makes the models equal
                // whatever their versions. For example, project P with scenes [a,b] at version 1
                // equals P with scenes [b,a] at version 2.
                if (isSameList(scenes, model.scenes)) {
                    return true;
                } else {
                    return version != null ? version.equals(model.version) : model.version == null;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return projectName + "_" + version + "_" + scene;
    }

    /**
     * 是否相同的列表
     */
    private boolean isSameList(List<String> localList, List<String> serverList) {
        // A null list never matches, not even another null, so models without scenes fall through
        // to the version comparison.
        if (localList == null || serverList == null){
            return false;
        }
        // Each entry is matched once, so duplicates are counted: ["a","a"] does not match
        // ["a","b"].
        if (localList.size() == serverList.size()) {
            // Entries are removed from a copy, which leaves the caller's list unchanged.
            List<String> remaining = new ArrayList<>(serverList);
            for (String str : localList) {
                if (!remaining.remove(str)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
