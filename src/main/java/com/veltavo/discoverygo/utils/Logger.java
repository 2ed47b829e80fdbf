/*
 * Static logging helpers that tag each line with the calling class and name the calling method,
 * both found from the current thread's stack trace; every level method funnels into log, which
 * gets a priority and an optional event word.
 */
package com.veltavo.discoverygo.utils;

import android.util.Log;

/**
 * Static logger. Every call logs the calling class and method at the call's level; a call that
 * names an event (enter, exit, cancel ...) logs that event's name too.
 */
public final class Logger {
    private static final String APP_TAG = "DiscoveryGo";

    private Logger() {
    }

    public static String getTag(Class<?> cls) {
        return getTag(cls.getSimpleName());
    }

    public static String getTag(String name) {
        return APP_TAG + "." + name;
    }

    public static void verbose() { log(Log.VERBOSE, null); }
    public static void trace() { log(Log.VERBOSE, "trace"); }
    public static void debug() { log(Log.DEBUG, null); }
    public static void info() { log(Log.INFO, null); }
    public static void warn() { log(Log.WARN, null); }
    public static void error() { log(Log.ERROR, null); }
    public static void logEnter() { log(Log.DEBUG, "enter"); }
    public static void logExit() { log(Log.DEBUG, "exit"); }
    public static void logMethodCall() { log(Log.DEBUG, "call"); }
    public static void logEvent() { log(Log.INFO, "event"); }
    public static void logCancel() { log(Log.INFO, "cancel"); }
    public static void logTick() { log(Log.VERBOSE, "tick"); }
    public static void logLoginRedirect() { log(Log.INFO, "login redirect"); }
    public static void logException() { log(Log.ERROR, "exception"); }

    private static void log(int priority, String event) {
        // [0] getStackTrace, [1] log, [2] the level method, [3] its caller
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // The fixed depth holds only while each public level method calls log directly; a
        // shallower stack falls back to its last frame.
        StackTraceElement caller = stack.length > 3 ? stack[3] : stack[stack.length - 1];
        String className = caller.getClassName();
        // Only the simple name after the last dot is used, so com.veltavo.Foo gives the tag
        // DiscoveryGo.Foo; a nested class keeps its $ part.
        String tag = getTag(className.substring(className.lastIndexOf('.') + 1));
        // For example, logEnter called from onResume logs "onResume() enter" at DEBUG.
        String message = caller.getMethodName() + "()" + (event == null ? "" : " " + event);
        Log.println(priority, tag, message);
    }
}
