package com.tormevex.tbook.online;

/**
 * Ad slot keys of the splash screen and the reader's banners.
 */
public class SlotConfig {
    public static final String SPLASH_SLOT_KEY = "splash";
    public static final String BANNER_SLOT_KEY = "banner";
    public static final String BANNER_BIG_SLOT_KEY = "banner_big";
}
