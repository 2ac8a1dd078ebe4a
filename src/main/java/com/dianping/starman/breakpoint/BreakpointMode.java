package com.dianping.starman.breakpoint;

/**
 * When a partly downloaded file may be resumed: NORMAL resumes until the server's Expires time.
 */
public enum BreakpointMode {
    NORMAL
}
