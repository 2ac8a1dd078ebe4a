package com.meituan.android.common.babel;

import java.util.HashSet;
import java.util.Set;

/** The Horn "babel" rule of one tag: its direct (upload) rule. */
class DirectConfig {
    DirectRule direct;

    static class DirectRule {
        /** Upload at all. */
        boolean toggle;
        /** 0: decided per user (userSampleRate), 1: per log (countSampleRate of 10000). */
        int sampleRateType;
        boolean userSampleRate;
        int countSampleRate;
        /** Processes that must not upload this tag. */
        final Set<String> processBlacklist = new HashSet<>();
    }
}
