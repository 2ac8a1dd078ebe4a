/*
 * Process-wide entry point that gates readings by state and enabled flag and hands them, with its
 * own window and lazily created map, to the detector.
 */
package com.meituan.mars.floorrecognition;

public class FloorRecognizer {
    private boolean enabled = false;
    private FloorDetector detector;
    private SampleWindow history;
    private FloorMap floorMap;
    private int state;

    private static volatile FloorRecognizer instance;

    private FloorRecognizer(){
        this.history = new SampleWindow();
        this.detector = new FloorDetector();
    }

    public static FloorRecognizer getInstance () {
        if (FloorRecognizer.instance == null){
            synchronized(FloorRecognizer.class){
                if (FloorRecognizer.instance == null){
                    FloorRecognizer.instance = new FloorRecognizer();
                }
            }
        }
        return FloorRecognizer.instance;
    }

    public FloorRecognizer setSampleWindow(int size){
        this.history.setWindowSize(size);
        return this;
    }

    public FloorRecognizer setSampleCount(int count){
        // The count is stored as the window's direction, which processSample reads and overwrites
        // and getSampleCount returns.
        this.history.setDirection(count);
        return this;
    }

    public void feedSample(double pressure, long ts){
        // A reading while state is not 1 or while disabled clears the shared instance, so the next
        // getInstance starts with an empty window and map.
        if (state != 1 || !enabled) {
            reset();
            return;
        }
        if (pressure <= -999.9 || ts <= 100) return;
        if (floorMap == null) floorMap = new FloorMap();
        detector.processSample(history, pressure, ts, floorMap);
    }

    public void setState(int state){
        this.state = state;
    }

    public void setEnabled(boolean isEnabled){
        this.enabled = isEnabled;
    }

    public int  getFloor(){
        int floor = this.history.getFloor();
        // Floors at or below 0 shift down by one: 0 reports -1 and the unknown marker -1000
        // reports -1001.
        return floor <= 0 ? floor-1 : floor;
    }

    public int getSampleCount() {
        return this.history.getDirection();
    }

    public void reset(){
        FloorRecognizer.instance = null;
    }
}
