/*
 * Registers the four image commands, chooseImage, previewImage, downloadImage and uploadImage, in
 * the module named media under business basic at version 0.0.1.
 */
package com.meituan.android.mtnb.media;

import com.meituan.android.mtnb.JsAbstractModule;

public class BasicMediaModule extends JsAbstractModule {

    public BasicMediaModule() throws Exception {
        super();
    }

    @Override
    protected void onInit() throws Exception {
        // Each entry pairs a command name with the class that handles it.
        addCommand("chooseImage", ImageCommand.class);
        addCommand("previewImage", ImagePreviewCommand.class);
        addCommand("downloadImage", ImageDownloadCommand.class);
        addCommand("uploadImage", ImageUploadCommand.class);
    }

    @Override
    protected String getCurrentName() {
        return "media";
    }

    @Override
    protected String getBusinessName() {
        return "basic";
    }

    @Override
    protected String getVersion() {
        return "0.0.1";
    }
}
