package pw.bribenix.xc;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalVars {

    static String myDeviceID;
    static int user_id;
    static String access_token;
    static int uiOptions = 67111942;
    static String authkey = "";
    static boolean adult_enable;


    public static void setPref(Context mContext, String strName, String strValue) {
        SharedPreferences strPref = mContext.getSharedPreferences("ZFIX_XC", Context.MODE_PRIVATE);
        SharedPreferences.Editor strEdit = strPref.edit();
        strEdit.putString(strName, strValue);
        strEdit.apply();
    }

    public static void setPref(Context mContext, String strName, int intValue) {
        SharedPreferences strPref = mContext.getSharedPreferences("ZFIX_XC", Context.MODE_PRIVATE);
        SharedPreferences.Editor strEdit = strPref.edit();
        strEdit.putInt(strName, intValue);
        strEdit.apply();
    }

    public static void setPref(Context mContext, String strName, boolean boolValue) {
        SharedPreferences strPref = mContext.getSharedPreferences("ZFIX_XC", Context.MODE_PRIVATE);
        SharedPreferences.Editor strEdit = strPref.edit();
        strEdit.putBoolean(strName, boolValue);
        strEdit.apply();
    }

    public static String getString(Context mContext, String strName) {
        SharedPreferences strPref = mContext.getSharedPreferences("ZFIX_XC", Context.MODE_PRIVATE);
        try {
            return strPref.getString(strName, "");
        } catch (ClassCastException ignored) {
            return "";
        }
    }

    public static int getInt(Context mContext, String strName) {
        SharedPreferences strPref = mContext.getSharedPreferences("ZFIX_XC", Context.MODE_PRIVATE);
        try {
            return strPref.getInt(strName, 0);
        } catch (ClassCastException ignored) {
            return 0;
        }
    }

    public static boolean getBoolean(Context mContext, String strName) {
        SharedPreferences strPref = mContext.getSharedPreferences("ZFIX_XC", Context.MODE_PRIVATE);
        try {
            return strPref.getBoolean(strName, false);
        } catch (ClassCastException ignored) {
            return false;
        }
    }

    public enum localApps {MAIN, TV, VIDEOCLUB, RADIO}

    public static void setCurApp(Context mContext, localApps app) {
        setPref(mContext, "APP", app.name());
    }

    public static String OFF = "off";


    public enum Aspect {ORIGINAL, CROP, FILL}

    public static Aspect CurAspect = Aspect.ORIGINAL;

    public static String parent_pass;


}
