package com.dianping.picassocontroller.vc;

import android.content.Context;

import org.json.JSONObject;

/**
 * A controller host without views of its own (the module hosts build theirs from what the
 * script sends); the script talks to its owner through {@link OnReceiveMsgListener}.
 */
public class PicassoVCHost extends VCHost {
    private OnReceiveMsgListener msgListener;

    public PicassoVCHost(Context context, String jsContent) {
        this(context, jsContent, null, null, null);
    }

    public PicassoVCHost(Context context, String jsContent, JSONObject initData, JSONObject dimension, String name) {
        super(context, jsContent, initData, dimension, name);
    }

    public void setMsgListener(OnReceiveMsgListener msgListener) {
        this.msgListener = msgListener;
    }

    /** A message the script sent to its owner; delivered on the UI thread. */
    public void receiveMsg(final JSONObject msg) {
        final OnReceiveMsgListener listener = msgListener;
        if (listener != null) {
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    listener.onReceiveMsg(msg);
                }
            });
        }
    }

    public interface OnReceiveMsgListener {
        void onReceiveMsg(JSONObject msg);
    }
}
