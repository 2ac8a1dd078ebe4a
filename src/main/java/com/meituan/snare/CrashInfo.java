/*
 * Holds one crash's details in final fields that a constructor sets once; only the type and
 * message can be read back, through getters.
 */
package com.meituan.snare;

/**
 * Immutable record handed to Reporter. Type follows Strategy: 1 for Java, 2 otherwise.
 */
@Deprecated
public class CrashInfo {

    private final String message;
    private final int type;
    private final String uuid;
    private final ExtraData data;
    private final String threadInfo;
    private final String note;
    private final int code;

    public CrashInfo(int crashType, String message, String uuid, ExtraData data, String threadInfo) {
        // Delegates to the full constructor with code -1 and an empty note, so callers that lack
        // them still get defined values.
        this(crashType, message, uuid, data, threadInfo, -1, "");
    }
    public CrashInfo(int crashType, String message, String uuid, ExtraData data, String threadInfo,int code,String note) {
        this.type = crashType;
        this.message = message;
        this.uuid = uuid;
        this.data = data;
        this.threadInfo = threadInfo;
        this.note=note;
        this.code=code;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
