/*
 * Shows the session list screen and reflects the IM connection state on it. The fragment registers
 * as a connection listener in onCreate and removes itself in onDestroy, and connection callbacks
 * are posted to the main looper, where they drive the loading cursor and the NetworkStatusView
 * header. Each time a view is created, initViews attaches a SessionListAdapter to the
 * RecyclerView, creates a SessionListPresenter if none was injected through setPresenter, and
 * starts it. The presenter then pushes sorted lists back through showSessions.
 */
package com.sankuai.xm.imui.sessionlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.TraceManager;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectionStatus;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.base.BaseFragment;
import com.sankuai.xm.imui.common.view.LoadingCursorView;
import com.sankuai.xm.imui.session.entity.SessionEntry;
import com.sankuai.xm.imui.sessionlist.adapter.SessionListAdapter;
import com.sankuai.xm.imui.sessionlist.view.NetworkStatusView;

import java.util.List;

public class SessionListFragment extends BaseFragment implements IMClient.ConnectListener, SessionListContract.View2{
    private RecyclerView recyclerView;
    private LoadingCursorView loadingView;
    /**
     * Either injected through setPresenter or created in initViews; it is released in onDestroy.
     */
    private SessionListContract.Presenter presenter;
    private NetworkStatusView headerView;
    /**
     * Kept across view recreation so rows and header survive; initViews builds a new one only
     * while this is null.
     */
    private SessionListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeConnectListener in onDestroy, so the listener spans the whole fragment
        // lifetime, not just the view's.
        IMClient.getInstance().addConnectListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xm_sdk_fragment_session_list, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void setPresenter(SessionListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void initViews(View rootView){
        loadingView = (LoadingCursorView) rootView.findViewById(R.id.loading_progress_bar);
        loadingView.initAnimators();
        // The work is posted to the main looper, so it runs after initViews returns and headerView
        // has been assigned below; the screen starts out in the connected state.
        onStatusChanged(ConnectionStatus.CONNECTED);
        // The adapter constructor already installs a NetworkStatusView header; setHeaderView here
        // replaces it with the one this fragment keeps in headerView.
        if (adapter == null) {
            adapter = new SessionListAdapter(getContext());
            headerView = new NetworkStatusView(getContext());
            adapter.setHeaderView(headerView);
        } else if (adapter.getHeaderView() instanceof NetworkStatusView) {
            headerView = (NetworkStatusView) adapter.getHeaderView();
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.session_list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (presenter == null) {
            presenter = new SessionListPresenter(this);
        }
        // Called on every view creation, so the session list is queried again each time.
        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The cursor animation is stopped when the fragment leaves the screen; a later CONNECTING
        // status starts it again.
        loadingView.stopAnimation();
        loadingView.hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IMClient.getInstance().removeConnectListener(this);
        // Guards the case where the fragment is destroyed without a view ever having been created.
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void showSessions(List<SessionEntry> sessions) {
        // Callbacks can arrive after the activity is gone, so the adapter is touched only while it
        // is valid.
        if (ActivityUtils.isValid(getActivity())) {
            adapter.setSessions(sessions);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStatusChanged(final ConnectionStatus status) {
        // Runs on the main thread, not on the caller's thread. The activity may be gone by then,
        // so validity is checked inside the task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            // Captured when the Runnable is built on the posting thread, then restored in run, so
            // the main-thread work stays in the caller's trace.
            private TraceInfo traceInfo = TraceManager.capture();

            @Override
            public void run() {
                TraceManager.begin(traceInfo);
                if (!ActivityUtils.isValid(getActivity())) {
                    // end must also run on this early return to keep begin and end paired.
                    TraceManager.end(traceInfo);
                    return;
                }

                switch (status) {
                    case CONNECTING:
                        // The cursor starts only when the fragment is visible to the user; every
                        // other status marks the animation as finishing.
                        if (getUserVisibleHint()) {
                            loadingView.start();
                        }
                        break;
                    default:
                        loadingView.markFinishing();
                        break;
                }
                if (headerView != null) {
                    headerView.setConnectStatus(status);
                }
                TraceManager.end(traceInfo);
            }
        });
    }

    @Override
    public void onConnected(long uid, String name, String token, String serverAddress) {
        // Validity is checked before posting, not inside the posted task.
        if (ActivityUtils.isValid(getActivity())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                private TraceInfo traceInfo = TraceManager.capture();

                @Override
                public void run() {
                    TraceManager.begin(traceInfo);
                    loadingView.markFinishing();
                    if (headerView != null) {
                        headerView.setConnectStatus(ConnectionStatus.CONNECTED);
                    }
                    TraceManager.end(traceInfo);
                }
            });
        }
    }

    @Override
    public void onKickedOut(long kickTime, int reason) {
    }

    @Override
    public void onLogoff(boolean autoLogin) {
    }

    @Override
    public void onAuthError(int auth) {
    }
}
