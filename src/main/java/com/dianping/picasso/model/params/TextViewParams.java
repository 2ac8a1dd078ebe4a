package com.dianping.picasso.model.params;

import android.graphics.Color;
import android.view.Gravity;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.TextModel;

public class TextViewParams extends PicassoModelParams<TextModel> {
    public int textColor = Color.BLACK;
    public int gravity = Gravity.CENTER_VERTICAL | Gravity.START;

    @Override
    public void switchModel(TextModel model) {
        super.switchModel(model);
        if (PicassoUtils.isValidColor(model.textColor)) {
            textColor = Color.parseColor(model.textColor);
        }
        if (model.textAlignment == 1) {
            gravity = Gravity.CENTER;
        } else if (model.textAlignment == 2) {
            gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        }
    }
}
