/*
 * Login-page fragment that shows the third-party login row and runs the chosen login. initData
 * fetches the items for the page's fragment type from OAuthCenter, and initViews hands them to an
 * OAuthButtonBar. Taps return through FragmentItemListener to onOAuthItemClicked. A "more" tap
 * opens OAuthDialogFragment with the overflow items. Any other choice either navigates to the
 * china_mobile or account login pages, or starts the OAuth plugin's activity with request code 1.
 * An OK result is parsed, encoded and sent as an OAuth login request, and its success arrives
 * through UserLoginCallback at onLoginSuccess.
 */
package com.meituan.passport.mtui.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.meituan.passport.BasePassportFragment;
import com.meituan.passport.PluginChecker;
import com.meituan.passport.ServiceManager;
import com.meituan.passport.converter.ErrorHandler;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.mtui.R;
import com.meituan.passport.mtui.args.LoginArgumentsBuilder;
import com.meituan.passport.mtui.login.LoginPage;
import com.meituan.passport.mtui.login.LoginRecord;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.OAuthParams;
import com.meituan.passport.service.ServiceRequest;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.utils.LoginHelper;
import com.meituan.passport.utils.LoginStatistics;
import com.meituan.passport.utils.ToastUtils;
import com.sankuai.meituan.android.ui.widget.ViewToast;
import com.sankuai.meituan.navigation.Navigation;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OAuthFragment extends BasePassportFragment {

    private String fragmentType;
    private OAuthButtonBar buttonBar;
    private List<OAuthItem> oAuthItems;

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentType = bundle.getString("arg_fragment_type");
        }
        // fragmentType stays null without arguments; it picks the LoginMode that places the
        // china_mobile entry and tags every statistics call below.
        oAuthItems = OAuthCenter.INSTANCE.getOAuthItems(LoginRecord.LoginMode.fromType(fragmentType));
        if (oAuthItems == null) {
            oAuthItems = new ArrayList<>();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.passport_fragment_login_other;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        LinearLayout container = view.findViewById(R.id.passport_other_container);
        buttonBar = new OAuthButtonBar(oAuthItems, container)
                .setItemListener(itemListener).build();
    }

    /**
     * Set by a field initializer, so it already exists when initViews passes it to the bar.
     */
    OAuthButtonBar.OAuthItemListener itemListener = FragmentItemListener.create(this);

    void onOAuthItemClicked(OAuthItem itemData) {
        String type = itemData.type;
        // "more" is the type of the synthetic button that OAuthButtonBar adds when it hides items.
        if (TextUtils.equals(type, "more")) {
            OAuthDialogFragment fragment = OAuthDialogFragment.newInstance(getMoreItems());
            fragment.setItemSelectListener(new OAuthDialogFragment.ItemSelectListener() {
                @Override
                public void onItemSelected(DialogFragment dialog, OAuthDialogFragment.ItemData data) {
                    // The dialog is dismissed before logging in: OAuthDialogFragment gets its
                    // animated dismissal, and any other DialogFragment is dismissed allowing state
                    // loss.
                    if (dialog instanceof OAuthDialogFragment) {
                        ((OAuthDialogFragment) dialog).dismissWithAnimation();
                    } else {
                        dialog.dismissAllowingStateLoss();
                    }
                    loginWithType(data.getType(), data.getName());
                }
            });
            fragment.show(getChildFragmentManager(), "dialog");
        } else {
            loginWithType(type, itemData.name);
        }
    }

    /**
     * Prefills the remembered mobile and account, then opens the dynamic-code or password page
     * according to the stored mode; any other mode stays on this page.
     */
    private void startAccountLogin() {
        String userTypePhone = LoginRecord.getInstance(getActivity()).getMobile();
        String userTypeAccount = LoginRecord.getInstance(getActivity()).getAccount();
        Bundle bundle = new LoginArgumentsBuilder().mobile(userTypePhone).account(userTypeAccount).build();
        LoginRecord.LoginMode action = LoginRecord.getInstance(getActivity()).getLoginMode(true);
        switch (action) {
            case DYNAMIC:
                Navigation.findNavController(getView())
                        .navigate(LoginPage.DynamicAccount.getRoute(), bundle);
                break;
            case ACCOUNT:
                Navigation.findNavController(getView())
                        .navigate(LoginPage.AccountPassword.getRoute(), bundle);
                break;
        }
    }

    private List<OAuthDialogFragment.ItemData> getMoreItems() {
        List<OAuthDialogFragment.ItemData> list = new ArrayList<>();
        // An empty list results when the bar hides nothing, so the dialog then shows no rows.
        List<OAuthItem> moreItems = buttonBar.getMoreItems();
        if (moreItems != null && moreItems.size() > 0) {
            for (OAuthItem moreItem : moreItems) {
                list.add(OAuthDialogFragment.ItemData.create(moreItem.type, moreItem.name));
            }
        }
        return list;
    }

    private void loginWithType(String type, String loginTypeDesc) {
        OAuthCenter.LoginChannel loginChannel = OAuthCenter.LoginChannel.fromType(type);
        // Unknown types are recorded under the "other" channel name.
        LoginStatistics.getInstance().onOAuthItemClick(getActivity(), fragmentType, loginChannel.typeName);

       if (TextUtils.equals(type, "china_mobile")) {
            // 一键登录入口：若当前已是一键登录页，则跳转到账号登录页
           if (TextUtils.equals("china_mobile", fragmentType)) {
               startAccountLogin();
           } else {
               Navigation.findNavController(getView())
                       .switchTo(LoginPage.ChinaMobile.getRoute());
           }

        } else {
            // A null intent means the plugin offers no login for this type, and the toast names
            // the entry through loginTypeDesc.
            Intent intent = PassportPlugins.getInstance().getOAuthPlugin().getOAuthIntent(type);
            if (intent == null) {
                ToastUtils.makeToast(getView(), getResources().getString(R.string.passport_index_wechat_error, loginTypeDesc)).show();
            } else {
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            OAuthResult oAuthResult = PassportPlugins.getInstance().getOAuthPlugin().parseOAuthResult(data);
            if (oAuthResult != null) {
                if (PluginChecker.isPluginAvailable())
                    System.out.println("OAuthFragment:onActivityResult:success " + " result is not null");
                sendOAuthLogin(oAuthResult);
            } else {
                if (PluginChecker.isPluginAvailable())
                    System.out.println("OAuthFragment:onActivityResult:success " + " result is null");
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            if (PluginChecker.isPluginAvailable())
                System.out.println("OAuthFragment:onActivityResult:" + "cancel");
            String errorMsg = PassportPlugins.getInstance().getOAuthPlugin().getErrorMessage(data);
            if (!TextUtils.isEmpty(errorMsg)) {
                ViewToast toast = ToastUtils.makeToast(getView(), errorMsg);
                if (toast != null) {
                    toast.show();
                }
            }
        }
    }

    /**
     * Success reaches onLoginSuccess through UserLoginCallback, failure records a statistics
     * event, and the OAuth result is sent encoded by ParamEncoder.
     */
    private void sendOAuthLogin(OAuthResult oAuthResult) {
        ServiceRequest request = ServiceManager.getInstance().getService(LoginType.TYPE_OAUTH_LOGIN);
        request.setFragment(this);
        request.setCallback(UserLoginCallback.create(this));
        request.setExceptionCallback(new ErrorHandler() {
            @Override
            public boolean handleError(PassportException exception, boolean isTip) {
                LoginStatistics.getInstance().onOAuthLoginFailure(getActivity(), fragmentType);
                return true;
            }
        });
        request.setRequest(new OAuthParams(ParamEncoder.encode(oAuthResult)));
        request.submit();
    }

    /**
     * Login handling runs only while the fragment is attached; the success statistic is recorded
     * either way, with getActivity possibly null once detached.
     */
    void onLoginSuccess(User user) {
        if (this.isAdded()) {
            if (PluginChecker.isPluginAvailable())
                System.out.println("OAuthFragment:doSendThirdLoginRequest success:" + "OAuthFragment isAdded()=true");
            LoginHelper.handleLoginSuccess(user, getActivity(), 300);
        } else {
            if (PluginChecker.isPluginAvailable())
                System.out.println("OAuthFragment:doSendThirdLoginRequest success:" + "OAuthFragment isAdded()=false");
        }
        LoginStatistics.getInstance().onOAuthLoginSuccess(getActivity(), fragmentType);
    }
}
