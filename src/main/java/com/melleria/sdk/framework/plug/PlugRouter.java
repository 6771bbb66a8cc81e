/*
 * Keeps three name-keyed tables filled by registration: plug instances by plug name, APlugFunc
 * methods under plug name plus '#' plus function name, and static AFuncMethods by method name.
 * Every call path ends in execute(), which picks a table, lists the overloads under the key and
 * invokes the first whose parameters accept the arguments. Sync calls turn any failure into null.
 * Async calls report through the OptCallBack, from the router, or from the method itself when its
 * first parameter is an OptCallBack.
 */
package com.melleria.sdk.framework.plug;

import android.app.Application;

import com.melleria.sdk.framework.callback.OptCallBack;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.framework.plug.annotation.APlugFunc;
import com.melleria.sdk.framework.plug.annotation.AFuncMethod;
import com.melleria.sdk.log.MLog;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the scanned plugs and AFuncMethods and calls them by name. Arguments match as Java would
 * pass them: null fits any reference, a box its primitive, and a trailing varargs takes the rest.
 */
public class PlugRouter implements IRouter {

    /** Hears of each call's outcome: a result, or the error that ended it. */
    public interface PlugExecuteResultListener {
        /**
         * For AFuncMethod calls, args already has the function name moved to the front; result is
         * null whenever error is set.
         */
        void onResult(String plug, String func, Object[] args, Object result, Throwable error);
    }

    private static final PlugRouter ROUTER = new PlugRouter();

    private final Map<String, Plug> mPlugs = new ConcurrentHashMap<>();
    /**
     * Each key holds a list, as several public methods may share a name and are told apart by
     * their parameters at call time.
     */
    private final Map<String, List<Method>> mPlugFuncs = new ConcurrentHashMap<>();
    private final Map<String, List<Method>> mFuncMethods = new ConcurrentHashMap<>();
    private PlugExecuteResultListener mResultListener;

    public static PlugRouter getRouter() {
        return ROUTER;
    }

    /** Makes the plug once and exposes its APlugFunc methods. */
    public void registerPlug(Class<? extends Plug> clazz) throws ReflectiveOperationException {
        // The class must carry APlug and have a no-argument constructor, since the annotation is
        // read without a null check and the plug is built through that constructor.
        APlug aPlug = clazz.getAnnotation(APlug.class);
        Plug plug = clazz.getDeclaredConstructor().newInstance();
        plug.mPlugName = aPlug.name().isEmpty() ? clazz.getSimpleName() : aPlug.name();
        plug.mCategory = aPlug.category();
        plug.mPriority = aPlug.priority();
        // getMethods lists public methods only, inherited ones included, so a non-public APlugFunc
        // method is never exposed.
        for (Method method : clazz.getMethods()) {
            APlugFunc func = method.getAnnotation(APlugFunc.class);
            if (func != null) {
                String name = func.value().isEmpty() ? method.getName() : func.value();
                // Plug pay with function buy, for example, is stored under pay#buy, the same key
                // execute rebuilds.
                add(mPlugFuncs, plug.mPlugName + "#" + name, method);
            }
        }
        mPlugs.put(plug.mPlugName, plug);
    }

    public void registerFuncClass(Class<?> clazz) {
        for (Method method : clazz.getMethods()) {
            if (method.isAnnotationPresent(AFuncMethod.class) && Modifier.isStatic(method.getModifiers())) {
                add(mFuncMethods, method.getName(), method);
            }
        }
    }

    private static void add(Map<String, List<Method>> map, String key, Method method) {
        List<Method> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(method);
    }

    public boolean isSupportPlug(String plug) {
        return plug != null && mPlugs.containsKey(plug);
    }

    /** The plugs of one APlug category, in ascending priority. */
    public Set<Plug> getPlugsByCategory(String category) {
        List<Plug> list = new ArrayList<>();
        for (Plug plug : mPlugs.values()) {
            if (plug.mCategory.equals(category)) {
                list.add(plug);
            }
        }
        // The sort is stable, so plugs of equal priority keep the map's iteration order;
        // priorities 5, 1, 3 come out as 1, 3, 5, and the LinkedHashSet keeps that order.
        Collections.sort(list, (a, b) -> Integer.compare(a.mPriority, b.mPriority));
        return new LinkedHashSet<>(list);
    }

    public Collection<Plug> getPlugs() {
        return mPlugs.values();
    }

    public void registerPlugExecuteResultListener(PlugExecuteResultListener listener) {
        mResultListener = listener;
    }

    public void initOnApplication(Application application) {
        for (Plug plug : mPlugs.values()) {
            try {
                plug.initOnApplication(application);
            } catch (Throwable t) {
                MLog.e(plug.mPlugName + " initOnApplication failed", t);
            }
        }
    }

    /** No plug has a hook for other processes; the main process's hooks ran in the one-argument form. */
    public void initOnApplication(Application application, boolean isMainProcess) {
    }

    /** Forgets every plug and function, as the framework shuts down. */
    public void clear() {
        mPlugs.clear();
        mPlugFuncs.clear();
        mFuncMethods.clear();
    }

    @Override
    public Object executeSDKFuncSync(String plug, String func, Object... args) {
        // Any failure, including no matching function, comes back as null, so null cannot tell a
        // failure from a null result.
        try {
            return execute(null, false, plug, func, args);
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public Object executeSDKFuncSync(String func, Object... args) {
        // executeSDKFuncSync("pay", "buy", 3) calls pay's buy with 3 when pay is a plug; otherwise
        // it calls the AFuncMethod pay with "buy" and 3.
        if (isPlugCall(func, args)) {
            return executeSDKFuncSync(func, (String) args[0], Arrays.copyOfRange(args, 1, args.length));
        }
        return executeSDKFuncSync(func, null, args);
    }

    /** A plug's name followed by a function's name, handed on as one array. */
    private boolean isPlugCall(String name, Object[] args) {
        return isSupportPlug(name) && args != null && args.length > 0 && args[0] instanceof String;
    }

    @Override
    public void executeSDKFuncAsync(OptCallBack callBack, String plug, String func, Object... args) {
        try {
            Object result = execute(callBack, true, plug, func, args);
            // CALLBACK_TAKEN means the method received the callback as its first argument and
            // answers through it, so the router must not call onComplete as well.
            if (result != CALLBACK_TAKEN && callBack != null) {
                callBack.onComplete(result);
            }
        } catch (Throwable t) {
            if (callBack != null) {
                callBack.onError(t);
            }
        }
    }

    @Override
    public void executeSDKFuncAsync(OptCallBack callBack, String func, Object... args) {
        if (isPlugCall(func, args)) {
            executeSDKFuncAsync(callBack, func, (String) args[0], Arrays.copyOfRange(args, 1, args.length));
            return;
        }
        executeSDKFuncAsync(callBack, func, null, args);
    }

    private static final Object CALLBACK_TAKEN = new Object();

    /**
     * With a plug of that name, the second name is its function; else the first name is an
     * AFuncMethod and every value after it (the second name too, if given) is an argument.
     */
    private Object execute(OptCallBack callBack, boolean async, String plugName, String func, Object[] args) throws Throwable {
        if (args == null) {
            // A null args array, as when a caller passes (Object[]) null, is read as one null
            // argument.
            args = new Object[]{null};
        }
        Plug plug = plugName == null ? null : mPlugs.get(plugName);
        List<Method> methods;
        String name;
        if (plug != null) {
            name = plugName + "." + func;
            methods = mPlugFuncs.get(plugName + "#" + func);
        } else {
            name = plugName;
            methods = mFuncMethods.get(plugName);
            // A plug name log that names no plug, with func hi and args [1], calls the AFuncMethod
            // log with ["hi", 1].
            if (func != null) {
                Object[] all = new Object[args.length + 1];
                all[0] = func;
                System.arraycopy(args, 0, all, 1, args.length);
                args = all;
            }
        }
        try {
            if (methods == null) {
                throw new NoSuchMethodException("no plug or function named " + name);
            }
            // Overloads are tried in list order, and the first whose parameters accept the
            // arguments is invoked.
            for (Method method : methods) {
                // Only async calls hand the callback in, and only to methods whose first parameter
                // type is exactly OptCallBack.
                boolean takesCallBack = async && method.getParameterTypes().length > 0
                        && method.getParameterTypes()[0] == OptCallBack.class;
                Object[] callArgs = args;
                if (takesCallBack) {
                    callArgs = new Object[args.length + 1];
                    callArgs[0] = callBack;
                    System.arraycopy(args, 0, callArgs, 1, args.length);
                }
                Object[] matched = match(method, callArgs);
                if (matched == null) {
                    continue;
                }
                Object result;
                try {
                    // plug is null for AFuncMethods, which works because those are static.
                    result = method.invoke(plug, matched);
                } catch (InvocationTargetException e) {
                    // Unwrapping the cause lets callers and the listener see the method's own
                    // exception rather than the reflection wrapper.
                    throw e.getCause();
                }
                notifyResult(plugName, func, args, result, null);
                return takesCallBack ? CALLBACK_TAKEN : result;
            }
            throw new NoSuchMethodException(name + " takes no arguments like " + Arrays.toString(args));
        } catch (Throwable t) {
            notifyResult(plugName, func, args, null, t);
            throw t;
        }
    }

    private void notifyResult(String plug, String func, Object[] args, Object result, Throwable error) {
        if (mResultListener != null) {
            mResultListener.onResult(plug, func, args, result, error);
        }
    }

    private static Object[] match(Method method, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        // The varargs array is not counted as fixed: for (String, int...) fixed is 1. A
        // non-varargs method needs exactly as many arguments as parameters.
        int fixed = method.isVarArgs() ? types.length - 1 : types.length;
        if (args.length < fixed || (!method.isVarArgs() && args.length != fixed)) {
            return null;
        }
        Object[] out = new Object[types.length];
        for (int i = 0; i < fixed; i++) {
            if (!fits(types[i], args[i])) {
                return null;
            }
            out[i] = args[i];
        }
        if (method.isVarArgs()) {
            Class<?> component = types[fixed].getComponentType();
            // For (String, int...) with ["a", 1, 2], each Integer must fit int, and Array.set
            // unboxes them into int[]{1, 2}; ["a"] alone yields an empty int[].
            Object rest = Array.newInstance(component, args.length - fixed);
            for (int i = fixed; i < args.length; i++) {
                if (!fits(component, args[i])) {
                    return null;
                }
                Array.set(rest, i - fixed, args[i]);
            }
            out[fixed] = rest;
        }
        return out;
    }

    private static boolean fits(Class<?> type, Object arg) {
        if (arg == null) {
            // null fits any reference type but no primitive, since it could not be unboxed.
            return !type.isPrimitive();
        }
        if (type.isPrimitive()) {
            // The default element of a one-element array gives the box class, so int becomes
            // Integer; an Integer then fits int, but a Long does not, as there is no widening.
            type = Array.get(Array.newInstance(type, 1), 0).getClass();
        }
        return type.isInstance(arg);
    }
}
