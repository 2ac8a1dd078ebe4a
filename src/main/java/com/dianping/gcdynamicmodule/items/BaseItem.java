/*
 * Holds the JSON config of one dynamic-layout item and answers margin queries from its nested
 * marginInfo object. setData has to run before the margin getters and getConfig return useful
 * values. It stores the config, extracts marginInfo, then calls the subclass hook parseConfig, so
 * margins can already be read inside parseConfig. Cloning copies fields shallowly, except the
 * ViewState, which each copy gets for itself.
 */
package com.dianping.gcdynamicmodule.items;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.gcdynamicmodule.objects.ViewState;
import com.dianping.gcdynamicmodule.protocols.ItemContainer;
import com.dianping.picassomodule.utils.PMViewUtils;

import org.json.JSONObject;

/**
 * 动态布局的基础项的抽象类
 */

public abstract class BaseItem implements ItemContainer, Cloneable {
    //配置文件
    protected JSONObject config;
    /**
     * Nested marginInfo object taken from the config, or null when it is absent. When it is null,
     * each margin getter falls back to its own default.
     */
    protected JSONObject marginInfo;
    /**
     * View state that belongs to this instance. clone gives each copy a separate ViewState.
     */
    protected ViewState state;
    protected HoloAgent agent;

    /**
     * @param agent:
     *            用于拿到context等信息
     */
    public BaseItem(HoloAgent agent) {
        this.agent = agent;
        this.state = new ViewState();
    }

    /**
     * 获取上边界距离(dip)
     */
    public int getTopMargin() {
        // Any present key wins, even one whose value is not a number; optInt then yields 0.
        if (marginInfo != null && marginInfo.has("topMargin")) {
            return marginInfo.optInt("topMargin");
        }
        return 0;
    }

    /**
     * 获取下边界距离(dip)
     */
    public int getBottomMargin() {
        if (marginInfo != null && marginInfo.has("bottomMargin")) {
            return marginInfo.optInt("bottomMargin");
        }
        return 0;
    }

    /**
     * 获取左边界距离(dip)
     */
    public int getLeftMargin() {
        if (marginInfo != null && marginInfo.has("leftMargin")) {
            return marginInfo.optInt("leftMargin");
        } else if (config.optBoolean("autoMargin")) {
            return PMViewUtils.getAutoLeftMargin(agent);
        }
        return 0;
    }

    /**
     * 获取右边界距离(dip)
     */
    public int getRightMargin() {
        if (marginInfo != null && marginInfo.has("rightMargin")) {
            return marginInfo.optInt("rightMargin");
        } else if (config.optBoolean("autoMargin")) {
            return PMViewUtils.getAutoRightMargin(agent);
        }
        return 0;
    }

    /**
     * 获取水平方向上边界距离(dip)
     */
    public int getHorizontalMargin() {
        // For example, leftMargin 12 with no rightMargin key and autoMargin false gives 12 + 0 =
        // 12.
        return getLeftMargin() + getRightMargin();
    }

    /**
     * get这个item的配置文件
     */
    @Override
    public JSONObject getConfig() {
        return config;
    }

    /**
     * 装配这个item的配置文件并解析
     */
    @Override
    public void setData(JSONObject data) {
        this.config = data;
        // This is read before parseConfig so that subclasses see the new margins. A missing or
        // non-object marginInfo leaves the field null.
        this.marginInfo = this.config.optJSONObject("marginInfo");
        this.parseConfig();
    }

    /**
     * 检测一份配置的identifier是否与当前配置一致
     */
    @Override
    public boolean isDataChanged(JSONObject newData) {
        return newData.optString("identifier").equals(this.config.optString("identifier"));
    }

    /**
     * 告诉自身所在的条目section和row, 子类按需处理
     */
    @Override
    public void setPosition(int section, int row) {
    }

    /**
     * 子类解析自己config方法
     * <p>
     * parseConfig()方法会在setData中调用
     */
    public abstract void parseConfig();

    @Override
    public Object clone() throws CloneNotSupportedException {
        // 注意，这里一定要对state进行单独处理
        BaseItem item = (BaseItem) super.clone();
        // super.clone copies references only, so without this line the copy and the original would
        // share and change one ViewState.
        item.state = (ViewState) state.clone();
        return item;
    }

    @Override
    public ItemContainer getParent() {
        // Returns a clone of this item, not a stored reference. If cloning throws, the result is
        // null.
        ItemContainer parent = null;
        try {
            parent = (ItemContainer) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return parent;
    }
}
