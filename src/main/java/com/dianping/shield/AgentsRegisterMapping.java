/*
 * Keeps a process-wide registry of agent entries and resolves agent lookups against it. A static
 * initializer fills the shared list of mapping interfaces. It first uses classes recorded in
 * MappingClassRegistry under the interface's name, then falls back to ServiceLoader, and
 * reflectively creates a default mapping list object when nothing loads or loading throws.
 * Registrations go into the singleton's insertion-ordered map. Lookups ask MappingLookup first and
 * fall back to that map, returning a clone of the stored entry.
 */
package com.dianping.shield;

import com.dianping.shield.env.logging.EnvLogHolder;
import com.dianping.shield.framework.AgentEntry;
import com.dianping.shield.mapping.MappingLookup;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AgentsRegisterMapping {

    /**
     * An extraKey equal to this value makes getAgent return null without consulting any source.
     */
    private static final String EMPTY_TAG = "NA";

    /**
     * Holds a LinkedHashMap, so iteration follows registration order, and re-registering an equal
     * key replaces the entry while keeping its first position.
     */
    private HashMap<AgentRegisterKey, AgentEntry> agentMap;

    /**
     * Public and mutable: the static block fills it once, and addShieldMapping extends it for
     * every caller.
     */
    public static ArrayList<ShieldMappingInterface> shieldMappingInterfaces = new ArrayList<>();

    /**
     * Set only when the default class loads; it stays null otherwise.
     */
    private static Object defaultMappingListObj;

    static {
        try {
            ArrayList<Class> shieldMappingInterfaceClsList = MappingClassRegistry.classMap.get(
                    "com.dianping.shield.ShieldMappingInterface");
            if (null != shieldMappingInterfaceClsList && shieldMappingInterfaceClsList.size() > 0) {
                for (Class cls : shieldMappingInterfaceClsList) {
                    // Each recorded class needs a public no-argument constructor. One failure
                    // jumps to the catch below, which loads the default list, while instances
                    // already added stay in the list.
                    ShieldMappingInterface shieldMappingInterface = (ShieldMappingInterface) cls
                            .getConstructor().newInstance();
                    shieldMappingInterfaces.add(shieldMappingInterface);
                }
            } else {
                List<ShieldMappingInterface> shieldMappingInterfaceList = ServiceLoader.load(ShieldMappingInterface.class, null);
                for (ShieldMappingInterface shieldMappingInterface : shieldMappingInterfaceList) {
                    shieldMappingInterfaces.add(shieldMappingInterface);
                }
                // The default list is loaded only when both the registry and ServiceLoader yield
                // nothing.
                if (shieldMappingInterfaces.isEmpty()) {
                    EnvLogHolder.getLogger().log(AgentsRegisterMapping.class, "Agent Mapping ServiceLoader return null");
                    loadDefaultMapping();
                }
            }
        } catch (Throwable throwable) {
            // Catching Throwable keeps any loading error from failing class initialization, which
            // would otherwise surface as ExceptionInInitializerError.
            EnvLogHolder.getLogger().log(AgentsRegisterMapping.class, "Agent Mapping ServiceLoader has a exception");
            loadDefaultMapping();
        }
    }

    private AgentsRegisterMapping() {
        agentMap = new LinkedHashMap<>();
    }

    private static void loadDefaultMapping() {
        try {
            final String className = "com.dianping.agentmapping.DefaultAgentMappingList";
            Class cls = Class.forName(className);
            Constructor c = cls.getConstructor();
            defaultMappingListObj = c.newInstance();
        } catch (Exception e) {
            // The failure is only logged, so defaultMappingListObj remains null.
            EnvLogHolder.getLogger().log(AgentsRegisterMapping.class, "Agent Mapping Load Default List failed");
        }
    }

    /**
     * The holder is initialized on the first getInstance call, and JVM class initialization
     * ensures a single instance.
     */
    private static class InstanceHolder {
        private static final AgentsRegisterMapping instance = new AgentsRegisterMapping();
    }

    public static final AgentsRegisterMapping getInstance() {
        return InstanceHolder.instance;
    }

    public void addShieldMapping(ShieldMappingInterface shieldMappingInterface) {
        shieldMappingInterfaces.add(shieldMappingInterface);
    }

    public void registerAgent(String key, Class clazz) {
        agentMap.put(new AgentRegisterKey(key), new AgentEntry(key, clazz));
    }

    public void registerAgent(String key, Class clazz, String extraKey) {
        agentMap.put(new AgentRegisterKey(key, extraKey), new AgentEntry(key, clazz));
    }

    public void registerAgent(String key, Class clazz, String extraKey, String namespace) {
        agentMap.put(new AgentRegisterKey(key, extraKey, namespace), new AgentEntry(key, clazz));
    }

    public void registerAgent(String key, String className) {
        agentMap.put(new AgentRegisterKey(key), new AgentEntry(key, className));
    }

    public void registerAgent(String key, String className, String namespace) {
        // extraKey is passed as null, so this entry is the base one that getAgent falls back to
        // for this key and namespace.
        agentMap.put(new AgentRegisterKey(key, null, namespace), new AgentEntry(key, className));
    }

    public void registerAgent(String key, String className, String extraKey, String namespace) {
        agentMap.put(new AgentRegisterKey(key, extraKey, namespace), new AgentEntry(key, className));
    }

    public void registerAgent(AgentRegisterKey key, AgentEntry value) {
        agentMap.put(key, value);
    }

    /**
     * Example: for key "a", extraKey "x" and namespace n, MappingLookup.find runs first. If it
     * returns null, the map entry for (a, x, n) is tried, then the one for (a, null, n). Map
     * entries are cloned so callers can modify the result without changing the registry, while a
     * MappingLookup result is returned as found.
     */
    public AgentEntry getAgent(AgentRegisterKey key) {
        AgentEntry agentEntry = null;
        //extraKey 为 EMPTY_TAG 时不返回任何Agent
        if (key.extraKey != null && EMPTY_TAG.equals(key.extraKey)) {
            agentEntry = null;
        } else {
            agentEntry = MappingLookup.find(key);
            if (agentEntry == null) {
                if (key.extraKey != null) {
                    AgentEntry originEntry = agentMap.get(key);
                    if (originEntry != null) {
                        agentEntry = (AgentEntry) originEntry.clone();
                    } else {
                        originEntry = agentMap.get(new AgentRegisterKey(key.key, null, key.namespace));
                        if (originEntry != null) {
                            agentEntry = (AgentEntry) originEntry.clone();
                        }
                    }
                } else {
                    agentEntry = agentMap.get(key);
                    if (null != agentEntry) {
                        agentEntry = (AgentEntry) agentEntry.clone();
                    }
                }
            }
        }
        return agentEntry;
    }

    public AgentEntry getAgent(String key) {
        return getAgent(new AgentRegisterKey(key));
    }

    public AgentEntry getAgent(String key, String extraKey) {
        return getAgent(new AgentRegisterKey(key, extraKey));
    }

    public AgentEntry getAgent(String key, String extraKey, String namespace) {
        return getAgent(new AgentRegisterKey(key, extraKey, namespace));
    }

    /**
     * Returns the live map rather than a copy, so caller changes affect later lookups.
     */
    public HashMap<AgentRegisterKey, AgentEntry> getGlobalAgentMap() {
        return agentMap;
    }
}
