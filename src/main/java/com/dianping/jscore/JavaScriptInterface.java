package com.dianping.jscore;

/**
 * A native function that a page script calls by the name it was injected under.
 */
public abstract class JavaScriptInterface {
    public abstract Value exec(Value[] args);
}
