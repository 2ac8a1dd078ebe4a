/*
 * Shows a paged list of the user's favorites of one type, chosen by the fragment argument, and
 * lets them be opened, deleted one at a time after a confirm dialog, or picked in a select mode
 * and deleted together from a bottom footer. Loading flows from createPageIterator and
 * createLoader into onLoadFinished, which reports the total to the host activity and hands data on
 * to setData. Deletes run as DeleteTask requests through the shared favorite config; a success
 * triggers refresh(), whose load finishing hides the progress dialog. Coming back from an opened
 * item sets pendingRefresh in onActivityResult, and the next onStart reloads.
 */
package com.sankuai.android.favorite.rx.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sankuai.android.favorite.FavoriteEditable;
import com.sankuai.android.favorite.R;
import com.sankuai.android.favorite.rx.adapter.FavoriteAdapter;
import com.sankuai.android.favorite.rx.config.ConfigProvider;
import com.sankuai.android.favorite.rx.config.FavoriteResult;
import com.sankuai.android.favorite.rx.listener.FavoriteCountListener;
import com.sankuai.android.favorite.rx.listener.FavoriteModeListener;
import com.sankuai.android.favorite.rx.model.Favorite;
import com.sankuai.android.favorite.rx.request.BaseFavoriteRequest;
import com.sankuai.android.favorite.rx.request.FavoriteListRequest;
import com.sankuai.android.favorite.rx.util.DimenUtils;
import com.sankuai.android.favorite.rx.util.FavoriteRouter;
import com.sankuai.android.favorite.rx.util.NetworkUtils;
import com.sankuai.android.spawn.base.BaseListAdapter;
import com.sankuai.android.spawn.base.PagedItemListFragment;
import com.sankuai.android.spawn.task.PageLoader;
import com.sankuai.android.spawn.utils.AnalyseUtils;
import com.sankuai.model.CollectionUtils;
import com.sankuai.model.Request;
import com.sankuai.model.pager.PageIterator;

import java.util.List;

public class FavoriteListFragment extends PagedItemListFragment<List<Favorite>, Favorite>
        implements FavoriteEditable, FavoriteModeListener {
    /**
     * Favorite category read from the "arg_favourite_type" argument in onCreate; passed to the
     * list request and used for the empty-view text.
     */
    private int favoriteType = 0;
    /**
     * May be null; createPageIterator then sends a null location.
     */
    protected com.sankuai.android.spawn.locate.LocationProvider locator;
    private com.sankuai.android.favorite.rx.config.FavoriteController favoriteConfig;
    /**
     * Exception from the latest successful load callback; setData skips the adapter update when it
     * is non-null.
     */
    private Exception loadException = null;
    /**
     * Set by onActivityResult and consumed by onStart, so the reload happens once the fragment is
     * visible again.
     */
    private boolean pendingRefresh = false;
    private View emptyView;
    private View footerView;
    private Button deleteButton;

    public static FavoriteListFragment newInstance(int type) {
        Bundle arguments = new Bundle();
        arguments.putInt("arg_favourite_type", type);
        FavoriteListFragment fragment = new FavoriteListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments bundle is dereferenced without a null check, so the fragment has to be
        // built with arguments, as newInstance does.
        favoriteType = this.getArguments().getInt("arg_favourite_type", 0);
        locator = ConfigProvider.locationProvider;
        favoriteConfig = ConfigProvider.favoriteConfig;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment is its own loader callback, so results arrive in onLoadFinished.
        getLoaderManager().initLoader(100, null, this);
        getListView().setSelector(android.R.color.transparent);
        getListView().setDivider(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is cast to ViewGroup because the delete footer is added into it as a
        // child.
        ViewGroup fcontainer = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        initFooter(fcontainer, inflater);
        return fcontainer;
    }

    @Override
    public void checkSelectMode() {
        if (isSelectMode()) {

        }
    }

    @Override
    public boolean isBrowseMode() {
        return !this.isSelectMode();
    }

    @Override
    public void toggleEditMode() {
        // Acts as a toggle: refreshState leaves select mode if it is on, and otherwise enters it
        // only when the list has items.
        refreshState();
    }

    /**
     * 初始化删除底栏
     */
    private void initFooter(ViewGroup container, LayoutInflater inflater) {
        footerView = inflater.inflate(R.layout.favorite_footer_delete, null, false);
        deleteButton = (Button) footerView.findViewById(R.id.delete);
        deleteButton.setOnClickListener(deleteClickListener);
        // Footer is 64dp high and pinned to the bottom of the FrameLayout; showFooter pads the
        // list bottom by the same 64dp so the last rows stay visible above it.
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(getActivity(), 64.0F), Gravity.BOTTOM);
        footerView.setLayoutParams(lp);
        container.addView(footerView);
        // Starts hidden; only showFooter makes it visible.
        footerView.setVisibility(View.GONE);
    }

    @Override
    protected BaseListAdapter<Favorite> createAdapter() {
        return new FavoriteAdapter(getActivity());
    }

    /**
     * 更新删除按钮文字
     */
    private void updateDeleteButton() {
        // With 0 selected the plain label is shown; with, say, 3 selected the count format string
        // is filled with 3.
        int deleteCount = getFavoriteAdapter().getSelectedCount();
        if (deleteCount <= 0) {
            deleteButton.setText(R.string.favorite_delete);
        } else {
            deleteButton.setText(String.format(getString(R.string.favorite_delete_count), deleteCount));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // In select mode a tap only flips that row's selection and refreshes the count on the
        // delete button.
        if (getFavoriteAdapter().isSelectMode()) {
            getFavoriteAdapter().toggleSelected(position);
            updateDeleteButton();
        } else {
            Favorite f = getFavoriteAdapter().getItem(position);
            // Request code 0 makes onActivityResult fire on return, which queues a reload in case
            // the item was changed there.
            startActivityForResult(FavoriteRouter.buildIntent(f), 0);
            String val = null;
            // Picks the id of the model that matches the type; analytics is logged only when one
            // is found, with the 1-based position, so row 0 is reported as "1".
            if (TextUtils.equals("deal", f.type) && f.dealmodel != null) {
                val = String.valueOf(f.dealmodel.id);
            } else {
                if (TextUtils.equals("poi", f.type) && f.poimodel != null) {
                    val = String.valueOf(f.poimodel.id);
                } else {
                    if (TextUtils.equals("article", f.type) && f.articlemodel != null) {
                        val = String.valueOf(f.articlemodel.id);
                    } else {
                        if (TextUtils.equals("album", f.type) && f.albummodel != null) {
                            val = String.valueOf(f.albummodel.id);
                        }

                    }
                }
            }
            if (!TextUtils.isEmpty(val)) {
                AnalyseUtils.mge(getString(R.string.favorite_cid), getString(R.string.favorite_click), String.valueOf(position + 1), val);
            }
        }
    }

    @Override
    public boolean onListItemLongClick(ListView l, View v, int position, long id) {
        // Long press deletes a single item, and only outside select mode; the event is consumed in
        // every case.
        if (!isSelectMode()) {
            final Favorite favorite = getFavoriteAdapter().getItem(position);
            String type = favorite.type;
            // Single-element array so the same DeleteTask constructor serves one id or many.
            long[] ids = new long[1];
            if (TextUtils.equals(type, "deal") && favorite.dealmodel != null) {
                ids[0] = favorite.dealmodel.id;
            } else if (TextUtils.equals(type, "poi") && favorite.poimodel != null) {
                ids[0] = favorite.poimodel.id;
            } else if (TextUtils.equals(type, "article") && favorite.articlemodel != null) {
                ids[0] = favorite.articlemodel.id;
            } else if (TextUtils.equals(type, "album") && favorite.albummodel != null) {
                ids[0] = favorite.albummodel.id;
            } else {
                // Unknown type or missing model: no dialog is shown.
                return true;
            }
            showDeleteConfirm(ids, type);
        }
        return true;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared after refresh(), so one return from an opened item causes exactly
        // one reload.
        if (pendingRefresh) {
            refresh();
            pendingRefresh = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for any result code; the reload itself waits for onStart.
        pendingRefresh = true;

    }

    private void showDeleteConfirm(final long[] ids, final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getContext().getString(R.string.favorite_del));
        builder.setPositiveButton(getContext().getString(R.string.favorite_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Articles and albums are deleted by string ids with a suffix ("_30" for articles,
                // "_31" for albums), so id 42 becomes "42_30"; other types go by numeric id
                // together with their type name.
                if (TextUtils.equals(type, "article")) {
                    String[] sids = new String[]{ids[0] + "_30"};
                    new DeleteTask(sids).execute(new Void[0]);
                } else if (TextUtils.equals(type, "album")) {
                    String[] sids = new String[]{ids[0] + "_31"};
                    new DeleteTask(sids).execute(new Void[0]);
                } else {
                    new DeleteTask(ids, type).execute(new Void[0]);
                }
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.favorite_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

            }
        });
        Dialog dialog = builder.create();
        // Touching outside does not close the dialog; Back still cancels it through the cancel
        // listener.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    @Override
    protected PageIterator<List<Favorite>> createPageIterator(boolean forNext) {
        // The request is rebuilt with the current location and favoriteType on each call.
        FavoriteListRequest listRequest = new FavoriteListRequest(getActivity(), locator != null ? locator.getLocation() : null, favoriteType);
        return new PageIterator<List<Favorite>>(listRequest, Request.Origin.NET, -1);
    }

    @Override
    protected PageLoader<List<Favorite>> createLoader(PageIterator<List<Favorite>> pagerRequest) {
        return new PageLoader<List<Favorite>>(getActivity(), FavoriteListRequest.DATA_TYPE, null, true, pagerRequest);
    }

    @Override
    protected List<Favorite> getItems(List<Favorite> more) {
        // Each page result is already the item list, so it is used as is.
        return more;
    }

    @Override
    public void onLoadFinished(Loader<List<Favorite>> loader, List<Favorite> data, Exception exception) {
        if (isAdded()) {
            hideProgressDialog();
            // A null result skips the superclass handling: the old count stays reported, a toast
            // is shown only when offline, and the pull-to-refresh spinner is stopped.
            if (data == null) {
                if(!NetworkUtils.isConnected(getContext())){
                    Toast.makeText(getContext(), R.string.favorite_toast_net_error, Toast.LENGTH_SHORT).show();
                }
                if(getFavoriteAdapter()!=null){
                    notifyCount(getFavoriteAdapter().getCount());
                }else{
                    notifyCount(0);
                }
                if (getPullToRefreshView() != null) {
                    getPullToRefreshView().onRefreshComplete();
                }
            } else {
                if (loader instanceof PageLoader) {
                    ((PageLoader) loader).getPageIterator().setHasMore(false);
                    notifyCount(((PageLoader) loader).getPageIterator().getPaging().getTotal());
                }
                setErrorState(false);
                // Assigned before super.onLoadFinished runs, so setData reads this load's
                // exception and not an older one.
                this.loadException = exception;
                super.onLoadFinished(loader, data, exception);
            }
        }
    }

    /**
     * Reported only when the host activity implements FavoriteCountListener; otherwise it is
     * dropped.
     */
    private void notifyCount(int count) {
        if (getActivity() != null && getActivity() instanceof FavoriteCountListener) {
            ((FavoriteCountListener) getActivity()).onCountChanged(this, count);
        }
    }

    @Override
    protected void setData(List<Favorite> data) {
        if (loadException == null) {
            getFavoriteAdapter().setData(data);
        }
    }

    @Override
    protected void onLoadResult(Exception e, List<Favorite> data) {
        // No data: the content area is shown in its error state instead of leaving the loading
        // state up.
        if (data == null) {
            setContentShown(true);
            setErrorState(true);
            if (getPullToRefreshView() != null) {
                getPullToRefreshView().onRefreshComplete();
            }
        } else {
            super.onLoadResult(e, data);
        }
    }


    public FavoriteAdapter getFavoriteAdapter() {
        // Reads super.getListAdapter(), because this class overrides getListAdapter to call this
        // method and calling the override here would recurse.
        return (FavoriteAdapter) super.getListAdapter();
    }

    @Override
    protected View createEmptyView() {
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.favorite_empty_view_layout, null);
        // Shows the empty-list layout, never the network-error one, and names the favorite type in
        // the text, with "" when the type has no name.
        emptyView.findViewById(R.id.invalid_net).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_container).setVisibility(View.VISIBLE);
        TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
        textView.setText(getString(R.string.favorite_list_empty, com.sankuai.android.favorite.rx.adapter.FavoriteTypeNames.INSTANCE.getName(favoriteType, "")));
        return emptyView;
    }

    @Override
    protected void refresh() {
        // Reloading is held back in select mode so the list and its selection are not replaced;
        // the pull gesture is just completed.
        if (!isSelectMode()) {
            if (this.getPullToRefreshView() != null) {
                // Restricts pulling to the top edge before reloading.
                this.getPullToRefreshView().setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            }
            super.refresh();
        } else {
            if (getPullToRefreshView() != null) {
                getPullToRefreshView().onRefreshComplete();
            }
        }
    }


    /**
     * 刷新底栏状态
     */
    public void refreshState() {
        // Does nothing before the adapter exists.
        if (getFavoriteAdapter() != null) {
            if (isSelectMode()) {
                hideFooter();
            } else {
                // Entering select mode is skipped when the list is empty, so no footer is shown
                // over nothing.
                if (getFavoriteAdapter().getCount() > 0) {
                    showFooter();
                }
            }
        }
    }

    /**
     * 显示删除底栏
     */
    public void showFooter() {
        getListView().setPadding(getListView().getPaddingLeft(), getListView().getPaddingTop(), getListView().getPaddingRight(), DimenUtils.dp2px(getActivity(), 64.0F));
        // Select mode lives in the adapter; isSelectMode reads it from there.
        getFavoriteAdapter().setSelectMode(true);
        footerView.setVisibility(View.VISIBLE);
        updateDeleteButton();
        notifyStateChanged(true);
    }

    /**
     * 隐藏删除底栏
     */
    public void hideFooter() {
        getFavoriteAdapter().setSelectMode(false);
        // Leaving select mode always drops the selection, so re-entering starts with nothing
        // picked and the button shows the plain label.
        getFavoriteAdapter().clearSelected();
        // Returns the bottom padding to 10dp once the 64dp footer is gone.
        getListView().setPadding(getListView().getPaddingLeft(), getListView().getPaddingTop(), getListView().getPaddingRight(), DimenUtils.dp2px(getActivity(), 10.0F));
        footerView.setVisibility(View.GONE);
        updateDeleteButton();
        notifyStateChanged(false);
    }

    private void notifyStateChanged(boolean mode) {
        // Like notifyCount, sent only to a host activity implementing FavoriteCountListener.
        if (getActivity() != null && getActivity() instanceof FavoriteCountListener) {
            ((FavoriteCountListener) getActivity()).onSelectModeChanged(this, mode);
        }
    }

    /**
     * 获取当前Adapter的数量
     *
     * @return int
     */
    public int getFavoriteCount() {
        return getFavoriteAdapter() != null ? getFavoriteAdapter().getCount() : 0;
    }

    @Override
    public ListAdapter getListAdapter() {
        return getFavoriteAdapter();
    }

    /**
     * 返回是否处在选择状态
     *
     * @return boolean
     */
    public boolean isSelectMode() {
        // Reports false while no adapter is attached.
        return getFavoriteAdapter() != null ? getFavoriteAdapter().isSelectMode() : false;
    }

    /**
     * 底栏删除按钮点击事件
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With nothing selected only a toast is shown and select mode stays on.
            List<Favorite> datas = getFavoriteAdapter().getSelectedItems();
            if (CollectionUtils.isEmpty(datas)) {
                Toast.makeText(getActivity(), R.string.favorite_select_delete_item, Toast.LENGTH_SHORT).show();
            } else {
                // Each per-type array is sized to the whole selection, then trimmed to its real
                // count; items that are null, of another type, or lack their model are skipped.
                long[] dealids = new long[datas.size()];
                long[] poiids = new long[datas.size()];
                long[] articleids = new long[datas.size()];
                long[] albumids = new long[datas.size()];
                int dcount = 0, pcount = 0, acount = 0, alcount = 0;
                for (Favorite f : datas) {
                    if (f != null && TextUtils.equals(f.type, "deal") && f.dealmodel != null) {
                        dealids[dcount] = f.dealmodel.id;
                        dcount++;
                    } else if (f != null && TextUtils.equals(f.type, "poi") && f.poimodel != null) {
                        poiids[pcount] = f.poimodel.id;
                        pcount++;
                    } else if (f != null && TextUtils.equals(f.type, "article") && f.articlemodel != null) {
                        articleids[acount] = f.articlemodel.id;
                        acount++;
                    } else if (f != null && TextUtils.equals(f.type, "album") && f.albummodel != null) {
                        albumids[alcount] = f.albummodel.id;
                        alcount++;
                    }
                }
                long[] deals = new long[dcount];
                long[] pois = new long[pcount];
                long[] articles = new long[acount];
                long[] albums = new long[alcount];
                // Article and album ids share one string array, articles first: 2 articles and 1
                // album give sids of length 3, with the album at index 2.
                String[] sids = new String[acount + alcount];
                for (int i = 0; i < deals.length; i++) {
                    deals[i] = dealids[i];
                }
                for (int i = 0; i < pois.length; i++) {
                    pois[i] = poiids[i];
                }
                for (int i = 0; i < acount; i++) {
                    articles[i] = articleids[i];
                    sids[i] = articleids[i] + "_30";
                }
                for (int i = 0; i < alcount; i++) {
                    albums[i] = albumids[i];
                    sids[i + acount] = albumids[i] + "_31";
                }
                // Up to three requests run, one for deals, one for pois and one for the string
                // ids; empty groups send nothing.
                if (deals.length > 0) {
                    new DeleteTask(deals, "deal").execute(new Void[0]);
                }
                if (pois.length > 0) {
                    new DeleteTask(pois, "poi").execute(new Void[0]);
                }
                if (articles.length > 0 || albums.length > 0) {
                    new DeleteTask(sids).execute(new Void[0]);
                }
                updateDeleteButton();
                // Leaves select mode at once; the tasks already hold their id arrays, so clearing
                // the selection does not change what they delete.
                hideFooter();
            }
        }
    };

    /**
     * One delete request: with a type it sends numeric ids for that type, and without one it sends
     * the suffixed string ids.
     */
    private class DeleteTask extends BaseFavoriteRequest {
        private long[] ids;
        private String type;
        private String[] idStrings;

        private DeleteTask(long[] ids, String type) {
            super(FavoriteListFragment.this.getActivity());
            this.ids = ids;
            this.type = type;
        }

        private DeleteTask(String[] idStrings) {
            // Chains with a null type, which makes requestData take the string-id path.
            this((long[]) null, (String) null);
            this.idStrings = idStrings;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Several tasks started together share one progress dialog instead of stacking new
            // ones.
            if (progressDialog == null || !progressDialog.isShowing()) {
                showProgressDialog(R.string.favorite_deleting);
            }
        }

        protected FavoriteResult requestData() throws Exception {
            return type != null ? favoriteConfig.deleteFavorites(type, ids) : favoriteConfig.deleteFavorites(idStrings);
        }

        public void deliverResult(FavoriteResult favoriteResult) {
            super.onSuccess(favoriteResult);
            if (isAdded()) {
                // A null result counts as success; on success the reload's onLoadFinished hides
                // the progress dialog, while on failure it is hidden here and the server message,
                // or a default text when empty, is toasted.
                if (favoriteResult == null || favoriteResult.success) {
                    getFavoriteAdapter().clearSelected();
                    refresh();
                } else {
                    hideProgressDialog();
                    Toast.makeText(getActivity(), TextUtils.isEmpty(favoriteResult.message) ? getActivity().getResources().getString(R.string.favorite_delete_failure) : favoriteResult.message, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onException(Exception e) {
            super.onException(e);
            // The dialog is hidden and a toast shown only for a non-null exception.
            if (e != null) {
                hideProgressDialog();
                Toast.makeText(FavoriteListFragment.this.getActivity(), FavoriteListFragment.this.getActivity().getResources().getString(R.string.favorite_del_failure), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object loadData() throws Exception {
            return this.requestData();
        }

        @Override
        public void onSuccess(Object data) {
            // Results are expected to be FavoriteResult; the cast hands them to deliverResult.
            this.deliverResult((FavoriteResult) data);
        }
    }
}
