/*
 * Shows a searchable list of module names taken from PicassoModuleDebug, and saves a tapped name
 * into shared preferences before going back. onCreate loads the full list and points the displayed
 * list at it. The search box's watcher calls updateByKey, which swaps listSelectModules between
 * the full list and a substring-filtered copy, then tells the adapter to redraw. The adapter reads
 * listSelectModules directly, so it renders whichever list was last assigned. The preference file
 * and key written here are the same ones PMPlaygroundFragment reads to build its agents.
 */
package com.dianping.picassomodule.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.picassomodule.R;
import com.dianping.picassomodule.utils.PicassoModuleDebug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PMModuleListFragment extends Fragment {

    /**
     * Full module list from the debug singleton; every search filters this list, and it is not
     * reassigned after onCreate.
     */
    List<String> picassoModules;
    /**
     * The list the adapter shows: either the same object as picassoModules or a freshly filtered
     * list.
     */
    List<String> listSelectModules;
    ModuleSelectAdapter moduleSelectAdapter;
    EditText mSearchEditText;
    ImageView btnClear;

    public PMModuleListFragment() {
    }

    public static PMModuleListFragment newInstance() {
        PMModuleListFragment fragment = new PMModuleListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduleSelectAdapter = new ModuleSelectAdapter(getActivity());
        picassoModules = PicassoModuleDebug.getInstance().getPicassoModules();
        // Assigns the same instance rather than a copy, so with no search the adapter shows the
        // source list itself.
        listSelectModules = picassoModules;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pm_module_list_fragment, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.pm_black6));
        mSearchEditText = (EditText) view.findViewById(R.id.module_search);
        btnClear = (ImageView) view.findViewById(R.id.search_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty key, which hides this
                // button and restores the full list.
                mSearchEditText.setText("");
            }
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The key is trimmed, so input of only spaces counts as empty: the clear button is
                // hidden and the full list is shown again.
                String key = s.toString().trim();
                if (TextUtils.isEmpty(key)) {
                    btnClear.setVisibility(View.INVISIBLE);
                } else {
                    btnClear.setVisibility(View.VISIBLE);
                }
                updateByKey(key);
            }
        });
        ListView moduleListView = (ListView) view.findViewById(R.id.module_list);
        moduleListView.setAdapter(moduleSelectAdapter);
        return view;
    }


    /**
     * 根据textKey关键词来更新JS文件列表
     */
    private void updateByKey(String textKey) {
        // textKey为空白，恢复显示原始List
        if (!TextUtils.isEmpty(textKey)) {
            listSelectModules = filterBySearchKey(textKey);
        } else {
            listSelectModules = picassoModules;
        }
        // Needed because the adapter has no list of its own and only rereads listSelectModules
        // when notified.
        moduleSelectAdapter.notifyDataSetChanged();
    }

    /**
     * 搜索过滤
     */
    private List<String> filterBySearchKey(String filterString) {
        List<String> filterList = new ArrayList<String>();
        // A null or empty source gives an empty result rather than an error.
        if (picassoModules != null && picassoModules.size() != 0) {
            Iterator it = picassoModules.iterator();

            while (it.hasNext()) {
                String selectModule = (String) it.next();

                // Case-sensitive substring match on the whole stored name, including the part
                // before the slash that the row hides. For example, "welcome" matches
                // "PicassoModuleDemo/picasso_module_demo_welcome_module" but "Welcome" does not.
                if (selectModule.contains(filterString)) {
                    filterList.add(selectModule);
                }
            }
        }
        return filterList;
    }

    /**
     * Binds rows to listSelectModules through a view holder, so recycled rows skip re-inflating
     * and lookups.
     */
    class ModuleSelectAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public ModuleSelectAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return listSelectModules.size();
        }

        @Override
        public Object getItem(int position) {
            return listSelectModules.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids change whenever the filter changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ModuleViewHolder holder;
            if (convertView == null) {
                holder = new ModuleViewHolder();
                convertView = mInflater.inflate(R.layout.pm_module_select_item, null);
                holder.textModule = (TextView) convertView.findViewById(R.id.module_name);
                convertView.setTag(holder);
            } else {
                holder = (ModuleViewHolder) convertView.getTag();
            }
            // Displays only the segment after the first slash, so "A/x" shows "x" and "a/b/c"
            // shows "b". The full name is still what gets saved.
            if (listSelectModules.get(position).contains("/")) {
                holder.textModule.setText(listSelectModules.get(position).
                        split("/")[1]);
            } else {
                holder.textModule.setText(listSelectModules.get(position));
            }
            // The listener is set on every bind, so a recycled row captures its current position
            // instead of a stale one.
            holder.textModule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the full stored name, then leaves this screen.
                    addNewModule((String) getItem(position));
                    getActivity().onBackPressed();
                }
            });
            return convertView;
        }
    }

    /**
     * Reads the comma-separated module string, appends the name if it is absent, rejoins it and
     * commits synchronously. For example, "A/x,B/y" plus "C/z" becomes "A/x,B/y,C/z", while adding
     * "A/x" again leaves it unchanged.
     */
    public void addNewModule(String textModule) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.dianping.picassomodule.settings", Context.MODE_PRIVATE);
        String strModules = sharedPreferences.getString("picasso_modules_playground_modules", "");
        List<String> listModules = new ArrayList<String>();
        // An empty stored string is skipped, because splitting it would add an empty first entry.
        if (!TextUtils.isEmpty(strModules)) {
            listModules.addAll(Arrays.asList(strModules.split(",")));
        }
        if (!listModules.contains(textModule)) {
            listModules.add(textModule);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("picasso_modules_playground_modules", listToString(listModules, ','));
        editor.commit();
    }

    /**
     * list转字符串
     */
    private String listToString(List<String> list, char separator) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String item : list) {
            sb.append(item).append(separator);
        }
        // Drops the trailing separator: ["a","b"] builds "a,b," and returns "a,b".
        return sb.toString().substring(0, sb.toString().length() - 1);
    }


    class ModuleViewHolder {
        public TextView textModule;
    }
}
