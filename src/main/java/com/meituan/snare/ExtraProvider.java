/*
 * Supplies the ExtraData for a crash from the given SnareConfig.
 */
package com.meituan.snare;

@Deprecated
public interface ExtraProvider {
    ExtraData provide(SnareConfig config);
}
