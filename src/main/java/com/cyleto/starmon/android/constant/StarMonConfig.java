/*
 * Supplies the library's IConfig values: debuggability follows the build's deploy phase, no log
 * file is written, and images are cached with a fixed size and directory.
 */
package com.cyleto.starmon.android.constant;

import com.cyleto.starmon.android.BuildConfig;

import constant.DeployPhase;
import constant.LogLevel;

import java.io.File;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.constant.IConfig;

/**
 * Library settings of the app: debug logging for every phase but Release, images cached under
 * the app's cache directory.
 */
public class StarMonConfig implements IConfig {

    @Override
    public boolean isDebuggable() {
        return BuildConfig.DEPLOY_PHASE != DeployPhase.Release;
    }

    @Override
    public LogLevel getLogLevel() {
        // Debug in every phase, unlike isDebuggable, which is false for Release.
        return LogLevel.Debug;
    }

    /**
     * 10 MB.
     */
    @Override
    public int getDefaultCacheSize() {
        return 10 * 1024 * 1024;
    }

    @Override
    public File getDefaultCacheDirectory() {
        // Resolved on each call from the application context, so the base application must already
        // exist.
        return new File(BaseApplication.getBaseApplicationContext().getCacheDir(), "images");
    }

    @Override
    public boolean isSupportedLogFile() {
        return false;
    }
}
