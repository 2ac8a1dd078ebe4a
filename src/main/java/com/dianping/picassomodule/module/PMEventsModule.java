/*
 * Gives Picasso scripts, through the moduleEvents bridge, calls that scroll the host page and one
 * call that watches the scroll offset. Every method hands its work to the UI thread through the
 * host. That work does nothing unless the host also implements PicassoModuleHostInterface, which
 * supplies the HoloAgent. The four scroll methods read their options from the JSON argument,
 * convert dp values to pixels, build a ScrollNode for the agent's feature and send an empty
 * completion. setAnchor instead registers a RecyclerView scroll listener. The listener tracks in
 * reachStatusHashMap which side of a pixel position the offset is on, and reports each change
 * through sendAction.
 */
package com.dianping.picassomodule.module;

import android.support.v7.widget.RecyclerView;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.pagecontainer.RecyclerPageContainer;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.UiHostContext;
import com.dianping.picassomodule.PicassoAgent;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;
import com.dianping.shield.entity.ScrollNode;
import com.dianping.shield.feature.ShieldFeature;
import com.dianping.util.DimensionUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picasso bridge module for scrolling and anchor events.
 */
@PCSBModule(a = "moduleEvents", b = true)
public class PMEventsModule {

    /**
     * One reach state per host id and anchor position. A key with no entry yet counts as neither
     * state, so the first
     * scroll event after setAnchor always reports a side.
     */
    private HashMap<String, AnchorReachStatus> reachStatusHashMap = new HashMap<String, AnchorReachStatus>();

    /**
     * Scrolls to a row.
     *
     * @param host host
     * @param jsonObject  json
     * @param jsCallback callback
     */
    @PCSBMethod
    public void scrollToRow(final HostContext host, final JSONObject jsonObject, final JsCallback jsCallback) {
        ((UiHostContext) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // When the host is not a PicassoModuleHostInterface, the runnable ends without
                // calling jsCallback, so the script gets no completion.
                if (host instanceof PicassoModuleHostInterface) {
                    HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                    // optInt and optBoolean fall back to 0 and false. So a missing row or section
                    // targets index 0, and a missing flag turns animation or autoOffset off.
                    int row = jsonObject.optInt("row");
                    int section = jsonObject.optInt("section");
                    boolean animated = jsonObject.optBoolean("animated");
                    boolean autoOffset = jsonObject.optBoolean("autoOffset");
                    JSONObject inset = jsonObject.optJSONObject("inset");
                    int top = 0;
                    // Only inset.top is read. It is converted from dp to pixels with the agent's
                    // context, and stays 0 when inset is absent or has no top.
                    if (inset != null) {
                        top = DimensionUtils.dipToPx(holoAgent.getContext(), inset.optInt("top"));
                    }

                    holoAgent.getFeature().scrollToNode(ScrollNode.create(holoAgent, section, row).autoOffset(autoOffset).inset(top).animated(animated));
                    jsCallback.sendComplete(new JSONObject());
                }
            }
        });
    }


    /**
     * Scrolls to a section.
     *
     * @param host host
     * @param json json
     * @param callback callback
     */
    @PCSBMethod
    public void scrollToSection(final HostContext host, final JSONObject json, final JsCallback callback) {
        ((UiHostContext) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (host instanceof PicassoModuleHostInterface) {
                    HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                    // Options are handled as in scrollToRow, but the ScrollNode is built from the
                    // section alone.
                    int section = json.optInt("section");
                    boolean animated = json.optBoolean("animated");
                    boolean autoOffset = json.optBoolean("autoOffset");
                    JSONObject inset = json.optJSONObject("inset");
                    int top = 0;
                    if (inset != null) {
                        top = DimensionUtils.dipToPx(holoAgent.getContext(), inset.optInt("top"));
                    }
                    holoAgent.getFeature().scrollToNode(ScrollNode.create(holoAgent, section).autoOffset(autoOffset).inset(top).animated(animated));
                    callback.sendComplete(new JSONObject());
                }
            }
        });
    }


    /**
     * Scrolls to the module.
     *
     * @param host host
     * @param json json
     * @param callback callback
     */
    @PCSBMethod
    public void scrollToModule(final HostContext host, final JSONObject json, final JsCallback callback) {
        ((UiHostContext) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (host instanceof PicassoModuleHostInterface) {
                    HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                    boolean animated = json.optBoolean("animated");
                    boolean autoOffset = json.optBoolean("autoOffset");
                    JSONObject inset = json.optJSONObject("inset");
                    int top = 0;
                    if (inset != null) {
                        top = DimensionUtils.dipToPx(holoAgent.getContext(), inset.optInt("top"));
                    }
                    // ScrollNode.create gets only the agent here, with no section or row.
                    holoAgent.getFeature().scrollToNode(ScrollNode.create(holoAgent).autoOffset(autoOffset).inset(top).animated(animated));
                    callback.sendComplete(new JSONObject());
                }
            }
        });
    }


    /**
     * Anchor: reports through the callback whenever the scroll offset crosses the given position.
     *
     * @param host host
     * @param json json
     * @param callback callback
     */
    @PCSBMethod
    public void setAnchor(final HostContext host, final JSONObject json, final JsCallback callback) {
        ((UiHostContext) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (host instanceof PicassoModuleHostInterface) {
                    HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                    if (holoAgent instanceof PicassoAgent) {
                        // The position arrives in dp and is compared in pixels against
                        // getScrollOffset. The reach key uses the converted value, so two
                        // setAnchor calls from one host whose positions convert to the same pixel
                        // value share one map entry and one reach state.
                        final int top = DimensionUtils.dipToPx(holoAgent.getContext(), json.optInt("position"));
                        final String reachKey = host.getHostId() + "@" + top;
                        final PageContainerInterface pageContainer = ((PicassoAgent) holoAgent).getPageContainer();
                        // Nothing is registered when the agent is not a PicassoAgent or its page
                        // container is not a RecyclerPageContainer, and the callback then never
                        // fires. Each successful call adds a separate listener.
                        if (pageContainer instanceof RecyclerPageContainer) {
                            ((RecyclerPageContainer) pageContainer).addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);
                                    // getScrollOffset comes from ShieldFeature, so events are
                                    // reported only if the container implements that as well.
                                    if (pageContainer instanceof ShieldFeature) {
                                        int scrollOffset = ((ShieldFeature) pageContainer).getScrollOffset();
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            // The two checks run in order, and the second sees the
                                            // state written by the first. An offset cannot be both
                                            // at least top and below it, so one event sends at
                                            // most one action. With top at 200 px: offset 150 on a
                                            // fresh key stores NOT_REACH and sends reach false.
                                            // Offset 250 then stores REACH and sends reach true.
                                            // Offset 300 sends nothing, because the state is
                                            // already REACH.
                                            if ((reachStatusHashMap.get(reachKey) == null || reachStatusHashMap.get(reachKey) == AnchorReachStatus.NOT_REACH) && scrollOffset >= top) {
                                                reachStatusHashMap.put(reachKey, AnchorReachStatus.REACH);

                                                jsonObject.put("reach", true);
                                                callback.sendAction(jsonObject);
                                            }

                                            if ((reachStatusHashMap.get(reachKey) == null || reachStatusHashMap.get(reachKey) == AnchorReachStatus.REACH) && scrollOffset < top) {
                                                reachStatusHashMap.put(reachKey, AnchorReachStatus.NOT_REACH);

                                                jsonObject.put("reach", false);
                                                callback.sendAction(jsonObject);
                                            }
                                        } catch (JSONException e) {
                                            // The map is updated before jsonObject.put. If put
                                            // throws, the new state is kept but that side change
                                            // is never reported.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                        }
                    }
                }
            }
        });
    }

    /**
     * Scrolls to a position.
     *
     * @param host host
     * @param json json
     * @param callback callback
     */
    @PCSBMethod
    public void scrollToPosition(final HostContext host, final JSONObject json, final JsCallback callback) {
        ((UiHostContext) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (host instanceof PicassoModuleHostInterface) {
                    HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                    // A missing position gives an inset of 0. Both autoOffset and animated are
                    // forced to true, and ScrollNode.create gets no agent, section or row.
                    int top = DimensionUtils.dipToPx(holoAgent.getContext(), json.optInt("position"));
                    holoAgent.getFeature().scrollToNode(ScrollNode.create().autoOffset(true).inset(top).animated(true));
                    callback.sendComplete(new JSONObject());
                }
            }
        });
    }

    /**
     * setAnchor writes only NOT_REACH and REACH into reachStatusHashMap. A key with no entry is
     * handled by its null checks.
     */
    private enum AnchorReachStatus {
        UNKNOWN,
        NOT_REACH,
        REACH
    }
}
