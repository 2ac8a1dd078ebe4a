package com.dianping.picassocontroller.module;

import com.dianping.picassocontroller.annotation.PCSModel;

public class NavigatorModule {

    /** A title bar item a page asks for. */
    @PCSModel
    public static class NavItemArgument {
        public String title;
        public String titleColor;
    }
}
