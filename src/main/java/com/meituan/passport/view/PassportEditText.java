/*
 * Every text change and every new validator re-evaluates validity and pushes it to all registered
 * controllers, and a controller added later gets the current state at once. Without a validator,
 * any non-empty text counts as valid. getParam and getParamAction expose the raw text, with "" in
 * place of null.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.meituan.passport.clickaction.ParamAction;
import com.meituan.passport.module.EnableController;

import java.util.ArrayList;
import java.util.List;

/**
 * An input of a passport form: its validator decides whether the text is acceptable, and the
 * controllers bound to it (a button, the form) follow that on every change.
 */
public class PassportEditText extends AppCompatEditText {

    public interface TextValidator {
        boolean isValid(Editable editable);
    }

    public interface EnableControllerHolder extends TextValidator {
    }

    private TextValidator validator;
    private final List<EnableController> controllers = new ArrayList<>();

    public PassportEditText(Context context) {
        this(context, null);
    }

    public PassportEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyControllers();
            }
        });
    }

    public void setEnableControler(TextValidator validator) {
        this.validator = validator;
        // Re-notifies immediately so bound controllers switch to the new rule without waiting for
        // an edit.
        notifyControllers();
    }

    /**
     * Valid once the text has at least this many characters.
     */
    public void setEnableLength(final int length) {
        // E.g. with length 6, "12345" is invalid and "123456" valid; the null check covers getText
        // returning null.
        setEnableControler(editable -> editable != null && editable.length() >= length);
    }

    public void addEnableController(EnableController controller) {
        controllers.add(controller);
        // Gives the new controller the current state right away instead of waiting for the next
        // edit.
        controller.setEnabled(isInputValid());
    }

    public boolean isInputValid() {
        Editable text = getText();
        return validator != null ? validator.isValid(text) : text != null && text.length() > 0;
    }

    private void notifyControllers() {
        boolean valid = isInputValid();
        // Every controller receives the same value, in registration order.
        for (EnableController controller : controllers) {
            controller.setEnabled(valid);
        }
    }

    public String getParam() {
        return getText() == null ? "" : getText().toString();
    }

    public ParamAction<String> getParamAction() {
        return this::getParam;
    }
}
