package com.dianping.picassomodule.fragments;

import android.support.v4.app.Fragment;

/**
 * Settings of the module playground; its whiteboard entries are stored as "key/value" strings.
 */
public class PMSettingFragment extends Fragment {

    /** One whiteboard entry the playground page starts with. */
    public static class WhiteBoardInfo {
        public String key;
        public String value;
    }
}
