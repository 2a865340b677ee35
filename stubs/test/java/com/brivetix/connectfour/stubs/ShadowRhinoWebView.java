package com.brivetix.connectfour.stubs;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the WebView's JavaScript engine, which Robolectric does not have (a renderer's
 * part, not rebuilt): a shadow of android.webkit.WebView that runs evaluated scripts with Mozilla
 * Rhino, in one scope per WebView, in order on one background thread as a device does. An object
 * added with addJavascriptInterface shows only its @JavascriptInterface methods.
 */
@Implements(WebView.class)
public class ShadowRhinoWebView extends ShadowWebView {
    private static final ThreadPoolExecutor thread = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread daemon = new Thread(runnable, "webview-script");
                daemon.setDaemon(true);
                return daemon;
            });

    private ScriptableObject scope;

    @Implementation
    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        thread.execute(() -> run(cx -> {
            NativeObject bridge = new NativeObject();
            for (Method method : object.getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    method.setAccessible(true);
                    bridge.put(method.getName(), bridge, new BaseFunction() {
                        @Override
                        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                            Class<?>[] types = method.getParameterTypes();
                            Object[] values = new Object[types.length];
                            for (int i = 0; i < types.length; i++) {
                                Object arg = i < args.length ? args[i] : Undefined.instance;
                                values[i] = types[i] == int.class ? (Object) (int) Context.toNumber(arg)
                                        : Context.toString(arg);
                            }
                            try {
                                method.invoke(object, values);
                            } catch (ReflectiveOperationException e) {
                                throw new RuntimeException(e);
                            }
                            // Every bridged method returns undefined to the script here, unlike
                            // Android's WebView, which hands a method's return value back to
                            // JavaScript. Arguments are only converted to int or String.
                            return Undefined.instance;
                        }
                    });
                }
            }
            scope.put(name, scope, bridge);
        }));
    }

    @Implementation
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        // The script's result is not passed to the callback here, unlike Android's WebView, which
        // delivers it to the callback on the main thread.
        thread.execute(() -> run(cx -> cx.evaluateString(scope, script, "script", 1, null)));
    }

    /** Waits until every script handed in so far has run; true when none was waiting. */
    public static boolean flush() {
        boolean idle = thread.getActiveCount() == 0 && thread.getQueue().isEmpty();
        try {
            thread.submit(() -> { }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
        return idle;
    }

    private interface Script {
        void run(Context cx);
    }

    private void run(Script script) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            if (scope == null) {
                scope = cx.initStandardObjects();
            }
            script.run(cx);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            Context.exit();
        }
    }
}
