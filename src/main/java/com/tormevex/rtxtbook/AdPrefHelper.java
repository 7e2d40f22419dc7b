/*
 * Stores and reads string and long values in one private SharedPreferences file named by
 * PREFERENCE_NAME. Every accessor goes through getSharedPreferences, so all keys share one
 * namespace. A key should be read back with the same type it was saved with.
 */
package com.tormevex.rtxtbook;

import android.content.Context;
import android.content.SharedPreferences;

public final class AdPrefHelper {

  // pref name
  public static final String PREFERENCE_NAME = "shareadsdk";

  private AdPrefHelper() {

  }

  /**
   * share preference save data
   */
  public static void save(Context context, String key, String value) {
    SharedPreferences settings = getSharedPreferences(context);
    // commit() writes synchronously and blocks the calling thread until the disk write finishes.
    settings.edit().putString(key, value).commit();
  }

  /**
   * share preference get data
   */
  public static String getValue(Context context, String key, String defaultValue) {
    SharedPreferences settings = getSharedPreferences(context);
    return settings.getString(key, defaultValue);
  }

  public static long getValue(Context context, String key, long defaultValue) {
    SharedPreferences settings = getSharedPreferences(context);
    return settings.getLong(key, defaultValue);
  }

  public static void save(Context context, String key, Long value) {
    SharedPreferences settings = getSharedPreferences(context);
    // The Long is unboxed for putLong, so passing null throws NullPointerException.
    settings.edit().putLong(key, value).commit();
  }

  public static SharedPreferences getSharedPreferences(Context context) {
    return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
  }
}
