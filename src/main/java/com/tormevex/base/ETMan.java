/*
 * Eagerly created singleton that holds one Gson instance shared by every caller.
 */
package com.tormevex.base;

import com.google.gson.Gson;

public class ETMan {
    private static final ETMan man = new ETMan();
    private final Gson gson = new Gson();

    public static ETMan getMananger() {
        return man;
    }

    public Gson getGson() {
        return gson;
    }
}
