package com.meituan.passport.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.passport.clickaction.ClickAction;
import com.meituan.passport.module.ControllerAware;
import com.meituan.passport.module.EnableController;

/**
 * The action button of a passport form: enabled while the inputs bound to it are valid, and on a
 * tap runs its before-click listener, then its click action.
 */
public class PassportButton extends AppCompatButton {
    private ClickAction clickAction;
    private View.OnClickListener beforeClickListener;
    private final EnableController enableController = this::setEnabled;

    public PassportButton(Context context) {
        this(context, null);
    }

    public PassportButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(v -> {
            if (beforeClickListener != null) {
                beforeClickListener.onClick(v);
            }
            if (clickAction != null) {
                clickAction.onClick(v);
            }
        });
    }

    public void setClickAction(ClickAction clickAction) {
        this.clickAction = clickAction;
    }

    public void setBeforeClickActionListener(View.OnClickListener listener) {
        this.beforeClickListener = listener;
    }

    public EnableController getEnableControler() {
        return enableController;
    }

    public void bindControlView(InputMobileView inputView) {
        inputView.addEnableController(enableController);
    }

    public void addControllerAware(ControllerAware aware) {
        aware.bindController(enableController);
    }
}
