/*
 * Pairs a floor number with a reference value and a fixed flag; equals compares the floor only,
 * matching FloorMap's ordering.
 */
package com.meituan.mars.floorrecognition;

public class FloorSample {
    private int floor;
    private double value;
    /**
     * mergeSamples uses this flag to decide which of two close neighbouring samples keeps or gains
     * the fixed state.
     */
    private boolean fixed;

    protected FloorSample(final int fl, final double val, final boolean fix){
        floor = fl;
        value = val;
        fixed = fix;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (!(obj instanceof FloorSample))
            return false;

        final FloorSample other = (FloorSample) obj;
        if (this.floor != other.getFloor())
            return false;

        return true;
    }

    public int getFloor(){
        return floor;
    }

    public void setFloor(int fl){
        floor = fl;
    }

    protected double getValue(){
        return value;
    }

    protected void setValue(double val){
        value = val;
    }

    protected boolean isFixed(){
        return fixed;
    }

    protected void setFixed(boolean isFixed){
        fixed = isFixed;
    }
}
