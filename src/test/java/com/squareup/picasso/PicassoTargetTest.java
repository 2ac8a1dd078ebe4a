package com.squareup.picasso;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dianping.imagemanager.Images;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import servers.ImageCdnServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicassoTargetTest {

    @Test
    public void loadsTransformedIntoTheImageViewTarget() throws Exception {
        ImageCdnServer cdn = new ImageCdnServer();
        try {
            String url = cdn.put("/p.png", Images.encode(20, 10, Color.YELLOW, Bitmap.CompressFormat.PNG));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final ImageView view = new ImageView(activity);
            final PicassoDrawableImageViewTarget target = new PicassoDrawableImageViewTarget(view);
            Picasso.with(activity).load(url).transform(new BitmapTransformation(activity) {
                @Override
                public Bitmap transformBitmap(Bitmap source) {
                    Bitmap half = createBitmap(source.getWidth() / 2, source.getHeight(), Bitmap.Config.ARGB_8888);
                    half.eraseColor(source.getPixel(0, 0));
                    return half;
                }

                @Override
                public String getKey() {
                    return "half";
                }
            }).into(target);
            Images.waitFor(() -> view.getDrawable() instanceof BitmapDrawable && target != null);
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            assertEquals(10, shown.getWidth());
            assertEquals(Color.YELLOW, shown.getPixel(1, 1));
        } finally {
            cdn.stop();
        }
    }
}
