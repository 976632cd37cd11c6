/*
 * Logs a throwable and message at ERROR level through the JDK System.Logger named after this
 * class.
 */
package com.renvania.appdte.logs;

public class LogHelper {

    public static void logError(Throwable ex, String mensaje) {
        System.getLogger(LogHelper.class.getName()).log(System.Logger.Level.ERROR, mensaje, ex);
    }
}
