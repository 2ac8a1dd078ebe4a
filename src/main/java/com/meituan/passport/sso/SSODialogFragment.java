/*
 * Bottom sheet that lets the user pick one of several SSO accounts and log in with it. The account
 * list comes from setSsoInfos, survives recreation through the saved-state bundle, and is rendered
 * in onResume by reusing or adding child rows in a LinearLayout through SSOAccountAdapter. Row
 * taps reach onItemClick to move the selection. The login button reaches onLoginClick, which emits
 * the selected SSOInfo on the PublishSubject returned by startEnterAnimation and then dismisses
 * the dialog. An empty list dismisses the dialog at once, and dialogShown blocks a second show
 * until finishDismiss.
 */
package com.meituan.passport.sso;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.LinkTouchMethod;
import com.meituan.passport.R;
import com.meituan.passport.dialogs.BottomDialogFragment;
import com.meituan.passport.utils.SpannableHelper;
import com.meituan.passport.view.PassportButton;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SSODialogFragment extends BottomDialogFragment {

    private List<SSOInfo> ssoInfos;
    private ViewGroup contentView2;
    private PassportButton loginButton;
    private LinearLayout optionLayout;
    private int selectedIndex = 0;
    private SSOAccountAdapter adapter;
    /**
     * A PublishSubject replays nothing, so only subscribers attached before the login click
     * receive the chosen account.
     */
    private rx.subjects.PublishSubject<SSOInfo> ssoSubject = rx.subjects.PublishSubject.create();
    private View.OnClickListener itemClickListener;

    /**
     * Set by show and cleared by finishDismiss.
     */
    private boolean dialogShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the list saved by onSaveInstanceState under the same key.
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_key_data")) {
            ssoInfos = savedInstanceState.getParcelableArrayList("extra_key_data");
        }
    }

    @ColorInt
    @Override
    protected int getOverlayColor() {
        return ContextCompat.getColor(getContext(), R.color.passport_sso_outside_color);
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup container) {
        contentView2 = (ViewGroup) inflater.inflate(R.layout.passport_popwindow_sso, container, false);
        return contentView2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        optionLayout = contentView2.findViewById(R.id.passport_sso_layout);
        loginButton = contentView2.findViewById(R.id.passport_sso_login);

        adapter = new SSOAccountAdapter(getContext());
        TextView ssoTermView = view.findViewById(R.id.passport_sso_term_agree);
        ssoTermView.setMovementMethod(LinkTouchMethod.getInstance());
        SpannableHelper.setupTermsText(ssoTermView);
        bindListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty list is not saved, so a recreated dialog has no accounts and refreshList
        // dismisses it.
        if (ssoInfos == null || ssoInfos.size() == 0) {
            return;
        }
        outState.putParcelableArrayList("extra_key_data", new ArrayList<>(ssoInfos));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the adapter on every resume, so the list set before showing is picked up here.
        adapter.setItems(ssoInfos);
        refreshList();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A repeated show through this overload is ignored while the flag is set; the
        // FragmentTransaction overload does not check it.
        if (dialogShown) {
            return;
        }
        dialogShown = true;
        super.show(manager, tag);
    }

    @Override
    @Deprecated
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    /**
     * Copies the list, so later changes by the caller do not affect the dialog.
     */
    public void setSsoInfos(List<SSOInfo> ssoInfos) {
        this.ssoInfos = new ArrayList<>(ssoInfos);
    }

    private void refreshList() {
        if (ssoInfos != null && ssoInfos.size() > 0) {
            // Surplus rows are removed from the end backwards so the remaining indexes stay valid;
            // with 4 rows and 2 accounts, indexes 3 and then 2 are removed.
            int childCount = optionLayout.getChildCount();
            int count = adapter.getCount();
            if (childCount > count) {
                for (int i = childCount - 1; i >= count; i--) {
                    optionLayout.removeViewAt(i);
                }
            }
            for (int i = 0; i < adapter.getCount(); i++) {
                // Existing rows are rebound and cleared of selection while keeping their listener;
                // new rows get the click listener before being added.
                if (i < childCount) {
                    View child = optionLayout.getChildAt(i);
                    View item = adapter.getView(i, child, contentView2);
                    item.setSelected(false);
                } else {
                    View item = adapter.getView(i, null, contentView2);
                    item.setOnClickListener(itemClickListener);
                    optionLayout.addView(item);
                }
            }
            // Reapplies the stored selection after every row has been cleared.
            selectItem(selectedIndex);
        } else {
            finishDismiss();
        }
    }

    public Observable<SSOInfo> startEnterAnimation() {
        return ssoSubject;
    }

    private void bindListeners() {
        loginButton.setClickAction(SSOLoginClickAction.create(this));
        itemClickListener = SSOItemClickListener.create(this);
    }

    void onLoginClick(View view) {
        loginButton.setText(R.string.passport_logining);
        // getInfo returns null for an out-of-range index, in which case null is emitted.
        ssoSubject.onNext(adapter.getInfo(selectedIndex));
        dismissWithAnimation();
    }

    void onItemClick(View view) {
        // The row's position in the layout equals its adapter index, because refreshList adds rows
        // in adapter order.
        int index = optionLayout.indexOfChild(view);
        if (index != selectedIndex) {
            updateSelection(selectedIndex, index);
            selectedIndex = index;
        }
    }

    /**
     * Equal indexes only select; otherwise the new row is selected before the old one is cleared.
     */
    private void updateSelection(int previous, int current) {
        if (previous == current) {
            selectItem(current);
        } else {
            selectItem(current);
            deselectItem(previous);
        }
    }

    private void selectItem(int pos) {
        // Positions past the current row count are ignored.
        if (pos < optionLayout.getChildCount()) {
            View item = optionLayout.getChildAt(pos);
            item.setSelected(true);
        }
    }

    private void deselectItem(int pos) {
        if (pos < optionLayout.getChildCount()) {
            View item = optionLayout.getChildAt(pos);
            item.setSelected(false);
        }
    }

    @Override
    public void finishDismiss() {
        // Clearing the flag lets the dialog be shown again.
        dialogShown = false;
        super.finishDismiss();
    }
}
