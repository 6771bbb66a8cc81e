/*
 * Holds process-wide framework state in one instance: the Application passed to initialize, one
 * activity lifecycle callback and the latest ConfigData. scanFuncOrPLugPathScope turns package
 * names into class names and registers each matching class with PlugRouter. It reads class names
 * first from the file or jar entries of the class loader and, only when those yield none, from the
 * app's dex, which needs initialize to have run. getConfig converts the stored config by a JSON
 * round trip, and shutDownSystem clears the router, the intercept chain and the config.
 */
package com.melleria.sdk.framework;

import android.app.Application;
import android.content.Context;

import com.melleria.sdk.framework.base.GsonUtils;
import com.melleria.sdk.framework.config.delegate.ConfigData;
import com.melleria.sdk.framework.intercept.InterceptDepatch;
import com.melleria.sdk.framework.plug.Plug;
import com.melleria.sdk.framework.plug.PlugRouter;
import com.melleria.sdk.framework.plug.annotation.AFunc;
import com.melleria.sdk.framework.plug.annotation.APlug;
import com.melleria.sdk.log.MLog;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;

import dalvik.system.DexFile;

/**
 * The plug framework: finds the plugs and func classes, holds the host Application and the
 * newest config.
 */
public class BaseFramework {

    private static final BaseFramework INSTANCE = new BaseFramework();

    /**
     * Null until initialize runs; before then getHostContext returns null and the dex scan is
     * skipped.
     */
    private Application mApplication;
    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks;
    /**
     * volatile, so a config registered on one thread is seen by getConfig on another.
     */
    private volatile ConfigData mConfigData;

    public static BaseFramework getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application) {
        mApplication = application;
    }

    public Context getHostContext() {
        return mApplication;
    }

    /** Registers each APlug Plug and each AFunc class found in the packages (subpackages too). */
    public void scanFuncOrPLugPathScope(String[] scopes) {
        for (String name : findClassNames(scopes)) {
            try {
                // Passing false loads the class without running its static initializers, so
                // scanning alone does not start plug code.
                Class<?> clazz = Class.forName(name, false, getClass().getClassLoader());
                // A plug needs both the APlug annotation and the Plug type; a class with APlug
                // that is not a Plug falls through to the AFunc check.
                if (clazz.isAnnotationPresent(APlug.class) && Plug.class.isAssignableFrom(clazz)) {
                    PlugRouter.getRouter().registerPlug(clazz.asSubclass(Plug.class));
                    MLog.d("scan: plug " + name);
                } else if (clazz.isAnnotationPresent(AFunc.class)) {
                    PlugRouter.getRouter().registerFuncClass(clazz);
                    MLog.d("scan: func " + name);
                }
            } catch (Throwable t) {
                MLog.e("scan: skipped " + name + ": " + t);
            }
        }
    }

    private Set<String> findClassNames(String[] scopes) {
        // LinkedHashSet drops a class found twice, through overlapping scopes or several roots,
        // and keeps the order of discovery.
        Set<String> names = new LinkedHashSet<>();
        ClassLoader loader = getClass().getClassLoader();
        for (String scope : scopes) {
            // Resource paths use slashes, e.g. com.melleria.overseas becomes
            // com/melleria/overseas.
            String path = scope.replace('.', '/');
            try {
                Enumeration<URL> urls = loader.getResources(path);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    if ("file".equals(url.getProtocol())) {
                        // URL paths escape characters such as spaces as %20; decoding turns the
                        // URL back into a real file path.
                        listDir(new File(URLDecoder.decode(url.getFile(), "UTF-8")), scope, names);
                    } else if ("jar".equals(url.getProtocol())) {
                        Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                        while (entries.hasMoreElements()) {
                            String entry = entries.nextElement().getName();
                            // The trailing slash keeps com/a from matching com/ab; cutting the six
                            // characters of ".class" turns com/a/B.class into com.a.B.
                            if (entry.startsWith(path + "/") && entry.endsWith(".class")) {
                                names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                MLog.e("scan: " + scope + ": " + e);
            }
        }
        // The dex is read only when the class-path search found nothing.
        if (names.isEmpty() && mApplication != null) {
            // on a device the classes are in the app's dex, not on a class path
            try {
                // DexFile lists every class in the app's code file; the scope check below keeps
                // only those in the scanned packages and their subpackages.
                Enumeration<String> entries = new DexFile(mApplication.getPackageCodePath()).entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement();
                    for (String scope : scopes) {
                        // The trailing dot keeps com.a from matching com.ab; a class that two
                        // overlapping scopes both match is still added once.
                        if (entry.startsWith(scope + ".")) {
                            names.add(entry);
                        }
                    }
                }
            } catch (Exception e) {
                MLog.e("scan: dex: " + e);
            }
        }
        return names;
    }

    private static void listDir(File dir, String pkg, Set<String> names) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable directory, which ends that branch.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Each subdirectory extends the package name, so subpackages are listed too;
                // nested classes such as B$C.class are included as well.
                listDir(file, pkg + "." + file.getName(), names);
            } else if (file.getName().endsWith(".class")) {
                names.add(pkg + "." + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }

    public void registerActivityLifecycleCallbacks(Application application, Application.ActivityLifecycleCallbacks callbacks) {
        // Only the most recent callback is remembered, so unRegister removes that one alone.
        mLifecycleCallbacks = callbacks;
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    public void unRegisterActivityLifecycleCallbacks(Application application) {
        if (mLifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
            // Cleared after unregistering, so a second call does nothing.
            mLifecycleCallbacks = null;
        }
    }

    public void registerConfigData(ConfigData configData) {
        mConfigData = configData;
    }

    /** The newest config map, read as the given type. */
    public <T> T getConfig(Class<T> clazz) {
        // Read once into a local, so a shutDownSystem on another thread cannot null it between the
        // check and the use.
        ConfigData data = mConfigData;
        if (data == null || data.getConfigData() == null) {
            return null;
        }
        // The JSON round trip lets the config map be read as any bean class; each call parses a
        // new object, so changing it does not touch the stored config.
        return GsonUtils.fromJson(GsonUtils.toJson(data.getConfigData()), clazz);
    }

    /** Forgets the plugs, the launch chain and the config. */
    public void shutDownSystem() {
        PlugRouter.getRouter().clear();
        InterceptDepatch.intercept().clear();
        // After this, getConfig returns null until a new config is registered.
        mConfigData = null;
    }
}
