/*
 * Reduces many sampled stack traces to one representative stack string, and formats thread stack
 * snapshots and their pending write work as readable text. commonStackString walks the stacks from
 * the bottom frame upward. At each depth it keeps the largest group of stacks that share that
 * frame, and selectBetterGroup breaks ties between equal-sized groups. pendingWorkSummary uses
 * getFieldValue to read private fields from each pending-work object. It groups those objects by
 * file in PendingFileSummary and writes a report capped roughly at maxLength.
 */
package com.meituan.metrics.util;

import com.meituan.metrics.laggy.LaggyThreadStack;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StackTraceUtils {

    /**
     * 对输入的多个堆栈进行分析，找出尽量重要的共同栈帧
     *
     * @param stackTraceList 堆栈列表
     * @return 重要栈帧字符串，便于后端聚合
     */
    public static String commonStackString(List<StackTraceElement[]> stackTraceList) {
        StringBuilder sb = new StringBuilder();
        // A null or empty list yields an empty string, not null.
        if (com.sankuai.common.utils.CollectionUtils.isEmpty(stackTraceList))
            return sb.toString();

        // With one or two samples no frame can win a real majority, so the first sample is
        // returned whole.
        if (stackTraceList.size() <= 2) {
            StackTraceElement[] stackTraceElements = stackTraceList.get(0);
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                sb.append(stackTraceElement.toString()).append('\n');
            }
            return sb.toString();
        }


        // The depth loop runs at most this many levels, because no stack has a frame deeper than
        // the longest one.
        int stackMaxLength = 0;//最长堆栈
        for (StackTraceElement[] stack : stackTraceList) {
            stackMaxLength = Math.max(stack.length, stackMaxLength);
        }

        Map<String, List<Integer>> stackStringMap;//统计堆栈采样，按顺序的栈帧值+索引映射
        List<Integer> stackTraceIndexList;//出现频率最高的堆栈的索引值
        StackTraceElement[] lastNotMatchStackTrace = null;

        // curStackTraceList shrinks level by level, and the indices collected in stackStringMap
        // point into it. So size must be reset whenever the list is replaced.
        List<StackTraceElement[]> curStackTraceList = stackTraceList;
        int size = stackTraceList.size();
        //从栈底开始逐层统计，每层只在上一层保留下来的堆栈中进行
        for (int i = 1; i <= stackMaxLength; i++) {
            stackStringMap = new HashMap<>();
            stackTraceIndexList = null;
            for (int j = 0; j < size; j++) {
                StackTraceElement[] stackTrace = curStackTraceList.get(j);
                if (i <= stackTrace.length) { // 在堆栈长度范围内记录出现频率
                    // Depth i counts from the bottom of the stack: i = 1 reads the last element,
                    // which is the outermost caller. For a stack of length 5, i = 2 reads index 3.
                    String stackTraceString = stackTrace[stackTrace.length - i].toString(); // 得到逆序的栈帧字符串
                    List<Integer> indexList = stackStringMap.get(stackTraceString);
                    if (indexList == null) {
                        indexList = new ArrayList<>();
                        indexList.add(j);
                        stackStringMap.put(stackTraceString, indexList);
                    } else {
                        indexList.add(j);
                    }
                }

            }

            // The group with the most members wins. HashMap iteration order is unspecified, so
            // equal-sized groups go to selectBetterGroup, which makes the pick depend on content
            // and index rather than map order.
            for (List<Integer> stackListIndex : stackStringMap.values()) {
                int listSize = stackListIndex.size();
                //现有列表为空，或者新列表长度大于现有列表
                if (stackTraceIndexList == null || listSize > stackTraceIndexList.size()) {
                    stackTraceIndexList = stackListIndex;
                } else if (listSize == stackTraceIndexList.size()) {
                    //列表长度相同时，选出更有价值的一组
                    stackTraceIndexList = selectBetterGroup(i, stackMaxLength, stackTraceIndexList, stackListIndex, curStackTraceList);
                }
            }

            // The chosen group is null only when no stack in the current list is as deep as i.
            if (com.sankuai.common.utils.CollectionUtils.isEmpty(stackTraceIndexList)) {
                //没有堆栈达到当前深度，结束统计
                break;
            }

            /*
             * 保留比当前深度更深的堆栈，并记录已到达栈顶的堆栈
             */
            List<StackTraceElement[]> newStackTraceList = new ArrayList<>(stackTraceIndexList.size());
            for (Integer index : stackTraceIndexList) {
                StackTraceElement[] elements = curStackTraceList.get(index);
                // When i >= length, this stack has no frame above the current level. It is
                // remembered as a candidate answer and not carried to the next level.
                if (i >= elements.length) {
                    lastNotMatchStackTrace = elements;
                    continue;
                }
                newStackTraceList.add(elements);
            }

            //保存的比例大于0.5的话，则继续进行
            if (newStackTraceList.size() >= stackTraceIndexList.size() * 0.5f) {
                curStackTraceList = newStackTraceList;
                size = curStackTraceList.size();
            } else if (lastNotMatchStackTrace != null){// 否则返回已到达栈顶的堆栈
                for (StackTraceElement stackTraceElement : lastNotMatchStackTrace) {
                    sb.append(stackTraceElement.toString()).append('\n');
                }
                return sb.toString();
            }
        }

        // Reached when every depth was processed or no stack reached depth i. The first surviving
        // stack stands for the whole group.
        if (!com.sankuai.common.utils.CollectionUtils.isEmpty(curStackTraceList)) {
            StackTraceElement[] stackTraceElements = curStackTraceList.get(0);
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                sb.append(stackTraceElement.toString()).append('\n');
            }
        }
        return sb.toString();
    }


    /*
     *在出现相同的情况下判断哪个更有价值进行后续的计算。
     * --从当前层往上连续相同的栈帧更多的一组优先
     * --相同时取索引更小的一组
     * @params level 当前层
     * @params maxLevel 栈最大深度
     * @params stackList1 第一组堆栈索引
     * @params stackList2 第二组堆栈索引
     * @params stackTraceList 堆栈列表
     * @return 选中的一组堆栈索引
     */
    private static List<Integer> selectBetterGroup(int level, int maxLevel, List<Integer> stackList1, List<Integer> stackList2, List<StackTraceElement[]> stackTraceList) {
        //Step 1，stackTraceList 开始从当前的level往栈顶进行查找，计算是否有相同的部分？如果有就计数一次。
        //step 2， 找到第一个不相同的时候退出
        //step 3， 比较相同的次数
        int sameStackCount1 = 0, sameStackCount2 = 0;
        //计算相同堆叠
        for (int i = level + 1; i <= maxLevel; i++) {
            // For each depth above the tie level, every group member's frame is compared with the
            // first member's. Each match adds 1, so a fully shared level adds groupSize - 1. The
            // scan stops at the first mismatch or at a stack that is too short. A one-member group
            // therefore always scores 0.
            String note = null;
            boolean whileDown = true;
            for (int k : stackList1) {
                StackTraceElement[] curDepthStack = stackTraceList.get(k);
                if (i <= curDepthStack.length) {
                    String curDepthName = curDepthStack[curDepthStack.length - i].toString();
                    if (note == null) {
                        note = curDepthName;
                    } else if (note.equals(curDepthName)) {
                        sameStackCount1++;
                    } else { //出现不同的情况退出。
                        whileDown = false;
                        break;
                    }
                } else {//堆栈深度不足时退出
                    whileDown = false;
                    break;
                }
            }
            if (!whileDown)
                break;
        }
        //计算相同堆叠
        for (int i = level + 1; i <= maxLevel; i++) {
            String note = null;
            boolean whileDown = true;
            for (int k : stackList2) {
                StackTraceElement[] curDepthStack = stackTraceList.get(k);
                if (i <= curDepthStack.length) {
                    String curDepthName = curDepthStack[curDepthStack.length - i].toString();
                    if (note == null) {
                        note = curDepthName;
                    } else if (note.equals(curDepthName)) {
                        sameStackCount2++;
                    } else { //出现不同的情况退出。
                        whileDown = false;
                        break;
                    }
                } else {//堆栈深度不足时退出
                    whileDown = false;
                    break;
                }
            }
            if (!whileDown)
                break;
        }
        // A higher shared-frame count wins. On equal counts, the group holding the smaller index
        // into the current list wins. If the minimum indices are also equal, stackList1 is kept.
        if (sameStackCount1 <= sameStackCount2) {
            if (sameStackCount1 < sameStackCount2) {
                return stackList2;
            } else {
                //找indexlist里面位置更小的那个
                int stackList1Min = Integer.MAX_VALUE, stackList2Min = Integer.MAX_VALUE;//给定最大值是方便后面的判断
                //找最小值
                for (Integer l : stackList1) {
                    stackList1Min = l < stackList1Min ? l : stackList1Min;
                }

                for (Integer l : stackList2) {
                    stackList2Min = l < stackList2Min ? l : stackList2Min;
                }

                //只有stacklist2对应的索引更小时，stacklist2优先级更高。
                if (stackList2Min < stackList1Min)
                    return stackList2;
                else
                    return stackList1;
            }
        } else {
            return stackList1;
        }

    }


    /*
     *将线程堆栈快照列表转换成可读的字符串形式
     * @params stackStates 线程堆栈快照列表
     * @return 可读的字符串形式
     */
    public static String threadStacksToString(List<LaggyThreadStack> stackStates) {
        // Returns null, not an empty string, when there are no snapshots.
        if (com.sankuai.common.utils.CollectionUtils.isEmpty(stackStates))
            return null;

        StringBuilder stringBuilder = new StringBuilder();
        int i=1;
        for (LaggyThreadStack stackState : stackStates) {
            // Snapshots are numbered from 1 and printed in list order, each header carrying its ts
            // value. Null frames inside a snapshot are skipped.
            stringBuilder.append("ThreadStack").append(i++).append(' ');
            stringBuilder.append("ts: ").append(stackState.ts).append('\n');
            StackTraceElement[] stackTrace = stackState.stackTrace;
            for (StackTraceElement ste : stackTrace) {
                if (ste != null){
                    stringBuilder.append("at ").append(ste.toString()).append('\n');
                }
            }
        }
        return stringBuilder.toString();
    }

    public static String stackToString(StackTraceElement[] stackState) {
        // Returns null for a null or empty array. append(Object) prints any null element as
        // "null".
        if (stackState == null || stackState.length <= 0)
            return null;

        StringBuilder stringBuilder = new StringBuilder();
        for (StackTraceElement ste : stackState) {
            stringBuilder.append(ste).append('\n');
        }
        return stringBuilder.toString();
    }

    public static String pendingWorkSummary(List<LaggyThreadStack> stackStates, int maxLength) {
        if (com.sankuai.common.utils.CollectionUtils.isEmpty(stackStates)) {
            return null;
        }
        // A non-positive maxLength disables the report and returns null.
        if (maxLength <= 0) {
            return null;
        }
        Collection<?> pendingWorkFinishers = null;
        // Only the largest pendingWorkFinishers collection across all snapshots is reported. A
        // later snapshot replaces it only when strictly larger, so on ties the earliest one is
        // kept.
        for (LaggyThreadStack stackState : stackStates) {
            if (stackState.pendingWorkFinishers != null && (pendingWorkFinishers == null || pendingWorkFinishers.size() < stackState.pendingWorkFinishers.size())) {
                pendingWorkFinishers = stackState.pendingWorkFinishers;
            }
        }

        if (pendingWorkFinishers != null && pendingWorkFinishers.size() > 0) {
            try {
                //key: file path
                //value: {length, map, awaitCommitCount}
                Map<String, PendingFileSummary> summaries = new HashMap<>();

                for (Object finisher : pendingWorkFinishers) {
                    // Each finisher is read in its own try, so one object with an unexpected shape
                    // or field type is skipped without losing the others.
                    try {
                        // 通过反射取得 SharedPreferences 的文件和内容
                        Object awaitCommit = getFieldValue(finisher, "this$1");
                        if (awaitCommit == null) {
                            continue;
                        }

                        Object sharedPreferences = getFieldValue(awaitCommit, "this$0");
                        if (sharedPreferences == null) {
                            continue;
                        }

                        File file = getFieldValue(sharedPreferences, "mFile");
                        Map<String, Object> map = getFieldValue(sharedPreferences, "mMap");

                        if (file == null || map == null) {
                            continue;
                        }

                        // Finishers are grouped by file path. The first one records the file
                        // length and map with a count of 1, and later ones for the same path only
                        // raise awaitCommitCount.
                        String key = file.getPath();
                        PendingFileSummary summary = summaries.get(key);
                        if (summary == null) {
                            summaries.put(key, new PendingFileSummary(key, file.length(), map, 1));
                        } else {
                            summary.awaitCommitCount++;
                        }
                    } catch (Throwable throwable) {
                    }
                }

                // The header is always written. If no finisher could be read, the result is just
                // this line.
                StringBuilder builder = new StringBuilder().append("PendingWorkFinishers size: ").append(pendingWorkFinishers.size()).append('\n');

                Collection<PendingFileSummary> summariesArray = summaries.values();
                if (summariesArray != null && summariesArray.size() > 0) {
                    builder.append("Summary:").append('\n');

                    int i = 1;
                    for (PendingFileSummary summary : summariesArray) {
                        // The limit is checked before each entry, so the text can exceed maxLength
                        // by the entry written after the limit was crossed.
                        if (builder.length() >= maxLength) {//protect memory
                            break;
                        }
                        builder.append("SP").append(i++).append(' ')
                                .append("File: ").append(summary.path).append(" length: ").append(summary.length).append(", awaitCommitCount: ").append(summary.awaitCommitCount).append(", Map size: ").append(summary.map.size())
                                .append('\n');
                    }

                    i = 1;
                    builder.append("Details:").append('\n');
                    // This loop iterates the same unchanged values() collection as the summary
                    // loop, so the SP numbers match between the Summary and Details sections.
                    for (PendingFileSummary summary : summariesArray) {
                        if (builder.length() >= maxLength) {//protect memory
                            break;
                        }
                        builder.append("SP").append(i++).append(' ').append(summary.path).append('\n');

                        int j = 0;
                        for (Map.Entry<String, Object> entry : summary.map.entrySet()) {
                            // Only the length of each value's String.valueOf form is written, not
                            // the value itself. A null value counts as length 4.
                            builder.append("key: ").append(entry.getKey()).append(", value length: ").append(String.valueOf(entry.getValue()).length()).append('\n');

                            // Keys of one file stop only after more than 100 have been written and
                            // the limit has also been reached. A file with 100 keys or fewer is
                            // always listed in full.
                            if (++j > 100 && builder.length() >= maxLength) {
                                break;
                            }
                        }
                    }
                }
                // Any failure while building the report falls through to the final return, which
                // gives null.
                return builder.toString();
            } catch (Throwable e) {
            }
        }

        return null;
    }

    /**
     * Reads a field declared directly on the object's runtime class, not on its superclasses. Any
     * exception, including a missing field or a null object, is printed and gives null. The cast
     * is unchecked, so a type mismatch only shows up as a ClassCastException where the caller
     * assigns the result.
     */
    private static <T> T getFieldValue(Object object, String fieldName) {
        T fieldValue = null;
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            fieldValue = (T) field.get(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fieldValue;
    }

    /**
     * Per-file accumulator for pendingWorkSummary. length is the file size read when the path was
     * first seen, and awaitCommitCount counts the finishers that pointed to that path.
     */
    private static class PendingFileSummary {
        public PendingFileSummary(String key, long length, Map<String, Object> map, int i) {
            this.path = key;
            this.length = length;
            this.map = map;
            this.awaitCommitCount = i;
        }

        String path;
        long length;
        Map<String, Object> map;
        int awaitCommitCount;
    }
}
