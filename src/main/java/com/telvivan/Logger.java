/*
 * Static logging helpers for the SDK, written to android.util.Log under the tag "ExchangerSDK" or
 * "ExchangerSDK_debug_only". Debug and error messages print when Config's log level is 1 or 2, or
 * when test mode is on. The debug-only and exception variants need level 1 or 2 whatever the test
 * mode, and logInfo always prints. A "[source] " prefix is added when a non-empty source is given.
 */
package com.telvivan;

import android.util.Log;

final class Logger {

    protected static void logDebug(String message) {
        if (Config.getLogLevel() == 2 || Config.getLogLevel() == 1 || Config.isTestMode()) {
            Log.d(getTag(""), formatMessage("", message));
        }
    }

    protected static void logDebugOnly(String source, String message) {
        if (Config.getLogLevel() == 2 || Config.getLogLevel() == 1) {
            Log.d(getTag("_debug_only"), formatMessage(source, message));
        }
    }

    protected static void logTimer(String source, String message, long start) {
        long duration = System.currentTimeMillis() - start;
        String msg = message + " TIMER " + duration + " ms";
        // Durations of 1000 ms or more are logged as errors: 1200 ms becomes an error and 800 ms a
        // debug line. The source prefix is added here, and logError and logDebug pass an empty
        // source, so it is not added twice.
        if(duration >= 1000) {
            logError(formatMessage(source, msg));
        } else {
            logDebug(formatMessage(source, msg));
        }

    }

    protected static void logException(String source, String message, Exception e) {
        if (Config.getLogLevel() == 2 || Config.getLogLevel() == 1) {
            Log.e(getTag("_debug_only"), formatMessage(source, message), e);
        }
    }

    protected static void logError(String message) {
        if (Config.getLogLevel() == 2 || Config.getLogLevel() == 1 || Config.isTestMode()) {
            Log.e(getTag(""), formatMessage("", message));
        }
    }

    protected static void logErrorWithTag(String source, String message) {
        // The null exception means Log.e prints no stack trace. Output needs log level 1 or 2.
        logException(source, message, null);
    }

    protected static void logInfo(String message) {
        Log.d(getTag(""), formatMessage("", message));
    }

    private static String formatMessage(String source, String message) {
        StringBuffer buffer = new StringBuffer();
        if (source != null && source.length() > 0) {
            buffer.append("[").append(source).append("] ");
        }
        buffer.append(message);
        return buffer.toString();
    }

    private static String getTag(String append) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ExchangerSDK");
        buffer.append(append);
        return buffer.toString();
    }
}
