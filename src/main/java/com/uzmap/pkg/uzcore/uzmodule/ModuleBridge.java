/*
 * Finds and runs the native modules a page calls. Module classes are registered by name for the
 * whole app; each frame builds its own instance of a module, with the frame's WebViewProvider, on
 * the first call and keeps it until the next page.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.util.Log;

import com.evdavex.stable.webframe.WebFrame;
import com.uzmap.pkg.openapi.WebViewProvider;

import java.util.HashMap;
import java.util.Map;

public class ModuleBridge {

    private static final Map<String, Class<?>> modules = new HashMap<>();

    private final WebFrame frame;
    private final Map<String, Object> instances = new HashMap<>();
    private boolean enabled;

    public ModuleBridge(WebFrame frame) {
        this.frame = frame;
    }

    public static void register(String name, Class<?> module) {
        modules.put(name, module);
    }

    public void init(boolean enabled, String suffix) {
        this.enabled = enabled;
    }

    // The registered class name, or null.
    public String resolve(String name) {
        Class<?> module = modules.get(name);
        return module != null ? module.getName() : null;
    }

    /**
     * Calls method(UZModuleContext) on the frame's instance of the module.
     *
     * @return what the method returned; null when modules are off, the module is unknown or the
     * call failed
     */
    public Object invoke(String module, String method, UZModuleContext context) {
        Class<?> type = modules.get(module);
        if (!enabled || type == null) {
            return null;
        }
        try {
            Object instance = instances.get(module);
            if (instance == null) {
                instance = type.getConstructor(WebViewProvider.class).newInstance(frame.getWebViewProvider());
                instances.put(module, instance);
            }
            return type.getMethod(method, UZModuleContext.class).invoke(instance, context);
        } catch (ReflectiveOperationException e) {
            Log.w("ModuleBridge", module + "." + method + " failed", e);
            return null;
        }
    }

    public void reset() {
        instances.clear();
    }

    public void release() {
        reset();
    }
}
