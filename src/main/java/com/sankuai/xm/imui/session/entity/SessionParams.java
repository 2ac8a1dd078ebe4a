/*
 * Holds per-session chat settings and carries them across Android components as a Parcelable.
 * These cover read and opposite status, query type and time window, cancel windows, recording
 * limit, drafts, supported and savable message types, per-type switch flags, custom widgets and an
 * extra Bundle. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. Message-type checks use binary search: setSupportMsgTypes sorts its array, and
 * msgSwitchFlags is indexed in parallel with DEFAULT_MSG_TYPES. getSavePath chooses a storage
 * directory for saved files from the extra Bundle or from platform defaults.
 */
package com.sankuai.xm.imui.session.entity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.imui.common.util.ClipboardUtils;
import com.sankuai.xm.imui.session.SessionConfigProvider;

import java.io.File;
import java.util.Arrays;

/**
 * Description: 聊天业务属性,该类包含SDK的部分属性配置项
 */
public class SessionParams implements Parcelable {
    /**
     * Shared empty result returned by filterMsgTypes and getMultiSelectMenus, so callers must not
     * write into it.
     */
    private static final int[] EMPTY_INT_ARRAY = new int[0];
    /**
     * Captured once when the class loads; msgSwitchFlags and filterMsgTypes index into it by
     * position.
     */
    private static final int[] DEFAULT_MSG_TYPES = ClipboardUtils.getDefaultMsgTypes();
    public static final Creator<SessionParams> CREATOR = new Creator<SessionParams>() {
        @Override
        public SessionParams createFromParcel(Parcel in) {
            return new SessionParams(in);
        }

        @Override
        public SessionParams[] newArray(int size) {
            return new SessionParams[size];
        }
    };
    private boolean enableMsgReadStatus = true;
    private boolean showOppositeStatus = true;
    private int msgQueryType = 1;
    private long cancelTimeSlot = 600000;
    private boolean enableMsgAdminCancel = false;
    private long adminCancelTimeSlot = 604800000;
    private int maxRecordDuration = 0;
    private boolean inputDraftEnable = true;
    /**
     * An empty array here means isMsgTypeSupported accepts every type.
     */
    private int[] supportMsgTypes = new int[0];
    /**
     * Bits 1, 2 and 4 all set, which equals 7.
     */
    private int unreadWidgetOp = 1 | 2 | 4;
    private boolean autoQueryRemoteHistoryMsg = true;
    private int uiAnnotationIdentify = -1;
    /**
     * An empty array here means the save menu is off for every type, unlike supportMsgTypes.
     */
    private int[] saveMenuSupportMsgTypes = new int[0];
    private String[] customWidgets;
    /**
     * One entry per DEFAULT_MSG_TYPES position. Bit 1 enables the type in getSupportedMsgTypes and
     * bit 2 in getForwardSupportTypes, so with the default all-zero entries both return empty
     * arrays.
     */
    private int[] msgSwitchFlags = new int[DEFAULT_MSG_TYPES.length];
    /**
     * Non-null on a new instance; after unparceling it holds whatever readBundle returned.
     */
    private Bundle extraParam = new Bundle();
    private long msgStartStamp;
    private long msgEndStamp;

    public SessionParams() {
    }

    /**
     * Reads fields in the same order and with the same widths as writeToParcel. Changing a field
     * in one method without the other shifts every later read.
     */
    protected SessionParams(Parcel in) {
        enableMsgReadStatus = ((in.readByte()) != 0);
        showOppositeStatus = ((in.readByte()) != 0);
        msgQueryType = in.readInt();
        msgStartStamp = in.readLong();
        msgEndStamp = in.readLong();
        cancelTimeSlot = (in.readLong());
        enableMsgAdminCancel = ((in.readByte()) != 0);
        adminCancelTimeSlot = (in.readLong());
        maxRecordDuration = in.readInt();
        supportMsgTypes = in.createIntArray();
        unreadWidgetOp = in.readInt();
        autoQueryRemoteHistoryMsg = (in.readByte()) != 0;
        inputDraftEnable = (in.readByte()) != 0;
        uiAnnotationIdentify = in.readInt();
        saveMenuSupportMsgTypes = in.createIntArray();
        customWidgets = in.createStringArray();
        msgSwitchFlags = in.createIntArray();
        // The class's own loader is passed so that values stored in the Bundle can be unparceled.
        extraParam = in.readBundle(this.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 for true and 0 for false, matching the != 0 reads
        // in the Parcel constructor.
        dest.writeByte((byte) (enableMsgReadStatus ? 1 : 0));
        dest.writeByte((byte) (showOppositeStatus ? 1 : 0));
        dest.writeInt(msgQueryType);
        dest.writeLong(msgStartStamp);
        dest.writeLong(msgEndStamp);
        dest.writeLong(cancelTimeSlot);
        dest.writeByte((byte) (enableMsgAdminCancel ? 1 : 0));
        dest.writeLong(adminCancelTimeSlot);
        dest.writeInt(maxRecordDuration);
        dest.writeIntArray(supportMsgTypes);
        dest.writeInt(unreadWidgetOp);
        dest.writeByte((byte) (autoQueryRemoteHistoryMsg ? 1 : 0));
        dest.writeByte((byte) (inputDraftEnable ? 1 : 0));
        dest.writeInt(uiAnnotationIdentify);
        dest.writeIntArray(saveMenuSupportMsgTypes);
        dest.writeStringArray(customWidgets);
        dest.writeIntArray(msgSwitchFlags);
        dest.writeBundle(extraParam);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    public static SessionParams loadFromContext(Context context) {
        SessionConfigProvider configProvider = SessionConfigProvider.from(context);
        // Without a config provider, a fresh instance with default values is returned.
        return configProvider != null ? configProvider.getSessionParams() : new SessionParams();
    }

    //**********************************************get******************************************
    public int getQueryType() {
        return msgQueryType;
    }

    public long getMsgStartStamp() {
        return msgStartStamp;
    }

    public long getMsgEndStamp() {
        return msgEndStamp;
    }


    public long getCancelTimeSlot() {
        return cancelTimeSlot;
    }

    public boolean isEnableMsgAdminCancel() {
        return enableMsgAdminCancel;
    }

    public void setEnableMsgAdminCancel(boolean enableMsgAdminCancel) {
        this.enableMsgAdminCancel = enableMsgAdminCancel;
    }

    public long getAdminCancelTimeSlot() {
        return adminCancelTimeSlot;
    }


    public int getMaxRecordDuration() {
        return maxRecordDuration;
    }

    public Bundle getExtraParam() {
        return extraParam;
    }

    public boolean isMsgTypeSupported(int msgType) {
        // A null or empty array accepts every type; otherwise the binary search relies on the
        // array being sorted, which setSupportMsgTypes does.
        return supportMsgTypes == null || supportMsgTypes.length <= 0 || Arrays.binarySearch(supportMsgTypes, msgType) >= 0;
    }

    /**
     * A null msgTypes leaves the current list unchanged. Otherwise the result is the requested
     * types intersected with the default set (availableOnly) or the base set, then sorted for
     * isMsgTypeSupported.
     */
    public void setSupportMsgTypes(boolean availableOnly, int... msgTypes) {
        // Only a null argument leaves the list untouched; an empty array still replaces it with
        // the intersection's result.
        if (msgTypes != null) {
            if (availableOnly) {
                int[] defaultMsgTypes = ClipboardUtils.getDefaultMsgTypes();
                int[] intersectMsgTypes = ClipboardUtils.intersectMsgTypes(defaultMsgTypes, msgTypes);
                this.supportMsgTypes = new int[intersectMsgTypes.length];
                System.arraycopy(intersectMsgTypes, 0, supportMsgTypes, 0, intersectMsgTypes.length);
            } else {
                int[] baseMsgTypes = ClipboardUtils.getBaseMsgTypes();
                int[] intersectMsgTypes = ClipboardUtils.intersectMsgTypes(baseMsgTypes, msgTypes);
                this.supportMsgTypes = new int[intersectMsgTypes.length];
                System.arraycopy(intersectMsgTypes, 0, supportMsgTypes, 0, intersectMsgTypes.length);
            }
            // Sorting keeps the binary search in isMsgTypeSupported valid, whatever order the
            // intersection returns.
            Arrays.sort(supportMsgTypes);
        }
    }

    public boolean isShowOppositeStatus() {
        return showOppositeStatus;
    }

    public int getUnreadWidgetOp() {
        return unreadWidgetOp;
    }

    public boolean isInputDraftEnable() {
        return inputDraftEnable;
    }

    @NonNull
    public int[] getForwardSupportTypes() {
        // Returns the types MessageUtils allows forwarding, further limited to those whose switch
        // flags have bit 2.
        int[] forwardSupportTypes = MessageUtils.getMsgForwardSupportTypes();
        return filterMsgTypes(2, forwardSupportTypes);
    }

    /**
     * The actions of multi-select mode: forwarding (3) when some message types may be forwarded.
     */
    @NonNull
    public int[] getMultiSelectMenus() {
        return getForwardSupportTypes().length > 0 ? new int[]{3} : EMPTY_INT_ARRAY;
    }

    @NonNull
    public int[] getSupportedMsgTypes() {
        // Returns all known types, limited to those whose switch flags have bit 1.
        int[] msgTypes = ClipboardUtils.getAllMsgTypes();
        return filterMsgTypes(1, msgTypes);
    }

    /**
     * Example: DEFAULT_MSG_TYPES [1, 2, 4], msgSwitchFlags [3, 1, 2], flag 2, accept null. Type 1
     * passes (3 & 2), type 2 fails (1 & 2), and type 4 passes (2 & 2), giving [1, 4]. Results keep
     * DEFAULT_MSG_TYPES order.
     */
    private int[] filterMsgTypes(int flag, int[] accept) {
        int[] filtered = EMPTY_INT_ARRAY;
        // Null or empty flags mean no type passes.
        if (msgSwitchFlags == null || msgSwitchFlags.length == 0) {
            return filtered;
        }
        int[] supportMsgTypes = new int[DEFAULT_MSG_TYPES.length];
        int count = 0;
        for (int msgType : DEFAULT_MSG_TYPES) {
            // The binary-search position of msgType in DEFAULT_MSG_TYPES selects its entry in
            // msgSwitchFlags.
            int index = Arrays.binarySearch(DEFAULT_MSG_TYPES, msgType);
            if (index >= 0
                    && (accept == null || Arrays.binarySearch(accept, msgType) >= 0)
                    && (msgSwitchFlags[index] & flag) != 0) {
                supportMsgTypes[count++] = msgType;
            }
        }
        // With no match, the shared empty array is returned; otherwise the buffer is trimmed to
        // count entries.
        return (count == 0) ? filtered : Arrays.copyOf(supportMsgTypes, count);
    }

    @Override
    public String toString() {
        return "SessionParams{" +
                "mEnableMsgReadStatus=" + enableMsgReadStatus +
                ", mShowOppositeStatus=" + showOppositeStatus +
                ", mMsgQueryType=" + msgQueryType +
                ", mMsgStartStamp=" + msgStartStamp +
                ", mMsgEndStamp=" + msgEndStamp +
                ", mCancelTimeSlot=" + cancelTimeSlot +
                ", mEnableMsgAdminCancel=" + enableMsgAdminCancel +
                ", mAdminCancelTimeSlot=" + adminCancelTimeSlot +
                ", mMaxRecordDuration=" + maxRecordDuration +
                ", mInputDraftEnable=" + inputDraftEnable +
                ", mSupportMsgTypeArr=" + Arrays.toString(supportMsgTypes) +
                ", mUnreadWidgetOp=" + unreadWidgetOp +
                ", mAutoQueryRemoteHistoryMsg=" + autoQueryRemoteHistoryMsg +
                ", mUIAnnotationIdentify=" + uiAnnotationIdentify +
                ", mSaveMenuSupportMsgTypeArr=" + Arrays.toString(saveMenuSupportMsgTypes) +
                ", mCustomWidgets=" + Arrays.toString(customWidgets) +
                ", mMsgSwitchFlags=" + Arrays.toString(msgSwitchFlags) +
                ", mExtraParam=" + extraParam +
                '}';
    }

    public boolean isAutoQueryRemoteHistoryMsg() {
        return autoQueryRemoteHistoryMsg;
    }

    public int getUiAnnotationIdentify() {
        return uiAnnotationIdentify;
    }

    public boolean isSaveMenuSupported(int msgType) {
        // Unlike isMsgTypeSupported, a null or empty array means no type can be saved.
        return saveMenuSupportMsgTypes != null
                && saveMenuSupportMsgTypes.length != 0
                && Arrays.binarySearch(saveMenuSupportMsgTypes, msgType) >= 0;
    }

    public String[] getCustomWidgets() {
        return customWidgets;
    }

    @NonNull
    public String getSavePath(int msgType) {
        // Types 3 and 4 get videos/ and images/ together with the public pictures directory; every
        // other type gets files/ and no public directory.
        String subPath, type;
        switch (msgType) {
            case 3:
                subPath = "videos/";
                type = Environment.DIRECTORY_PICTURES;
                break;
            case 4:
                subPath = "images/";
                type = Environment.DIRECTORY_PICTURES;
                break;
            default:
                type = null;
                subPath = "files/";
                break;
        }
        File file;
        // A non-empty directory stored in the extra Bundle under this key takes precedence for
        // every type, with the subfolder appended.
        String savePath = getExtraParam().getString("__xm_sdk_path_save_dir");
        if (!StringUtils.isEmpty(savePath)) {
            file = new File(savePath, subPath);
        } else if (!com.sankuai.xm.base.util.StringUtils.isEmpty(type)) {
            // Types 3 and 4 go under the public pictures directory, in xmsdk/videos/ or
            // xmsdk/images/. Other types go to files/ in the FileUtils directory.
            file = new File(Environment.getExternalStoragePublicDirectory(type),
                    "xmsdk/" + subPath);
        } else {
            file = FileUtils.getDirectory(null, subPath);
        }
        return file.getAbsolutePath();
    }
}
