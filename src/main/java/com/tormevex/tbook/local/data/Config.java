/*
 * Wraps a private SharedPreferences file named read_config in a process-wide singleton.
 * getInstance only returns the stored instance, which is null until createConfig has run. Each
 * getter supplies a default for a key never written, and each setter writes one key with apply, so
 * the next read already sees it while the disk write happens later.
 */
package com.tormevex.tbook.local.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormevex.tbook.local.PageWidget;

/**
 * The reader's settings, kept in their own SharedPreferences file: brightness, page mode, font size
 * (sp) and page background colour.
 */
public class Config {
    private static Config instance;
    private final SharedPreferences sp;

    private Config(Context context) {
        sp = context.getSharedPreferences("read_config", Context.MODE_PRIVATE);
    }

    public static void createConfig(Context context) {
        // The application context is kept, so the singleton holds no activity.
        instance = new Config(context.getApplicationContext());
    }

    public static Config getInstance() {
        return instance;
    }

    /**
     * Brightness on the system's 0 to 255 scale.
     */
    public int getLight() {
        return sp.getInt("light", 150);
    }

    public void setLight(int light) {
        sp.edit().putInt("light", light).apply();
    }

    public boolean isSystemLight() {
        // Defaults to true, so a first run follows the system brightness.
        return sp.getBoolean("systemLight", true);
    }

    public void setSystemLight(boolean systemLight) {
        sp.edit().putBoolean("systemLight", systemLight).apply();
    }

    public int getPageMode() {
        return sp.getInt("pageMode", PageWidget.MODE_SLIDE);
    }

    public void setPageMode(int pageMode) {
        sp.edit().putInt("pageMode", pageMode).apply();
    }

    public int getFontSize() {
        return sp.getInt("fontSize", 18);
    }

    public void setFontSize(int fontSize) {
        sp.edit().putInt("fontSize", fontSize).apply();
    }

    public int getBookBg() {
        return sp.getInt("bookBg", 0xFFF5EFDC);
    }

    public void setBookBg(int bookBg) {
        sp.edit().putInt("bookBg", bookBg).apply();
    }
}
