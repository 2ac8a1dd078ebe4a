/*
 * Builds one toggle row for a checkbox-type filter and edits the shared QueryFilter directly when
 * the row is tapped. Turning the row off removes the filter key. Turning it on stores the value
 * key whose label is "on".
 */
package com.meituan.android.base.ui.filter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;

import com.meituan.android.base.ui.R;
import com.sankuai.meituan.model.datarequest.QueryFilter;
import com.sankuai.meituan.model.datarequest.dealfilter.Filter;

import java.util.Map;

public class CheckBoxViewGenerator extends FilterViewGenerator {

    public CheckBoxViewGenerator(Context context) {
        super(context);
    }

    /**
     * Chains to the one-argument constructor rather than the superclass's three-argument one, then
     * sets the same two fields itself.
     */
    public CheckBoxViewGenerator(Context context, Filter dealFilter, QueryFilter queryFilter) {
        this(context);
        this.dealFilter = dealFilter;
        this.queryFilter = queryFilter;
    }

    @Override
    public View viewGenerator(View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.default__listitem_filter_checkbox, parent, false);
        final CheckedTextView switchButton = (CheckedTextView) view.findViewById(R.id.filterSwitch);
        switchButton.setText(dealFilter.getName());
        switchButton.setChecked(queryFilter.containsKey(dealFilter.getKey()));
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read before the toggle below, so checked means the user is turning
                // the row off.
                boolean checked = ((Checkable) v).isChecked();
                if (checked) {
                    queryFilter.remove(dealFilter.getKey());
                } else {
                    // Every value labelled "on" is written under the same key, so with several
                    // such values the last one in iteration order wins. With none, nothing is
                    // added, yet the button still toggles on.
                    for (Map.Entry<String, String>  entry : dealFilter.getValues().entrySet()) {
                        if (TextUtils.equals("on", entry.getValue())) {
                            queryFilter.put(dealFilter.getKey(), entry.getKey());
                        }
                    }
                }
                switchButton.toggle();
            }
        });
        return view;
    }

}
