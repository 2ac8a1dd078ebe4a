/*
 * Turns a batch of chosen image files into a ChooseImageResult on a background thread and hands it
 * to the JS handler delegate on the main thread. compress reads each file's bounds, optionally
 * scales, recompresses and rotates it according to the request config, then fills a ChosenImage
 * with either a base64 JPEG data URL or a local id carrying the size and quality as query
 * parameters. EXIF orientation and GPS are added to each entry. The result object passed in is
 * filled in place and returned, so the caller owns it and sees the same instance in the callback.
 */
package com.calmeren.mtzp.service.knb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.utils.LocalIdUtils;
import com.dianping.titansmodel.ChooseImageResult;
import com.dianping.titansmodel.ChosenImage;
import com.sankuai.meituan.android.knb.image.KNBImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageEncodeTask extends AsyncTask<ImageEncodeTask.ImageTaskParams, Void, ChooseImageResult> {

  /**
   * Receives the finished result on the main thread, whether images were found or an error message
   * was set.
   */
  final IJSHandlerDelegate<ChooseImageResult> delegate;
  /**
   * Filled in place by compress and returned as the task result.
   */
  final ChooseImageResult result;

  ImageEncodeTask(IJSHandlerDelegate<ChooseImageResult> delegate, ChooseImageResult result) {
    this.delegate = delegate;
    this.result = result;
  }

  @Override
  protected ChooseImageResult doInBackground(ImageTaskParams... params) {
    return compress(params);
  }

  /**
   * A null or empty params array returns result untouched; only params[0] is read.
   */
  protected ChooseImageResult compress(ImageTaskParams... params) {
    if (params != null && params.length >= 1) {
      ImageTaskParams imageTaskParams = params[0];
      if (imageTaskParams.files != null && imageTaskParams.files.size() > 0) {
        List<ChosenImage> list = new ArrayList<>();
        Bitmap bitmap;
        BitmapFactory.Options options;

        for (File file : imageTaskParams.files) {
          // Null, missing or non-regular files are skipped without adding an entry, so the output
          // can be shorter than the input list.
          if (file == null || !file.exists() || !file.isFile()) {
            continue;
          }

          String filePath = file.getAbsolutePath();
          options = new BitmapFactory.Options();
          // Bounds-only decode: returns no pixels (bitmap is null here) and only fills outWidth
          // and outHeight, so without a config the base64 branch gets a null bitmap.
          options.inJustDecodeBounds = true;
          bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
          int width = options.outWidth;
          int height = options.outHeight;

          //压缩宽高处理
          int quality = 100;
          if (null != imageTaskParams.config) {
            // Each limit takes the larger of its fixed and maximum field; a value of 0 or less
            // means no limit on that side.
            int maxWidth = Math.max(imageTaskParams.config.width, imageTaskParams.config.maxWidth);
            int maxHeight = Math.max(imageTaskParams.config.height, imageTaskParams.config.maxHeight);
            if (maxHeight > 0 || maxWidth > 0) {
              double wRatio = maxWidth > 0 ? (double) maxWidth / width : Double.MAX_VALUE;
              double hRatio = maxHeight > 0 ? (double) maxHeight / height : Double.MAX_VALUE;
              // Both sides keep one scale factor, so the aspect ratio holds: a 4000x3000 image
              // with maxWidth 1000 and no height limit gives wRatio 0.25 and hRatio
              // Double.MAX_VALUE, so 1000x750. A ratio above 1 enlarges the image.
              double ratio = Math.min(wRatio, hRatio);
              width = (int) (ratio * width);
              height = (int) (ratio * height);
            }

            //处理大图bitmap
            bitmap = KNBImageUtil.createBitmap(width, height, options, file);

            //压缩质量
            quality = imageTaskParams.config.quality > 0 && imageTaskParams.config.quality < 100 ? imageTaskParams.config.quality : 100;
            if (imageTaskParams.config.correctOrientation) {
              //校正图片方向
              Matrix matrix = KNBImageUtil.scaleByExifInterface(file);
              if (matrix != null && bitmap != null) {
                try {
                  // An out-of-memory failure keeps the unrotated bitmap rather than failing the
                  // whole batch.
                  bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                } catch (OutOfMemoryError ignored) {
                }
              }
            }
          }

          ChosenImage info = new ChosenImage();
          info.width = width;//压缩后宽度
          info.height = height;//压缩后高度

          if (null != imageTaskParams.config && TextUtils.equals("base64", imageTaskParams.config.returnType)) {
            //返回base64格式图片二进制流
            if (null == bitmap) {
              // A file whose bitmap couldn't be built still gets an entry, with an empty base64
              // payload.
              info.localId = String.format("data:image/jpeg;base64,%s", "");
              list.add(info);
              continue;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] b = baos.toByteArray();
            info.localId = String.format("data:image/jpeg;base64,%s", Base64.encodeToString(b, Base64.DEFAULT));
          } else {
            //返回压缩路径地址
            LocalIdUtils.Builder builder = new LocalIdUtils.Builder(file);
            // Size parameters are added only when scaling changed the original bounds.
            if (height != options.outHeight) {
              builder.appendQuery("maxHeight", String.valueOf(height));
            }
            if (width != options.outWidth) {
              builder.appendQuery("maxWidth", String.valueOf(width));
            }
            // quality is always between 1 and 100 at this point, so the quality parameter is
            // always appended.
            if (quality > 0) {
              builder.appendQuery("quality", String.valueOf(quality));
            }
            String localId = builder.build();
            // An entry is dropped when no local id can be built.
            if (TextUtils.isEmpty(localId))
              continue;
            info.localId = localId;
          }

          // Orientation and GPS are read in both modes. If EXIF can't be read, orientation stays 0 and the
          // coordinates stay unset.
          int degree = readOrientation(filePath);
          info.orientation = degree;

          float[] output = new float[2];
          ExifInterface exifInterface;
          try {
            exifInterface = new ExifInterface(filePath);
            if (exifInterface.getLatLong(output)) {
              // output[0] is latitude and output[1] is longitude.
              info.latitude = String.valueOf(output[0]);
              info.longitude = String.valueOf(output[1]);
            }
          } catch (IOException ignored) {
          }
          list.add(info);
        }
        result.chosenImages = list.toArray(new ChosenImage[list.size()]);
      } else {
        result.errorMsg = "choose nothing.";
      }
    }
    return result;
  }

  /**
   * 读取 exif 里记录的图片旋转角度
   */
  private int readOrientation(String path) {
    // Any EXIF read failure or other orientation value (including mirrored ones) yields 0.
    int degree = 0;
    ExifInterface exif = null;
    try {
      exif = new ExifInterface(path);
    } catch (IOException e) {
    }
    if (exif != null) {
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
      if (orientation != -1) {
        switch (orientation) {
          case ExifInterface.ORIENTATION_ROTATE_90:
            degree = 90;
            break;
          case ExifInterface.ORIENTATION_ROTATE_180:
            degree = 180;
            break;
          case ExifInterface.ORIENTATION_ROTATE_270:
            degree = 270;
            break;
          default:
            break;
        }
      }
    }
    return degree;
  }

  @Override
  protected void onPostExecute(ChooseImageResult bResult) {
    // Runs on the main thread after doInBackground; subclasses can override deliverResult to
    // change how the result is handed over.
    deliverResult(bResult);
  }

  protected void deliverResult(ChooseImageResult result) {
    super.onPostExecute(result);
    // The "choose nothing." error also reaches the delegate through successCallback.
    delegate.successCallback(result);
  }

  /**
   * Only the first instance passed to execute is used; config may be null, in which case images
   * keep their original size and are returned as local ids.
   */
  protected static class ImageTaskParams {
    List<File> files;
    com.dianping.titansmodel.apimodel.ChooseImageArgs config;
  }

}
