/*
 * Builds a sectioned list module from a JSON description and answers the host list's questions
 * about it. painting turns sectionInfos, popViewInfo and hoverViewInfo into a CellIndexRegistry
 * under construction, collects the changed items and passes them to the overridable
 * computeViewItemInputAndUpdateModule. updateViewAfterCompute then makes that registry current and
 * refreshes the cell. The inner SectionViewCell reads mSectionItemList and mCurrentModuleStruct on
 * every call to supply layout, separators, hover, loading, clicks and exposure. Reuse-identifier
 * maps are fetched once in onCreate and shared by every registry built later, and a tab hot-zone
 * listener is added on resume or tab layout and removed on pause.
 */
package com.dianping.gcdynamicmodule;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.agentsdk.framework.SeparatorLineInfo;
import com.dianping.agentsdk.framework.AgentBridge;
import com.dianping.agentsdk.framework.AgentHost;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.ItemClickProvider;
import com.dianping.agentsdk.framework.SectionLinkProvider;
import com.dianping.agentsdk.framework.CellStatusInterface;
import com.dianping.agentsdk.manager.SectionRecyclerCellManager;
import com.dianping.gcdynamicmodule.items.CellIndexRegistry;
import com.dianping.gcdynamicmodule.items.GridCellItem;
import com.dianping.gcdynamicmodule.items.CellSection;
import com.dianping.gcdynamicmodule.items.DynamicItem;
import com.dianping.gcdynamicmodule.items.GridSection;
import com.dianping.gcdynamicmodule.items.GridItem;
import com.dianping.gcdynamicmodule.items.HoverPicassoItem;
import com.dianping.gcdynamicmodule.items.PlainCell;
import com.dianping.gcdynamicmodule.items.RecyclerCellItem;
import com.dianping.gcdynamicmodule.items.ScrollGroupItem;
import com.dianping.gcdynamicmodule.items.ScrollSectionItem;
import com.dianping.gcdynamicmodule.items.SingleCell;
import com.dianping.gcdynamicmodule.items.TabBarItem;
import com.dianping.gcdynamicmodule.objects.HoverInfo;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.protocols.HoloAgentAware;
import com.dianping.gcdynamicmodule.protocols.ItemContainer;
import com.dianping.gcdynamicmodule.protocols.MethodCaller;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.gcdynamicmodule.views.ArrowCellView;
import com.dianping.gcdynamicmodule.views.EmptyView;
import com.dianping.gcdynamicmodule.views.PMBaseMarginView;
import com.dianping.gcdynamicmodule.views.PMHoverCellView;
import com.dianping.gcdynamicmodule.views.PMHoverItemView;
import com.dianping.gcdynamicmodule.views.PMPicassoGridView;
import com.dianping.gcdynamicmodule.views.PMPicassoItemView;
import com.dianping.gcdynamicmodule.views.PMScrollView;
import com.dianping.gcdynamicmodule.views.PMTabView;
import com.dianping.gcdynamicmodule.views.PMWrapperPicassoView;
import com.dianping.gcdynamicmodule.views.PagerCellView;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.widget.PMDialog;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.HotZoneInfo;
import com.dianping.shield.entity.ScrollNode;
import com.dianping.shield.feature.ExposeFeature;
import com.dianping.shield.feature.TopPositionProvider;
import com.dianping.shield.feature.HotZoneItemListener;
import com.dianping.shield.feature.RowExposeFeature;
import com.dianping.shield.feature.HeaderFooterExposeFeature;
import com.dianping.shield.layoutmanager.TopLinearLayoutManager;
import com.dianping.shield.node.adapter.hotzone.HotZone;
import com.dianping.shield.viewcell.ShieldViewCell;
import com.dianping.agentsdk.pagecontainer.BottomViewSetter;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Many hooks here have empty bodies: moduleNeedRefresh, the painting monitors,
 * unsubscribeComputingProcess, computeViewItemInputAndUpdateModule, the callHost methods and
 * callMethod. Nothing inside this class calls updateViewAfterCompute, so the step from the compute
 * hook to the view swap happens in a subclass.
 */
public class DynamicAgent extends HoloAgent
                                   implements MethodCaller {
    /**
     * Row index for a section header, used both for the item position and for header clicks.
     * Footer clicks report one less, -2, so a click handler can tell a header from a footer by the
     * row.
     */
    private static final int HEADER_FOOTER_ROW_INDEX = -1;
    /**
     * Returned by getSectionHeaderHeight when the section is missing or its stored height is NaN
     * or negative.
     */
    private static final float DEFAULT_HEADER_HEIGHT = -1.0F;
    private static final float DEFAULT_FOOTER_HEIGHT = -1.0F;
    /**
     * Stored in a section's offsetX or offsetY when a height key is absent from both the section
     * JSON and the module JSON. Because it is negative, the height getters turn it into the
     * default.
     */
    private static final float NO_EXIST_FOOTER_HEADER_HEIGHT = -1.0F;

    /**
     * Within this class the flag is only reset, in onDestroy.
     */
    public boolean hasHoverView = false;
    /**
     * Destroyed and set to null in onDestroy.
     */
    public PMDialog pmDialog;
    public ArrowCellView normalViewWithContextMenu;
    /**
     * Loaded from the container theme in onCreate. Both margins stay 0 until then.
     */
    public int leftCellMargin = 0;
    public int rightCellMargin = 0;

    /**
     * Only one of the two listeners is registered, chosen by the type of the host cell manager.
     * This one is for SectionRecyclerCellManager and newTablistener is for the other manager
     * interface. Both read hoverAnchorTab when they are called, not when they are created.
     */
    private HotZoneItemListener listener;
    private com.dianping.shield.feature.HotZoneListener newTablistener;
    /**
     * Stops addTabAnchorListener from registering twice. It is set after registration and cleared
     * on removal.
     */
    private boolean isAddListener;
    /**
     * Set only from a tab view's layout callback, and only when its TabBarItem has identifier
     * indexes. The listeners are registered only while this is non-null.
     */
    private PMTabView hoverAnchorTab;

    /**
     * Derived from the module key in setupCommonEnvironment. Both stay null when the key is empty.
     */
    protected String mJsName;
    protected String mGroupName;

    /**
     * Obtained from the host cell manager for this host name, or created fresh when the manager is
     * of neither known type. The same map instances are passed into every CellIndexRegistry this
     * agent builds.
     */
    private Map<String, Integer> mapCellReuseIdentifier;
    private Map<String, Integer> mapHeaderReuseIdentifier;
    private Map<String, Integer> mapFooterReuseIdentifier;
    private Map<String, Integer> mapCellReuseIdentifierCellType;
    private Map<String, Integer> mapHeaderReuseIdentifierCellType;
    private Map<String, Integer> mapFooterReuseIdentifierCellType;

    /**
     * The value reported by loadingStatus(). It changes only in painting's early-return path and
     * in updateViewAfterCompute.
     */
    private CellStatus.LoadingStatus mLoadingStatus = CellStatus.LoadingStatus.UNKNOWN;
    private CellStatus.LoadingMoreStatus mLoadingMoreStatus = CellStatus.LoadingMoreStatus.UNKNOWN;
    protected String moduleKey;

    /**
     * Sections the view cell renders. It is null after an empty, loading or failed painting, which
     * makes getSectionCount return 0. Otherwise it is the current registry's cells after a compute
     * finishes.
     */
    private List<CellSection> mSectionItemList;
    /**
     * mCurrentModuleStruct is what the view cell reads. mComputingModuleStruct is the registry a
     * painting is filling in, and it is null outside that window.
     */
    private CellIndexRegistry mCurrentModuleStruct;
    private CellIndexRegistry mComputingModuleStruct;

    private Subscription mRefreshSubscription;
    /**
     * Re-read on every painting and false when the key is absent. It gates the appear and
     * disappear callbacks.
     */
    private boolean enableOnScreenNotice = false;
    /**
     * Created lazily by getSectionCellInterface and reused afterwards.
     */
    private SectionViewCell mViewCell;
    /**
     * Inflated once into the page mask layout and reused across paintings. onDestroy only hides
     * it.
     */
    private PMWrapperPicassoView hoverWrapperPicassoView;

    public DynamicAgent(Fragment fragment, AgentBridge hostInterface, PageContainerInterface pageContainerInterface) {
        super(fragment, hostInterface, pageContainerInterface);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Margins and reuse maps must be set before any painting, because every registry is built
        // from these maps.
        super.onCreate(savedInstanceState);
        leftCellMargin = getContainerThemePackage().getLeftCellMargin();
        rightCellMargin = getContainerThemePackage().getRightCellMargin();

        // Both manager types expose the same set of map getters but share no type here, so each
        // needs its own cast. Each map is keyed by this agent's host name.
        if (getHostCellManager() instanceof SectionRecyclerCellManager) {
            SectionRecyclerCellManager hostCellManager = (SectionRecyclerCellManager) getHostCellManager();
            mapCellReuseIdentifier =  hostCellManager.getCellReuseIdentifierMap(getHostName());
            mapHeaderReuseIdentifier = hostCellManager.getHeaderReuseIdentifierMap(getHostName());
            mapFooterReuseIdentifier = hostCellManager.getFooterReuseIdentifierMap(getHostName());

            mapCellReuseIdentifierCellType = hostCellManager.getCellReuseIdentifierCellTypeMap(getHostName());
            mapHeaderReuseIdentifierCellType = hostCellManager.getHeaderReuseIdentifierCellTypeMap(getHostName());
            mapFooterReuseIdentifierCellType = hostCellManager.getFooterReuseIdentifierCellTypeMap(getHostName());
        } else if (getHostCellManager() instanceof com.dianping.shield.manager.ShieldCellManagerInterface){
            com.dianping.shield.manager.ShieldCellManagerInterface hostCellManager = (com.dianping.shield.manager.ShieldCellManagerInterface) getHostCellManager();
            mapCellReuseIdentifier =  hostCellManager.getCellReuseIdentifierMap(getHostName());
            mapHeaderReuseIdentifier = hostCellManager.getHeaderReuseIdentifierMap(getHostName());
            mapFooterReuseIdentifier = hostCellManager.getFooterReuseIdentifierMap(getHostName());

            mapCellReuseIdentifierCellType = hostCellManager.getCellReuseIdentifierCellTypeMap(getHostName());
            mapHeaderReuseIdentifierCellType = hostCellManager.getHeaderReuseIdentifierCellTypeMap(getHostName());
            mapFooterReuseIdentifierCellType = hostCellManager.getFooterReuseIdentifierCellTypeMap(getHostName());
        } else {
            // When the manager is of neither type, the maps belong only to this agent and start
            // empty.
            mapCellReuseIdentifier = new HashMap<>();
            mapHeaderReuseIdentifier = new HashMap<>();
            mapFooterReuseIdentifier = new HashMap<>();

            mapCellReuseIdentifierCellType = new HashMap<>();
            mapHeaderReuseIdentifierCellType = new HashMap<>();
            mapFooterReuseIdentifierCellType = new HashMap<>();
        }

        // setupCommonEnvironment runs first so that a subclass's setupEnvironment can already read
        // moduleKey, mGroupName and mJsName.
        setupCommonEnvironment();
        setupEnvironment();
        // Creates the listener objects without registering them. It must run before onResume,
        // because addTabAnchorListener hands these objects to the manager.
        initTabAnchorListener();
        // The filter passes only Boolean values, so the cast in call cannot fail. A false value is
        // ignored and only true triggers moduleNeedRefresh.
        mRefreshSubscription = getWhiteBoard().getWhiteBoardObservable("refresh").filter(
                new Func1() {
                    @Override
                    public Object call(Object o) {
                        return o instanceof Boolean;
                    }
                }).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                boolean shouldForceRefresh = (Boolean) o;
                if (shouldForceRefresh) {
                    moduleNeedRefresh();
                }
            }
        });
    }

    /**
     * Builds both hot-zone listener styles. Both return the anchor tab's target cells and use its
     * hover offset as the second PageOffset value, with 0 as the first.
     */
    private void initTabAnchorListener() {
        newTablistener = new com.dianping.shield.feature.HotZoneListener() {
            @Override
            public com.dianping.shield.entity.PageOffset getHotZoneOffset() {
                int hoverTabOffset = hoverAnchorTab.getHoverTabOffset();
                return new com.dianping.shield.entity.PageOffset(0, hoverTabOffset);
            }

            @Override
            public ArrayList<HotZoneInfo> getTargetCells() {
                return hoverAnchorTab.getTargetCells();
            }

            @Override
            public void onHotZonesChanged(ArrayList<HotZone> hotZones, ScrollDirection exposeInfo) {
                // The newer listener hands the whole list of current hot zones to the tab and lets
                // it choose the selection.
                hoverAnchorTab.selectTabForHotZone(hotZones);
            }
        };
        listener = new HotZoneItemListener() {
            @Override
            public ArrayList<HotZoneInfo> getTargetCells() {
                return hoverAnchorTab.getTargetCells();
            }

            @Override
            public com.dianping.shield.entity.PageOffset getHotZoneOffset() {
                int hoverTabOffset = hoverAnchorTab.getHoverTabOffset();
                return new com.dianping.shield.entity.PageOffset(0, hoverTabOffset);
            }

            @Override
            public void onEnterHotZone(HotZoneInfo hotZoneInfo, ScrollDirection exposeInfo) {
                // The older listener selects on entry only while scrolling UP, passing false. It
                // selects on leave only while scrolling DOWN, passing true. Any other direction
                // does nothing.
                if (ScrollDirection.UP == exposeInfo && hoverAnchorTab != null) {
                    hoverAnchorTab.selectTabByIndexPath(hotZoneInfo.section, hotZoneInfo.row, false);
                }
            }

            @Override
            public void onLeaveHotZone(HotZoneInfo hotZoneInfo, ScrollDirection exposeInfo) {
                if (ScrollDirection.DOWN == exposeInfo && hoverAnchorTab != null) {
                    hoverAnchorTab.selectTabByIndexPath(hotZoneInfo.section, hotZoneInfo.row, true);
                }
            }
        };
        // Nothing is registered yet. Registration waits for addTabAnchorListener.
        isAddListener = false;
    }

    /**
     * Registers only when an anchor tab exists and nothing is registered yet. It is called both
     * from onResume and from the tab's layout callback, so whichever comes later does the
     * registering. A later tab that replaces hoverAnchorTab is served by the listener already
     * registered, because the listener reads the field on each call.
     */
    private void addTabAnchorListener() {
        if (hoverAnchorTab != null && getHostCellManager() instanceof SectionRecyclerCellManager && !isAddListener) {
            ((SectionRecyclerCellManager) getHostCellManager()).addHotZoneListener(this, listener);
            isAddListener =true;
        } else if (hoverAnchorTab != null && getHostCellManager() instanceof com.dianping.shield.manager.ShieldCellManagerInterface && !isAddListener) {
            ((com.dianping.shield.manager.ShieldCellManagerInterface) getHostCellManager()).addHotZoneListener(this, newTablistener, true, true);
            isAddListener =true;
        }
    }

    /**
     * Removes the listener matching the manager type whenever an anchor tab exists, whatever
     * isAddListener says. It then clears the flag so that the next onResume registers again.
     */
    private void removeTabAnchorListener() {
        if (hoverAnchorTab != null && getHostCellManager() instanceof SectionRecyclerCellManager) {
            ((SectionRecyclerCellManager)getHostCellManager()).removeHotZoneListener(listener);
            isAddListener =false;
        } else if (hoverAnchorTab != null && getHostCellManager() instanceof com.dianping.shield.manager.ShieldCellManagerInterface) {
            ((com.dianping.shield.manager.ShieldCellManagerInterface) getHostCellManager()).removeHotZoneListener(newTablistener);
            isAddListener =false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        addTabAnchorListener();
    }

    @Override
    public void onPause() {
        // The listener is removed before the superclass pause runs, the reverse of the order in
        // onResume.
        removeTabAnchorListener();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The hover wrapper is only hidden; it stays attached to the page mask layout. The dialog
        // and the refresh subscription are released and set to null, so a second call skips them.
        hasHoverView = false;
        if (hoverWrapperPicassoView != null) {
            hoverWrapperPicassoView.setVisibility(View.GONE);
        }
        if (pmDialog != null) {
            pmDialog.destroy();
            pmDialog = null;
        }
        if (mRefreshSubscription != null) {
            mRefreshSubscription.unsubscribe();
            mRefreshSubscription = null;
        }
        super.onDestroy();
    }

    private void setupCommonEnvironment() {
        // Example: a key of a/b/c.js&x=1 gives mGroupName a/b/c.js, cut at the first ampersand.
        // The last slash segment is c.js, and the text before its first dot, c, becomes mJsName.
        moduleKey = PMUtils.getModuleKeyByHostName(getHostName());
        if (!TextUtils.isEmpty(moduleKey)) {
            mGroupName = moduleKey;
            if (mGroupName.contains("&")) {
                mGroupName = mGroupName.substring(0, mGroupName.indexOf("&"));
            }
            String[] tempNames = mGroupName.split("/");
            mJsName = tempNames[tempNames.length - 1].split("\\.")[0];
        }
    }

    /**
     * 业务侧可以在这里处理和环境相关的初始化
     */
    protected void setupEnvironment() {

    }

    /**
     * Run whenever the whiteboard refresh key emits true. It is empty here.
     */
    protected void moduleNeedRefresh() {

    }

    /**
     * Searches only the current registry. Sections are searched in list order and the first match
     * wins, then the hover expose handler, then the hover click handler. It returns null when
     * there is no current registry or nothing matches.
     */
    protected CellItem findPicassoViewItemByIdentifier(String identifier) {
        CellItem targetItem = null;
        if (mCurrentModuleStruct != null) {
            if (mCurrentModuleStruct.cells != null) {
                for (CellSection cellItem : mCurrentModuleStruct.cells) {
                    targetItem = cellItem.findCell(identifier);
                    if (targetItem != null) break;
                }
            }
            if (targetItem == null && mCurrentModuleStruct.hoverExposeHandler != null) {
                targetItem = mCurrentModuleStruct.hoverExposeHandler.findItem(identifier);
            }
            if (targetItem == null && mCurrentModuleStruct.hoverClickHandler != null) {
                targetItem = mCurrentModuleStruct.hoverClickHandler.findItem(identifier);
            }
        }

        return targetItem;
    }

    /**
     * json格式
     * sectionInfos: []
     * loadingStatus
     * popViewInfo: {}
     * hoverViewInfo
     *
     * @param hoverConfigJson
     */
    public void painting(JSONObject hoverConfigJson) {
        // Cancels any compute still pending from an earlier painting before a new registry
        // replaces mComputingModuleStruct.
        unsubscribeComputingProcess();

        enableOnScreenNotice = hoverConfigJson.optBoolean("enableOnScreenNotice");

        // Each painting builds a fresh registry over the shared reuse maps. Ids registered during
        // this pass go into it.
        CellIndexRegistry moduleStruct = new CellIndexRegistry(mapCellReuseIdentifier,
                mapHeaderReuseIdentifier,
                mapFooterReuseIdentifier,
                mapCellReuseIdentifierCellType,
                mapHeaderReuseIdentifierCellType,
                mapFooterReuseIdentifierCellType);
        moduleStruct.hoverConfigJson = hoverConfigJson;

        // The integer loadingStatus in the JSON is converted by PMUtils. An absent key reads as 0.
        moduleStruct.loadingStatus = PMUtils.changeLoadingStatus(hoverConfigJson.optInt("loadingStatus"));
        boolean empty = hoverConfigJson.optBoolean("isEmpty");
        // Early path: the registry becomes current at once and no sections are parsed.
        // mSectionItemList is cleared, so the cell shows zero sections. isEmpty wins over
        // loadingStatus when deciding the status to show. mLoadingMoreStatus is left as it was.
        if (empty || moduleStruct.loadingStatus == CellStatus.LoadingStatus.LOADING || moduleStruct.loadingStatus == CellStatus.LoadingStatus.FAILED) {
            mCurrentModuleStruct = moduleStruct;
            mComputingModuleStruct = null;
            mSectionItemList = null;
            if (empty) {
                mLoadingStatus = CellStatus.LoadingStatus.EMPTY;
            } else {
                mLoadingStatus = moduleStruct.loadingStatus;
            }
            updateAgentCell();
            return;
        }

        // On the first painting that has content, the current and computing registries are the
        // same object. The setup step therefore has a registry to read cellsByIdentifier and the
        // hover handlers from.
        if (mCurrentModuleStruct == null) {
            mCurrentModuleStruct = moduleStruct;
        }

        // loadingMoreStatus is parsed only on this path. It reaches mLoadingMoreStatus only when
        // updateViewAfterCompute swaps the registries.
        moduleStruct.loadingMoreStatus = PMUtils.changeLoadingMoreStatus(hoverConfigJson.optInt("loadingMoreStatus"));
        mComputingModuleStruct = moduleStruct;

        // The end-of-painting monitor runs here, before the compute hook, and only when at least
        // one section was parsed. The start monitor runs later, in updateViewAfterCompute.
        List<CellItem> diffItems = setupComputingModuleStructAndGetDiffCellItems();
        if (mComputingModuleStruct.cells != null && mComputingModuleStruct.cells.size() > 0) {
            onMonitorPaintingEnd();
        }
        // Hands the changed items to the compute hook. The registry swap has not happened yet at
        // this point.
        computeViewItemInputAndUpdateModule(diffItems);
    }

    protected void onMonitorPaintingStart() {

    }

    protected void onMonitorPaintingEnd() {

    }

    protected void unsubscribeComputingProcess() {

    }

    protected void computeViewItemInputAndUpdateModule(List<CellItem> diffItems) {

    }

    /**
     * Both registries must be non-null, so this runs only after a painting that took the non-early
     * path. Old and new hover handlers are compared before the swap, because the old registry is
     * unreachable afterwards.
     */
    protected void updateViewAfterCompute() {
        // The wrapper view is created once, only when some hover expose handler exists and the
        // page container is a PageMaskContainer. With any other container it stays null, and
        // bindView receives null.
        if ((mComputingModuleStruct.hoverExposeHandler != null || mCurrentModuleStruct.hoverExposeHandler != null) &&
                (pageContainer instanceof com.dianping.shield.component.widgets.container.PageMaskContainer) && hoverWrapperPicassoView == null) {
            // Inflated with no parent and then added to the mask layout by hand.
            hoverWrapperPicassoView = (PMWrapperPicassoView) LayoutInflater.from(getContext()).inflate(com.dianping.picassomodule.R.layout.pm_picasso_dialog, null);
            ((com.dianping.shield.component.widgets.container.PageMaskContainer) pageContainer).getPageMaskLayout().addView(hoverWrapperPicassoView);
        }
        if (mComputingModuleStruct.hoverExposeHandler != null) {
            mComputingModuleStruct.hoverExposeHandler.bindView(hoverWrapperPicassoView);
        }
        // The old expose handler is unbound only when the new registry has none. When both exist,
        // only the new one is bound.
        if (mCurrentModuleStruct.hoverExposeHandler != null && mComputingModuleStruct.hoverExposeHandler == null) {
            mCurrentModuleStruct.hoverExposeHandler.unbindView(hoverWrapperPicassoView);
        }
        if (mComputingModuleStruct.hoverClickHandler != null) {
            mComputingModuleStruct.hoverClickHandler.exposeItem();
        }
        // An old popup handler with no successor closes its dialog. A new handler is exposed on
        // every compute, whether it is new or cloned.
        if (mCurrentModuleStruct.hoverClickHandler != null && mComputingModuleStruct.hoverClickHandler == null) {
            mCurrentModuleStruct.hoverClickHandler.dismissDialog();
        }

        // Swap the registries and copy their statuses into the fields the view cell reports.
        mCurrentModuleStruct = mComputingModuleStruct;
        mComputingModuleStruct = null;
        mLoadingMoreStatus = mCurrentModuleStruct.loadingMoreStatus;
        mLoadingStatus = mCurrentModuleStruct.loadingStatus;

        // mSectionItemList is set before updateAgentCell, so the refresh reads the new sections.
        mSectionItemList = mCurrentModuleStruct.cells;
        updateAgentCell();

        if (mSectionItemList != null && mSectionItemList.size() > 0) {
            onMonitorPaintingStart();
        }

        onPaintSuccess();
    }

    protected void onPaintSuccess() {

    }

    /**
     * Replaces the current registry with an empty one over the same shared maps. Nothing in this
     * class calls it.
     */
    protected void initCurrentModuleStruct() {
        mCurrentModuleStruct = new CellIndexRegistry(mapCellReuseIdentifier,
                mapHeaderReuseIdentifier,
                mapFooterReuseIdentifier,
                mapCellReuseIdentifierCellType,
                mapHeaderReuseIdentifierCellType,
                mapFooterReuseIdentifierCellType);

    }

    /**
     * Reuses state across paintings by identifier. A section whose identifier was in the current
     * registry is cloned, so the registry still on screen is not changed. Otherwise a new section
     * is built: a GridSection for the WATERFALL type, a CellSection for anything else. Sections
     * without an identifier are always rebuilt and never go into the map.
     */
    private List<CellItem> setupComputingModuleStructAndGetDiffCellItems() {
        List<CellItem> diffItems = new ArrayList<>();
        // 处理sectionInfos
        JSONArray sectionArray = mComputingModuleStruct.hoverConfigJson.optJSONArray("sectionInfos");
        // Without sectionInfos, cells and cellsByIdentifier keep whatever the new registry started
        // with.
        if (sectionArray != null) {
            Map<String, CellSection> cellSectionMap = new HashMap<>();
            List<CellSection> sections = new ArrayList<>();

            for (int i = 0; i < sectionArray.length(); i++) {
                JSONObject sectionObject = sectionArray.optJSONObject(i);
                // Entries that are not objects are skipped, so a section's list index can be lower
                // than its JSON array index.
                if (sectionObject == null) {
                    continue;
                }
                String identifier = sectionObject.optString("identifier");

                int sectionType = sectionObject.optInt("type");
                CellSection cellSection = null;
                if (!TextUtils.isEmpty(identifier)) {
                    cellSection = mCurrentModuleStruct.cellsByIdentifier.get(identifier);
                    if (cellSection != null) {
                        // With duplicate identifiers, both sections clone the same earlier section
                        // and the later one takes the map entry. Both still appear in the list.
                        cellSection = (CellSection) cellSection.clone();
                    }
                }
                if (cellSection == null) {
                    if (PMConstant.SectionType.WATERFALL.ordinal() == sectionType) {
                        cellSection = new GridSection(this);
                    } else {
                        cellSection = new CellSection(this);
                    }
                }
                // The provider reads the mComputingModuleStruct field at call time, not the
                // registry of this pass. Ids and hover configs therefore land in the right
                // registry only while this painting is still the one being computed. It is set
                // after cloning so clones register here and not in the old registry.
                cellSection.setCellIdProvider(new CellSection.CellIdProvider() {
                    @Override
                    public int obtainFooterCellId(String name, String groupName, int type) {
                        return mComputingModuleStruct.registerFooterId(name, groupName, type);
                    }

                    @Override
                    public int obtainHeaderCellId(String name, String groupName, int type) {
                        return mComputingModuleStruct.registerHeaderId(name, groupName, type);
                    }

                    @Override
                    public int obtainCellId(String name, String groupName, int type) {
                        return mComputingModuleStruct.registerCellId(name, groupName, type);
                    }

                    @Override
                    public void registerHoverInfo(HoverInfo hoverInfo) {
                        mComputingModuleStruct.registerHoverConfig(hoverInfo);
                    }
                });
                if (!TextUtils.isEmpty(identifier)) {
                    cellSectionMap.put(identifier, cellSection);
                }
                cellSection.sectionInfo = sectionObject;

                cellSection.sectionTag = sectionObject.optString("sectionIndexTitle");

                // offsetX holds the header height and offsetY the footer height. A section value
                // wins, then the module-level value, else -1.
                cellSection.offsetX = getHeaderFooterHeight(sectionObject, "sectionHeaderHeight");
                cellSection.offsetY = getHeaderFooterHeight(sectionObject, "sectionFooterHeight");

                cellSection.topDrawable = getHeaderFooterBackgroundColor(sectionObject, "sectionHeaderBackgroundColor");
                cellSection.bottomDrawable = getHeaderFooterBackgroundColor(sectionObject, "sectionFooterBackgroundColor");

                // A section's linkType wins over the module's. The value is read as bit flags: 1
                // links to the previous section, 2 to the next, 4 and 8 disable those links.
                // Example: 5 = 4|1 disables the link to the previous section and leaves the
                // next-link decision to the host, since linkNext returns null.
                if (sectionObject.has("linkType") || mComputingModuleStruct.hoverConfigJson.has("linkType")) {
                    cellSection.sectionType = sectionObject.has("linkType") ? sectionObject.optInt("linkType") : mComputingModuleStruct.hoverConfigJson.optInt("linkType");
                } else {
                    // link to both the previous and the next section by default
                    cellSection.sectionType = 3;
                }

                // buildCells returns the items that changed, and they feed the diff list. Sections
                // are appended in JSON order.
                List<CellItem> targetItems = cellSection.buildCells();
                diffItems.addAll(targetItems);
                sections.add(cellSection);
            }
            // The section list and the identifier map are replaced wholesale, not merged.
            mComputingModuleStruct.cells = sections;
            mComputingModuleStruct.cellsByIdentifier = cellSectionMap;
        }

        // 处理popViewInfo
        JSONObject popViewObject = mComputingModuleStruct.hoverConfigJson.optJSONObject("popViewInfo");
        // Popup handling needs a viewInfo object. An identifier equal to the current click
        // handler's reuses a clone of it. Otherwise a new item is bound from the whole popViewInfo
        // object. The agent is set in both branches.
        if (popViewObject != null && popViewObject.optJSONObject("viewInfo") != null) {
            String popViewIdentifier = popViewObject.optJSONObject("viewInfo").optString("identifier");
            DynamicItem cellItem = null;
            if (!TextUtils.isEmpty(popViewIdentifier) && mCurrentModuleStruct.hoverClickHandler != null &&
                    popViewIdentifier.equals(mCurrentModuleStruct.hoverClickHandler.identifier)) {
                cellItem = (DynamicItem) mCurrentModuleStruct.hoverClickHandler.clone();
            }

            if (cellItem == null) {
                cellItem = new DynamicItem();
                cellItem.agent = this;
                cellItem.bindViewInfo(popViewObject);
            } else {
                cellItem.agent = this;
            }

            mComputingModuleStruct.hoverClickHandler = cellItem;
            // The identifier is assigned even when it is empty, after either branch.
            cellItem.identifier = popViewIdentifier;
            List<CellItem> targetItems = cellItem.collectChangedItems(popViewObject);
            diffItems.addAll(targetItems);
        }

        // 处理hoverViewInfo
        JSONObject hoverViewObject = mComputingModuleStruct.hoverConfigJson.optJSONObject("hoverViewInfo");
        // Same reuse-or-create rule as the popup, applied to the hover view and the current hover
        // expose handler.
        if (hoverViewObject != null && hoverViewObject.optJSONObject("viewInfo") != null) {
            String hoverViewIdentifier = hoverViewObject.optJSONObject("viewInfo").optString("identifier");
            HoverPicassoItem hoverPicassoItem = null;
            if (!TextUtils.isEmpty(hoverViewIdentifier) && mCurrentModuleStruct.hoverExposeHandler != null &&
                    hoverViewIdentifier.equals(mCurrentModuleStruct.hoverExposeHandler.identifier)) {
                hoverPicassoItem = (HoverPicassoItem) mCurrentModuleStruct.hoverExposeHandler.clone();
            }
            if (hoverPicassoItem == null) {
                hoverPicassoItem = new HoverPicassoItem();
                hoverPicassoItem.agent = this;
                hoverPicassoItem.updateViewInfo(hoverViewObject);
            } else {
                hoverPicassoItem.agent = this;
            }
            mComputingModuleStruct.hoverExposeHandler = hoverPicassoItem;
            hoverPicassoItem.identifier = hoverViewIdentifier;
            List<CellItem> targetItems = hoverPicassoItem.collectChangedItems(hoverViewObject);
            diffItems.addAll(targetItems);
        }
        return diffItems;
    }

    /**
     * The section value wins, then the module-level value. A string goes through
     * PMUtils.parseColor, and a result of Integer.MAX_VALUE yields no drawable. A JSON object
     * becomes a gradient, and any other type yields null. It reads mComputingModuleStruct, so it
     * only works during setup.
     */
    private Drawable getHeaderFooterBackgroundColor(JSONObject configObject, String key) {
        Object colorObject = null;
        Drawable result = null;
        if (configObject.has(key)) {
            colorObject = configObject.opt(key);
        } else if (mComputingModuleStruct.hoverConfigJson.has(key)) {
            colorObject = mComputingModuleStruct.hoverConfigJson.opt(key);
        }
        if (colorObject != null) {
            if (colorObject instanceof String) {
                int color = PMUtils.parseColor((String)colorObject);
                if (color != Integer.MAX_VALUE) {
                    result = new ColorDrawable(color);
                }
            } else if (colorObject instanceof JSONObject) {
                result = PMUtils.createGradientDrawable((JSONObject) colorObject);
            }
        }
        return result;
    }

    /**
     * A key that is present but not numeric gives NaN from optDouble, which the height getters
     * treat as absent. Example: sectionHeaderHeight 12 is stored as 12f and later converted from
     * dp to px.
     */
    private float getHeaderFooterHeight(JSONObject configObject, String key) {
        if (configObject.has(key)) {
            return (float) configObject.optDouble(key);
        } else if (mComputingModuleStruct.hoverConfigJson.has(key)) {
            return (float) mComputingModuleStruct.hoverConfigJson.optDouble(key);
        } else {
            return NO_EXIST_FOOTER_HEADER_HEIGHT;
        }
    }

    /**
     * The cell is created on first request and the same instance is returned afterwards.
     */
    @Override
    public AgentHost getSectionCellInterface() {
        if (mViewCell == null) {
            mViewCell = new SectionViewCell(getContext());
        }
        return mViewCell;
    }

    public AgentBridge getBridge() {
        return bridge;
    }

    /**
     * 登录入口
     */
    public void gotoLogin() {
        bridge.gotoLogin();
    }

    public PageContainerInterface getPageContainer() {
        return pageContainer;
    }

    /**
     * Run by the loading-retry click listener. It is empty here.
     */
    public void callHostRetryForLoadingFail() {

    }

    /**
     * Run by the load-more retry listener and by onBindView when the load-more view is bound while
     * LOADING.
     */
    public void callHostNeedLoadMore() {

    }

    public void callHostOnAppear(final PMConstant.ModuleOnAppearType onAppearType){

    }

    public void callHostOnDisappear(final PMConstant.ModuleOnDisappearType onDisappearType){

    }

    /**
     * Receives hover status callbacks from getTopPositionInfo as the callback name and an object
     * holding hoverStatus. It is empty here.
     */
    @Override
    public void callMethod(String methodStr, Object data) {

    }

    /**
     * Answers every list query from the outer agent's fields at call time, so a new painting takes
     * effect on the next query. Several methods index mSectionItemList directly, so the host must
     * pass only indexes within the counts this cell reports.
     */
    private class SectionViewCell extends ShieldViewCell implements
            SectionCellInterface, CellStatusInterface, com.dianping.agentsdk.sectionrecycler.divider.SeparatorLineInfoProvider, com.dianping.shield.feature.GridSectionFeature, TopPositionProvider,
            com.dianping.shield.feature.CellBottomHoverFeature, com.dianping.shield.feature.HeaderBottomHoverFeature, com.dianping.shield.feature.FooterBottomHoverFeature, ExposeFeature, com.dianping.shield.feature.RowExposeFeature, com.dianping.shield.feature.HeaderFooterExposeFeature,
            com.dianping.shield.feature.AppearanceFeature {

        public SectionViewCell(Context context) {
            super(context);
        }

        /**
         * A GridSection supplies its own column count. Every other section, and the no-section
         * case, uses one column.
         */
        @Override
        public int getColumnCount(int sectionIndex) {
            if (mSectionItemList == null || mSectionItemList.size() <= 0) {
                return 1;
            }

            CellSection sectionItem = mSectionItemList.get(sectionIndex);
            if (sectionItem instanceof GridSection) {
                return ((GridSection) sectionItem).getColCount();
            } else {
                return 1;
            }
        }

        @Override
        public int getXGap(int sectionIndex) {
            // For a GridSection, getXGap, getYGap, getLeftMargin and getRightMargin return the x gap, y gap, left margin and right
            // margin, each passed through ViewUtils.dip2px. They return 0 for any other section and when no
            // sections exist.
            if (mSectionItemList == null || mSectionItemList.size() <= 0) {
                return 0;
            }

            CellSection sectionItem = mSectionItemList.get(sectionIndex);
            if (sectionItem instanceof GridSection) {
                return ViewUtils.dip2px(getContext(), ((GridSection) sectionItem).getXGap());
            } else {
                return 0;
            }
        }

        @Override
        public int getYGap(int sectionIndex) {
            if (mSectionItemList == null || mSectionItemList.size() <= 0) {
                return 0;
            }

            CellSection sectionItem = mSectionItemList.get(sectionIndex);
            if (sectionItem instanceof GridSection) {
                return ViewUtils.dip2px(getContext(), ((GridSection) sectionItem).getYGap());
            } else {
                return 0;
            }
        }

        @Override
        public int getLeftMargin(int sectionIndex) {
            if (mSectionItemList == null || mSectionItemList.size() <= 0) {
                return 0;
            }

            CellSection sectionItem = mSectionItemList.get(sectionIndex);
            if (sectionItem instanceof GridSection) {
                return ViewUtils.dip2px(getContext(), ((GridSection) sectionItem).getLeftMargin());
            } else {
                return 0;
            }
        }

        @Override
        public int getRightMargin(int sectionIndex) {
            if (mSectionItemList == null || mSectionItemList.size() <= 0) {
                return 0;
            }

            CellSection sectionItem = mSectionItemList.get(sectionIndex);
            if (sectionItem instanceof GridSection) {
                return ViewUtils.dip2px(getContext(), ((GridSection) sectionItem).getRightMargin());
            } else {
                return 0;
            }
        }

        /**
         * The section's sectionIndexTitle, or null when there are no sections.
         */
        @Override
        public String getSectionTitle(int sectionIndex) {
            if (mSectionItemList == null || mSectionItemList.size() <= 0) {
                return null;
            }

            CellSection sectionItem = mSectionItemList.get(sectionIndex);
            return sectionItem.sectionTag;
        }

        @Override
        public int getSectionCount() {
            return mSectionItemList == null ? 0 : mSectionItemList.size();
        }

        /**
         * 0 when the section is missing or has no cell list.
         */
        @Override
        public int getRowCount(int sectionIndex) {
            CellSection sectionItem = getSection(sectionIndex);
            return sectionItem != null && sectionItem.cellItems != null ? sectionItem.cellItems.size() : 0;
        }

        /**
         * The view type is the item state's position. createCellView gets it back as viewType and
         * maps it through the current registry to a cell id.
         */
        @Override
        public int getViewType(int sectionIndex, int row) {
            ItemContainer cellItem = getRowItem(sectionIndex, row);
            return cellItem.getState().position;
        }

        @Override
        public View onCreateView(ViewGroup parent, int viewType) {
            return createCellView(viewType, PMConstant.DefaultCellType.CELL);
        }

        /**
         * Looks up the cell id for viewType and cellType in the current registry and compares it
         * with enum ordinals. Any id that matches none of them gets an ArrowCellView. Views that
         * implement HoloAgentAware get this agent.
         */
        private View createCellView(int viewType, PMConstant.DefaultCellType cellType) {
            View cellView = null;
            int cellId = mCurrentModuleStruct.getCellId(viewType, cellType);
            if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeGrid.ordinal() == cellId) {
                cellView = new PMPicassoGridView(getContext());
            } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeTab.ordinal() == cellId) {
                cellView = new PMTabView(getContext());
            } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverTop.ordinal() == cellId) {
                cellView = new PMHoverItemView(getContext());
            } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverBottom.ordinal() == cellId) {
                cellView = new PMHoverCellView(getContext());
            } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeScrollNormal.ordinal() == cellId) {
                cellView = new PMScrollView(getContext());
            } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeScrollViewPager.ordinal() == cellId) {
                cellView = new PagerCellView(getContext());
            } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeWaterFall.ordinal() == cellId) {
                cellView = new PMPicassoItemView(getContext());
            } else {
                cellView = new ArrowCellView(getContext());
            }
            if (cellView instanceof HoloAgentAware) {
                ((HoloAgentAware)cellView).setHoloAgent(DynamicAgent.this);
            }
            return cellView;
        }

        /**
         * A PMBaseMarginView receives its section and row, then the row's item is bound.
         */
        @Override
        public void updateView(View view, final int section, final int row, ViewGroup parent) {
            CellSection newSectionItem = mSectionItemList.get(section);

            if (view instanceof PMBaseMarginView) {
                ((PMBaseMarginView)view).setPosition(section, row);
            }
            bindItemToView(view, newSectionItem.cellItems.get(row));
        }

        /**
         * Binding needs both the view class and the item class to match. On a mismatch the view is
         * left unbound and nothing is reported. The first view class matched in the chain decides
         * the branch.
         */
        private void bindItemToView(View view, ItemContainer targetItem) {
            if (view instanceof ArrowCellView) {
                ArrowCellView cellView = (ArrowCellView) view;
                if (targetItem instanceof RecyclerCellItem) {
                    cellView.applyItemStyle((RecyclerCellItem) targetItem);
                }
            } else if (view instanceof PMPicassoGridView) {
                PMPicassoGridView picassoView = ((PMPicassoGridView) view);
                if (targetItem instanceof GridItem) {
                    picassoView.bindItem((GridItem) targetItem);
                }
            } else if (view instanceof PMScrollView) {
                PMScrollView pmScrollView = (PMScrollView) view;
                if (targetItem instanceof ScrollSectionItem) {
                    pmScrollView.bindItem((ScrollSectionItem) targetItem);
                }
            } else if (view instanceof PagerCellView) {
                PagerCellView pagerCellView = (PagerCellView) view;
                if (targetItem instanceof ScrollGroupItem) {
                    pagerCellView.bindPagerItem((ScrollGroupItem) targetItem);
                }
            } else if (view instanceof PMTabView) {
                final PMTabView pmTabView = (PMTabView) view;
                if (targetItem instanceof TabBarItem) {
                    final TabBarItem tabItem = (TabBarItem) targetItem;
                    pmTabView.bindTabItem(tabItem);
                    // A tab change scrolls to the selected node. The inset is the tab's hover
                    // offset, the same offset the hot-zone listeners use.
                    pmTabView.setOnTabChangedListener(new PMTabView.OnTabChangedListener() {
                        @Override
                        public void onIndexChanged(int section, int row) {
                            getFeature().scrollToNode(ScrollNode.create(DynamicAgent.this, section, row).autoOffset(true).inset(pmTabView.getHoverTabOffset()));
                        }
                    });
                    // Once laid out, a tab with identifier indexes becomes the anchor and the
                    // listener is registered. This covers a tab first bound after onResume has
                    // already run.
                    pmTabView.setOnLayoutListener(new PMTabView.OnLayoutListener() {
                        @Override
                        public void onLayoutDone() {
                            if (tabItem.hasIdentifierIndexes()) {
                                hoverAnchorTab = pmTabView;
                                addTabAnchorListener();
                            }
                        }
                    });
                }
            } else if (view instanceof PMHoverItemView) {
                if (targetItem instanceof PlainCell) {
                    PMHoverItemView picassoModuleView = ((PMHoverItemView) view);
                    picassoModuleView.bindItem((PlainCell) targetItem);
                }
            } else if (view instanceof PMHoverCellView) {
                if (targetItem instanceof SingleCell) {
                    PMHoverCellView picassoWidgetView = ((PMHoverCellView) view);
                    picassoWidgetView.bindItem(((SingleCell) targetItem));
                }
            } else if (view instanceof PMPicassoItemView) {
                final PMPicassoItemView picassoModuleView = ((PMPicassoItemView) view);
                if (targetItem instanceof GridCellItem) {
                    picassoModuleView.bindItem(((GridCellItem) targetItem));
                }
            }
        }

        /**
         * Example: isFlagSet(3, 2) computes 3 & 2 = 2, which is not 0, so it is true.
         */
        protected boolean isFlagSet(int value, int flag) {
            return (value & flag) != 0;
        }

        /**
         * The disable bit 4 is checked before the link bit 1, so it wins when both are set.
         * Neither bit gives null.
         */
        @Override
        public SectionLinkProvider.PreviousLinkType linkPrevious(int sectionIndex) {
            CellSection newSectionItem = mSectionItemList.get(sectionIndex);
            if (isFlagSet(newSectionItem.sectionType, 4)) {
                return SectionLinkProvider.PreviousLinkType.DISABLE_LINK_TO_PREVIOUS;
            } else if (isFlagSet(newSectionItem.sectionType, 1)) {
                return SectionLinkProvider.PreviousLinkType.LINK_TO_PREVIOUS;
            }

            return null;
        }

        /**
         * The disable bit 8 wins over the link bit 2. Neither bit gives null.
         */
        @Override
        public SectionLinkProvider.NextLinkType linkNext(int sectionIndex) {
            CellSection newSectionItem = mSectionItemList.get(sectionIndex);
            if (isFlagSet(newSectionItem.sectionType, 8)) {
                return SectionLinkProvider.NextLinkType.DISABLE_LINK_TO_NEXT;
            } else if (isFlagSet(newSectionItem.sectionType, 2)) {
                return SectionLinkProvider.NextLinkType.LINK_TO_NEXT;
            }

            return null;
        }

        @Override
        public float getSectionHeaderHeight(int sectionIndex) {
            CellSection newSectionItem = getSection(sectionIndex);
            float height = DEFAULT_HEADER_HEIGHT;
            // A NaN height, or a negative one such as the -1 stored when the key is absent
            // everywhere, yields DEFAULT_HEADER_HEIGHT. Only zero or positive values are passed to
            // ViewUtils.dip2px.
            if (newSectionItem == null
                    || Float.isNaN(newSectionItem.offsetX)
                    || newSectionItem.offsetX < 0.0F) {
                return height;
            } else {
                return ViewUtils.dip2px(getContext(), newSectionItem.offsetX);
            }
        }

        /**
         * Same rule as the header height, applied to offsetY.
         */
        @Override
        public float getSectionFooterHeight(int sectionIndex) {
            CellSection newSectionItem = getSection(sectionIndex);
            float height = DEFAULT_FOOTER_HEIGHT;
            if (newSectionItem == null
                    || Float.isNaN(newSectionItem.offsetY)
                    || newSectionItem.offsetY < 0.0F) {
                return height;
            } else {
                return ViewUtils.dip2px(getContext(), newSectionItem.offsetY);
            }
        }

        /**
         * Null when the section is missing or no header background was configured.
         */
        @Override
        public Drawable getSectionHeaderDrawable(int sectionIndex) {
            CellSection newSectionItem = getSection(sectionIndex);
            return (newSectionItem != null) ? newSectionItem.topDrawable : null;
        }

        @Override
        public Drawable getSectionFooterDrawable(int sectionIndex) {
            CellSection newSectionItem = getSection(sectionIndex);
            return (newSectionItem != null) ? newSectionItem.bottomDrawable : null;
        }

        /**
         * -1 means no explicit style, which toSeparatorLineType maps to AUTO.
         */
        private int getSeparatorLineStyleForCell(int sectionIndex, int row) {
            CellSection newSectionItem = getSection(sectionIndex);
            if (newSectionItem == null) {
                return -1;
            }
            return getSeparatorLineStyleAt(newSectionItem, row);
        }

        /**
         * Out-of-range rows, empty lists, null items and configs without separatorLineStyle all
         * give -1.
         */
        private int getSeparatorLineStyleAt(CellSection targetSection, int row) {
            if (row < 0 || targetSection == null || targetSection.cellItems == null ||
                    targetSection.cellItems.isEmpty() || row >= targetSection.cellItems.size()) {
                return -1;
            }
            ItemContainer cellItem = targetSection.cellItems.get(row);
            if (cellItem == null || cellItem.getConfig() == null) {
                return -1;
            }
            if (cellItem.getConfig().has("separatorLineStyle")) {
                return cellItem.getConfig().optInt("separatorLineStyle");
            }
            return -1;
        }

        private int getHeaderSeparatorLineStyle(int sectionIndex) {
            CellSection targetSection = getSection(sectionIndex);
            if (targetSection == null || targetSection.headerItem == null || targetSection.headerItem.getConfig() == null ||
                    !targetSection.headerItem.getConfig().has("separatorLineStyle")) {
                return -1;
            }
            return targetSection.headerItem.getConfig().optInt("separatorLineStyle");
        }

        private int getFooterSeparatorLineStyle(int sectionIndex) {
            CellSection targetSection = getSection(sectionIndex);
            if (targetSection == null || targetSection.footerItem == null || targetSection.footerItem.getConfig() == null ||
                    !targetSection.footerItem.getConfig().has("separatorLineStyle")) {
                return -1;
            }
            return targetSection.footerItem.getConfig().optInt("separatorLineStyle");
        }

        /**
         * These color readers are called only after a has() check on the same key.
         */
        private int getTopLineColor(JSONObject lineInfoObject) {
            return PMUtils.parseColor(lineInfoObject.optString("topLineColor"));
        }

        private int getMiddleLineColor(JSONObject lineInfoObject) {
            return PMUtils.parseColor(lineInfoObject.optString("middleLineColor"));
        }

        private int getBottomLineColor(JSONObject lineInfoObject) {
            return PMUtils.parseColor(lineInfoObject.optString("bottomLineColor"));
        }

        /**
         * -1 when the object or the key is absent. Otherwise the dp value is converted to pixels.
         */
        private int getLeftSeparatorMargin(JSONObject lineInfoObject) {
            return (lineInfoObject == null || !lineInfoObject.has("leftSeparatorMargin")) ?
                    -1 : ViewUtils.dip2px(getContext(), lineInfoObject.optInt("leftSeparatorMargin"));
        }

        private int getRightSeparatorMargin(JSONObject lineInfoObject) {
            return (lineInfoObject == null || !lineInfoObject.has("rightSeparatorMargin")) ?
                    -1 : ViewUtils.dip2px(getContext(), lineInfoObject.optInt("rightSeparatorMargin"));
        }

        /**
         * Pairs the separator info object with the line style, taken from the header, the footer
         * or the cell row according to cellType.
         */
        private Pair<JSONObject, Integer> buildSeparatorPair(CellType cellType, int sectionIndex, int row) {
            if (cellType == CellType.HEADER) {
                return new Pair<JSONObject, Integer>(getHeaderSeparatorInfo(sectionIndex), getHeaderSeparatorLineStyle(sectionIndex));
            } else if (cellType == CellType.FOOTER) {
                return new Pair<>(getFooterSeparatorInfo(sectionIndex), getFooterSeparatorLineStyle(sectionIndex));
            } else {
                return new Pair<>(getCellSeparatorInfo(sectionIndex, row), getSeparatorLineStyleForCell(sectionIndex, row));
            }
        }

        /**
         * Each attribute falls back separately: the item-level object first, then the section's
         * separatorLineInfo. For example, a cell that sets only topLineColor under a section that
         * sets middleLineColor gets both. The line type is set even when neither object exists.
         */
        @Override
        public SeparatorLineInfo getSeparatorLineInfo(CellType cellType, int sectionIndex, int row) {
            Pair<JSONObject, Integer> separatorPair = buildSeparatorPair(cellType, sectionIndex, row);

            JSONObject lineInfoObject = separatorPair.first;
            // The style is boxed from an int, and a missing value still maps to -1.
            int separatorLineStyle = separatorPair.second != null ? separatorPair.second : -1;

            JSONObject sectionSeparatorInfo = getSeparatorLineInfo(sectionIndex);
            SeparatorLineInfo cellInfo = new SeparatorLineInfo();
            if (lineInfoObject != null || sectionSeparatorInfo != null) {
                if (lineInfoObject != null && lineInfoObject.has("topLineColor")) {
                    cellInfo.setTopLineColor(getTopLineColor(lineInfoObject));
                } else if (sectionSeparatorInfo != null && sectionSeparatorInfo.has("topLineColor")) {
                    cellInfo.setTopLineColor(getTopLineColor(sectionSeparatorInfo));
                }
                if (lineInfoObject != null && lineInfoObject.has("middleLineColor")) {
                    cellInfo.setMiddleLineColor(getMiddleLineColor(lineInfoObject));
                } else if (sectionSeparatorInfo != null && sectionSeparatorInfo.has("middleLineColor")) {
                    cellInfo.setMiddleLineColor(getMiddleLineColor(sectionSeparatorInfo));
                }
                if (lineInfoObject != null && lineInfoObject.has("bottomLineColor")) {
                    cellInfo.setBottomLineColor(getBottomLineColor(lineInfoObject));
                } else if (sectionSeparatorInfo != null && sectionSeparatorInfo.has("bottomLineColor")) {
                    cellInfo.setBottomLineColor(getBottomLineColor(sectionSeparatorInfo));
                }
                if (lineInfoObject != null && lineInfoObject.has("leftSeparatorMargin")) {
                    cellInfo.setLeftMargin(getLeftSeparatorMargin(lineInfoObject));
                } else if (sectionSeparatorInfo != null && sectionSeparatorInfo.has("leftSeparatorMargin")) {
                    cellInfo.setLeftMargin(getLeftSeparatorMargin(sectionSeparatorInfo));
                }
                if (lineInfoObject != null && lineInfoObject.has("rightSeparatorMargin")) {
                    cellInfo.setRightMargin(getRightSeparatorMargin(lineInfoObject));
                } else if (sectionSeparatorInfo != null && sectionSeparatorInfo.has("rightSeparatorMargin")) {
                    cellInfo.setRightMargin(getRightSeparatorMargin(sectionSeparatorInfo));
                }
            }
            cellInfo.setLineType(toSeparatorLineType(separatorLineStyle));
            return cellInfo;
        }

        /**
         * Any style outside 0 to 4 falls back to AUTO, exactly like -1. For example, 7 gives AUTO.
         */
        private SeparatorLineInfo.LineType toSeparatorLineType(int separatorLineStyle) {
            switch (separatorLineStyle) {
                case -1:
                    return SeparatorLineInfo.LineType.AUTO;
                case 0:
                    return SeparatorLineInfo.LineType.NONE;
                case 1:
                    return SeparatorLineInfo.LineType.TOP;
                case 2:
                    return SeparatorLineInfo.LineType.MIDDLE;
                case 3:
                    return SeparatorLineInfo.LineType.BOTTOM;
                case 4:
                    return SeparatorLineInfo.LineType.SINGLE;
                default:
                    return SeparatorLineInfo.LineType.AUTO;
            }
        }

        /**
         * Section-level separator settings, or null when the section or its info is missing.
         */
        private JSONObject getSeparatorLineInfo(int sectionIndex) {
            CellSection targetSection = getSection(sectionIndex);
            if (targetSection != null && targetSection.sectionInfo != null) {
                return targetSection.sectionInfo.optJSONObject("separatorLineInfo");
            }
            return null;
        }

        private JSONObject getCellSeparatorInfo(int sectionIndex, int row) {
            return getCellLineInfo(getSection(sectionIndex), row);
        }

        private JSONObject getCellLineInfo(CellSection targetSection, int row) {
            return getSeparatorInfoOf(targetSection, getItemAt(targetSection, row));
        }

        private JSONObject getHeaderSeparatorInfo(int sectionIndex) {
            CellSection targetSection = getSection(sectionIndex);
            return getSeparatorInfoOf(targetSection, targetSection != null ? targetSection.headerItem : null);
        }

        private JSONObject getFooterSeparatorInfo(int sectionIndex) {
            CellSection targetSection = getSection(sectionIndex);
            return getSeparatorInfoOf(targetSection, targetSection != null ? targetSection.footerItem : null);
        }

        /**
         * Null for a missing section, a missing list or a row outside the list.
         */
        private ItemContainer getItemAt(CellSection targetSection, int row) {
            return targetSection != null && targetSection.cellItems != null && row >= 0 && row < targetSection.cellItems.size() ?
                    targetSection.cellItems.get(row) : null;
        }

        /**
         * The item's own separatorLineInfo wins. Without one, the section's object is returned, so
         * the caller's fallback may see the same object twice.
         */
        private JSONObject getSeparatorInfoOf(CellSection targetSection, ItemContainer targetItem) {
            JSONObject separatorLineInfo = null;
            if (targetItem != null && targetItem.getConfig() != null) {
                separatorLineInfo = targetItem.getConfig().optJSONObject("separatorLineInfo");
            }
            if (separatorLineInfo == null && targetSection.sectionInfo != null) {
                separatorLineInfo = targetSection.sectionInfo.optJSONObject("separatorLineInfo");
            }
            return separatorLineInfo;
        }

        /**
         * Returns null unless the targeted item has a config and its state's visible flag is set.
         * alwaysHover selects ALWAYS sticky mode, otherwise SELF. hoverOffset is converted from dp
         * to px.
         */
        @Override
        public TopPositionProvider.TopPositionInfo getTopPositionInfo(CellType cellType, int section, int row) {
            TopPositionProvider.TopPositionInfo topPositionInfo = null;
            ItemContainer targetItem = null;
            if (cellType == CellType.NORMAL) {
                targetItem = getRowItem(section, row);
            } else if (cellType == CellType.HEADER) {
                CellSection cellSection = getSection(section);
                targetItem = cellSection != null && cellSection.headerItem != null ? cellSection.headerItem : null;
            } else if (cellType == CellType.FOOTER) {
                CellSection cellSection = getSection(section);
                targetItem = cellSection != null && cellSection.footerItem != null ? cellSection.footerItem : null;
            }
            if (targetItem != null) {
                JSONObject configMap = targetItem.getConfig();
                if (configMap != null) {
                    boolean isHoverCell = targetItem.getState().visible;
                    boolean alwaysHover = configMap.optBoolean("alwaysHover");
                    int hoverOffset = ViewUtils.dip2px(getContext(), configMap.optInt("hoverOffset"));
                    boolean autoStopHover = configMap.optBoolean("autoStopHover");
                    // The autoStopHoverType value indexes AutoStopHoverType.values(), so it must
                    // lie within that enum's range. An absent key gives 0.
                    PMConstant.AutoStopHoverType autoStopHoverType = PMConstant.AutoStopHoverType.values()[configMap.optInt("autoStopHoverType")];
                    int zPosition = configMap.optInt("zPosition");
                    // The callback name is captured here, so the listener uses the name from the
                    // config read at this call.
                    final String callbackName = configMap.optString("hoverStatusChangedCallBack");
                    boolean isAutoOffset = configMap.optBoolean("autoOffset");
                    if (isHoverCell) {
                        topPositionInfo = new TopPositionProvider.TopPositionInfo();
                        if (alwaysHover) {
                            topPositionInfo.stickyMode = TopPositionProvider.StickyMode.ALWAYS;
                        } else {
                            topPositionInfo.stickyMode = TopPositionProvider.StickyMode.SELF;
                        }
                        if (autoStopHover) {
                            // The chosen type's ordinal is shifted by one, so ordinal 0 selects
                            // ScrollMode.values()[1]. NONE is used only when autoStopHover is false.
                            topPositionInfo.scrollMode = TopPositionProvider.ScrollMode.values()[autoStopHoverType.ordinal() + 1];
                        } else {
                            topPositionInfo.scrollMode = TopPositionProvider.ScrollMode.NONE;
                        }
                        topPositionInfo.zPosition = zPosition;
                        topPositionInfo.offset = hoverOffset;
                        topPositionInfo.needAutoOffset = isAutoOffset;
                        topPositionInfo.topStageListener = new TopPositionProvider.TopStageListener() {
                            // Only a non-empty callback name triggers callMethod. A failed put is
                            // ignored and the call still goes out.
                            @Override
                            public void onTopStageChanged(CellType cellType, int section, int row, TopLinearLayoutManager.TopState topStage) {
                                if (!TextUtils.isEmpty(callbackName)) {
                                    JSONObject object = new JSONObject();
                                    try {
                                        object.put("hoverStatus", topStage.ordinal());
                                    } catch (JSONException e) {

                                    }
                                    callMethod(callbackName, object);
                                }
                            }
                        };
                    }
                }
            }

            return topPositionInfo;
        }

        /**
         * True only when the current registry has a BOTTOM hover config for this section as a
         * normal cell and that config's type equals the section index.
         */
        @Override
        public boolean isBottomHoverCell(int section) {
            HoverInfo config = mCurrentModuleStruct.getHoverConfig(PMConstant.HoverType.BOTTOM, section, PMConstant.DefaultCellType.CELL);
            return config != null && config.type == section;
        }

        /**
         * The page container serves as the bottom view setter when it implements BottomViewSetter,
         * otherwise null. The header and footer variants use the same rule.
         */
        @Override
        public BottomViewSetter getCellBottomViewSetter() {
            return (pageContainer instanceof BottomViewSetter) ? (BottomViewSetter) pageContainer : null;
        }

        @Override
        public boolean isBottomHoverHeader(int section) {
            // Same rule as isBottomHoverCell, applied to the section header.
            HoverInfo config = mCurrentModuleStruct.getHoverConfig(PMConstant.HoverType.BOTTOM, section, PMConstant.DefaultCellType.HEADER);
            return config != null && config.type == section;
        }

        @Override
        public BottomViewSetter getHeaderBottomViewSetter() {
            return (pageContainer instanceof BottomViewSetter) ? (BottomViewSetter) pageContainer : null;
        }

        @Override
        public boolean isBottomHoverFooter(int section) {
            // Same rule as isBottomHoverCell, applied to the section footer.
            HoverInfo config = mCurrentModuleStruct.getHoverConfig(PMConstant.HoverType.BOTTOM, section, PMConstant.DefaultCellType.FOOTER);
            return config != null && config.type == section;
        }

        @Override
        public BottomViewSetter getFooterBottomViewSetter() {
            return (pageContainer instanceof BottomViewSetter) ? (BottomViewSetter) pageContainer : null;
        }

        @Override
        public final CellStatus.LoadingMoreStatus loadingMoreStatus() {
            return mLoadingMoreStatus;
        }

        @Override
        public final CellStatus.LoadingStatus loadingStatus() {
            return mLoadingStatus;
        }

        /**
         * Retry marks the current registry as LOADING, not mLoadingStatus, which keeps reporting
         * the old status until the next painting, and then asks the host hook to retry.
         */
        @Override
        public View.OnClickListener loadingRetryListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentModuleStruct.loadingStatus = CellStatus.LoadingStatus.LOADING;
                    callHostRetryForLoadingFail();
                }
            };
        }

        /**
         * Same pattern for load-more: mark the registry, then call the hook.
         */
        @Override
        public View.OnClickListener loadingMoreRetryListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentModuleStruct.loadingMoreStatus = CellStatus.LoadingMoreStatus.LOADING;
                    callHostNeedLoadMore();
                }
            };
        }

        /**
         * Binding the load-more view in LOADING state also triggers a load-more request.
         */
        @Override
        public void onBindView(CellStatus.LoadingMoreStatus status) {
            if (CellStatus.LoadingMoreStatus.LOADING == status) {
                mCurrentModuleStruct.loadingMoreStatus = CellStatus.LoadingMoreStatus.LOADING;
                callHostNeedLoadMore();
            }
        }

        /**
         * Call only when hasHeaderForSection is true for the section; the header item's state
         * position is the view type.
         */
        @Override
        public int getHeaderViewType(int section) {
            return mSectionItemList.get(section).headerItem.getState().position;
        }

        @Override
        public int getHeaderViewTypeCount() {
            return 10000;
        }

        @Override
        public boolean hasHeaderForSection(int section) {
            CellSection sectionItem = getSection(section);
            return sectionItem != null && sectionItem.headerItem != null;
        }

        /**
         * A header view without layout params gets full width and content height.
         */
        @Override
        public View onCreateHeaderView(ViewGroup parent, int viewType) {
            View headerCell = createCellView(viewType, PMConstant.DefaultCellType.HEADER);
            if (headerCell != null && headerCell.getLayoutParams() == null) {
                headerCell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return headerCell;
        }

        /**
         * Binds the header item and marks row -1. The click listener is replaced on every bind and
         * captures this bind's section and header item.
         */
        @Override
        public void updateHeaderView(View headerView, final int section, ViewGroup parent) {
            final CellSection newSectionItem = mSectionItemList.get(section);

            bindItemToView(headerView, newSectionItem.headerItem);

            if (headerView instanceof PMBaseMarginView) {
                ((PMBaseMarginView)headerView).setPosition(section, HEADER_FOOTER_ROW_INDEX);
            }
            //处理viewCell的headerView的点击事件
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemClick(section, HEADER_FOOTER_ROW_INDEX, newSectionItem.headerItem);
                }
            });
        }

        @Override
        public boolean hasFooterForSection(int section) {
            CellSection sectionItem = getSection(section);
            return sectionItem != null && sectionItem.footerItem != null;
        }

        @Override
        public int getFooterViewType(int section) {
            return mSectionItemList.get(section).footerItem.getState().position;
        }

        @Override
        public int getFooterViewTypeCount() {
            return 1000;
        }

        @Override
        public View onCreateFooterView(ViewGroup parent, int viewType) {
            View footerView = createCellView(viewType, PMConstant.DefaultCellType.FOOTER);
            if (footerView != null && footerView.getLayoutParams() == null) {
                footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return footerView;
        }

        /**
         * The footer is bound, marked with row -2 and reports clicks with row -2.
         */
        @Override
        public void updateFooterView(View footerView, final int section, ViewGroup parent) {
            final CellSection newSectionItem = mSectionItemList.get(section);

            //处理footerView的配置
            bindItemToView(footerView, newSectionItem.footerItem);

            if (footerView instanceof PMBaseMarginView) {
                ((PMBaseMarginView)footerView).setPosition(section, -2);
            }
            //处理viewCell的footerView的点击事件
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemClick(section, HEADER_FOOTER_ROW_INDEX - 1, newSectionItem.footerItem);
                }
            });
        }

        /**
         * An empty view is built only when the current registry's JSON has a non-empty
         * emptyMessage. Otherwise null.
         */
        @Override
        public View emptyView() {
            EmptyView emptyView = null;
            //处理空文案
            if (mCurrentModuleStruct != null && mCurrentModuleStruct.hoverConfigJson != null && !TextUtils.isEmpty(mCurrentModuleStruct.hoverConfigJson.optString("emptyMessage"))) {
                emptyView = new EmptyView(getContext());
                emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                emptyView.setEmptyText(mCurrentModuleStruct.hoverConfigJson.optString("emptyMessage"));
            }
            return emptyView;
        }

        /**
         * A new listener is built per call. It looks the item up in mSectionItemList at click
         * time.
         */
        @Override
        public ItemClickProvider.OnItemClickListener getOnItemClickListener() {
            return new ItemClickProvider.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int section, int row) {
                    final ItemContainer targetItem = mSectionItemList.get(section).cellItems.get(row);
                    handleItemClick(section, row, targetItem);
                }
            };
        }

        private void handleItemClick(int section, int row, ItemContainer targetItem) {
            // Only RecyclerCellItem and GridCellItem react; other item types ignore clicks. The event
            // carries the agent index, row and section, the nested data of the item's data (or an
            // empty object), and the item context (or an empty object). A JSONException leaves the
            // event partly filled, but it is still dispatched.
            if (targetItem instanceof RecyclerCellItem || targetItem instanceof GridCellItem) {
                final CellItem cellItem = ((CellItem) targetItem);
                final ItemModel itemModel = cellItem.getItemModel();
                final JSONObject data = itemModel.data;
                JSONObject event = new JSONObject();
                try {
                    event.put("index", DynamicAgent.this.index);
                    event.put("row", row);
                    event.put("section", section);
                    event.put("data", data.has("data") ? data.opt("data") : new JSONObject());
                    event.put("context", itemModel.context != null ? itemModel.context : new JSONObject());
                } catch (JSONException e) {

                }
                // The item model's click listener receives the item, its model and the event.
                cellItem.getItemModel().clickListener.onItemClick(cellItem, itemModel, event);
            }
        }

        /**
         * Null only when no sections exist. Any other index must be within range.
         */
        private CellSection getSection(int section) {
            if (mSectionItemList == null || mSectionItemList.size() == 0) {
                return null;
            }
            return mSectionItemList.get(section);
        }

        /**
         * Null when the section is missing or its cell list is null or empty.
         */
        private ItemContainer getRowItem(int section, int row) {
            CellSection sectionItem = getSection(section);
            return sectionItem != null && sectionItem.cellItems != null && sectionItem.cellItems.size() != 0 ?
                    sectionItem.cellItems.get(row) : null;
        }

        /**
         * A raw value from the row item's config, or null when the item or config is missing.
         */
        private Object getItemAttribute(int section, int row, String key) {
            ItemContainer targetItem = getRowItem(section, row);
            return targetItem != null && targetItem.getConfig() != null ? targetItem.getConfig().opt(key) : null;
        }

        /**
         * Only pixel-level appearance with notices enabled is reported. DOWN maps to
         * ScrollInFromTop, UP to ScrollInFromBottom and PAGE_RESUME to PageBack.
         */
        @Override
        public void onAppear(ExposeScope scope, ScrollDirection exposeInfo) {
            if (scope == ExposeScope.PX && enableOnScreenNotice) {
                PMConstant.ModuleOnAppearType onAppearType;
                if(ScrollDirection.DOWN == exposeInfo){
                    onAppearType = PMConstant.ModuleOnAppearType.ScrollInFromTop;
                }else if(ScrollDirection.UP == exposeInfo){
                    onAppearType = PMConstant.ModuleOnAppearType.ScrollInFromBottom;
                }else if(ScrollDirection.PAGE_RESUME == exposeInfo){
                    onAppearType = PMConstant.ModuleOnAppearType.PageBack;
                }else{
                    //其余为常规appear
                    onAppearType = PMConstant.ModuleOnAppearType.Appear;
                }
                callHostOnAppear(onAppearType);
            }
        }

        /**
         * Only complete disappearance is reported. UP maps to ScrollOutFromTop, DOWN to
         * ScrollOutFromBottom, PAGE_AHEAD to Goahead and PAGE_BACK to Goback.
         */
        @Override
        public void onDisappear(ExposeScope scope, ScrollDirection exposeInfo) {
            if (scope == ExposeScope.COMPLETE && enableOnScreenNotice) {
                PMConstant.ModuleOnDisappearType onDisappearType ;
                if(ScrollDirection.UP == exposeInfo){
                    onDisappearType = PMConstant.ModuleOnDisappearType.ScrollOutFromTop;
                } else if(ScrollDirection.DOWN == exposeInfo){
                    onDisappearType = PMConstant.ModuleOnDisappearType.ScrollOutFromBottom;
                } else if(ScrollDirection.PAGE_AHEAD == exposeInfo){
                    onDisappearType = PMConstant.ModuleOnDisappearType.Goahead;
                } else if(ScrollDirection.PAGE_BACK == exposeInfo){
                    onDisappearType = PMConstant.ModuleOnDisappearType.Goback;
                }else{
                    //其余为常规disappear
                    onDisappearType = PMConstant.ModuleOnDisappearType.Disappear;
                }

                callHostOnDisappear(onDisappearType);
            }
        }

        /**
         * Module-level exposure counts at pixel scope, at most once, with no exposure or stay
         * duration.
         */
        @Override
        public ExposeScope getExposeScope() {
            return ExposeScope.PX;
        }

        @Override
        public int maxExposeCount() {
            return 1;
        }

        @Override
        public long exposeDuration() {
            return 0;
        }

        @Override
        public long stayDuration() {
            return 0;
        }

        /**
         * Module exposure sends the module-level viewMgeInfo to the statistics channel named by
         * its category. It passes the host activity's page key, bid, the label map and cid.
         * Nothing is sent without that object.
         */
        @Override
        public void onExposed(int section) {
            if (mCurrentModuleStruct != null && mCurrentModuleStruct.hoverConfigJson != null) {
                final JSONObject viewMge = mCurrentModuleStruct.hoverConfigJson.optJSONObject("viewMgeInfo");
                if (viewMge != null) {
                    Map<String, Object> moduleMgeInfoLab = PMUtils.getMgeInfoLab(viewMge);
                    String pageInfoKey = AppUtil.generatePageInfoKey(getHostFragment().getActivity());
                    Statistics.getChannel(viewMge.optString("category")).writeModelView(pageInfoKey,
                            viewMge.optString("bid"), moduleMgeInfoLab, viewMge.optString("cid"));
                }
            }
        }

        @Override
        public ExposeScope getExposeScope(int section, int row) {
            return ExposeScope.PX;
        }

        @Override
        public int maxExposeCount(int section, int row) {
            return 1;
        }

        @Override
        public long stayDuration(int section, int row) {
            return 0;
        }

        @Override
        public long exposeDelay(int section, int row) {
            // Only GridCellItem rows supply a delay, taken from exposeDelay in the item data; all
            // other rows give 0.
            ItemContainer targetItem = getRowItem(section, row);
            return targetItem != null && targetItem instanceof GridCellItem ?
                    ((GridCellItem) targetItem).getItemModel().data.optInt("exposeDelay") : 0;
        }

        /**
         * The item records its current section and row, and then its viewMgeInfo is reported.
         */
        @Override
        public void onExposed(int section, int row, int delayTime) {
            ItemContainer targetItem = getRowItem(section, row);
            if (targetItem != null) {
                targetItem.setPosition(section, row);
            }
            if (targetItem != null && targetItem.getConfig() != null) {
                exposeViewMge(targetItem.getConfig().optJSONObject("viewMgeInfo"));
            }
        }

        /**
         * viewMgeInfo may be null here and is passed through as it is.
         */
        private void exposeViewMge(JSONObject viewMge) {
            PMViewUtils.exposeView(viewMge, getHostFragment().getActivity());
        }

        @Override
        public ExposeScope getExposeScope(int section, CellType cellType) {
            return ExposeScope.PX;
        }

        @Override
        public int maxExposeCount(int section, CellType cellType) {
            return 1;
        }

        @Override
        public long stayDuration(int section, CellType cellType) {
            return 0;
        }

        @Override
        public long exposeDelay(int section, CellType cellType) {
            return 0;
        }

        /**
         * Only header and footer exposures are handled. Either item records row
         * HEADER_FOOTER_ROW_INDEX before its viewMgeInfo is reported.
         */
        @Override
        public void onExposed(int section, CellType cellType, int delayTime) {
            if (cellType == CellType.HEADER || cellType == CellType.FOOTER) {
                CellSection targetSection = getSection(section);
                if (targetSection != null && targetSection.headerItem != null && cellType == CellType.HEADER) {
                    targetSection.headerItem.setPosition(section, HEADER_FOOTER_ROW_INDEX);
                    exposeViewMge(targetSection.headerItem.getConfig().optJSONObject("viewMgeInfo"));
                } else if (targetSection != null && targetSection.footerItem != null && cellType == CellType.FOOTER) {
                    targetSection.footerItem.setPosition(section, HEADER_FOOTER_ROW_INDEX);
                    exposeViewMge(targetSection.footerItem.getConfig().optJSONObject("viewMgeInfo"));
                }
            }
        }

        /**
         * Joins the section identifier and the row identifier with an underscore. Example: s1 and
         * r2 give s1_r2. A missing part is concatenated as null, as in null_r2.
         */
        @Override
        public Object getExposeKey(int sectionIndex, int row) {
            CellSection targetSection = getSection(sectionIndex);
            String sectionId = targetSection != null && targetSection.sectionInfo != null ?
                    targetSection.sectionInfo.optString("identifier") : null;
            return sectionId + "_" + getItemAttribute(sectionIndex, row, "identifier");
        }
    }
}
