package com.dianping.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.imagemanager.utils.ImageManagerInitializer;
import com.dianping.richtext.BaseRichTextView;
import com.dianping.update.core.UpdateHosts;
import com.dianping.update.core.UpdateManager;
import com.dianping.update.core.VisibilityType;
import com.dianping.update.download.DownloadListener.CompletionType;
import com.dianping.update.download.DownloadListener.UpdateStatus;
import com.dianping.update.download.DownloadManager2;
import com.dianping.update.model.UpdateInfo;
import com.dianping.update.wigdet.UpdateDialogManager;
import com.dianping.util.NetworkUtils;
import com.dianping.util.ViewUtils;
import com.dianping.widget.view.EventInfo;
import com.meituan.android.common.statistics.Statistics;

/**
 * Static helpers that build the update and download dialogs. The type from chooseDialogType sets
 * the text, the button, the image and whether a close icon appears in createDialog.
 */
public class UpdateDialogs implements UpdateHosts {

    private static UpdateDialogManager updateWidget;

    private UpdateDialogs() {
        updateWidget = UpdateDialogManager.getInstance();
    }

    /**
     * 显示更新弹窗
     *
     * @param context
     * @param isManual 是否是手动更新
     */
    public static void showUpdateDialog(Activity context, boolean isManual) {
        // Nothing is shown and no view event is sent when no update is available or the chosen
        // type is -1. The view event is sent before the dialog opens.
        if (UpdateManager.getInstance().isUpdateAvailable()) {
            final UpdateInfo info = UpdateManager.getInstance().getUpdateInfo();
            int dialogType = chooseDialogType(context, isManual, info);
            if (dialogType == -1) {
                return;
            }

            EventInfo data = new EventInfo();
            data.customInfo = "" + info.versionCode;
            data.index = 0;
            sendStatistics(context, "home_update", data, "view");

            Dialog d = createDialog(context, dialogType);
            if (d != null) {
                d.show();
            }
        }
    }

    /**
     * Same as showUpdateDialog with the same arguments.
     */
    public static void showUpdate(Activity activity, boolean isManual) {
        showUpdateDialog(activity, isManual);
    }

    /**
     * Picks the dialog type. It defaults to 252. If a file with the expected SHA-1 is already
     * downloaded, it picks 243 whatever the other flags are. Up-to-date and forced updates give
     * 242 off Wi-Fi and stay 252 on Wi-Fi. Plain non-invite updates give 242. Invites give 244, or
     * -1 to stay silent.
     */
    private static int chooseDialogType(Context context, boolean isManual, final UpdateInfo info) {
        int dialogType = 252;
        boolean hasDownloaded = DownloadManager2.getInstance(context).checkInstallFile(info.downloadFileSha1);//是否已下载
        boolean uptodate = UpdateManager.getInstance().isUpToDate();
        // Holds the version code of the last invite the user tapped or closed. A missing key reads
        // as 0.
        int localBetaVersionCode = context.getSharedPreferences(context.getPackageName(), Context.MODE_APPEND)
                .getInt("local_beta_update_version_code", 0);

        if (hasDownloaded) {//已下载
            dialogType = 243;
        } else {
            if (uptodate) {
                if ("WIFI".equals(NetworkUtils.getNetworkType(context))) {

                } else {
                    dialogType = 242;
                }
            } else {
                if (info.forceUpdate) {//强制更新
                    if ("WIFI".equals(NetworkUtils.getNetworkType(context))) {

                    } else {
                        dialogType = 242;
                    }
                } else {
                    if (info.huiduInvite) {
                        if (isManual) {
                            dialogType = 244;
                        } else {
                            // An automatic invite shows at most once per version. Tapping or
                            // closing stores its code, so this test fails on later runs.
                            if (localBetaVersionCode < info.versionCode) {
                                if ("WIFI".equals(NetworkUtils.getNetworkType(context)) || "4G".equals(NetworkUtils.getNetworkType(context))) {
                                    dialogType = 244;
                                } else {
                                    dialogType = -1;
                                }
                            } else {
                                dialogType = -1;
                            }
                        }
                    } else {
                        dialogType = 242;
                    }
                }
            }
        }

        return dialogType;
    }

    /**
     * Builds the dialog for the given type but does not show it, and returns null for -1. It reads
     * UpdateInfo from UpdateManager again, so init must have run and the info must be the one the
     * type was chosen from.
     */
    public static Dialog createDialog(final Context context, final int dialogType) {
        if (-1 == dialogType) {
            return null;
        }

        UpdateInfo info = UpdateManager.getInstance().getUpdateInfo();
        final UpdateInfo updateInfo = info;
        final Dialog dialog = new Dialog(context, R.style.updatedialog);
        final VersionDialogHolder holder = new VersionDialogHolder(context);
        dialog.setContentView(holder.view);
        // Back and outside touches are ignored; only the button or the close icon dismisses it.
        dialog.setCancelable(false);

        String versionName = TextUtils.isEmpty(updateInfo.versionName) ? "" : updateInfo.versionName;
        String versionNote = TextUtils.isEmpty(updateInfo.versionNote) ? "" : updateInfo.versionNote;
        String versionImg = updateInfo.versionImg;
        String versionSuggestion = TextUtils.isEmpty(updateInfo.versionSuggestion) ? "" : updateInfo.versionSuggestion;
        // Only the title has a non-empty fallback; the other text fields fall back to empty
        // strings.
        String versionTitle = TextUtils.isEmpty(updateInfo.versionTitle) ? "版本更新" : updateInfo.versionTitle;
        boolean autoWifi = DownloadManager2.getInstance(context).isAutoWifi();

        String info2 = versionNote;

        // For a downloaded package the title and button label are replaced. With no note, only the
        // new-version text is shown, without the version name.
        if (243 == dialogType) {
            StringBuilder sb = new StringBuilder();
            if (TextUtils.isEmpty(versionNote)) {
                sb.append("新版本");
            } else {
                sb.append(versionNote).append("\n").append(versionName).append("已下载完成，是否现在安装");
            }

            // autoWifi adds a line saying the package was fetched on Wi-Fi and changes the button
            // label.
            if (autoWifi) {
                sb.append("\n\n");
                sb.append("Wi-Fi下已为您自动下载安装包");
            }

            info2 = sb.toString();
            holder.button.setText(autoWifi ? "一键安装" : "立即安装");
            versionTitle = "等待安装";
        } else if (244 == dialogType && !TextUtils.isEmpty(updateInfo.updatePopButtonName)) {
            holder.button.setText(updateInfo.updatePopButtonName);
        } else if (252 == dialogType) {
            // The version name is appended with no separator.
            if (updateInfo.forceUpdate && !TextUtils.isEmpty(updateInfo.forceUpdateDesc)) {
                info2 = updateInfo.forceUpdateDesc + versionName;
            } else {
                info2 = "您的版本过低，为了更好的功能和体验，请升级到最新版本" + versionName;
            }
        }

        // Image only for types 244 and 242. The panel then switches to a background with rounded
        // bottom corners.
        if (!TextUtils.isEmpty(versionImg) && (244 == dialogType || 242 == dialogType)) {
            holder.image.withCornerRadius(ViewUtils.dip2px(context, 20.0f), true, true, false, false);
            holder.image.setVisibility(View.VISIBLE);
            holder.panel.setBackground(context.getResources().getDrawable(R.drawable.update_background_bottomround_border));

            // The image loader is initialized before every such load.
            new ImageManagerInitializer(context).init();
            holder.image.loadImage(versionImg);
        }
        if (!TextUtils.isEmpty(versionTitle)) {
            holder.title.setRichText(versionTitle);
        }
        if (!TextUtils.isEmpty(info2)) {
            holder.info.setRichText(info2);
        }

        final EventInfo data = new EventInfo();
        data.customInfo = "" + updateInfo.versionCode;
        data.title = "更新";
        data.index = 0;

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ApplySharedPref")
            public void onClick(View v) {
                // 243 installs the file already downloaded; every other type starts a visible
                // download of updateInfo.url.
                if (243 == dialogType) {  // 已经下载完成
                    UpdateManager.getInstance().checkInstall(context);
                } else {
                    String url = updateInfo.url;
                    UpdateManager.getInstance().startDownload(url, VisibilityType.Visibility);
                    // Storing the invite version stops the automatic invite for this version.
                    // commit writes synchronously here, while the close icon uses apply.
                    if (244 == dialogType && updateInfo.huiduInvite) {
                        context.getSharedPreferences(context.getPackageName(), Context.MODE_APPEND)
                                .edit().putInt("local_beta_update_version_code", updateInfo.versionCode).commit();
                    }
                }
                // data is shared with the close-icon listener, which sets its title to the cancel
                // label, so it is reset before reporting.
                data.title = "更新";
                sendStatistics(context, "home_update", data, "tap");
                dialog.cancel();
            }
        });

        // 252 gets no close icon, so together with setCancelable(false) the button is the only way
        // out.
        if (252 != dialogType) {
            holder.crossIcon.setVisibility(View.VISIBLE);
            holder.crossIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing an invite records its version too, so declining suppresses the
                    // automatic prompt just as accepting does.
                    if (244 == dialogType && updateInfo.huiduInvite) {
                        context.getSharedPreferences(context.getPackageName(), Context.MODE_APPEND)
                                .edit().putInt("local_beta_update_version_code", updateInfo.versionCode).apply();
                    }

                    data.title = "取消";
                    sendStatistics(context, "home_update", data, "tap");
                    dialog.cancel();
                }
            });
        }
        return dialog;
    }

    /**
     * Events are dropped, not queued, while Statistics is not initialized.
     */
    private static void sendStatistics(Context context, String group, EventInfo data, String action) {
        if (Statistics.isInitialized()) {
            com.dianping.widget.view.EventReporter.getInstance().report(context, group, data, action);
        }
    }

    /**
     * Confirmation dialog for stopping or installing a download. Any other completion type returns
     * a dialog with layout defaults and no listeners set.
     */
    public static Dialog createDownloadDialog(final Context context, CompletionType completionType) {
        final Dialog dialog = new Dialog(context, R.style.updatedialog);
        final DownloadingDialogHolder holder = new DownloadingDialogHolder(context);
        dialog.setContentView(holder.view);
        dialog.setCancelable(false);

        if (completionType == CompletionType.CANCEL) {
            holder.message.setText("停止新版本的下载吗？");
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            holder.doneButton.setText("停止下载");
            holder.doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel goes to the service as an intent and takes effect asynchronously.
                    // The status is reset at once so the download can be offered again.
                    UpdateManager.getInstance().cancelDownload();
                    UpdateManager.getInstance().getController().setDownloadStatus(UpdateStatus.TO_UPDATE);
                    dialog.cancel();
                }
            });
        } else if (completionType == CompletionType.COMPLETE) {
            holder.message.setText("新版本已经下载完成，是否安装？");
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            holder.doneButton.setText("立即安装");
            holder.doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateManager.getInstance().checkInstall(context);
                    dialog.cancel();
                }
            });
        }
        return dialog;
    }

    /**
     * Views of update_apk_downloading, looked up once per dialog.
     */
    private static class DownloadingDialogHolder {

        public View view;
        TextView message;
        Button cancelButton;
        Button doneButton;

        DownloadingDialogHolder(Context ctx) {
            // Inflated with a null parent because the view becomes the dialog's content.
            view = LayoutInflater.from(ctx).inflate(R.layout.update_apk_downloading, null);
            message = (TextView) view.findViewById(R.id.downloading_message);
            cancelButton = (Button) view.findViewById(R.id.downloading_cancel);
            doneButton = (Button) view.findViewById(R.id.downloading_done);
        }
    }

    /**
     * Views of update_apk_version. The image is made visible only when createDialog has an image
     * URL for types 244 or 242.
     */
    private static class VersionDialogHolder {

        public View view;
        View panel;
        DPNetworkImageView image;
        BaseRichTextView title;
        BaseRichTextView info;
        Button button;
        ImageView crossIcon;

        VersionDialogHolder(Context ctx) {
            view = LayoutInflater.from(ctx).inflate(R.layout.update_apk_version, null);
            panel = view.findViewById(R.id.update_panel);
            image = (DPNetworkImageView) view.findViewById(R.id.update_img);
            crossIcon = (ImageView) view.findViewById(R.id.update_cross_icon);
            title = (BaseRichTextView) view.findViewById(R.id.update_title);
            info = (BaseRichTextView) view.findViewById(R.id.update_info);
            button = (Button) view.findViewById(R.id.update_btn);
        }
    }
}
