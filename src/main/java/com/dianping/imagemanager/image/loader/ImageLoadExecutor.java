/*
 * Decodes local image files for load tasks on a thread pool sized from the CPU count. A task is
 * marked pending and wrapped in a DecodeTask that is submitted to the pool. Its run decodes the
 * file once through decodeImage, then, while holding the task's lock, gives that result to every
 * request queued on the task and sends message 3 or 4 for each. decodeImage chooses its path by
 * type code: bitmap decoding, possibly from a MediaStore thumbnail, raw bytes for codes 1 and 2,
 * or only the file path otherwise. decodeRequest runs the same decode for one request.
 */
package com.dianping.imagemanager.image.loader;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;

import java.io.File;
import java.util.Iterator;

class ImageLoadExecutor extends BaseExecutor<com.dianping.imagemanager.utils.downloadphoto.ImageRequest, com.dianping.imagemanager.utils.downloadphoto.ImageResult, ImageLoadTask> {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * With 4 available processors this gives 5 core threads; MAX_POOL_SIZE below gives 9.
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * The holder class is initialised only on the first getInstance call, and class initialisation
     * runs once, so the single instance is built lazily without explicit locking.
     */
    private static class InstanceHolder {
        static final ImageLoadExecutor INSTANCE = new ImageLoadExecutor();
    }

    public static ImageLoadExecutor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ImageLoadExecutor() {
        super(CORE_POOL_SIZE, MAX_POOL_SIZE);
    }

    @Override
    public ImageLoadTask createTask() {
        return new ImageLoadTask();
    }

    /**
     * The status is set to PENDING before submission, so the worker never sees this task in an
     * earlier state.
     */
    protected void enqueue(ImageLoadTask task) {
        task.setStatus(TaskStatus.PENDING);
        this.submit(new DecodeTask(task));
    }

    protected void markFinished(ImageLoadTask task) {
        task.setStatus(TaskStatus.FINISHED);
    }

    /**
     * Only a successful result goes through processResult; a null or failed result is returned
     * unchanged.
     */
    protected com.dianping.imagemanager.utils.downloadphoto.ImageResult decodeRequest(com.dianping.imagemanager.utils.downloadphoto.ImageRequest req) {
        com.dianping.imagemanager.utils.downloadphoto.ImageResult result = decodeImage(req.getFileType(), req.getImageUri().getFilePath(), req.getImageId(), req.getMaxWidth(), req.getMaxHeight(), req.needsArgb8888(), req.needsAnimDrawable());
        if (result != null && result.isSuccess()) {
            return this.processResult(req, result);
        }

        return result;
    }

    com.dianping.imagemanager.utils.downloadphoto.ImageResult decodeImage(int type, String filePath, int imageId, long maxWidth, long maxHeight, boolean needARGB8888, boolean needAnimDrawable) {
        com.dianping.imagemanager.utils.downloadphoto.ImageResult result;
        com.dianping.imagemanager.image.loader.decode.task.FileDecodeTask decodeTask = new com.dianping.imagemanager.image.loader.decode.task.FileDecodeTask(filePath);
        // For an invalid file, the result carries only the FileDecodeTask error code and never
        // gets a decode type.
        if (!decodeTask.isValid()) {
            result = new com.dianping.imagemanager.utils.downloadphoto.ImageResult(decodeTask.errorCode);
        } else {
            com.dianping.imagemanager.utils.ImageTypeUtils.ImageType t = com.dianping.imagemanager.utils.ImageTypeUtils.getImageType(filePath);
            // -1: derive the type from the file content
            if (type == -1) {
                // Image types not listed here leave type at -1, which the check below sends down
                // the bitmap path.
                switch (t) {
                    case JPEG:
                    case BMP:
                    case LOSSLESS_WEBP:
                    case EXTENDED_WEBP_WITH_ALPHA:
                    case PNG:
                    case SIMPLE_WEBP:
                    case PNG_A:
                        type = 0;
                        break;
                    case GIF:
                        type = 1;
                        break;
                    case ANIMATED_WEBP:
                        type = 2;
                        break;
                }
            }

            if(type == 0 ||
                    type == -1) {
                boolean isThumbnailImage = false;
                // Prefer the MediaStore thumbnail of the image when one exists on disk
                if (imageId > 0 && com.dianping.imagemanager.base.ImageManagerConfig.getInstance().contentResolver != null) {
                    Cursor cursor = null;
                    try {
                        String[] thumbQueryProjection = {
                                MediaStore.Images.Thumbnails.DATA,
                                MediaStore.Images.Thumbnails.IMAGE_ID
                        };

                        // The selection is built by appending the numeric id, and only the first
                        // matching row is read.
                        cursor = com.dianping.imagemanager.base.ImageManagerConfig.getInstance().contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                                thumbQueryProjection, MediaStore.Images.Thumbnails.IMAGE_ID + "=" + imageId, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            String thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                            File thumbFile = new File(thumbPath);
                            if (thumbFile.exists() && thumbFile.isFile()) {
                                isThumbnailImage = true;
                                // Only the decode task's path is redirected to the thumbnail; the
                                // filePath argument passed to decode stays the original.
                                decodeTask.filePath = thumbPath;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                result = com.dianping.imagemanager.image.loader.decode.BitmapDecoder.decode(decodeTask, t, filePath, maxWidth, maxHeight, needARGB8888, needAnimDrawable);
                if (isThumbnailImage) {
                    // The path is restored so a retry and any later reads use the original file; a
                    // failed thumbnail decode is retried from it.
                    decodeTask.filePath = filePath;
                    if (result == null || !result.isSuccess()) {
                        result = com.dianping.imagemanager.image.loader.decode.BitmapDecoder.decode(decodeTask, t, filePath, maxWidth, maxHeight, needARGB8888, needAnimDrawable);
                    } else {
                        // Report the original image size and apply its rotation to the thumbnail
                        try {
                            BitmapFactory.Options opts = decodeTask.getOptions();
                            opts.inPreferredConfig = needARGB8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                            // Only JPEG rotation is read; other types keep 0 and are neither
                            // swapped nor rotated.
                            int degree = 0;
                            if (t == com.dianping.imagemanager.utils.ImageTypeUtils.ImageType.JPEG) {
                                degree = decodeTask.getRotation();
                            }

                            // For 90 or 270 degrees the sides swap, e.g. bounds 4000x3000 with
                            // rotation 90 report width 3000 and height 4000.
                            if (degree == 0 || degree == 180) {
                                result.width = opts.outWidth;
                                result.height = opts.outHeight;
                            } else {
                                result.width = opts.outHeight;
                                result.height = opts.outWidth;
                            }

                            if (degree != 0) {
                                Matrix matrix = new Matrix();
                                Bitmap originalBitmap = result.getBitmap();
                                // Rotation is about the bitmap centre, and createBitmap applies
                                // the matrix to the whole bitmap, e.g. a 320x240 thumbnail at 90
                                // degrees becomes 240x320.
                                matrix.setRotate(degree, (float) originalBitmap.getWidth() / 2, (float) originalBitmap.getHeight() / 2);
                                float originalWidth = originalBitmap.getWidth();
                                float originalHeight = originalBitmap.getHeight();
                                Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, (int) originalWidth, (int) originalHeight, matrix, false);
                                // createBitmap can return the source instance itself, so the
                                // source is recycled only when a new bitmap was produced.
                                if (rotatedBitmap != originalBitmap) {
                                    originalBitmap.recycle();
                                }
                                result.setBitmap(rotatedBitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (type == 1 || type == 2) {
                // Codes 1 and 2 yield the file's bytes from readData(true) plus the detected image
                // type, not a decoded bitmap.
                result = new com.dianping.imagemanager.utils.downloadphoto.ImageResult(true, type).setData(decodeTask.readData(true)).setImageType(t).setFilePath(filePath);
            } else if (type == 3) {
                result = new com.dianping.imagemanager.utils.downloadphoto.ImageResult(true, 3).setFilePath(filePath);
            } else {
                // Code 3 and any other unknown code only record the path and leave decoding to the
                // result's consumer.
                result = new com.dianping.imagemanager.utils.downloadphoto.ImageResult(true, type).setFilePath(filePath);
            }

            if (result != null) {
                // Every non-null result from a valid file is tagged with decode type 1.
                result.setDecodeType(1);
            }
        }

        return result;
    }

    class DecodeTask extends TaskRunnable<com.dianping.imagemanager.utils.downloadphoto.ImageRequest, ImageLoadTask> {

        public DecodeTask(ImageLoadTask task) {
            super(task);
        }

        @Override
        public void run() {
            // The task may have been cancelled or finished while it waited in the pool, so the
            // decode is skipped.
            if (task == null || task.isCancelled() || task.getStatus() == TaskStatus.FINISHED) {
                return;
            }

            int imgId = task.request.getImageId();
            // Decode parameters come from the task, so all requests merged into it share one
            // decode.
            com.dianping.imagemanager.utils.downloadphoto.ImageResult result = decodeImage(task.getFileType(), task.getImageUri().getFilePath(), imgId, task.getMaxWidth(), task.getMaxHeight(), task.needsArgb8888(), task.needsAnimDrawable());
            // Locking the task keeps the walk over its request list from interleaving with other
            // code that holds the same lock.
            synchronized (task) {
                if (result != null && result.isSuccess()) {
                    result.setDecodeType(1);
                    Iterator<RequestHolder<com.dianping.imagemanager.utils.downloadphoto.ImageRequest>> iter = task.requestIterator();
                    while (iter.hasNext()) {
                        RequestHolder<com.dianping.imagemanager.utils.downloadphoto.ImageRequest> node = iter.next();
                        // Each request post-processes the shared result separately, so one request
                        // can succeed while another fails.
                        node.result = processResult(node.request, result);
                        if (node.result != null && node.result.isSuccess()) {
                            sendMessage(3, node);
                        } else {
                            sendMessage(4, node);
                        }
                        // Each node is removed through the iterator after its message is sent, so
                        // the task holds no requests once the loop ends.
                        task.removeRequest(iter);
                    }
                } else {
                    Iterator<RequestHolder<com.dianping.imagemanager.utils.downloadphoto.ImageRequest>> iter = task.requestIterator();
                    while (iter.hasNext()) {
                        RequestHolder<com.dianping.imagemanager.utils.downloadphoto.ImageRequest> node = iter.next();
                        // A null result becomes an ImageResult with code 10001; the same failure
                        // object is shared by all nodes and gets the task's load info.
                        node.result = result != null ? result : new com.dianping.imagemanager.utils.downloadphoto.ImageResult(10001);
                        node.result.setLoadInfo(task.getLoadInfo());
                        sendMessage(4, node);
                        task.removeRequest(iter);
                    }
                }
            }
        }
    }
}
