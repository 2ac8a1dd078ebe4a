package com.dianping.picassocache;

/**
 * What a script lookup asks for: a group, one script or a list of scripts.
 */
public class ResourceParams {
    public String groupName;
    public String picassoName;
    public String[] names;

    public void setJsNames(String[] names) {
        this.names = names;
    }
}
