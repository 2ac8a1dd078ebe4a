/*
 * An AlertDialog.Builder subclass that adds no behaviour; its constructors pass the context and
 * optional theme straight to the base builder.
 */
package com.sankuai.xm.imui.session.view.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * The kit's alert dialogs (menus, confirmations).
 */
public class DialogBuilder extends AlertDialog.Builder {
    public DialogBuilder(Context context) {
        super(context);
    }

    public DialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }
}
