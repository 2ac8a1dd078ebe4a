/*
 * Reports height changes of a multi-line EditText as "input" binding events. Starting the binding
 * attaches an EditTextWatcher to the ref's view. The watcher records the text layout's height on
 * every global layout and, after each edit, compares the new height with the recorded one and with
 * the space inside the view's padding. When the text outgrows the box while growing, or falls
 * below it while shrinking, it computes a proposed height and calls fireEvent with the change, the
 * height and the text length. Stopping the binding or the a() teardown detaches both listeners.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.alibaba.android.bindingx.core.d;
import com.alibaba.android.bindingx.core.e;
import com.alibaba.android.bindingx.core.internal.a;
import com.alibaba.android.bindingx.core.internal.l;

import java.util.HashMap;
import java.util.Map;

public class InputBinder extends a {

    /**
     * Holds the single active watcher, set when the binding starts and cleared on stop and on
     * teardown.
     */
    EditTextWatcher textWatcher = null;

    InputBinder(Context ctx, e bindingXPlatformManager, Object... props) {
        super(ctx, bindingXPlatformManager, props);
    }

    @Override
    protected void a(@NonNull Map<String, Object> value) {

    }

    @Override
    public boolean a(@NonNull String anchorRef, @NonNull String eventType) {
        boolean flag = false;
        View target = h.b().a(anchorRef);
        if (target != null && target instanceof EditText) {
            EditText textView = (EditText) target;
            textWatcher = new EditTextWatcher(textView);
            textView.addTextChangedListener(textWatcher);
            flag = true;
            d.a("addTextChangedListener success ");
        } else {
            flag = false;
            d.a("addTextChangedListener fail ");
        }
        return flag;
    }

    @Override
    public void b(@NonNull String anchorRef, @NonNull String eventType) {
    }

    @Override
    public boolean c(@NonNull String anchorRef, @NonNull String eventType) {
        if (textWatcher != null) {
            textWatcher.detach();
            textWatcher = null;
        }
        c();
        return true;
    }

    @Override
    public void a() {
        super.a();
        if (textWatcher != null) {
            textWatcher.detach();
        }
        textWatcher = null;
        c();
    }

    private class EditTextWatcher implements TextWatcher {
        private EditText editText;
        /**
         * Last observed text-layout height in px, updated by the layout listener and after each
         * edit, so changedH is measured against the most recent layout.
         */
        int lastHeight;
        private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        private EditTextWatcher(final EditText dest) {
            this.editText = dest;
        final View body    = editText;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (dest.getLayout() != null){
                    lastHeight = dest.getLayout().getHeight();
                }

            }
        };
        // The layout listener keeps lastHeight current when the layout changes for reasons other
        // than typing.
        body.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        private void detach() {
            // Removes both listeners added for this watcher, so the EditText no longer calls back
            // into the binding.
            editText.removeTextChangedListener(this);
            editText.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }


        @Override
        public void afterTextChanged(Editable s) {
            // With no layout yet the heights are unknown, so the edit is ignored.
            if (editText.getLayout() == null) {
                return;
            }
            int currentHeigh = editText.getLayout().getHeight();
            int fullheight = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
            int d = fullheight - currentHeigh;

            int changedH = currentHeigh - lastHeight;
            lastHeight = currentHeigh;

            // Fires only when the text overflows and grew, or underfills and shrank. For example,
            // a view height of 100 with paddings of 10 and 10 gives fullheight 80; a layout
            // growing from 80 to 96 then gives d = -16 and changedH = 16, so finalH is
            // params.height + 16.
            if ((d < 0 && changedH > 0) || (d > 0 && changedH < 0)) {
                ViewGroup.LayoutParams params   = editText.getLayoutParams();
                int                    finalH = (params.height + changedH);
                try {
                    l.a(c_3, changedH
                            , finalH
                            , s.length()
                            , h.a());
                    if (!a(k, c_3)) {
                        a(a_4, c_3, "input");
                    }
                    // Sent with state "value", the height change, the proposed height and the text
                    // length.
                    fireEvent("value", changedH, finalH, s.length());
                } catch (Exception e) {
                    com.alibaba.android.bindingx.core.d.a("runtime error", e);
                }

            }

        }
    }

    private void fireEvent(String state, int dh, int height, int n) {
        // Nothing is sent when b_3 is null. dh and h pass through the inherited a(...) before
        // going into the map, while n and state go in unchanged.
        if (b_3 != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("dh", a(dh));
            params.put("h", a(height));
            params.put("n", n);
            params.put("state", state);
            params.put("source", f_2);
            b_3.a(params);
            d.a(">>>>>>>>>>>fire event:" + "(" + state + "," + a(dh) + "," + a(height) + ")");
        }
    }


}
