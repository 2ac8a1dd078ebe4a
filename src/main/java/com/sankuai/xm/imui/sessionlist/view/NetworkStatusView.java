/*
 * A header text showing the IM connection state. It is hidden while connected; otherwise it shows
 * a centred message for connecting or no network, and treats any other state as disconnected.
 */
package com.sankuai.xm.imui.sessionlist.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;

import com.sankuai.xm.im.connection.ConnectionStatus;
import com.sankuai.xm.imui.R;

/**
 * The session list's header telling that the IM connection is down or coming up; gone while
 * connected.
 */
public class NetworkStatusView extends AppCompatTextView {
    public NetworkStatusView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.xm_sdk_network_status_bg);
        // 8 dp in pixels, truncated: at density 2.0 this is 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Starts hidden until a real status arrives.
        setConnectStatus(ConnectionStatus.CONNECTED);
    }

    public void setConnectStatus(ConnectionStatus status) {
        switch (status) {
            case CONNECTED:
                setVisibility(GONE);
                // Returns early so the VISIBLE below is skipped.
                return;
            case CONNECTING:
                setText(R.string.xm_sdk_network_connecting);
                break;
            case NONE_NET:
                setText(R.string.xm_sdk_network_none);
                break;
            // Any status not listed above shows the disconnected text.
            default:
                setText(R.string.xm_sdk_network_disconnected);
                break;
        }
        setVisibility(VISIBLE);
    }
}
