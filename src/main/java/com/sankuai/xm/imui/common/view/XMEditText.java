/*
 * Edit text that handles the paste menu action itself, so clipboard text can first pass through an
 * optional PasteTransformer; every other menu action goes to the base class.
 */
package com.sankuai.xm.imui.common.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.Selection;
import android.util.AttributeSet;

public class XMEditText extends AppCompatEditText {

    private PasteTransformer pasteListener;

    public XMEditText(Context context) {
        super(context);
    }

    public XMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XMEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            // 这里就是点击了粘贴需要做的事情。
            int min = 0;
            int max = getText().length();
            // Without focus the whole text is replaced. With focus the selection is replaced
            // whichever way it runs, so a selection from 3 back to 1 gives min 1 and max 3.
            if (isFocused()) {
                final int selStart = getSelectionStart();
                final int selEnd = getSelectionEnd();

                min = Math.max(0, Math.min(selStart, selEnd));
                max = Math.max(0, Math.max(selStart, selEnd));
            }

            final ClipboardManager clipboard = (ClipboardManager)
                    getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            final ClipData clip = clipboard.getPrimaryClip();
            if (clip != null) {
                boolean didFirst = false;
                // Each clip item is coerced to styled text, and items that give null are skipped.
                for (int i = 0; i < clip.getItemCount(); i++) {
                    CharSequence paste = clip.getItemAt(i).coerceToStyledText(getContext());
                    if (paste != null) {
                        paste = transformPasted(paste);
                        if (!didFirst) {
                            // Collapses the selection to max before replacing the range with the
                            // first item; each later item is inserted at the current selection end
                            // after a newline.
                            Selection.setSelection(getText(), max);
                            getText().replace(min, max, paste);
                            didFirst = true;
                        } else {
                            getText().insert(getSelectionEnd(), "\n");
                            getText().insert(getSelectionEnd(), paste);
                        }
                    }
                }
            }
            // Returning true marks the paste as handled, so the base class's paste never runs.
            return true;
        } else {
            return super.onTextContextMenuItem(id);
        }
    }

    public interface PasteTransformer {

        /**
         * 把复制的内容交给调用方处理
         * @param pasted 剪切板内容
         * @return 替换的文本
         */
        CharSequence transform(@NonNull CharSequence pasted);
    }

    public void setOnPasteListener(PasteTransformer listener) {
        this.pasteListener = listener;
    }

    private CharSequence transformPasted(CharSequence pasted) {
        CharSequence data = pasted;
        // Without a listener the pasted text is used unchanged.
        if (pasteListener != null) {
            data = pasteListener.transform(pasted);
        }
        return data;
    }
}
