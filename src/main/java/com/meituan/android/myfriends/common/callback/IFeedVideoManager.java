/*
 * Declares registration of video listeners, either for every event or for one event typed by the
 * source-only VideoEvent annotation, and their removal.
 */
package com.meituan.android.myfriends.common.callback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 主要是对视频的管理
 */
public interface IFeedVideoManager {

    @Retention(RetentionPolicy.SOURCE)
    @interface VideoEvent {
    }

    interface VideoListener {

    }

    void addListener(VideoListener videoListener);

    void addListenerForEvent(VideoListener videoListener, @VideoEvent int event);

    void removeListener(VideoListener videoListener);
}
