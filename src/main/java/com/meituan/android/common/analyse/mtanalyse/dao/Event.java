/*
 * Plain data holder for one analytics event: an identifier, a name, a location, a value and an
 * integer time, all boxed so each may be null. Fields are filled by the full constructor or by the
 * individual setters, and the no-argument constructor leaves every field null.
 */
package com.meituan.android.common.analyse.mtanalyse.dao;

public class Event {
    private Long id;
    private String nm;
    private String loc;
    private String val;
    private Integer tm;

    public Event () {

    }

    public Event(Long id, String nm, String loc, String val, Integer tm) {
        this.id = id;
        this.nm = nm;
        this.loc = loc;
        this.val = val;
        this.tm = tm;
    }

    public Long getId(){
        return id;
    }

    public String getNm(){
        return nm;
    }

    public void setName(String nm){
        this.nm= nm;
    }

    public String getLocation(){
        return loc;
    }

    public void setLoc(String loc){
        this.loc = loc;
    }

    public String getVal(){
        return val;
    }

    public void setValue(String val){
        this.val = val;
    }

    public Integer getTime(){
        return tm;
    }

    public void setTime(Integer tm){
        this.tm = tm;
    }
}
