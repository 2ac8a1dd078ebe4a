package com.sankuai.meituan.imagepicker.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.sankuai.meituan.imagepicker.R;
import com.squareup.picasso.Cache;
import com.squareup.picasso.LruCache;

import java.io.File;
import java.util.ArrayList;

/**
 * What the picker screens share: the selection (extra "selected", at most "lmits" images), the
 * texts, the camera settings, and handing the selection back as "results".
 */
public abstract class ImagePickBaseActivity extends AppCompatActivity {
    protected ArrayList<Uri> selectedUris;
    protected int limitCount;
    protected String completionText;
    protected String alertText;
    protected Uri cameraUri;
    protected ArrayList<String> customFormatList;
    protected int customSize;
    protected boolean showCameraItem;
    protected Cache imageCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        ArrayList<Uri> selected = extras.getParcelableArrayList("selected");
        selectedUris = selected != null ? new ArrayList<>(selected) : new ArrayList<Uri>();
        limitCount = extras.getInt("lmits", 9);
        completionText = extras.getString("completion_text");
        if (TextUtils.isEmpty(completionText)) {
            completionText = getString(R.string.imagepicker_image_pick);
        }
        alertText = extras.getString("alert_text");
        if (TextUtils.isEmpty(alertText)) {
            alertText = getString(R.string.imagepicker_over_limit, limitCount);
        }
        showCameraItem = extras.getBoolean("take_photo", false);
        cameraUri = extras.getParcelable("camera_uri");
        if (cameraUri == null) {
            // the folder the app's file provider shares with the camera app
            File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/meituan");
            cameraUri = Uri.fromFile(new File(dir, "camera_" + System.currentTimeMillis() + ".jpg"));
        }
        customFormatList = extras.getStringArrayList("custom_format_list");
        customSize = extras.getInt("custom_size", 0);
        imageCache = new LruCache(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("selected", selectedUris);
        outState.putInt("lmits", limitCount);
        outState.putString("completion_text", completionText);
        outState.putString("alert_text", alertText);
        outState.putBoolean("take_photo", showCameraItem);
        outState.putParcelable("camera_uri", cameraUri);
        outState.putStringArrayList("custom_format_list", customFormatList);
        outState.putInt("custom_size", customSize);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageCache.clear();
    }

    /**
     * Called once the views are bound: sets up the action bar, then loads the data.
     */
    protected void setupUi() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initData();
    }

    protected void initData() {
    }

    /**
     * Leaving without handing a selection back.
     */
    protected void onExit() {
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onBackPressed() {
        onExit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Whether uri may be checked: an already picked image always may; a new one only while fewer
     * than limitCount are picked, else the alert text is shown.
     */
    protected boolean canSelect(Uri uri) {
        if (uri == null) {
            return false;
        }
        if (selectedUris.contains(uri) || selectedUris.size() < limitCount) {
            return true;
        }
        Toast.makeText(this, alertText, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Adds or removes uri; false when it cannot be added because the limit is reached.
     */
    protected boolean updateSelection(Uri uri, boolean checked) {
        if (!checked) {
            selectedUris.remove(uri);
            return true;
        }
        if (selectedUris.contains(uri)) {
            return true;
        }
        if (selectedUris.size() >= limitCount) {
            return false;
        }
        return selectedUris.add(uri);
    }

    /**
     * Hands the selection back as "results" (file Uris) and closes.
     */
    protected void submit(int resultCode) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("results", selectedUris);
        setResult(resultCode, data);
        finish();
    }
}
