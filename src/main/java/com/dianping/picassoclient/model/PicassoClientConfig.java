package com.dianping.picassoclient.model;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decodable;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * The client settings: downgrade (answer from the cache only), how many update requests to gather
 * and for how many minutes before sending them.
 */
public class PicassoClientConfig implements Decodable {
    private static final int DOWNGRADE = DPObject.hash16("downgrade");
    private static final int AGGREGATE_COUNT = DPObject.hash16("aggregateCount");
    private static final int AGGREGATE_INTERVAL = DPObject.hash16("aggregateInterval");

    public boolean downgrade;
    public int aggregateCount;
    public int aggregateInterval;

    public static final DecodingFactory<PicassoClientConfig> DECODER = new DecodingFactory<PicassoClientConfig>() {
        @Override
        public PicassoClientConfig[] createArray(int size) {
            return new PicassoClientConfig[size];
        }

        @Override
        public PicassoClientConfig create(int type) {
            return new PicassoClientConfig();
        }
    };

    @Override
    public void decodeFields(Unarchiver u) throws ArchiveException {
        for (int k = u.nextField(); k != 0; k = u.nextField()) {
            if (k == DOWNGRADE) {
                downgrade = u.readBoolean();
            } else if (k == AGGREGATE_COUNT) {
                aggregateCount = u.readInt();
            } else if (k == AGGREGATE_INTERVAL) {
                aggregateInterval = u.readInt();
            } else {
                u.skipAny();
            }
        }
    }

    public DPObject toDPObject() {
        return new DPObject().edit()
                .putBoolean("downgrade", downgrade)
                .putInt("aggregateCount", aggregateCount)
                .putInt("aggregateInterval", aggregateInterval)
                .build();
    }
}
