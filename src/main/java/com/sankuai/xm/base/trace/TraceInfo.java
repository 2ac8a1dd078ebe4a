/*
 * Records one traced call: its identity, formatted arguments and return value, errors, timing,
 * thread and report settings. A TraceInfoBuilder fills the entry-side fields, then build() stamps
 * a generated id and the current thread. For root calls, build() also stores a Throwable that
 * captures the call stack, and the public setters fill the exit side afterwards. Arguments and
 * return values are kept only as strings from formatValue, which prefers a formatter registered
 * with TraceManager. Equality and hashing use just traceId, id and sharedTraceIds.
 */
package com.sankuai.xm.base.trace;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 调用追踪
 */
public class TraceInfo implements Cloneable {
    /**
     * 追踪ID
     */
    private String traceId;
    /**
     * 真正的Key
     */
    private String id;
    /**
     * 调用名称
     */
    private String name;
    /**
     * 调用参数(格式化后)
     */
    private String[] args;
    /**
     * 调用参数类型
     */
    private Class<?>[] argTypes;
    /**
     * 返回值(格式化后)
     */
    private String retValue;
    /**
     * 调用过程中捕获的异常
     */
    private Throwable throwable;
    /**
     * 调用过程中捕获的所有异常
     */
    private List<Throwable> throwables = new ArrayList<>();
    /**
     * 白名单
     */
    private List<String> includes;

    /**
     * 黑名单
     */
    private List<String> excludes;

    /**
     * 调用成功标志
     */
    private boolean success = false;

    /**
     * 调用是否完成
     */
    private boolean completed = false;

    /**
     * 线程ID
     */
    private long threadId;
    /**
     * 线程名
     */
    private String threadName;
    /**
     * 上报策略
     */
    private ReportStrategy reportStrategy;
    /**
     * 超时时长
     */
    private long timeout;
    /**
     * 调用开始时间
     */
    private long entryTime;
    /**
     * 调用结束时间
     */
    private long exitTime;
    /**
     * 是否是根调用
     */
    private boolean isAncestor;
    /**
     * 是否抽样
     */
    private boolean isSampled;
    /**
     * 调用堆栈(仅根调用情况使用)
     */
    private Throwable invokeSource;
    /**
     * 调用堆栈字符串
     */
    private String invokeStackString;

    /**
     * 当前调用相关的追踪集合
     */
    private Set<String> sharedTraceIds = new HashSet<>();

    /**
     * Package-private, so outside this package instances can only be obtained through
     * TraceInfoBuilder.
     */
    TraceInfo() {
    }


    public void setExitTime(long exitTime) {
        this.exitTime = exitTime;
    }

    /**
     * Stores the formatted result rather than the object, so later changes to the returned object
     * do not alter what was recorded.
     */
    public void setRetValue(Object retValue) {
        this.retValue = formatValue(retValue);
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Ignores null and any error already present by equals, so the same Throwable reported from
     * several places is kept once.
     */
    public void addThrowable(Throwable error) {
        if (error != null && !throwables.contains(error)) {
            throwables.add(error);
        }
    }

    /**
     * Returns a new set, so callers may change it without touching sharedTraceIds. The trace's own
     * traceId is added unless StringUtils reports it empty.
     */
    public Set<String> getAllTraceIds() {
        Set<String> allTraceIds = new HashSet<>(sharedTraceIds);
        if (!StringUtils.isEmpty(traceId)) {
            allTraceIds.add(traceId);
        }
        return allTraceIds;
    }

    /**
     * Builds the caller chain lazily and caches it. The unlocked check returns an already cached
     * value, and the recheck inside the lock stops two threads from building it twice. Without an
     * invokeSource, which only root traces get, the cached value is an empty string.
     */
    public String getInvokeStackString() {
        if (invokeStackString != null) {
            return invokeStackString;
        }
        synchronized (this) {
            if (invokeStackString != null) {
                return invokeStackString;
            }
            if (invokeSource == null) {
                invokeStackString = "";
                return invokeStackString;
            }

            StringBuilder sb = new StringBuilder();
            StackTraceElement[] elements = invokeSource.getStackTrace();
            // Frames 0 and 1 are always skipped, then any run of TraceManager frames, then one
            // frame more. For example, frames [a, b, TraceManager, TraceManager, X, Y, Z] give
            // start 5, so X is dropped too and the loop begins at Y.
            int start = 2;
            // 跳过TraceManager自身的调用帧
            while (start < elements.length && TraceManager.class.getName().equals(elements[start].getClassName())) {
                start++;
            }
            start++;

            for (int i = start; i < elements.length; i++) {
                if (sb.length() > 0) {
                    // Each frame is prepended, so the innermost kept frame ends up last. Y then Z
                    // yields "Z::m->Y::m", reading from the outermost caller toward the trace
                    // point.
                    sb.insert(0, "->");
                }
                sb.insert(0, String.format("%s::%s", elements[i].getClassName(), elements[i].getMethodName()));

                // N个方法级的字符串长度就足够了
                if (sb.length() > 200) {
                    break;
                }
            }
            invokeStackString = sb.toString();
        }
        return invokeStackString;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getId2() {
        return id;
    }

    public String getName2() {
        return name;
    }

    public String[] getArgs() {
        return args;
    }

    public String getRetValue() {
        return retValue;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    /**
     * Returns the live list rather than a copy, so caller changes affect this trace.
     */
    public List<Throwable> getThrowables() {
        return throwables;
    }

    public List<String> getIncludes() {
        return includes;
    }

    public List<String> getExcludes() {
        return excludes;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isCompleted() {
        return completed;
    }

    public long getThreadId() {
        return threadId;
    }

    public String getThreadName() {
        return threadName;
    }

    public ReportStrategy getReportStrategy() {
        return reportStrategy;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getEntryTime() {
        return entryTime;
    }

    public long getExitTime() {
        return exitTime;
    }

    public boolean isAncestor() {
        return isAncestor;
    }

    public boolean isSampled() {
        return isSampled;
    }

    /**
     * Returns the live set; contrast getAllTraceIds, which returns a copy.
     */
    public Set<String> getSharedTraceIds() {
        return sharedTraceIds;
    }

    /**
     * Returns the index of the first argument whose runtime class equals type exactly; subclasses
     * do not match. Null arguments are recorded with a null type and never match. Returns -1 when
     * args were never set or were empty. A null type throws NullPointerException once argTypes is
     * non-empty.
     */
    public int indexOfArgType(Class<?> type) {
        if (argTypes == null || argTypes.length == 0) {
            return -1;
        }

        int i = 0;
        for (Class<?> t : argTypes) {
            if (type.equals(t)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TraceInfo{mTraceId='").append(traceId).append('\'').append(", mId='").
                append(id).append('\'').append(", mName='").append(name).append('\'').append(", mArgs=").
                append(Arrays.toString(args)).append(", mRetValue='").append(retValue).append('\'').append(", mThreadId=").
                append(threadId).append(", mThreadName='").append(threadName).append('\'').append(", mReportStrategy=").
                append(reportStrategy).append(", mTimeout=").append(timeout).append(", mEntryTime=").append(entryTime).
                append(", mExitTime=").append(exitTime).append(", mIsAncestor=").append(isAncestor).
                append(", mInvokeStackString='").append(invokeStackString).append('\'').append(", mSharedTraceIds=").append(sharedTraceIds).append('}');
        return sb.toString();
    }

    /**
     * Traces are equal when traceId, id and sharedTraceIds all match, with two nulls counting as
     * equal. Timing, results and the other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o != null && getClass() == o.getClass()) {
                TraceInfo other = (TraceInfo) o;
                if (equalsNullable(this.traceId, other.traceId) && equalsNullable(this.id, other.id) &&
                        equalsNullable(this.sharedTraceIds, other.sharedTraceIds)) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the three fields equals compares, so equal traces share a hash.
        return Arrays.hashCode(new Object[]{traceId, id, sharedTraceIds});
    }

    private static boolean equalsNullable(Object a, Object b) {
        return a == b || a != null && a.equals(b);
    }

    /**
     * Joins with "::", so ("Foo", "bar") gives "Foo::bar", the same shape getInvokeStackString
     * uses for each frame.
     */
    public static String concatKey(String className, String methodName) {
        return className + "::" + methodName;
    }

    /**
     * Null stays null. A formatter is looked up by the value's exact runtime class. If it throws,
     * the error is logged and the generic fallbacks below apply. Maps and collections shrink to
     * their size, so a three-element list becomes "(size:3)", and everything else goes through
     * String.valueOf.
     */
    private static String formatValue(Object value) {
        if (value == null) {
            return null;
        }

        ValueFormatter formatter = TraceManager.getFormatter(value.getClass());
        if (formatter != null) {
            try {
                return formatter.format(value);
            } catch (Throwable th) {
                Logger.error(th);
            }
        }

        if (value instanceof Map) {
            return "(size:" + ((Map) value).size() + ")";
        }
        if (value instanceof Collection) {
            return "(size:" + ((Collection) value).size() + ")";
        }

        return String.valueOf(value);
    }


    /**
     * Single-use builder: every setter writes straight into one TraceInfo, and build() returns
     * that same object. Calling build() again, or a setter after it, therefore changes the trace
     * already handed out.
     */
    public static class TraceInfoBuilder {
        TraceInfo trace = new TraceInfo();

        public static TraceInfoBuilder create() {
            return new TraceInfoBuilder();
        }

        public TraceInfoBuilder setTraceId(String traceId) {
            this.trace.traceId = traceId;
            return this;
        }

        public TraceInfoBuilder setName(String name) {
            this.trace.name = name;
            return this;
        }

        /**
         * Null args leave both arrays null. Otherwise each element is formatted, and its runtime
         * class is kept at the same index in argTypes for indexOfArgType, with null for a null
         * element.
         */
        public TraceInfoBuilder setArgs(Object[] args) {
            if (args != null) {
                this.trace.args = new String[args.length];
                this.trace.argTypes = new Class[args.length];
                int i = 0;
                for (Object arg : args) {
                    this.trace.args[i] = formatValue(arg);
                    this.trace.argTypes[i] = arg == null ? null : arg.getClass();
                    i++;
                }
            }
            return this;
        }

        /**
         * When CollectionUtils2 reports the array empty, includes stays null rather than becoming
         * an empty list. Otherwise the list is a mutable copy.
         */
        public TraceInfoBuilder setIncludes(String[] includes) {
            if (!CollectionUtils2.isEmpty(includes)) {
                this.trace.includes = new ArrayList<>(Arrays.asList(includes));
            }
            return this;
        }

        public TraceInfoBuilder setCompleted(boolean completed) {
            this.trace.completed = completed;
            return this;
        }

        /**
         * Follows the same rule as setIncludes: empty input leaves excludes null.
         */
        public TraceInfoBuilder setExcludes(String[] excludes) {
            if (!CollectionUtils2.isEmpty(excludes)) {
                this.trace.excludes = new ArrayList<>(Arrays.asList(excludes));
            }
            return this;
        }

        public TraceInfoBuilder setAncestor(boolean ancestor) {
            this.trace.isAncestor = ancestor;
            return this;
        }

        public TraceInfoBuilder setSampled(boolean sampled) {
            this.trace.isSampled = sampled;
            return this;
        }

        /**
         * Only the low four bits select the ordinal. 0x11 masks to 1 and gives ONLY_FAIL, while
         * 0x12 masks to 2, which matches no constant and falls back to NORMAL.
         */
        public TraceInfoBuilder setReportStrategy(long strategy) {
            this.trace.reportStrategy = ReportStrategy.fromOrdinal((int) (0xfL & strategy));
            return this;
        }

        public TraceInfoBuilder setTimeout(long timeout) {
            this.trace.timeout = timeout;
            return this;
        }

        public TraceInfoBuilder setEntryTime(long entryTime) {
            this.trace.entryTime = entryTime;
            return this;
        }

        /**
         * Adds to the existing set rather than replacing it, so repeated calls accumulate ids.
         */
        public TraceInfoBuilder setSharedTraceIds(Set<String> sharedTraceIds) {
            if (!CollectionUtils2.isEmpty(sharedTraceIds)) {
                this.trace.sharedTraceIds.addAll(sharedTraceIds);
            }
            return this;
        }

        public TraceInfo build() {
            // Joins the current millisecond time with this builder's identity hash; for example,
            // time 1000 and hash 42 give "1000_42".
            this.trace.id = System.currentTimeMillis() + "_" + hashCode();
            this.trace.threadId = Thread.currentThread().getId();
            this.trace.threadName = Thread.currentThread().getName();

            // The Throwable is created inside build, so its stack begins in builder and tracing
            // frames, which getInvokeStackString skips from the front.
            if (trace.isAncestor()) {
                // 根的时候，才需要真实地打印调用堆栈
                trace.invokeSource = new Throwable("trace for invoke source.");
            }
            return this.trace;
        }

        /**
         * Shows only the trace name, which is null if setName was never called.
         */
        @Override
        public String toString() {
            return trace.getName2();
        }
    }
}
