/*
 * Shows a native list dialog built from an ActionSheetArgument and reports the user's choice. Each
 * action item's title becomes a row; tapping a row completes the callback with that row's index
 * and then dismisses the dialog, while backing out or touching outside completes it with index -1.
 * The dialog uses the host's context for both the builder and the adapter.
 */
package com.dianping.picassomodule.module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.Keep;
import android.widget.ArrayAdapter;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(a = "moduleListDialog")
@Keep
public class PMListDialogModule {
    @PCSBMethod(a = "actionSheet")
    @Keep
    public void actionSheet(HostContext host,ActionSheetArgument argument,final JsCallback callback){
        // A null argument, a null item array or an empty one returns without showing a dialog and
        // without answering the callback.
        if (null == argument ||
                null == argument.actionItems ||
                0 == argument.actionItems.length){
            return;
        }

        String[] itemStrings = new String[argument.actionItems.length];
        // Titles are copied in order, so a row's adapter position equals its index in actionItems.
        for (int i = 0;i < argument.actionItems.length;++i){
            itemStrings[i] = argument.actionItems[i].title;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(host.getContext(),android.R.layout.simple_list_item_1,itemStrings);
        builder.setTitle(argument.title)
                .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // which is the tapped row's position, for example 2 for the third
                            // item.
                            jsonObject.put("index",which);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.sendComplete(jsonObject);
                        // Dismissing does not invoke the cancel listener, so a pick answers the
                        // callback only once.
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("index",-1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.sendComplete(jsonObject);
                    }
                })
                .setCancelable(true);
        AlertDialog alertDialog = builder.create();
        // Touching outside cancels too, which takes the -1 path below.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @PCSModel
    @Keep
    public static class ActionSheetArgument{
        /**
         * Rows of the list in display order; must be non-empty for any dialog to appear.
         */
        public ActionItem[] actionItems;
        public ActionItem cancelItem;
        /**
         * Shown as the dialog title.
         */
        public String title;
    }

    @PCSModel
    @Keep
    public static class ActionItem{
        public String title;
        public String style;
    }
}
