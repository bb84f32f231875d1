/*
 * Supplies app-wide settings: debug flag, log level, default cache size and directory, and
 * log-file support.
 */
package net.garleza.android.lib.constant;

import constant.LogLevel;

import java.io.File;

public interface IConfig {
    public boolean isDebuggable();
    public LogLevel getLogLevel();
    public int getDefaultCacheSize();
    public File getDefaultCacheDirectory();

    public boolean isSupportedLogFile();
}
