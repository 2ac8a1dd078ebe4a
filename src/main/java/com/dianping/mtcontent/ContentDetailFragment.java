/*
 * Hosts a Picasso-rendered content detail page: the page id and parameters come from the launching
 * intent's URI, the script for that id is fetched through PicassoClient, and a PicassoVcListener
 * is built on top of the PicassoView once the view has been measured. Lifecycle callbacks are
 * forwarded to that controller, and the `pendingResume` flag covers a resume that arrives before
 * the controller exists. A shared comment input bar is shown above the soft keyboard on request,
 * and submit or cancel results are reported back through a JsCallback. The title bar offers a
 * report entry whenever the feed detail carries a report URL.
 */
package com.dianping.mtcontent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.mtcontent.bridge.FeedDetail;
import com.dianping.mtcontent.statismanager.PicassoStatisticsProvider;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.model.PicassoJsResult;
import com.dianping.picassoclient.model.PicassoUpdateRequest;
import com.dianping.picassobox.PicassoBoxFragment;
import com.dianping.picassocommonmodules.views.PicassoWaterfallView;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.KeyboardBinder;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.dianping.util.DisplayUtils;
import com.meituan.android.common.ui.emptypage.EmptyPage;
import com.meituan.android.myfriends.feed.widget.CommentDraftInputView;
import com.meituan.android.myfriends.feed.widget.CommentInputView;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class ContentDetailFragment extends PicassoBoxFragment {

    private static final String TAG = "ContentDetailFragment";
    private ViewGroup rootView;
    private PicassoView picassoView;
    private String picassoId;
    private PicassoVcListener picassoVC;
    /**
     * Keyboard binding for the current controller; it is released before a new one is bound and
     * again in onDestroy.
     */
    private KeyboardBinder.KeyboardBinding vcHandle = null;
    /**
     * Starts true. onResume sets it false when no controller exists yet, so initPicassoVC knows it
     * must call onAppear itself and then sets it back to true.
     */
    private boolean pendingResume = true;
    /**
     * Every query parameter of the launch URI, including picassoid, is passed to the controller as
     * its initial data.
     */
    private JSONBuilder params = new JSONBuilder();
    private Subscription mSubscription;
    private DianpingTitleBar titleBar;
    private CommentDraftInputView commentBar;
    /**
     * Set by a submit and reset by each showCommentInput call, so hiding the keyboard reports a
     * cancel only when nothing was sent.
     */
    private boolean commentSent = false;
    private FeedDetail feedDetail;
    private EmptyPage errorPage;
    private View loadingView;
    private PicassoStatisticsProvider statisManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no URI, picassoId stays null and params stays empty.
        if (getActivity().getIntent() != null) {
            Uri uri = getActivity().getIntent().getData();
            if (uri != null) {
                picassoId = uri.getQueryParameter("picassoid");
                if (TextUtils.isEmpty(picassoId)) {
                    // Falls back to the default bundle when the picassoid parameter is missing or
                    // empty.
                    picassoId = "SocialInterface/src/FeedDetail/WaterFallFeedDetail/FeedDetailListVC-bundle.js";
                }
                Set<String> set = uri.getQueryParameterNames();
                for (String key : set) {
                    // For a key that appears more than once, getQueryParameter returns only its
                    // first value.
                    params.put(key, uri.getQueryParameter(key));
                }
            }
            Log.d(TAG, params.toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_contentdetail, container, false);
        picassoView = (PicassoView) rootView.findViewById(R.id.picassoview_contentdetail);
        picassoView.setAllowResize(false);
        picassoView.setAutoAdjust(true);
        titleBar = (DianpingTitleBar) rootView.findViewById(R.id.dtb_mtcontent_titlebar);
        titleBar.setData("内容详情");
        errorPage = (EmptyPage) rootView.findViewById(R.id.mtcontent_network_error);
        loadingView = rootView.findViewById(R.id.mtcontent_network_loading);
        // The provider is created only once, so a recreated view keeps the same statistics
        // instance; page enter is recorded on each view creation and page exit only in onDestroy.
        if (statisManager == null) {
            statisManager = new PicassoStatisticsProvider();
        }
        statisManager.onPageEnter(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPicassoJs();
        // Pan mode moves the window rather than resizing it; the comment bar then uses the
        // keyboard height as its bottom margin.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume before the script has loaded is recorded in pendingResume so that initPicassoVC
        // can replay it.
        if (picassoVC == null)
            pendingResume = false;
        else
            picassoVC.onAppear();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (picassoVC != null) {
            picassoVC.onDisappear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending script request so its callbacks do not touch views that have been
        // destroyed.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (statisManager != null) {
            statisManager.onPageExit(getActivity());
        }
        if (picassoVC != null) {
            picassoVC.onDestroy();
        }
        if (vcHandle != null) {
            KeyboardBinder.unbind(vcHandle);
            vcHandle = null;
        }
    }

    // load picasso source
    private void loadPicassoJs() {
        // Results whose content for picassoId is empty are filtered out and reach neither
        // callback, so the loading view stays up. An error shows the error page, and its button
        // calls this method again, which replaces mSubscription.
        PicassoClient.getInstance().init(getActivity().getApplicationContext());
        mSubscription = PicassoClient.getInstance()
                .getPicassoJs(new PicassoUpdateRequest(null, picassoId, null))
                .filter(new Func1<PicassoJsResult, Boolean>() {
                    @Override
                    public Boolean call(PicassoJsResult picassoJsMap) {
                        return !TextUtils.isEmpty(picassoJsMap.jsContents.get(picassoId));
                    }
                })
                .subscribe(new Action1<PicassoJsResult>() {
                    @Override
                    public void call(PicassoJsResult picassoJsMap) {
                        initPicassoVC(picassoJsMap.jsContents.get(picassoId));
                        errorPage.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "getPicassoJsWithParameters failed:" + throwable.getMessage());
                        errorPage.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        errorPage.setOnButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadPicassoJs();
                                errorPage.setVisibility(View.GONE);
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
    }

    private void initPicassoVC(final String jsContent) {
        Log.i(TAG, "initPicassoVC, jsContent length:" + jsContent.length());

        // Posting runs the setup after layout, so the measured width and height, converted from px
        // to dip, give the controller its frame size.
        picassoView.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()
                        && jsContent != null) {
                    Point frameSize = new Point();
                    frameSize.x = PicassoUtils.px2dip(getContext(), picassoView.getMeasuredWidth());
                    frameSize.y = PicassoUtils.px2dip(getContext(), picassoView.getMeasuredHeight());
                    // Any earlier controller is destroyed first, for example after a retry or a
                    // second emission, so only one stays alive.
                    if (picassoVC != null) {
                        picassoVC.onDestroy();
                    }
                    picassoVC = new PicassoVcListener(getActivity(), jsContent, frameSize, params.toJSONObject());
                    picassoVC.setStatisticsProvider(statisManager);
                    picassoVC.setPicassoView(picassoView);
                    picassoVC.setRenderListener(vcListener2);
                    picassoVC.alias = picassoId;
                    picassoVC.onLoad();
                    // Replays a resume that happened before the controller existed.
                    if (!pendingResume) {
                        picassoVC.onAppear();
                        pendingResume = true;
                    }
                    if (vcHandle != null) {
                        KeyboardBinder.unbind(vcHandle);
                    }
                    vcHandle = KeyboardBinder.bind(getActivity(), picassoVC);
                } else {
                    Log.i(TAG, "getActivity() == null");
                }
            }
        });
    }

    /**
     * The list may only exist after a render, so the scroll listener is attached again on each
     * render; setOnScrollListener replaces the earlier listener rather than adding another.
     */
    private PicassoVcListener.RenderListener vcListener2 = new PicassoVcListener.RenderListener() {

        @Override
        public void onRendered() {
            attachScrollListener();
        }
    };

    /**
     * 监听内部列表的滚动
     */
    private void attachScrollListener() {
        // Assumes the view carrying the list tag is a PicassoWaterfallView and casts it directly.
        if (picassoView != null) {
            View view = picassoView.findViewWithTag("PicassoFeedDetailVCListViewTag");
            if (view != null) {
                PicassoWaterfallView waterfallView = (PicassoWaterfallView) view;
                RecyclerView listView = waterfallView.getInnerView();
                if (listView != null) {
                    setScrollListener(listView);
                }
            }
        }
    }

    private void setScrollListener(RecyclerView listView) {
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    /**
     * Does nothing if the fragment is detached. One comment bar is reused across calls; each call
     * replaces its submit listener, so only the latest callback receives a submit. The bar stays
     * hidden until the keyboard is detected, and rootView must be a FrameLayout for the layout
     * params cast below.
     */
    public void showCommentInput(final View view, String placeHolder, String hintText, final JsCallback callback) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (commentBar == null) {
            commentBar = new CommentDraftInputView(getContext());
        }
        commentSent = false;
        // The placeHolder argument becomes the bar's initial text, not its hint.
        commentBar.setCommentText(placeHolder);
        commentBar.setCommentInputHint(hintText);
        commentBar.requestInputFocus();
        commentBar.setCommentInputHint(hintText);
        commentBar.setOnCommentInputListener(new CommentInputView.OnCommentInputListener() {
            @Override
            public void onCommentSubmit(String comment) {
                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("comment", comment);
                    jObj.put("action", "send");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.sendComplete(jObj);
                commentSent = true;
            }
        });
        commentBar.setVisibility(View.GONE);
        // The bar is added to rootView only the first time, so repeated calls do not add duplicate
        // children.
        if (commentBar.getParent() == null) {
            rootView.addView(commentBar);
        }

        KeyboardDetector detector = new KeyboardDetector(getActivity());
        detector.setKeyboardListener(new KeyboardDetector.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) commentBar.getLayoutParams();
                // A bottom margin equal to the keyboard height keeps the bar just above the
                // keyboard.
                layoutParams.bottomMargin = height;
                commentBar.setLayoutParams(layoutParams);
                commentBar.setVisibility(View.VISIBLE);
                if (view != null) {
                    View innerView = picassoView.findViewWithTag("PicassoFeedDetailVCListViewTag");
                    if (innerView != null) {
                        Rect rect = new Rect();
                        innerView.getWindowVisibleDisplayFrame(rect);
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        int bottom = location[1] + view.getHeight();
                        int draftHeight = commentBar != null ? commentBar.getHeight() : 0;
                        // Scrolls the list so the anchor view ends just above the comment bar, for
                        // example anchor bottom 1500, visible frame bottom 1200 and bar height 100
                        // give a scroll of 400 px; a negative result scrolls the other way.
                        int scrollY = bottom - rect.bottom + draftHeight;
                        findWaterfallView(innerView).getInnerView().smoothScrollBy(0, scrollY);
                    }
                }
            }

            @Override
            public void onKeyboardHidden(int height) {
                // Reports a cancel that carries the current draft text only when no submit
                // happened since showCommentInput.
                if (!commentSent) {
                    //如果评论没有发送去掉键盘需要回调给前端键盘点击收回事件
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put("comment", commentBar.getCommentText());
                        jObj.put("action", "cancel");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.sendComplete(jObj);
                }
                commentBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The height is in dp. The list's first item is placed height dp above the list's top, for
     * example height 50 at density 2 gives an offset of -100 px. The list must use a
     * StaggeredGridLayoutManager.
     */
    public void scrollListBy(int height) {
        runAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (picassoView != null) {
                    View view = picassoView.findViewWithTag("PicassoFeedDetailVCListViewTag");
                    if (isWaterfallView(view)) {
                        RecyclerView listView = findWaterfallView(view).getInnerView();
                        if (listView != null) {
                            listView.stopScroll();
                            final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) listView.getLayoutManager();
                            if (layoutManager != null) {
                                layoutManager.scrollToPositionWithOffset(0, -DisplayUtils.dip2px(getContext(), height));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Passes null through, otherwise casts with no type check.
     */
    private PicassoWaterfallView findWaterfallView(View view) {
        if (view == null) {
            return null;
        }
        return (PicassoWaterfallView) view;
    }

    private boolean isWaterfallView(View view) {
        return view instanceof PicassoWaterfallView;
    }

    /**
     * Uses titleBar, so it must be called after onCreateView. The more button is shown only for a
     * non-empty report URL; otherwise its visibility is left unchanged.
     */
    public void setFeedDetail(FeedDetail feedDetail) {
        this.feedDetail = feedDetail;
        if (this.feedDetail != null && !TextUtils.isEmpty(feedDetail.getReportUrl())) {
            titleBar.setShowMore(true);
            titleBar.setMoreClickListener(new DianpingTitleBar.OnMoreClickListener() {
                @Override
                public void onMoreClick() {
                    String[] items = new String[]{"投诉", "取消"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only index 0, the first item, starts the report URL as an implicit
                            // VIEW intent; the second item only closes the dialog. The URL is read
                            // from the field at click time.
                            switch (which) {
                                case 0:
                                    Intent intent = new Intent();
                                    intent.setData(Uri.parse(ContentDetailFragment.this.feedDetail.getReportUrl()));
                                    getContext().startActivity(intent);
                                    break;
                            }
                        }
                    });
                    builder.create().show();
                }
            });
        }
    }

    private void runAnimation(AnimatorListenerAdapter adapter) {
        // Runs the end callback at once, on the calling thread, with a null Animator; no animation
        // is played.
        adapter.onAnimationEnd(null);
    }
}
