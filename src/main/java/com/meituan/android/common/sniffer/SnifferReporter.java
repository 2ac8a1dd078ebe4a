package com.meituan.android.common.sniffer;

/** The reporting side of the sniffer (what SnifferManager offers its callers). */
public interface SnifferReporter extends SnifferListener {
}
