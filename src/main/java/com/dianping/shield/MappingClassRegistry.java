/*
 * Maps an interface's full name to its implementation classes; AgentsRegisterMapping reads it when
 * it initializes.
 */
package com.dianping.shield;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按接口全名登记的实现类列表
 */

public class MappingClassRegistry {
    public static HashMap<String, ArrayList<Class>> classMap = new HashMap<>();
}
