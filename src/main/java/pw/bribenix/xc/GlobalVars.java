/*
 * Holds process-wide state for the app's activities: static fields for the session, the device and
 * display settings, plus typed helpers over one private preferences file named ZFIX_XC. Each
 * setter opens that file, writes one key and calls apply, which updates the in-memory copy at once
 * and writes to disk in the background. Each getter reads the same file and falls back to a
 * default.
 */
package pw.bribenix.xc;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalVars {

    /**
     * Static fields live only as long as the process, so values that must outlast a restart, such
     * as the device ID, are copied in from preferences by the activities.
     */
    static String myDeviceID;
    static int user_id;
    static String access_token;
    static int uiOptions = 67111942;
    static String authkey = "";
    static boolean adult_enable;


    public static void setPref(Context mContext, String strName, String strValue) {
        SharedPreferences prefs = mContext.getSharedPreferences("ZFIX_XC", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(strName, strValue);
        editor.apply();
    }

    public static void setPref(Context mContext, String strName, int intValue) {
        SharedPreferences prefs = mContext.getSharedPreferences("ZFIX_XC", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(strName, intValue);
        editor.apply();
    }

    public static void setPref(Context mContext, String strName, boolean boolValue) {
        SharedPreferences prefs = mContext.getSharedPreferences("ZFIX_XC", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(strName, boolValue);
        editor.apply();
    }

    /**
     * Returns "" both when the key is absent and when it was stored with another type, which makes
     * getString throw ClassCastException. getInt and getBoolean follow the same rule, returning 0
     * and false.
     */
    public static String getString(Context mContext, String strName) {
        SharedPreferences prefs = mContext.getSharedPreferences("ZFIX_XC", Context.MODE_PRIVATE);
        try {
            return prefs.getString(strName, "");
        } catch (ClassCastException ignored) {
            return "";
        }
    }

    public static int getInt(Context mContext, String strName) {
        SharedPreferences prefs = mContext.getSharedPreferences("ZFIX_XC", Context.MODE_PRIVATE);
        try {
            return prefs.getInt(strName, 0);
        } catch (ClassCastException ignored) {
            return 0;
        }
    }

    public static boolean getBoolean(Context mContext, String strName) {
        SharedPreferences prefs = mContext.getSharedPreferences("ZFIX_XC", Context.MODE_PRIVATE);
        try {
            return prefs.getBoolean(strName, false);
        } catch (ClassCastException ignored) {
            return false;
        }
    }

    public enum localApps {MAIN, TV, VIDEOCLUB, RADIO}

    /**
     * Stores the enum constant's name, for example "TV", under the key "APP".
     */
    public static void setCurApp(Context mContext, localApps app) {
        setPref(mContext, "APP", app.name());
    }

    public static String OFF = "off";


    public enum Aspect {ORIGINAL, CROP, FILL}

    /**
     * Starts at ORIGINAL on every process start, since nothing here loads it from preferences.
     */
    public static Aspect CurAspect = Aspect.ORIGINAL;

    public static String parent_pass;


}
