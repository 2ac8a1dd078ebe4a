/*
 * Holds one call-trace record stored as a row of chain_trace; the annotated fields are the columns
 * TraceBean$$TableProxy maps through the same name constants. update folds another record into
 * this one. It merges chain nodes by node id, removes the incoming name from the comma-separated
 * expected names in value1, ORs the status bits together and takes the other record's updateTime.
 * mAncestor lives only in memory and takes no part in equality.
 */
package com.sankuai.xm.monitor.report.db;

import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.JsonUtils;
import com.sankuai.xm.tinyormapt.annotation.Entity;
import com.sankuai.xm.tinyormapt.annotation.GetM;
import com.sankuai.xm.tinyormapt.annotation.Id;
import com.sankuai.xm.tinyormapt.annotation.NotNull;
import com.sankuai.xm.tinyormapt.annotation.Property;
import com.sankuai.xm.tinyormapt.annotation.SetM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调用日志记录
 */

@Entity
public class TraceBean {
    public final static String TABLE_NAME = "chain_trace";

    public final static String ID = "id";
    public final static String NAME = "name";
    public final static String UID = "uid";
    public final static String INVOKE = "invoke";
    public final static String CHAIN = "chain";
    public final static String STRATEGY = "strategy";
    public final static String FINISH_LINE = "finish_line";
    public final static String CREATE_TIME = "create_time";
    public final static String UPDATE_TIME = "update_time";
    public final static String STATUS = "status";
    public final static String VALUE_1 = "value1";
    public final static String VALUE_2 = "value2";

    /**
     * Keys inside each chain JSON node: id is the merge key, and t only marks nodes whose id is
     * dropped after a merge.
     */
    public final static String CHAIN_NODE_ID_KEY = "id";
    public final static String CHAIN_NODE_TIME_COST_KEY = "t";

    /**
     * Status values are bit flags combined with OR, so a return failure with names still pending
     * is 0x1 | 0x4 = 5.
     */
    public final static int STATUS_NORMAL = 0;
    public final static int STATUS_RETURN_FAIL = 0x1;
    public final static int STATUS_CALLBACK_FAIL = 0x2;
    public final static int STATUS_EXPECTED_FAIL = 0x4;

    /**
     * 300000; getFinishLine adds it to createTime when finishLine is 0.
     */
    public final static int TRACE_DEFAULT_INTERVAL = 5 * 60 * 1000;

    public final static int STRATEGY_NORMAL = 0;
    public final static int STRATEGY_ONLY_FAIL = 1;

    /**
     * equals and hashCode dereference id and name directly, so both must be set on any bean that
     * is compared or hashed.
     */
    @Id
    @Property
    @NotNull
    private String id;
    @Property
    @NotNull
    private String name;
    @Property
    private String uid;
    @Property
    private String invoke;
    @Property
    private String chain;
    @Property
    private int strategy = STRATEGY_NORMAL;
    @Property
    private long finishLine;
    @Property
    private long createTime;
    @Property
    private long updateTime;
    @Property
    private int status = STATUS_NORMAL;
    @Property
    private String value1;
    @Property
    private String value2;

    private boolean mAncestor = false;

    @GetM
    public String getId() {
        return id;
    }

    @SetM
    public void setId(String id) {
        this.id = id;
    }

    @GetM
    public String getName() {
        return name;
    }

    @SetM
    public void setName(String name) {
        this.name = name;
    }

    @GetM
    public String getUid() {
        return uid;
    }

    @SetM
    public void setUid(String uid) {
        this.uid = uid;
    }

    @GetM
    public String getInvoke() {
        return invoke;
    }

    @SetM
    public void setInvoke(String invoke) {
        this.invoke = invoke;
    }

    @GetM
    public String getChain() {
        return chain;
    }

    @SetM
    public void setChain(String chain) {
        this.chain = chain;
    }

    @GetM
    public int getStrategy() {
        return strategy;
    }

    @SetM
    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    /**
     * A 0 field counts as unset and yields createTime + TRACE_DEFAULT_INTERVAL, e.g. 1000 gives
     * 301000. equals, hashCode and toString use the raw field instead.
     */
    @GetM
    public long getFinishLine() {
        return finishLine == 0 ? createTime + TRACE_DEFAULT_INTERVAL : finishLine;
    }

    @SetM
    public void setFinishLine(long finishLine) {
        this.finishLine = finishLine;
    }

    @GetM
    public long getCreateTime() {
        return createTime;
    }

    @SetM
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @GetM
    public long getUpdateTime() {
        return updateTime;
    }

    @SetM
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @GetM
    public int getStatus() {
        return status;
    }

    @SetM
    public void setStatus(int status) {
        this.status = status;
    }

    @GetM
    public String getValue1() {
        return value1;
    }

    @SetM
    public void setValue1(String value1) {
        this.value1 = value1;
    }

    @GetM
    public String getValue2() {
        return value2;
    }

    @SetM
    public void setValue2(String value2) {
        this.value2 = value2;
    }

    /**
     * 用新的TraceBean更新旧的，并不检查和原TraceBean是否相同
     * @param traceBean 新接收的bean
     */
    public void update(TraceBean traceBean) {

        // Order matters here. updateExpected sets or clears STATUS_EXPECTED_FAIL before
        // updateStatus ORs in the incoming status, so an expected-fail bit on traceBean survives
        // even when the list has just emptied.
        updateChain(traceBean);
        updateExpected(traceBean);
        updateStatus(traceBean);
        this.updateTime = traceBean.getUpdateTime();
    }

    private void updateChain(TraceBean traceBean) {
        // A null or empty incoming chain, or a null merge result, leaves chain unchanged.
        if(traceBean.getChain() != null && traceBean.getChain().length() > 0) {
            JSONArray array = JsonUtils.mergeArray(CHAIN_NODE_ID_KEY, getChain(), traceBean.getChain());
            if (array != null) {
                for (int idx = 0; idx < array.length(); ++idx) {
                    // After merging, each object node that has a t entry loses its id entry; nodes
                    // without t keep it.
                    Object child = array.opt(idx);
                    if (child instanceof JSONObject && ((JSONObject)child).has(CHAIN_NODE_TIME_COST_KEY)) {
                        ((JSONObject)child).remove(CHAIN_NODE_ID_KEY);
                    }
                }
                setChain(array.toString());
            }
        }
    }

    private void updateExpected(TraceBean traceBean) {
        // value1 lists the names still expected. The incoming name removes its first match.
        // Example: value1 a,b with name a leaves b and sets STATUS_EXPECTED_FAIL; a later name b
        // empties the list, value1 becomes null and the bit is cleared.
        if (!StringUtils.isEmpty(getValue1()) && !StringUtils.isEmpty(traceBean.getName())) {
            List<String> expectedList = new ArrayList<>(Arrays.asList(getValue1().split(",")));
            expectedList.remove(traceBean.getName());
            setExpectedAsValue1(expectedList);
            if (StringUtils.isEmpty(getValue1())) {
                setStatus(getStatus() & ~STATUS_EXPECTED_FAIL);
            } else {
                setStatus(getStatus() | STATUS_EXPECTED_FAIL);
            }
        }
    }

    /**
     * Bits only accumulate: 0x1 merged with 0x2 gives 0x3.
     */
    private void updateStatus(TraceBean traceBean) { setStatus(getStatus() | traceBean.getStatus());}

    /**
     * An empty list stores null. Empty entries are skipped, but a comma is added whenever another
     * element follows, so ["a", ""] gives a, while ["a", "b"] gives a,b.
     */
    public void setExpectedAsValue1(List<String> value) {
        if (CollectionUtils2.isEmpty(value)) {
            setValue1(null);
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> iter = value.iterator();
        while (iter.hasNext()) {
            String current = iter.next();
            if (!StringUtils.isEmpty(current)) {
                stringBuilder.append(current);
                if (iter.hasNext()) {
                    stringBuilder.append(',');
                }
            }
        }
        setValue1(stringBuilder.toString());
    }

    /**
     * Returns a JSONArray when chain parses, the raw string when parsing throws, and null when no
     * chain is set.
     */
    public Object getChainObject() {
        if(chain == null) return null;
        try {
            return new JSONArray(chain);
        } catch (Exception e) {
        }
        return chain;
    }

    public void setAncestor(boolean ancestor) {
        mAncestor = ancestor;
    }

    public boolean isAncestor() {
        return mAncestor;
    }

    /**
     * Compares every stored field by its raw value and ignores mAncestor; this bean's id and name
     * must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TraceBean bean = (TraceBean) o;

        return strategy == bean.strategy
                && finishLine == bean.finishLine && createTime == bean.createTime
                && updateTime == bean.updateTime && status == bean.status
                && id.equals(bean.id) && name.equals(bean.name)
                && (uid != null ? uid.equals(bean.uid) : bean.uid == null)
                && (invoke != null ? invoke.equals(bean.invoke) : bean.invoke == null)
                && (chain != null ? chain.equals(bean.chain) : bean.chain == null)
                && (value1 != null ? value1.equals(bean.value1) : bean.value1 == null)
                && (value2 != null ? value2.equals(bean.value2) : bean.value2 == null);

    }

    /**
     * Uses the same fields as equals with multiplier 31, folding each long by XOR of its high and
     * low halves, so equal beans hash alike.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + (uid != null ? uid.hashCode() : 0);
        result = 31 * result + (invoke != null ? invoke.hashCode() : 0);
        result = 31 * result + (chain != null ? chain.hashCode() : 0);
        result = 31 * result + strategy;
        result = 31 * result + (int) (finishLine ^ (finishLine >>> 32));
        result = 31 * result + (int) (createTime ^ (createTime >>> 32));
        result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
        result = 31 * result + status;
        result = 31 * result + (value1 != null ? value1.hashCode() : 0);
        result = 31 * result + (value2 != null ? value2.hashCode() : 0);
        return result;
    }

    /**
     * finishLine prints the raw field, so it shows 0 when unset rather than the value
     * getFinishLine derives.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TraceBean{");
        sb.append("id='").append(id).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", uid='").append(uid).append('\'');
        sb.append(", invoke='").append(invoke).append('\'');
        sb.append(", chain='").append(chain).append('\'');
        sb.append(", strategy=").append(strategy);
        sb.append(", finishLine=").append(finishLine);
        sb.append(", createTime=").append(createTime);
        sb.append(", updateTime=").append(updateTime);
        sb.append(", status=").append(status);
        sb.append(", value1='").append(value1).append('\'');
        sb.append(", value2='").append(value2).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
