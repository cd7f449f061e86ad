/*
 * Acts as the process Application and hosts module applications. In attachBaseContext it lists the
 * APK's dex entries whose names contain AgentFinder.packageName, keeps classes annotated with
 * CustomApplication and instantiates them. It then forwards attach, create, terminate,
 * configuration and memory callbacks to each of them. Instances that could not be created are
 * stored as null and skipped at dispatch. Its own IApplicationListener methods are empty, so only
 * the found modules act on the forwarded calls.
 */
package com.dallania.sdkbridge;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.ano.gshell.AnoApplication;
import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.util.AgentFinder;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class BasePlayerApplication extends AnoApplication implements IApplicationListener {

    /**
     * Set in attachBaseContext before module scanning, because getAllClassNames reads the APK path
     * from it.
     */
    public static Application application;
    private List<IApplicationListener> mApplicationList;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
        // MultiDex is installed before any module class is loaded by reflection on the next line.
        MultiDex.install(this);
        // Modules receive the same base context that was passed to this method.
        mApplicationList = initModuleApplication(this);
        for (IApplicationListener applicationListener : mApplicationList) {
            if (applicationListener != null) {
                applicationListener.onProxyAttachBaseContext(base);
            }
        }
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Configuration is loaded before modules get onProxyCreate, so they can read it there.
        SdkConfig.getInstance().load(this);
        for (IApplicationListener applicationListener : mApplicationList) {
            if (applicationListener != null) {
                applicationListener.onProxyCreate(this);
            }
        }
    }

    @Override
    public void onProxyCreate(Context context) {

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (IApplicationListener applicationListener : mApplicationList) {
            if (applicationListener != null) {
                applicationListener.onProxyTerminate();
            }
        }
    }

    @Override
    public void onProxyTerminate() {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        for (IApplicationListener applicationListener : mApplicationList) {
            if (applicationListener != null) {
                applicationListener.onProxyConfigurationChanged(configuration);
            }
        }
    }

    @Override
    public void onProxyConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (IApplicationListener applicationListener : mApplicationList) {
            if (applicationListener != null) {
                applicationListener.onProxyLowMemory();
            }
        }
    }

    @Override
    public void onProxyLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (IApplicationListener applicationListener : mApplicationList) {
            if (applicationListener != null) {
                applicationListener.onProxyTrimMemory(level);
            }
        }
    }

    @Override
    public void onProxyTrimMemory(int level) {

    }

    /**
     * Blank names are skipped; a name that fails to instantiate still adds a null entry, which is
     * why every dispatch loop checks for null.
     */
    public List<IApplicationListener> initModuleApplication(Application application) {
        List<String> applicationNames = getApplicationNames();
        List<IApplicationListener> applicationListeners = new ArrayList<>();
        for (String applicationName : applicationNames) {
            if (!TextUtils.isEmpty(applicationName)) {
                IApplicationListener applicationListener = newApplicationInstance(applicationName);
                applicationListeners.add(applicationListener);
            }
        }
        return applicationListeners;
    }

    /**
     * Needs an accessible no-argument constructor; load and construction failures are printed and
     * give null, while a class that is not an IApplicationListener fails the cast with a
     * ClassCastException that is not caught here.
     */
    private IApplicationListener newApplicationInstance(String className) {
        if (className == null || className.trim().length() == 0) {
            return null;
        }
        try {
            Class<?> c = Class.forName(className);
            return (IApplicationListener) c.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<String> getApplicationNames() {
        List<String> applicationNames = new ArrayList<>();
        List<String> allClassNames = getAllClassNames(AgentFinder.packageName);
        for (String className : allClassNames) {
            try {
                // Class.forName also initialises each scanned class, so its static initialisers
                // run here even when it lacks the annotation.
                Class<?> aClass = Class.forName(className);
                CustomApplication annotation = aClass.getAnnotation(CustomApplication.class);
                if (annotation != null) {
                    applicationNames.add(aClass.getName());
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return applicationNames;
    }

    /**
     * Returns an empty or partial list if the dex cannot be read, since IOException is only
     * printed.
     */
    public static List<String> getAllClassNames(String packageName) {

        List<String> classNameList = new ArrayList<>();

        try {
            DexFile df = new DexFile(application.getPackageCodePath());//通过DexFile查找当前的APK中可执行文件
            Enumeration<String> enumeration = df.entries();//获取df中的元素  这里包含了所有可执行的类名 该类名包含了包名+类名的方式
            while (enumeration.hasMoreElements()) {//遍历
                String className = enumeration.nextElement();
                // This is contains, not startsWith: with package name "a.b", both "x.a.b.C" and
                // "a.bc.D" are also collected.
                if (className.contains(packageName) ) {//在当前所有可执行的类里面查找包含有该包名的所有类
                    classNameList.add(className);
                }
            }
            df.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return classNameList;
    }

}
