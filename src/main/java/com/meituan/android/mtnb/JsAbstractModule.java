/*
 * Base for a native module that maps method names to command classes and builds a fresh command
 * for each matching message. The constructor fills the module info from the three abstract name
 * and version getters, creates the empty command map and then calls onInit, so subclasses register
 * their commands from onInit through addCommand. isSupport checks the business name and then
 * delegates to getCommand, which checks the module name, looks up the method in the map and
 * instantiates the class through its no-argument constructor.
 */
package com.meituan.android.mtnb;

import android.text.TextUtils;

import com.meituan.android.interfaces.CommandMessage;
import com.meituan.android.interfaces.NativeCommand;
import com.meituan.android.interfaces.NativeModule;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public abstract class JsAbstractModule implements NativeModule {

    protected abstract void onInit() throws Exception;

    protected abstract String getBusinessName();

    protected abstract String getCurrentName();

    protected abstract String getVersion();

    NativeModule.Info info = new NativeModule.Info();

    protected Map<String, Class<? extends NativeCommand>> commandMap;


    /**
     * The overridable getters and onInit run here, before any subclass constructor body or field
     * initialiser, so those overrides must not rely on subclass instance state.
     */
    public JsAbstractModule()
    throws Exception {
        info.setBusiness(getBusinessName());
        info.setVersion(getVersion());
        info.setName(getCurrentName());
        commandMap = new HashMap<String, Class<? extends NativeCommand>>();
        onInit();
    }

    @Override
    public NativeModule.Info getInfo() {
        return info;
    }

    @Override
    public boolean isSupport(CommandMessage commandMessage) {
        if (commandMessage == null) {
            return false;
        }
        // TextUtils.equals treats two nulls as equal; a different business rejects the message
        // before any command is built, otherwise a command is instantiated just to test for
        // support.
        if (!TextUtils.equals(commandMessage.getBusiness(), getBusinessName())) {
            return false;
        }
        NativeCommand command = getCommand(commandMessage);
        return command != null;
    }

    @Override
    public NativeCommand getCommand(CommandMessage commandMessage) {
        NativeCommand command = null;
        if (commandMap == null || commandMessage == null) {
            return command;
        }

        // A null or empty module name is accepted by any module; otherwise it must match
        // getCurrentName ignoring case, e.g. "Core" matches "core".
        String module = commandMessage.getModule();
        if (!TextUtils.isEmpty(module)
            && !module.equalsIgnoreCase(getCurrentName())) {
            return null;
        }
        String commandName = commandMessage.getMethod();

        if (TextUtils.isEmpty(commandName)) return command;

        // The method-name lookup is case-sensitive, unlike the module check above.
        Class<? extends NativeCommand> clazz = commandMap.get(commandName);
        if (clazz == null) return command;

        Constructor<?> constructor;
        try {
            constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            if (null == constructor) return null;

            // Each call returns a new instance, so commands keep no state between messages; a
            // class without a no-argument constructor, or one that throws, ends in the catch and
            // yields null.
            command = (NativeCommand) constructor.newInstance();
        } catch (Exception e) {
            command = null;
            e.printStackTrace();
        }
        return command;
    }


    public synchronized void addCommand(String commandName, Class<? extends NativeCommand> commandClass)
    throws Exception {

        if (commandMap == null || TextUtils.isEmpty(commandName) || commandClass == null) {
            return;
        }

        // Abstract classes are refused at registration because newInstance would fail on them
        // later; registering an existing name again replaces the earlier class.
        if (Modifier.isAbstract(commandClass.getModifiers())) {
            throw new IllegalStateException("The command class ["
                + commandClass.toString()
                + "] you want to register cant not be abstract");
        }

        commandMap.put(commandName, commandClass);
    }


}
