package com.sankuai.xm.integration.mediapicker;

/**
 * Host media picker ("Proxy_Media_Picker"); the SDK code calls none of its members yet.
 */
public interface IMediaPicker {
}
