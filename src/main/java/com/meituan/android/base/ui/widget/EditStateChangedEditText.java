/*
 * An edit text that shows a right-hand clear icon only while it contains text: a pressed-look icon
 * while focused and a normal one otherwise. Focus changes and text edits both lead to
 * setDrawableState. The focus listener stores focus in isFocused, which the text watcher then
 * reuses because it gets no focus argument.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.meituan.android.base.ui.UiInternalUtils;
import com.meituan.android.common.ui.R;

/**
 * 当编辑框焦点改变时有如下变化： 1、无文本无焦点，右侧无元素、无清空按钮 2、无文本有焦点，右侧无元素、无清空按钮 3、有文本无焦点，右侧为普通状态的清空按钮
 * 4、有文本有焦点，右侧为按下状态的清空按钮
 * 
 */
public class EditStateChangedEditText extends EditText {

    // 标识当前是否有焦点
    private boolean isFocused = false;

    public EditStateChangedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditStateChangedEditText(Context context) {
        super(context);
        init(context);
    }

    public EditStateChangedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Calling setOnFocusChangeListener from outside replaces the listener installed here, and
     * after that isFocused no longer tracks focus.
     */
    private void init(Context context) {
        // 设置当编辑框的焦点发生变化时调用的回调监听器
        setOnFocusChangeListener(new FocusChangeListenerImpl());
        // 注册一个文本改变监听器，来判断是否显示清空按钮
        addTextChangedListener(new TextWatcherImpl());
        // Leaves a 5 dp gap between the text and the right-hand icon.
        setCompoundDrawablePadding(UiInternalUtils.dp2px(context, 5));
    }

    private class FocusChangeListenerImpl implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText et = (EditText) v;
            isFocused = hasFocus;
            String content = et.getText().toString();
            boolean visible = !TextUtils.isEmpty(content);
            setDrawableState(visible, hasFocus);
        }
    }

    private class TextWatcherImpl implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean visible = !TextUtils.isEmpty(s.toString());
            // Runs after every edit, so deleting the last character removes the icon at once.
            setDrawableState(visible, isFocused);
        }

    }

    /**
     * 根据编辑框的焦点和内容设置右侧drawable的状态
     * 
     * @param visible 编辑框是否有文本
     * @param hasFocus 编辑框是否有焦点
     */
    protected void setDrawableState(boolean visible, boolean hasFocus) {
        if (visible) {
            if (!hasFocus) {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.commonui_btn_edit_normal, 0);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.commonui_btn_edit_pressed, 0);
            }
        } else {
            // Resource id 0 in every slot clears all four compound drawables.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

}
