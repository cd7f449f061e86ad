package com.dallania.sdkbridge.util;

import com.dallania.sdkbridge.BasePlayerApplication;

import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Finds the agents built into the app: every concrete class under packageName that extends the
 * given type, created through its public no-arg constructor.
 */
public class AgentFinder {
    /**
     * Agents and module applications live in this package or below it.
     */
    public static final String packageName = "com.renvitix.sdk";

    public static <T> ArrayList<T> getAgents(Class<T> type) {
        ArrayList<T> agents = new ArrayList<>();
        for (String className : BasePlayerApplication.getAllClassNames(packageName)) {
            try {
                // initialize is false, so classes that fail the type check are never initialized.
                Class<?> c = Class.forName(className, false, AgentFinder.class.getClassLoader());
                // Interfaces and abstract classes are skipped, since they cannot be instantiated.
                if (type.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                    agents.add(type.cast(c.getConstructor().newInstance()));
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                // A class that fails is logged and skipped, and the rest are still created.
                LogUtil.LogError("AgentFinder", "cannot create " + className + ": " + e);
            }
        }
        return agents;
    }
}
