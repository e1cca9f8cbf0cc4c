/*
 * Holds one shared Gson, built once in the static initializer with the LONG date style; it
 * replaces the plain instance first assigned to the field.
 */
package com.yy.yyudbsec.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;

public class GsonHolder {
    private static GsonBuilder gsonBuilder = new GsonBuilder();
    private static Gson gson = new Gson();

    static {
        gsonBuilder.setDateFormat(DateFormat.LONG);
        gson = gsonBuilder.create();
    }

    public static Gson getGson() {
        return gson;
    }

}
