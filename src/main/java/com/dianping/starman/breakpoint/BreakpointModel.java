/*
 * Records one download's progress so it can be saved as JSON through the breakpoint manager and
 * rebuilt later by fromJson. Position grows through addPosition, the validators and length are set
 * from outside, and save writes the whole object under its key. reset starts the same task over,
 * while clear empties the object for the pool. The temp file at filePath is the only file reset
 * touches, and complete renames it to the final path.
 */
package com.dianping.starman.breakpoint;

import com.dianping.starman.Starman;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Progress of one download: the temp file being written, how far it got, the server's validators
 * (etag, Last-Modified, Expires) and the state (0 new, 1 downloading, 2 complete).
 */
public class BreakpointModel {
    private String key;
    private String name;
    private String directory;
    private String filePath;
    private String resultPath;
    private long position;
    /**
     * -1 means the length is not known, and isFileValid then skips the length check.
     */
    private long totalLength = -1;
    private String etag;
    private long lastModified;
    private long expires;
    private long updateTime;
    private int state;
    private boolean resumeEnabled;

    /**
     * Starts over: progress and validators are dropped and the temp file deleted.
     */
    public void reset() {
        // Key, name, directory, filePath, update time and resumeEnabled survive, so the same task
        // restarts from byte 0 under the same key.
        position = 0;
        totalLength = -1;
        etag = null;
        lastModified = 0;
        expires = 0;
        state = 0;
        resultPath = null;
        if (filePath != null) {
            new File(filePath).delete();
        }
    }

    void clear() {
        // Unlike reset, this sets every field back to its initial value and deletes no file; the
        // pool calls it before reuse.
        key = name = directory = filePath = resultPath = etag = null;
        position = lastModified = expires = updateTime = 0;
        totalLength = -1;
        state = 0;
        resumeEnabled = false;
    }

    /**
     * Marks that the server confirmed the partial file now.
     */
    public void refresh() {
        updateTime = System.currentTimeMillis();
    }

    /**
     * Moves the finished temp file to its final path.
     */
    public void complete(String finalPath, String finalName) {
        File done = new File(finalPath);
        // Any file already at the final path is removed first so the rename does not run into it.
        done.delete();
        new File(filePath).renameTo(done);
        name = finalName;
    }

    public boolean isComplete() {
        return state == 2 && resultPath != null;
    }

    /**
     * The finished file is still there with the length the server gave.
     */
    public boolean isFileValid() {
        File f = new File(resultPath);
        // A file of 1000 bytes is valid for a totalLength of 1000 or -1 and invalid for 1200.
        return f.isFile() && (totalLength < 0 || f.length() == totalLength);
    }

    public boolean isTempFileExists() {
        return filePath != null && new File(filePath).exists();
    }

    public boolean isExpired(BreakpointMode mode) {
        // An expires of 0 means no expiry was stored, so such a model never counts as expired.
        return expires > 0 && System.currentTimeMillis() > expires;
    }

    public boolean isForceContinue() {
        return false;
    }

    public void addPosition(long bytes) {
        position += bytes;
    }

    public void save() {
        // Writes through the breakpoint manager reached from the Starman instance, stored under
        // this model's key.
        Starman.getInstance().getBreakpointManager().save(this);
    }

    JSONObject toJson() throws JSONException {
        // With org.json, putting a null value leaves the key out, so null strings come back as
        // null through optString's default in fromJson.
        return new JSONObject().put("key", key).put("name", name).put("directory", directory).put("filePath", filePath)
                .put("resultPath", resultPath).put("position", position).put("totalLength", totalLength).put("etag", etag)
                .put("lastModified", lastModified).put("expires", expires).put("updateTime", updateTime).put("state", state)
                .put("resumeEnabled", resumeEnabled);
    }

    void fromJson(JSONObject o) {
        key = o.optString("key", null);
        name = o.optString("name", null);
        directory = o.optString("directory", null);
        filePath = o.optString("filePath", null);
        resultPath = o.optString("resultPath", null);
        position = o.optLong("position");
        // Absent keys give 0 or false, except totalLength, which keeps its unknown value -1.
        totalLength = o.optLong("totalLength", -1);
        etag = o.optString("etag", null);
        lastModified = o.optLong("lastModified");
        expires = o.optLong("expires");
        updateTime = o.optLong("updateTime");
        state = o.optInt("state");
        resumeEnabled = o.optBoolean("resumeEnabled");
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setResultPath(String resultPath) {
        this.resultPath = resultPath;
    }

    public long getPosition() {
        return position;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isResumeEnabled() {
        return resumeEnabled;
    }

    public void setResumeEnabled(boolean resumeEnabled) {
        this.resumeEnabled = resumeEnabled;
    }
}
