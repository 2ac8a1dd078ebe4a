/*
 * Dialog that asks the user to confirm an identity: it shows a masked mobile number and then the
 * nickname and avatar returned by a ticket-keyed user-info request. The outcome goes out through
 * resultSubject, exposed by getUserObservable. The close button, the confirm button and cancelling
 * the dialog end it with a PassportException, while confirming the sign-up tips subscribes it to a
 * ticket login call. The ticket, mobile and country code come from arguments read in
 * onViewCreated. onSuccess and handleError switch between the normal and failed pages, which are
 * both hidden at the end of onViewCreated.
 */
package com.meituan.passport;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.converter.ErrorHandler;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.dialogs.SimpleTipsWithContinueButton;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.plugins.ImageDownloadHook;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.UserBaseInfo;
import com.meituan.passport.pojo.request.TicketParams;
import com.meituan.passport.service.ServiceRequest;
import com.meituan.passport.service.UserBaseInfoService;
import com.meituan.passport.utils.AccountApiProvider;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.utils.RxUtils;
import com.meituan.passport.utils.ToolbarStyleUtils;

public class IdentityVerificationFragment extends DialogFragment implements ErrorHandler, RequestCallback<UserBaseInfo>, ImageDownloadHook.Callback {
    private String mobile, countryCode, ticket;
    private ImageView avatarImage;
    private TextView nicknameText;
    private View normalPage, failedPage;

    /**
     * A PublishSubject only delivers events emitted after subscription, so callers must subscribe
     * through getUserObservable before the user acts.
     */
    private final rx.subjects.PublishSubject<User> resultSubject = rx.subjects.PublishSubject.create();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.PassportBase);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.passport_fragment_identify_verify, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.yoda_fragment_toolbar);
        setupToolbar(toolbar);
        return view;
    }

    /**
     * 设置 toolbar 样式
     */
    private void setupToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
        ToolbarStyleUtils.Style materials = ToolbarStyleUtils.getStyle(getActivity());
        toolbar.setBackground(materials.background);
        toolbar.getLayoutParams().height = materials.height;
//        toolbar 中的标题
        TextView title = (TextView) toolbar.findViewById(R.id.yoda_fragment_toolbar_title);
        title.setTextColor(materials.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, materials.titleSize);
        title.setText(R.string.passport_title_identify_confirm);
//        关闭按钮
        final ImageButton close = (ImageButton) toolbar.findViewById(R.id.yoda_fragment_toolbar_icon);
        // The close button is made square, with both sides equal to the toolbar height.
        close.getLayoutParams().height = materials.height;
        close.getLayoutParams().width = materials.height;
        close.setImageDrawable(materials.icon);
        close.setOnClickListener(this::onBackClick);
    }

    void onBackClick(View v) {
        // Ends resultSubject with the same error as onCancel before closing.
        this.resultSubject.onError(new PassportException(getResources().getString(R.string.passport_twice_identify_exception_tip), 1, ""));
        dismissAllowingStateLoss();
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        avatarImage = (ImageView) root.findViewById(R.id.identify_verify_image);
        nicknameText = (TextView) root.findViewById(R.id.identify_verify_name);
        TextView mobileText = (TextView) root.findViewById(R.id.identify_verify_mobile);
        failedPage = root.findViewById(R.id.identify_verify_page_failed);
        normalPage = root.findViewById(R.id.identify_verify_page_normal);

        root.findViewById(R.id.identify_verify_confirm).setOnClickListener(this::onReIdentifyClick);
        root.findViewById(R.id.identify_verify_not_confirm).setOnClickListener(this::showSignupTips);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys fall back to empty strings and "86"; without arguments the fields stay
            // unset.
            this.mobile = args.getString("mobile", "");
            this.ticket = args.getString("ticket", "");
            this.countryCode = args.getString("countryCode", "86");
        }
        // For example, "86" parses to 86, while non-numeric text throws, the exception is ignored
        // and 86 is kept for the formatter.
        int code = 86;
        try {
            code = Integer.parseInt(countryCode);
        } catch (Exception ignore) {

        }
        String secureMobile = ServiceManager.getInstance().getMobileFormatter(code).formatText(mobile);
        // For example, country code "86" gives "+86 " followed by the formatted number.
        secureMobile = "+" + countryCode + " " + secureMobile;
        mobileText.setText(Utils.formatString(getContext(), R.string.passport_identify_confirm_text, secureMobile));

        ServiceRequest userRequest = new UserBaseInfoService();
        userRequest.setRequest(new TicketParams(ParamEncoder.of(ticket)));
        userRequest.setFragment(this);
        userRequest.setCallback((RequestCallback) this);
        userRequest.setExceptionCallback(this);
        userRequest.submit();
        // The same ServiceRequest serves as the reload button's click listener, so reloading
        // resubmits the identical ticket request.
        root.findViewById(R.id.identify_verify_reload).setOnClickListener(userRequest);

        failedPage.setVisibility(View.GONE);
        normalPage.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(UserBaseInfo userInfo) {
        // Ignores results that arrive after detachment or that are null.
        if (!isAdded() || userInfo == null) {
            return;
        }
        normalPage.setVisibility(View.VISIBLE);
        failedPage.setVisibility(View.GONE);
        nicknameText.setText(userInfo.nickname);
        // The avatar is downloaded only when its URL is non-empty; the hook then calls showAvatar
        // or showDefaultAvatar.
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            PassportPlugins.getInstance().getImageDownloadHook().download(userInfo.avatar, this);
        }
    }

    @Override
    public void showDefaultAvatar() {
        avatarImage.setImageResource(R.drawable.passport_account_avatar_default);
    }

    @Override
    public void showAvatar(Bitmap bitmap) {
        // The bitmap is rounded using its own width as the size.
        avatarImage.setImageBitmap(Utils.createRoundBitmap(bitmap, bitmap.getWidth(), 0));
    }

    final void onReIdentifyClick(View view) {
        dismissAllowingStateLoss();
        // Ends resultSubject with the same tip-text exception used by the close button and cancel.
        resultSubject.onError(new PassportException(getResources().getString(R.string.passport_twice_identify_exception_tip), 1, ""));
    }

    final void showSignupTips(View view) {
        SimpleTipsWithContinueButton.Builder.newBuilder().setContinueListener(this::onTipsConfirm)
                .setContinueText(getString(R.string.passport_confirm2))
                .setMessage(getString(R.string.passport_identify_confirm_signup_tips))
                .build().show(getFragmentManager(), "tips");
    }

    rx.Observable requestTicketLogin(String mobile, String code) {
        // Uses the ticket read from the arguments together with the supplied mobile and code.
        return AccountApiProvider.getApi().ticketLogin(ticket, mobile, code);
    }

    void onTipsConfirm(DialogInterface dialog, int which) {
        // Whatever the ticket login observable emits, success or error, is forwarded into
        // resultSubject for getUserObservable subscribers.
        RxUtils.createObservable(this::requestTicketLogin).subscribe((rx.Observer) this.resultSubject);
    }

    public rx.Observable<User> getUserObservable() {
        return resultSubject.asObservable();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the dialog also ends resultSubject with the same exception.
        resultSubject.onError(new PassportException(getResources().getString(R.string.passport_twice_identify_exception_tip), 1, ""));
    }

    @Override
    public boolean handleError(PassportException e, boolean silentError) {
        // Returns true in both branches; when the fragment is added, it shows the failed page,
        // whose reload button resubmits the request.
        if (!isAdded()) {
            return true;
        }
        failedPage.setVisibility(View.VISIBLE);
        normalPage.setVisibility(View.GONE);
        return true;
    }

}
