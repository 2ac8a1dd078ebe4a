/*
 * Decodes the style of the flow grid: a name, horizontal and vertical spacing, a column count and
 * a nested Padding object. GridStyle and its Padding each loop over member ids until a
 * non-positive id. The padding member hands control to Padding.decode through Padding's own
 * FACTORY. The adapter reads columns, spacing and padding under these same names from its model's
 * flowConfig to size each cell, adding padding to the outer rows and spacing to the rest.
 */
package com.dianping.picassocommonmodules.views.gridview;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;

/**
 * Style for the flow grid view <br>
 */
public class GridStyle implements Decoding{
    public String name;
    public int horizontalSpacing;
    public int verticalSpacing;
    /**
     * The adapter divides adapter positions by this count, so it needs to be above zero for flow
     * grids.
     */
    public int columns;
    /**
     * Stays null when the member is absent. The adapter then adds no padding, and on the first row
     * it adds no spacing either.
     */
    public Padding padding;

    public static final DecodingFactory<GridStyle> FACTORY = new DecodingFactory<GridStyle>() {

        @Override
        public GridStyle[] createArray(int size) {
            return new GridStyle[size];
        }

        @Override
        public GridStyle createInstance() {
            return new GridStyle();
        }
    };

    @Override
    public void decode(Unarchived unarchaver) throws ArchiveException {
        while(true) {
            int memberId=unarchaver.readMemberHash16();
            if(memberId<=0) {
                break;
            }
            switch (memberId) {
                case 0x1b13:
                    padding = unarchaver.readObject(Padding.FACTORY);
                    break;
                case 0x67e5:
                    columns = (int) unarchaver.readDouble();
                    break;
                case 0x5c0d:
                    horizontalSpacing = (int) unarchaver.readDouble();
                    break;
                case 0x9732:
                    name = unarchaver.readString();
                    break;
                case 0xd909:
                    verticalSpacing = (int) unarchaver.readDouble();
                    break;
            }
        }
    }

    /**
     * Edge insets in dp, since the adapter passes their sums through dip2px. The adapter adds top
     * or left to first-row cells and bottom or right to last-row cells.
     */
    public static class Padding implements Decoding{
        public int left;
        public int top;
        public int right;
        public int bottom;

        public static final DecodingFactory<Padding> FACTORY = new DecodingFactory<Padding>() {
            @Override
            public Padding[] createArray(int size) {
                return new Padding[size];
            }

            @Override
            public Padding createInstance() {
                return new Padding();
            }
        };

        @Override
        public void decode(Unarchived unarchaver) throws ArchiveException {
            while(true) {
                int memberId=unarchaver.readMemberHash16();
                if(memberId<=0) {
                    break;
                }
                switch (memberId) {
                    case 0x9a2b:
                        bottom = (int) unarchaver.readDouble();
                        break;
                    case 0xc21c:
                        right = (int) unarchaver.readDouble();
                        break;
                    case 0xa007:
                        left = (int) unarchaver.readDouble();
                        break;
                    case 0xc155:
                        top = (int) unarchaver.readDouble();
                        break;
                }
            }
        }
    }
}
