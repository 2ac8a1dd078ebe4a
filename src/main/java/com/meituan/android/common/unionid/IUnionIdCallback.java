package com.meituan.android.common.unionid;

public interface IUnionIdCallback {
    /** The union id, or "" when it couldn't be had. */
    void onCall(String unionId);
}
