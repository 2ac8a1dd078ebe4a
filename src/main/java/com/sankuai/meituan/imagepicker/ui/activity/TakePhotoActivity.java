/*
 * Launches the camera app to write one photo to the file behind the inherited cameraUri. When the
 * camera reports success, the file exists, and the inherited canSelect and updateSelection accept
 * it, the screen submits RESULT_OK. Any other outcome calls onExit and finishes. onCreate starts
 * the camera and onActivityResult decides the outcome, so the two must stay paired through
 * REQUEST_CAMERA.
 */
package com.sankuai.meituan.imagepicker.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes one photo with the camera app into cameraUri and hands it back, added to the selection,
 * as "results" (the picker forwards its caller's result here).
 */
public class TakePhotoActivity extends ImagePickBaseActivity {
    private static final int REQUEST_CAMERA = 1;

    /**
     * The screen is addressed by action name, not by class. The limit, completion text, target Uri
     * and current selection travel under these extra keys.
     */
    public static Intent createIntent(int limitCount, String completionText, Uri cameraUri, ArrayList<Uri> selectedUris) {
        Intent intent = new Intent("com.meituan.android.intent.action.take_review_photo");
        intent.putExtra("lmits", limitCount);
        intent.putExtra("completion_text", completionText);
        intent.putExtra("camera_uri", cameraUri);
        intent.putExtra("selected", selectedUris);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the activity was recreated while the camera request was already
        // out. Launching again would open a second camera, and the first result still arrives
        // through onActivityResult.
        if (savedInstanceState == null) {
            // The path is read from cameraUri, so it must be a file Uri. Its parent directories
            // are created so the camera app has somewhere to write.
            File file = new File(cameraUri.getPath());
            file.getParentFile().mkdirs();
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file is wrapped in a content Uri under the authority package name plus
            // ".file-provider", which must match a provider the app declares.
            capture.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getPackageName() + ".file-provider", file));
            // Without this grant the camera app could not write through the content Uri.
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                startActivityForResult(capture, REQUEST_CAMERA);
            } catch (RuntimeException e) {
                onExit();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // The file check matters because a camera may report RESULT_OK without writing anything; a
        // false from canSelect or updateSelection also takes the exit path.
        if (resultCode == RESULT_OK && new File(cameraUri.getPath()).exists() && canSelect(cameraUri)
                && updateSelection(cameraUri, true)) {
            submit(RESULT_OK);
        } else {
            onExit();
            finish();
        }
    }
}
