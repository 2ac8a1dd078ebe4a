/*
 * Holds one reference value per floor number in ascending floor order, with lookup by floor, the
 * gap between two floors, and a shift of all values onto the current level. The detector adds
 * samples straight into the live set from getSamples.
 */
package com.meituan.mars.floorrecognition;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FloorMap {
    /**
     * Ordered and deduplicated by floor alone, so adding a sample for a floor already present
     * leaves the set unchanged. The cast makes the FloorSample overload the match, so this does
     * not recurse.
     */
    private Set<FloorSample> samples = new TreeSet<FloorSample>(new Comparator(){
        @Override
        public int compare(Object o1, Object o2) {
            return this.compare((FloorSample)o1, (FloorSample)o2);
        }

        public int compare(final FloorSample l1, final FloorSample l2) {
            return (l1.getFloor() < l2.getFloor() ? -1 : (l1.getFloor() == l2.getFloor() ? 0 : 1));
        }
    });

    protected FloorMap(){

    }

    //根据楼层查找FloorSample
    protected double getValue(Integer floor){
        // -1000 marks an absent floor; callers test for it with < -999.9.
        double res = -1000;
        for (final FloorSample s : samples) {
            if (s.getFloor() == floor) {
                res =  s.getValue();
                break;
            }
        }
        return res;
    }


    protected boolean setValue(int floor, Double value){
        boolean res = false;
        for (final FloorSample s : samples){
            if (s.getFloor() == floor){
                s.setValue(value);
                res = true;
                break;
            }
        }
        return res;
    }

    public Set<FloorSample> getSamples()
    {
        return samples;
    }

    protected double getGap(int prevFloor, int postFloor){
        final Iterator<FloorSample> it = this.samples.iterator();
        Map<Integer, Double> agg = new HashMap<Integer, Double>(0);
        FloorSample s;
        while (it.hasNext()) {
            s = it.next();
            if( s.getFloor()==prevFloor || s.getFloor()== postFloor )
                agg.put(s.getFloor(), s.getValue());
        }
        // E.g. floors 2 and 3 valued 104.0 and 100.0 give 4.0; a missing floor or equal arguments
        // give 1000.
        Double ret = 1000.0;
        if( agg.size() == 2 )
            ret = agg.get(prevFloor).doubleValue() - agg.get(postFloor).doubleValue();

        return ret.doubleValue();
    }

    protected void alignTo(SampleWindow history) {
        if (this.samples == null)
            return;
        double lastKnown = this.getValue(history.getFloor());
        if (lastKnown > -999.9)
        {
            // All samples move by one offset, so the current floor's value becomes the window mean
            // and gaps between floors are kept.
            double displacement = Statistics.mean(history.getPressures())  - lastKnown;
            for (FloorSample sample : this.samples) {
                sample.setValue(sample.getValue() + displacement);
            }
        }
    }
}
