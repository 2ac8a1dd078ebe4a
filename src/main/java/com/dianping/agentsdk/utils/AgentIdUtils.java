/*
 * Builds AgentInfo records keyed by a string "index.listOffset". Each part is zero-padded to the
 * digit count of its maximum, so every key built with the same maxima has the same width.
 */
package com.dianping.agentsdk.utils;

import com.dianping.agentsdk.framework.Agent;
import com.dianping.agentsdk.framework.AgentInfo;

import java.util.HashMap;

public class AgentIdUtils {

    private HashMap<String, AgentInfo> agents = new HashMap<String, AgentInfo>();

    private HashMap<String, Object> sharedValues = new HashMap<String, Object>();

    public static AgentInfo createAgentInfo(Class clazz, int index, int listOffset, int maxCount, int maxCountInList){

        AgentInfo agentInfo;
        // Agent subclasses go to the constructor; any other class is given a null there and set on
        // agentClass afterwards. Example: index 3, maxCount 12, listOffset 0, maxCountInList 5
        // gives "03.0".
        if (Agent.class.isAssignableFrom(clazz)){
            agentInfo = new AgentInfo(clazz, padNumber(index, digitCount(maxCount)) + "." +
                    padNumber(listOffset, digitCount(maxCountInList)));
        }else {
            agentInfo = new AgentInfo(null, padNumber(index, digitCount(maxCount)) + "." +
                    padNumber(listOffset, digitCount(maxCountInList)));
            agentInfo.agentClass = clazz;
        }

        return agentInfo;

    }

    /**
     * 在数字左侧补0, 直到达到指定位数。
     * 如: padNumber(5, 2) -> 05, padNumber(12, 2) -> 12
     */
    public static String padNumber(int num, int maxLength) {
        String result = "";
        int numLength = digitCount(num);
        // The loop runs zero times when num already has maxLength digits or more, so longer
        // numbers are kept whole, not cut.
        for (int i = 0; i < (maxLength - numLength); i++) {
            result += "0";
        }
        result += num;
        return result;
    }


    /**
     * 计算是几位数
     */
    public static int digitCount(int num) {
        // For positive num, (int) log10 is the digit count minus one, e.g. 999 gives 2 and 1000
        // gives 3. Zero is special-cased because log10(0) is negative infinity.
        return num == 0 ? 1 : (int) Math.log10(num) + 1;
    }

 }
