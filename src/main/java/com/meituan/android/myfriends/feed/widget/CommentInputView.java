/*
 * Builds a full-screen overlay whose bottom row holds a text field and a "发送" send label, and
 * hands submitted text to an OnCommentInputListener. A tap on the label checks login through the
 * user center and either submits or opens a sign-in deep link. submitComment trims the text,
 * notifies the listener, hides the keyboard or removes the view, clears the field and then calls
 * the onCommentSubmitted hook. On attach, a SoftKeyboardWatcher on the parent makes the overlay
 * clickable while the keyboard is up, so a tap outside the row closes it; with removeIfSelf set,
 * the view also removes itself from its parent.
 */
package com.meituan.android.myfriends.feed.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.android.myfriends.R;
import com.meituan.android.myfriends.common.utils.DisplayUtils;
import com.meituan.android.myfriends.common.utils.KeyboardUtils;
import com.meituan.android.myfriends.common.widget.SoftKeyboardWatcher;
import com.meituan.android.singleton.UserCenterHolder;
import com.meituan.passport.UserCenter;

/**
 * 评论输入框
 */
public class CommentInputView extends RelativeLayout implements
        GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener {

    /**
     * 评论信息的父视图布局
     */
    private LinearLayout commentLayout;

    /**
     * 评论信息输入View
     */
    private EditText inputEditText;

    /**
     * 评论信息的确认按钮
     */
    private TextView sendButton;

    /**
     * 当点击View区域后，是否移除此View
     */
    private boolean removeIfSelf;

    /**
     * While false, text changes stop updating the send label; setEnableInput sets this flag and
     * recomputes the label.
     */
    private boolean inputEnabled = true;

    /**
     * 评论监听器
     */
    private OnCommentInputListener commentInputListener;

    /**
     * View被移除的监听器
     */
    private OnViewRemovedListener viewRemovedListener;

    /**
     * 软键盘打开的监听器
     */
    private OnKeyboardOpenListener keyboardOpenListener;

    /**
     * Uses this view as its listener, receives events only through onTouch, and only onFling among
     * its callbacks acts.
     */
    private GestureDetector gestureDetector;

    /**
     * The parent that already has a keyboard watcher for this view
     */
    private ViewGroup watchedParent;

    /**
     * isLoggedIn fills this lazily from UserCenterHolder; it is package-private, so code in the
     * same package can assign it first.
     */
    UserCenter userCenter;

    public CommentInputView(final Context context) {
        super(context);
        // Runs in the constructor, so inputEditText, sendButton and commentLayout exist from
        // construction on.
        initViews();
    }

    /**
     * 设置软键盘打开的监听器
     *
     * @param listener
     */
    public void setOnKeyboardOpenListener(final OnKeyboardOpenListener listener) {
        keyboardOpenListener = listener;
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // 父View给自己全屏幕的空间
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        commentLayout = new LinearLayout(getContext());
        commentLayout.setOrientation(LinearLayout.HORIZONTAL);
        commentLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.myfriends_feed_background_comment_input));
        commentLayout.setPadding(0, DisplayUtils.dpToPx(getContext(), 9), 0, DisplayUtils.dpToPx(getContext(), 8));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pins the row to the bottom of the full-screen overlay, leaving the space above as the
        // tap-to-dismiss area.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        inputEditText = new EditText(getContext());
        // Setting a listener also makes the field clickable; the handler itself does nothing.
        inputEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        inputEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.myfriends_feed_background_comment_inputview));
        // The 1000-character cap applies to typed text and to text set through setCommentText.
        inputEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1000)});
        // 左侧的padding设置为10dp，底部设置为3dp
        inputEditText.setPadding(DisplayUtils.dpToPx(getContext(), 10), 0, 0, DisplayUtils.dpToPx(getContext(), 3));
        inputEditText.setLineSpacing(4, 0.9f);
        inputEditText.setTextSize(14);
        inputEditText.setHintTextColor(getResources().getColor(R.color.myfriends_feed_input_text_hint_color));
        inputEditText.setTextColor(getResources().getColor(R.color.myfriends_feed_input_text_color));
        // The field grows with its line count from 30dp up to 84dp.
        inputEditText.setMaxHeight(DisplayUtils.dpToPx(getContext(), 84));
        inputEditText.setMinHeight(DisplayUtils.dpToPx(getContext(), 30));

        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // A zero width with weight 1 gives the field all the row width the send label leaves.
        linearParams.weight = 1;
        linearParams.leftMargin = DisplayUtils.dpToPx(getContext(), 10);
        commentLayout.addView(inputEditText, linearParams);

        sendButton = new TextView(getContext());

        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        // 设置左侧和右侧各增加了20dp的padding
        sendButton.setPadding(DisplayUtils.dpToPx(getContext(), 20), 0, DisplayUtils.dpToPx(getContext(), 20), 0);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setText("发送");
        // Starts in the inactive colour because the field starts empty; submitComment ignores
        // empty or whitespace-only text anyway.
        sendButton.setTextColor(getResources().getColor(R.color.myfriends_feed_input_send_invalidate));
        sendButton.setTextSize(15);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    submitComment();
                } else {
                    openLoginPage();
                }
            }
        });

        commentLayout.addView(sendButton, linearParams);
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Uses the untrimmed length, so "  " activates the label, but submitComment then
                // rejects it after trimming.
                if (inputEnabled) {
                    if (s.length() > 0) {
                        sendButton.setClickable(true);
                        sendButton
                                .setTextColor(getResources()
                                        .getColor(R.color.myfriends_feed_input_send_validate));
                    } else {
                        sendButton.setClickable(false);
                        sendButton
                                .setTextColor(getResources()
                                        .getColor(R.color.myfriends_feed_input_send_invalidate));
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.addView(commentLayout, params);
        // Not clickable at first, so taps above the row go to views underneath until the keyboard
        // watcher enables clicks.
        setOnClickListener(null);
        setClickable(false);
        gestureDetector = new GestureDetector(this);
    }

    /*
     * 判断用户是否已登陆
     */
    public boolean isLoggedIn() {
        // If the holder returns null, the lookup is tried again on the next call.
        if (userCenter == null) {
            userCenter = UserCenterHolder.getUserCenter();
        }
        return userCenter != null && userCenter.isLoggedIn() ;
    }

    /**
     * 打开登陆页面
     */
    public void openLoginPage() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("exampleapp");
        uriBuilder.authority("www.exampleapp.example");
        uriBuilder.appendEncodedPath("signin");
        Intent actionIntent = new Intent();
        actionIntent.addCategory(Intent.CATEGORY_DEFAULT);
        actionIntent.setAction(Intent.ACTION_VIEW);
        actionIntent.setData(uriBuilder.build());
        actionIntent.setPackage(getContext().getPackageName());
        getContext().startActivity(actionIntent);
    }

    /**
     * 提交评论
     */
    public void submitComment() {
        // Requires a listener and non-blank trimmed text; for example, "  hi " is delivered as
        // "hi".
        if (commentInputListener != null && inputEditText != null
                && !TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
            setCommentInputHint(null);
            commentInputListener.onCommentSubmit(inputEditText.getText()
                    .toString().trim());
            // The listener is notified first, then the keyboard is hidden or the view removed, and
            // only then is the field cleared.
            if (removeIfSelf) {
                dismissInput();
            } else {
                hideKeyboard();
            }
            inputEditText.setText(null);
            // Called last because in the draft subclass, removing the view triggers detach, which
            // saves the still-filled text as a draft; this hook then deletes that draft.
            onCommentSubmitted();
        }
    }

    /**
     * 评论提交回调
     */
    protected void onCommentSubmitted() {}

    /**
     * 设置评论输入事件的监听器
     *
     * @param listener
     */
    public void setOnCommentInputListener(OnCommentInputListener listener) {
        this.commentInputListener = listener;
    }

    public void setOnViewRemovedListener(OnViewRemovedListener listener) {
        this.viewRemovedListener = listener;
    }

    /**
     * 设置输入的hint
     *
     * @param hint
     */
    public void setCommentInputHint(String hint) {
        if (inputEditText != null) {
            inputEditText.setHint(hint);
        }
    }

    /**
     * 设置评论文案
     *
     * @param text
     */
    public void setCommentText(String text) {
        if (inputEditText != null) {
            inputEditText.setText(text);
            // Moves the cursor to the end of the text as it stands after the length filter.
            inputEditText.setSelection(getCommentText().length());
        }
    }

    /**
     * 获取评论
     *
     * @return
     */
    public String getCommentText() {
        if (inputEditText != null) {
            return inputEditText.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * 设置是否依然移除此View
     *
     * @param removeIfSelf
     */
    public void setEnableRemoveIsSelf(boolean removeIfSelf) {
        this.removeIfSelf = removeIfSelf;
        // Disabling drops the outside-tap handler at once; enabling adds nothing here, since the
        // handler is attached the next time the keyboard is shown.
        if (!removeIfSelf) {
            this.setOnClickListener(null);
            this.setClickable(false);
        }
    }

    /**
     * 获取焦点
     */
    public void requestInputFocus() {
        if (inputEditText != null) {
            // The field is made focusable before requestFocus so the focus request can succeed.
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            KeyboardUtils.showKeyboardDelayed(inputEditText);
        }
    }

    public void setEnableInput(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
        if (sendButton != null) {
            // Clickability follows the flag alone, but the active colour needs both the flag and
            // non-empty text.
            sendButton.setClickable(this.inputEnabled);
            if (this.inputEnabled && inputEditText != null
                    && inputEditText.getText().length() > 0) {
                sendButton
                        .setTextColor(getResources()
                                .getColor(R.color.myfriends_feed_input_send_validate));
            } else {
                sendButton
                        .setTextColor(getResources()
                                .getColor(R.color.myfriends_feed_input_send_invalidate));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The keyboard opens automatically only in removeIfSelf mode.
        if (inputEditText != null && removeIfSelf) {
            KeyboardUtils.showKeyboardDelayed(inputEditText);
        }

        // Re-attaching to the same parent adds no second watcher; moving to a new parent adds one
        // more, and the parent checks inside keep older watchers from acting.
        if (getParent() != null && getParent() != watchedParent) {
            // One watcher is registered per parent; it acts only while this view is in that parent.
            final ViewGroup parent = (ViewGroup) getParent();
            watchedParent = parent;
            new SoftKeyboardWatcher(parent).addListener(new SoftKeyboardWatcher.KeyboardListener() {

                @Override
                public void onKeyboardShown(int estimatedKeyboardHeight) {
                    if (getParent() != parent) {
                        return;
                    }

                    if (keyboardOpenListener != null) {
                        keyboardOpenListener.onKeyboardOpen();
                    }

                    // Making the whole overlay clickable while the keyboard is up routes taps
                    // outside the row to onClick.
                    CommentInputView.this.setClickable(true);
                    CommentInputView.this.setOnClickListener(CommentInputView.this);
                }

                @Override
                public void onKeyboardHidden() {
                    if (getParent() != parent) {
                        return;
                    }

                    CommentInputView.this.setOnClickListener(null);
                    CommentInputView.this.setClickable(false);
                    // In removeIfSelf mode, closing the keyboard by any means also removes the
                    // view.
                    if (removeIfSelf) {
                        dismissInput();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (removeIfSelf) {
            dismissInput();
        } else {
            hideKeyboard();
        }
    }

    private void dismissInput() {
        hideKeyboard();
        // The listener fires only when the view was actually removed, so calling this again once
        // it is detached does nothing.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(CommentInputView.this);
            if (viewRemovedListener != null) {
                viewRemovedListener.onViewRemoved();
            }
        }
    }

    private void hideKeyboard() {
        if (inputEditText != null) {
            KeyboardUtils.hideKeyboard(inputEditText);
        }

    }

    /**
     * 获取公共评论的界面高度
     */
    public int getCommentLayoutHeight() {
        // Height is 0 before the first layout; an unspecified measure then gives its natural
        // height instead.
        int height = commentLayout.getHeight();
        if (height == 0) {
            commentLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = commentLayout.getMeasuredHeight();
        }
        return height;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Any nonzero movement on either axis counts, and returning false leaves the event
        // unconsumed.
        if (Math.abs(e1.getX() - e2.getX()) > 0 || Math.abs(e1.getY() - e2.getY()) > 0) {
            if (removeIfSelf) {
                dismissInput();
            } else {
                hideKeyboard();
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Forwards raw events so onFling can see them; the return value reports whether the
        // detector consumed the event.
        return gestureDetector.onTouchEvent(event);

    }

    /**
     * 评论事件的监听器
     *
     */
    public interface OnCommentInputListener {
        /**
         * Receives the trimmed text, which is never empty.
         */
        void onCommentSubmit(final String content);
    }

    /**
     * 软键盘打开事件的监听器
     *
     */
    public interface OnKeyboardOpenListener {
        void onKeyboardOpen();
    }

    /*
    * 评论界面消失事件的监听器
    * */
    public interface OnViewRemovedListener {
        void onViewRemoved();
    }
}
