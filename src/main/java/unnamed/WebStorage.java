/*
 * Wraps the private SharedPreferences file "mt_web_storage" with typed getters and setters for
 * core choice, core version and pattern, expiry time, crash message and ratio. Every setter writes
 * with apply, which updates memory at once and writes to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class WebStorage {

    private SharedPreferences prefs;
    public WebStorage(Context context) {
        prefs = context.getSharedPreferences("mt_web_storage",Context.MODE_PRIVATE);
    }




    public String setCore(String wap) {
        //存储最终值
        String finalValue =  wap;
        prefs.edit().putString("sp_core", finalValue).apply();
        return finalValue;
    }

    public String getCore() {
        String realValue =   prefs.getString("sp_core", "TBS");
        return realValue;
    }

    public long getExpireTime() {
        return prefs.getLong("sp_expire",0);
    }

    public  String setCrashMessage(String message) {
        prefs.edit().putString("sp_crash_message",message).apply();
        return message;
    }

    public String getCrashMessage() {
        return prefs.getString("sp_crash_message","");
    }
    public void clearCrashMessage() {
        // Writes an empty string rather than removing the key, which reads back the same as never
        // set, because getCrashMessage defaults to empty.
        prefs.edit().putString("sp_crash_message","").apply();
    }

    public void setCoreVersion(int newCoreVersion) {
        prefs.edit().putInt("sp_core_version",newCoreVersion).apply();
    }

    public void setCoreRegex(String coreRegex) {
        // Null is stored as "", matching getCoreRegex's default.
        coreRegex = coreRegex == null ? "" : coreRegex;
        prefs.edit().putString("sp_core_regx",coreRegex).apply();
    }

    public String getCoreRegex() {
        return prefs.getString("sp_core_regx","");
    }


    public int getCoreVersion() {
        return prefs.getInt("sp_core_version", 0);
    }


    public long setExpireAfterMinutes(long minutes) {
        // e.g. 30 minutes gives now plus 1,800,000 ms; 1000 * 60 is int arithmetic, but
        // multiplying by the long minutes makes the rest long.
        long expire = System.currentTimeMillis() + 1000 * 60 * minutes;
        prefs.edit().putLong("sp_expire",expire).apply();
        return expire;
    }

    public float setRatio(float crashRatio) {
        prefs.edit().putFloat("sp_ratio",crashRatio).apply();
        return crashRatio;
    }

}
