package com.dianping.voyager.fragment;

import android.support.v4.app.Fragment;

/**
 * The fragment that shield pages are built on.
 */
public class CommonShieldFragment extends Fragment {
}
