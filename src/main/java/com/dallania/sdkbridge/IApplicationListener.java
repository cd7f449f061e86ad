package com.dallania.sdkbridge;

import android.content.Context;
import android.content.res.Configuration;

/**
 * A module application: BasePlayerApplication forwards each of its Application events to every
 * class annotated CustomApplication through these methods.
 */
public interface IApplicationListener {

    void onProxyAttachBaseContext(Context base);

    void onProxyCreate(Context context);

    void onProxyTerminate();

    void onProxyConfigurationChanged(Configuration configuration);

    void onProxyLowMemory();

    /**
     * Receives the trim level as Application.onTrimMemory got it, such as
     * ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW.
     */
    void onProxyTrimMemory(int level);
}
