/*
 * Floating view that shows DebugManager's tunnel, request counter and push figures. It lets the
 * user switch request mode, open or close both tunnels, close the panel and drag it around. The
 * constructor inflates the layout, binds the views, registers the view as DebugManager's listener
 * and draws once; each onDebugChanged then rebuilds every text from the manager's state. Button
 * taps go to DebugManager or NVNetwork, close goes to the PanelCloseListener, and drags move the
 * window through the LayoutParams the owner hands in with setWindowParams, which must come before
 * the first move.
 */
package com.dianping.nvnetwork.debug;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.nvnetwork.NVNetwork;
import com.dianping.nvnetwork.debugpanel.R;

import java.text.DecimalFormat;

/**
 * 调试面板View，包括交互与动态展示
 */
class DebugPanelView extends LinearLayout implements View.OnClickListener, DebugManager.DebugListener {

    /**
     * Used only for updateViewLayout while dragging.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    /**
     * Raw screen coordinates of the previous touch event, used to compute the delta for each move.
     */
    private float lastTouchX;
    private float lastTouchY;

    private TextView cipAllButton;
    private TextView httpAllButton;
    private TextView defaultButton;
    private TextView tunnelStatusText;
    private TextView closeTunnelButton;
    private TextView cipInfoText;
    private LinearLayout ipInfoContainer;
    private TextView httpInfoText;
    private TextView pushStatusText;
    private TextView closePushButton;
    private TextView pushInfoText;
    private ImageView closeButton;
    private DebugManager debugManager;
    private PanelCloseListener closeListener;
    /**
     * Two decimals with no forced integer digit: for example, 0.5 shows as .50 and 3.14159 as
     * 3.14.
     */
    private DecimalFormat scoreFormat = new DecimalFormat("#.00");

    public DebugPanelView(Context context) {
        this(context, null);
    }

    public DebugPanelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //加载布局
        LayoutInflater.from(getContext()).inflate(R.layout.view_nvnetwork_debug_panel, this, true);
        bindViews();
        //从DebugManger中获取需要展示的数据
        debugManager = DebugManager.getInstance();
        // Replaces any earlier listener, so only the most recently built panel is refreshed.
        debugManager.setListener(this);
        refreshViews();
    }

    private void bindViews() {
        cipAllButton = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_all_cip);
        httpAllButton = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_all_http);
        defaultButton = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_default);
        tunnelStatusText = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_tunnel_status);
        closeTunnelButton = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_close_tunnel);
        cipInfoText = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_shark_cip_info);
        ipInfoContainer = (LinearLayout) findViewById(R.id.view_nvnetwork_dp_lin_ipinfo);
        httpInfoText = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_shark_http_info);
        pushStatusText = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_sharkpush_status);
        closePushButton = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_close_sharkpush_tunnel);
        pushInfoText = (TextView) findViewById(R.id.view_nvnetwork_dp_tv_sharkpush_info);
        closeButton = (ImageView) findViewById(R.id.view_nvnetwork_dp_iv_close);

        cipAllButton.setOnClickListener(this);
        httpAllButton.setOnClickListener(this);
        defaultButton.setOnClickListener(this);
        closeTunnelButton.setOnClickListener(this);
        closePushButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void refreshViews() {
        //重置网络配置按键状态，标出使用中的
        int defaultColor = Color.parseColor("#C4FFFFFF");
        cipAllButton.setBackgroundColor(defaultColor);
        httpAllButton.setBackgroundColor(defaultColor);
        defaultButton.setBackgroundColor(defaultColor);
        int status = NVNetwork.getSharkStatus();
        // -1, 2 and 3 are the values the default, all-cip and all-http buttons write in onClick;
        // any other status leaves every button unhighlighted.
        if (status == -1) {
            defaultButton.setBackgroundColor(Color.parseColor("#C4FF8C00"));
        } else if (status == 2) {
            cipAllButton.setBackgroundColor(Color.parseColor("#C4FF8C00"));
        } else if (status == 3) {
            httpAllButton.setBackgroundColor(Color.parseColor("#C4FF8C00"));
        }

        //长连接状态
        tunnelStatusText.setText(debugManager.tunnelConnected ? "长连已建立" : "长连已断开");
        if (debugManager.tunnelConnected) {
            closeTunnelButton.setText("断开长连");
            // The tag records what the next tap does: true closes the tunnel and false reopens it.
            // onClick reads it back.
            closeTunnelButton.setTag(true);
        } else {
            closeTunnelButton.setText("重新连接");
            closeTunnelButton.setTag(false);
        }

        //cip和http信息
        cipInfoText.setText("shark(cip):"
                + DebugManager.cipRequestCount + "/" + DebugManager.cipSucceededCount + "/"
                + DebugManager.cipFailedCount + " failover:" + DebugManager.cipFailoverCount);
        // Both lines read total/succeeded/failed from the static counters, for example
        // shark(http):10/8/2; the cip line adds the failover count.
        httpInfoText.setText("shark(http):"
                + DebugManager.httpRequestCount + "/" + DebugManager.httpSucceededCount + "/"
                + DebugManager.httpFailedCount);

        //长连接信息
        //将全部清除，再循环加入
        ipInfoContainer.removeAllViews();
        // One LayoutParams instance is shared by all rows added below.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Rows follow the ConcurrentHashMap's iteration order, not the order in which connections
        // were added.
        for (ConnectionInfo c : debugManager.connections.values()) {
            StringBuilder sb = new StringBuilder();
            sb.append(c.ip);
            sb.append(" ");
            // A missing city shows as empty while its lookup is pending.
            sb.append(c.city != null ? c.city : "");
            sb.append("  ");
            sb.append(c.status);
            // The row is HTML for Html.fromHtml: br splits it into an address line and a smaller
            // red metrics line.
            sb.append("<br> <font color='red' size='10px'><small>");
            sb.append("rate:");
            sb.append(c.rate);
            sb.append("/ack:");
            sb.append(c.ack);
            sb.append("/rtt:");
            sb.append(c.rtt);
            sb.append("/reqCnt:");
            sb.append(c.requestCount);
            sb.append("/score:");
            sb.append(scoreFormat.format(c.score));
            sb.append("</small></font>");
            TextView view = new TextView(getContext());
            view.setText(Html.fromHtml(sb.toString()));
            ipInfoContainer.addView(view, params);
        }
        //推送信息
        pushStatusText.setText(debugManager.pushTunnelConnected ? "已建立" : "已断开");
        // Push details show only while pushTunnelEntry exists, which is while the last push status
        // event carried an IP.
        if (debugManager.pushTunnelEntry != null) {
            String loginStatus = "";
            // Unknown values fall back to the not-logged-in label, the same as 0.
            switch (debugManager.pushLoginStatus) {
                case 0:
                    loginStatus = "未登录";
                    break;
                case 1:
                    loginStatus = "登录中";
                    break;
                case 2:
                    loginStatus = "登录成功";
                    break;
                case 3:
                    loginStatus = "服务端不可用";
                    break;
                default:
                    loginStatus = "未登录";
                    break;
            }

            // Shows the IP and its city once looked up, then the login state and received message
            // count on a second line.
            pushInfoText.setText(debugManager.pushTunnelEntry.getKey() + " "
                    + (debugManager.pushTunnelEntry.getValue() != null ? debugManager.pushTunnelEntry.getValue() : "") + "\n"
                    + "loginStatus:" + loginStatus + "  recvMsg:" + DebugManager.pushMessageCount);
            pushInfoText.setVisibility(VISIBLE);
            closePushButton.setText("断开连接");
            closePushButton.setTag(true);
        } else {
            pushInfoText.setVisibility(GONE);
            closePushButton.setText("重新连接");
            closePushButton.setTag(false);
        }
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_nvnetwork_dp_tv_close_tunnel) {
            // The tag is set by refreshViews, which the constructor has already run before any tap
            // can arrive.
            boolean close = (boolean) v.getTag();
            if (close) {
                debugManager.closeTunnel();
            } else {
                debugManager.openTunnel();
            }
        } else if (v.getId() == R.id.view_nvnetwork_dp_tv_close_sharkpush_tunnel) {
            boolean close = (boolean) v.getTag();
            if (close) {
                debugManager.closePushTunnel();
            } else {
                debugManager.openPushTunnel();
            }
        } else if (v.getId() == R.id.view_nvnetwork_dp_iv_close) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        } else if (v.getId() == R.id.view_nvnetwork_dp_tv_all_cip) {
            // 2, 3 and -1 are the values refreshViews maps back to the highlighted button.
            NVNetwork.setSharkStatus(2);
        } else if (v.getId() == R.id.view_nvnetwork_dp_tv_all_http) {
            NVNetwork.setSharkStatus(3);
        } else if (v.getId() == R.id.view_nvnetwork_dp_tv_default) {
            NVNetwork.setSharkStatus(-1);
        }
    }

    @Override
    public void onDebugChanged() {
        // DebugManager calls this on the main thread, so the views can be changed directly.
        refreshViews();
    }

    public void setCloseListener(PanelCloseListener listener) {
        closeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //能拖拽
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Raw coordinates are used because the window itself moves, so view-relative
                // coordinates would shift under the finger.
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float currentXPosition = event.getRawX();
                float currentYPosition = event.getRawY();
                float movedX = currentXPosition - lastTouchX;
                float movedY = currentYPosition - lastTouchY;
                lastTouchX = currentXPosition;
                lastTouchY = currentYPosition;
                // x becomes (int)(x + movedX): for example, 10 + 2.7 gives 12, so the fraction is
                // dropped on each move. FloatingWindowManager reads these same params to place the
                // next panel.
                windowParams.x += movedX;
                windowParams.y += movedY;
                // No window animation, so each layout update applies at once while following the
                // finger.
                windowParams.windowAnimations = 0;
                windowManager.updateViewLayout(this, windowParams);
                break;
            }
        }
        // Consumes every touch so that the MOVE events after ACTION_DOWN keep arriving.
        return true;
    }

    /**
     * Must be the params the view was added with, because onTouchEvent changes them in place.
     */
    public void setWindowParams(WindowManager.LayoutParams params) {
        windowParams = params;
    }


    public interface PanelCloseListener {
        void onClose();
    }
}
