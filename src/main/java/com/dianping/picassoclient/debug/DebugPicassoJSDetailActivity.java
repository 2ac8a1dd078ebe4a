/*
 * Shows the cached state of one script file or one group, chosen by the name and type extras, and
 * lets the user refresh it through PicassoClient or delete it from PicassoCache. onCreate binds
 * the views and the update button only when type is non-empty, then renders through showFileInfo
 * or showGroupInfo. Both of those also rebind the delete button, and they hide it when the cache
 * has no entry. A delete broadcasts delete_js so the list screen can drop the name, then finishes
 * this screen.
 */
package com.dianping.picassoclient.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.picassocache.CacheItem;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.R;
import com.dianping.picassoclient.model.PicassoCdnDo;
import com.dianping.picassoclient.model.PicassoUpdateRequest;

import java.util.Arrays;

import rx.functions.Action1;

public class DebugPicassoJSDetailActivity extends Activity {
    private TextView infoView;
    private Button deleteButton;
    private Button updateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picasso_cache_debug_js_info);

        // Both extras come from the list screen's item click: type is file or group, and name is
        // the tapped entry.
        final String type = getIntent().getStringExtra("type");
        final String name = getIntent().getStringExtra("name");

        // When type is empty or missing, nothing is bound, so the layout shows with no text and no
        // listeners.
        if (!TextUtils.isEmpty(type)) {
            infoView = (TextView) findViewById(R.id.picassocache_js_info_tv);
            deleteButton = (Button) findViewById(R.id.picassocache_delete);
            updateButton = (Button) findViewById(R.id.picassocache_update);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // A file request names one script in jsNames and a group request sets group;
                    // any other type leaves both unset.
                    PicassoUpdateRequest request = new PicassoUpdateRequest();
                    if (TextUtils.equals(type, "file")) {
                        request.jsNames = Arrays.asList(name);
                    } else if (TextUtils.equals(type, "group")) {
                        request.group = name;
                    }

                    // The work is subscribed on the io scheduler with no observeOn, so the
                    // callbacks can run off the main thread; that is why each one posts to the
                    // view before touching the UI.
                    PicassoClient.getInstance().loadJsList(Arrays.asList(request), false)
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .subscribe(new Action1<PicassoCdnDo>() {
                                @Override
                                public void call(final PicassoCdnDo picass) {
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(view.getContext(), "更新成功", Toast.LENGTH_LONG).show();
                                            if (TextUtils.equals(type, "file")) {
                                                // The cache is read again after the update, so the
                                                // text and the delete button reflect the refreshed
                                                // entry.
                                                showFileInfo(name);
                                            } else if (TextUtils.equals(type, "group")) {
                                                showGroupInfo(name);
                                            }
                                        }
                                    });
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable error) {
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(view.getContext(), "更新失败", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            });

                }
            });
            if (TextUtils.equals(type, "file")) {
                showFileInfo(name);
            } else if (TextUtils.equals(type, "group")) {
                showGroupInfo(name);
            }
        }
    }

    /**
     * Builds the info text from the cache entry for name; when there is no entry, a message
     * replaces the details and the delete button is hidden.
     */
    private void showFileInfo(String name) {
        StringBuilder builder = new StringBuilder();
        builder.append("name: ").append(name).append("\n\n");

        final CacheItem item = PicassoCache.instance.getCacheItem(name);
        if (item == null) {
            builder.append("不存在该js的缓存");
            deleteButton.setVisibility(View.GONE);
        } else {
            builder.append("versioin: ").append(item.filePath).append("\n\n");

            // The valid flag is shown as preload when true and normal when false.
            builder.append("type: ").append(item.valid ? "preload" : "normal").append("\n\n");

            builder.append("content:\n").append(item.md5);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // delete js
                    PicassoCache.instance.removeIfHashMatches(item.key, item.filePath);

                    // After the entry is removed, the broadcast carries the cache key and type js,
                    // which JsDeleteReceiver uses to remove the name from the JS section.
                    Intent i = new Intent();
                    i.setAction("delete_js");   //action与接收器中的action要一致
                    i.putExtra("name", item.key);
                    i.putExtra("type", "js");
                    sendBroadcast(i);

                    Context context = v.getContext();
                    // The screen finishes only when the button's context is an Activity.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
        }
        infoView.setText(builder.toString());
    }

    /**
     * Works the same way as showFileInfo for a group: a null result from getGroupFiles counts as
     * no cached group, and otherwise the file names are listed with Arrays.toString.
     */
    private void showGroupInfo(final String groupName) {
        StringBuilder builder = new StringBuilder();
        builder.append("Group Name:").append(groupName).append("\n");
        String[] files = PicassoCache.instance.getGroupFiles(groupName);
        if (files == null) {
            builder.append("不存在该group的缓存");
            deleteButton.setVisibility(View.GONE);
        } else {
            builder.append("Files:").append(Arrays.toString(files));
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // delete js
                    PicassoCache.instance.removeGroup(groupName);
                    //发送广播通知接收器
                    Intent i = new Intent();
                    i.setAction("delete_js");   //action与接收器中的action要一致
                    // Type group routes this broadcast to the non-js branch of JsDeleteReceiver,
                    // which removes groupName from the group list.
                    i.putExtra("name", groupName);
                    i.putExtra("type", "group");
                    sendBroadcast(i);
                    Context context = v.getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
        }
        infoView.setText(builder.toString());
    }
}
