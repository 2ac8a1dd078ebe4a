/*
 * Runs a dialog that asks the holder of the assigned user to merge accounts and plays an animated
 * sequence around the union request. Pressing update either starts an external activity with the
 * token and jump URL, or sends the union request and plays the exit animations for the buttons and
 * rocket. When the close button's exit ends, four point views loop a middle animation until
 * updateDone is set by the request's outcome; the fourth point to finish shows the result. After a
 * success the background and window slide out, and the background's end, a close click or a cancel
 * each reach completeMerge, which dismisses once and emits the user. The flags updateDone,
 * updateSuccess, resumePending and mergeCompleted are shared by click handlers, Rx subscribers and
 * Handler callbacks, and each animation step is wired through ViewAnimationListener, which hides
 * its view when the animation ends.
 */
package com.meituan.passport.accountmerge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.RxUtils;
import com.meituan.passport.utils.UiUtils;

import java.lang.ref.WeakReference;

/**
 * Expects user to be assigned before onCreate, or the fragment removes itself. Listeners and
 * handlers hold it weakly and check isAdded or isVisible before acting.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AccountMergeFragment extends DialogFragment {
    /**
     * Supplies the mobile for the message, the token and the needVerifyUnion/unionJumpUrl choice;
     * onCreate reads it, so it must be set before the fragment is created.
     */
    protected User user;
    /**
     * Emits the user at most once, from completeMerge; it is created in the constructor, so
     * callers can subscribe before the dialog is shown.
     */
    protected rx.subjects.PublishSubject<User> userSubject;
    private Animation closeButtonExitAnim;
    private Animation updateButtonExitAnim;

    private Animation backgroundExitAnim;
    private Animation rocketFlyAnim;
    private Animation windowExitAnim;

    private AppCompatTextView rocketView;
    private TextView resultText;
    private View closeButton;
    private View updateButton;

    private View background;
    private View window;
    /**
     * Order matters: index i starts 63 * i ms after the first, which staggers the dots.
     */
    private View[] pointViews;

    private View rootView;

    /**
     * resultAnim and closeAnim are separate instances of the same point_start resource because
     * each carries its own listener.
     */
    private Animation resultAnim;
    private Animation closeAnim;

    /**
     * Ends the points' middle loop once true; set by the request's outcome or by a pending resume,
     * and cleared by the retry link.
     */
    private boolean updateDone = false;
    /**
     * Chooses the result shown: true gives the success text and a scheduled exit, false the retry
     * link. Starts true.
     */
    private boolean updateSuccess = true;
    /**
     * Consumed by the next onResume, which clears it again.
     */
    private boolean resumePending = false;
    /**
     * Guards completeMerge so that several exit paths emit the user only once.
     */
    private boolean mergeCompleted = false;

    private AccountApi accountApi;

    /**
     * With setRetainInstance(true) the subject and API made here survive a configuration change
     * along with the instance.
     */
    public AccountMergeFragment() {
        userSubject = rx.subjects.PublishSubject.create();
        accountApi = AccountApiFactory.getInstance().create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is STYLE_NORMAL, so the look comes only from the PassportDialogFragment theme.
        this.setStyle(0, R.style.PassportDialogFragment);
        if (user == null) {
            // nothing to show without a user: remove this fragment
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        // only retained when not nested in another fragment
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field so hideKeyboard can take its window token.
        rootView = inflater.inflate(R.layout.passport_fragment_account_merge, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = view.findViewById(R.id.passport_am_window_close);
        updateButton = view.findViewById(R.id.passport_am_update_button);
        window = view.findViewById(R.id.passport_am_window);
        rocketView = (AppCompatTextView) view.findViewById(R.id.passport_am_window_rocket);
        background = view.findViewById(R.id.passport_am_background);
        resultText = (TextView) view.findViewById(R.id.passport_am_result);

        pointViews = new View[] {
                view.findViewById(R.id.passport_am_point1),
                view.findViewById(R.id.passport_am_point2),
                view.findViewById(R.id.passport_am_point3),
                view.findViewById(R.id.passport_am_point4),
        };

        TextView messageTitle = (TextView) view.findViewById(R.id.passport_am_window_plane_title);
        messageTitle.setText(getString(R.string.passport_am_account_update));

        // Substitutes the user's mobile into the body text; see getMessageText.
        String msg = getMessageText(R.string.passport_am_plane_text, this.user);

        TextView messageBody = (TextView) view.findViewById(R.id.passport_am_window_plane_text);
        messageBody.setText(msg);

        // The window background and the rocket get the same tint, taken from UiUtils for this
        // context.
        ViewCompat.setBackgroundTintList(view.findViewById(R.id.passport_am_window_bg),
                ColorStateList.valueOf(UiUtils.getColor(getContext())));
        ViewCompat.setBackgroundTintList(rocketView, ColorStateList.valueOf(UiUtils.getColor(getContext())));

        // Depends on rootView, which onCreateView has set before this callback.
        hideKeyboard();

        bindClickListeners();
        // Must run before any exit animation plays, since the animation fields stay null until
        // here.
        setupAnimations();
    }


    /**
     * Example: a template "A ${user.mobile} B" with mobile "123" gives "A 123 B"; with a null user
     * or empty mobile it gives "A  B".
     */
    private String getMessageText(@StringRes int resSource, User user) {
        String plainText = getString(resSource);

        // An empty resource returns "" rather than null.
        if (TextUtils.isEmpty(plainText)) {
            return "";
        }

        // Templates without the placeholder come back unchanged.
        if (plainText.contains("${user.mobile}")) {
            if (user != null && !TextUtils.isEmpty(user.mobile)) {
                return plainText.replace("${user.mobile}", user.mobile);
            } else {
                return plainText.replace("${user.mobile}", "");
            }
        }

        return plainText;
    }

    /**
     * Closes any soft keyboard left open by the screen underneath; a null InputMethodManager is
     * skipped.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.rootView.getWindowToken(), 0);
        }
    }

    /**
     * Makes the next onResume treat the update as done and successful and play the exit
     * animations.
     */
    public void markResumePending() {
        this.resumePending = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the flags before playing, so the points that start after the close button's exit
        // end at once instead of looping.
        if (this.resumePending) {
            updateDone = true;
            updateSuccess = true;
            resumePending = false;
            playExitAnimations();
        }
        // Only the first point is checked; if it is showing, all four restart with no 1000 ms
        // offset and a new counter.
        if (pointViews[0].getVisibility() == View.VISIBLE) {
            restartPoints(pointViews[0]);
        }
    }

    /**
     * Wires each animation's start or end to the next step; ViewAnimationListener only forwards
     * events while the fragment is added.
     */
    private void setupAnimations() {
        ViewAnimationListener updateButtonAnimationListener = new ViewAnimationListener(updateButton, this);
        ViewAnimationListener closeButtonAnimationListener = new ViewAnimationListener(closeButton, this);
        ViewAnimationListener backgroundAnimationListener = new ViewAnimationListener(background, this);
        ViewAnimationListener resultTextAnimationListener = new ViewAnimationListener(resultText, this);
        ViewAnimationListener closeAnimationListener = new ViewAnimationListener(closeButton, this);

        // The close button's exit is the trigger for the dot loop: its start removes the click
        // listener, so it cannot be pressed while leaving, and its end starts the points.
        closeButtonAnimationListener.startEvents().subscribe(RxUtils.createSubscriber(this::hideView));
        closeButtonAnimationListener.endEvents().subscribe(RxUtils.createSubscriber(this::restartPoints));
        updateButtonAnimationListener.startEvents().subscribe(RxUtils.createSubscriber(this::hideView));
        // The background's exit end, not a user click, is what completes the merge after a
        // success.
        backgroundAnimationListener.endEvents().subscribe(RxUtils.createSubscriber(this::onBackgroundClicked));
        // The result text's end re-shows the text and, on success, schedules the window exit.
        resultTextAnimationListener.endEvents().subscribe(RxUtils.createSubscriber(this::showWithDelay));
        // closeAnim's end re-enables the close button after a failure.
        closeAnimationListener.endEvents().subscribe(RxUtils.createSubscriber(this::showCloseButton));

        updateButtonExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.passport_am_update_button_exit);
        closeButtonExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.passport_am_close_button_exit);
        rocketFlyAnim = AnimationUtils.loadAnimation(getContext(), R.anim.passport_am_rocket_fly);
        windowExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.passport_am_window_exit);
        // Reuses the close-button exit resource for the background, as its own instance with its
        // own listener.
        backgroundExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.passport_am_close_button_exit);
        resultAnim = AnimationUtils.loadAnimation(getContext(), R.anim.passport_am_point_start);
        closeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.passport_am_point_start);

        updateButtonExitAnim.setAnimationListener(updateButtonAnimationListener);
        closeButtonExitAnim.setAnimationListener(closeButtonAnimationListener);
        // A tension of 2 makes the window first pull back before it leaves.
        windowExitAnim.setInterpolator(new AnticipateInterpolator(2));
        // Has no subscribers; the listener only hides the window when the exit ends.
        windowExitAnim.setAnimationListener(new ViewAnimationListener(window, this));
        backgroundExitAnim.setAnimationListener(backgroundAnimationListener);
        resultAnim.setAnimationListener(resultTextAnimationListener);
        closeAnim.setAnimationListener(closeAnimationListener);
    }

    /**
     * Only detaches the click listener; the view is set GONE later by its listener's end callback.
     */
    private void hideView(View v) {
        v.setOnClickListener(null);
    }

    /**
     * The argument is ignored; it only fits the subscriber's View signature.
     */
    private void restartPoints(View pv) {
        startPointAnimations(true);
    }

    private void onWindowCloseClicked(View v) {
        completeMerge();
    }

    /**
     * The listener set the button GONE before emitting, so it is made visible again and given back
     * the click listener that hideView removed.
     */
    private void showCloseButton(View v) {
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this::onWindowCloseClicked);
    }

    /**
     * Called by the background exit's end, not by a click.
     */
    private void onBackgroundClicked(View v) {
        completeMerge();
    }

    /**
     * Undoes the GONE set by the listener. On failure nothing is scheduled, so the dialog waits
     * for the retry link or the close button.
     */
    private void showWithDelay(View v) {
        v.setVisibility(View.VISIBLE);
        if (updateSuccess) {
            new ExitAnimationHandler(this).sendEmptyMessageDelayed(0, 800);
        }
    }

    /**
     * Once the background's exit ends, completeMerge runs through its listener.
     */
    public void startExitAnimations() {
        background.startAnimation(backgroundExitAnim);
        window.startAnimation(windowExitAnim);
    }

    /**
     * Each call makes a new handler, so its counter starts at 0. Delays: restart gives 0, 63, 126,
     * 189 ms; otherwise 1000, 1063, 1126, 1189 ms.
     */
    private void startPointAnimations(boolean restart) {
        PointAnimationHandler pointAnimationHandler = new PointAnimationHandler(this);
        for (int i = 0; i < 4; i++) {
            Message msg = pointAnimationHandler.obtainMessage(0, pointViews[i]);
            pointAnimationHandler.sendMessageDelayed(msg, 63 * i + (restart ? 0 : 1000));
        }
    }

    private void bindClickListeners() {
        // 关闭按钮
        closeButton.setOnClickListener(this::onWindowCloseClicked);
        // 立即更新
        updateButton.setOnClickListener(this::onUpdateActionClicked);
    }

    private void onUpdateActionClicked(View view) {
        handleUnionAction();
    }

    /**
     * Dismisses before emitting, and the flag keeps later cancel, close or background-end calls
     * from emitting again.
     */
    private void completeMerge() {
        if (!mergeCompleted) {
            mergeCompleted = true;
            dismiss();
            this.userSubject.onNext(this.user);
        }
    }

    /**
     * Back press or touch outside also completes the merge and emits the user.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        completeMerge();
    }

    /**
     * Called by the fourth point's end animation, after updateDone has become true.
     */
    private void showResult() {
        resultText.setVisibility(View.VISIBLE);
        if (updateSuccess) {
            // 显示更新成功
            resultText.setSelected(true);
            resultText.setText(R.string.passport_am_update_success);
        } else {
            resultText.setSelected(false);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            SpannableString span = new SpannableString(getString(R.string.passport_am_repart_update));
            // Clearing updateDone first makes the new points loop until the retried request
            // reports; a user without needVerifyUnion == 1 only has the flag cleared.
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    updateDone = false;
                    // 更新失败了，关闭按钮要隐藏
                    if (user.needVerifyUnion == 1) {
                        performUnionMerge(user.token);
                        startPointAnimations(true);
                        // 隐藏关闭按钮
                        closeButton.setVisibility(View.GONE);
                        resultText.setVisibility(View.GONE);
                    }
                }
            }, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colours the same range as the clickable span, so the whole retry text looks like a
            // link.
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.passport_am_union_failed)), 0, span.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableStringBuilder.append(getString(R.string.passport_am_update_failed)).append(span);
            // Without LinkMovementMethod the ClickableSpan would receive no clicks.
            resultText.setMovementMethod(LinkMovementMethod.getInstance());
            resultText.setText(spannableStringBuilder);

            // 显示关闭
            closeButton.setVisibility(View.VISIBLE);
            // closeAnim's end then calls showCloseButton, restoring the click listener that
            // hideView removed.
            closeButton.setAnimation(closeAnim);
        }

        // Its listener sets the text GONE at the end, and showWithDelay then makes it visible
        // again.
        resultText.startAnimation(resultAnim);
    }

    /**
     * needVerifyUnion 2 with a URL opens the external activity, 1 sends the request here, and any
     * other value does nothing. A null user or token also returns without action.
     */
    private void handleUnionAction() {
        if (user == null || user.token == null) {
            return;
        }

        if (user.needVerifyUnion == 2 && !TextUtils.isEmpty(user.unionJumpUrl)) {
            // 打开 unionJumpUrl 链接
            openUnionActivity();
        } else if (user.needVerifyUnion == 1) {
            performUnionMerge(user.token);
            playExitAnimations();
        }
    }

    /**
     * Started from the activity with request code 12, so the activity, not this fragment, receives
     * the result.
     */
    private void openUnionActivity() {
        Bundle args = new Bundle();
        args.putString("token", user.token);
        args.putString("jumpUrl", user.unionJumpUrl);

        Intent intent = new Intent("com.meituan.android.intent.action.accountmerge");
        intent.putExtras(args);
        getActivity().startActivityForResult(intent, 12);
    }

    /**
     * The close button's exit end is what starts the dot animations.
     */
    private void playExitAnimations() {
        updateButton.startAnimation(updateButtonExitAnim);
        closeButton.startAnimation(closeButtonExitAnim);
        rocketView.startAnimation(rocketFlyAnim);
    }

    private void performUnionMerge(String token) {
        // Each outcome of the union request is routed by the filters below into one of three
        // handlers. The request starts once all four subscriptions below are made, so none of
        // them misses its answer.
        rx.Observable<rx.Notification<Result>> sharedToken = rx.Observable.just(token).flatMap(this::createUnionRequest).publish().autoConnect(4);
        // Only errors that are PassportException reach unionFailures; the completion notification
        // passes none of the filters below.
        rx.Observable<PassportException> unionFailures = sharedToken.filter(AccountMergeFragment::isPassportError)
                .map(notification -> notification.getThrowable()).cast(PassportException.class);

        rx.Observable<Throwable> otherErrors = sharedToken.filter(AccountMergeFragment::isOtherError).map(notification -> notification.getThrowable());
        rx.Observable<PassportException> passedFailures = unionFailures.filter(AccountMergeFragment::isNotMergeFailCode);

        // Only code 101178 marks the update failed; a success, any other PassportException and any
        // other error all mark it succeeded.
        unionFailures.filter(AccountMergeFragment::isMergeFailCode).subscribe(RxUtils.createSubscriber(this::onUnionFailure));
        rx.Observable.merge(otherErrors, passedFailures).subscribe(RxUtils.createSubscriber(this::onMergeError));
        sharedToken.filter(notification -> notification.isOnNext()).map(notification -> notification.getValue())
                .subscribe(RxUtils.createSubscriber(this::onMergeResult));
    }

    /**
     * materialize turns an error into a Notification value, so a failure reaches the filters as an
     * item instead of ending the shared stream with onError.
     */
    rx.Observable<rx.Notification<Result>> createUnionRequest(String token) {
        return RxUtils.createObservable((operateCode, eventSource) -> callUnionUser(token, operateCode, eventSource)).materialize();
    }


    rx.Observable<Result> callUnionUser(String token, String operateCode, String eventSource) {
        return accountApi.unionUser(token, operateCode, eventSource);
    }

    /**
     * Together with isOtherError it splits errors on PassportException; onNext and onCompleted
     * match neither.
     */
    private static Boolean isPassportError(rx.Notification notification) {
        return notification.isOnError() && notification.getThrowable() instanceof PassportException;
    }

    private static Boolean isOtherError(rx.Notification notification) {
        return notification.isOnError() && !(notification.getThrowable() instanceof PassportException);
    }

    /**
     * Exactly the complement of isMergeFailCode, so each PassportException goes to one handler.
     */
    private static Boolean isNotMergeFailCode(PassportException exception) {
        return 101178 != exception.code;
    }

    private static Boolean isMergeFailCode(PassportException exception) {
        return 101178 == exception.code;
    }

    /**
     * The exception is ignored; only the flags change.
     */
    void onUnionFailure(PassportException exception) {
        markUpdateFailed();
    }

    /**
     * Any error routed here is shown as a success.
     */
    void onMergeError(Throwable throwable) {
        markUpdateSucceeded();
    }

    void onMergeResult(Result result) {
        markUpdateSucceeded();
    }

    /**
     * updateDone is what lets each point's loop move on to its end animation.
     */
    private void markUpdateFailed() {
        this.updateDone = true;
        this.updateSuccess = false;
    }

    private void markUpdateSucceeded() {
        this.updateDone = true;
        this.updateSuccess = true;
    }

    /**
     * Forwards an animation's start and end as View events; weak references keep the listener from
     * holding the view or fragment, and events are dropped once the fragment is no longer added.
     */
    private static class ViewAnimationListener implements Animation.AnimationListener {
        WeakReference<View> viewRef;
        WeakReference<Fragment> fragmentRef;
        private rx.subjects.PublishSubject<View> endSubject;
        private rx.subjects.PublishSubject<View> startSubject;

        ViewAnimationListener(View view, Fragment fragment) {
            viewRef = new WeakReference<>(view);
            fragmentRef = new WeakReference<>(fragment);
            this.endSubject = rx.subjects.PublishSubject.create();
            this.startSubject = rx.subjects.PublishSubject.create();
        }

        @Override
        public void onAnimationStart(Animation animation) {
            final View view = viewRef.get();
            final Fragment fragment = fragmentRef.get();
            if (view != null && fragment != null && fragment.isAdded()) {
                startSubject.onNext(view);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            final View view = viewRef.get();
            final Fragment fragment = fragmentRef.get();
            if (view != null && fragment != null && fragment.isAdded()) {
                // The view is cleared and set GONE before emitting, so any subscriber that wants
                // it visible must set that again.
                view.clearAnimation();
                view.setVisibility(View.GONE);
                endSubject.onNext(view);
            }
        }

        /**
         * Repeats are not reported.
         */
        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        /**
         * Returns the subject itself; subscribers made after an end event do not see it.
         */
        rx.Observable<View> endEvents() {
            return this.endSubject;
        }

        rx.Observable<View> startEvents() {
            return this.startSubject;
        }
    }

    /**
     * Runs the window exit after the delay, but only if the fragment is still alive and visible
     * then.
     */
    private static class ExitAnimationHandler extends Handler {
        WeakReference<AccountMergeFragment> fragmentRef;

        ExitAnimationHandler(AccountMergeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AccountMergeFragment settingDialogFragment = fragmentRef.get();
            if (settingDialogFragment != null && settingDialogFragment.isVisible()) {
                settingDialogFragment.startExitAnimations();
            }
        }
    }

    /**
     * Drives one point's start, middle and end animations for each message; one instance serves
     * all four points of one run.
     */
    static class PointAnimationHandler extends Handler {
        /**
         * Counts points that finished their end animation in this run; the fourth triggers
         * showResult.
         */
        Integer pointCounter = 0;
        WeakReference<AccountMergeFragment> fragmentRef;

        PointAnimationHandler(AccountMergeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The point view placed in msg.obj by startPointAnimations.
            View pointView = (View) msg.obj;
            AccountMergeFragment settingFragment = fragmentRef.get();
            if (settingFragment != null && settingFragment.isVisible() && pointView != null) {
                // Fresh animation instances per point, because each needs its own listener and
                // subscribers.
                Animation startAnim = AnimationUtils.loadAnimation(settingFragment.getContext(), R.anim.passport_am_point_start);
                Animation middleAnim = AnimationUtils.loadAnimation(settingFragment.getContext(), R.anim.passport_am_point_middle);
                Animation endAnim = AnimationUtils.loadAnimation(settingFragment.getContext(), R.anim.passport_am_point_end);

                ViewAnimationListener endAnimListener = new ViewAnimationListener(pointView, settingFragment);
                ViewAnimationListener startAnimListener = new ViewAnimationListener(pointView, settingFragment);
                ViewAnimationListener middleAnimListener = new ViewAnimationListener(pointView, settingFragment);
                startAnim.setAnimationListener(startAnimListener);
                middleAnim.setAnimationListener(middleAnimListener);
                endAnim.setAnimationListener(endAnimListener);

                // Chain: start ends, then middle plays; each middle end either repeats middle or
                // plays end; end ends, then the counter goes up.
                startAnimListener.endEvents().subscribe(RxUtils.createSubscriber(v -> showPoint(middleAnim, v)));
                middleAnimListener.endEvents().subscribe(RxUtils.createSubscriber(v -> showPointWithInterval(settingFragment, endAnim, middleAnim, v)));
                endAnimListener.endEvents().subscribe(RxUtils.createSubscriber(v -> onPointAnimationEnd(settingFragment, v)));
                // Made visible after starting, since an earlier end callback may have left it
                // GONE.
                pointView.startAnimation(startAnim);
                pointView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Undoes the GONE set by the previous animation's listener before playing the next.
         */
        static void showPoint(Animation anim, View view) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(anim);
        }

        /**
         * 4 matches the number of point views, so the result shows once all dots have finished.
         */
        void onPointAnimationEnd(AccountMergeFragment fragment, View view) {
            synchronized (pointCounter) {
                pointCounter++;
                if (pointCounter == 4) {
                    fragment.showResult();
                }
            }
        }

        // keeps repeating the middle animation until the update has finished
        static void showPointWithInterval(AccountMergeFragment fragment, Animation endAnim, Animation middleAnim, View view) {
            // The listener set the view GONE when the middle animation ended, so it is re-shown
            // each round.
            view.setVisibility(View.VISIBLE);
            // updateDone is read again each time a middle animation ends, so the loop stops at the
            // first end after the request reports.
            if (fragment.updateDone) {
                view.startAnimation(endAnim);
            } else {
                view.startAnimation(middleAnim);
            }
        }

    }
}
