/*
 * Keeps a static, concurrent registry that maps each module name to its class, stateless flag,
 * shared instance and method table. registerModule reads the annotations once and fills that
 * table. invoke then looks up the module and method, picks or builds the receiver, converts the
 * script's single argument into each parameter with argumentFor, calls the method by reflection
 * and wraps the return with toValue. A module has to be registered before a script calls it, or
 * invoke throws NoSuchMethodException.
 */
package com.dianping.picassocontroller.annotation;

import android.text.TextUtils;

import com.dianping.jscore.Value;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.module.PicassoModule;
import com.dianping.picassocontroller.vc.ControllerRegistry;
import com.dianping.picassocontroller.vc.HostContext;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds and runs the bridge module method a page script calls. Modules are registered by class;
 * their {@link PCSBModule} and {@link PCSBMethod} names are what scripts call. Each parameter of
 * a method gets what its type asks for: the host, a {@link JsCallback}, the raw {@link Value},
 * the argument as JSON or text, or a {@link PCSModel} class filled from the JSON.
 */
public class JsBridgeDispatcher {
    private static final Map<String, ModuleInfo> modules = new ConcurrentHashMap<>();
    private static final Gson gson = new Gson();

    private static class ModuleInfo {
        Class<?> moduleClass;
        boolean stateless;
        Object shared;
        final Map<String, Method> methods = new HashMap<>();
    }

    public static void registerModule(Class<?> moduleClass) {
        PCSBModule annotation = moduleClass.getAnnotation(PCSBModule.class);
        if (annotation == null) {
            throw new IllegalArgumentException(moduleClass.getName() + " is no bridge module");
        }
        ModuleInfo info = new ModuleInfo();
        info.moduleClass = moduleClass;
        // b is accepted in place of stateless; the stateful, enabled and sync flags are not read
        // here.
        info.stateless = annotation.stateless() || annotation.b();
        // getMethods covers public methods only, inherited ones included; when two methods share a
        // bridge name, the one getMethods lists last wins.
        for (Method method : moduleClass.getMethods()) {
            PCSBMethod m = method.getAnnotation(PCSBMethod.class);
            if (m != null) {
                String name = !TextUtils.isEmpty(m.name()) ? m.name() : !TextUtils.isEmpty(m.a()) ? m.a() : method.getName();
                info.methods.put(name, method);
            }
        }
        // Registering a second class under the same name replaces the first.
        String name = !TextUtils.isEmpty(annotation.name()) ? annotation.name()
                : !TextUtils.isEmpty(annotation.a()) ? annotation.a() : moduleClass.getSimpleName();
        modules.put(name, info);
    }

    public static Value invoke(String hostId, String moduleName, String methodName, Value argument, String callbackId) throws Exception {
        ModuleInfo info = modules.get(moduleName);
        Method method = info == null ? null : info.methods.get(methodName);
        if (method == null) {
            throw new NoSuchMethodException("no bridge method " + moduleName + "." + methodName);
        }
        HostContext host = ControllerRegistry.findHost(hostId);
        Object module;
        if (info.stateless) {
            // The lock on info makes concurrent first calls build a single shared instance; init
            // runs only at that creation.
            synchronized (info) {
                if (info.shared == null) {
                    info.shared = info.moduleClass.newInstance();
                    if (info.shared instanceof PicassoModule) {
                        // the shared module is set up once, with the host of its first call
                        ((PicassoModule) info.shared).host = host;
                        ((PicassoModule) info.shared).init();
                    }
                }
            }
            module = info.shared;
            // host is set again on every call, so the shared module sees the host of the latest
            // invocation.
            if (module instanceof PicassoModule) {
                ((PicassoModule) module).host = host;
            }
        } else {
            // Per-host modules need a live host, since the instance comes from the host.
            if (host == null) {
                throw new IllegalStateException("no host " + hostId);
            }
            module = host.moduleInstanceForClass(info.moduleClass);
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        // Every parameter receives a value derived from the same argument and callbackId, so
        // parameter order does not affect the conversion.
        for (int i = 0; i < types.length; i++) {
            args[i] = argumentFor(types[i], host, hostId, argument, callbackId);
        }
        return toValue(method.invoke(module, args));
    }

    private static Object argumentFor(Class<?> type, HostContext host, String hostId, Value argument, String callbackId) throws Exception {
        // Types are checked in this order. A JSONObject parameter receives an empty object when
        // the argument is neither a JSONObject nor a string, while a JSONArray parameter receives
        // null in that case. Any other type is filled by Gson from raw.toString(), e.g. a
        // JSONObject argument {"n":1} into a model class with a field n.
        Object raw = argument == null ? null : argument.object();
        if (HostContext.class.isAssignableFrom(type)) {
            return type.isInstance(host) ? host : null;
        } else if (type == JsCallback.class) {
            return new JsCallback(hostId, callbackId);
        } else if (type == Value.class) {
            return argument;
        } else if (type == JSONObject.class) {
            return raw instanceof JSONObject ? raw : raw instanceof String ? new JSONObject((String) raw) : new JSONObject();
        } else if (type == JSONArray.class) {
            return raw instanceof JSONArray ? raw : raw instanceof String ? new JSONArray((String) raw) : null;
        } else if (type == String.class) {
            return raw == null ? null : raw.toString();
        } else if (raw == null) {
            return null;
        }
        return gson.fromJson(raw.toString(), type);
    }

    /**
     * Numbers all become doubles, so an int result of 3 is passed as the double 3.0; null, void
     * and any other type give an empty Value.
     */
    private static Value toValue(Object result) {
        if (result instanceof Value) {
            return (Value) result;
        } else if (result instanceof JSONObject) {
            return new Value((JSONObject) result);
        } else if (result instanceof JSONArray) {
            return new Value((JSONArray) result);
        } else if (result instanceof Boolean) {
            return new Value((Boolean) result);
        } else if (result instanceof Number) {
            return new Value(((Number) result).doubleValue());
        } else if (result instanceof String) {
            return new Value((String) result);
        }
        return new Value();
    }
}
