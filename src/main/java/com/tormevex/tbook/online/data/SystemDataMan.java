/*
 * Lazily created singleton over SuperDataMan preferences. The day/night mode is stored under
 * config_day_night and reads as 0, meaning day, until saveDayNight stores a value.
 */
package com.tormevex.tbook.online.data;

import com.tormevex.base.http.SuperDataMan;

/**
 * The reader's app-wide settings: day (0) or night (1).
 */
public class SystemDataMan extends SuperDataMan {
    private static SystemDataMan dataMan;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized SystemDataMan getSystemDataMan() {
        if (dataMan == null)
            dataMan = new SystemDataMan();
        return dataMan;
    }

    public int getDayNight() {
        return getPref("config_day_night", 0);
    }

    public void saveDayNight(int value) {
        savePref("config_day_night", value);
    }
}
