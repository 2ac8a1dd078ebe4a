/*
 * Shows key/value entries as buttons in a scaling grid, with each entry's value as the button
 * label. Each entry's span comes from a width count of its trimmed label, where characters above
 * code point 255 count double. That count maps to 1, 2 or 4 cells.
 */
package com.meituan.android.base.ui.filter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.meituan.android.base.ui.R;
import com.meituan.android.base.ui.widget.ScaleGridLayoutAdapter;

import java.util.List;
import java.util.Map;

public class FilterGridLayoutAdapter extends ScaleGridLayoutAdapter<Map.Entry<String, String>> {

    public FilterGridLayoutAdapter(Context context, List<Map.Entry<String, String>> resource) {
        super(context, resource);
    }

    public String getItemName(int position) {
        return resource.get(position).getValue();
    }

    @Override
    public int getSpace(int position) {
        return getSpace(getItemName(position));

    }

    @Override
    public View getView(int position) {
        // Inflated with no parent, so each call yields a new Button; a null label keeps the
        // layout's default text.
        Button button = (Button) layoutInflater.inflate(R.layout.listitem_filter_button, null);
        if (getItemName(position) != null) {
            button.setText(getItemName(position));
        }
        return button;
    }

    /**
     * Steps by code point; for a surrogate pair, i skips the low half so it counts once, as two.
     * Example: "Ab中" gives 1 + 1 + 2 = 4.
     */
    private static int getWordCount(String s) {
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            int cp = Character.codePointAt(s, i);
            i += Character.charCount(cp) - 1;
            if (cp < 0 || cp > 255)
                length += 2;
            else
                length++;
        }
        return length;
    }

    private int getSpace(String str) {
        int space = 0;
        // Null or empty gives 0. A whitespace-only label trims to a count of 0 and still gets 1.
        if (str != null && !"".equals(str)) {
            str = str.trim();
            int wordCount = getWordCount(str);
            // Nine CJK characters count 18, giving 4; five count 10, giving 2; "Hello" counts 5,
            // giving 1.
            if (wordCount > 16) {
                space = 4;
            } else if (wordCount > 8) {
                space = 2;
            } else {
                space = 1;
            }
        }
        return space;
    }
}
