/*
 * Base fragment for the IM UI screens. It records the screen width on attach and finishes the host
 * activity if the client isn't initialized. It creates a Handler in onCreate, which the postTask
 * and cancelTask helpers use, and clears it in onDestroy. It dismisses its dialogs when the view
 * is destroyed. Theme updates come through onThemeChanged, which subclasses can seed via
 * initTheme.
 */
package com.sankuai.xm.imui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.sankuai.xm.base.util.DialogUtils;
import com.sankuai.xm.imui.ImuiClient;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.imui.common.util.DisplayUtils;
import com.sankuai.xm.imui.common.util.ViewUtils;
import com.sankuai.xm.imui.theme.Theme;
import com.sankuai.xm.imui.theme.ThemeManager;

public class BaseFragment extends Fragment implements ThemeManager.OnThemeChangedListener {

    /**
     * Static and shared by every instance; each attach overwrites it with that context's screen
     * width.
     */
    public static int phoneWidth;
    private Dialog mShowMsgDialog;
    private Dialog mNeverRequestDialog;
    protected Handler mHandler = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            phoneWidth = DisplayUtils.getScreenWidth(context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate keeps going after finishing the activity, so the handler is still created.
        if (!ImuiClient.getInstance().isInitialized()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        mHandler = new Handler();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Nulling the dialogs after dismissing them makes showNeverRequestMessage build a new
        // dialog for the next view.
        DialogUtils.dismiss(mShowMsgDialog);
        DialogUtils.dismiss(mNeverRequestDialog);
        mShowMsgDialog = null;
        mNeverRequestDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable and message, so no posted task runs after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        ThemeManager.getInstance().removeListener(this);
    }

    /**
     * Tasks posted before onCreate are silently dropped, because mHandler is still null.
     */
    public void postTask(Runnable runnable) {
        if (mHandler != null) {
            mHandler.post(runnable);
        }
    }

    public void postTask(Runnable runnable, int delayMills) {
        if (mHandler != null) {
            mHandler.postDelayed(runnable, delayMills);
        }
    }

    public void cancelTask(Runnable runnable) {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
    }

    public void showNeverRequestMessage(String message) {
        // The dialog is built once and cached, so later calls reuse it and their message is
        // ignored.
        if (mNeverRequestDialog == null) {
            mNeverRequestDialog = ViewUtils.createPermissionDialog(getActivity(), message);
        }
        if (mNeverRequestDialog != null) {
            DialogUtils.show(mNeverRequestDialog);
        }
    }

    protected short getChannel() {
        return SessionCenter.getInstance().getCurrentSession().getChannel();
    }

    /**
     * Does nothing by default; subclasses override it to apply the theme.
     */
    @Override
    public void onThemeChanged(Theme theme) {

    }

    /**
     * 为子类提供获取当前主题的方法，注意：避免重复调用onThemeChanged
     */
    protected void initTheme() {
        // The theme is looked up by the current session's channel; a null result skips the
        // callback.
        Theme iTheme = ThemeManager.getInstance().getTheme(getChannel());
        if (iTheme != null) {
            onThemeChanged(iTheme);
        }
    }
}
