package com.sankuai.android.spawn.roboguice;

import android.support.v7.app.AppCompatActivity;

/**
 * Root of the spawn activities. It stands where roboguice's action-bar activity stood, whose
 * ActionBarActivity base the support library no longer has; no spawn screen injects members.
 */
public class BaseRoboActivity extends AppCompatActivity {
}
