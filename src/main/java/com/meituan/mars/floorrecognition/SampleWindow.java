/*
 * Holds the working state of floor recognition: four lists of readings, a window size (default
 * 10), the current floor (starting at 1) and a direction (starting at 0). The getters hand out the
 * lists themselves, so callers add and trim entries in place, and nothing here holds the lists to
 * the window size. A floor correction empties only the stable-pressure list, leaving the raw
 * readings, slopes, floor and direction as they are.
 */
package com.meituan.mars.floorrecognition;

import java.util.ArrayList;
import java.util.List;

/**
 * The sliding window of barometer samples with the current floor and movement direction.
 */
public class SampleWindow {
    private final List<Double> pressures = new ArrayList<Double>();
    private final List<Double> timestamps = new ArrayList<Double>();
    private final List<Double> slopes = new ArrayList<Double>();
    private final List<Double> stablePressures = new ArrayList<Double>();
    private int windowSize = 10;
    private int floor = 1;
    /**
     * Boxed but only ever set from an int, so getDirection never returns null.
     */
    private Integer direction = 0;

    public List<Double> getPressures() {
        return pressures;
    }

    public List<Double> getTimestamps() {
        return timestamps;
    }

    public List<Double> getSlopes() {
        return slopes;
    }

    public List<Double> getStablePressures() {
        return stablePressures;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * After a correction the stable reference starts again at the new floor.
     */
    public void onFloorCorrected() {
        stablePressures.clear();
    }
}
