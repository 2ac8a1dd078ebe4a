package com.meituan.android.sdkmanager;

/**
 * The server's word on one SDK version: whether it may run and, when not, the tip to show the
 * user.
 */
public class SdkManageResult {
    public boolean available = true;
    public String tip;
}
