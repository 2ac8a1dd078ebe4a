/*
 * Binds BaseTask to image requests for the image load executor.
 */
package com.dianping.imagemanager.image.loader;

class ImageLoadTask extends BaseTask<com.dianping.imagemanager.utils.downloadphoto.ImageRequest> {
}
