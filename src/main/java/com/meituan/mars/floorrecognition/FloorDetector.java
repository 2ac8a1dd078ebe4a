/*
 * Turns timestamped readings into a floor number. It fits a slope over a sliding window,
 * classifies movement as up, down or level, and corrects the floor when movement stops at a level
 * far from the last stable one. processSample is the entry point; it updates the window's lists,
 * direction and floor and edits the shared FloorMap of per-floor reference values. A correction
 * tries snapToFloor, then insertFloor, which tries mergeSamples before estimating the floor from
 * the level change divided by a floor gap.
 */
package com.meituan.mars.floorrecognition;

import java.util.Iterator;
import java.util.List;

public class FloorDetector {

    /**
     * Set the first time movement starts from a floor that already has a map value, so this
     * detector calls alignTo at most once.
     */
    private boolean hasSwitched = false;

    protected void processSample(SampleWindow history, double curPressure, long ts, FloorMap map) {

        List<Double> pList = history.getPressures();
        List<Double> tsList = history.getTimestamps();
        List<Double> sList = history.getSlopes();


        // Stored timestamps are in seconds, so the newest is scaled back to milliseconds; a
        // reading 5000 ms or more older than it marks the floor unknown (-1000) and is not stored,
        // e.g. newest 20.0 s and ts 14000 gives 6000.
        if (tsList != null && tsList.size()>0 && tsList.get(tsList.size() -1)*1000.0 - ts*1.0>=5000) {
            history.setFloor(-1000);
        } else {
            pList.add(curPressure);
            tsList.add(ts/1000.0);
            //数据采样点大于等于窗口大小再作处理
            int direction = 0;
            // The reading is appended before this check, so once full the oldest entry is dropped
            // and the regression runs on windowSize - 1 points, e.g. 9 for a window of 10.
            if (pList.size() >= history.getWindowSize()) {
                //采样数据存满整个窗口则移除窗口中最早的数据
                pList.remove(0);
                tsList.remove(0);
                double slopeAlt = Statistics.regressionSlope(tsList, pList);
                // Up to five recent window slopes are averaged, so one noisy window alone rarely
                // flips the direction.
                if (sList.size() >= 5) {
                    sList.remove(0);
                }
                sList.add(slopeAlt);
                double altSlope = Statistics.mean(sList);

                // Averaged slopes strictly between -0.1 and 0.1 count as level, e.g. 0.15 gives 1
                // and -0.02 gives 0.
                if (altSlope >= 0.1) {
                    direction = 1;
                } else if (altSlope <= -0.1) {
                    direction = -1;
                }
                //当前平均气压与稳定状态平均气压之差
                double prop = Statistics.mean(history.getPressures()) - Statistics.mean(history.getStablePressures());

                //误差判断
                if(this.isStableJump(direction, history, prop)){
                    // Reached only when movement has just stopped and prop, the window mean minus
                    // the stable mean, is at least 3 in size; an empty stable list has mean 0, so
                    // prop is then the whole window mean.
                    this.correctFloor(prop, map, history);
                    history.onFloorCorrected();
                }

                //初始化location
                if (history.getDirection().intValue() == 0 && direction != 0) {
                    // Movement just started: a floor with no map value (the -1000 sentinel) gets
                    // the window mean as a fixed sample; otherwise the whole map is shifted once
                    // onto the current level.
                    if (map.getValue(history.getFloor()) < -999.9) {
                        FloorSample sample = new FloorSample(history.getFloor(), Statistics.mean(history.getPressures()), true);
                        map.getSamples().add(sample);
                    } else if (!hasSwitched) {
                        hasSwitched = true;
                        //align floor map with last known height
                        map.alignTo(history);
                    }
                }

                // Stored only after the checks above, which compare against the previous full
                // window's direction.
                history.setDirection(direction);
            }
            //记录稳定状态的气压
            if (direction == 0 && history.getDirection().intValue() == direction) {
                // Direction stays 0 while the window fills, so early readings are kept here
                // whenever the stored direction is 0; only the newest 100 raw readings remain.
                if (history.getStablePressures().size() >= 100) {
                    history.getStablePressures().remove(0);
                }
                history.getStablePressures().add(curPressure);
            }
        }
    }

    /**
     * True only on the change from moving to level with a level change of at least 3, e.g.
     * previous direction 1, current 0, prop -3.4.
     */
    private boolean isStableJump(final int curDir, SampleWindow history, double prop){
        return curDir == 0 && history.getDirection().intValue() != curDir &&
                (Math.abs(prop) >= 3.0);
    }

    private void correctFloor(double prop, FloorMap map, SampleWindow history){
        if (!this.snapToFloor(map, history)) this.insertFloor(map, history, prop);
    }

    /**
     * Snaps to the sample nearest the window mean if it lies within 2.25, then nudges that sample
     * toward the mean by a tenth of the distance, e.g. a distance of 2.0 moves it by 0.2.
     */
    private boolean snapToFloor(FloorMap map,  SampleWindow history) {
        double minDiff = 1000.0;
        boolean snapped = false;
        int floor = 1000;
        for (final FloorSample s : map.getSamples()){
            final double tempDiff = Statistics.mean(history.getPressures()) - s.getValue();
            if ((Math.abs(tempDiff) < Math.abs(minDiff)))
            {
                minDiff = tempDiff;
                floor = s.getFloor();
            }

        }
        if (Math.abs(minDiff) < 2.25 ){
            history.setFloor(floor);
            int key = floor;
            double origin = map.getValue(key);
            map.setValue( floor, origin + minDiff * 0.1);
            snapped = true;
        }
        return snapped;
    }

    /**
     * Among samples on consecutive floors, picks the pair whose farther value is closest to the
     * window mean and takes its value gap as one floor's height; merging is tried first, then the
     * floor held before correction moves by round(prop / gap).
     */
    private void insertFloor(FloorMap map,  SampleWindow history, double prop){
        int savedVal = history.getFloor();
        double insDiff = 1000.0;
        double divisor = -1000.0;
        int prevFloor = -1000;
        for (final FloorSample s : map.getSamples()) {
            // Samples iterate in ascending floor order, so only neighbours such as 2 and 3 are
            // paired; the first sample only seeds prevFloor.
            if (prevFloor > -1000 && s.getFloor() - prevFloor == 1) {
                final double curDist = Statistics.mean(history.getPressures());
                double dist1 = Math.abs(map.getValue(prevFloor) - curDist);
                double dist2 = Math.abs(s.getValue() - curDist);
                double res = dist2;
                if (dist1 > dist2)
                    res = dist1;

                if (Math.abs(res) < insDiff) {
                    insDiff = Math.abs(res);
                    divisor = Math.abs(map.getGap(prevFloor, s.getFloor()));
                }
            }
            prevFloor = s.getFloor();

        }


            if (!this.mergeSamples(map, history, divisor)){
                // insDiff below 999 means a pair supplied divisor; e.g. prop 8.2 over a gap of 4.0
                // rounds 2.05 to 2, so floor 3 becomes 5.
                if (insDiff < 999 ) {
                    int tmpFloor = (int) Math.round(prop / divisor) + savedVal;
                    double currValue = Statistics.mean(history.getPressures());
                    double minPostDiff = 1000.0;
                    double maxpreDiff = -1000.0;
                    for (final FloorSample s : map.getSamples()) {
                        boolean greater;
                        double diff = s.getValue() - currValue;
                        // minPostDiff ends as the distance to the nearest sample at or above the
                        // mean and maxpreDiff as the negative distance to the nearest below; each
                        // keeps its ±1000 start when no such sample exists, which passes the 3.0
                        // test.
                        if (diff >= 0.0 && diff < minPostDiff) {
                            minPostDiff = diff;
                        }
                        greater = diff < 0.0;
                        double _res = diff;
                        if (greater && _res > maxpreDiff)
                            maxpreDiff = diff;
                    }
                    if ((Math.abs(maxpreDiff) > 3.0 ) && (Math.abs(minPostDiff) > 3.0)){
                        history.setFloor(tmpFloor);
                        final FloorSample sample = new FloorSample(tmpFloor, Statistics.mean(history.getPressures()), false);
                        map.getSamples().add(sample);
                    }else{
                        history.setFloor(-1000);
                    }
                }else{
                    // Without a consecutive pair a gap of 4.0 per floor is assumed, e.g. prop -9.0
                    // gives round(-2.25) = -2 floors.
                    int tmpFloor = (int) Math.round(prop / 4.00) + savedVal;
                    history.setFloor(tmpFloor);
                    //insert if necessary
                    if (map.getValue(tmpFloor) < -999.9) {
                        double floorV = Statistics.mean(history.getPressures());
                        final FloorSample sample = new FloorSample(tmpFloor, floorV, false);
                        map.getSamples().add(sample);
                    }
                }
            }
    }

    private boolean mergeSamples(FloorMap map,  SampleWindow history, double sampleDist) {
        // The radius is 1.5 times the floor gap but at least 6.0; the negated test also sends the
        // -1000 no-pair value to 6.0. E.g. gap 5.0 gives 7.5, gap 3.0 gives 6.0.
        double adjustment = 1.5 * sampleDist;
        if ( !(sampleDist > -999.9) || (adjustment <= 6.0))
            adjustment = 6.0;
        boolean fixedAdded = false;
        boolean matched = false;

        //查找靠近现在所处值的采样
        for (final FloorSample s : map.getSamples()) {
            final double refInitial = Statistics.mean(history.getPressures());
            double dist = s.getValue() - refInitial;
            if (Math.abs(dist) < adjustment) {
                final int adjust = (int) Math.signum(dist);
                // The first sample in floor order within the radius is used, not the nearest. A
                // sample above the mean puts the current floor one below it, one below puts it one
                // above; an exact match keeps its existing floor, so nothing is inserted.
                int tmpFloor = s.getFloor() - adjust;
                if (map.getValue(tmpFloor) < -999.9) {
                    // The new sample inherits the fixed flag, and only a fixed insertion starts
                    // the passes below.
                    if (s.isFixed()) {
                        final FloorSample sample = new FloorSample(tmpFloor,
                                refInitial, true);
                        //固定此值
                        map.getSamples().add(sample);
                        fixedAdded = true;

                        //uncertain
                    } else {
                        final FloorSample sample = new FloorSample(tmpFloor,
                                refInitial, false);
                        map.getSamples().add(sample);
                        fixedAdded = false;
                    }
                }
                history.setFloor(tmpFloor);
                matched = true;
                // Leaving right after adding to the set also keeps the for-each iterator from
                // throwing ConcurrentModificationException.
                break;
            }
        }

        // Each pass compares every sample with the one before it in floor order, stops at the
        // first change and rescans; every change removes a sample or marks one fixed so that the
        // non-fixed count drops by one, which bounds the passes.
        while (fixedAdded)
        {
            //初始全找
            fixedAdded = false;
            FloorSample prevFixed = null;
            Iterator<FloorSample> it = map.getSamples().iterator();
            while (it.hasNext()) {
                final FloorSample f = it.next();

                //进行样本检测，并进行相关的融合处理
                //定性定量处理样本
                //预判为固定
                if (prevFixed != null && f.isFixed() && !prevFixed.isFixed()) {
                    //只保留一个固定
                    final double diff = prevFixed.getValue() - f.getValue();
                    // A non-fixed sample within 2.25 of the next, fixed one absorbs it, taking its
                    // floor, the averaged value and the fixed flag.
                    if (Math.abs(diff) < 2.25) {
                        prevFixed.setFloor(f.getFloor());
                        it.remove();
                        final double d1 = f.getValue() / 2.0;
                        final double d2 = prevFixed.getValue() / 2.0;
                        prevFixed.setValue(d1 + d2);
                        prevFixed.setFixed(true);
                        fixedAdded = true;
                        break;
                    } else if (Math.abs(diff) < adjustment) {
                        //不确定性进行动态切换
                        final int distance = prevFixed.getFloor() - f.getFloor();
                        // prevFixed precedes f, so its floor is lower and adjust is -1, placing it
                        // directly below f.
                        if (Math.abs(diff) != 1.0) {
                            final int adjust = (int) Math.signum(distance);
                            if (Math.abs(diff) != 1.0) {
                                //设置比较近邻的
                                prevFixed.setFloor(f.getFloor() + adjust);
                                prevFixed.setFixed(true);
                                fixedAdded = true;
                                break;
                            }
                        }
                    }
                    //预判为不固定
                } else if (prevFixed != null && !f.isFixed() && prevFixed.isFixed()) {
                    //不固定
                    final double diff2 = prevFixed.getValue() - f.getValue();
                    // A non-fixed sample within 2.25 of the fixed one before it merges into that
                    // one, which takes its floor and the averaged value.
                    if (Math.abs(diff2) < 2.25) {
                        prevFixed.setFloor(f.getFloor());
                        it.remove();
                        prevFixed.setValue(f.getValue() / 2.0 + prevFixed.getValue() / 2.0);
                        fixedAdded = true;
                        break;
                    } else if (Math.abs(diff2) < adjustment) {
                        //可变动态切换
                        final int dist2 = prevFixed.getFloor() - f.getFloor();
                        // Farther but within the radius, the non-fixed sample moves to the floor
                        // just above the fixed one and becomes fixed.
                        if (Math.abs(diff2) != 1.0) {
                            //对关联的固定之进行分析
                            final int adjust2 = (int) Math.signum(dist2);
                            if (Math.abs(diff2) != 1.0) {
                                f.setFloor(prevFixed.getFloor() - adjust2);
                                f.setFixed(true);
                                fixedAdded = true;
                                break;
                            }
                        }
                    }
                }
                prevFixed = f;
            }
        }

        // True whenever a sample lay within the radius, inserted or not; insertFloor then skips
        // the gap-based estimate.
        return matched;

    }
}
