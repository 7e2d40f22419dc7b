/*
 * The app name shown in dialogs and the product value posted with every request.
 */
package com.tormevex.base;

public class UserConfig {
    public static final String APP_NAME = "TXT小说阅读器";
    public static final String product = "rtxtbook";
}
