package com.sankuai.android.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.ShareChannels.Channel;
import com.sankuai.android.share.interfaces.ShareListener;
import com.sankuai.android.share.util.ShareHelper;

/**
 * Base of the share screens. It takes the bean from "extra_share_data" and the channels from the
 * bit mask "extra_show_channel" (-1 all). Unless a subclass has finished already, the user picks
 * one of the channels; onChannelSelected(flag) hears the pick, the share runs with the waiting
 * dialog up, and onShareFinished(channel, status) hears how it ended before the screen closes.
 */
public class BaseShareActivity extends FragmentActivity {

    /** Channel flags in the order they are offered, and their names. */
    static final int[] FLAGS = {128, 256, 512, 2, 1};
    static final Channel[] CHANNELS = {Channel.WEIXIN_FRIEDN, Channel.WEIXIN_CIRCLE, Channel.QQ, Channel.QZONE, Channel.SINA_WEIBO};
    static final String[] NAMES = {"微信好友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博"};

    protected ShareBaseBean shareData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareData = getIntent().getParcelableExtra("extra_share_data");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        int mask = getIntent().getIntExtra("extra_show_channel", -1);
        final int[] offered = new int[FLAGS.length];
        final String[] names = new String[FLAGS.length];
        int count = 0;
        for (int i = 0; i < FLAGS.length; i++) {
            if ((mask & FLAGS[i]) != 0) {
                offered[count] = i;
                names[count++] = NAMES[i];
            }
        }
        String[] items = new String[count];
        System.arraycopy(names, 0, items, 0, count);
        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(offered[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    private void share(int index) {
        onChannelSelected(FLAGS[index]);
        if (shareData == null) {
            finish();
            return;
        }
        ProgressDialogFragment.show(getSupportFragmentManager());
        ShareHelper.share(this, CHANNELS[index], shareData, new ShareListener() {
            @Override
            public void onShareResult(Channel channel, ShareListener.Status status) {
                ProgressDialogFragment.hide(getSupportFragmentManager());
                onShareFinished(channel, status);
                finish();
            }
        });
    }

    /** The user picked the channel with this flag. */
    protected void onChannelSelected(int channel) {
    }

    /** The share to the channel ended. */
    protected void onShareFinished(Channel channel, ShareListener.Status result) {
    }
}
