/*
 * Touch handling for TextView links. On press it highlights the ClickableSpan under the finger. On
 * release it either opens a URLSpan's address with an ACTION_VIEW intent limited to this app's
 * package, or runs the span's own onClick. A press or release that hits no span clears the
 * selection and, like every other action, falls through to LinkMovementMethod. getInstance returns
 * one shared instance.
 */
package com.meituan.passport;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMethod extends LinkMovementMethod {

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static LinkTouchMethod instance;


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates. For example, a touch at x=120 in a
            // view with 16 px left padding, scrolled 30 px, maps to 120-16+30 = 134.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            final ClickableSpan[] link = buffer.getSpans(off,
                    off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // When spans overlap, only the first one found at the offset is acted on.
                    ClickableSpan clickableSpan = link[0];
                    if (clickableSpan instanceof URLSpan) {
                        final Uri uri = Uri.parse(((URLSpan) clickableSpan).getURL());
                        final Context context = widget.getContext();

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // setPackage keeps the intent inside this app. A URL that none of this
                        // app's activities handles raises ActivityNotFoundException, which is only
                        // logged.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
                        }
                    } else {
                        //执行点击事件
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // On press the whole span is selected, so the link shows as highlighted until
                    // release.
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                // Both press and release on a link are consumed, so LinkMovementMethod never sees
                // them.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        // Moves, cancels and taps outside a link are left to LinkMovementMethod.
        return super.onTouchEvent(widget, buffer, event);
    }


    public static LinkTouchMethod getInstance() {
        if (instance == null) {
            instance = new LinkTouchMethod();
        }

        return instance;
    }

}
