/*
 * Lets script code open a comment input bar over the current page, placed above the soft keyboard,
 * and reports what the user typed back through the callback. Two entry points share one flow and
 * differ in their parameter keys, in how the list to scroll is found and in the key of the cancel
 * payload; each caches its own input view in a weak reference so later calls reuse it. On the UI
 * thread a call configures the view and attaches it once to a root container. It then registers a
 * KeyboardDetector whose shown event places and reveals the bar and scrolls the anchor into view,
 * and whose hidden event reports a cancel unless a send was recorded, then hides the bar. The
 * commentlist_inputView_issend tag links the submit listener to that hidden handler.
 */
package com.dianping.mtcontent.bridge;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dianping.mtcontent.KeyboardDetector;
import com.dianping.mtcontent.R;
import com.dianping.picasso.view.list.PicassoListView;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.meituan.android.myfriends.feed.widget.CommentDraftInputView;
import com.meituan.android.myfriends.feed.widget.CommentInputView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(
        name = "PicassoCommentListBridge",
        stateless = true
)
@Keep
public class CommentListBridge {

    /**
     * Tag of the list that showInputMethod scrolls; the view carrying it must be a
     * PicassoListView, since it is cast without a check.
     */
    private static final String LIST_VIEW_TAG = "PicassoCommentListViewTag";
    /**
     * Cached input view for showInputMethod, held weakly so the bridge does not keep it (and its
     * activity context) reachable; a cleared reference makes the next call build a new one.
     */
    private WeakReference<CommentDraftInputView> mInputViewW;
    /**
     * Separate cache for showInputWithAnchorAnimation, so the two entry points never share one
     * input view.
     */
    private WeakReference<CommentDraftInputView> mAInputViewW;

    public CommentListBridge() {
    }


    /**
     * Params keys: anchorTag (tag of the view to keep visible, may be empty), text (initial draft)
     * and hint. The callback may complete more than once per call: once with action send on
     * submit, and once with action cancel when the keyboard hides without a send. A host that is
     * not a PicassoVcListener fails with null; null params get no reply at all.
     */
    @PCSBMethod(
            name = "showInputMethod"
    )
    @Keep
    public void showInputMethod(final HostContext hostContext, final JSONObject params,
                                final JsCallback callback) {

        if (hostContext instanceof PicassoVcListener) {
            if (params != null) {
                ((PicassoVcListener) hostContext).postOnUIThread(new Runnable() {
                    public void run() {
                        final CommentDraftInputView inputView;
                        // The context is cast to Activity, so callers need a host backed by an
                        // activity. Pan mode shifts the window for the keyboard instead of
                        // resizing it.
                        Activity activity = (Activity) hostContext.getContext();
                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        String anchorTag = params.optString("anchorTag");
                        String text = params.optString("text");
                        String hint = params.optString("hint");
                        // An empty tag skips the lookup, and a tag with no match also leaves
                        // anchorView null; either way no scrolling happens later.
                        View anchorView =
                                TextUtils.isEmpty(anchorTag) ? null : ((PicassoVcListener) hostContext)
                                        .getPicassoView()
                                        .findViewWithTag(
                                                anchorTag);

                        // Builds a new view on the first call or after the cached one was
                        // collected; otherwise reuses it along with its current parent.
                        if (mInputViewW == null || mInputViewW.get() == null) {
                            inputView = new CommentDraftInputView(hostContext.getContext());
                            mInputViewW = new WeakReference<CommentDraftInputView>(inputView);
                        } else {
                            inputView = mInputViewW.get();
                        }
                        // Resets the send flag for this session, since a reused view may still
                        // carry true from an earlier submit.
                        inputView.setTag(R.id.commentlist_inputView_issend, false);
                        inputView.setCommentInputHint(hint);
                        inputView.requestInputFocus();
                        inputView.setCommentText(text);
                        inputView.setCommentInputHint(hint);

                        final CommentDraftInputView finalInputView = inputView;
                        // On submit, sends the text with action send, then marks the view so that
                        // the next keyboard-hidden event does not also report a cancel.
                        inputView.setOnCommentInputListener(new CommentInputView.OnCommentInputListener() {
                            @Override
                            public void onCommentSubmit(String comment) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("comment", comment);
                                    jsonObject.put("action", "send");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callback.sendComplete(jsonObject);
                                finalInputView.setTag(R.id.commentlist_inputView_issend, true);
                            }
                        });
                        final View finalAnchorView = anchorView;

                        // Stays hidden until the keyboard-shown callback reveals it above the
                        // keyboard.
                        inputView.setVisibility(View.GONE);
                        // Attaches the view only once; a reused view that is still in the
                        // hierarchy keeps its place.
                        if (inputView.getParent() == null) {
                            ViewGroup parentView = ((PicassoVcListener) hostContext).getPicassoView();
                            FrameLayout frameLayout =
                                    (FrameLayout) ((Activity) hostContext.getContext()).findViewById(
                                            android.R.id.content);

                            // Prefers the grandparent of android.R.id.content when it is a
                            // FrameLayout or RelativeLayout, so the bar sits over the whole
                            // content area; otherwise the view from getPicassoView is the parent.
                            if (frameLayout != null && frameLayout.getParent() != null) {
                                ViewParent viewParent = frameLayout.getParent().getParent();
                                if ((viewParent instanceof FrameLayout) ||
                                        (viewParent instanceof RelativeLayout)) {
                                    parentView = (ViewGroup) viewParent;
                                }
                            }
                            parentView.addView(inputView);

                        }
                        // A new detector and listener are set up on every call, bound to the
                        // activity that owns the input view.
                        KeyboardDetector keyboardDetector = new KeyboardDetector((Activity) inputView.getContext());
                        keyboardDetector.setKeyboardListener(new KeyboardDetector.KeyboardListener() {
                            @Override
                            public void onKeyboardShown(int keyboardHeight) {
                                ViewGroup.LayoutParams inputLayoutParams = finalInputView.getLayoutParams();
                                // The bottom margin equals the keyboard height, placing the input
                                // directly on top of the keyboard. Only margin params carry it.
                                if (inputLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                                    ((ViewGroup.MarginLayoutParams) inputLayoutParams).bottomMargin = keyboardHeight;
                                    finalInputView.setLayoutParams(inputLayoutParams);
                                }
                                finalInputView.setVisibility(View.VISIBLE);
                                // Scrolling needs both an anchor and a view tagged LIST_VIEW_TAG;
                                // without either, the bar only appears.
                                if (finalAnchorView != null) {
                                    View containerView = ((PicassoVcListener) hostContext)
                                            .getPicassoView()
                                            .findViewWithTag(LIST_VIEW_TAG);
                                    if (containerView != null) {
                                        Rect viewRect = new Rect();
                                        // Both this frame and getLocationOnScreen are in screen
                                        // coordinates, so they can be subtracted directly.
                                        containerView.getWindowVisibleDisplayFrame(viewRect);
                                        int[] position = new int[2];
                                        finalAnchorView.getLocationOnScreen(position);
                                        int anchorViewTop = position[1];
                                        int anchorViewBottom = anchorViewTop + finalAnchorView.getHeight();
                                        // Scrolls so the bottom of the anchor ends just above the
                                        // bar. With an anchor top of 1500 and a height of 100, its
                                        // bottom is 1600; a visible frame bottom of 1200 gives
                                        // scrollY 400, and a bar height of 150 gives offsetBottom
                                        // 550. The list scrolls by 550 and the anchor bottom lands
                                        // at 1050, which is 150 above the frame bottom. A negative
                                        // result scrolls the other way.
                                        int scrollY = anchorViewBottom - viewRect.bottom;
                                        int inputViewHeight = 0;
                                        if (finalInputView != null) {
                                            inputViewHeight = finalInputView.getCommentLayoutHeight();
                                        }
                                        int offsetBottom = inputViewHeight + scrollY;
                                        ((PicassoListView) containerView).getInnerView().smoothScrollBy(0, offsetBottom);
                                    }
                                }
                            }

                            @Override
                            public void onKeyboardHidden(int keyboardHeight) {
                                // The null check comes first so an unset tag is not unboxed. A
                                // cancel {comment, action: "cancel"} is reported only while the
                                // send flag is not set, and the flag is not cleared here.
                                if (finalInputView.getTag(R.id.commentlist_inputView_issend) == null ||
                                        !(boolean) finalInputView.getTag(R.id.commentlist_inputView_issend)) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("comment", finalInputView.getCommentText());
                                        jsonObject.put("action", "cancel");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    callback.sendComplete(jsonObject);
                                }
                                // The bar is hidden on every keyboard-hide, whether or not a
                                // cancel was reported.
                                finalInputView.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }

        } else {
            // Only a host that is not a PicassoVcListener gets an explicit failure, with null as
            // its payload.
            callback.sendFail(null);
        }


    }

    /**
     * Same flow as showInputMethod, but it reads anchorViewTag, editingText and plaseHolderText,
     * scrolls the list found by the caller-supplied containerViewTag, and reports the cancelled
     * draft under the key content instead of comment.
     */
    @PCSBMethod(
            name = "showInputWithAnchorAnimation"
    )
    @Keep
    public void showInputWithAnchorAnimation(final HostContext hostContext, final JSONObject params,
                                             final JsCallback callback) {

        if (hostContext instanceof PicassoVcListener) {
            if (params != null) {
                ((PicassoVcListener) hostContext).postOnUIThread(new Runnable() {
                    public void run() {
                        final CommentDraftInputView inputView;
                        Activity activity = (Activity) hostContext.getContext();
                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        String anchorTag = params.optString("anchorViewTag");
                        String text = params.optString("editingText");
                        String hint = params.optString("plaseHolderText");
                        // Defaults to empty. The view found by this tag must be a PicassoListView,
                        // since it is cast without a check when scrolling.
                        final String containerViewTag = params.optString("containerViewTag", "");
                        View anchorView =
                                TextUtils.isEmpty(anchorTag) ? null : ((PicassoVcListener) hostContext)
                                        .getPicassoView()
                                        .findViewWithTag(
                                                anchorTag);

                        if (mAInputViewW == null || mAInputViewW.get() == null) {
                            inputView = new CommentDraftInputView(hostContext.getContext());
                            mAInputViewW = new WeakReference<CommentDraftInputView>(inputView);
                        } else {
                            inputView = mAInputViewW.get();
                        }
                        // Cleared for the same reason as in showInputMethod: the reused view may
                        // still hold true from a previous send.
                        inputView.setTag(R.id.commentlist_inputView_issend, false);
                        inputView.setCommentInputHint(hint);
                        inputView.requestInputFocus();
                        inputView.setCommentText(text);
                        inputView.setCommentInputHint(hint);

                        final CommentDraftInputView finalInputView = inputView;
                        inputView.setOnCommentInputListener(new CommentInputView.OnCommentInputListener() {
                            @Override
                            public void onCommentSubmit(String comment) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("comment", comment);
                                    jsonObject.put("action", "send");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callback.sendComplete(jsonObject);
                                // Set after sending so that the keyboard-hidden handler skips its
                                // cancel report for this session.
                                finalInputView.setTag(R.id.commentlist_inputView_issend, true);
                            }
                        });
                        final View finalAnchorView = anchorView;

                        inputView.setVisibility(View.GONE);
                        if (inputView.getParent() == null) {
                            ViewGroup parentView = ((PicassoVcListener) hostContext).getPicassoView();
                            FrameLayout frameLayout =
                                    (FrameLayout) ((Activity) hostContext.getContext()).findViewById(
                                            android.R.id.content);

                            if (frameLayout != null && frameLayout.getParent() != null) {
                                ViewParent viewParent = frameLayout.getParent().getParent();
                                if ((viewParent instanceof FrameLayout) ||
                                        (viewParent instanceof RelativeLayout)) {
                                    parentView = (ViewGroup) viewParent;
                                }
                            }
                            parentView.addView(inputView);

                        }
                        KeyboardDetector keyboardDetector = new KeyboardDetector((Activity) inputView.getContext());
                        keyboardDetector.setKeyboardListener(new KeyboardDetector.KeyboardListener() {
                            @Override
                            public void onKeyboardShown(int keyboardHeight) {
                                // Same placement as in showInputMethod: the bottom margin is set
                                // to the keyboard height when the params support margins.
                                ViewGroup.LayoutParams inputLayoutParams = finalInputView.getLayoutParams();
                                if (inputLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                                    ((ViewGroup.MarginLayoutParams) inputLayoutParams).bottomMargin = keyboardHeight;
                                    finalInputView.setLayoutParams(inputLayoutParams);
                                }
                                finalInputView.setVisibility(View.VISIBLE);
                                if (finalAnchorView != null) {
                                    View containerView = ((PicassoVcListener) hostContext)
                                            .getPicassoView()
                                            .findViewWithTag(containerViewTag);
                                    if (containerView != null) {
                                        Rect viewRect = new Rect();
                                        containerView.getWindowVisibleDisplayFrame(viewRect);
                                        int[] position = new int[2];
                                        finalAnchorView.getLocationOnScreen(position);
                                        int anchorViewTop = position[1];
                                        int anchorViewBottom = anchorViewTop + finalAnchorView.getHeight();
                                        // Same offset as in showInputMethod: how far the bottom of
                                        // the anchor lies below the visible frame, plus the height
                                        // of the bar, so the anchor ends just above the bar.
                                        int scrollY = anchorViewBottom - viewRect.bottom;
                                        int inputViewHeight = 0;
                                        if (finalInputView != null) {
                                            inputViewHeight = finalInputView.getCommentLayoutHeight();
                                        }
                                        int offsetBottom = inputViewHeight + scrollY;
                                        ((PicassoListView) containerView).getInnerView().smoothScrollBy(0, offsetBottom);
                                    }
                                }
                            }

                            @Override
                            public void onKeyboardHidden(int keyboardHeight) {
                                // Reports the draft as content with action cancel when no send was
                                // recorded. The check for an unset tag comes first, so that null
                                // is not unboxed.
                                if (finalInputView.getTag(R.id.commentlist_inputView_issend) == null ||
                                        !(boolean) finalInputView.getTag(R.id.commentlist_inputView_issend)) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("content", finalInputView.getCommentText());
                                        jsonObject.put("action", "cancel");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    callback.sendComplete(jsonObject);
                                }
                                finalInputView.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }

        } else {
            // Null params got no reply above; only a host that is not a PicassoVcListener is
            // failed.
            callback.sendFail(null);
        }


    }

}
