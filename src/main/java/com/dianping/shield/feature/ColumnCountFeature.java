package com.dianping.shield.feature;

/**
 * A module whose sections may lay their cells out in several columns.
 */
public interface ColumnCountFeature {
    int getColumnCount(int section);
}
