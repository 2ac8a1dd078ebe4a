/*
 * Plain mutable holder pairing hover and cell type values with a JSON info payload and an int
 * type.
 */
package com.dianping.gcdynamicmodule.objects;

import com.dianping.picassomodule.utils.PMConstant;

import org.json.JSONObject;

public class HoverInfo {
    public PMConstant.HoverType hoverType;
    public JSONObject info;
    public PMConstant.DefaultCellType cellType;
    public int type;
}
