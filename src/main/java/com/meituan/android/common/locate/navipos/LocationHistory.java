/*
 * Keeps up to four recent points in arrival order, newest last, shared by every pipeline stage. It
 * also holds a vehicle-mode flag that SpeedStage sets and clear resets.
 */
package com.meituan.android.common.locate.navipos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationHistory {
    private List<LocationPoint> points;
    private boolean vehicleMode;

    public LocationHistory() {
        clear();
    }

    public void clear() {
        // clear replaces the list instead of emptying it, so a list obtained earlier from
        // getPoints no longer receives updates.
        this.points = new ArrayList(4);
        this.vehicleMode = false;
    }

    public boolean add(LocationPoint locationPoint) {
        // At capacity the oldest point is dropped first, so the list never holds more than four
        // points.
        if (this.points.size() >= 4) {
            removeAt(0);
        }
        // Drop points older than 6.5 s relative to the new one
        Iterator<LocationPoint> it = this.points.iterator();
        // Stale points are removed from the front until the first one within 6500 ms. With times
        // 0, 2000 and 7000 and a new point at 8000, only the 0 ms point is removed.
        while (it.hasNext()) {
            if (locationPoint.getTimeMillis().longValue() - it.next().getTimeMillis().longValue() > 6500) {
                it.remove();
            } else {
                this.points.add(locationPoint);
                return true;
            }
        }
        this.points.add(locationPoint);
        return true;
    }

    private void removeAt(int index) {
        this.points.remove(index);
    }

    public LocationPoint get(int index) {
        // Counts back from the newest point: get(1) is the latest and get(3) is the third newest.
        if (this.points.size() >= index && index <= 4) {
            return this.points.get(this.points.size() - index);
        }
        return null;
    }

    public LocationPoint previousOf(LocationPoint locationPoint) {
        List<LocationPoint> list = this.points;
        if (list != null && list.size() > 1) {
            // indexOf compares with equals, which LocationPoint does not override, so only the
            // same instance is found. The oldest point or one not in the list gets null.
            int indexOf = this.points.indexOf(locationPoint);
            if (indexOf > 0) {
                return this.points.get(indexOf - 1);
            }
            return null;
        }
        return null;
    }

    public LocationPoint latest() {
        if (this.points.size() <= 0) {
            return null;
        }
        return this.points.get(this.points.size() - 1);
    }

    public boolean isVehicleMode() {
        return this.vehicleMode;
    }

    public void setVehicleMode(boolean vehicleMode) {
        this.vehicleMode = vehicleMode;
    }

    public List<LocationPoint> getPoints() {
        // Returns the live list, not a copy.
        return this.points;
    }
}
