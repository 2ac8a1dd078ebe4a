package com.dianping.picassomodule.debug;

/**
 * One record sent to the module debug log server (as JSON).
 */
public class PMDebugModel {
    public String moduleID;
    public String moduleName;
    public String type;
    public int code;
    public String title;
    public String msg;
    public String data;
}
