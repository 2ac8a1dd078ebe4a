/*
 * Runs single sign-on login from a host fragment. show loads the stored SSO entries on the main
 * thread and passes them, through a weakly held callback, to onSsoInfoLoaded, which filters them
 * and shows a dialog tagged "sso". onSsoSelected turns a chosen entry into ShareLoginParams and
 * submits them through the SSO login service obtained from ServiceManager. The fragment is held
 * only weakly, so each step first checks that it still exists and is added. dismiss releases the
 * loader and removes a showing dialog.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.meituan.passport.ServiceManager;
import com.meituan.passport.converter.ErrorHandler;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.ShareLoginParams;
import com.meituan.passport.sso.SSODialogFragment;
import com.meituan.passport.sso.SSOInfo;
import com.meituan.passport.sso.SsoInfoLoader;
import com.meituan.passport.successcallback.SsoSuccessCallback;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.utils.RxUtils;
import com.meituan.passport.utils.SsoLoginTracker;

import java.lang.ref.WeakReference;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SsoLoginController {


    private WeakReference<Fragment> fragmentRef;
    private ServiceRequest<ShareLoginParams, User> loginService;
    private SSODialogFragment ssoDialog;
    private SsoInfoLoader ssoClient;
    private boolean autoShow = true;

    /**
     * The error handler reports each failure to SsoLoginTracker and returns true for every error.
     */
    public SsoLoginController(Fragment fragment, final String tag) {
        fragmentRef =
            new WeakReference<>(fragment
            );
        loginService = ServiceManager.getInstance().getService(LoginType.TYPE_SSO_LOGIN);
        loginService.setFragment(fragment);
        loginService.setCallback(new SsoSuccessCallback(fragment, tag));
        loginService.setExceptionCallback(new ErrorHandler() {
            @Override
            public boolean handleError(PassportException e, boolean world) {
                SsoLoginTracker.getInstance().onLoginFailed(fragment.getActivity(), tag);
                return true;
            }
        });
    }

    public void show() {
        Fragment fragment = fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) {
            //若当前Fragment已被移除宿主 or fragment已被回收,则不做处理
            return;
        }
        //查找已经添加的dialog
        Fragment found = fragment.getFragmentManager().findFragmentByTag("sso");
        // Reuses a dialog the fragment manager still holds under "sso", for example after the host
        // is recreated, instead of adding a second one.
        if (found instanceof SSODialogFragment) {
            ssoDialog = (SSODialogFragment) found;
        }
        if (ssoDialog == null) {
            ssoDialog = createDialog();
        }

        Utils.beforeShowDialog(fragment);
        // A dialog that is not yet added is shown only after the entries load, in onSsoInfoLoaded.
        // An already added dialog just replays its enter animation.
        if (!ssoDialog.isAdded()) {
            ssoClient = new SsoInfoLoader(fragment.getContext());
            ssoClient.fetchSSOInfos()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .filter(IsListNotEmptyFunc.getInstance())
                .subscribe(RxUtils.createSubscriber(new SsoInfoCallback(this)))
            ;
            return;
        }
        ssoDialog.startEnterAnimation()
            //我们确保在UI线程上进行
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .filter(IsSsoInfoNotNullFunc.getInstance())
            .subscribe(RxUtils.createSubscriber(SsoSelectAction.of(this)))
        ;
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    private boolean isSsoShowing() {
        return ssoDialog != null && ssoDialog.isAdded();
    }

    /**
     * 过滤sso信息后展示sso对话框
     */
    private void onSsoInfoLoaded(List<SSOInfo> ssoInfoList) {
        Fragment fragment = fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        List<SSOInfo> filteredInfo = filterInfos(fragment, ssoInfoList);
        // Results that arrive after dismiss has cleared the dialog, or while it is already
        // showing, are ignored.
        if (ssoDialog != null && !ssoDialog.isAdded()) {
            ssoDialog.setSsoInfos(filteredInfo);
            ssoDialog.startEnterAnimation()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .filter(SsoInfoNonNullFunc.getInstance())
                .subscribe(RxUtils.createSubscriber(SsoRetryAction.of(this)))
            ;

            Utils.beforeShowDialog(fragment);
            // With autoShow false, the entries and the animation subscription are prepared but the
            // dialog is never added.
            if (autoShow) {
                ssoDialog.show(fragment.getFragmentManager(), "sso");
            }
        }
    }

    /**
     * 释放sso,销毁SSO对话窗口
     */
    public void dismiss() {
        if (ssoClient != null) {
            ssoClient.release();
        }
        // ssoDialog is cleared only when it was showing, so an instance that was never shown is
        // kept for reuse by show.
        if (isSsoShowing()) {
            ssoDialog.dismissAllowingStateLoss();
            ssoDialog = null;
        }
    }

    /**
     * 移除包名为com.sankuai.movie的sso信息
     */
    private List<SSOInfo> filterInfos(Fragment fragment, List<SSOInfo> ssoInfoList) {
        if (fragment == null) {
            return null;
        }
        if (ssoInfoList == null || ssoInfoList.size() <= 0) {
            return ssoInfoList;
        }

        // Mutates and returns the caller's list. The break stops at the first match, so a removal
        // never shifts an index still to be visited: a list of size 3 with a match at index 1
        // comes back with size 2.
        int size = ssoInfoList.size();
        for (int i = 0; i < size; i++) {
            SSOInfo ssoInfo = ssoInfoList.get(i);
            if (ssoInfo != null && TextUtils.equals(ssoInfo.packagename, "com.sankuai.movie")) {
                ssoInfoList.remove(i);
                break;
            }
        }
        return ssoInfoList;
    }

    private SSODialogFragment createDialog() {
        return new SSODialogFragment();
    }

    /**
     * Nothing is submitted if the host fragment has been collected or is no longer added.
     */
    final void onSsoSelected(SSOInfo info) {
        Fragment fragment = fragmentRef.get();
        if (fragment != null && fragment.isAdded()) {
            loginService.setRequest(new ShareLoginParams(info.token, info.username)
            );
            loginService.submit();
        }
    }

    /**
     * Casts each emitted value to List<SSOInfo> and holds the controller weakly, so a pending load
     * does not keep it alive. If the controller has been collected, the loaded list is dropped.
     */
    private static class SsoInfoCallback implements rx.functions.Action1 {

        private WeakReference<SsoLoginController> controllerRef;

        @Override
        public void call(Object o) {
            dispatch((List<SSOInfo>) o);
        }

        private SsoInfoCallback(SsoLoginController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        public void dispatch(List<SSOInfo> ssoInfos) {
            SsoLoginController controller = controllerRef.get();
            if (controller != null) {
                controller.onSsoInfoLoaded(ssoInfos);
            }
        }
    }
}
