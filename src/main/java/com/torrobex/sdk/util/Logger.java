/*
 * Writes printf-style messages to the Android log under one shared static tag. Each message is
 * prefixed with the calling code's short class name, method name and line number, taken from the
 * current thread's stack. Output happens only when SdkConfig.isDevelopment is true and the
 * message's level is at or above the static threshold.
 */
package com.torrobex.sdk.util;

import android.util.Log;

import com.torrobex.sdk.config.SdkConfig;

/**
 * Helper class adding method/line info to the formatted string. Use like this:
 * Logger.debug("Eating %d of %d hamburgers.", remainingHamburgers, totalHamburgers);
 */
public class Logger {

    private static String tag = "<tag unset>";
    /**
     * The threshold starts at the lowest level and has no setter, so every level passes the check.
     */
    private static Level level = Level.V;

    public enum Level {
        /**
         * The numeric values order the levels, so "threshold <= level" lets a message through.
         */
        V(1), D(2), I(3), W(4), E(5);

        private int value;

        Level(int v) {
            this.value = v;
        }

        int getValue() {
            return this.value;
        }
    };

    private static class CallerInfo {
        String className;
        String methodName;
        int lineNumber;

        CallerInfo(StackTraceElement stack) {
            className = getShortClassName(stack.getClassName());
            methodName = stack.getMethodName();
            lineNumber = stack.getLineNumber();
        }
    }

    private static CallerInfo getCallerInfo()
    {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 5 is meant to skip the stack-capture frames, getCallerInfo, formatMessage and the
        // public log method, landing on the caller. This holds only when the call comes through
        // one of the public methods. With fewer than six frames, the last frame is used.
        int idx = (stackTrace.length >= 6) ? 5 : stackTrace.length - 1;
        return new CallerInfo(stackTrace[idx]);
    }

    private static final String formatMessage(String fmt, Object... args)
    {
        // A format string that does not match its arguments throws from String.format, and that
        // exception reaches the caller.
        String formattedMsg = String.format(fmt, args);
        CallerInfo caller = getCallerInfo();
        return new StringBuilder(caller.className).append(".").append(caller.methodName).append("@")
                .append(caller.lineNumber).append(": ").append(formattedMsg).toString();
    }

    private static String getShortClassName(String className) {
        // For example, "com.x.Foo" becomes "Foo". A name with no dot is returned as given.
        int startPos = className.lastIndexOf(".");
        if (startPos != -1) {
            className = className.substring(startPos + 1);
        }
        return className;
    }

    public static void setTag(String newTag){
        tag = newTag;
    }

    public static void verbose(String fmt, Object... args) {
        if (SdkConfig.isDevelopment) {
            if (level.getValue() <= Level.V.getValue()) {
                String format = formatMessage(fmt, args);
                Log.v(tag, format);
            }
        }
    }

    public static void debug(String fmt, Object... args) {
        if (SdkConfig.isDevelopment) {
            if (level.getValue() <= Level.D.getValue()) {
                String format = formatMessage(fmt, args);
                Log.d(tag, format);
            }
        }
    }

    public static void info(String fmt, Object... args) {
        if (SdkConfig.isDevelopment) {
            if (level.getValue() <= Level.I.getValue()) {
                String format = formatMessage(fmt, args);
                Log.i(tag, format);
            }
        }
    }

    public static void warn(String fmt, Object... args) {
        if (SdkConfig.isDevelopment) {
            if (level.getValue() <= Level.W.getValue()) {
                String format = formatMessage(fmt, args);
                Log.w(tag, format);
            }
        }
    }

    public static void error(Throwable error) {
        if (SdkConfig.isDevelopment) {
            if (level.getValue() <= Level.E.getValue()) {
                // The text goes in as an argument rather than as the format, so a '%' inside
                // error.toString() is not parsed as a format specifier.
                String format = formatMessage("%s", error.toString());
                Log.e(tag, format, error);
            }
        }
    }
}
