package com.meituan.snare;

/** What an ExtraProvider adds to a crash; the host's provider subclasses it. */
@Deprecated
public class ExtraData {
}
