/*
 * Stand-in for Google's GCM client helper. No push service can be had here: register() makes a
 * registration id on the device itself, and the id and the registered-on-server flag are kept in
 * the app's SharedPreferences, as the real helper does.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFS = "com.google.android.gcm";
    private static final String REG_ID = "regId";
    private static final String ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Every device can hold the stand-in's registration. */
    public static void checkDevice(Context context) {
    }

    /**
     * The id is saved before register returns, whereas Google's helper only starts a request and
     * the id arrives later in a broadcast.
     */
    public static void register(Context context, String... senderIds) {
        prefs(context).edit().putString(REG_ID, "local-" + UUID.randomUUID()).commit();
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(ON_SERVER, flag).commit();
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove(REG_ID).remove(ON_SERVER).commit();
    }
}
