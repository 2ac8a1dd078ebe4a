/*
 * A shared AppCompatActivity base for the app's screens; DoubleBackExitActivity extends it.
 */
package com.calmeren.mtzp.base;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
