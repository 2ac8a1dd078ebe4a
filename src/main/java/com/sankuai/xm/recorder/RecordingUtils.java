/*
 * Reports whether the system lists any active audio recording, using the recording configurations
 * that AudioManager returns.
 */
package com.sankuai.xm.recorder;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.sankuai.xm.base.util.CollectionUtils2;

public class RecordingUtils {
    public static boolean isRecording(Context context) {
        AudioManager audioManager;
        // Without a context or an audio service, or below Android N, where that query does not
        // exist, the answer is false.
        if (!(context == null || (audioManager = (AudioManager) context.getSystemService("audio")) == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N)) {
            return !CollectionUtils2.isEmpty(audioManager.getActiveRecordingConfigurations());
        }
        return false;
    }
}
