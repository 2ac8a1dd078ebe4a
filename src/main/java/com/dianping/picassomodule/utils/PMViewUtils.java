/*
 * Static helpers that compare old and new JSON view descriptions to decide whether a Picasso cell,
 * background mask or attached view must be rebuilt, and that filter cell lists by view type or
 * compute step. Other helpers wire click, exposure and event callbacks from rendered views back to
 * a host that implements MethodCaller. They read keys such as didSelectCallback, jumpUrl,
 * exposeCallback and clickMgeInfo from each item's data object, write statistics, call the host
 * method and may launch a view intent. The rest derive layout sizes from screen size minus
 * container and recycler margins, build enter or exit animations, and turn off clipping on a
 * parent view.
 */
package com.dianping.picassomodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.util.ViewUtils;
import com.dianping.gcdynamicmodule.DynamicAgent;
import com.dianping.gcdynamicmodule.items.ViewItem;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.protocols.ItemClickListener;
import com.dianping.gcdynamicmodule.protocols.ItemExposeListener;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.gcdynamicmodule.views.PMWrapperPicassoView;
import com.dianping.picasso.PicassoNotificationCenter;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassomodule.fragments.PicassoModulesFragment;
import com.dianping.shield.component.widgets.container.PageContainer;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMViewUtils {
    //顺序是否有变化
    public static boolean isNewViewInfos(JSONArray oldArray, JSONArray newArray) {
        // Returns true when there is no previous array, when the lengths differ, or when any
        // position has a different data string or a different non-empty old identifier. Example:
        // old [{data:"a"}] against new [{data:"a",identifier:"x"}] gives false, because an empty
        // old identifier is never compared.
        if(oldArray == null || oldArray.length() == 0)
            return true;
        if(oldArray.length() != newArray.length())
            return true;
        try {
            for (int i = 0;i < newArray.length(); i++) {
                JSONObject oldObject = (JSONObject) oldArray.get(i);
                JSONObject newObject = (JSONObject) newArray.get(i);
                if (!oldObject.optString("data").equals(newObject.optString("data")))
                    return true;
                if(!TextUtils.isEmpty(oldObject.optString("identifier")) && !oldObject.optString("identifier").equals(newObject.optString("identifier")))
                    return true;
            }
        }catch (Exception e) {
            // A failed cast or lookup is reported as unchanged rather than thrown.
            return false;
        }
        return false;
    }

    /**
     * With no old mask there is nothing to replace, so the result is false. A removed new mask, or
     * an empty identifier on either side, counts as new. Otherwise the mask is new only when its
     * identifier or its data string differs.
     */
    public static boolean isNewBgMaskView(ViewItem oldViewItem, ViewItem newViewItem) {
        if(oldViewItem == null){
            return false;
        }
        if(newViewItem == null){
            return true;
        }
        if(TextUtils.isEmpty(oldViewItem.config.optString("identifier")) || TextUtils.isEmpty(newViewItem.config.optString("identifier")))
            return true;
        if(!oldViewItem.config.optString("identifier").equals(newViewItem.config.optString("identifier"))
                || !oldViewItem.config.optString("data").equals(newViewItem.config.optString("data")))
            return true;
        return  false;
    }

    /**
     * Returns a freshly built ViewItem only when the old one must be replaced. A null result
     * covers both a null bottomBtnInfo and an existing item that can be kept. The old item is kept
     * when the identifiers match and the new data string is empty or equal to the old one.
     */
    public static ViewItem computeDiffAttachedView(HoloAgent pmDynamicAgent, JSONObject bottomBtnInfo, ViewItem viewItem){
        if (bottomBtnInfo == null)
            return null;
        String identifier = bottomBtnInfo.optString("identifier");
        if(viewItem != null) {
            String oldstrIdentifier = viewItem.getItemModel().data.optString("identifier");
            // An empty new identifier forces a rebuild, even when the old identifier is also
            // empty.
            if (TextUtils.isEmpty(identifier) || !identifier.equals(oldstrIdentifier)) {
                //需要重新创建
                viewItem = null;
            } else if (!TextUtils.isEmpty(bottomBtnInfo.optString("data")) && !bottomBtnInfo.optString("data").equals(viewItem.getItemModel().data.optString("data"))) {
                viewItem = null;
            }
        }
        // 只有需要重新创建时才返回新的viewItem，否则返回null
        ViewItem newViewItem = null;
        if (viewItem == null) {
            newViewItem = new ViewItem(bottomBtnInfo);
            newViewItem.getItemModel().data = bottomBtnInfo;
            // row holds the module width in dp: screen width minus page container and recycler
            // margins, converted from pixels.
            newViewItem.getItemModel().row = ViewUtils.px2dip(pmDynamicAgent.getContext(), getRecyclerWidth(pmDynamicAgent));
            // Marked for the second compute step, so filterViewItemByStep with Second picks this
            // item up.
            newViewItem.getItemModel().computeStep = PMConstant.VCViewComputeStep.Second;
            // The model identifier comes from jsName, while name takes the data string.
            newViewItem.getItemModel().identifier = bottomBtnInfo.optString("jsName");
            newViewItem.getItemModel().name = bottomBtnInfo.optString("data");
            newViewItem.getItemModel().context = bottomBtnInfo.optJSONObject("context");
        }
        return newViewItem;
    }

    /**
     * Writes a model-view statistics event on the channel named by category, using bid, cid and
     * the lab map built from the same info. A null info sends nothing.
     */
    public static void exposeView(JSONObject exposeMgeInfo, Context context){
        if(exposeMgeInfo != null){
            Map<String, Object> exposemap = PMUtils.getMgeInfoLab(exposeMgeInfo);
            String pageInfoKey = AppUtil.generatePageInfoKey(context);
            Statistics.getChannel(exposeMgeInfo.optString("category")).writeModelView(pageInfoKey,exposeMgeInfo.optString("bid"),exposemap,exposeMgeInfo.optString("cid"));
        }
    }

    /**
     * Always returns a new list, empty for null or empty input. Items whose data object has
     * neither data nor jsName are treated as VC views and are kept only when PicassoVCView is
     * requested. Other items are kept when their viewType number equals the ordinal of the
     * requested type, so viewType 2 matches the constant at ordinal 2. The enum order and the JSON
     * numbers must therefore stay aligned.
     */
    public static List<CellItem> filterViewItemByViewType(List<CellItem> viewItemList, PMConstant.PicassoModuleViewType viewType){
        List<CellItem> vcViewItems = new ArrayList<CellItem>();
        if(viewItemList == null || viewItemList.size() == 0)
            return vcViewItems;
        for(CellItem viewItem : viewItemList){
            //没有data和jsName时视为VC视图
            if(TextUtils.isEmpty(viewItem.getItemModel().data.optString("data")) && TextUtils.isEmpty(viewItem.getItemModel().data.optString("jsName"))){
                if(PMConstant.PicassoModuleViewType.PicassoVCView == viewType)
                    vcViewItems.add(viewItem);
                continue;
            }
            if(viewType.ordinal() == viewItem.getItemModel().data.optInt("viewType")){
                vcViewItems.add(viewItem);
            }
        }
        return vcViewItems;
    }

    /**
     * Matches by enum identity on each item's computeStep. Always returns a new list, empty for
     * null or empty input.
     */
    public static List<CellItem> filterViewItemByStep(List<CellItem> viewItemList, PMConstant.VCViewComputeStep viewType){
        List<CellItem> vcViewItems = new ArrayList<CellItem>();
        if(viewItemList == null || viewItemList.size() == 0)
            return vcViewItems;
        for(CellItem viewItem : viewItemList){
            if(viewType == viewItem.getItemModel().computeStep){
                vcViewItems.add(viewItem);
            }
        }
        return vcViewItems;
    }

    public static void paintPicassoInput(final Object hostContainer, final PMWrapperPicassoView pmWrapperPicassoView, final ItemModel viewItemData) {
        //填入数据
        if(viewItemData == null) {
            //不需要重新设置参数了
            return;
        }
        // The events object maps event names to host method names. It serves both the notification
        // observer and SendEvent messages.
        final JSONObject objEvents = viewItemData.data.optJSONObject("events");
        if(objEvents != null) {
            // Each Picasso notification is looked up as events[methodName] to find the host
            // method, and its string param is turned into event parameters. A host that is not a
            // MethodCaller ignores it.
            pmWrapperPicassoView.getPicassoView().setObserver(new PicassoNotificationCenter.NotificationListener() {
                @Override
                public void notificationName(int i, String picassoId, String methodName, String param) {
                    if(hostContainer instanceof com.dianping.gcdynamicmodule.protocols.MethodCaller){
                        ((com.dianping.gcdynamicmodule.protocols.MethodCaller) hostContainer).callMethod(objEvents.optString(methodName),PMUtils.strToEventParams(param));
                    }
                }
            });
        }
        // A plain picassoInput takes precedence. The VC input is painted only when picassoInput is
        // null, and only then is a message listener installed on its controller.
        if(viewItemData.picassoInput != null) {
            pmWrapperPicassoView.setPicassoInput(viewItemData.picassoInput);
        }else if(viewItemData.picassoVCInput != null){
            pmWrapperPicassoView.paintPicassoInput2(viewItemData.picassoVCInput);
            viewItemData.picassoVCInput.controller.setMsgListener(new PicassoVCHost.OnReceiveMsgListener(){
                @Override
                public void onReceiveMsg(JSONObject msg) {
                    if(hostContainer instanceof com.dianping.gcdynamicmodule.protocols.MethodCaller){
                        int optInt = msg.optInt("type");
                        // The message type is matched against SendMsgType ordinals. SendEvent
                        // resolves its tag through events, CallModuleMethod calls methodName
                        // directly, and any other type is dropped.
                        if(optInt == PMConstant.SendMsgType.SendEvent.ordinal()){
                            //SendEvent
                            if(objEvents == null || TextUtils.isEmpty(msg.optString("tag")) || TextUtils.isEmpty(objEvents.optString(msg.optString("tag")))) {
                                return;
                            }
                            ((com.dianping.gcdynamicmodule.protocols.MethodCaller) hostContainer).callMethod(objEvents.optString(msg.optString("tag")),msg.optJSONObject("data"));
                        }else if(optInt == PMConstant.SendMsgType.CallModuleMethod.ordinal()){
                            if(TextUtils.isEmpty(msg.optString("methodName")))
                                return;
                            ((com.dianping.gcdynamicmodule.protocols.MethodCaller) hostContainer).callMethod(msg.optString("methodName"),msg.optJSONObject("data"));
                        }
                    }
                }
            });

        }
    }

    /**
     * Installs listeners on the cell. A click becomes statistics, a host callback and an optional
     * URL jump, and an exposure becomes a host callback.
     */
    public static void setViewItemListener(CellItem viewItem, final Object hostContainer){
        viewItem.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(CellItem viewItem, ItemModel viewItemData, JSONObject viewItemJsonData) {
                String didSelectCallback = null;
                String jumpUrl = null;
                // Order on click: statistics first, then didSelectCallback, then jumpUrl. Both the
                // callback and the jump can fire on one click.
                if(viewItemData.data != null){
                    didSelectCallback = viewItemData.data.optString("didSelectCallback");
                    jumpUrl = viewItemData.data.optString("jumpUrl");
                    JSONObject clickMgeInfo = viewItemData.data.optJSONObject("clickMgeInfo");
                    if(clickMgeInfo != null){
                        Map<String, Object> map = PMUtils.getMgeInfoLab(clickMgeInfo);
                        //tab
                        if(PMConstant.PicassoModuleCellType.PicassoModuleCellTypeTab.ordinal() == viewItemData.data.optInt("type") || viewItemData.data.has("tabConfigs")){
                            if(map == null){
                                map = new HashMap<>();
                            }
                            if(map != null){
                                try {
                                    JSONObject customJson = (JSONObject) map.get("custom");
                                    if(customJson == null){
                                        customJson = new JSONObject();
                                        map.put("custom", customJson);
                                    }
                                    int tabIndex = viewItemJsonData.optInt("index");
                                    customJson.put("tab_index", tabIndex);
                                    if(viewItemData.data.has("tabConfigs")){
                                        List<String> tabConfigTitles = PMUtils.getTabConfigsTitle(viewItemData.data);
                                        customJson.put("tab_title", tabConfigTitles.get(tabIndex));
                                    }else {
                                        customJson.put("tab_title", viewItemData.data.optJSONArray("buttonTitles").get(tabIndex));
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The page info key comes from the host's activity: a
                        // PicassoModulesFragment's own activity, or a HoloAgent's host fragment's
                        // activity. For other hosts the activity stays null.
                        Activity hostActivity = null;
                        if(hostContainer instanceof PicassoModulesFragment){
                            hostActivity = ((PicassoModulesFragment) hostContainer).getActivity();
                        }else if(hostContainer instanceof HoloAgent){
                            hostActivity = ((HoloAgent) hostContainer).getHostFragment().getActivity();
                        }
                        String pageInfoKey = AppUtil.generatePageInfoKey(hostActivity);
                        Statistics.getChannel(clickMgeInfo.optString("category")).writeModelClick(pageInfoKey,clickMgeInfo.optString("bid"),map,clickMgeInfo.optString("cid"));

                    }
                }
                if(!TextUtils.isEmpty(didSelectCallback) && hostContainer instanceof com.dianping.gcdynamicmodule.protocols.MethodCaller){
                    ((com.dianping.gcdynamicmodule.protocols.MethodCaller) hostContainer).callMethod(didSelectCallback,viewItemJsonData);
                }
                if(!TextUtils.isEmpty(jumpUrl)){
                    // The intent is limited to the host app's package. NEW_TASK lets it start from
                    // a context that is not an activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(PMUtils.getHostContext(hostContainer).getPackageName());
                    PMUtils.getHostContext(hostContainer).startActivity(intent);
                }
            }
        });
        viewItem.setExposeListener(new ItemExposeListener() {
            @Override
            public void onItemExpose(CellItem viewItem, ItemModel viewItemData, JSONObject viewItemJsonData) {
                // Exposure only calls the host's exposeCallback with the payload; it writes no
                // statistics here.
                String exposeCallback = null;
                if(viewItemData.data != null){
                    exposeCallback = viewItemData.data.optString("exposeCallback");
                }
                if(!TextUtils.isEmpty(exposeCallback) && hostContainer instanceof com.dianping.gcdynamicmodule.protocols.MethodCaller){
                    ((com.dianping.gcdynamicmodule.protocols.MethodCaller) hostContainer).callMethod(exposeCallback,viewItemJsonData);
                }
            }
        });
    }

    /**
     * Only masks with userInteractionEnabled and at least one of didSelectCallback or jumpUrl get
     * a click listener. The listener builds a {data, context} payload, using empty objects for
     * missing parts, and forwards it to the click listener stored on the item model.
     */
    public static void setMaskBgClickListener(PMWrapperPicassoView picassoView, final ViewItem viewItem){
        final ItemModel viewItemData = viewItem.getItemModel();
        final String didSelectCallback = viewItemData.data.optString("didSelectCallback");
        final String jumpUrl = viewItemData.data.optString("jumpUrl");
        if(viewItemData.data.optBoolean("userInteractionEnabled")){
            if(!TextUtils.isEmpty(didSelectCallback) || !TextUtils.isEmpty(jumpUrl)){
                picassoView.getPicassoView().setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        JSONObject bgMaskInfo = viewItemData.data;
                        JSONObject clickInfo = new JSONObject();
                        try {
                            // opt returns the raw value, so data may be a string or an object.
                            clickInfo.put("data",bgMaskInfo.has("data") ? bgMaskInfo.opt("data") : new JSONObject());
                            clickInfo.put("context",viewItemData.context != null ? viewItemData.context : new JSONObject());
                        } catch (JSONException e) {
                        }
                        viewItem.getItemModel().clickListener.onItemClick(viewItem, viewItemData, clickInfo);
                    }
                });
            }
        }
    }

    /**
     * Builds a {row, section, data, context} payload and passes it to the model's exposure
     * listener. It then writes the mask's viewMgeInfo statistics. A null item or null context does
     * nothing.
     */
    public static void exposeBgMaskView(ViewItem viewItem, int sectionIndex, int cellIndex, Context context){
        if(viewItem != null && context != null){
            final ItemModel viewItemData = viewItem.getItemModel();
            JSONObject bgMaskInfo = viewItemData.data;
            JSONObject exposeInfo = new JSONObject();
            try {
                exposeInfo.put("row",cellIndex);
                exposeInfo.put("section",sectionIndex);
                exposeInfo.put("data",bgMaskInfo.has("data") ? bgMaskInfo.opt("data") : new JSONObject());
                exposeInfo.put("context",viewItemData.context != null ? viewItemData.context : new JSONObject());
            } catch (JSONException e) {
            }
            viewItem.getItemModel().exposeListener.onItemExpose(viewItem, viewItemData, exposeInfo);
            exposeView(bgMaskInfo.optJSONObject("viewMgeInfo"), context);
        }
    }

    /**
     * Same rule as isNewBgMaskView, applied to two JSON objects: an empty identifier on either
     * side, a different identifier or a different data string all mean a new cell. Both arguments
     * must be non-null.
     */
    public static boolean isNewCell(JSONObject oldCellInfo, JSONObject newCellInfo){
        return TextUtils.isEmpty(oldCellInfo.optString("identifier")) || TextUtils.isEmpty(newCellInfo.optString("identifier"))
                || !oldCellInfo.optString("identifier").equals(newCellInfo.optString("identifier")) || !oldCellInfo.optString("data").equals(newCellInfo.optString("data"));
    }

    /**
     * Recreates when there is no item, when the item has neither picassoInput nor picassoVCInput
     * yet, or when its data string differs from the new one. Identifiers are not compared here.
     */
    public static boolean checkNeedRecreateViewItem(ViewItem viewItem,JSONObject newCellInfo){
        //vc新数据来就重新渲染
        return viewItem == null || ((viewItem.getItemModel().picassoInput == null && viewItem.getItemModel().picassoVCInput == null)
                || !viewItem.getItemModel().data.optString("data").equals(newCellInfo.optString("data")));
    }

    /**
     * Returns null for PopAnimationTypeNone. Fade runs alpha 0 to 1 on start and 1 to 0 on exit.
     * Directional types slide one full view size relative to the view itself: from off-side to 0
     * when isStart, or from 0 to off-side otherwise. Example: Left with isStart gives x from -1.0
     * to 0. Any type not listed falls through to a translation from 0 to 0.
     */
    public static Animation crateTransitionAnimation(boolean isStart, PMConstant.PopAnimationType popAnimationType){
        Animation animation = null;
        float startX = 0;
        float endX = 0;
        float startY = 0;
        float endY = 0;
        if(popAnimationType == PMConstant.PopAnimationType.PopAnimationTypeNone) {
            animation = null;
        }else if(popAnimationType == PMConstant.PopAnimationType.PopAnimationTypeFade){
            if(isStart){
                animation = new AlphaAnimation(0f, 1.0f);
            }else{
                animation = new AlphaAnimation(1.0f, 0f);
            }
        }else{
            if(popAnimationType == PMConstant.PopAnimationType.PopAnimationTypeLeft){
                if(isStart){
                    startX = -1.0f;
                }else{
                    endX = -1.0f;
                }
            }else if(popAnimationType == PMConstant.PopAnimationType.PopAnimationTypeRight){
                if(isStart){
                    startX = 1.0f;
                }else{
                    endX = 1.0f;
                }
            }else if(popAnimationType == PMConstant.PopAnimationType.PopAnimationTypeTop){
                if(isStart){
                    startY = -1.0f;
                }else{
                    endY = -1.0f;
                }
            }else if(popAnimationType == PMConstant.PopAnimationType.PopAnimationTypeBottom){
                if(isStart){
                    startY = 1.0f;
                }else{
                    endY = 1.0f;
                }
            }
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, startX, Animation.RELATIVE_TO_SELF, endX, Animation.RELATIVE_TO_SELF, startY, Animation.RELATIVE_TO_SELF, endY);
        }
        return animation;
    }

    /**
     * Uses the agent's leftCellMargin when the agent is a DynamicAgent and the margin is nonzero,
     * else the platform default. A margin of exactly 0 is read as unset and replaced.
     */
    public static int getAutoLeftMargin(HoloAgent pmDynamicAgent){
        int leftMargin = 0;
        if(pmDynamicAgent instanceof DynamicAgent){
            leftMargin = ((DynamicAgent) pmDynamicAgent).leftCellMargin;
        }
        if(leftMargin == 0) {
            leftMargin = getDefaultAutoMargin();
        }
        return leftMargin;
    }

    /**
     * Mirrors getAutoLeftMargin, using rightCellMargin.
     */
    public static int getAutoRightMargin(HoloAgent pmDynamicAgent){
        int rightMargin = 0;
        if(pmDynamicAgent instanceof DynamicAgent){
            rightMargin = ((DynamicAgent) pmDynamicAgent).rightCellMargin;
        }
        if(rightMargin == 0) {
            rightMargin = getDefaultAutoMargin();
        }
        return rightMargin;
    }

    public static int getDefaultAutoMargin(){
        // Returns 12 when isMT, else 15 when isDP, else 0. isMT is checked first, so it wins if
        // both are true.
        return PMUtils.isMT() ? 12 : (PMUtils.isDP() ? 15 : 0);
    }
    //获取module单独的宽度
    public static int getRecyclerWidth(HoloAgent pmDynamicAgent){
        // Page container width minus the recycler's left and right margins, all in pixels.
        // Example: a 1080 screen with zero container margins and recycler margins of 30 and 30
        // gives 1020.
        Rect recyclerMargin = pmDynamicAgent.getContainerThemePackage().getRecyclerMargin();
        return getPageContainerWidth(pmDynamicAgent) - recyclerMargin.left
                - recyclerMargin.right;
    }

    /**
     * Same computation for a PageContainer instead of an agent.
     */
    public static int getRecyclerWidth(PageContainer pmDynamicAgent){
        Rect recyclerMargin = pmDynamicAgent.getContainerThemePackage().getRecyclerMargin();
        return getPageContainerWidth(pmDynamicAgent) - recyclerMargin.left
                - recyclerMargin.right;
    }

    public static int getPageContainerWidth(HoloAgent pmDynamicAgent){
        Rect containerMargin = pmDynamicAgent.getContainerThemePackage().getPageContainerMargin();
        // Full screen width in pixels minus the page container's left and right margins.
        return ViewUtils.getScreenWidthPixels(pmDynamicAgent.getContext()) - containerMargin.left
                - containerMargin.right;
    }

    public static int getPageContainerWidth(PageContainer pmDynamicAgent){
        Rect containerMargin = pmDynamicAgent.getContainerThemePackage().getPageContainerMargin();
        return ViewUtils.getScreenWidthPixels(pmDynamicAgent.getContext()) - containerMargin.left
                - containerMargin.right;
    }

    public static int getPageContainerHeight(HoloAgent pmDynamicAgent){
        Rect containerMargin = pmDynamicAgent.getContainerThemePackage().getPageContainerMargin();
        // Height starts from the window's visible height, not the raw screen height, then drops
        // the container's top and bottom margins.
        return getWindowDisplayHeight(pmDynamicAgent.getContext()) - containerMargin.top
                - containerMargin.bottom;
    }

    public static int getPageContainerHeight(PageContainer pmDynamicAgent){
        Rect containerMargin = pmDynamicAgent.getContainerThemePackage().getPageContainerMargin();
        return getWindowDisplayHeight(pmDynamicAgent.getContext()) - containerMargin.top
                - containerMargin.bottom;
    }
    // 获取屏幕可用高度
    public static int getWindowDisplayHeight(Context context) {
        // For an Activity this is the decor view's visible display frame, which shrinks when
        // system decorations such as the soft keyboard cover part of the window. Other contexts
        // fall back to the full screen height.
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            Rect outRect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            return outRect.height();
        }
        return ViewUtils.getScreenHeightPixels(context);
    }

    /**
     * VC input height takes precedence; on a pad it is scaled by 0.83, so 600 becomes 498. Without
     * VC input, the plain input's model height is used. With neither input, or on any exception,
     * the result is 0.
     */
    public static int getRecommendViewHeight(ViewItem viewItem){
        int finalH = 0;
        try {
            PicassoVCInput vcInput = viewItem.getItemModel().picassoVCInput;
            if(vcInput != null){
                double viewHeight = vcInput.getModel().height;
                double radio = 1.0;
                if(PMUtils.isPad(vcInput.controller.getContext())){
                    radio = 0.83;
                }
                finalH = (int) (viewHeight * radio);
            }else {
                if(viewItem.getItemModel().picassoInput != null){
                    finalH = (int) viewItem.getItemModel().picassoInput.model.height;
                }
            }
        }catch (Exception e){
        }
        return finalH;
    }

    public static void setPicassoViewParentClip(PMWrapperPicassoView pmWrapperPicassoView){
        // Casts the current parent to ViewGroup, so the wrapper must already be attached to a
        // ViewGroup.
        setPicassoViewParentClip(pmWrapperPicassoView, (ViewGroup) pmWrapperPicassoView.getParent());
    }

    public static void setPicassoViewParentClip(PMWrapperPicassoView pmWrapperPicassoView, ViewGroup pmParent){
        // When the wrapper itself does not clip children, the parent stops clipping too, so
        // content drawn beyond the wrapper's bounds stays visible. A clipping wrapper leaves the
        // parent untouched.
        if(!pmWrapperPicassoView.isClipChildren()){
            pmParent.setClipChildren(false);
            pmParent.setClipToPadding(false);
        }
    }
    

}
