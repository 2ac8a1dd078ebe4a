/*
 * Checks that BaseRichTextView turns a JSON rich-text string into a Spanned with colour,
 * clickable-link and network-image spans, and that plain or malformed input is shown as the raw
 * text. The first test serves a generated PNG from a local ImageCdnServer and passes its URL in
 * the JSON, so the image span must really fetch it. The second test needs no server.
 */
package com.dianping.richtext;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.dianping.imagemanager.Images;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import servers.ImageCdnServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseRichTextViewTest {

    @Test
    public void showsStyledTextLinksAndInlineImages() throws Exception {
        // The server must be stopped in the finally block even when an assertion fails, so the try
        // begins right after it is created.
        ImageCdnServer cdn = new ImageCdnServer();
        try {
            String icon = cdn.put("/icon.png", Images.encode(8, 8, Color.RED, Bitmap.CompressFormat.PNG));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            BaseRichTextView view = new BaseRichTextView(activity);
            // One slot holds the link and one the action; the lambda can only write into an
            // effectively final array, not reassign locals.
            final String[] clicked = new String[2];
            view.setOnTextClickListener((link, action) -> {
                clicked[0] = link;
                clicked[1] = action;
            });
            view.setRichText("{\"rl\":[{\"te\":\"Hi \",\"tc\":\"#ff0000\"},{\"te\":\"more\",\"lk\":\"\",\"la\":\"open\"},"
                    + "{\"u\":\"" + icon + "\",\"w\":10,\"h\":10}]}");
            Spanned text = (Spanned) view.getText();
            // "Hi " is 3 characters and "more" is 4, and the image run adds one U+FFFC
            // object-replacement character, giving 8. So colour spans cover 0–3, the link covers
            // 3–7 and the image covers 7–8, which are the ranges queried below.
            assertEquals("Hi more\uFFFC", text.toString());
            ForegroundColorSpan red = text.getSpans(0, 3, ForegroundColorSpan.class)[0];
            assertEquals(Color.RED, red.getForegroundColor());

            text.getSpans(3, 7, LinkActionSpan.class)[0].onClick(view);
            assertEquals("open", clicked[1]);

            final NetworkImageSpan image = text.getSpans(7, 8, NetworkImageSpan.class)[0];
            // The image span loads its bitmap asynchronously, so this polls until the drawable
            // becomes a BitmapDrawable before reading a pixel.
            Images.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
            assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(2, 2));
        } finally {
            cdn.stop();
        }
    }

    @Test
    public void plainAndBrokenTextShowAsItIs() {
        BaseRichTextView view = new BaseRichTextView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setRichText("版本更新");
        assertEquals("版本更新", view.getText().toString());
        view.setRichText("{not json");
        assertEquals("{not json", view.getText().toString());
        // Accepts either a plain CharSequence or a Spanned that carries no spans over its first
        // character.
        assertTrue(!(view.getText() instanceof Spanned) || ((Spanned) view.getText()).getSpans(0, 1, Object.class).length == 0);
    }
}
