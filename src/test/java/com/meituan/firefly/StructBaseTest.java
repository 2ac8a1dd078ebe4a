/*
 * Round-trips a StructBase subclass through an Android Parcel: writeToParcel serialises the
 * fields, the read position is rewound, and the reflection-based StructCreator rebuilds a copy.
 * The data covers a long, a boolean, a string, a string left null, a byte array and a nested
 * struct, and the test also checks the length of the array newStructArray makes.
 */
package com.meituan.firefly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.meituan.firefly.android.StructBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StructBaseTest {

    public static class Point extends StructBase {
        /**
         * Each struct exposes a StructCreator built from its own class, which is what
         * createFromParcel uses to rebuild it.
         */
        public static final StructCreator<Point> CREATOR = new StructCreator<>(Point.class);
        int x;
        double weight;
    }

    public static class Shop extends StructBase {
        public static final StructCreator<Shop> CREATOR = new StructCreator<>(Shop.class);
        long id;
        boolean open;
        String name;
        String note;
        byte[] logo;
        Point location;
        transient String cache = "not parcelled";
    }

    @Test
    public void aStructTravelsThroughAParcelAsThrift() {
        Shop shop = new Shop();
        shop.id = 1234567890123L;
        shop.open = true;
        shop.name = "馒头店";
        shop.logo = new byte[]{1, 2, 3};
        shop.location = new Point();
        shop.location.x = -7;
        shop.location.weight = 0.5;

        Parcel parcel = Parcel.obtain();
        shop.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, and reading starts from the current
        // position, so it is reset to 0 first.
        parcel.setDataPosition(0);
        Shop copy = (Shop) Shop.CREATOR.createFromParcel(parcel);

        assertEquals(shop.id, copy.id);
        assertEquals(true, copy.open);
        assertEquals("馒头店", copy.name);
        // note was never set and is expected to come back null.
        assertNull(copy.note);
        assertArrayEquals(new byte[]{1, 2, 3}, copy.logo);
        assertEquals(-7, copy.location.x);
        assertEquals(0.5, copy.location.weight, 0);
        assertEquals(2, Shop.CREATOR.newStructArray(2).length);
    }
}
