/*
 * Holds one grid layout description (span count, spacing, width, height and a full-span flag)
 * decoded from an archived object. FACTORY lets the decoding library create single instances and
 * arrays, and decode then fills the fields by reading member ids until a non-positive id ends the
 * object.
 */
package com.dianping.picassocommonmodules.views.gridview;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;

/**
 * Layout info <br>
 */
public class GridLayoutInfo implements Decoding{
    public int spanCount;
    public int spacing;
    public int width;
    public int height;
    public boolean fullSpan;

    public static final DecodingFactory<GridLayoutInfo> FACTORY = new DecodingFactory<GridLayoutInfo>() {

        @Override
        public GridLayoutInfo[] createArray(int size) {
            return new GridLayoutInfo[size];
        }

        @Override
        public GridLayoutInfo createInstance() {
            return new GridLayoutInfo();
        }
    };

    @Override
    public void decode(Unarchived unarchaver) throws ArchiveException {
        // Ids may arrive in any order. An id with no case changes no field, and any field that is
        // never sent keeps its Java default of 0 or false.
        while (true) {
            int memberId = unarchaver.readMemberHash16();
            if (memberId <= 0) {
                break;
            }
            switch (memberId) {
                case 0x3191:
                    // Numbers arrive as doubles. The int cast drops the fractional part, so 2.9
                    // becomes 2. The circle menu's members (startAngle, radius, endAngle) go where
                    // PicassoGridView reads them.
                    width = (int) unarchaver.readDouble();
                    break;
                case 0x893d:
                    spanCount = (int) unarchaver.readDouble();
                    break;
                case 0x6c92:
                    spacing = (int) unarchaver.readDouble();
                    break;
                case 0xa70e:
                    // This is the only member read as a boolean rather than as a number.
                    fullSpan = unarchaver.readBoolean();
                    break;
                case 0x50b8:
                    height = (int) unarchaver.readDouble();
                    break;
            }
        }
    }
}
