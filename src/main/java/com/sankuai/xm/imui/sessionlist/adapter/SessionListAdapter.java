/*
 * Feeds a RecyclerView with an optional header at position 0, followed by one row per session
 * entry. getItemViewType returns 1 for position 0 while a header view is set and 2 otherwise, and
 * getItemCount, getHeaderCount and the row offset all derive from that check. The constructor
 * installs a NetworkStatusView as header, and setHeaderView can replace or clear it. Rows are
 * SessionItemView instances that open the session on click and show an options dialog on long
 * click. The header's holder collapses to zero size while its view is GONE.
 */
package com.sankuai.xm.imui.sessionlist.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.ImuiClient;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.ViewUtils;
import com.sankuai.xm.imui.session.entity.SessionEntry;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.view.dialog.DialogBuilder;
import com.sankuai.xm.imui.sessionlist.view.NetworkStatusView;
import com.sankuai.xm.imui.sessionlist.view.SessionItemView;

import java.util.List;

public class SessionListAdapter extends RecyclerView.Adapter {
    /**
     * May be null until setSessions is called; it holds the caller's list reference rather than a
     * copy.
     */
    private List<SessionEntry> sessions;
    private Context context;

    private View headerView;

    public SessionListAdapter(Context ctx) {
        this.context = ctx;
        // Every adapter starts with a header, so position 0 is the header unless
        // setHeaderView(null) is called.
        setHeaderView(new NetworkStatusView(ctx));
    }

    public void setSessions(List<SessionEntry> sessions) {
        this.sessions = sessions;
    }

    /**
     * Setting the same view again is a no-op. A new view is detached first, because an Android
     * view can have only one parent. Position 0 is then reported inserted when there was no
     * header, removed when there is none now, and changed when one header replaces another.
     */
    public void setHeaderView(View headerView) {
        if (this.headerView != headerView) {
            View oldHeaderView = this.headerView;
            ViewUtils.removeFromParent(headerView);
            this.headerView = headerView;
            if (oldHeaderView == null) {
                notifyItemInserted(0);
            } else if (headerView == null) {
                notifyItemRemoved(0);
            } else {
                notifyItemChanged(0);
            }
        }
    }

    public final View getHeaderView() {
        return headerView;
    }

    public int getHeaderCount() {
        // 1 while a header view is set, otherwise 0; it is used to turn adapter positions into
        // list indices.
        return getItemViewType(0) != 1 ? 0 : 1;
    }

    public SessionViewHolder createSessionViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // A single header view serves the header holder, and it is detached from any old parent
        // first because a view can have only one parent.
        if (1 == viewType && headerView != null) {
            ViewUtils.removeFromParent(headerView);
            itemView = headerView;
        } else {
            itemView = createItemView(context, parent);
        }
        return new SessionViewHolder(itemView);
    }

    protected View createItemView(Context ctx, ViewGroup parent) {
        return new SessionItemView(ctx);
    }

    public void bindItemViewHolder(SessionViewHolder holder, int position) {
        if (getItemViewType(position) == 1){
            // Re-applies the header's current visibility: a GONE header collapses to zero size and
            // any other state restores its saved size.
            holder.setItemExpanded(holder.itemView.getVisibility() == View.GONE ? false : true);
        } else {
            // With a header, adapter position 1 maps to sessions index 0; with no header it maps
            // to index 1.
            int sessionPos = position - getHeaderCount();
            final SessionEntry sessionEntry = sessions.get(sessionPos);
            // Listeners are set again on each bind so a recycled row acts on the entry now bound
            // to it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                openSession(view, sessionEntry);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return showSessionMenu(view, sessionEntry);
                }
            });
            if (holder.itemView instanceof SessionItemView) {
                ((SessionItemView)holder.itemView).setSession(sessionEntry);
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = CollectionUtils2.size(sessions);
        // Example: 3 sessions plus a header give 4 items.
        if(getItemViewType(0)==1){
            count++;
        }
        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((SessionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSessionViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only while headerView is non-null.
        if(position == 0 && headerView != null){
            return 1;
        } else {
            return 2;
        }
    }

    protected void openSession(View v, SessionEntry sessionEntry){
        SessionId sessionId = sessionEntry.getSessionId();
        SessionParams params = new SessionParams();
        // Every session opened from this list has message admin cancel enabled.
        params.setEnableMsgAdminCancel(true);
        ImuiClient.getInstance().openSession(v.getContext(), sessionId, null, params);
    }

    protected boolean showSessionMenu(final View view, final SessionEntry sessionEntry){
        CharSequence dialogTitle = null;
        // The title comes from the row's name TextView when present, then from the contact name,
        // and stays null if neither exists.
        View nameTextView = view.findViewById(R.id.tv_session_item_name);
        if(nameTextView != null && nameTextView instanceof TextView) {
            dialogTitle = ((TextView) nameTextView).getText();
        } else {
            if(sessionEntry.getContactInfo() != null) {
                dialogTitle = sessionEntry.getContactInfo().name;
            }
        }

        String[] popMenuArray = view.getContext().getResources().getStringArray(R.array.xm_sdk_session_item_long_click_menu);
        DialogBuilder builder = new DialogBuilder(view.getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        DialogInterface.OnClickListener onClickListener =  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen index decides the action: 0 deletes the session and shows a toast on
                // failure, 1 marks it read; any other index does nothing.
                switch (which){
                    case 0:
                        ImuiClient.getInstance().deleteSession(sessionEntry, new Callback<Void>(){
                            @Override
                            public void onSuccess(Void aVoid) {
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                ToastUtils.show(view.getContext(), R.string.xm_sdk_session_delete_failed);
                            }
                        });
                        break;
                    case 1:
                        // The read mark is sent only when there are unread messages.
                        if (sessionEntry.getUnreadCount() > 0) {
                            ImuiClient.getInstance().markSessionsRead(CollectionUtils2.asList(new SessionEntry[]{sessionEntry}));
                        }
                        break;
                }
            }
        };
        builder.setTitle(dialogTitle)
                .setItems(popMenuArray, onClickListener)
                .setCancelable(true)
                .show();
        // Returning true consumes the long click, so no click event follows it.
        return true;
    }

    public static class SessionViewHolder extends RecyclerView.ViewHolder {
        /**
         * The expanded size saved before collapsing, used to restore it; 0 means nothing has been
         * saved yet.
         */
        private int savedWidth;
        private int savedHeight;

        public SessionViewHolder(View itemView) {
            super(itemView);
        }

        public void setItemExpanded(boolean show) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // A view that is not yet laid out may have no params, so a MATCH_PARENT by
            // WRAP_CONTENT set is used in that case.
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (show) {
                itemView.setVisibility(View.VISIBLE);
                // Restores only a saved size; if the item was never collapsed, the current params
                // stay as they are.
                if (savedWidth != 0 && savedHeight != 0) {
                    params.width = savedWidth;
                    params.height = savedHeight;
                }
            } else {
                itemView.setVisibility(View.GONE);
                // Collapsing twice would find 0 by 0 and overwrite the saved size, so it saves
                // only while the size is non-zero; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
                // non-zero, so they are saved too.
                if (params.width != 0 && params.height != 0) {
                    // 设为折叠态前，需要保存展开态的参数
                    savedWidth = params.width;
                    savedHeight = params.height;
                    params.width = 0;
                    params.height = 0;
                }
            }
        }
    }
}
