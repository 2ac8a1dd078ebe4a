/*
 * Debug screen that lists cached Picasso script names and group names in four headed sections of
 * one ListView, filters them by a case-insensitive search, opens a detail screen for a tapped
 * name, and can clear the whole cache. onCreate reads the names from PicassoCache into four source
 * lists, and each section's ArrayAdapter holds its own copy that it can clear and refill. A
 * JsDeleteReceiver, registered in onCreate and unregistered in onDestroy, shares the jsFiles and
 * groups lists, so deletions made on the detail screen also drop those names from later search
 * results.
 */
package com.dianping.picassoclient.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dianping.picassocache.PicassoCache;
import com.dianping.picassoclient.R;

import java.util.ArrayList;

public class DebugPicassoCacheActivity extends Activity implements View.OnClickListener {
    ListView listView;
    ArrayList<String> jsFiles = new ArrayList<>();
    ArrayList<String> localJsFiles = new ArrayList<>();
    ArrayList<String> groups = new ArrayList<>();
    ArrayList<String> localGroups = new ArrayList<>();

    private BroadcastReceiver cacheReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picasso_cache_debug);
        jsFiles = PicassoCache.instance.getPicassoNames();
        groups = PicassoCache.instance.getGroupNames();

        // The local lists come from the key sets of two cache maps, so neither holds duplicates.
        localJsFiles.addAll(PicassoCache.instance.getHashToJs().keySet());
        localGroups.addAll(PicassoCache.instance.getGroupIndex().keySet());

        SectionedAdapter adapter = new SectionedAdapter(this);
        // Each section gets a copy because ArrayAdapter.clear() empties the list the adapter was
        // built on; without the copy, the first search would wipe jsFiles itself. Sections appear
        // in insertion order: JS, LocalJS, Group, LocalGroup.
        adapter.addSection("JS", new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>(jsFiles)));
        adapter.addSection("LocalJS",new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>(localJsFiles)));
        adapter.addSection("Group", new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>(groups)));
        adapter.addSection("LocalGroup", new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>(localGroups)));


        // searchBox is a field declared further down; it must be assigned before the watcher is
        // attached, because onTextChanged reads it.
        searchBox = (EditText) findViewById(R.id.picassocache_js_file_et);
        searchBox.addTextChangedListener(searchWatcher);

        listView = (ListView) findViewById(R.id.picassocache_js_list_view);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the flat index across all sections; header rows are disabled by
                // SectionedAdapter.isEnabled, so a tap resolves to a name.
                String name = (String) ((SectionedAdapter) listView.getAdapter()).getItem(position);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("picasso://debugpicassojsdetail"));
                i.putExtra("name", name);
                i.setPackage(getPackageName());
                // A name in either script list is sent as type file and anything else as type
                // group, so a name found in both a script list and a group list opens as a file.
                if (jsFiles.contains(name) || localJsFiles.contains(name)) {
                    i.putExtra("type", "file");
                } else {
                    i.putExtra("type", "group");
                }
                startActivity(i);
            }
        });
        this.findViewById(R.id.picassocache_clear_bt).setOnClickListener(this);
        // The receiver gets these same list objects rather than copies, so its removals persist
        // into later searches.
        cacheReceiver = new JsDeleteReceiver(listView, jsFiles, groups);

        IntentFilter filter = new IntentFilter();
        // Matches the action that DebugPicassoJSDetailActivity broadcasts after deleting an entry.
        filter.addAction("delete_js");
        registerReceiver(cacheReceiver, filter);
    }

    EditText searchBox;


    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The key is lower-cased here and each item is lower-cased in filterItems, so matching
            // ignores case: "home" matches "HomePage", and an empty key matches everything,
            // restoring the full lists.
            String key = searchBox.getText().toString().toLowerCase();
            SectionedAdapter adapter = (SectionedAdapter) (listView.getAdapter());
            ArrayAdapter<String> jsAdapter = (ArrayAdapter<String>) adapter.sections.get("JS");
            ArrayAdapter<String> localJsAdapter = (ArrayAdapter<String>) adapter.sections.get("LocalJS");
            ArrayAdapter<String> groupAdapter = (ArrayAdapter<String>) adapter.sections.get("Group");
            ArrayAdapter<String> localGroupAdapter = (ArrayAdapter<String>) adapter.sections.get("LocalGroup");

            // Each section is emptied and refilled from its untouched source list instead of using
            // ArrayAdapter's own filter.
            jsAdapter.clear();
            jsAdapter.addAll(filterItems(jsFiles, key));

            localJsAdapter.clear();
            localJsAdapter.addAll(filterItems(localJsFiles, key));

            groupAdapter.clear();
            groupAdapter.addAll(filterItems(groups, key));

            localGroupAdapter.clear();
            localGroupAdapter.addAll(filterItems(localGroups, key));

            // The ListView observes only the SectionedAdapter, so it has to be notified before the
            // new counts and positions show.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Returns a new list of the items whose lower-cased text contains key; a null list or null key
     * gives an empty list. key is expected to be lower case already.
     */
    private ArrayList<String> filterItems(ArrayList<String> original, String key) {
        ArrayList<String> ans = new ArrayList<>();
        if (original == null || key == null) return ans;
        for (String item : original) {
            if (item.toLowerCase().contains(key)) {
                ans.add(item);
            }
        }
        return ans;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.picassocache_clear_bt) {
            // Clearing goes through a confirmation dialog, and only the positive button touches
            // the cache.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("清空？");
            builder.setMessage("清空所有 Picasso Cache");

            builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PicassoCache.instance.clearCache();
                    new com.sankuai.meituan.android.ui.widget.MessageBar(DebugPicassoCacheActivity.this, "清除成功", -1).show();

                    // Emptying the source lists as well keeps a later search from bringing the
                    // cleared names back.
                    jsFiles.clear();
                    groups.clear();

                    SectionedAdapter adapter = (SectionedAdapter) (listView.getAdapter());
                    ArrayAdapter<String> jsAdapter = (ArrayAdapter<String>) adapter.sections.get("JS");
                    ArrayAdapter<String> groupAdapter = (ArrayAdapter<String>) adapter.sections.get("Group");

                    jsAdapter.clear();
                    groupAdapter.clear();

                    adapter.notifyDataSetChanged();

                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i("dialog", "onClick: cancel");
                }
            });


            builder.show();

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so delete_js broadcasts stop arriving
        // once this screen's views are gone.
        unregisterReceiver(cacheReceiver);
    }
}
