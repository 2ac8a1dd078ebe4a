/*
 * Download visibility, sent to DownLoadService as its ordinal in the type extra.
 */
package com.dianping.update.core;

public enum VisibilityType {
    Visibility,
    unVisibility
}
