package com.meituan.android.common.locate;

import android.location.Location;
import android.os.Bundle;

/**
 * A located result with the status code of the request that made it (0: located; other codes
 * tell why the request gave no position).
 */
public class MtLocation extends Location {
    private final int statusCode;

    public MtLocation(Location location, int statusCode) {
        super(location);
        this.statusCode = statusCode;
        Bundle extras = getExtras() != null ? new Bundle(getExtras()) : new Bundle();
        extras.putInt("statusCode", statusCode);
        setExtras(extras);
    }

    public int getStatusCode() {
        return statusCode;
    }
}
