package com.dianping.picassomodule.dialog;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;

/**
 * Makes the fragment the dialog-style activity shows, from its intent and the margins (space_*
 * extras, -1 when not given).
 */
public interface IFragmentCreator {
    Fragment createFragment(Intent intent, Rect marginInfo);
}
