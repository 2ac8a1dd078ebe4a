/*
 * Shows a one-tap login screen for the carrier-reported phone number, with the operator icon, the
 * number fetched by the presenter and the terms text, and embeds an OAuth child fragment when
 * OAuthCenter is enabled. Pressing login asks for READ_PHONE_STATE and only then calls
 * presenter.startOperatorLogin; when carrier tips are on, the operator checkbox must be ticked
 * first. A denied request can lead to a dialog that opens the app's system settings, and returning
 * from there re-runs the check under the same request code, 1000. "Change number" routes to the
 * dynamic-code or password page chosen by LoginRecord. The presenter calls back through
 * setPhoneNumber, showLoading and the avatar methods, and is detached in onDestroy.
 */
package com.meituan.passport.mtui.login.chinamobile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.passport.BasePassportFragment;
import com.meituan.passport.LinkTouchMethod;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.dialogs.ProgressDialogFragment;
import com.meituan.passport.mtui.R;
import com.meituan.passport.mtui.args.LoginArguments;
import com.meituan.passport.mtui.args.LoginArgumentsBuilder;
import com.meituan.passport.mtui.login.LoginPage;
import com.meituan.passport.mtui.login.LoginPolicyController;
import com.meituan.passport.mtui.login.LoginRecord;
import com.meituan.passport.mtui.oauth.OAuthCenter;
import com.meituan.passport.mtui.oauth.OAuthFragment;
import com.meituan.passport.plugins.ImageDownloadHook;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.sso.SsoHelper;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.utils.SpannableHelper;
import com.meituan.passport.utils.StatisticsUtil;
import com.sankuai.meituan.navigation.Navigation;

public class ChinaMobileFragment extends BasePassportFragment implements
        View.OnClickListener, ChinaMobileContract.View2, ImageDownloadHook.Callback {

    /**
     * Created in initData before initViews runs, because initViews calls fetchMobileNumber on it.
     */
    private ChinaMobileContract.Presenter presenter;
    private ImageView operatorImage;
    private TextView phoneNumberView;
    private TextView loginButton;
    private TextView changeNumberButton;
    //图片默认 id
    private int defaultImageRes;
    /**
     * Read from the arguments in initData; policyController is created only when this is true.
     */
    private boolean fromOAuth;
    /**
     * Stays null unless the screen was opened from OAuth, which is why every use is null-checked.
     */
    private LoginPolicyController policyController;

    private AppCompatCheckBox operatorCheckBox;
    private View privacyTipsView;
    private TextView termAgreeView;
    private TextView operatorTermAgreeView;
    private LinearLayout operatorCenterTips;
    /**
     * Captured once in initData; it picks between the operator checkbox tips and the plain terms
     * line, and makes login require the checkbox.
     */
    private boolean carrierTipsEnabled;
    /**
     * Holds shouldShowRequestPermissionRationale as sampled just before the permission request, so
     * checkPermissionRationale can compare before and after.
     */
    private boolean permissionRequested;

    @Override
    protected int getLayoutId() {
        return R.layout.passport_fragment_china_mobile;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without an operator login plugin, defaultImageRes keeps its default of 0.
        if (PassportPlugins.getInstance().getOperatorLoginPlugin() != null) {
            defaultImageRes = PassportPlugins.getInstance().getOperatorLoginPlugin().getOperatorConfig().getDefaultIconRes();
        }

        presenter = new ChinaMobileLoginPresenter(this, this);
        // With no arguments, fromOAuth stays false and no policy controller is made.
        if (getArguments() != null) {
            fromOAuth = new LoginArguments(getArguments()).isFromOAuth();
        }

        if (fromOAuth) {
            policyController = new LoginPolicyController(this);
        }

        carrierTipsEnabled = PassportConfig.isCarrierTipsEnabled();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatisticsUtil.trackView(this, "b_uqf59186", "c_gdkxlx2v");
        if (OAuthCenter.INSTANCE.isEnabled()) {
            // Reuses an OAuth child fragment already registered under the tag, for example after
            // recreation, and adds it only if it is not attached, so the container does not get a
            // second copy.
            Fragment oAuthFragment = getChildFragmentManager().findFragmentByTag("flag_fragment_oauth");
            if (oAuthFragment == null) {
                Bundle args = new Bundle();
                args.putString("arg_fragment_type", LoginRecord.LoginMode.CHINA_MOBILE.getValue());
                oAuthFragment = OAuthFragment.newInstance(OAuthFragment.class, args);
            }

            if (!oAuthFragment.isAdded()) {
                // commitAllowingStateLoss lets the add go through even if the fragment's state has
                // already been saved.
                getChildFragmentManager().beginTransaction().add(R.id.passport_index_other, oAuthFragment,
                        "flag_fragment_oauth").commitAllowingStateLoss();
            }
        }

        operatorCenterTips = (LinearLayout) view.findViewById(R.id.passport_operator_center_tips);
        operatorCheckBox = (AppCompatCheckBox) view.findViewById(R.id.passport_mobile_operator_checkbox);
        privacyTipsView = view.findViewById(R.id.passport_account_privacy_tips);
        termAgreeView = (TextView) view.findViewById(R.id.passport_index_term_agree);
        operatorTermAgreeView = (TextView) view.findViewById(R.id.passport_mobile_operator_tip_term_agree);
        TextView chinamobileServive = (TextView) view.findViewById(R.id.passport_chinamobile_service);

        // With carrier tips, the operator tips block is shown and the terms line is made
        // INVISIBLE, so it still takes its space. The service text then gets a bottom margin of
        // -30 dp; at density 3.0 that is -90 px.
        if (carrierTipsEnabled) {
            operatorCenterTips.setVisibility(View.VISIBLE);
            termAgreeView.setVisibility(View.INVISIBLE);
            FrameLayout otherLayout = (FrameLayout) view.findViewById(R.id.passport_index_other);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chinamobileServive.getLayoutParams();
            params.bottomMargin = (int) (-30.0F * getResources().getDisplayMetrics().density);
            chinamobileServive.setLayoutParams(params);
        } else {
            operatorCenterTips.setVisibility(View.GONE);
            termAgreeView.setVisibility(View.VISIBLE);
        }

        operatorImage = (ImageView) view.findViewById(R.id.image);
        // An empty URL falls back to the default resource; otherwise the download is handed to the
        // hook with this fragment as its callback, and the image is set when that callback fires.
        String url = SsoHelper.getOperatorIconUrl(getContext());
        if (!TextUtils.isEmpty(url)) {
            PassportPlugins.getInstance().getImageDownloadHook().download(url, this);
        } else {
            operatorImage.setImageResource(defaultImageRes);
        }
        phoneNumberView = (TextView) view.findViewById(R.id.phone_number);
        loginButton = (TextView) view.findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        StatisticsUtil.trackView(this, "b_kpxy14rd", "c_lfb1eao8");

        changeNumberButton = (TextView) view.findViewById(R.id.change_number);
        changeNumberButton.setOnClickListener(this);
        StatisticsUtil.trackView(this, "b_group_nyuhpvw8_mv", "c_lfb1eao8");

        Drawable drawable = getResources().getDrawable(R.drawable.passport_ic_chinamobile_security);
        // The drawable is sized to 10 x 11.5 dp (20 x 23 px at density 2) because
        // setCompoundDrawables uses the bounds as set, not the intrinsic size.
        drawable.setBounds(0, 0, Utils.dp2px(getContext(), 10.0F), Utils.dp2px(getContext(), 11.5F));
        ((TextView) view.findViewById(R.id.passport_mobile_security_tips)).setCompoundDrawables(drawable, null, null, null);

        TextView term_agree = (TextView) view.findViewById(R.id.passport_index_term_agree);
        term_agree.setMovementMethod(LinkTouchMethod.getInstance());
        SpannableHelper.applyClickableSpan(term_agree);

        // Runs after phoneNumberView is bound, so a setPhoneNumber callback finds the view.
        presenter.fetchMobileNumber();

        termAgreeView.setMovementMethod(LinkTouchMethod.getInstance());
        SpannableHelper.applyClickableSpan(termAgreeView);
        operatorTermAgreeView.setMovementMethod(LinkTouchMethod.getInstance());
        SpannableHelper.applyClickableSpan(operatorTermAgreeView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the policy dialog each time the fragment starts and sets its auto-show flag to
        // true; onStop undoes the showing.
        if (policyController != null) {
            policyController.show();
            policyController.setPolicyAgreed(true);
        }
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        // Guards against a presenter callback arriving before the view is bound.
        if (phoneNumberView != null) {
            phoneNumberView.setText(phoneNumber);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == loginButton) {
            // With carrier tips on and the box unticked, only a hint popup appears and login does
            // not start.
            if (carrierTipsEnabled && !operatorCheckBox.isChecked()) {
                showPopupTips();
            } else {
                if (policyController != null) {
                    // Sets the dialog's auto-show flag to false before the permission check and
                    // login begin.
                    policyController.setPolicyAgreed(false);
                }
                checkPhonePermission();
                StatisticsUtil.trackClick(this, "b_978tvyjh", "c_gdkxlx2v");
                StatisticsUtil.trackClick(this, "b_7036d6g6", "c_lfb1eao8");
            }
        } else if (view == changeNumberButton) {
            navigateToLoginType();
            StatisticsUtil.trackClick(this, "b_group_nyuhpvw8_mc", "c_lfb1eao8");
        }
    }

    private void navigateToLoginType() {
        // The recorded mobile number and carrier name are passed on so the next page can prefill
        // them.
        String mobileNumber = LoginRecord.getInstance(getActivity()).getMobile();
        String carrierName = LoginRecord.getInstance(getActivity()).getCarrierName();
        Bundle args = new LoginArgumentsBuilder()
                .mobile(mobileNumber)
                .carrierName(carrierName)
                .build();
        // Only DYNAMIC and ACCOUNT navigate; any other mode leaves the user on this screen.
        LoginRecord.LoginMode type = LoginRecord.getInstance(getActivity()).getLoginMode(true);
        switch (type) {
            case DYNAMIC:
                Navigation.findNavController(getView()).navigate(LoginPage.DynamicAccount.getRoute(), args);
                break;
            case ACCOUNT:
                Navigation.findNavController(getView()).navigate(LoginPage.AccountPassword.getRoute(), args);
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading() {
        ProgressDialogFragment.showProgress(getChildFragmentManager(), R.string.passport_login_loading);
    }

    private void showPopupTips() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.passport_popupwindow_bg, null);
        // The popup is 104 x 28 dp (208 x 56 px at density 2). The y offset of -28 dp lifts it by
        // its own height, so its bottom lines up with the bottom of privacyTipsView instead of
        // hanging below it.
        PopupWindow popupWindow = new PopupWindow(contentView,
                (int) (104 * getResources().getDisplayMetrics().density) /*指定PopupWindow控件宽度*/,
                (int) (28 * getResources().getDisplayMetrics().density) /*指定PopupWindow控件高度*/);
        popupWindow.showAsDropDown(privacyTipsView, 0, -(int) (28 * getResources().getDisplayMetrics().density));
        // Focus and outside-touch settings are changed after showing, so update() is needed to
        // apply them to the visible window.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    private void checkPhonePermission() {
        // If permission is already granted, login starts at once; otherwise the rationale state is
        // stored and a request with code 1000 is made, answered in onRequestPermissionsResult.
        boolean granted = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            proceedLogin();
        } else {
            permissionRequested = ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), Manifest.permission.READ_PHONE_STATE);
            this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                    1000);
        }
    }

    private void proceedLogin() {
        presenter.startOperatorLogin();
    }

    private void onPermissionResult(@NonNull int[] grantResults) {
        // An empty grantResults array, as from an interrupted request, is handled as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            proceedLogin();
        } else {
            checkPermissionRationale();
        }
    }

    /**
     * Shows the settings dialog only when the rationale flag was false before the request and is
     * still false after. That happens, for example, when the system turns the request down without
     * prompting; an ordinary first denial sets the flag and returns quietly.
     */
    private void checkPermissionRationale() {
        boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), Manifest.permission.READ_PHONE_STATE);
        if (permissionRequested || shouldShowRequestPermissionRationale) {
            return;
        }
        showPermissionDialog(getActivity(), getString(R.string.group_permission_sdcard_message));
    }

    private void showPermissionDialog(Activity activity, String msg) {
        // Does nothing with a null activity, and skips showing if the activity is finishing.
        if (null != activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Not cancelable, so the user must pick one of the two buttons.
            builder.setCancelable(false);
            builder.setMessage(msg);
            builder.setPositiveButton(getString(R.string.group_permission_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens this app's details page in system settings, using request code 1000 so
                    // onActivityResult re-runs the permission check on return.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 1000);
                }
            });
            builder.setNegativeButton(getString(R.string.group_permission_btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            if (!activity.isFinishing()) {
                builder.create().show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes other than 1000 are ignored here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1000:
                onPermissionResult(grantResults);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from settings, whatever the resultCode, the permission is checked again, and
        // login proceeds if it is now granted; other codes go to the superclass.
        switch (requestCode) {
            case 1000:
                checkPhonePermission();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the dialog while stopped and sets auto-show to true again, matching onStart.
        if (policyController != null) {
            policyController.hide();
            policyController.setPolicyAgreed(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching stops the presenter from calling back into a destroyed fragment.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void showDefaultAvatar() {
        // Null-checked because the presenter or download callback may fire before initViews binds
        // the image view.
        if (operatorImage != null) {
            operatorImage.setImageResource(defaultImageRes);
        }
    }

    @Override
    public void showAvatar(Bitmap bitmap) {
        if (operatorImage != null) {
            operatorImage.setImageBitmap(bitmap);
        }
    }
}
