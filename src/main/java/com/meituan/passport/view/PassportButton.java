package com.meituan.passport.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.passport.clickaction.ClickAction;
import com.meituan.passport.module.ControllerAware;
import com.meituan.passport.module.EnableController;

import java.util.ArrayList;
import java.util.List;

/**
 * The action button of a passport form: enabled while the inputs bound to it are valid, and on a
 * tap runs its before-click listener, then its click action.
 */
public class PassportButton extends AppCompatButton {
    private ClickAction clickAction;
    private View.OnClickListener beforeClickListener;
    private View.OnClickListener afterClickListener;
    private final List<Boolean> inputsValid = new ArrayList<>();
    private EnableController enableController;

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
            if (afterClickListener != null) {
                afterClickListener.onClick(v);
            }
        });
    }

    public void setClickAction(ClickAction clickAction) {
        this.clickAction = clickAction;
    }

    public void setBeforeClickActionListener(View.OnClickListener listener) {
        this.beforeClickListener = listener;
    }

    public void setAfterClickActionListener(View.OnClickListener listener) {
        this.afterClickListener = listener;
    }

    /**
     * The button is enabled only while every input added here is valid.
     */
    public void addInputView(PassportEditText input) {
        input.addEnableController(nextInput());
    }

    public void addInputView(InputMobileView2 input) {
        input.addEnableController(nextInput());
    }

    private EnableController nextInput() {
        final int index = inputsValid.size();
        inputsValid.add(false);
        return valid -> {
            inputsValid.set(index, valid);
            setEnabled(!inputsValid.contains(false));
        };
    }

    /** One more condition of the button's enabled state, set by its owner (a send countdown, a form check). */
    public EnableController getEnableControler() {
        if (enableController == null) {
            enableController = nextInput();
        }
        return enableController;
    }

    public void bindControlView(InputMobileView inputView) {
        inputView.addEnableController(nextInput());
    }

    public void addControllerAware(ControllerAware aware) {
        aware.bindController(getEnableControler());
    }
}
