/*
 * Turns a grid description into concrete layout numbers for a CSS-grid-like layout: where each
 * child sits in the row and column matrix, how wide each column and how tall each row is, each
 * child's area and view size, and which cell borders get separator lines. The constructor runs the
 * whole chain once: area names become start indices and spans, children are placed into an
 * occupancy matrix, template sizes are computed, then item rectangles and separator segments are
 * derived from those sizes. When row heights depend on a child's content, the first pass leaves
 * those rows at zero and marks the children that must be measured. The caller then passes a
 * measured height to setGridItemRecommend, which recomputes sizes, item rectangles and lines. All
 * steps share the public counts and arrays as their state, and getGridWidth and getGridHeight sum
 * the computed sizes into the grid's real extent.
 */
package com.dianping.picassomodule.widget.cssgrid;

import java.util.Arrays;

// 此类描述grid绘制中间信息及grid绘制后信息【CSS grid layout在Picasso中的实现】
// 此类的所有属性对row、column均是从0开始计数
// 此类描述grid布局所有参数计算得到的Grid布局绘制中间信息
public class GridDrawInfo implements Cloneable {
    // grid item个数
    public int mGridItemCount;
    // 是否需要item推荐高度的标志
    private boolean mNeedRecommend;
    // grid实际的行列数
    public int mRealRowCount;
    /**
     * Both counts are filled in by the constructor: columns are at least 1 whenever a description
     * is given, while a row count of 0 means auto and is replaced in calcGridItemDistribute when
     * there are children to place.
     */
    public int mRealColumnCount;
    // grid对应的描述
    public GridDescription mGridDescription;
    // grid对应的GridCube
    public GridCubeInfo[][] mGridCubeInfos;
    // grid对应的虚拟列宽模板部分的计算结果
    public GridTemplateDrawInfo[] mGridTemplateColumnWidthDrawInfos;
    // grid对应的虚拟行高模板部分的计算结果
    public GridTemplateDrawInfo[] mGridTemplateRowHeightDrawInfos;
    // grid对应的所有child view的绘制信息
    public GridItemDrawInfo[] mGridItemDrawInfos;

    /**
     * With a null description all counts stay 0 and every array stays null; with a description but
     * no children only the counts are set and the arrays stay null.
     */
    public GridDrawInfo(GridDescription gridDescription) {
        mGridItemCount = 0;
        mRealRowCount = 0;
        mRealColumnCount = 0;
        mNeedRecommend = false;

        // The reference is kept, not copied, and antiHandleGirdDescription writes resolved start
        // indices, spans and counts back into this same object and its item descriptions, so the
        // caller sees those changes.
        mGridDescription = gridDescription;
        if (mGridDescription != null) {
            if (mGridDescription.gridItemDescription != null && mGridDescription.gridItemDescription.size() > 0) {
                // One draw info per child, indexed the same as gridItemDescription; the placement
                // passes later fill each one and mark it valid or invalid.
                mGridItemCount = mGridDescription.gridItemDescription.size();
                mGridItemDrawInfos = new GridItemDrawInfo[mGridItemCount];
                for (int itemIndex = 0; itemIndex < mGridItemCount; itemIndex++) {
                    mGridItemDrawInfos[itemIndex] = new GridItemDrawInfo();
                }
            }

            // Must run after mGridItemCount is known, because it loops over the children, and
            // before the counts are read below, because an area matrix overrides columnCount and
            // rowCount.
            antiHandleGirdDescription();

            // A non-positive column count falls back to a single column, so free children are
            // placed one per row.
            if (mGridDescription.columnCount > 0) {
                mRealColumnCount = mGridDescription.columnCount;
            } else {
                // 当没传列数时，grid就是单列
                mRealColumnCount = 1;
            }

            // A non-positive row count leaves mRealRowCount at 0, which calcGridItemDistribute
            // treats as auto and resolves from the children.
            if (mGridDescription.rowCount > 0) {
                mRealRowCount = mGridDescription.rowCount;
            }

            // 当且仅当grid中至少有一个child与至少有一个虚拟列宽模板存在时，grid才有实际的绘制内容
            if (mGridItemCount > 0 && mRealColumnCount > 0) {
                // The order matters: placement fixes the real row count and the cube matrix, the
                // template draw infos need that row count, sizes need the templates, and item
                // rectangles and separator lines need the sizes.
                calcGridItemDistribute();
                initGridTemplateDrawInfo();
                // 需要通知grid中child view的推荐高度情的场景共三种，具体见calcGridTemplateRowHeight函数
                calcGridTemplate(-1, -1.0f);
                calcGridItemDrawInfo();
                calcGridCubeSeperateLineDrawInfo();
            }
        }
    }

    // 当且仅当grid中有作用域为grid中至少一个child view的虚拟行高模板时，需要通过取得item的推荐高度
    // 来通知虚拟行高模板进行相应的高度计算
    public void setGridItemRecommend(int itemIndex, float recommendHeight) {
        // Columns are recomputed too, but only the row step uses itemIndex and recommendHeight,
        // and a fixed grid height makes it ignore them. If the row step rejects the arguments, row
        // sizes stay as they were while item rectangles and lines are still rebuilt from them.
        // Calling with (-1, -1.0f) reruns the first-pass decision instead of applying a
        // measurement.
        calcGridTemplate(itemIndex, recommendHeight);
        calcGridItemDrawInfo();
        calcGridCubeSeperateLineDrawInfo();
    }

    /**
     * Resolves named areas into numeric placement: when an area matrix is given, its size replaces
     * the grid's row and column counts, and each child's area tag is mapped to the box between the
     * first and the last matching cell. Without an area matrix nothing changes and the indices
     * already in the item descriptions are used as they are.
     */
    private void antiHandleGirdDescription() {
        // 由grid-area-description计算child view的列行相关信息
        if (mGridDescription.gridAreasDescription != null) {
            int areaRowCount = mGridDescription.gridAreasDescription.length;
            // The column count is taken from the first row only, so every row of the area matrix
            // is expected to be at least this long.
            int areaColumnCount = mGridDescription.gridAreasDescription[0].length;

            mGridDescription.rowCount = areaRowCount;
            mGridDescription.columnCount = areaColumnCount;

            for (int itemIndex = 0; itemIndex < mGridItemCount; itemIndex++){
                // A null tag never matches, because equals on a cell string returns false for
                // null, so such a child ends up unplaceable.
                String areaTag = mGridDescription.gridItemDescription.get(itemIndex).mGridAreaTag;

                int areaColumnStartIndex = -1;
                int areaRowStartIndex = -1;
                int areaColumnEndIndex = -1;
                int areaRowEndIndex = -1;

                // Row-major scan from the top left; the inner break only leaves the column loop,
                // so the check after it is what stops the outer loop at the first match.
                for (int i = 0; i < areaRowCount; i++) {
                    for (int j = 0; j < areaColumnCount; j++) {
                        if (mGridDescription.gridAreasDescription[i][j].equals(areaTag)) {
                            areaColumnStartIndex = j;
                            areaRowStartIndex = i;
                            break;
                        }
                    }
                    if (areaRowStartIndex != -1 && areaColumnStartIndex != -1) {
                        break;
                    }
                }

                // Reverse row-major scan from the bottom right, which finds the last cell with the
                // tag in row-major order.
                for (int i = areaRowCount - 1; i >= 0 ; i--) {
                    for (int j = areaColumnCount - 1; j >= 0; j--) {
                        if (mGridDescription.gridAreasDescription[i][j].equals(areaTag)) {
                            areaColumnEndIndex = j;
                            areaRowEndIndex = i;
                            break;
                        }
                    }
                    if (areaRowEndIndex != -1 && areaColumnEndIndex != -1) {
                        break;
                    }
                }

                // Both corners must exist and form a box with start not after end. Example: areas
                // {{a,a,b},{c,c,b}} with tag b give start (0,2) and end (1,2), so row 0, column 2,
                // row span 2, column span 1. The box is taken as is, so for an L-shaped tag it
                // also covers cells named differently, and when the last cell lies left of the
                // first, such as (0,2) and (1,0), the column test fails and the else branch runs.
                if (areaRowStartIndex >= 0 && areaRowEndIndex >= 0 && areaColumnStartIndex >= 0 && areaColumnEndIndex >= 0 && areaRowStartIndex <= areaRowEndIndex && areaColumnStartIndex <= areaColumnEndIndex) {
                    mGridDescription.gridItemDescription.get(itemIndex).mRowStartIndex = areaRowStartIndex;
                    mGridDescription.gridItemDescription.get(itemIndex).mColumnStartIndex = areaColumnStartIndex;
                    mGridDescription.gridItemDescription.get(itemIndex).mRowSpan = areaRowEndIndex - areaRowStartIndex + 1;
                    mGridDescription.gridItemDescription.get(itemIndex).mColumnSpan = areaColumnEndIndex - areaColumnStartIndex + 1;
                } else {
                    // 当前area在grid-area-description中找不到，列跨度设为超出grid列数，使该view无法被放置
                    mGridDescription.gridItemDescription.get(itemIndex).mRowStartIndex = -1;
                    mGridDescription.gridItemDescription.get(itemIndex).mColumnStartIndex = -1;
                    mGridDescription.gridItemDescription.get(itemIndex).mRowSpan = 1;
                    // With both starts at -1 the child skips the first two placement passes, and
                    // in the auto pass a column span of columnCount + 1 fails the width test
                    // before any search, so the child ends with mValid false.
                    mGridDescription.gridItemDescription.get(itemIndex).mColumnSpan = mGridDescription.columnCount + 1;
                }
            }
        }
    }

    // 仅检查rowSpan乘columnSpan的空间是否在occupancyMatrix范围内，指定位置的item不检查重叠
    // int[][] occupancyMatrix未必与mGridCubeInfos上的index一致（比如说当mRealRowCount = 0的情况）
    private boolean testCanPutAppointItem(int[][] occupancyMatrix, int rowStartIndex, int columnStartIndex, int rowSpan, int columnSpan) {
        // Used only for children with both a row and a column given: it checks that the whole
        // rowSpan by columnSpan box lies inside the matrix and ignores what is already there, so
        // such children may overlap. Negative starts are not checked here; the caller only passes
        // non-negative ones.
        boolean canPut = false;

        for (int i = rowStartIndex; i < rowStartIndex + rowSpan; i++) {
            for (int j = columnStartIndex; j < columnStartIndex + columnSpan; j++) {
                if (i >= occupancyMatrix.length || j >= occupancyMatrix[0].length) {
                    // 超出范围了
                    return canPut;
                }
            }
        }
        // Reached when no cell of the box lies outside; with a zero or negative span the loops do
        // not run and the result is true.
        canPut = true;

        return canPut;
    }

    // 检查occupancyMatrix中是否能放rowSpan乘columnSpan的空间，且不与已放置的item重叠
    // int[][] occupancyMatrix未必与mGridCubeInfos上的index一致（比如说当mRealRowCount = 0的情况）
    private boolean testCanPutNotAppointItem(int[][] occupancyMatrix, int rowStartIndex, int columnStartIndex, int rowSpan, int columnSpan) {
        // Same walk as testCanPutAppointItem, but a cell holding any item number (greater than 0)
        // also rejects the box, so searched placements never cover an already placed child. The
        // walk returns at the first bad cell it meets, row by row.
        boolean canPut = false;

        for (int i = rowStartIndex; i < rowStartIndex + rowSpan; i++) {
            for (int j = columnStartIndex; j < columnStartIndex + columnSpan; j++) {
                if (i >= occupancyMatrix.length || j >= occupancyMatrix[0].length || occupancyMatrix[i][j] > 0) {
                    // 超出范围了或有重叠
                    return canPut;
                }
            }
        }
        canPut = true;

        return canPut;
    }

    // 此函数计算grid中所有的item分布于grid中的行列矩阵，用于以下部分布局权重值的计算
    // 执行完这部分后，外观上就可认为grid已经布局完成了，后面的函数执行就只是进行数值计算且不再需要改grid-items-description
    private void calcGridItemDistribute() {
        // occupancyMatrix中的值就是各自item的序号
        int[][] occupancyMatrix;

        // 这两个值，只在mRealRowCount为0的时候有意义
        int realRowAutoCount = 0;
        // In auto mode the matrix needs an upper bound of rows: enough to hold the lowest
        // row-anchored child, plus a full band for every child without a row, as if each of them
        // were stacked under the others. Unused trailing rows are trimmed after placement.
        int realRowAppointCount = 0;

        if (mRealRowCount == 0) {
            // 当mRealRowCount为0的时候，即行数为auto时，要先确定行数
            for (int itemIndex = 0; itemIndex < mGridItemCount; itemIndex++) {
                GridItemDescription gridItemDescription = mGridDescription.gridItemDescription.get(itemIndex);
                if (gridItemDescription.mRowStartIndex >= 0) {
                    // Tracks the largest end row (start plus span) among children with a given
                    // row, whether or not their column is also given.
                    if (gridItemDescription.mRowStartIndex + gridItemDescription.mRowSpan > realRowAppointCount) {
                        realRowAppointCount = gridItemDescription.mRowStartIndex + gridItemDescription.mRowSpan;
                    }
                } else {
                    realRowAutoCount = realRowAutoCount + gridItemDescription.mRowSpan;
                }
            }

            // Example: a child at row 1 with span 2 gives an appointed count of 3; two free
            // children with spans 1 and 2 add 3; the matrix gets 6 rows, later trimmed to the last
            // row that holds a child.
            realRowAutoCount = realRowAutoCount + realRowAppointCount;

            // 0 marks an empty cell; Java already zero-fills new int arrays, so these loops only
            // restate that.
            occupancyMatrix = new int[realRowAutoCount][mRealColumnCount];
            for (int i = 0; i < realRowAutoCount; i++) {
                for (int j = 0; j < mRealColumnCount; j++) {
                    occupancyMatrix[i][j] = 0;
                }
            }
        } else {
            // With a fixed row count, children that do not fit within it are marked invalid
            // instead of growing the grid.
            occupancyMatrix = new int[mRealRowCount][mRealColumnCount];
            for (int i = 0; i < mRealRowCount; i++) {
                for (int j = 0; j < mRealColumnCount; j++) {
                    occupancyMatrix[i][j] = 0;
                }
            }
        }

        // 按照已有的column-start-index与column-span及row-start-index与row-span进行label上的布局
        // 当然，这一步不能保证全部的label均能布局好，最终布局通过正式布局进行
        for (int itemIndex = 0; itemIndex < mGridItemCount; itemIndex++) {
            GridItemDescription gridItemDescription = mGridDescription.gridItemDescription.get(itemIndex);
            // Pass 1 places only children with both row and column given, in list order and before
            // any searched placement, so the searched children flow around them.
            if (gridItemDescription.mRowStartIndex >= 0 && gridItemDescription.mColumnStartIndex >= 0) {
                boolean isCanBreakContinue = false;
                // Only bounds are tested here, not overlap with earlier children.
                isCanBreakContinue = testCanPutAppointItem(occupancyMatrix, gridItemDescription.mRowStartIndex, gridItemDescription.mColumnStartIndex, gridItemDescription.mRowSpan, gridItemDescription.mColumnSpan);
                // 超出范围时，grid-item-description描述的参数就是无效的
                if (isCanBreakContinue) {
                    for (int i = gridItemDescription.mRowStartIndex; i < gridItemDescription.mRowStartIndex + gridItemDescription.mRowSpan; i++) {
                        for (int j = gridItemDescription.mColumnStartIndex; j < gridItemDescription.mColumnStartIndex + gridItemDescription.mColumnSpan; j++) {
                            // Cells store itemIndex + 1 so that 0 keeps meaning empty; if two
                            // fully given children overlap, both stay valid and each shared cell
                            // keeps the later child's number.
                            occupancyMatrix[i][j] = itemIndex + 1;
                        }
                    }
                    // Every pass copies the spans from the description, so for a valid item
                    // mRealRowSpan and mRealColumnSpan always equal the description's spans; only
                    // the start indices can be chosen by a search.
                    mGridItemDrawInfos[itemIndex].mValid = true;
                    mGridItemDrawInfos[itemIndex].mRealRowStartIndex = gridItemDescription.mRowStartIndex;
                    mGridItemDrawInfos[itemIndex].mRealColumnStartIndex = gridItemDescription.mColumnStartIndex;
                    mGridItemDrawInfos[itemIndex].mRealRowSpan = gridItemDescription.mRowSpan;
                    mGridItemDrawInfos[itemIndex].mRealColumnSpan = gridItemDescription.mColumnSpan;
                } else {
                    // A fully given child that sticks out of the matrix is dropped, not moved.
                    mGridItemDrawInfos[itemIndex].mValid = false;
                }
            }
        }

        // 已放置的item不需要再考虑，未放置的item根据各自描述中已有的row或column进行布局
        for (int itemIndex = 0; itemIndex < mGridItemCount; itemIndex++) {
            // Pass 2 handles children with exactly one of row or column given; the two continue
            // branches skip fully given and fully free children.
            GridItemDescription gridItemDescription = mGridDescription.gridItemDescription.get(itemIndex);
            if (gridItemDescription.mRowStartIndex >= 0 && gridItemDescription.mColumnStartIndex >= 0) {
                continue;
            } else if (gridItemDescription.mRowStartIndex < 0 && gridItemDescription.mColumnStartIndex < 0) {
                continue;
            } else if (gridItemDescription.mRowStartIndex >= 0) {
                // 仅行号指定
                {
                    int rowStartIndex = 0;
                    int columnStartIndex = 0;
                    boolean isCanBreakContinue = false;

                    // Row-only: the row stays fixed and columns are tried from 0 rightwards.
                    // Example with 3 columns and column span 2: if column 0 is taken, column 1 is
                    // tried; if that also fails, column 2 fails by range and the loop stops
                    // because column + 1 reaches 3.
                    rowStartIndex = gridItemDescription.mRowStartIndex;
                    columnStartIndex = 0;
                    while (true) {
                        isCanBreakContinue = testCanPutNotAppointItem(occupancyMatrix, rowStartIndex, columnStartIndex, gridItemDescription.mRowSpan, gridItemDescription.mColumnSpan);
                        // 已找到不重叠的合适位置或列索引移动后超出范围
                        if (isCanBreakContinue || columnStartIndex + 1 >= mRealColumnCount) {
                            break;
                        }
                        columnStartIndex++;
                    }

                    // 找到了空位置
                    if (isCanBreakContinue) {
                        for (int i = rowStartIndex; i < rowStartIndex + gridItemDescription.mRowSpan; i++) {
                            for (int j = columnStartIndex; j < columnStartIndex + gridItemDescription.mColumnSpan; j++) {
                                occupancyMatrix[i][j] = itemIndex + 1;
                            }
                        }
                        mGridItemDrawInfos[itemIndex].mValid = true;
                        mGridItemDrawInfos[itemIndex].mRealRowStartIndex = rowStartIndex;
                        mGridItemDrawInfos[itemIndex].mRealColumnStartIndex = columnStartIndex;
                        mGridItemDrawInfos[itemIndex].mRealRowSpan = gridItemDescription.mRowSpan;
                        mGridItemDrawInfos[itemIndex].mRealColumnSpan = gridItemDescription.mColumnSpan;
                    } else {
                        mGridItemDrawInfos[itemIndex].mValid = false;
                    }

                }
            }

            // This is not an else-if, but a row-only child has a negative column, so the two
            // branches never both run for one child.
            if (gridItemDescription.mColumnStartIndex >= 0) {
                // 仅列号指定
                {
                    int rowStartIndex = 0;
                    int columnStartIndex = 0;
                    boolean isCanBreakContinue = false;

                    rowStartIndex = 0;
                    columnStartIndex = gridItemDescription.mColumnStartIndex;
                    // If the column range already sticks out on the right, no row can help, so the
                    // search is skipped and the child is marked invalid.
                    if (columnStartIndex + gridItemDescription.mColumnSpan <= mRealColumnCount) {
                        while (true) {
                            isCanBreakContinue = testCanPutNotAppointItem(occupancyMatrix, rowStartIndex, columnStartIndex, gridItemDescription.mRowSpan, gridItemDescription.mColumnSpan);
                            // 已找到不重叠的合适位置或行索引移动后超出范围
                            if (isCanBreakContinue) {
                                break;
                            }
                            // The scan moves down one row at a time and gives up once the last row
                            // has been tried as a start; the limit is the auto upper bound in auto
                            // mode and the fixed count otherwise.
                            if (mRealRowCount == 0) {
                                if (rowStartIndex + 1 >= realRowAutoCount) {
                                    break;
                                }
                            } else {
                                if (rowStartIndex + 1 >= mRealRowCount) {
                                    break;
                                }
                            }
                            rowStartIndex++;
                        }
                    }

                    // 找到了空位置
                    if (isCanBreakContinue) {
                        for (int i = rowStartIndex; i < rowStartIndex + gridItemDescription.mRowSpan; i++) {
                            for (int j = columnStartIndex; j < columnStartIndex + gridItemDescription.mColumnSpan; j++) {
                                occupancyMatrix[i][j] = itemIndex + 1;
                            }
                        }
                        mGridItemDrawInfos[itemIndex].mValid = true;
                        mGridItemDrawInfos[itemIndex].mRealRowStartIndex = rowStartIndex;
                        mGridItemDrawInfos[itemIndex].mRealColumnStartIndex = columnStartIndex;
                        mGridItemDrawInfos[itemIndex].mRealRowSpan = gridItemDescription.mRowSpan;
                        mGridItemDrawInfos[itemIndex].mRealColumnSpan = gridItemDescription.mColumnSpan;
                    } else {
                        mGridItemDrawInfos[itemIndex].mValid = false;
                    }
                }
            }
        }

        // 已放置的item不需要再考虑，未放置的item按顺序遍历放置
        for (int itemIndex = 0; itemIndex < mGridItemCount; itemIndex++) {
            // Pass 3 places fully free children in list order by scanning cells left to right, top
            // to bottom, taking the first box that fits.
            GridItemDescription gridItemDescription = mGridDescription.gridItemDescription.get(itemIndex);

            if (gridItemDescription.mRowStartIndex >= 0 || gridItemDescription.mColumnStartIndex >= 0) {
                // label已有指定的行位置或指定的列位置，在进行填空工作时不再考虑
                continue;
            }

            int rowStartIndex = 0;
            int columnStartIndex = 0;
            boolean isCanBreakContinue = false;
            // A column span wider than the grid can never fit, so the scan is skipped and the
            // child is invalid; this is how area tags missing from the area matrix end up
            // rejected.
            if (columnStartIndex + gridItemDescription.mColumnSpan <= mRealColumnCount) {
                while (true) {
                    isCanBreakContinue = testCanPutNotAppointItem(occupancyMatrix, rowStartIndex, columnStartIndex, gridItemDescription.mRowSpan, gridItemDescription.mColumnSpan);
                    if (isCanBreakContinue) {
                        break;
                    }
                    // At the last column the scan wraps to column 0 of the next row. Example with
                    // 2 columns, cell (0,0) taken and column span 2: (0,0) fails by overlap, (0,1)
                    // fails by range, then the scan wraps to (1,0).
                    if (columnStartIndex + 1 >= mRealColumnCount) {
                        columnStartIndex = 0;

                        if (mRealRowCount == 0) {
                            if (rowStartIndex + 1 >= realRowAutoCount) {
                                break;
                            }
                        } else {
                            if (rowStartIndex + 1 >= mRealRowCount) {
                                break;
                            }
                        }

                        rowStartIndex++;
                    } else {
                        columnStartIndex++;
                    }
                }
            }

            // 找到了空位置
            if (isCanBreakContinue) {
                for (int i = rowStartIndex; i < rowStartIndex + gridItemDescription.mRowSpan; i++) {
                    for (int j = columnStartIndex; j < columnStartIndex + gridItemDescription.mColumnSpan; j++) {
                        occupancyMatrix[i][j] = itemIndex + 1;
                    }
                }
                mGridItemDrawInfos[itemIndex].mValid = true;
                mGridItemDrawInfos[itemIndex].mRealRowStartIndex = rowStartIndex;
                mGridItemDrawInfos[itemIndex].mRealColumnStartIndex = columnStartIndex;
                mGridItemDrawInfos[itemIndex].mRealRowSpan = gridItemDescription.mRowSpan;
                mGridItemDrawInfos[itemIndex].mRealColumnSpan = gridItemDescription.mColumnSpan;
            } else {
                // In a fixed-row grid, once no free box is left, the remaining free children are
                // marked invalid.
                mGridItemDrawInfos[itemIndex].mValid = false;
            }
        }

        // Auto mode trims the upper bound: the last row is dropped while it holds no child,
        // stopping at one row so the count never reaches 0.
        if (mRealRowCount == 0) {
            // 将realRowAutoCount的值修正为仅与item相关的实际值，当然也可能就是真实需要的值，所以这里有while循环
            // 如果不是真实需要的值，会将realRowAutoCount减1，逐个去掉空行判断，直到找到最后有元素的行
            {
                boolean isContinue = true;
                while (isContinue) {
                    isContinue = true;
                    for (int j = 0; j < mRealColumnCount; j++) {
                        // Any non-zero cell means the row holds a child, which ends the trimming.
                        if (occupancyMatrix[realRowAutoCount - 1][j] > 0) {
                            isContinue = false;
                            break;
                        }
                    }
                    if (isContinue) {
                        if (realRowAutoCount - 1 <= 0) {
                            isContinue = false;
                        } else {
                            realRowAutoCount--;
                        }
                    }
                }
            }

            // From here on mRealRowCount is the trimmed count, and occupancyMatrix may still have
            // more rows than the cube matrix built below.
            mRealRowCount = realRowAutoCount;
        }

        // Each cube's index is copied from the occupancy matrix, so it is the 1-based child number
        // or 0 for an empty cell; the separator line code compares these numbers between
        // neighbours.
        mGridCubeInfos = new GridCubeInfo[mRealRowCount][];
        for (int i = 0; i < mRealRowCount; i++) {
            mGridCubeInfos[i] = new GridCubeInfo[mRealColumnCount];
            for (int j = 0; j < mRealColumnCount; j++) {
                mGridCubeInfos[i][j] = new GridCubeInfo();
                // 在这里将label序号补齐到构成后的grid序号
                mGridCubeInfos[i][j].index = occupancyMatrix[i][j];
            }
        }
    }

    // 初始化各虚拟行模板及虚拟列模板的layout中间值
    private void initGridTemplateDrawInfo() {
        // Draw infos are created for every real column and row; each gets a template description
        // only where the description list has an entry at that index, and extra entries in the
        // list are ignored.
        mGridTemplateColumnWidthDrawInfos = new GridTemplateDrawInfo[mRealColumnCount];
        mGridTemplateRowHeightDrawInfos = new GridTemplateDrawInfo[mRealRowCount];
        for (int i = 0; i < mRealColumnCount; i++){
            mGridTemplateColumnWidthDrawInfos[i] = new GridTemplateDrawInfo();
            if (i < mGridDescription.gridTemplateDescriptionColumnWidth.size()) {
                mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription = mGridDescription.gridTemplateDescriptionColumnWidth.get(i);
            }
        }
        for (int i = 0; i < mRealRowCount; i++){
            mGridTemplateRowHeightDrawInfos[i] = new GridTemplateDrawInfo();
            if (i < mGridDescription.gridTemplateDescriptionRowHeight.size()) {
                mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription = mGridDescription.gridTemplateDescriptionRowHeight.get(i);
            }
        }
    }

    private void calcGridTemplate(int itemIndex, float recommendHeight) {
        // 先计算列宽，再计算行高
        calcGridTemplateColumnWidth();
        calcGridTemplateRowHeight(itemIndex, recommendHeight);
    }

    // 按pixel、percentage、weight三种模板计算各列宽度
    private void calcGridTemplateColumnWidth() {
        // Splits the width left after margins and gaps among the columns: pixel columns keep their
        // size, a percentage is taken of that whole free width, and weight columns share what
        // pixels and percentages leave over, in proportion to their weights.
        float pixelCount = 0.0f;
        float percentageCount = 0.0f;
        float weightCount = 0.0f;
        float freeWidth;

        // Example: width 400, margins 10 and 10, 3 columns and xGap 10 give freeWidth 400 - 20 -
        // 20 = 360.
        freeWidth = mGridDescription.width - mGridDescription.leftMargin - mGridDescription.rightMargin - (mRealColumnCount - 1) * mGridDescription.xGap;

        for (int i = 0; i < mRealColumnCount; i++) {
            if (mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                pixelCount += mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mPixel;
            } else if (mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                percentageCount += mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mPercentage;
            } else if (mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                weightCount += mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mWeight;
            }
        }

        float percentageHeightUnit;
        float weightHeightUnit;

        // Continuing the example, one percent unit is 3.6, so a 25% column is 90 wide.
        percentageHeightUnit = freeWidth / 100;
        if (weightCount > 0) {
            // Example continued: columns of pixel 60, 25% and weight 1 give (360 - 60 - 90) / 1 =
            // 210, and 60 + 90 + 210 = 360 fills the free width. Without any weight column the
            // unit is 0, and pixels and percentages alone may leave space unused or exceed the
            // free width.
            weightHeightUnit = (freeWidth - pixelCount - percentageCount * percentageHeightUnit) / (weightCount);
        } else {
            weightHeightUnit = 0.0f;
        }

        // A column whose style matches none of the three keeps the size it already had.
        for (int i = 0; i < mRealColumnCount; i++) {
            if (mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                mGridTemplateColumnWidthDrawInfos[i].gridTemplateSize = mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mPixel;
            } else if (mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                mGridTemplateColumnWidthDrawInfos[i].gridTemplateSize = mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mPercentage * percentageHeightUnit;
            } else if (mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                mGridTemplateColumnWidthDrawInfos[i].gridTemplateSize = mGridTemplateColumnWidthDrawInfos[i].mGridTemplateDescription.mWeight * weightHeightUnit;
            }
        }
    }

    // 行高的计算分三种场景：
    // 1、grid的高度为指定值时，直接按高度分配各行
    // 2、首次计算(itemIndex == -1且recommendHeight == -1)时，判断哪些item需要推荐高度
    // 3、某个item给出推荐高度后，据此反推percentage与weight的单位长度
    private void calcGridTemplateRowHeight(int itemIndex, float recommendHeight) {
        // Rows use grid-wide totals of each template kind; the measured branch then solves for the
        // unit sizes that make the measured child's rows add up to its height while keeping those
        // totals consistent.
        float pixelCount = 0.0f;
        float percentageCount = 0.0f;
        float weightCount = 0.0f;
        float freeHeight;

        for (int i = 0; i < mRealRowCount; i++) {
            if (mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                pixelCount += mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mPixel;
            } else if (mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                percentageCount += mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mPercentage;
            } else if (mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                weightCount += mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mWeight;
            }
        }

        float percentageHeightUnit = 0.0f;
        float weightHeightUnit = 0.0f;

        // A fixed grid height overrides any measurement: units come from the free height exactly
        // as column widths come from the free width, and no child needs measuring.
        if (mGridDescription.height > 0) {
            // 场景1：grid高度已指定
            mNeedRecommend = false;

            // Example: height 300, margins 0, 3 rows and yGap 10 give freeHeight 280; with rows of
            // pixel 80, 25% and weight 1 the units are 2.8 and (280 - 80 - 70) / 1 = 130.
            freeHeight = mGridDescription.height - mGridDescription.topMargin - mGridDescription.bottomMargin - (mRealRowCount - 1) * mGridDescription.yGap;

            percentageHeightUnit = freeHeight / 100;
            if (weightCount > 0) {
                weightHeightUnit = (freeHeight - pixelCount - percentageCount * percentageHeightUnit) / (weightCount);
            } else {
                weightHeightUnit = 0.0f;
            }
        } else if (itemIndex == -1 && recommendHeight == -1.0f) {
            // 场景2：在内部首次绘制grid时计算等根据规则必须计算的各items的推荐高度
            // grid整体上需要推荐高度的场景
            boolean needRecommend = false;

            // 有item覆盖pixel行
            boolean hasViewWithPixel = false;
            // 有item覆盖percentage行
            boolean hasViewWithPercentage = false;
            // 有item覆盖weight行
            boolean hasViewWithWeight = false;

            // First pass without a fixed height. The three flags are gathered over all children
            // together, then each child is judged by its own rows against those shared flags.
            GridItemDrawInfo gridItemDrawInfo;
            int startRowIndex;
            int rowSpan;

            // 首先遍历出各item覆盖的行中是否有pixel、percentage、weight模板，便于后面判断出哪些view需要进行request recommend height
            for (int i = 0; i < mGridItemCount; i++) {
                gridItemDrawInfo = mGridItemDrawInfos[i];
                startRowIndex = gridItemDrawInfo.mRealRowStartIndex;
                rowSpan = gridItemDrawInfo.mRealRowSpan;

                // Each loop only asks whether the child covers at least one row of that kind, so
                // it breaks at the first hit.
                for (int j = startRowIndex; j < startRowIndex + rowSpan; j++) {
                    if (mGridTemplateRowHeightDrawInfos[j].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                        hasViewWithPixel = true;
                        break;
                    }
                }

                for (int j = startRowIndex; j < startRowIndex + rowSpan; j++) {
                    if (mGridTemplateRowHeightDrawInfos[j].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                        hasViewWithPercentage = true;
                        break;
                    }
                }

                for (int j = startRowIndex; j < startRowIndex + rowSpan; j++) {
                    if (mGridTemplateRowHeightDrawInfos[j].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                        hasViewWithWeight = true;
                        break;
                    }
                }
            }

            // 遍历每一个item，看看自己是否与需要通知的模板有coverage，有的话就需要进行reuqest recommend height
            // 注意：viewNeedRecommend按每个item自身覆盖的行判断，每个item都从false开始
            for (int i = 0; i < mGridItemCount; i++) {
                // A pixel row never forces measuring. A weight row always does, since weights have
                // no size until something measured fixes the total. A percentage row forces it
                // when some child covers a weight row, or when no child covers a pixel row,
                // because only covered pixel rows can fix the total height without measuring.
                boolean viewNeedRecommend = false;
                boolean canBreakLayer1 = false;

                gridItemDrawInfo = mGridItemDrawInfos[i];
                startRowIndex = gridItemDrawInfo.mRealRowStartIndex;
                rowSpan = gridItemDrawInfo.mRealRowSpan;

                for (int j = startRowIndex; j < startRowIndex + rowSpan; j++) {
                    if (mGridTemplateRowHeightDrawInfos[j].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                        // 不影响进行request recommend height
                    } else if (mGridTemplateRowHeightDrawInfos[j].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                        if (hasViewWithWeight) {
                            // 影响进行request recommend height
                            viewNeedRecommend = true;
                            canBreakLayer1 = true;
                            needRecommend = true;
                        } else if (!hasViewWithPixel) {
                            // 影响进行request recommend height
                            viewNeedRecommend = true;
                            canBreakLayer1 = true;
                            needRecommend = true;
                        }
                    } else if (mGridTemplateRowHeightDrawInfos[j].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                        // 影响进行request recommend height
                        viewNeedRecommend = true;
                        canBreakLayer1 = true;
                        needRecommend = true;
                    }

                    if (canBreakLayer1) {
                        break;
                    }
                }

                mGridItemDrawInfos[i].mViewNeedRecommend = viewNeedRecommend;
            }

            // The grid-wide flag is true as soon as one child needs measuring.
            mNeedRecommend = needRecommend;

            // While waiting, percentage and weight rows get size 0 in the loop below, and only
            // pixel rows have height.
            if (mNeedRecommend) {
                // 需要推荐高度时，单位长度要等拿到推荐高度后再计算
                percentageHeightUnit = 0.0f;

                weightHeightUnit = 0.0f;
            } else {
                // 仅有pixel与percentage时：pixel占(1 - percentage / 100)的比例，据此推出percentage的单位长度
                if (hasViewWithPixel && hasViewWithPercentage) {
                    // Here pixel rows take the share left by the percentages. Example: pixelCount
                    // 60 and percentages adding to 40 give a total of 60 / 0.6 = 100, so one unit
                    // is 1 and a 40% row is 40; 60 + 40 fills 100. Unless children cover both
                    // kinds, the unit is 0.
                    percentageHeightUnit = pixelCount / (1 - percentageCount / 100) / 100;
                } else {
                    percentageHeightUnit = 0.0f;
                }

                weightHeightUnit = 0.0f;
            }
        } else {
            // 场景3：受某个item影响其对应的模板是否需要对height进行重新计算
            GridItemDrawInfo gridItemDrawInfo;
            GridItemDescription gridItemDescription;
            int startRowIndex;
            int rowSpan;
            float recommendToLayoutHeight;

            // After any measurement the grid stops asking, and the loop at the end then clears
            // every child's flag.
            mNeedRecommend = false;
            // Only an existing child index with a positive height is accepted; otherwise the
            // method returns before touching any row size or child flag, with mNeedRecommend
            // already set false.
            if (itemIndex >= 0 && itemIndex < mGridDescription.gridItemDescription.size() && recommendHeight > 0.0f) {
                gridItemDrawInfo = mGridItemDrawInfos[itemIndex];

                startRowIndex = gridItemDrawInfo.mRealRowStartIndex;
                rowSpan = gridItemDrawInfo.mRealRowSpan;
                gridItemDescription = mGridDescription.gridItemDescription.get(itemIndex);
                // The height the child's rows must add up to: the measured view height plus the
                // child's own top and bottom margins, minus the gaps between its rows, which
                // belong to no row size. Example: 100 measured, margins 5 and 5, row span 2 and
                // yGap 10 give 100 + 10 - 10 = 100.
                recommendToLayoutHeight = (recommendHeight + gridItemDescription.mTopMargin + gridItemDescription.mBottomMargin - (rowSpan - 1) * mGridDescription.yGap);

                float coveragePixelCount = 0.0f;
                float coveragePercentageCount = 0.0f;
                float coverageWeightCount = 0.0f;

                // Coverage sums use only the rows this child spans, while pixelCount,
                // percentageCount and weightCount cover the whole grid; the units are solved so
                // that both agree. If the child covers only pixel rows, none of the cases below
                // match and both units stay 0.
                if (startRowIndex >= 0 && rowSpan > 0) {
                    for (int i = startRowIndex; i < startRowIndex + rowSpan; i++) {
                        if (mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                            coveragePixelCount += mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mPixel;
                        } else if (mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                            coveragePercentageCount += mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mPercentage;
                        } else if (mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                            coverageWeightCount += mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mWeight;
                        }
                    }

                    // Percentages only: with T the total of all row sizes, the child's rows give
                    // coveragePixel + coveragePercentage / 100 * T = target. Example: target 100,
                    // coveragePixel 20 and coveragePercentage 40 give T = 80 * 100 / 40 = 200 and
                    // a unit of 2.
                    if (coverageWeightCount == 0.0f && coveragePercentageCount > 0.0f) {
                        // 仅pixel与percentage，且percentage存在
                        float percentageTotalHeight = (recommendToLayoutHeight - coveragePixelCount) * 100 / coveragePercentageCount;
                        percentageHeightUnit = percentageTotalHeight / 100;
                        if (weightCount > 0) {
                            // Weight rows elsewhere get what the grid total leaves after all
                            // percentages and pixels. Example continued: grid percentages 40,
                            // pixels 20 and weight 2 give (200 * 0.6 - 20) / 2 = 50, and 20 + 80 +
                            // 100 = 200.
                            weightHeightUnit = (percentageTotalHeight * (1 - percentageCount / 100) - pixelCount) / (weightCount);
                        } else {
                            weightHeightUnit = 0.0f;
                        }
                    } else if (coverageWeightCount > 0.0f && coveragePercentageCount == 0.0f) {
                        // 仅pixel与weight，且weight存在
                        weightHeightUnit = (recommendToLayoutHeight - coveragePixelCount) / (coverageWeightCount);
                        // Weights only in the child's rows: the weight unit comes straight from
                        // the target, then T solves T = pixelCount + weightCount * unit +
                        // percentageCount / 100 * T. Example: target 100 over weight 2 gives 50;
                        // with grid weight 3, pixels 30 and percentages 40, T = (150 + 30) / 0.6 =
                        // 300 and the unit is 3.
                        percentageHeightUnit = (weightCount * weightHeightUnit + pixelCount) / (1 - percentageCount / 100) / 100;
                    } else if (coverageWeightCount > 0.0f && coveragePercentageCount > 0.0f) {
                        // percentage与weight同时存在时，联立两者求出单位长度
                        float percentageTotalHeight = (pixelCount * coverageWeightCount + (recommendToLayoutHeight - coveragePixelCount) * weightCount) / (weightCount * coveragePercentageCount / 100 + (1 - percentageCount / 100) * coverageWeightCount);
                        // Both kinds in the child's rows: the child gives target - coveragePixel =
                        // coveragePercentage / 100 * T + coverageWeight * w, the grid gives T =
                        // pixelCount + percentageCount / 100 * T + weightCount * w, and
                        // eliminating w yields the expression above; w then follows from the
                        // child's equation. Example: one 50% row and one weight-1 row, both
                        // covered, no pixels, target 100: T = 100 / (0.5 + 0.5) = 100 and w = (100
                        // - 50) / 1 = 50.
                        percentageHeightUnit = percentageTotalHeight / 100;
                        weightHeightUnit = (recommendToLayoutHeight - coveragePixelCount - percentageTotalHeight * coveragePercentageCount / 100) / coverageWeightCount;
                    }
                }
            } else {
                // Rejected input leaves every row size from the previous pass in place.
                return;
            }
        }

        // Rows are sized from the chosen units; a row whose style matches none of the three keeps
        // its old size.
        for (int i = 0; i < mRealRowCount; i++) {
            if (mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                mGridTemplateRowHeightDrawInfos[i].gridTemplateSize = mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mPixel;
            } else if (mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                mGridTemplateRowHeightDrawInfos[i].gridTemplateSize = mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mPercentage * percentageHeightUnit;
            } else if (mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mTemplateStyle == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                mGridTemplateRowHeightDrawInfos[i].gridTemplateSize = mGridTemplateRowHeightDrawInfos[i].mGridTemplateDescription.mWeight * weightHeightUnit;
            }
        }

        // 不用request recommend height了，直接去掉标示
        if (!mNeedRecommend) {
            // When no measuring is pending, flags set by an earlier first pass are cleared so
            // those children get a real view height.
            for (int i = 0; i < mGridItemCount; i++) {
                mGridItemDrawInfos[i].mViewNeedRecommend = false;
            }
        }
    }

    /**
     * Area first, then view, because the view size is cut out of the area size.
     */
    private void calcGridItemDrawInfo() {
        calcGridItemAreaDrawInfo();
        calcGridItemViewDrawInfo();
    }

    // 计算grid上各item layout结果的绘制信息
    private void calcGridItemAreaDrawInfo() {
        // Only valid children get a rectangle; invalid ones keep whatever their draw info already
        // held.
        for (int itemIndex = 0; itemIndex < mGridItemCount; itemIndex++) {
            GridItemDescription gridItemDescription = mGridDescription.gridItemDescription.get(itemIndex);

            if (mGridItemDrawInfos[itemIndex].mValid) {
                float areaX0;
                float areaY0;
                float areaHeight;
                float areaWidth;

                // The left edge is the left margin plus every earlier column's width and the gap
                // after it. Example: left margin 10, columns 60 and 90, xGap 10: a child in column
                // 2 starts at 10 + 70 + 100 = 180.
                areaX0 = mGridDescription.leftMargin + (float)(0);
                for (int i = 0; i < mGridItemDrawInfos[itemIndex].mRealColumnStartIndex; i++) {
                    areaX0 = areaX0 + mGridTemplateColumnWidthDrawInfos[i].gridTemplateSize + mGridDescription.xGap;
                }
                areaY0 = mGridDescription.topMargin + (float)(0);
                for (int i = 0; i < mGridItemDrawInfos[itemIndex].mRealRowStartIndex; i++) {
                    areaY0 = areaY0 + mGridTemplateRowHeightDrawInfos[i].gridTemplateSize + mGridDescription.yGap;
                }

                // The area spans whole columns plus the gaps between them, so a span of 2 over
                // columns of 60 and 90 with xGap 10 is 160 wide.
                areaWidth = 0;
                for (int i = mGridItemDrawInfos[itemIndex].mRealColumnStartIndex; i < mGridItemDrawInfos[itemIndex].mRealColumnStartIndex + mGridItemDrawInfos[itemIndex].mRealColumnSpan; i++) {
                    areaWidth += mGridTemplateColumnWidthDrawInfos[i].gridTemplateSize;
                }
                areaWidth += (gridItemDescription.mColumnSpan - 1) * mGridDescription.xGap;

                areaHeight = 0;
                for (int i = mGridItemDrawInfos[itemIndex].mRealRowStartIndex; i < mGridItemDrawInfos[itemIndex].mRealRowStartIndex + mGridItemDrawInfos[itemIndex].mRealRowSpan; i++) {
                    areaHeight += mGridTemplateRowHeightDrawInfos[i].gridTemplateSize;
                }
                // Same rule for height: row sizes plus the gaps between the spanned rows, but not
                // the gaps outside them.
                areaHeight += (gridItemDescription.mRowSpan - 1) * mGridDescription.yGap;

                mGridItemDrawInfos[itemIndex].mAreaLeft = areaX0;
                mGridItemDrawInfos[itemIndex].mAreaTop = areaY0;
                mGridItemDrawInfos[itemIndex].mAreaWidth = areaWidth;
                mGridItemDrawInfos[itemIndex].mAreaHeight = areaHeight;
            }
        }
    }

    // 计算grid上各item的view在所占区域上的绘制信息
    private void calcGridItemViewDrawInfo() {
        // The view is the area shrunk by the child's own margins, never below 0.
        for (int itemIndex = 0; itemIndex < mGridItemCount; itemIndex++) {
            if (mGridItemDrawInfos[itemIndex].mValid) {
                GridItemDescription gridItemDescription = mGridDescription.gridItemDescription.get(itemIndex);

                mGridItemDrawInfos[itemIndex].mViewWidth = mGridItemDrawInfos[itemIndex].mAreaWidth - gridItemDescription.mLeftMargin - gridItemDescription.mRightMargin;
                if (mGridItemDrawInfos[itemIndex].mViewWidth < 0.0f) {
                    mGridItemDrawInfos[itemIndex].mViewWidth = 0.0f;
                }

                // 还没到重新计算recommend height的时候，所以设置为0.0f
                if (mGridItemDrawInfos[itemIndex].mViewNeedRecommend) {
                    // A child waiting for measuring gets view height 0 until setGridItemRecommend
                    // clears its flag; the next pass then gives it the area height minus its
                    // margins like the others.
                    mGridItemDrawInfos[itemIndex].mViewHeight = 0.0f;
                } else {
                    mGridItemDrawInfos[itemIndex].mViewHeight = mGridItemDrawInfos[itemIndex].mAreaHeight - gridItemDescription.mTopMargin - gridItemDescription.mBottomMargin;

                    if (mGridItemDrawInfos[itemIndex].mViewHeight < 0.0f) {
                        mGridItemDrawInfos[itemIndex].mViewHeight = 0.0f;
                    }
                }
            }
        }
    }

    /**
     * Decides per cube whether a line is drawn at its bottom and right borders, and where each
     * such segment lies.
     */
    private void calcGridCubeSeperateLineDrawInfo() {
        calcGridCubeHorizontalSeperateLine();
        calcGridCubeVerticalSeperateLine();
    }

    // 计算上下相邻cube之间的水平分隔线
    private void calcGridCubeHorizontalSeperateLine() {
        // Each cube is compared with the cube below, so the last row gets no decision. Taken
        // together the styles mean: NONE never draws, AVERAGE always draws, AUTO draws only
        // between two different children, and AUTOINCLUDEBLANK draws wherever the two numbers
        // differ, including a child next to an empty cell.
        for (int i = 0; i < mRealRowCount - 1; i++) {
            for (int j = 0; j < mRealColumnCount; j++) {
                // Equal indices cover both one child spanning the two cells and two empty cells; a
                // style matching none of the four leaves the flag unchanged.
                if (mGridCubeInfos[i][j].index == mGridCubeInfos[i + 1][j].index) {
                    // 上下两格属于同一个item（或都为空）
                    if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = false;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = true;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = false;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = false;
                    }
                } else if (mGridCubeInfos[i][j].index > 0 && mGridCubeInfos[i + 1][j].index > 0) {
                    // 上下两格属于不同的item，且都不为空cube
                    if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = false;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = true;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = true;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = true;
                    }
                } else {
                    // 上下两格中有一格为空cube
                    if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = false;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = true;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = false;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                        mGridCubeInfos[i][j].drawHorizontalSeperateLine = true;
                    }
                }
            }
        }

        // Segment geometry is computed for every cube above the last row, whether or not its flag
        // is set.
        for (int i = 0; i < mRealRowCount - 1; i++) {
            float x0 = 0.0f;
            float x1 = 0.0f;
            float y0 = 0.0f;

            for (int m = 0; m <= i; m++) {
                y0 = y0 + mGridTemplateRowHeightDrawInfos[m].gridTemplateSize + mGridDescription.yGap;
            }
            // The line sits in the middle of the gap below row i. Example: top margin 5, rows of
            // 40 and yGap 10: after row 0 the line is at 5 + 50 - 5 = 50, halfway through the gap
            // from 45 to 55.
            y0 = y0 - mGridDescription.yGap / 2 + mGridDescription.topMargin;

            x0 = mGridDescription.leftMargin;
            x1 = x0;
            for (int j = 0; j < mRealColumnCount; j++) {
                // 第一与最后一个cube只加半个列间距，中间的cube加整个列间距
                x1 += mGridTemplateColumnWidthDrawInfos[j].gridTemplateSize;

                // Segments meet at the middle of each column gap: the first runs from the left
                // margin to half a gap past column 0, middle ones run from mid-gap to mid-gap, and
                // the last ends at its column's right edge. With columns 60, 60, 60, xGap 10 and
                // left margin 0 the segments are 0 to 65, 65 to 135 and 135 to 200.
                if (j == 0 || j == mRealColumnCount - 1) {
                    x1 += mGridDescription.xGap / 2;
                } else {
                    x1 += mGridDescription.xGap;
                }

                // The segment is horizontal, so both ends share y0; x0 then moves to this end for
                // the next cube.
                mGridCubeInfos[i][j].horiztontalSeperationLineDrawInfo.x0Point = x0;
                mGridCubeInfos[i][j].horiztontalSeperationLineDrawInfo.y0Point = y0;
                mGridCubeInfos[i][j].horiztontalSeperationLineDrawInfo.x1Point = x1;
                mGridCubeInfos[i][j].horiztontalSeperationLineDrawInfo.y1Point = y0;

                x0 = x1;
            }
        }
    }

    // 计算左右相邻cube之间的竖直分隔线
    private void calcGridCubeVerticalSeperateLine() {
        // Mirror of the horizontal case: each cube is compared with its right neighbour, so the
        // last column gets no decision.
        for (int i = 0; i < mRealRowCount; i++) {
            for (int j = 0; j < mRealColumnCount - 1; j++) {
                if (mGridCubeInfos[i][j].index == mGridCubeInfos[i][j + 1].index) {
                    // 左右两格属于同一个item（或都为空）
                    if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = false;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = true;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = false;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = false;
                    }
                } else if (mGridCubeInfos[i][j].index > 0 && mGridCubeInfos[i][j + 1].index > 0) {
                    // 左右两格属于不同的item，且都不为空cube
                    if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = false;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = true;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = true;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = true;
                    }
                } else {
                    // 左右两格中有一格为空cube
                    if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = false;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = true;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = false;
                    } else if (mGridDescription.gridSeperationLineDescription.mLineStyle == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                        mGridCubeInfos[i][j].drawVerticalSeperateLine = true;
                    }
                }
            }
        }

        // Vertical geometry is computed per column border i for every row j, so the outer index
        // here is the column.
        for (int i = 0; i < mRealColumnCount - 1; i++) {
            float x0 = 0.0f;
            float y0 = 0.0f;
            float y1 = 0.0f;

            for (int m = 0; m <= i; m++) {
                x0 = x0 + mGridTemplateColumnWidthDrawInfos[m].gridTemplateSize + mGridDescription.xGap;
            }
            // The x position is the middle of the gap right of column i, found the same way as y0
            // for horizontal lines.
            x0 = x0 - mGridDescription.xGap / 2 + mGridDescription.leftMargin;

            y0 = mGridDescription.topMargin;
            y1 = y0;
            for (int j = 0; j < mRealRowCount; j++) {
                // 第一与最后一个cube只加半个行间距，中间的cube加整个行间距
                y1 += mGridTemplateRowHeightDrawInfos[j].gridTemplateSize;

                // Vertical segments follow the same half-gap rule along the rows, so together they
                // run from the top margin down to the bottom edge of the last row.
                if (j == 0 || j == mRealRowCount - 1) {
                    y1 += mGridDescription.yGap / 2;
                } else {
                    y1 += mGridDescription.yGap;
                }

                // The cube matrix is indexed [row][column], hence j comes first.
                mGridCubeInfos[j][i].verticalSeperationLineDrawInfo.x0Point = x0;
                mGridCubeInfos[j][i].verticalSeperationLineDrawInfo.y0Point = y0;
                mGridCubeInfos[j][i].verticalSeperationLineDrawInfo.x1Point = x0;
                mGridCubeInfos[j][i].verticalSeperationLineDrawInfo.y1Point = y1;

                y0 = y1;
            }
        }
    }

    // 获取Grid的真实宽度【列模板宽度、列间距、leftMargin及rightMargin】，而非_width
    public float getGridWidth() {
        // Measures the grid from its computed column widths rather than the requested width; the
        // two differ when pixel and percentage columns do not fill the free width, for example
        // without a weight column.
        float retWidth = 0.0f;
        // The null check covers a grid with no children, where only the gaps and margins are
        // summed.
        for (int i = 0; mGridTemplateColumnWidthDrawInfos != null && i < mRealColumnCount; i++) {
            retWidth += mGridTemplateColumnWidthDrawInfos[i].gridTemplateSize;
        }
        for (int i = 0; i < mRealColumnCount - 1; i++) {
            retWidth += mGridDescription.xGap;
        }
        retWidth += mGridDescription.leftMargin + mGridDescription.rightMargin;

        return retWidth;
    }

    // 获取Grid的真实高度【行模板高度、行间距、topMargin及bottomMargin】，而非_height
    public float getGridHeight() {
        // Measured from the computed row sizes, so after the first pass rows still waiting for
        // measuring count as 0, and the result changes after setGridItemRecommend.
        float retHeight = 0.0f;
        for (int i = 0; i < mRealRowCount; i++) {
            retHeight += mGridTemplateRowHeightDrawInfos[i].gridTemplateSize;
        }
        for (int i = 0; i < mRealRowCount - 1; i++) {
            retHeight += mGridDescription.yGap;
        }
        retHeight += mGridDescription.topMargin + mGridDescription.bottomMargin;

        return retHeight;
    }

    @Override
    public Object clone() {
        // Copies this object with super.clone, then gives the copy its own description clone and a
        // new array for each array field.
        GridDrawInfo drawInfo = null;

        try {
            // super.clone does not throw here because the class implements Cloneable; if a later
            // step throws, drawInfo is already set and is returned with only the fields copied up
            // to that point.
            drawInfo = (GridDrawInfo) super.clone();
            if (this.mGridDescription != null) {
                drawInfo.mGridDescription = (GridDescription) this.mGridDescription.clone();
            }
            if (this.mGridCubeInfos != null) {
                // Arrays.copyOf makes a new outer array holding the same element references: for
                // the cube matrix the row arrays and cube objects are shared, and for the other
                // arrays the draw info objects are shared, so changing an element through the copy
                // also changes it here.
                drawInfo.mGridCubeInfos = Arrays.copyOf(this.mGridCubeInfos, this.mGridCubeInfos.length);
            }
            if (this.mGridTemplateColumnWidthDrawInfos != null) {
                drawInfo.mGridTemplateColumnWidthDrawInfos = Arrays.copyOf(this.mGridTemplateColumnWidthDrawInfos, this.mGridTemplateColumnWidthDrawInfos.length);
            }
            if (this.mGridTemplateRowHeightDrawInfos != null) {
                drawInfo.mGridTemplateRowHeightDrawInfos = Arrays.copyOf(this.mGridTemplateRowHeightDrawInfos, this.mGridTemplateRowHeightDrawInfos.length);
            }
            if (this.mGridItemDrawInfos != null) {
                drawInfo.mGridItemDrawInfos = Arrays.copyOf(this.mGridItemDrawInfos, this.mGridItemDrawInfos.length);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return drawInfo;
    }
}
