package com.dianping.shield.node.useritem;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * A touch zone inside a row: its rect, scale and the interactions it answers.
 */
public class HotZoneItem {
    public Rect rect;
    public float scale = 1f;
    public ArrayList<Object> interactionList;
}
