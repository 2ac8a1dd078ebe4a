/*
 * Handles delete_js broadcasts from the detail screen by removing the named entry from the list
 * screen's shared name lists and rebuilding the matching section.
 */
package com.dianping.picassoclient.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

class JsDeleteReceiver extends BroadcastReceiver {
    ListView listView;
    ArrayList<String> jsNames = new ArrayList<>();
    ArrayList<String> groupNames = new ArrayList<>();

    /**
     * The lists are kept by reference, so removals here also change the activity's jsFiles and
     * groups.
     */
    public JsDeleteReceiver(ListView listView, ArrayList jsList, ArrayList groupList) {
        this.listView = listView;
        this.jsNames = jsList;
        this.groupNames = groupList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("notify", "onReceive: " + intent.getStringExtra("name"));
        String name = intent.getStringExtra("name");
        String type = intent.getStringExtra("type");
        SectionedAdapter adapter = (SectionedAdapter) (listView.getAdapter());
        // The type extra must be present, because equals is called on it. js updates the JS
        // section and any other value, such as group, updates Group. Each section is refilled from
        // a copy, because clearing an ArrayAdapter empties its backing list.
        if (type.equals("js")) {
            ArrayAdapter<String> jsAdapter = (ArrayAdapter<String>) adapter.sections.get("JS");

            jsNames.remove(name);
            jsAdapter.clear();
            jsAdapter.addAll(new ArrayList<String>(jsNames));
        } else {
            ArrayAdapter<String> groupAdapter = (ArrayAdapter<String>) adapter.sections.get("Group");

            groupNames.remove(name);
            groupAdapter.clear();
            groupAdapter.addAll(new ArrayList<String>(groupNames));
        }
        adapter.notifyDataSetChanged();
    }
}
