/*
 * Routes log messages to Android's logcat and, when enabled, appends them to a per-day text file
 * on external storage. Tag, debuggable flag, file switch and level threshold are read once from
 * the BaseApplication context when the class loads, so that context must exist before Logger is
 * first used. Each short method passes the default TAG to its tag-taking variant. That variant
 * prefixes the caller's class and line, checks the debuggable flag (except for errors) and the
 * level, then writes to logcat and then to the file.
 */
package net.garleza.android.lib.util;

import android.os.Environment;
import android.util.Log;

import constant.LogLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.garleza.android.lib.app.BaseApplication;

public class Logger
{
    /**
     * The "app_name" string resource is found by name at run time, so the ID comes from the
     * package's own resources rather than a compiled R constant.
     */
    private static final int APP_NAME_ID = BaseApplication.getBaseApplicationContext().getResources()
            .getIdentifier("app_name", "string", BaseApplication.getBaseApplicationContext().getPackageName());


    /**
     * Serves as the default log tag, the folder name under external storage and the prefix of each
     * log file name.
     */
    private static final String TAG = BaseApplication.getBaseApplicationContext().getString(APP_NAME_ID);

    /**
     * Gates the debug, info, verbose and warning methods; the error methods ignore it.
     */
    public static final boolean isDebuggable = BaseApplication.getBaseApplicationContext().getConfig().isDebuggable();

    public static final boolean isSupportedLogFile   = BaseApplication.getBaseApplicationContext().getConfig().isSupportedLogFile();
    /**
     * Acts as a threshold: each method's switch lists the levels at which it emits. With logLevel
     * Info, for example, d and v print nothing while i, w and e print.
     */
    public static final LogLevel logLevel            = BaseApplication.getBaseApplicationContext().getConfig().getLogLevel();



    ///////////////////////////////////////////////////////////////////////
    // public method
    ///////////////////////////////////////////////////////////////////////

    /**
     * d(String msg).
     * Debug Mode.
     */
    public static void d(String msg)
    {
        // This adds a Logger frame to the stack, but getClassNameAndLineNumber skips every Logger
        // frame, so the prefix still names the code that called d.
        dt(TAG, msg);
    }
    /**
     * d(String msg, Throwable tr).
     * Debug Mode.
     */
    public static void d(String msg, Throwable tr)
    {
        dt(TAG, msg, tr);
    }
    /**
     * d(Throwable tr).
     * Debug Mode.
     */
    public static void d(Throwable tr)
    {
        dt(TAG, tr);
    }
    /**
     * dt(String, String).
     * Debug Mode.
     */
    public static void dt(String tag, String msg)
    {
        // Depth 4 is the frame index counted from the top of the stack walk where the description
        // starts; Logger's own wrapper frames there are skipped, so a call through d(...) reports
        // its caller too. The prefix is built even when the checks below log nothing.
        String editedMessage = getClassNameAndLineNumber(4) + msg;

        // Debug output needs both a debuggable config and a level of Verbose or Debug; any other
        // level falls through the switch and logs nothing.
        if(isDebuggable)
        {
            switch (logLevel){
                case Verbose:
                case Debug:
                    Log.d(tag, editedMessage);
                    writeFileLog(editedMessage, null);
                    break;
            }

        }
    }
    /**
     * dt(String, String, Throwable).
     * Debug Mode.
     */
    public static void dt(String tag, String msg, Throwable tr)
    {
        String editedMessage = getClassNameAndLineNumber(4) + msg;

        if(isDebuggable)
        {
            switch (logLevel){
                case Verbose:
                case Debug:
                    Log.d(tag, editedMessage, tr);
                    writeFileLog(editedMessage, tr);
                    break;
            }
        }
    }
    /**
     * dt(String, Throwable).
     * Debug Mode.
     */
    public static void dt(String tag, Throwable tr)
    {
        // The throwable's message becomes the text; string concatenation turns a null message into
        // the word "null".
        String editedMessage = getClassNameAndLineNumber(4) + tr.getMessage();

        if(isDebuggable)
        {
            switch (logLevel){
                case Verbose:
                case Debug:
                    Log.d(tag, editedMessage, tr);
                    writeFileLog(editedMessage, tr);
                    break;
            }
        }
    }


    /**
     * e(String msg).
     * Error Mode.
     */
    public static void e(String msg)
    {
        et(TAG, msg);
    }
    /**
     * e(String msg, Throwable tr).
     * Error Mode.
     */
    public static void e(String msg, Throwable tr)
    {
        et(TAG, msg, tr);
    }
    /**
     * e(Throwable tr).
     * Error Mode.
     */
    public static void e(Throwable tr)
    {
        et(TAG, tr);
    }

    public static void et(String tag, String msg)
    {
        String editedMessage = getClassNameAndLineNumber(4) + msg;

        // Errors are emitted without the isDebuggable check, so they reach logcat and the file at
        // any of the five listed levels, in release configs too.
        switch (logLevel){
            case Verbose:
            case Debug:
            case Info:
            case Warning:
            case Error:
                Log.e(tag, editedMessage);
                writeFileLog(editedMessage, null);
                break;
        }
    }

    public static void et(String tag, String msg, Throwable tr)
    {
        String editedMessage = getClassNameAndLineNumber(4) + msg;

        switch (logLevel){
            case Verbose:
            case Debug:
            case Info:
            case Warning:
            case Error:
                Log.e(tag, editedMessage, tr);
                writeFileLog(editedMessage, tr);
                break;
        }
    }

    public static void et(String tag, Throwable tr)
    {
        String editedMessage = getClassNameAndLineNumber(4) + tr.getMessage();

        switch (logLevel){
            case Verbose:
            case Debug:
            case Info:
            case Warning:
            case Error:
                Log.e(tag, editedMessage, tr);
                writeFileLog(editedMessage, tr);
                break;
        }
    }


    /**
     * i(String msg).
     * Info Mode.
     */
    public static void i(String msg)
    {
        it(TAG, msg);
    }
    /**
     * i(String msg, Throwable tr).
     * Info Mode.
     */
    public static void i(String msg, Throwable tr)
    {
        it(TAG, msg, tr);
    }
    /**
     * i(Throwable tr).
     * Info Mode.
     */
    public static void i(Throwable tr)
    {
        it(TAG, tr);
    }
    /**
     * it(String, String).
     * Info Mode.
     */
    public static void it(String tag, String msg)
    {
        String editedMessage = getClassNameAndLineNumber(4) + msg;

        if(isDebuggable)
        {
            // Info passes at Verbose, Debug and Info, one level wider than debug.
            switch (logLevel){
                case Verbose:
                case Debug:
                case Info:
                    Log.i(tag, editedMessage);
                    writeFileLog(editedMessage, null);
                    break;
            }
        }
    }
    /**
     * it(String, String, Throwable).
     * Info Mode.
     */
    public static void it(String tag, String msg, Throwable tr)
    {
        String editedMessage = getClassNameAndLineNumber(4) + msg;

        if(isDebuggable)
        {
            switch (logLevel){
                case Verbose:
                case Debug:
                case Info:
                    Log.i(tag, editedMessage, tr);
                    writeFileLog(editedMessage, tr);
                    break;
            }
        }
    }
    /**
     * it(String, Throwable).
     * Info Mode.
     */
    public static void it(String tag, Throwable tr)
    {
        String editedMessage = getClassNameAndLineNumber(4) + tr.getMessage();

        if(isDebuggable)
        {
            switch (logLevel){
                case Verbose:
                case Debug:
                case Info:
                    Log.i(tag, editedMessage, tr);
                    writeFileLog(editedMessage, tr);
                    break;
            }
        }
    }



    /**
     * v(String msg).
     * Verbose Mode.
     */
    public static void v(String msg)
    {
        vt(TAG, msg);
    }
    /**
     * v(String msg, Throwable tr).
     * Verbose Mode.
     */
    public static void v(String msg, Throwable tr)
    {
        vt(TAG, msg, tr);
    }
    /**
     * v(Throwable tr).
     * Verbose Mode.
     */
    public static void v(Throwable tr)
    {
        vt(TAG, tr);
    }
    /**
     * vt(String, String).
     * Verbose Mode.
     */
    public static void vt(String tag, String msg)
    {
        String editedMessage = getClassNameAndLineNumber(4) + msg;

        if(isDebuggable)
        {
            // Only the Verbose level lets verbose output through, the narrowest of the switches.
            switch (logLevel){
                case Verbose:
                    Log.v(tag, editedMessage);
                    writeFileLog(editedMessage, null);
                    break;
            }
        }
    }
    /**
     * vt(String, String, Throwable).
     * Verbose Mode.
     */
    public static void vt(String tag, String msg, Throwable tr)
    {
        String editedMessage = getClassNameAndLineNumber(4) + msg;

        if(isDebuggable)
        {
            switch (logLevel){
                case Verbose:
                    Log.v(tag, editedMessage, tr);
                    writeFileLog(editedMessage, tr);
                    break;
            }
        }
    }
    /**
     * vt(String, Throwable).
     * Verbose Mode.
     */
    public static void vt(String tag, Throwable tr)
    {
        String editedMessage = getClassNameAndLineNumber(4) + tr.getMessage();

        if(isDebuggable)
        {
            switch (logLevel){
                case Verbose:
                    Log.v(tag, editedMessage, tr);
                    writeFileLog(editedMessage, tr);
                    break;
            }
        }
    }

    /**
     * w(String msg).
     * Warning Mode.
     */
    public static void w(String msg)
    {
        wt(TAG, msg);
    }
    /**
     * w(String msg, Throwable tr).
     * Warning Mode.
     */
    public static void w(String msg, Throwable tr)
    {
        wt(TAG, msg, tr);
    }
    /**
     * w(Throwable tr).
     * Warning Mode.
     */
    public static void w(Throwable tr)
    {
        wt(TAG, tr);
    }



    public static void wt(String tag, String msg)
    {
        String editedMessage = getClassNameAndLineNumber(4) + msg;

        if(isDebuggable)
        {
            // Warnings pass at every level up to Warning, so only an Error level silences them
            // among the listed values.
            switch (logLevel){
                case Verbose:
                case Debug:
                case Info:
                case Warning:
                    Log.w(tag, editedMessage);
                    writeFileLog(editedMessage, null);
                    break;
            }
        }
    }

    public static void wt(String tag, String msg, Throwable tr)
    {
        String editedMessage = getClassNameAndLineNumber(4) + msg;

        if(isDebuggable)
        {
            switch (logLevel){
                case Verbose:
                case Debug:
                case Info:
                case Warning:
                    Log.w(tag, editedMessage, tr);
                    writeFileLog(editedMessage, tr);
                    break;
            }
        }
    }

    public static void wt(String tag, Throwable tr)
    {
        String editedMessage = getClassNameAndLineNumber(4) + tr.getMessage();

        if(isDebuggable)
        {
            switch (logLevel){
                case Verbose:
                case Debug:
                case Info:
                case Warning:
                    Log.w(tag, editedMessage, tr);
                    writeFileLog(editedMessage, tr);
                    break;
            }
        }
    }




    ///////////////////////////////////////////////////////////////////////
    // helper method
    ///////////////////////////////////////////////////////////////////////

    private static String generateLogFileName()
    {
        // Names follow the pattern TAG_debug_yyyyMMdd.txt, formatted in the default time zone, so
        // all entries from one calendar day go to one file and a new file starts the next day.
        Date             today         = new Date();
        SimpleDateFormat sdf           = new SimpleDateFormat("yyyyMMdd");
        StringBuilder    sb            = new StringBuilder();

        sb.append(TAG).append("_debug_").append(sdf.format(today)).append(".txt");

        return sb.toString();
    }
    /**
     *
     * @param depth index of the stack frame to describe, or of a Logger frame above it
     * @return className + line number
     */
    public static String getClassNameAndLineNumber(int depth)
    {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        while (ste[depth].getClassName().equals(Logger.class.getName())) depth++;
        StringBuffer        sb  = new StringBuffer();
        String[]            className = ste[depth].getClassName().split("\\.");

        sb.append("[" + className[className.length - 1] + "]").append("[" + ste[depth].getLineNumber() + "] ");

        return sb.toString();
    }



    private static String getnerateLogDescription(String log, Throwable tr)
    {
        // Each entry is a timestamp to the millisecond, four spaces, the message and a newline,
        // followed by one line per frame of tr's own stack trace. Causes are not walked, so a
        // wrapped exception's frames are not written.
        Date             now     = new Date();
        SimpleDateFormat sdf     = new SimpleDateFormat("yyyyMMdd,HH:mm:ss.SSS");
        StringBuffer     buffer  = new StringBuffer();

        buffer.append(sdf.format(now)).append("    ").append(log).append("\n");

        if(null != tr)
        {
            StackTraceElement[] elements = tr.getStackTrace();
            for(int i=0; i<elements.length; i++)
            {
                buffer.append(elements[i]).append("\n");
            }
        }

        return buffer.toString();
    }




    private static void writeFileLog(String log, Throwable tr)
    {
        // Each call reopens the file in append mode and closes it again, so entries from separate
        // calls accumulate in the day's file rather than replacing it.
        if(isSupportedLogFile)
        {
            FileOutputStream fos       = null;
            String fileName            = generateLogFileName();
            String description         = getnerateLogDescription(log, tr);

            try
            {
                // The folder sits directly under the external storage root and is named after TAG.
                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + TAG);

                // mkdir creates only this last directory. If the folder still cannot be written,
                // the entry is dropped without any message.
                if(!folder.exists()) folder.mkdir();
                if( folder.canWrite() )
                {
                    fos = new FileOutputStream(new File(folder, fileName), true);
                    // The text is encoded with the platform default charset.
                    fos.write(description.getBytes());
                    fos.close();
                    fos.flush();
                }
            }
            catch (IOException err)
            {
                // I/O failures are reported to logcat only and never reach the caller, so a
                // logging call does not throw on a file error.
                Log.e(TAG, "writeFileLog() -> " + err, err);
            }
            finally
            {
                // Runs whether or not the write succeeded, closing the stream whenever it was
                // opened.
                if(fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException err)
                    {
                        Log.e(TAG, tr.getMessage(), err);
                    }
                }
            }
        }
    }



}
