/*
 * Cache backed by the context's default SharedPreferences. String, Integer, Boolean, Float and
 * Long values map onto the matching preference types, chosen by simple class name; anything else
 * is stored as Gson JSON in a string. Only strings and JSON are encrypted, and only when the
 * request asks and a converter was supplied. A get must therefore use the same encrypt flag as the
 * put. Writes go through apply().
 */
package app.cache.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import app.log.CrashLogger;
import app.log.Logger;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class PreferenceCache implements Cache {

    private SharedPreferences preferences;
    private CacheConverter cipher;
    private Gson gson;

    public PreferenceCache(Context ctx,CacheConverter cipher){
        this.gson=new Gson();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        this.cipher = cipher;
    }

    @Override
    public void postTask(Runnable task){

    }


    @Override
    public void put(String key, Object value,CacheRequest req) {
        if (preferences == null) {
            return;
        }
        boolean encrypt = req.isEncrypt();
        // Matching uses the simple class name, e.g. java.lang.Integer gives "Integer" and selects
        // putInt; a null value throws here.
        String className = value.getClass().getSimpleName();
        SharedPreferences.Editor editor = preferences.edit();
        if ("String".equals(className)) {
            if(encrypt && cipher!=null){
                editor.putString(key, cipher.encrypt( (String) value));
            }else{
                editor.putString(key, (String) value);
            }
        } else if ("Integer".equals(className)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(className)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(className)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(className)) {
            editor.putLong(key, (Long) value);
        } else {
            if(encrypt && cipher!=null){
                editor.putString(key,cipher.encrypt(gson.toJson(value)));
            }else{
                editor.putString(key,gson.toJson(value));
            }
        }
        editor.apply();
    }

    @Override
    public  <T> T get(String key, Type type,CacheRequest req) {
        // The request's default is the fallback for missing keys and is returned unchanged when
        // preferences are unavailable.
        Object t = req.getDefaultValue();
        boolean encrypt = req.isEncrypt();
        if (preferences == null) {
            return (T) t;
        }
        // type must be a Class; its simple name picks the same branch put used for a value of that
        // class.
        String className = ((Class) type).getSimpleName();
        if ("String".equals(className)) {
            if(encrypt && cipher!=null){
                // When the key is missing, the default string is returned as it is.
                String stored = preferences.getString(key, null);
                t = stored == null ? t : cipher.decrypt(stored);
            }else{
                t = preferences.getString(key, (String) t);
            }
        } else if ("Integer".equals(className)) {
            // These getters unbox the default, so Integer, Boolean, Float and Long requests need a
            // non-null default.
            t = Integer.valueOf(preferences.getInt(key, (Integer) t));
        } else if ("Boolean".equals(className)) {
            t = Boolean.valueOf(preferences.getBoolean(key, (Boolean) t));
        } else if ("Float".equals(className)) {
            t = Float.valueOf(preferences.getFloat(key, (Float) t));
        } else if ("Long".equals(className)) {
            t = Long.valueOf(preferences.getLong(key, (Long) t));
        } else {
            String stored = preferences.getString(key, "");
            if(!TextUtils.isEmpty(stored)){
                try{
                    if(encrypt && cipher!=null){
                        stored = cipher.decrypt(stored);
                    }
                    // The JSON is parsed into the default value's runtime class, so this branch
                    // also needs a non-null default.
                    t = gson.fromJson(stored, t.getClass());
                }catch(Exception e){
                    // On a decrypt or parse failure the default is kept and the raw string reported;
                    // a decrypted one is not, nor the parser's message that may quote it.
                    Logger.info("PreferenceCache",encrypt && cipher!=null ? e.getClass().getName() : e.getLocalizedMessage());
                    CrashLogger.report(encrypt && cipher!=null ? new Exception(e.getClass().getName()) : new Exception(stored,e));
                }

            }
        }
        return (T) t;
    }

    @Override
    public void remove(String key) {
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Removing a missing key does nothing; the change is applied asynchronously, as in put.
        editor.remove(key);
        editor.apply();
    }

    @Override
    public void clear() {
        if (preferences == null) {
            return;
        }
        // Clears every key in the default preferences file, not only those written through this
        // class.
        preferences.edit().clear().apply();
    }


}
